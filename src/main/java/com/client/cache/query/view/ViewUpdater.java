package com.client.cache.query.view;

import com.a.cache.query.EventType;
import com.a.cache.query.ImmutableTree;
import com.a.cache.query.Path;
import com.a.cache.query.TreeVisitor;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.snapshot.ChildrenNode;
import com.client.cache.snapshot.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a change of the server cache into the changes each view sees.
 */
public class ViewUpdater
{
	/**
	 * Tells the listener of each view on, above or below path whose data differs between the two
	 * caches.
	 */
	public static void applyUpdate(final Node oldNode, final Node newNode, final Path path,
			ImmutableTree<View> queryTree, final ChangeListener listener)
	{
		queryTree.forEachDescendant(new TreeVisitor<View>()
		{
			@Override
			public void visit(ImmutableTree<View> tree)
			{
				Path viewPath = tree.getPath();
				if (tree.getValue() != null && (viewPath.contains(path) || path.contains(viewPath)))
				{
					Node oldData = oldNode.getChild(viewPath);
					Node newData = newNode.getChild(viewPath);
					if (!oldData.equals(newData))
					{
						listener.onChange(viewPath, newData, computeChanges(oldData, newData));
					}
				}
			}
		}, true, false);
	}

	/**
	 * Removed children first, then added and changed ones in key order, each with the name of the
	 * child before it, then the new value.
	 */
	public static List<ChangeSnapshot> computeChanges(Node oldNode, Node newNode)
	{
		List<ChangeSnapshot> changes = new ArrayList<ChangeSnapshot>();
		for (Iterator<Map.Entry<String, Node>> it = children(oldNode); it.hasNext();)
		{
			Map.Entry<String, Node> child = it.next();
			if (newNode.getChild(child.getKey()).isEmpty())
			{
				changes.add(new ChangeSnapshot(EventType.CHILD_REMOVED, child.getKey(), child.getValue(), null));
			}
		}
		String previous = null;
		for (Iterator<Map.Entry<String, Node>> it = children(newNode); it.hasNext();)
		{
			Map.Entry<String, Node> child = it.next();
			Node old = oldNode.getChild(child.getKey());
			if (old.isEmpty())
			{
				changes.add(new ChangeSnapshot(EventType.CHILD_ADDED, child.getKey(), child.getValue(), previous));
			}
			else if (!old.equals(child.getValue()))
			{
				changes.add(new ChangeSnapshot(EventType.CHILD_CHANGED, child.getKey(), child.getValue(), previous));
			}
			previous = child.getKey();
		}
		changes.add(new ChangeSnapshot(EventType.VALUE, null, newNode, null));
		return changes;
	}

	static Iterator<Map.Entry<String, Node>> children(Node node)
	{
		return node.isLeaf() ? new ArrayList<Map.Entry<String, Node>>().iterator() : ((ChildrenNode) node).childEntries();
	}
}
