/*
 * Lists events from the events path through an EventListAdapter and moves through a tree of
 * EventFlowStep levels. Tapping an event goes down to the child step when one exists and the
 * event's group count is above one; otherwise it opens RideActivity for that event. Back moves up
 * to the parent step, and at the root it falls through to the default back behaviour. An adapter
 * observer and the loaded check in onResume switch the progress bar and the empty text.
 */
package com.caltatia.tptd.lite.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.crashlytics.android.Crashlytics;
import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.CaltaTiaApplication;
import com.caltatia.tptd.lite.adapter.EventListAdapter;
import com.caltatia.tptd.lite.data.PathSegment;
import com.caltatia.tptd.lite.model.Event;
import com.caltatia.tptd.lite.model.EventFlowStep;

public class MainActivity extends ActionBarActivity {
	private Firebase firebase;
	private String firebaseUrl;
	private ListView eventsList;
	EventListAdapter eventAdapter;
	ProgressBar loadingBar;
	TextView emptyView;
	private boolean hasLoadedData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts crash reporting before the layout is set, so failures from this point on are
		// reported.
		Crashlytics.start(this);
		setContentView(R.layout.activity_events);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Views must be bound first, because setupAdapter sets the adapter on eventsList and its
		// observer uses loadingBar and emptyView. A return to the activity keeps its adapter.
		bindViews();
		if (eventAdapter == null) {
			setupAdapter();
		}
		bindItemClick();
		// The result is ignored; the call is made so that a toast appears when offline.
		CaltaTiaApplication.isNetworkAvailable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateEmptyState();
	}

	private void updateEmptyState() {
		// Nothing changes until the adapter reports that it has loaded. After that the empty text
		// shows only when the adapter is empty.
		if (eventAdapter != null && eventAdapter.isLoaded()) {
			hasLoadedData = true;
			loadingBar.setVisibility(View.GONE);
			emptyView.setVisibility(eventAdapter.isEmpty() ? View.VISIBLE
					: View.GONE);
		}
	}

	private void bindItemClick() {
		this.eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Event model = eventAdapter.getEvent(position);
				EventFlowStep nextStep = eventAdapter.getFlowStep().getChild();
				// The date and filter are set on both branches, so they follow the last tapped
				// event even when a ride screen opens.
				eventAdapter.setSelectedDate(model.getEventDate());
				eventAdapter.setFilterText(model.getSessionOrRaceName(true));
				// For example, a group count of 3 with a child step moves down a level, while a
				// group count of 1 opens the ride screen even when a child step exists.
				if (nextStep != null && model.mGroupCount > 1) {
					setTitle(nextStep.getTitle());
					eventAdapter.setFlowStep(nextStep);
				} else {
					Intent intent = new Intent(MainActivity.this,
							RideActivity.class);
					// These extra keys must match the ones RideActivity.readIntentExtras reads.
					intent.putExtra("event_id_extras", model.getEventId());
					intent.putExtra("event_name_extras", model.getEventName());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The adapter is set in onStart, before back can be pressed.
		EventFlowStep step = eventAdapter.getFlowStep();
		EventFlowStep parent = step.getParent();
		if (parent != null) {
			setTitle(parent.getTitle());
			eventAdapter.setFlowStep(parent);
		} else {
			super.onBackPressed();
		}
	}

	private void setupAdapter() {
		firebase = CaltaTiaApplication.getInstance().getFirebaseRef(
				PathSegment.EVENTS);
		firebaseUrl = firebase.toString();
		// The adapter reads directly from the events reference built from the app's root.
		eventAdapter = new EventListAdapter(firebase, this,
				R.layout.event_list_item, true, "empty_filter");
		eventAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// With items, the bar and the empty text are hidden. With none, the empty text is
				// shown and the bar keeps its current state.
				boolean hasData = eventAdapter.getCount() > 0;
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
		});
		this.eventsList.setAdapter(eventAdapter);
	}

	private void bindViews() {
		this.eventsList = (ListView) findViewById(R.id.events_listview);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		emptyView = (TextView) findViewById(R.id.no_data_tv);
	}
}
