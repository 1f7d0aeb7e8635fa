package com.a.cache.query;

/**
 * Called for each node of an ImmutableTree walk.
 */
public interface TreeVisitor<T>
{
	void visit(ImmutableTree<T> tree);
}
