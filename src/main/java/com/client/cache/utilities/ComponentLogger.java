/*
 * Wraps a Logger for one component, prefixing each message with the API tag and stamping it with
 * the current time.
 */
package com.client.cache.utilities;

import com.client.cache.LogLevel;
import com.client.cache.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Tags each line of one component, and of one API call when an apiTag is given.
 */
public class ComponentLogger
{
	private final Logger logger;
	private final String component;
	private final String prefix;

	public ComponentLogger(Logger logger, String component)
	{
		this(logger, component, null);
	}

	public ComponentLogger(Logger logger, String component, String apiTag)
	{
		this.logger = logger;
		this.component = component;
		// An apiTag of get gives the prefix "[get] "; null gives none.
		this.prefix = (apiTag == null ? "" : "[" + apiTag + "] ");
	}

	public void debug(String message)
	{
		log(LogLevel.DEBUG, message);
	}

	public void error(String message, Throwable e)
	{
		StringWriter trace = new StringWriter();
		// The stack trace follows the message after a newline.
		e.printStackTrace(new PrintWriter(trace));
		log(LogLevel.ERROR, message + "\n" + trace);
	}

	private void log(LogLevel level, String message)
	{
		// The component goes out as the tag, which JvmLogger matches against its component list.
		this.logger.onLogMessage(level, this.component, this.prefix + message, System.currentTimeMillis());
	}
}
