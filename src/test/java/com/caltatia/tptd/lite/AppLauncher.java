package com.caltatia.tptd.lite;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: Robolectric creates the manifest's Application and launches
 * MainActivity against the database stand-in; this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandIn.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.events_listview);
		StandIn.await(() -> list.getAdapter().getCount() > 0);
		System.out.println("== " + activity.getTitle());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("   " + ((TextView) row.findViewById(R.id.event_name_tv)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.event_date_tv)).getText());
		}
	}
}
