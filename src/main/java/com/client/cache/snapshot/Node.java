package com.client.cache.snapshot;

import com.a.cache.query.Path;

/**
 * Immutable data at one location: a leaf value or named children. Updates return a new node.
 */
public interface Node
{
	boolean isEmpty();

	boolean isLeaf();

	Node getChild(String name);

	Node getChild(Path path);

	Node updateChild(Path path, Node node);
}
