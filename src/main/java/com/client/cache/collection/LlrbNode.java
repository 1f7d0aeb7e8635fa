/*
 * Node of a persistent left-leaning red-black tree: insert and remove leave existing nodes
 * untouched and return a new root built from copies that share unchanged subtrees. Missing
 * children are the shared EmptyNode. Every insert and remove step ends in fixUp, which rotates and
 * recolors on the way back up so no red right link stands alone and no two reds line up on the
 * left. Only the constructors and setLeft assign fields.
 */
package com.client.cache.collection;

import java.util.Comparator;

public class LlrbNode<K, V> implements TreeNode<K, V> 
{
	@Override
	public TreeNode copy(Object key, Object value, NodeColor color,
			TreeNode left, TreeNode right) 
	{
		return this.copyWith((K) key, (V) value, color, left, right);
	}

	private K key;
	private V value;
	private NodeColor color;
	private TreeNode<K, V> left;
	private TreeNode<K, V> right;
	
	// Returns the opposite of the node's current color
	private static NodeColor oppositeColor(TreeNode copyFrom)
	{
		return (copyFrom.isRed() ? NodeColor.BLACK : NodeColor.RED);
	}
	
	LlrbNode(K key, V value)
	{
		this.key = key;
		this.value = value;
		this.color = NodeColor.RED;
		this.left = EmptyNode.getInstance();
		this.right = EmptyNode.getInstance();
	}
	
	LlrbNode(K key, V value, NodeColor color, TreeNode<K, V> left, TreeNode<K, V> right)
	{
		this.key = key;
		this.value = value;
		this.color = color;
		// Null children become the shared empty node, so children are never null.
		this.left = (left == null ? EmptyNode.<K, V>getInstance() : left);
		this.right = (right == null ? EmptyNode.<K, V>getInstance() : right);
	}
	
	@Override
	public TreeNode<K, V> getLeft()
	{
		return this.left;
	}
	
	@Override
	public TreeNode<K, V> getRight()
	{
		return this.right;
	}
	
	@Override
	public K getKey()
	{
		return this.key;
	}
	
	@Override
	public V getValue()
	{
		return this.value;
	}
	
	public LlrbNode<K, V> copyWith(K key, V value, NodeColor color, TreeNode<K, V> left, TreeNode<K, V> right)
	{
		// Null or PASSTHRU means keep the current field, so copyWith cannot clear a key or value.
		K newKey = (key == null ? this.key : key);
		V newValue = (value == null ? this.value : value);
		NodeColor newColor = (color == NodeColor.PASSTHRU ? this.color : color);
		TreeNode<K, V> newLeft = (left == null ? this.left : left);
		TreeNode<K, V> newRight = (right == null ? this.right : right);
		
		return new LlrbNode<K, V>(newKey, newValue, newColor, newLeft, newRight);
	}
	
	@Override
	public TreeNode<K, V> insert(K key, V value, Comparator<K> comparator)
	{
		// An equal key yields a copy with the new key and value, so a duplicate overwrites and
		// size stays the same.
		int cmp = comparator.compare(key, this.key);
		LlrbNode<K, V> n;
		if (cmp < 0)
		{
			TreeNode<K, V> newLeft = this.left.insert(key, value, comparator);
			n = this.copyWith(null, null, NodeColor.PASSTHRU, newLeft, null);
		}
		else if (cmp == 0)
		{
			n = this.copyWith(key, value, NodeColor.PASSTHRU, null, null);
		}
		else
		{
			TreeNode<K, V> newRight = this.right.insert(key, value, comparator);
			n = this.copyWith(null, null, NodeColor.PASSTHRU, null, newRight);
		}
		
		return n.fixUp();
	}

	@Override
	public TreeNode<K, V> remove(K key, Comparator<K> comparator)
	{
		LlrbNode<K, V> n = this;
		if (comparator.compare(key, this.key) < 0)
		{
			// Before going left, moveRedLeft pushes a red down unless the left child or its left
			// child is already red.
			if (!this.left.isEmpty() && !this.left.isRed() && !((LlrbNode<K, V>) this.left).left.isRed())
			{
				n = n.moveRedLeft();
			}
			
			n = n.copyWith(null, null, NodeColor.PASSTHRU, n.left.remove(key, comparator), null);
		}
		else
		{
			if (this.left.isRed())
			{
				// A red left child is rotated right so a red can be carried down the right side.
				n = n.rotateRight();
			}
			
			if (!n.right.isEmpty() && !n.right.isRed() && !((LlrbNode<K, V>) n.right).left.isRed())
			{
				n = n.moveRedRight();
			}
			
			if (comparator.compare(key, n.key) == 0)
			{
				if (n.right.isEmpty())
				{
					// A match with no right child is replaced by the empty node.
					return EmptyNode.<K, V>getInstance();
				}
				else
				{
					TreeNode<K, V> smallest = n.right.getMin();
					
					// Otherwise the node takes the key and value of the smallest node on its
					// right, and that node is removed from the right subtree.
					n = n.copyWith(smallest.getKey(), smallest.getValue(), NodeColor.PASSTHRU, null, ((LlrbNode<K, V>) n.right).removeMin());
				}
			}
			
			n = n.copyWith(null, null, NodeColor.PASSTHRU, null, n.right.remove(key, comparator));
		}
		
		return n.fixUp();
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}
	
	@Override
	public boolean isRed()
	{
		return (this.color == NodeColor.RED);
	}
	
	@Override
	public TreeNode<K, V> getMin()
	{
		return (!this.left.isEmpty() ? this.left.getMin() : this);
	}
	
	@Override
	public TreeNode<K, V> getMax()
	{
		return (!this.right.isEmpty() ? this.right.getMax() : this);
	}
	
	@Override
	public int size()
	{
		return (this.left.size() + 1 + this.right.size());
	}
	
	@Override
	public void visitInOrder(NodeVisitor<K, V> action)
	{
		this.left.visitInOrder(action);
		action.visit(this.key, this.value);
		this.right.visitInOrder(action);
	}
	
	@Override
	public boolean visitInOrderUntil(NodePredicate<K, V> predicate)
	{
		// Stops at the first pair the predicate rejects and returns false; true means every pair
		// passed.
		if (this.left.visitInOrderUntil(predicate) && predicate.test(this.key, this.value))
		{
			return this.right.visitInOrderUntil(predicate);
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public boolean visitReverseUntil(NodePredicate<K, V> predicate)
	{
		if (this.right.visitReverseUntil(predicate) && predicate.test(this.key, this.value))
		{
			return this.left.visitReverseUntil(predicate);
		}
		else
		{
			return false;
		}
	}
	
	void setLeft(TreeNode<K, V> replacement)
	{
		this.left = replacement;
	}
	
	private TreeNode<K, V> removeMin()
	{
		if (this.left.isEmpty())
		{
			return EmptyNode.<K, V>getInstance();
		}
		else
		{
			LlrbNode<K, V> n = this;
			if (!this.getLeft().isRed() && !this.getLeft().getLeft().isRed())
			{
				n = n.moveRedLeft();
			}
			
			LlrbNode<K, V> newLeft = n.copyWith(null, null, NodeColor.PASSTHRU, ((LlrbNode<K, V>) n.left).removeMin(), null);
			return newLeft.fixUp();
		}
	}
	
	private LlrbNode<K, V> moveRedLeft()
	{
		// Flips colors to lend red to the left; if the right child's left is red, a right then
		// left rotation moves it over and a second flip restores colors.
		LlrbNode<K, V> n = this.flipColors();
		if (n.right.getLeft().isRed())
		{
			n = n.copyWith(null, null, NodeColor.PASSTHRU, null, ((LlrbNode<K, V>) n.right).rotateRight());
			n = n.rotateLeft();
			n = n.flipColors();
		}
		
		return n;
	}
	
	private LlrbNode<K, V> moveRedRight()
	{
		LlrbNode<K, V> n = this.flipColors();
		// Mirror case: a red left-left lets one right rotation and a flip move red rightwards.
		if (n.left.getLeft().isRed())
		{
			n = n.rotateRight();
			n = n.flipColors();
		}
		
		return n;
	}
	
	private LlrbNode<K, V> fixUp()
	{
		LlrbNode<K, V> n = this;
		// A lone red right link rotates left, two left reds in a row rotate right, and two red
		// children flip so red moves up.
		if (n.right.isRed() && !n.left.isRed())
		{
			n = n.rotateLeft();
		}
		
		if (n.left.isRed() && ((LlrbNode<K, V>) n.left).left.isRed())
		{
			n = n.rotateRight();
		}
		
		if (n.left.isRed() && n.right.isRed())
		{
			n = n.flipColors();
		}
		
		return n;
	}
	
	private LlrbNode<K, V> rotateLeft()
	{
		// The right child becomes the root with this node's color; this node turns red on its left
		// and takes over the right child's old left subtree.
		LlrbNode<K, V> newLeft = this.copyWith(null, null, NodeColor.RED, null, ((LlrbNode<K, V>) this.right).left);
		return (LlrbNode<K, V>) this.right.copy(null, null, this.color, newLeft, null);
	}
	
	private LlrbNode<K, V> rotateRight()
	{
		LlrbNode<K, V> newRight = this.copyWith(null, null, NodeColor.RED, ((LlrbNode<K, V>) this.left).right, null);
		return (LlrbNode<K, V>) this.left.copy(null, null, this.color, null, newRight);
	}
	
	private LlrbNode<K, V> flipColors()
	{
		// Inverts this node's color and both children's, keeping their subtrees.
		TreeNode<K, V> newLeft = this.left.copy(null, null, oppositeColor(this.left), null, null);
		TreeNode<K, V> newRight = this.right.copy(null, null, oppositeColor(this.right), null, null);
		return this.copyWith(null, null, oppositeColor(this), newLeft, newRight);
	}
}
