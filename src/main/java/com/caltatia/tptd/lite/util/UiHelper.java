package com.caltatia.tptd.lite.util;

import android.view.View;
import android.widget.Toast;

import com.caltatia.tptd.lite.CaltaTiaApplication;

public class UiHelper {

	/**
	 * Hidden views use GONE, so they take no layout space. A null view is ignored.
	 */
	public static void setViewVisible(View view, boolean visible) {
        if (view != null) {
        	if(visible)
        		view.setVisibility(View.VISIBLE);
        	else
        		view.setVisibility(View.GONE);
        }	
    }
	
	/**
	 * Uses the application context, so it can be called without an Activity at hand.
	 */
	public static void showToast(int resourceId) {
		Toast toast = Toast.makeText(CaltaTiaApplication.getInstance().getApplicationContext(),
				resourceId, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	// Picks the singular form for 1, the first plural form for counts ending in 2-4
	// (except those ending in 12-14) and the second plural form otherwise.
	public static String formatWithPlural(int count, String singular, String plural1, String plural2) {
		String formattedUnit = singular;

		// Examples: 1 gives singular; 22 gives plural1; 12, 112, 25 and 0 give plural2.
		if (count != 1) {
			if ((count % 10 != 2 && count % 10 != 3 && count % 10 != 4)
					|| count % 100 / 10 == 1) {
				formattedUnit = plural2;
			} else {
				formattedUnit = plural1;
			}
		}
		return String.format("%d %s", count, formattedUnit);
	}
}
