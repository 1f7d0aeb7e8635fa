package com.a.cache.query;

import com.client.cache.snapshot.Node;

/**
 * Visitor interface for visiting the values stored in PathNodes
 */
public interface ValueVisitor {
  /**
   * prefixPath is the path from the node where the walk started down to the node holding this
   * value.
   */
  public void visit(Path prefixPath, Node node);
}
