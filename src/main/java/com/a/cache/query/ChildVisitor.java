package com.a.cache.query;

/**
 * Visitor interface for visiting the children of a PathNode.
 */
public abstract interface ChildVisitor {
  /**
   * Called once for each direct child, with the key it is stored under.
   */
  public void visit(String childName, PathNode node);
}
