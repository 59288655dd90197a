/*
 * Debug button that flips the stored purchase flag, reloads TrialManager's purchase state, and
 * shows the license status next to the resulting purchased value.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.sylato.licensing.verify.LicenseStatus;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.TrialManager;

final class PurchasedToggleClickListener implements View.OnClickListener {
	final DebugActivity activity;
	final SharedPreferences preferences;
	final Context context;
	final TextView statusView;

	PurchasedToggleClickListener(DebugActivity activity, SharedPreferences prefs, Context context, TextView view) {
		this.activity = activity;
		this.preferences = prefs;
		this.context = context;
		this.statusView = view;
	}

	@Override
	public void onClick(View view) {
		// A missing key counts as not purchased, so the first tap stores true.
		boolean purchased = preferences.getBoolean(context.getString(R.string.purchasedFleksy_key), false);
		// commit finishes the write before loadPurchaseState is called.
		preferences.edit().putBoolean(context.getString(R.string.purchasedFleksy_key), !purchased).commit();
		TrialManager.getInstance(context).loadPurchaseState();
		statusView.setText("Paid/Upg: " + LicenseStatus.getStatus(context) + "/" + TrialManager.getInstance(context).purchased);
	}
}
