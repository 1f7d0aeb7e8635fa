package com.a.cache.query;

import com.client.cache.query.tree.TreeFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values by path. Its nodes are made on first reach and keep their place, so a node handed out
 * stays part of the tree and setting its value sets it in the tree.
 */
public class ImmutableTree<T>
{
	private final String name;
	private final ImmutableTree<T> parent;
	private final Map<String, ImmutableTree<T>> children = new LinkedHashMap<String, ImmutableTree<T>>();
	private T value;

	public ImmutableTree()
	{
		this(null, null);
	}

	private ImmutableTree(String name, ImmutableTree<T> parent)
	{
		this.name = name;
		this.parent = parent;
	}

	/**
	 * The node at path below this one, made with any node on the way that is missing.
	 */
	public ImmutableTree<T> getChild(Path path)
	{
		ImmutableTree<T> tree = this;
		for (Path rest = path; !rest.isEmpty(); rest = rest.popFront())
		{
			ImmutableTree<T> child = tree.children.get(rest.getFront());
			if (child == null)
			{
				child = new ImmutableTree<T>(rest.getFront(), tree);
				tree.children.put(rest.getFront(), child);
			}
			tree = child;
		}
		return tree;
	}

	public T getValue()
	{
		return this.value;
	}

	public void setValue(T value)
	{
		this.value = value;
	}

	/**
	 * Null at the root.
	 */
	public ImmutableTree<T> getParent()
	{
		return this.parent;
	}

	/**
	 * The key under the parent; null at the root.
	 */
	public String getName()
	{
		return this.name;
	}

	public Path getPath()
	{
		return (this.parent == null ? new Path("") : this.parent.getPath().child(this.name));
	}

	/**
	 * True when no value stands here or below.
	 */
	public boolean isEmpty()
	{
		return !anyMatch(new TreeFilter<T>()
		{
			@Override
			public boolean accept(ImmutableTree<T> tree)
			{
				return tree.value != null;
			}
		}, false);
	}

	/**
	 * Whether this node or one of its ancestors passes the filter.
	 */
	public boolean anyMatch(TreeFilter<T> filter)
	{
		return anyMatch(filter, true);
	}

	/**
	 * Whether this node passes the filter, or one of its ancestors (upward) or of its descendants.
	 */
	public boolean anyMatch(TreeFilter<T> filter, boolean upward)
	{
		if (filter.accept(this))
		{
			return true;
		}
		if (upward)
		{
			return this.parent != null && this.parent.anyMatch(filter, true);
		}
		for (ImmutableTree<T> child : this.children.values())
		{
			if (child.anyMatch(filter, false))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Visits every node below this one, parents before children.
	 */
	public void forEachDescendant(TreeVisitor<T> visitor)
	{
		forEachDescendant(visitor, false, false);
	}

	/**
	 * Visits every node below this one, this one too when includeSelf, children before their
	 * parent when childrenFirst.
	 */
	public void forEachDescendant(TreeVisitor<T> visitor, boolean includeSelf, boolean childrenFirst)
	{
		if (includeSelf && !childrenFirst)
		{
			visitor.visit(this);
		}
		for (ImmutableTree<T> child : new ArrayList<ImmutableTree<T>>(this.children.values()))
		{
			child.forEachDescendant(visitor, true, childrenFirst);
		}
		if (includeSelf && childrenFirst)
		{
			visitor.visit(this);
		}
	}

	/**
	 * Visits the direct children.
	 */
	public void forEachNode(TreeVisitor<T> visitor)
	{
		for (ImmutableTree<T> child : new ArrayList<ImmutableTree<T>>(this.children.values()))
		{
			visitor.visit(child);
		}
	}
}
