package com.client.cache.snapshot;

import com.client.cache.collection.NodeVisitor;

/**
 * Called for each child of a ChildrenNode, in key order.
 */
public interface NodeChildVisitor extends NodeVisitor<String, Node>
{
}
