/*
 * Debug action that erases every key in the app's default shared preferences. commit writes
 * synchronously, so the store is empty when onClick returns.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

final class ClearPreferencesClickListener implements View.OnClickListener
{
	final DebugActivity activity;
	final Context context;

	ClearPreferencesClickListener(DebugActivity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(View view)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}
}
