package com.client.cache.collection;

import java.util.Comparator;

/**
 * A node of a persistent sorted tree: every change returns a new tree and leaves this one as it
 * was.
 */
public interface TreeNode<K, V>
{
	TreeNode copy(Object key, Object value, NodeColor color, TreeNode left, TreeNode right);

	TreeNode<K, V> getLeft();

	TreeNode<K, V> getRight();

	K getKey();

	V getValue();

	TreeNode<K, V> insert(K key, V value, Comparator<K> comparator);

	TreeNode<K, V> remove(K key, Comparator<K> comparator);

	boolean isEmpty();

	boolean isRed();

	TreeNode<K, V> getMin();

	TreeNode<K, V> getMax();

	int size();

	void visitInOrder(NodeVisitor<K, V> action);

	boolean visitInOrderUntil(NodePredicate<K, V> predicate);

	boolean visitReverseUntil(NodePredicate<K, V> predicate);
}
