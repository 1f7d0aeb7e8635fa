package com.caltatia.tptd.lite.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.CaltaTiaApplication;
import com.caltatia.tptd.lite.RideScreensTest;
import com.caltatia.tptd.lite.StandIn;
import com.caltatia.tptd.lite.data.Callback;
import com.caltatia.tptd.lite.model.Event;
import com.caltatia.tptd.lite.model.Passing;
import com.caltatia.tptd.lite.util.UiHelper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static Event event(String name, String date, String group) {
		Event event = new Event();
		event.setEventName(name);
		event.setEventDate(date);
		event.setEventGroup(group);
		return event;
	}

	private static Passing passing(String transponder, String lapTime, String timeOfDay, Integer priority) {
		Passing passing = new Passing();
		passing.transponder = transponder;
		passing.lapTime = lapTime;
		passing.timeOfDay = timeOfDay;
		passing.priority = priority;
		return passing;
	}

	@Test
	public void onlyPastSpeeddayEventsAreKept() {
		// An event is kept only with group "speedday" and a date already past; a far-future date,
		// an empty date, another group or a null group each skips it.
		assertFalse(event("Sesja 1", "2026-05-10", "speedday").skipFromSet());
		assertTrue(event("Sesja 1", "2099-01-01", "speedday").skipFromSet());
		assertTrue(event("Sesja 1", "", "speedday").skipFromSet());
		assertTrue(event("Sesja 1", "2026-05-10", "other").skipFromSet());
		assertTrue(event("Sesja 1", "2026-05-10", null).skipFromSet());
	}

	@Test
	public void sessionOrRaceNameComesFromTheEventName() {
		// For "Sesja 3 - Grupa A", true gives "Sesja 3" and false only "3"; a name like "Finał"
		// gives "Wyścig".
		assertEquals("Sesja 3", event("Sesja 3 - Grupa A", "", "").getSessionOrRaceName(true));
		assertEquals("3", event("Sesja 3 - Grupa A", "", "").getSessionOrRaceName(false));
		assertEquals("Wyścig", event("Finał", "", "").getSessionOrRaceName(true));
	}

	@Test
	public void sessionCountsTakeThePolishPlural() {
		// 1 takes the first form, 2 to 4 and 22 the second, and 5 and the teens 12 to 14 the
		// third.
		assertEquals("1 sesja", UiHelper.formatWithPlural(1, "sesja", "sesje", "sesji"));
		for (int count : new int[] { 2, 3, 4, 22 }) {
			assertEquals(count + " sesje", UiHelper.formatWithPlural(count, "sesja", "sesje", "sesji"));
		}
		for (int count : new int[] { 5, 12, 13, 14 }) {
			assertEquals(count + " sesji", UiHelper.formatWithPlural(count, "sesja", "sesje", "sesji"));
		}
	}

	@Test
	public void passingsWithoutTransponderOrLapTimeAreLeftOut() {
		// A null transponder, an empty lap time or a lap time of "0" each leaves the passing out.
		assertFalse(passing("T1", "61000", "", null).skipFromSet());
		assertTrue(passing(null, "61000", "", null).skipFromSet());
		assertTrue(passing("T1", "", "", null).skipFromSet());
		assertTrue(passing("T1", "0", "", null).skipFromSet());
	}

	@Test
	public void passingsSortNewestFirstAndRankingsByPriorityMissingLast() {
		List<Passing> list = new ArrayList<>(Arrays.asList(passing("a", "1", "10:00:01", null),
				passing("b", "1", "10:00:03", null), passing("c", "1", "10:00:02", null)));
		// Newest first: 10:00:01, 10:00:03, 10:00:02 become 10:00:03, 10:00:02, 10:00:01.
		Collections.sort(list, new Passing.PassingsComparator());
		assertEquals("10:00:03 10:00:02 10:00:01", list.get(0).timeOfDay + " " + list.get(1).timeOfDay + " " + list.get(2).timeOfDay);

		Passing.RankingComparator ranking = new Passing.RankingComparator();
		Passing none = passing("n", "1", "", null);
		// A missing priority goes after any set one and ties with another missing one; set
		// priorities put the lower first.
		assertEquals(0, ranking.compare(none, passing("m", "1", "", null)));
		assertTrue(ranking.compare(none, passing("p", "1", "", 0)) > 0);
		assertTrue(ranking.compare(passing("p", "1", "", 0), none) < 0);
		assertTrue(ranking.compare(passing("p", "1", "", 1), passing("q", "1", "", 2)) < 0);
	}

	@Test
	public void rankingsOutsideARaceShowTheTimeGapAndShareTheirManager() throws Exception {
		StandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Firebase ref = CaltaTiaApplication.getInstance().getFirebaseRefByPath("data/ev-0510-s1a/ranking");
		RankingListAdapter adapter = new RankingListAdapter(ref, activity, R.layout.ranking_list_item, "ev-0510-s1a");
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		// Waits on both the count and the second row's text, so the assert sees a bound row.
		StandIn.await(() -> adapter.getCount() == 2 && RideScreensTest.row(list, 1).contains("Kowalski"));
		assertEquals("2. Jan Kowalski (12) | 1:03.500 (+0:02.500), Xray XB8", RideScreensTest.row(list, 1));

		// The second adapter on the same ref and event gets the first one's manager, so it is
		// loaded with both rankings with no further await.
		RankingListAdapter second = new RankingListAdapter(ref, activity, R.layout.ranking_list_item, "ev-0510-s1a");
		assertSame(adapter.dataManager, second.dataManager);
		assertTrue(second.isLoaded());
		assertEquals(2, second.getCount());
	}

	@Test
	public void childrenArePlacedAfterTheirPreviousSiblingAndKeptOnlyWhenAsked() throws Exception {
		StandIn.start();
		final DataSnapshot[] data = new DataSnapshot[1];
		CaltaTiaApplication app = CaltaTiaApplication.getInstance();
		app.getFirebaseRefByPath("data/ev-0510-s1a/passings").addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot snapshot) { data[0] = snapshot; }
			public void onCancelled(FirebaseError error) { }
		});
		StandIn.await(() -> data[0] != null);
		Callback ignore = new Callback() {
			public void onSuccess() { }
			public void onFailure() { }
		};
		for (boolean keepExisting : new boolean[] { false, true }) {
			DataListManager<Passing> manager = new DataListManager<>(null, Passing.class);
			manager.attach(app.getFirebaseRefByPath("data/nothing"), false, keepExisting, "nothing", ignore);
			// Each child comes with its previous sibling's key: p2 also follows p1, so it goes
			// between p1 and p3, giving the asserted run ids 1 2 3.
			manager.childListener.onChildAdded(data[0].child("p1"), null);
			manager.childListener.onChildAdded(data[0].child("p3"), "p1");
			manager.childListener.onChildAdded(data[0].child("p2"), "p1");
			manager.childListener.onChildAdded(data[0].child("p4"), "p3");
			assertEquals("1 2 3", manager.getItems().get(0).runId + " " + manager.getItems().get(1).runId + " "
					+ manager.getItems().get(2).runId);
			// A repeated first child leaves 4 items when existing ones are kept and 3 when not.
			manager.childListener.onChildAdded(data[0].child("p1"), null);
			assertEquals(keepExisting ? 4 : 3, manager.getItems().size());
		}
	}
}
