/*
 * Checks how WriteTree merges user writes into the view that ViewFactory shows, and how pending
 * server writes with ids hide user writes until they are acked and made visible.
 */
package com.a.cache.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.client.cache.snapshot.LeafNode;
import com.client.cache.snapshot.NodeFactory;
import com.client.cache.utilities.writes.WriteEntry;
import com.client.cache.utilities.writes.WriteRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class WriteTreeTest {
	private final WriteTree writes = new WriteTree();
	private final ViewFactory views = new ViewFactory(writes);

	@Test
	public void userWritesMergeIntoTheVisibleServerCache() {
		// Returns true when no pending server write covers the path, as here.
		assertTrue(writes.addUserWrite(new Path("/items/a"), new LeafNode("1")));
		assertTrue(writes.addUserWrite(new Path("/items/b/name"), new LeafNode("B")));
		assertEquals("{a=1, b={name=B}}", views.getNodeAt(new Path("/items")).toString());
		writes.addUserWrite(new Path("/items/a"), NodeFactory.emptyNode());
		// Clearing a leaves items with b only, as ChildrenNode drops children that become empty.
		assertEquals("{items={b={name=B}}}", views.getNode().toString());
	}

	@Test
	public void aPendingWriteBlocksVisibilityUntilItsOwnAck() {
		Path path = new Path("/x");
		// Ids count from 0 in list order.
		List<WriteEntry> entries = writes.addWriteEntries(Arrays.asList(
				new WriteRecord(new LeafNode("server"), path), new WriteRecord(new LeafNode("y"), new Path("/y"))));
		assertEquals(0, entries.get(0).getWriteId());
		assertEquals(1, entries.get(1).getWriteId());

		// A pending server write at /x refuses user writes at it and below it.
		assertFalse(writes.addUserWrite(path, new LeafNode("user")));
		assertFalse(writes.addUserWrite(path.child("deeper"), new LeafNode("user")));
		assertEquals("server", views.getNodeAt(path).toString());
		assertFalse("a stale ack", writes.ackWrite(7, path));
		assertFalse(writes.updateVisibility(path));

		assertTrue(writes.ackWrite(0, path));
		assertTrue(writes.updateVisibility(path));
		// The later write at /x/deeper replaced the leaf "user" with children, so only deeper
		// remains.
		assertEquals("{deeper=user}", views.getNodeAt(path).toString());
	}

	@Test
	public void aPendingChildKeepsItsServerValueWhenTheParentTurnsVisible() {
		writes.addWriteEntries(Collections.singletonList(new WriteRecord(new LeafNode("server"), new Path("/p/b"))));
		writes.addUserWrite(new Path("/p/b"), new LeafNode("user-b"));
		writes.addUserWrite(new Path("/p/a"), new LeafNode("user-a"));
		// Making /p visible shows a's user value, while the pending write at /p/b keeps b at its
		// server value.
		assertTrue(writes.updateVisibility(new Path("/p")));
		assertEquals("{a=user-a, b=server}", views.getNodeAt(new Path("/p")).toString());

		long id = writes.allocateWriteIds(Arrays.asList(new Path("/p/a"), new Path("/q")));
		// Removes the pending /p/b entry by its path and id 0.
		writes.removeWrites(Collections.singletonList(new WriteEntry(new Path("/p/b"), 0)));
		assertFalse(writes.ackWrite(id + 1, new Path("/q")));
		assertTrue(writes.ackWrite(id, new Path("/q")));
	}

	@Test
	public void settingASubtreeKeepsOnlyTheListedChildren() {
		writes.addUserWrite(new Path("/s/a"), new LeafNode("1"));
		writes.addUserWrite(new Path("/s/b"), new LeafNode("2"));
		writes.addUserWrite(new Path("/s/c"), new LeafNode("3"));
		// Children of /s not in the list, here b, are dropped.
		assertTrue(writes.setWriteSubtree(new Path("/s"), Arrays.asList(new Path("/s/a"), new Path("/s/c"))));
		assertEquals("{a=1, c=3}", views.getNodeAt(new Path("/s")).toString());
	}
}
