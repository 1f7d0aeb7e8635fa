/*
 * Callback for WriteTree.resolveWriteValue: for each child of the pending-id tree it takes the
 * same-named children of the base and written nodes, resolves them recursively, and sets the
 * result under that name in the merged tree.
 */
package com.a.cache.query;

import com.a.cache.query.ImmutableTree;
import com.a.cache.query.TreeVisitor;
import com.client.cache.snapshot.Node;

final class ResolveWriteVisitor implements TreeVisitor<Long>
{
	final Node baseNode;
	final Node writeNode;
	final NodeTree merged;
	
	ResolveWriteVisitor(Node baseNode, Node writeNode, NodeTree merged)
	{
		this.baseNode = baseNode;
		this.writeNode = writeNode;
		this.merged = merged;
	}
	
	@Override
	public void visit(ImmutableTree<Long> pendingWriteTree) 
	{
		String elementName = pendingWriteTree.getName();
    	Node currentBase = this.baseNode.getChild(elementName);
    	Node currentWrite = this.writeNode.getChild(elementName);
    	Node result = WriteTree.resolveWriteValue(currentBase, currentWrite, pendingWriteTree);
        this.merged.set(new Path(elementName), result);
	}
}
