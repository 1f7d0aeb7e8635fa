package com.client.cache.snapshot;

/**
 * Gives the shared empty node.
 */
public class NodeFactory
{
	private static final Node EMPTY = new ChildrenNode();

	public static Node emptyNode()
	{
		return EMPTY;
	}
}
