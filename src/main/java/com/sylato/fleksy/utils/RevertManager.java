/*
 * Lazily created singleton over the default shared preferences whose only operation resets the
 * missing in-app-purchase counter to zero. Building it also obtains the TrialManager singleton,
 * and the first creation of that singleton starts an NTP task.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;

public class RevertManager {

	private static RevertManager instance;
	private final String logTag = "FLRevertManager";
	private Context context;
	private TrialManager trialManager;
	private SharedPreferences prefs;
	private String missingKey;

	public static RevertManager getInstance(Context context) {
		synchronized (RevertManager.class) {
			if (instance == null) {
				instance = new RevertManager(context);
			}
			return instance;
		}
	}

	private RevertManager(Context context) {
		// Keeps the application context, so the singleton does not keep an activity alive.
		this.context = context.getApplicationContext();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.trialManager = TrialManager.getInstance(this.context);
		this.missingKey = this.context.getString(R.string.fleksy_iap_missing_key);
	}

	public final void resetMissingIap() {
		// Stores 0 under the key read from resources and commits synchronously.
		this.prefs.edit().putInt(missingKey, 0).commit();
	}
}
