/*
 * Tests the left-leaning red-black tree through TreeNode: trees grow by repeated insert from the
 * empty node with the root made black after each step, and blackHeight checks the balance rules on
 * the result. The removal test also checks that the tree remove was called on still holds all its
 * keys. The last test covers visits that stop once the visitor returns false.
 */
package com.client.cache.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class LlrbNodeTest {
	private static final Comparator<Integer> ORDER = Comparator.naturalOrder();

	private static TreeNode<Integer, String> tree(List<Integer> keys) {
		TreeNode<Integer, String> tree = EmptyNode.getInstance();
		for (Integer key : keys) {
			// Insert can return a red root, so each step blackens it before the next insert.
			tree = black(tree.insert(key, "v" + key, ORDER));
		}
		return tree;
	}

	/** The caller keeps the root black, as ChildrenNode does. */
	private static TreeNode<Integer, String> black(TreeNode<Integer, String> root) {
		return root.copy(null, null, NodeColor.BLACK, null, null);
	}

	private static List<Integer> keys(TreeNode<Integer, String> tree) {
		List<Integer> keys = new ArrayList<>();
		tree.visitInOrder((key, value) -> keys.add(key));
		return keys;
	}

	/** Black links on every path from the node down; fails on a red right link or two reds in a row. */
	private static int blackHeight(TreeNode<Integer, String> node) {
		if (node.isEmpty()) {
			return 1;
		}
		assertFalse("red right link", node.getRight().isRed());
		assertFalse("two reds in a row", node.isRed() && node.getLeft().isRed());
		int left = blackHeight(node.getLeft());
		assertEquals("black height", left, blackHeight(node.getRight()));
		// A red node shares its parent's black level, so only black nodes add to the height.
		return left + (node.isRed() ? 0 : 1);
	}

	@Test
	public void insertKeepsOrderSizeAndBalance() {
		List<Integer> shuffled = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			shuffled.add(i);
		}
		// The fixed seed gives the same insert order on every run.
		Collections.shuffle(shuffled, new Random(7));
		TreeNode<Integer, String> tree = tree(shuffled);
		assertEquals(200, tree.size());
		assertEquals(0, (int) tree.getMin().getKey());
		assertEquals(199, (int) tree.getMax().getKey());
		Collections.sort(shuffled);
		assertEquals(shuffled, keys(tree));
		blackHeight(tree);

		// An existing key keeps the size at 200 and takes the new value; with keys 0 to 199 in
		// order, index 5 holds key 5.
		TreeNode<Integer, String> replaced = tree.insert(5, "five", ORDER);
		assertEquals(200, replaced.size());
		List<String> values = new ArrayList<>();
		replaced.visitInOrder((key, value) -> values.add(value));
		assertEquals("five", values.get(5));
	}

	@Test
	public void removeKeepsOrderAndBalanceAndLeavesTheOldTree() {
		TreeNode<Integer, String> tree = tree(Arrays.asList(50, 20, 80, 10, 30, 70, 90, 25, 35, 60, 75, 5, 95));
		List<Integer> expected = keys(tree);
		TreeNode<Integer, String> smaller = tree;
		// 33 is absent and changes nothing; the other five removals leave 13 − 5 = 8 keys.
		for (int key : new int[] { 20, 50, 5, 95, 75, 33 }) {
			smaller = black(smaller.remove(key, ORDER));
			expected.remove(Integer.valueOf(key));
			assertEquals(expected, keys(smaller));
			blackHeight(smaller);
		}
		assertEquals(8, smaller.size());
		assertEquals(13, tree.size());
		assertTrue(keys(tree).contains(50));
		for (int key : keys(smaller)) {
			smaller = smaller.remove(key, ORDER);
			// The last removal gives the empty node, which is not recolored.
			if (!smaller.isEmpty()) {
				smaller = black(smaller);
			}
		}
		assertTrue(smaller.isEmpty());
	}

	@Test
	public void visitsStopEarlyInBothDirections() {
		TreeNode<Integer, String> tree = tree(Arrays.asList(3, 1, 4, 5, 2));
		List<Integer> seen = new ArrayList<>();
		// seen.add returns true for a list, so key < 3 decides: 3 stops the walk and the call
		// returns false.
		assertFalse(tree.visitInOrderUntil((key, value) -> seen.add(key) && key < 3));
		assertEquals(Arrays.asList(1, 2, 3), seen);
		seen.clear();
		assertFalse(tree.visitReverseUntil((key, value) -> seen.add(key) && key > 4));
		assertEquals(Arrays.asList(5, 4), seen);
		assertTrue(tree.visitInOrderUntil((key, value) -> true));
	}
}
