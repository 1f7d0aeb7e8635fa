package com.client.cache.collection;

/**
 * Called for each entry of a tree walk.
 */
public interface NodeVisitor<K, V>
{
	void visit(K key, V value);
}
