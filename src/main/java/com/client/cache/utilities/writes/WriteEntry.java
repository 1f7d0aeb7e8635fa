package com.client.cache.utilities.writes;

import com.a.cache.query.Path;

/**
 * A server write waiting for its ack: where it went and the id it was given.
 */
public class WriteEntry
{
	private final Path path;
	private final long writeId;

	public WriteEntry(Path path, long writeId)
	{
		this.path = path;
		this.writeId = writeId;
	}

	public Path getPath()
	{
		return this.path;
	}

	public long getWriteId()
	{
		return this.writeId;
	}
}
