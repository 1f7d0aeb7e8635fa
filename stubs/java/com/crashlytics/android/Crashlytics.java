package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash-reporting service, which no package registry serves. It
 * reports nothing: start only lets the app's own code run.
 */
public class Crashlytics {

	public static void start(Context context) {
	}
}
