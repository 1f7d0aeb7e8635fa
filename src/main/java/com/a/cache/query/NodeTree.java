package com.a.cache.query;

import com.client.cache.snapshot.Node;
import com.client.cache.snapshot.NodeFactory;

/**
 * Nodes written at paths, merged through a PathNode tree: a write at a path covers what was below
 * it, and a write below a node updates that node.
 */
class NodeTree
{
	private final PathNode root = new PathNode();

	void set(Path path, Node node)
	{
		this.root.insert(path, node);
	}

	/**
	 * The data at path, joined from every write; empty where nothing was written.
	 */
	Node get(Path path)
	{
		final Node[] whole = { NodeFactory.emptyNode() };
		this.root.visitValue(new Path(""), new ValueVisitor()
		{
			@Override
			public void visit(Path prefixPath, Node node)
			{
				whole[0] = whole[0].updateChild(prefixPath, node);
			}
		});
		return whole[0].getChild(path);
	}
}
