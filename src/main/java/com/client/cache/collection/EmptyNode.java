/*
 * Stands for the empty tree at the end of every branch. One untyped instance is handed out for any
 * key and value types. Each query answers as an empty tree would: no key or value, size 0, never
 * red, and itself as child, min and max. insert starts a one-entry LlrbNode, while remove and copy
 * return this same instance. Walks visit nothing and report that they were not stopped.
 */
package com.client.cache.collection;

import java.util.Comparator;

/**
 * The empty tree, shared by all: a black leaf below every LlrbNode.
 */
public class EmptyNode<K, V> implements TreeNode<K, V>
{
	private static final EmptyNode INSTANCE = new EmptyNode();

	/**
	 * The cast is unchecked, but the instance holds no key or value, so every typing of it behaves
	 * the same.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> EmptyNode<K, V> getInstance()
	{
		return INSTANCE;
	}

	private EmptyNode()
	{
	}

	/**
	 * All arguments are ignored, since an empty tree has nothing to copy.
	 */
	@Override
	public TreeNode copy(Object key, Object value, NodeColor color, TreeNode left, TreeNode right)
	{
		return this;
	}

	@Override
	public TreeNode<K, V> getLeft()
	{
		return this;
	}

	@Override
	public TreeNode<K, V> getRight()
	{
		return this;
	}

	@Override
	public K getKey()
	{
		return null;
	}

	@Override
	public V getValue()
	{
		return null;
	}

	@Override
	public TreeNode<K, V> insert(K key, V value, Comparator<K> comparator)
	{
		return new LlrbNode<K, V>(key, value);
	}

	@Override
	public TreeNode<K, V> remove(K key, Comparator<K> comparator)
	{
		return this;
	}

	@Override
	public boolean isEmpty()
	{
		return true;
	}

	@Override
	public boolean isRed()
	{
		return false;
	}

	@Override
	public TreeNode<K, V> getMin()
	{
		return this;
	}

	@Override
	public TreeNode<K, V> getMax()
	{
		return this;
	}

	@Override
	public int size()
	{
		return 0;
	}

	@Override
	public void visitInOrder(NodeVisitor<K, V> action)
	{
	}

	@Override
	public boolean visitInOrderUntil(NodePredicate<K, V> predicate)
	{
		return true;
	}

	@Override
	public boolean visitReverseUntil(NodePredicate<K, V> predicate)
	{
		return true;
	}
}
