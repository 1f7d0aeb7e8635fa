package com.client.cache;

/**
 * Receives every log line of the library.
 */
public interface Logger
{
	void onLogMessage(LogLevel level, String tag, String message, long msTimestamp);
}
