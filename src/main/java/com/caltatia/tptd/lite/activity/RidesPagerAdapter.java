/*
 * Supplies the two pages of RideActivity. Each is a RidesFragment for the activity's eventId, with
 * the rankings path at position 0 and the passings path at position 1. The adapter also records
 * every fragment in the activity's fragments list at its page position, so the activity can reach
 * the passings page later.
 */
package com.caltatia.tptd.lite.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.data.PathSegment;
import com.caltatia.tptd.lite.fragment.RidesFragment;

import java.util.Locale;

public class RidesPagerAdapter extends FragmentPagerAdapter {
	final RideActivity activity;

	public RidesPagerAdapter(RideActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {

		// get the tab at this position
		String firebasePath = PathSegment.RANKINGS.toString();
		switch (position) {
		case 0:
			firebasePath = PathSegment.RANKINGS.toString();
			break;

		case 1:
			firebasePath = PathSegment.PASSINGS.toString();
			break;

		}
		Log.d(RideActivity.TAG, "URL: " + firebasePath);
		// A fragment already recorded for this position is reused; otherwise a new one is
		// appended.
		if (activity.fragments.size() <= position) {
			activity.fragments.add(RidesFragment.newInstance(firebasePath,
					activity.eventId));
		}
		return activity.fragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page that the fragment manager restores, after a rotation say, skips getItem(), so it
		// is kept here at its position.
		Object fragment = super.instantiateItem(container, position);
		// Pads with nulls so that set() has an index to write. For example, with an empty list and
		// position 1, the list becomes [null, null] and index 1 is then replaced.
		while (activity.fragments.size() <= position) {
			activity.fragments.add(null);
		}
		activity.fragments.set(position, (RidesFragment) fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the cases in getItem() and getPageTitle().
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		switch (position) {
		case 0:
			return activity.getString(R.string.title_rankings)
					.toUpperCase(l);
		case 1:
			return activity.getString(R.string.title_passings).toUpperCase(l);
		}
		// Returns null for any position outside the two pages.
		return null;
	}
}
