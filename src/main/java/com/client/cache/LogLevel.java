package com.client.cache;

/**
 * Log levels, least severe first.
 */
public enum LogLevel
{
	DEBUG,
	INFO,
	WARN,
	ERROR,
	NONE
}
