/*
 * Keeps one Application instance reachable through getInstance(), the root Firebase reference, the
 * ride cache and the flow steps, all set up in onCreate. Activities build child references from
 * the root by path and read or store ride managers under a child-path key. Rides are stored only
 * while isNetworkAvailable() reports a connection, and that check shows a toast whenever it fails.
 * Posting a CacheClearEvent on the default EventBus resets every cached manager and then empties
 * the map.
 */
package com.caltatia.tptd.lite;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.firebase.client.Firebase;
import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.events.CacheClearEvent;
import com.caltatia.tptd.lite.util.UiHelper;
import com.caltatia.tptd.lite.adapter.DataListManager;
import com.caltatia.tptd.lite.data.EventFlowFactory;
import com.caltatia.tptd.lite.data.PathSegment;
import com.caltatia.tptd.lite.model.EventFlowStep;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Process-wide holder of the root Firebase reference, the ride cache keyed by child path and the flow
 * steps keyed by depth. getInstance() returns null until onCreate has run.
 */
public class CaltaTiaApplication extends Application {
	/**
	 * Set in onCreate and never cleared.
	 */
	private static CaltaTiaApplication instance;
	private Firebase firebase;
	private HashMap<String, DataListManager> rideCache;
	private HashMap<Integer, EventFlowStep> eventFlowSteps;

	/**
	 * Lets the object be built with a given context rather than by the system; the base context is
	 * attached so context calls work before onCreate.
	 */
	public CaltaTiaApplication(Context context) {
		this();
		attachBaseContext(context);
	}

	public CaltaTiaApplication() {
	}

	/**
	 * Uses the target context of the instrumentation as the base context.
	 */
	public CaltaTiaApplication(Instrumentation instrumentation) {
		this();
		attachBaseContext(instrumentation.getTargetContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration makes EventBus deliver CacheClearEvent to onEvent below.
		EventBus.getDefault().register(this);
		CaltaTiaApplication.instance = this;
		// The Firebase client needs the Android context set before the first reference is created
		// on the next line.
		Firebase.setAndroidContext(this);
		firebase = new Firebase(getString(R.string.firebase_url));
		rideCache = new HashMap<String, DataListManager>();
		eventFlowSteps = EventFlowFactory.buildFlowSteps(this);
	}

	/**
	 * Returns null for a depth with no step, since this is a plain HashMap lookup.
	 */
	public EventFlowStep getEventFlowStep(int depth) {
		return this.eventFlowSteps.get(depth);
	}

	public static CaltaTiaApplication getInstance() {
		return CaltaTiaApplication.instance;
	}

	/**
	 * Starts true and turns false only when there is no active network or it is neither connected
	 * nor connecting. In that case a toast is also shown, so callers that ignore the result use it
	 * just for that message.
	 */
	public static boolean isNetworkAvailable() {
		boolean isAvailable = true;
		Context context = CaltaTiaApplication.getInstance();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo == null
				|| !activeNetworkInfo.isConnectedOrConnecting()) {
			isAvailable = false;
			UiHelper.showToast(R.string.no_internet_connection);
		}
		return isAvailable;
	}

	/**
	 * The reference is the root's child at the segment's string form.
	 */
	public Firebase getFirebaseRef(PathSegment path) {
		return getFirebaseRefByPath(path.toString());
	}

	public Firebase getFirebaseRefByPath(String path) {
		return firebase.child(path);
	}

	public DataListManager getCachedRide(String firebaseChild) {
		return rideCache.get(firebaseChild);
	}

	/**
	 * When offline the manager is not stored, so getCachedRide keeps returning the earlier entry
	 * for that key, or null.
	 */
	public void cacheRide(String firebaseChild, DataListManager rideData) {
		if (CaltaTiaApplication.isNetworkAvailable()) {
			rideCache.put(firebaseChild, rideData);
		}
	}

	/**
	 * Each manager is reset as well as dropped, so a caller that still holds one sees it reset.
	 */
	public void clearCache() {
		for (DataListManager rideData : this.rideCache.values()) {
			rideData.reset();
		}
		this.rideCache.clear();
	}

	/**
	 * EventBus calls this on the posting thread, and only after onCreate has registered the
	 * instance.
	 */
	public void onEvent(CacheClearEvent event) {
		this.clearCache();
	}
}
