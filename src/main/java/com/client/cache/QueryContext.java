package com.client.cache;

import com.a.cache.query.Path;
import com.client.cache.query.view.QueryTag;

/**
 * One query: the repo it reads, the path it watches and the tag that tells it apart from other
 * queries on that path.
 */
public class QueryContext
{
	private final String repo;
	private final Path path;
	private final QueryTag tag;

	public QueryContext(String repo, Path path, QueryTag tag)
	{
		this.repo = repo;
		this.path = path;
		this.tag = tag;
	}

	public String getRepo()
	{
		return this.repo;
	}

	public Path getPath()
	{
		return this.path;
	}

	public QueryTag getTag()
	{
		return this.tag;
	}
}
