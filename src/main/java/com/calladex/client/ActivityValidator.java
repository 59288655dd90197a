/*
 * Wraps an Activity in a request named after its class and hands it to the shared queue, which
 * starts it at once if no round is in flight.
 */
package com.calladex.client;

import android.app.Activity;

class ActivityValidator {
	
	public static String logTag = ActivityValidator.class.getSimpleName();

	public static void checkActivity(Activity activity) {
		Logger.logDebug(logTag + ": isValidActivity");

		ActivityRequest drmRequest = new ActivityRequest(activity.getClass().getName(),
				activity.getApplicationContext(), activity);
		RequestQueue.getInstance().registerRequest(drmRequest);
	}
}
