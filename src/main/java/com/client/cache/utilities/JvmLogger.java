package com.client.cache.utilities;

import com.client.cache.LogLevel;
import com.client.cache.Logger;

import java.util.List;

/**
 * Logs to standard error: lines at or above the level, from the listed components (all when
 * components is null).
 */
public class JvmLogger implements Logger
{
	private final LogLevel minLevel;
	private final List<String> components;

	public JvmLogger(LogLevel minLevel, List<String> components)
	{
		this.minLevel = minLevel;
		this.components = components;
	}

	@Override
	public void onLogMessage(LogLevel level, String tag, String message, long msTimestamp)
	{
		if (level.compareTo(this.minLevel) >= 0 && level != LogLevel.NONE
				&& (this.components == null || this.components.contains(tag)))
		{
			print(level, tag, msTimestamp + " " + message);
		}
	}

	protected void print(LogLevel level, String tag, String line)
	{
		System.err.println(level + "/" + tag + ": " + line);
	}
}
