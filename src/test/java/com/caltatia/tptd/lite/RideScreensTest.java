/*
 * Opens RideActivity and DriverFragmentActivity under Robolectric against data served by StandIn,
 * which is started before each test. It checks the two pager tabs, the ranking and passings lists
 * and driver details, and how each follows server changes sent with StandIn.rest. openRide builds
 * the activity from the same extras MainActivity sends. page reaches a tab's list through the
 * pager adapter's fragment, and row renders a row as "position name | time". Lists fill
 * asynchronously, so tests wait with StandIn.await on a condition showing that the data has fully
 * arrived.
 */
package com.caltatia.tptd.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.activity.DriverFragmentActivity;
import com.caltatia.tptd.lite.activity.RideActivity;
import com.caltatia.tptd.lite.activity.RidesPagerAdapter;
import com.caltatia.tptd.lite.adapter.BaseListAdapter;
import com.caltatia.tptd.lite.data.DbPaths;
import com.caltatia.tptd.lite.events.CacheClearEvent;
import com.firebase.client.Firebase;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RideScreensTest {

	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
	}

	private RideActivity openRide(String eventId, String name) {
		Intent intent = new Intent().putExtra("event_id_extras", eventId).putExtra("event_name_extras", name);
		return Robolectric.buildActivity(RideActivity.class, intent).setup().get();
	}

	private static ListView page(RideActivity ride, int position) {
		ViewPager pager = (ViewPager) ride.findViewById(R.id.pager);
		// The fragment's view must already exist, or getView returns null.
		return (ListView) ((RidesPagerAdapter) pager.getAdapter()).getItem(position).getView()
				.findViewById(R.id.drivers_listview);
	}

	public static String row(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		// Reads the position, name and time text views; the same layout ids serve ranking, passing
		// and driver rows.
		return ((TextView) view.findViewById(R.id.passing_position_tv)).getText() + " "
				+ ((TextView) view.findViewById(R.id.driver_name_tv)).getText() + " | "
				+ ((TextView) view.findViewById(R.id.driver_time_tv)).getText();
	}

	@Test
	public void rideHasTitleAndTwoTabsInStepWithThePager() {
		RideActivity ride = openRide("race-0510", "Finał");
		ActionBar bar = ride.getSupportActionBar();
		ViewPager pager = (ViewPager) ride.findViewById(R.id.pager);
		assertEquals("Finał", ride.getTitle().toString());
		assertEquals(2, bar.getTabCount());
		assertEquals("RANKING", bar.getTabAt(0).getText().toString());
		assertEquals("PRZEJAZDY", bar.getTabAt(1).getText().toString());
		// Tabs and pager stay in step both ways: paging selects the tab, and selecting a tab
		// pages.
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		bar.selectTab(bar.getTabAt(0));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void rankingsAreOrderedByPriorityWithGapsAndLapMarkers() throws Exception {
		ListView rankings = page(openRide("race-0510", "Finał"), 0);
		// Waiting for the third row's name as well as the count makes sure rows are filled, not
		// just counted.
		StandIn.await(() -> rankings.getCount() == 4 && row(rankings, 2).contains("Piotr Wiśniewski"));
		assertEquals("1. Jan Kowalski (12) | 5:00.000, Xray XB8", row(rankings, 0));
		// The gap is the time behind the leader: 5:02.500 - 5:00.000 = +0:02.500.
		assertEquals("2. Anna Nowak (7) | 5:02.500 (+0:02.500), Kyosho MP10", row(rankings, 1));
		// This row shows the lap marker although its time is lower than the leader's.
		assertEquals("3. Piotr Wiśniewski (3) | 4:55.000 (>1 okr.), Mugen MBX8", row(rankings, 2));
		// A row without a car shows no car after the time.
		assertEquals("4. Ewa (4) | 1:10.000 (>1 okr.)", row(rankings, 3));
		// lap numbers count as numbers: a leader on lap 10 is a lap ahead of lap 9
		StandIn.rest("PATCH", "data/race-0510/ranking/r1", "{\"lapNumber\": \"10\"}");
		StandIn.await(() -> row(rankings, 1).contains("okr."));
		// After the patch, the second row shows the lap marker instead of its time gap.
		assertEquals("2. Anna Nowak (7) | 5:02.500 (>1 okr.), Kyosho MP10", row(rankings, 1));
	}

	@Test
	public void passingsAreNewestFirstWithTheirDrivers() throws Exception {
		ListView passings = page(openRide("ev-0510-s1a", "Sesja 1 - Grupa A"), 1);
		StandIn.await(() -> passings.getCount() == 3 && row(passings, 2).contains("Kyosho"));
		// Newest first: passings are numbered, and the highest number is on top.
		assertEquals("3. Anna Nowak (7), Kyosho MP10 | 1:01.000", row(passings, 0));
		assertEquals("2. Jan Kowalski (12), Xray XB8 | 1:04.000", row(passings, 1));
		assertEquals("1. Anna Nowak (7), Kyosho MP10 | 1:02.000", row(passings, 2));
		// a left-out passing that gets its lap time joins the others
		StandIn.rest("PATCH", "data/ev-0510-s1a/passings/p4", "{\"lapTime\": \"66000\", \"lapTimeDisplay\": \"1:06.000\"}");
		// Waiting for the new top row as well as the count confirms that p4 was placed, not just
		// added.
		StandIn.await(() -> passings.getCount() == 4 && row(passings, 0).contains("Xray"));
		assertEquals("4. Jan Kowalski (12), Xray XB8 | 1:06.000", row(passings, 0));
		assertEquals("3. Anna Nowak (7), Kyosho MP10 | 1:01.000", row(passings, 1));
	}

	@Test
	public void aTapBeforeThePassingsLoadedAsksToWait() {
		// Going offline before the ride opens keeps its lists empty; goOnline in finally restores
		// the connection for later tests in the same process.
		Firebase.goOffline();
		try {
			RideActivity ride = openRide("ev-0510-s1b", "Sesja 1 - Grupa B");
			page(ride, 0).performItemClick(null, 0, 0);
			assertEquals("Poczekaj na załadowanie danych", ShadowToast.getTextOfLatestToast());
			// Besides the toast, the tap starts no activity.
			assertNull(shadowOf(ride).getNextStartedActivity());
		} finally {
			Firebase.goOnline();
		}
	}

	@Test
	public void driverDetailsListTheDriversPassingsAndFollowChanges() throws Exception {
		RideActivity ride = openRide("ev-0510-s1a", "Sesja 1 - Grupa A");
		ListView passings = page(ride, 1);
		StandIn.await(() -> passings.getCount() == 3 && row(passings, 0).contains("Kyosho"));
		passings.performItemClick(null, 0, 0);
		Intent details = shadowOf(ride).getNextStartedActivity();
		// The driver name extra is built as "name (id) , car".
		assertEquals("Anna Nowak (7) , Kyosho MP10", details.getStringExtra("arg_driver_name"));

		DriverFragmentActivity driver = Robolectric.buildActivity(DriverFragmentActivity.class, details).setup().get();
		assertEquals("Anna Nowak (7) , Kyosho MP10", driver.getTitle().toString());
		// The action bar title is the platform's action_bar_title view, looked up by name; it
		// allows two lines and is white.
		TextView title = (TextView) driver.findViewById(driver.getResources().getIdentifier("action_bar_title", "id", "android"));
		assertEquals(2, title.getMaxLines());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		ListView list = (ListView) driver.findViewById(R.id.drivers_listview);
		assertEquals(2, list.getCount());
		// Driver rows show the passing's run number, its time of day and its lap time, for this
		// driver only: runs 3 and 1.
		assertEquals("3. 10:02:03.000 | 1:01.000", row(list, 0));
		assertEquals("1. 10:01:02.000 | 1:02.000", row(list, 1));

		StandIn.rest("PATCH", "data/ev-0510-s1a/passings", "{\"p6\": {\"transponder\": \"T100\", \"driverId\": \"7\","
				+ " \"runId\": \"6\", \"lapTime\": \"60500\", \"lapTimeDisplay\": \"1:00.500\", \"timeOfDay\": \"10:03:03.000\"}}");
		// A new passing for this driver joins the open details list on top, as run 6.
		StandIn.await(() -> list.getCount() == 3);
		assertEquals("6. 10:03:03.000 | 1:00.500", row(list, 0));
	}

	@Test
	public void aRecreatedRideStillOpensDriverDetails() throws Exception {
		Intent intent = new Intent().putExtra("event_id_extras", "ev-0510-s1a").putExtra("event_name_extras", "Sesja 1 - Grupa A");
		// recreate destroys and rebuilds the activity, after which a tap must still find the
		// driver data.
		RideActivity ride = Robolectric.buildActivity(RideActivity.class, intent).setup().recreate().get();
		ListView passings = page(ride, 1);
		StandIn.await(() -> passings.getCount() == 3 && row(passings, 0).contains("Kyosho"));
		passings.performItemClick(null, 0, 0);
		assertEquals("Anna Nowak (7) , Kyosho MP10", shadowOf(ride).getNextStartedActivity().getStringExtra("arg_driver_name"));
	}

	@Test
	public void driverDetailsOpenedBeforeTheRideIsCachedFillInOnceItLoads() throws Exception {
		// Built from the passings reference and the event id, this key matches the one the ride is
		// cached under once it loads.
		String key = BaseListAdapter.buildKey(CaltaTiaApplication.getInstance()
				.getFirebaseRefByPath(DbPaths.passingsPath("ev-0510-s1a")).toString(), "ev-0510-s1a");
		Intent intent = new Intent().putExtra("arg_firebase_child", key).putExtra("arg_event_id", "7")
				.putExtra("arg_driver_name", "Anna Nowak (7) ");
		ActivityController<DriverFragmentActivity> controller = Robolectric.buildActivity(DriverFragmentActivity.class, intent);
		// a theme without an action bar has no title view
		controller.get().setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		DriverFragmentActivity driver = controller.setup().get();
		ListView list = (ListView) driver.findViewById(R.id.drivers_listview);
		TextView empty = (TextView) driver.findViewById(R.id.no_data_tv);
		// Nothing is cached yet, so the no-data view shows.
		assertEquals(View.VISIBLE, empty.getVisibility());

		openRide("ev-0510-s1a", "Sesja 1 - Grupa A");
		// Opening the ride loads and caches it, and the details already open fill in with this
		// driver's two passings.
		StandIn.await(() -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void aDriverWithoutPassingsShowsNoDriverData() throws Exception {
		RideActivity ride = openRide("ev-0510-s1a", "Sesja 1 - Grupa A");
		StandIn.await(() -> page(ride, 1).getCount() == 3);
		// getFirebaseChild gives the key of the loaded ride, and id 99 has no passings in it.
		Intent intent = new Intent().putExtra("arg_firebase_child", ride.getFirebaseChild())
				.putExtra("arg_event_id", "99").putExtra("arg_driver_name", "Nieznany (99) ");
		DriverFragmentActivity driver = Robolectric.buildActivity(DriverFragmentActivity.class, intent).setup().get();
		TextView empty = (TextView) driver.findViewById(R.id.no_data_tv);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("Brak danych kierowcy", empty.getText().toString());
	}

	@Test
	public void serverChangesUpdateTheOpenLists() throws Exception {
		RideActivity ride = openRide("race-0510", "Finał");
		ListView rankings = page(ride, 0);
		ListView passings = page(ride, 1);
		StandIn.await(() -> rankings.getCount() == 4 && passings.getCount() == 2);

		StandIn.rest("PATCH", "data/race-0510/ranking/r4", "{\"priority\": 0}");
		// Setting r4's priority field to 0 moves it to the top row.
		StandIn.await(() -> row(rankings, 0).startsWith("1. Ewa (4)"));
		// a new Firebase priority moves the child
		StandIn.rest("PUT", "data/race-0510/ranking/r4", "{\"transponder\": \"T400\", \"driverName\": \"Ewa\", \"driverId\": \"4\","
				+ " \"lapNumber\": \"1\", \"lapTime\": \"69000\", \"lapTimeDisplay\": \"1:09.000\", \"priority\": 0, \".priority\": 1}");
		StandIn.await(() -> row(rankings, 0).startsWith("1. Ewa (4) | 1:09.000"));
		// The count stays 4, so the moved child replaces its row rather than adding one.
		assertEquals(4, rankings.getCount());
		StandIn.rest("PATCH", "data/race-0510/passings/p1", "{\"lapTimeDisplay\": \"0:32.000\", \"lapTime\": \"32000\"}");
		// Changed fields update the existing row in place.
		StandIn.await(() -> row(passings, 1).endsWith("| 0:32.000"));
		StandIn.rest("DELETE", "data/race-0510/passings/p2", null);
		StandIn.await(() -> passings.getCount() == 1);
		StandIn.rest("PATCH", "data/race-0510/passings/p3", "{\"transponder\": \"T300\", \"driverId\": \"3\","
				+ " \"runId\": \"3\", \"lapTime\": \"31000\", \"lapTimeDisplay\": \"0:31.000\", \"timeOfDay\": \"14:01:04.000\"}");
		// The new passing p3 goes on top, newest first.
		StandIn.await(() -> passings.getCount() == 2 && row(passings, 0).startsWith("3. "));
	}

	@Test
	public void cacheClearResetsAndEmptiesTheRideCache() throws Exception {
		RideActivity ride = openRide("race-0510", "Finał");
		ListView rankings = page(ride, 0);
		StandIn.await(() -> rankings.getCount() == 4);
		String key = ride.getFirebaseChild();
		// The ride was cached under its key once opened.
		assertTrue(CaltaTiaApplication.getInstance().getCachedRide(key) != null);

		// Posting CacheClearEvent empties the cache and the open list at once, so the checks right
		// after post need no wait.
		EventBus.getDefault().post(new CacheClearEvent());
		assertNull(CaltaTiaApplication.getInstance().getCachedRide(key));
		assertEquals(0, rankings.getCount());

		// Opening the ride again loads its rankings afresh.
		ListView again = page(openRide("race-0510", "Finał"), 0);
		StandIn.await(() -> again.getCount() == 4);
	}
}
