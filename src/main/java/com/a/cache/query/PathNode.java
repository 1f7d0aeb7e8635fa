package com.a.cache.query;

import com.client.cache.snapshot.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * PathNode for internal use tracking merges within the cache
 */
class PathNode {

  /** Value stored at this node, or null if none */
  private Node value;

  /**
   * Nodes below this one, or null if none. Cleared when a value is set at this node.
   */
  private Map<String, PathNode> children;

  /**
   * Construct an empty PathNode
   */
  public PathNode() {
    this.value = null;
    this.children = null;
  }

  /**
   * Insert a tree at the given path relative to this node
   *
   * @param diff path relative to this node
   * @param tree tree to insert at path
   */
  public void insert(Path diff, Node tree) {
    // An empty path puts the tree here and drops all children, because the new value covers
    // everything below this node.
    if (diff.isEmpty()) {
      this.value = tree;
      this.children = null;
    } else if (value != null) {
      // Once a node holds a value, deeper inserts are merged into that value and no child nodes
      // are created below it.
      this.value = value.updateChild(diff, tree);
    } else {
      if (children == null) {
        children = new HashMap<String, PathNode>();
      }

      String front = diff.getFront();
      if (!children.containsKey(front)) {
        children.put(front, new PathNode());
      }

      // Missing child nodes are created along the path, so each insert adds one level of nodes per
      // path segment.
      children.get(front).insert(diff.popFront(), tree);
    }
  }

  /**
   * Reports only the topmost values. A node with a value stops the descent, and the path handed to
   * the visitor grows by one key per level.
   */
  public void visitValue(final Path prefixPath, final ValueVisitor visitor) {
    if (value != null) {
      visitor.visit(prefixPath, value);
    } else {
      forEachChild(new ChildVisitor() {
        @Override
        public void visit(String childKey, PathNode node) {
          @SuppressWarnings("synthetic-access")
          Path path = prefixPath.child(childKey);
          node.visitValue(path, visitor);
        }
      });
    }
  }

  public void forEachChild(ChildVisitor visitor) {
    if (children != null) {
      // Iteration follows HashMap order, so the order of the children is not specified.
      for (Map.Entry<String, PathNode> entry : children.entrySet()) {
        visitor.visit(entry.getKey(), entry.getValue());
      }
    }
  }
}
