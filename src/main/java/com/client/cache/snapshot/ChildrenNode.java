/*
 * Keeps the named children of one location in an immutable red-black tree ordered by KEY_ORDER.
 * Reads search the tree by key. Path reads and writes recurse one segment at a time through child
 * nodes, and an absent name gives the shared empty node, so the recursion never meets null. A
 * write rebuilds only the entries along its path and drops any child that becomes empty. Equality,
 * hashing and text all read the children through childEntries, in key order.
 */
package com.client.cache.snapshot;

import com.a.cache.query.Path;
import com.client.cache.collection.EmptyNode;
import com.client.cache.collection.NodeColor;
import com.client.cache.collection.TreeNode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Named children in key order, kept in a persistent red-black tree, so an update shares every
 * untouched child with the old node.
 */
public class ChildrenNode implements Node
{
	/**
	 * Lookup, insert and remove must all use this one order, or the search in getChild would miss
	 * keys.
	 */
	private static final Comparator<String> KEY_ORDER = Comparator.naturalOrder();

	private final TreeNode<String, Node> children;

	ChildrenNode()
	{
		this(EmptyNode.<String, Node>getInstance());
	}

	private ChildrenNode(TreeNode<String, Node> children)
	{
		this.children = children;
	}

	@Override
	public boolean isEmpty()
	{
		return this.children.isEmpty();
	}

	@Override
	public boolean isLeaf()
	{
		return false;
	}

	@Override
	public Node getChild(String name)
	{
		TreeNode<String, Node> n = this.children;
		while (!n.isEmpty())
		{
			int cmp = KEY_ORDER.compare(name, n.getKey());
			if (cmp == 0)
			{
				return n.getValue();
			}
			// Binary search: with b at the root, looking up c compares greater and goes right.
			n = (cmp < 0 ? n.getLeft() : n.getRight());
		}
		// An absent name yields the empty node, so chained getChild and updateChild calls work on
		// missing branches.
		return NodeFactory.emptyNode();
	}

	@Override
	public Node getChild(Path path)
	{
		return path.isEmpty() ? this : getChild(path.getFront()).getChild(path.popFront());
	}

	@Override
	public Node updateChild(Path path, Node node)
	{
		if (path.isEmpty())
		{
			return node;
		}
		String front = path.getFront();
		Node newChild = getChild(front).updateChild(path.popFront(), node);
		// An empty result removes the key, so clearing a child's last value also drops the child,
		// as when {a=1, b={name=B}} loses a and becomes {b={name=B}}.
		TreeNode<String, Node> tree = (newChild.isEmpty() ? this.children.remove(front, KEY_ORDER)
				: this.children.insert(front, newChild, KEY_ORDER));
		// the root of a red-black tree stays black
		return new ChildrenNode(tree.copy(null, null, NodeColor.BLACK, null, null));
	}

	/**
	 * The children as (name, node) pairs in key order.
	 */
	public Iterator<Map.Entry<String, Node>> childEntries()
	{
		final List<Map.Entry<String, Node>> entries = new ArrayList<Map.Entry<String, Node>>();
		forEachChild(new NodeChildVisitor()
		{
			@Override
			public void visit(String childKey, Node node)
			{
				entries.add(new AbstractMap.SimpleImmutableEntry<String, Node>(childKey, node));
			}
		});
		return entries.iterator();
	}

	public void forEachChild(NodeChildVisitor visitor)
	{
		this.children.visitInOrder(visitor);
	}

	@Override
	public boolean equals(Object o)
	{
		// Equal sizes let the loop below call theirs.next() without checking hasNext.
		if (!(o instanceof ChildrenNode) || ((ChildrenNode) o).children.size() != this.children.size())
		{
			return false;
		}
		Iterator<Map.Entry<String, Node>> mine = childEntries();
		Iterator<Map.Entry<String, Node>> theirs = ((ChildrenNode) o).childEntries();
		while (mine.hasNext())
		{
			if (!mine.next().equals(theirs.next()))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 0;
		for (Iterator<Map.Entry<String, Node>> it = childEntries(); it.hasNext();)
		{
			hash = hash * 31 + it.next().hashCode();
		}
		return hash;
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder("{");
		for (Iterator<Map.Entry<String, Node>> it = childEntries(); it.hasNext();)
		{
			text.append(it.next()).append(it.hasNext() ? ", " : "");
		}
		return text.append("}").toString();
	}
}
