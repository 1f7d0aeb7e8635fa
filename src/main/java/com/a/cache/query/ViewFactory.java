package com.a.cache.query;

import com.client.cache.snapshot.Node;

/**
 * Reads the server cache that the WriteTree makes visible.
 */
public class ViewFactory
{
	private final WriteTree writeTree;

	ViewFactory(WriteTree writeTree)
	{
		this.writeTree = writeTree;
	}

	public Node getNode()
	{
		return getNodeAt(new Path(""));
	}

	public Node getNodeAt(Path path)
	{
		return this.writeTree.getServerWrites().get(path);
	}
}
