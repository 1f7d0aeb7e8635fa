package com.client.cache.query.tree;

import com.a.cache.query.ImmutableTree;

/**
 * Tells whether a node of a tree is the one looked for.
 */
public interface TreeFilter<T>
{
	boolean accept(ImmutableTree<T> tree);
}
