/*
 * Drives MainActivity under Robolectric, with StandIn started before each test. The events list
 * first groups past events by date. A tap on a group steps down to sessions and then to single
 * events, back steps up, and a tap on a single event opens RideActivity with the event's id and
 * name. Tests read rows through row and tap through tap, and wait with StandIn.await for data that
 * arrives asynchronously.
 */
package com.caltatia.tptd.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.activity.MainActivity;
import com.caltatia.tptd.lite.activity.RideActivity;
import com.caltatia.tptd.lite.adapter.DataListManager;
import com.caltatia.tptd.lite.model.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsScreenTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;

	@Before
	public void startApp() throws Exception {
		StandIn.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.events_listview);
	}

	/**
	 * Shows "name | date", or just the name when the date view is hidden, as for session rows.
	 */
	private String row(int position) {
		View view = list.getAdapter().getView(position, null, list);
		TextView name = (TextView) view.findViewById(R.id.event_name_tv);
		TextView date = (TextView) view.findViewById(R.id.event_date_tv);
		return name.getText() + (date.getVisibility() == View.VISIBLE ? " | " + date.getText() : "");
	}

	private void tap(int position) {
		// Clicks with no view, using the position as both position and id.
		list.performItemClick(null, position, position);
	}

	@Test
	public void listsPastSpeeddayEventsGroupedByDate() throws Exception {
		StandIn.await(() -> list.getAdapter().getCount() == 2);
		// A date group shows its session count where a single event shows its date.
		assertEquals("2026-05-10 | 4 sesje", row(0));
		assertEquals("Trening Sesja 1 | 2026-04-12", row(1));
		View loading = activity.findViewById(R.id.loading_progress_bar);
		View empty = activity.findViewById(R.id.no_data_tv);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());

		// Deleting events on the server empties the list and shows the no-data view, with loading
		// still hidden.
		StandIn.rest("DELETE", "events", null);
		StandIn.await(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void offlineShowsTheToastAndCachesNoRide() {
		// With no active network, the next MainActivity shows the offline toast.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Brak połączenia z internetem", ShadowToast.getTextOfLatestToast());
		CaltaTiaApplication.getInstance().cacheRide("key", new DataListManager<Event>(null, Event.class));
		// A ride cached while offline is not kept.
		assertNull(CaltaTiaApplication.getInstance().getCachedRide("key"));
	}

	@Test
	public void drillsDownThroughSessionsAndBackUp() throws Exception {
		StandIn.await(() -> list.getAdapter().getCount() == 2);
		tap(0);
		assertEquals("Wybierz sesję", activity.getTitle().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1", row(0));
		assertEquals("2", row(1));
		assertEquals("Wyścig", row(2));
		// leaving the app and coming back keeps the list's adapter and step
		Object adapter = list.getAdapter();
		controller.pause().stop().restart().start().resume();
		assertSame(adapter, list.getAdapter());
		assertEquals(3, list.getAdapter().getCount());
		// Tapping a session moves to the last step, its races.
		tap(0);
		assertEquals("Wybierz wyścig", activity.getTitle().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Sesja 1 - Grupa A | 2026-05-10", row(0));
		assertEquals("Sesja 1 - Grupa B | 2026-05-10", row(1));

		activity.onBackPressed();
		assertEquals("Wybierz sesję", activity.getTitle().toString());
		activity.onBackPressed();
		assertEquals("Wybierz datę", activity.getTitle().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(activity.isFinishing());
		// At the first step, back finishes the activity instead of stepping up.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAnEventAtTheLastStepOpensItsRide() throws Exception {
		StandIn.await(() -> list.getAdapter().getCount() == 2);
		// Row 1 is a single event, so one tap opens its ride.
		tap(1);
		Intent ride = shadowOf(activity).getNextStartedActivity();
		assertEquals(RideActivity.class.getName(), ride.getComponent().getClassName());
		// These extras keys are the ones RideScreensTest uses to open a ride directly.
		assertEquals("ev-0412", ride.getStringExtra("event_id_extras"));
		assertEquals("Trening Sesja 1", ride.getStringExtra("event_name_extras"));
	}
}
