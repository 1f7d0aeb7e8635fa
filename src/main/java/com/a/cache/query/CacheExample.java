/*
 * Runs the local cache end to end and prints each callback. A QueryManager is built over a
 * SyncTree and a ViewFactory that share this class's AppContext and WriteTree. A value
 * registration and a child registration are added on /items, and writes then add, change and
 * remove children under it. Each write goes into the WriteTree, the manager raises events for that
 * path, and the event target is drained, so the printed callbacks land under the "--" marker they
 * belong to.
 */
package com.a.cache.query;

import com.client.cache.ChildChange;
import com.client.cache.DatabaseError;
import com.client.cache.EventTarget;
import com.client.cache.QueryContext;
import com.client.cache.QuerySpec;
import com.client.cache.query.view.QueryTag;
import com.client.cache.snapshot.LeafNode;
import com.client.cache.snapshot.Node;
import com.client.cache.snapshot.NodeFactory;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/**
 * Sets the cache going: a value and a child listener on /items, writes that add, change and
 * remove children, and a listener removed before the last write. Prints what the listeners get.
 */
public class CacheExample
{
	private final AppContext context = new AppContext();
	private final WriteTree writes = new WriteTree();
	private QueryManager manager;

	public static void main(String[] args) throws InterruptedException
	{
		new CacheExample().run();
		// the JVM event target keeps its thread
		System.exit(0);
	}

	void run() throws InterruptedException
	{
		// SyncTree reads the event target from the context in its constructor, so the context must
		// be initialized before the manager is built.
		this.context.initialize();
		this.manager = new QueryManager(new SyncTree(this.context, "example"), new ViewFactory(this.writes), this.context);
		Path items = new Path("/items");
		QueryContext query = new QueryContext("example", items, new QueryTag("default"));
		QuerySpec printer = new QuerySpec()
		{
			@Override
			public void onChildAdded(ChildChange snapshot, String previousName)
			{
				System.out.println("CHILD_ADDED " + snapshot + " after " + previousName);
			}

			@Override
			public void onChildChanged(ChildChange snapshot, String previousName)
			{
				System.out.println("CHILD_CHANGED " + snapshot + " after " + previousName);
			}

			@Override
			public void onChildMoved(ChildChange snapshot, String previousName)
			{
				System.out.println("CHILD_MOVED " + snapshot + " after " + previousName);
			}

			@Override
			public void onChildRemoved(ChildChange snapshot)
			{
				System.out.println("CHILD_REMOVED " + snapshot);
			}

			@Override
			public void onDataChange(ChildChange snapshot)
			{
				System.out.println("VALUE " + snapshot);
			}

			@Override
			public void onCancelled(DatabaseError error)
			{
				System.out.println("CANCELLED " + error.getMessage());
			}
		};
		// Kept in a variable because removeEventCallback is later given this same object.
		ChildEventRegistration children = new ChildEventRegistration(printer);

		// This write comes before any listener is added, so a = 1 is already stored when the value
		// listener joins.
		write(items.child("a"), new LeafNode("1"));
		System.out.println("-- initial events");
		this.manager.addEventCallback(query, new ValueEventListener(printer));
		// Draining after each add lets whatever that add posted print before the next step.
		flush();
		this.manager.addEventCallback(query, children);
		flush();
		System.out.println("-- write /items/b = 2");
		write(items.child("b"), new LeafNode("2"));
		System.out.println("-- write /items/a = 3");
		write(items.child("a"), new LeafNode("3"));
		System.out.println("-- remove /items/b");
		// Writing the empty node is how b is removed.
		write(items.child("b"), NodeFactory.emptyNode());
		this.manager.removeEventCallback(query, children);
		System.out.println("-- child listener removed; write /items/c = 4");
		write(items.child("c"), new LeafNode("4"));
	}

	private void write(Path path, Node node) throws InterruptedException
	{
		this.writes.addUserWrite(path, node);
		// The written path is passed both as the path to raise events at and as the only changed
		// path.
		this.manager.raiseEvents(path, Collections.singletonList(path));
		flush();
	}

	/**
	 * Waits until the event target has run what is posted now and what that posts in turn.
	 */
	private void flush() throws InterruptedException
	{
		final CountDownLatch done = new CountDownLatch(1);
		final EventTarget target = this.context.getEventTarget();
		target.postEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// A callback run in the first pass may post more events; this second post is
				// queued behind them, and only it releases the latch.
				target.postEvent(new Runnable()
				{
					@Override
					public void run()
					{
						done.countDown();
					}
				});
			}
		});
		// There is no timeout: if the target never runs the posts, this call waits forever.
		done.await();
	}
}
