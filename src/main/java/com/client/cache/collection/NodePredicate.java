package com.client.cache.collection;

/**
 * Called for each entry of a tree walk; false stops the walk.
 */
public interface NodePredicate<K, V>
{
	boolean test(K key, V value);
}
