/*
 * Pairs a node with the path it is written at.
 */
package com.client.cache.utilities.writes;

import com.a.cache.query.Path;
import com.client.cache.snapshot.Node;

/**
 * Data to write at a path.
 */
public class WriteRecord
{
	private final Node node;
	private final Path path;

	public WriteRecord(Node node, Path path)
	{
		this.node = node;
		this.path = path;
	}

	public Node getNode()
	{
		return this.node;
	}

	public Path getPath()
	{
		return this.path;
	}

	@Override
	public String toString()
	{
		// Prints as "/items/a = 1", the form QueryManagerTest expects from getInitialEvents.
		return this.path + " = " + this.node;
	}
}
