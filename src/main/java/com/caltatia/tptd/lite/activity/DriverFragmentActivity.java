/*
 * Shows the passings of one driver, taken from a ride that the app already holds in its cache.
 * onStart reads the cache key, driver id and name from the intent. onResume then registers on the
 * event bus, builds or refreshes the adapter with the driver's passings and sets the progress bar
 * and empty text. While the activity is resumed, a PassingsUpdatedEvent repeats that load. Because
 * onPause unregisters the activity, updates posted while it is paused do not reach it, and the
 * next onResume reloads from the cache instead.
 */
package com.caltatia.tptd.lite.activity;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.CaltaTiaApplication;
import com.caltatia.tptd.lite.events.PassingsUpdatedEvent;
import com.caltatia.tptd.lite.adapter.DataListManager;
import com.caltatia.tptd.lite.adapter.PassingListAdapter;
import com.caltatia.tptd.lite.model.Passing;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DriverFragmentActivity extends FragmentActivity {
	public static final String TAG = DriverFragmentActivity.class
			.getSimpleName();
	private String driverId;
	private String firebaseChild;
	PassingListAdapter adapter;
	ProgressBar loadingBar;
	TextView emptyView;
	private DataSetObserver dataObserver;
	private String driverName;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ride);
		// The platform title view is found by its name in the android package, and the lookup goes
		// through the app's resources.
		int actionBarTitleId = getResources().getIdentifier("action_bar_title",
				"id", "android");
		TextView abText = (TextView) findViewById(actionBarTitleId);
		// A theme without an action bar has no title view.
		if (abText != null) {
			abText.setTextColor(getResources().getColor(R.color.white));
		}
		bindViews();
		configureActionBarTitle();
	}

	private void configureActionBarTitle() {
		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		// getIdentifier returns 0 for an unknown name, and the title styling is then skipped, as it
		// is when no title view is shown.
		TextView title = actionBarTitleId > 0 ? (TextView) findViewById(actionBarTitleId) : null;
		if (title != null) {
			// Lets a long driver name wrap onto a second line at 16dp rather than stay on one
			// line.
			title.setSingleLine(false);
			title.setMaxLines(2);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
	}

	/**
	 * Must run before onResume, since updateEmptyState and the observer use these views.
	 */
	private void bindViews() {
		listView = (ListView) findViewById(R.id.drivers_listview);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		emptyView = (TextView) findViewById(R.id.no_data_tv);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Extras are read here because onResume, which runs after onStart, needs firebaseChild and
		// driverId already set.
		firebaseChild = getIntent().getStringExtra("arg_firebase_child");
		driverId = getIntent().getStringExtra("arg_event_id");
		driverName = getIntent().getStringExtra("arg_driver_name");
		// The action bar shows the driver's name.
		setTitle(driverName);
	}

	public void onResume() {
		super.onResume();
		// The activity receives events only between this call and onPause.
		EventBus.getDefault().register(this);
		bindAdapter();
		emptyHook();
		// Runs after bindAdapter so that it sees the adapter that load just built.
		updateEmptyState();
	}

	/**
	 * Both branches hide the progress bar. The no-data text is shown when the ride is not cached,
	 * which leaves the adapter null, or when the driver has no passings.
	 */
	private void updateEmptyState() {
		if (adapter != null && adapter.getCount() > 0) {
			// has data
			loadingBar.setVisibility(View.GONE);
		} else {
			emptyView.setText(R.string.no_driver_data);
			loadingBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	private void bindAdapter() {
		this.loadPassings();
		// The observer is created once. It is registered here if the adapter already exists;
		// otherwise loadPassings registers it when it builds the adapter on a later call.
		if (dataObserver == null) {
			dataObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					// The adapter is never null here, because the observer is registered only on
					// an adapter.
					boolean hasData = adapter.getCount() > 0;
					if (hasData) {
						loadingBar.setVisibility(View.GONE);
					}
					emptyView.setVisibility(hasData ? View.GONE
							: View.VISIBLE);
				}

				@Override
				public void onInvalidated() {
					super.onInvalidated();
					emptyView.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				}
			};
			// from here the adapter can update the state overlays
			if (adapter != null) {
				adapter.registerDataSetObserver(dataObserver);
			}
		}

		// The list's adapter is set only once. Later loads replace the passings inside that same
		// adapter.
		if (listView.getAdapter() == null && adapter != null) {
			listView.setAdapter(adapter);
		}
	}

	private void loadPassings() {
		CaltaTiaApplication app = CaltaTiaApplication.getInstance();
		DataListManager cachedRide = app.getCachedRide(this.firebaseChild);
		// With no cached ride nothing changes, and the adapter stays null on a first load.
		if (cachedRide != null) {
			// The cached manager's items are treated as an ArrayList of Passing.
			ArrayList<Passing> items = (ArrayList<Passing>) cachedRide.getItems();
			ArrayList<Passing> filteredItems = new ArrayList<Passing>();
			for (Passing p : items) {
				// Keeps only this driver's passings. For example, passings from drivers A, B and A
				// with driverId A leave two items.
				if (p.getDriverId().equals(this.driverId)) {
					filteredItems.add(p);
				}
			}
			// The first successful load builds the adapter, and later loads swap in the new list
			// with setPassings.
			if (adapter == null) {
				adapter = new PassingListAdapter(this, filteredItems);
				// Built after the first resume, the adapter gets the observer here.
				if (dataObserver != null) {
					adapter.registerDataSetObserver(dataObserver);
				}
			} else {
				adapter.setPassings(filteredItems);
			}
		}
	}

	private void emptyHook() {
	}

	/**
	 * Reloads from the cache, setting the list's adapter once a ride is cached, then notifies so
	 * the observer updates the overlays.
	 */
	public void onEvent(PassingsUpdatedEvent event) {
		bindAdapter();
		// The adapter is still null while no ride is cached, and then there is nothing to notify.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
