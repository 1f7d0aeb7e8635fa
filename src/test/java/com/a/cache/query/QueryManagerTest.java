/*
 * Runs the query layer under Robolectric, where Android classes are present, so context.initialize
 * picks the Android logger and a main-thread event target. Each test builds a QueryManager over a
 * SyncTree and over a ViewFactory that reads the WriteTree. It registers listeners whose spec
 * appends each callback to got, and writes user data straight into the WriteTree before raising
 * events for it. It then drains got through events() after running the main looper.
 */
package com.a.cache.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.client.cache.ChildChange;
import com.client.cache.DatabaseError;
import com.client.cache.LogLevel;
import com.client.cache.QueryContext;
import com.client.cache.QuerySpec;
import com.client.cache.query.view.QueryTag;
import com.client.cache.snapshot.LeafNode;
import com.client.cache.utilities.AndroidLogger;
import com.client.cache.utilities.JvmLogger;
import com.client.cache.utilities.MemoryPersistence;
import com.client.cache.utilities.writes.WriteRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache under Android: events run on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class QueryManagerTest {
	private final AppContext context = new AppContext();
	private final WriteTree writes = new WriteTree();
	private final ViewFactory views = new ViewFactory(writes);
	private SyncTree sync;
	private QueryManager manager;
	private final Path items = new Path("/items");
	private final QueryContext query = new QueryContext("test", items, new QueryTag("default"));
	private final List<String> got = new ArrayList<>();
	/**
	 * Each callback records its kind and the snapshot text, so tests compare plain strings.
	 */
	private final QuerySpec spec = new QuerySpec() {
		public void onChildAdded(ChildChange snapshot, String previousName) { got.add("added " + snapshot); }
		public void onChildChanged(ChildChange snapshot, String previousName) { got.add("changed " + snapshot); }
		public void onChildMoved(ChildChange snapshot, String previousName) { got.add("moved " + snapshot); }
		public void onChildRemoved(ChildChange snapshot) { got.add("removed " + snapshot); }
		public void onDataChange(ChildChange snapshot) { got.add("value " + snapshot); }
		public void onCancelled(DatabaseError error) { got.add("cancelled " + error.getMessage()); }
	};

	@Before
	public void setUp() {
		context.initialize();
		sync = new SyncTree(context, "test");
		manager = new QueryManager(sync, views, context);
	}

	/**
	 * Events are posted to the main looper, so idle must run before got holds them; got is cleared
	 * so each call returns only new events.
	 */
	private List<String> events() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = new ArrayList<>(got);
		got.clear();
		return events;
	}

	/**
	 * Raises events at the written path, with that path as the only changed one.
	 */
	private void write(String child, String value) {
		Path path = items.child(child);
		writes.addUserWrite(path, new LeafNode(value));
		manager.raiseEvents(path, Collections.singletonList(path));
	}

	@Test
	public void androidServicesAreUsedAndOnesSetBeforeAreKept() {
		assertTrue(context.logger instanceof AndroidLogger);
		assertTrue(context.getPersistence() instanceof MemoryPersistence);
		assertEquals("Firebase/5/1.0.0/35/Android", context.getUserAgent());
		Thread[] ranOn = new Thread[1];
		context.getEventTarget().postEvent(() -> ranOn[0] = Thread.currentThread());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper().getThread(), ranOn[0]);

		// A logger assigned before initialize is kept rather than replaced.
		AppContext preset = new AppContext();
		JvmLogger logger = new JvmLogger(LogLevel.DEBUG, null);
		preset.logger = logger;
		preset.initialize();
		assertSame(logger, preset.logger);
	}

	@Test
	public void listenersGetInitialAndChangeEventsUntilRemoved() {
		// Written before any listener, so the initial events already contain a=1.
		write("a", "1");
		ChildEventRegistration children = new ChildEventRegistration(spec);
		manager.addEventCallback(query, children);
		manager.addEventCallback(query, new ValueEventListener(spec));
		// Initial events list child-added events before the value event.
		assertEquals(List.of("added /items/a = 1", "value /items = {a=1}"), events());

		write("b", "2");
		assertEquals(List.of("added /items/b = 2", "value /items = {a=1, b=2}"), events());

		// the tag stays while one event registration remains
		manager.removeEventCallback(query, children);
		// With the child registration gone, only the value event arrives.
		write("b", "3");
		assertEquals(List.of("value /items = {a=1, b=3}"), events());

		// and goes with the last one
		manager.removeEventCallback(query, new ValueEventListener(spec));
		write("c", "4");
		assertEquals(List.of(), events());
		manager.addEventCallback(query, new ValueEventListener(spec));
		// Re-adding shows c=4, written while no one listened, in the initial value event.
		assertEquals(List.of("value /items = {a=1, b=3, c=4}"), events());
	}

	@Test
	public void aCancelledListenReachesOnCancelled() {
		manager.addEventCallback(query, new ValueEventListener(spec));
		manager.addEventCallback(new QueryContext("test", items, new QueryTag("other")), new ChildEventRegistration(spec));
		// Only the value registration raises an initial event here, as there are no children to
		// add.
		assertEquals(List.of("value /items = {}"), events());
		// Cancelling at the root path reaches both registrations, one onCancelled each.
		sync.cancel(new Path(""), new DatabaseError(-3, "permission denied"));
		assertEquals(List.of("cancelled permission denied", "cancelled permission denied"), events());
		write("a", "1");
		// Cancelled registrations get no further events.
		assertEquals(List.of(), events());
	}

	@Test
	public void initialEventsOfACompleteViewAreItsServerData() {
		manager.addEventCallback(query, new ValueEventListener(spec));
		write("a", "1");
		// raising at the view's own path marks it complete
		manager.raiseEvents(items, Collections.emptyList());
		events();
		// getInitialEvents returns write records, compared through WriteRecord's text.
		List<WriteRecord> initial = manager.getInitialEvents(items.child("a"), views.getNodeAt(items.child("a")), views);
		assertEquals("[/items/a = 1]", initial.toString());
		assertEquals("[/items = {a=1}]", manager.getInitialEvents(items, views.getNodeAt(items), views).toString());
	}
}
