/*
 * Shows a rankings tab and a passings tab for one event, whose id and name come from the intent,
 * and pages between them with a ViewPager. Swiping a page selects the matching tab, and selecting
 * a tab moves the pager. RidesPagerAdapter fills the shared fragments list. Index 1 of that list
 * is the passings page, whose adapter key becomes the cache key that openDriverDetails passes to
 * DriverFragmentActivity.
 */
package com.caltatia.tptd.lite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.CaltaTiaApplication;
import com.caltatia.tptd.lite.fragment.RidesFragment;

import java.util.ArrayList;

public class RideActivity extends ActionBarActivity implements ActionBar.TabListener {
	static final String TAG = RideActivity.class.getSimpleName();
	RidesPagerAdapter pagerAdapter;
	ViewPager pager;
	private String eventName;
	String eventId;
	ArrayList<RidesFragment> fragments = new ArrayList<RidesFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride);
		final ActionBar actionBar = getSupportActionBar();
		// Must come before setupPager, because the pager adapter creates fragments with eventId.
		readIntentExtras(getIntent());
		// tabs navigation mode
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The pager is found here, before the pager and tabs are set up.
		bindViews();
		setupPager();
		// The tabs are created after the pager adapter exists, since their count and titles come
		// from it.
		setupTabs(actionBar);
	}

	private void readIntentExtras(Intent intent) {
		this.eventId = intent.getStringExtra("event_id_extras");
		this.eventName = intent.getStringExtra("event_name_extras");
		setTitle(this.eventName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CaltaTiaApplication.isNetworkAvailable();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void bindViews() {
		pager = (ViewPager) findViewById(R.id.pager);
	}

	private void setupPager() {
		pagerAdapter = new RidesPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
	}

	private void setupTabs(final ActionBar actionBar) {
		// Keeps the selected tab in step with pages changed by swiping.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// One tab is added per page, titled with the page title of the adapter.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar
					.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i))
							.setTabListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Moves the pager to the page with the tab's position.
		pager.setCurrentItem(
				tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Index 1 holds the passings page, as RidesPagerAdapter places it.
	 */
	public boolean isRidesLoaded() {
		return (fragments.get(1) != null && fragments.get(1).isDataLoaded());
	}

	public String getFirebaseChild() {
		RidesFragment fragment = fragments.get(1);
		// Returns an empty string when index 1 holds a null placeholder.
		return fragment != null ? fragment.getAdapterKey() : "";
	}

	/**
	 * The driver id goes under the "arg_event_id" key, which DriverFragmentActivity reads as its
	 * driver id.
	 */
	public void openDriverDetails(String driverId, String driverName) {
		Intent intent = new Intent(this, DriverFragmentActivity.class);
		intent.putExtra("arg_firebase_child", getFirebaseChild());
		intent.putExtra("arg_event_id", driverId);
		intent.putExtra("arg_driver_name", driverName);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
