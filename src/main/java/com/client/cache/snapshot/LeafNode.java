/*
 * Holds one value with no children: path reads below it find nothing, and path writes below it
 * start from the empty node, so the value is dropped.
 */
package com.client.cache.snapshot;

import com.a.cache.query.Path;

/**
 * A single value with no children. Writing below it replaces it with children.
 */
public class LeafNode implements Node
{
	private final Object value;

	public LeafNode(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return this.value;
	}

	@Override
	public boolean isEmpty()
	{
		// A null value counts as empty.
		return this.value == null;
	}

	@Override
	public boolean isLeaf()
	{
		return true;
	}

	@Override
	public Node getChild(String name)
	{
		return NodeFactory.emptyNode();
	}

	@Override
	public Node getChild(Path path)
	{
		return path.isEmpty() ? this : NodeFactory.emptyNode();
	}

	@Override
	public Node updateChild(Path path, Node node)
	{
		return path.isEmpty() ? node : NodeFactory.emptyNode().updateChild(path, node);
	}

	@Override
	public boolean equals(Object o)
	{
		// Values compare by their String.valueOf text, so LeafNode(1) equals LeafNode("1"), and
		// hashCode matches.
		return o instanceof LeafNode && String.valueOf(this.value).equals(String.valueOf(((LeafNode) o).value));
	}

	@Override
	public int hashCode()
	{
		return String.valueOf(this.value).hashCode();
	}

	@Override
	public String toString()
	{
		return String.valueOf(this.value);
	}
}
