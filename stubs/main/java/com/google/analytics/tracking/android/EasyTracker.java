/*
 * Stand-in for Google Analytics' EasyTracker (com.google.analytics.tracking.android), which no
 * registry serves; analytics is not rebuilt, so it only logs the activities it is told of.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d("EasyTracker", "activityStart " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "activityStop " + activity.getLocalClassName());
	}
}
