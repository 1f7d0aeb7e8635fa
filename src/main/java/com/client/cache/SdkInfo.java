package com.client.cache;

import com.a.cache.query.Path;

/**
 * The location a snapshot or a completion names: a repo and a path in it.
 */
public class SdkInfo
{
	private static final String SDK_VERSION = "1.0.0";

	private final String repo;
	private final Path path;

	public SdkInfo(String repo, Path path)
	{
		this.repo = repo;
		this.path = path;
	}

	public static String getSdkVersion()
	{
		return SDK_VERSION;
	}

	public Path getPath()
	{
		return this.path;
	}

	@Override
	public String toString()
	{
		return this.repo + this.path;
	}
}
