/*
 * Stores the debug-settings checkbox in shared preferences under the debugSettingsEnabled key,
 * keyed by the localized resource string.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.sylato.fleksy.amazon.keyboard.R;

final class DebugSettingsCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final DebugActivity activity;
	final SharedPreferences preferences;
	final Context context;

	DebugSettingsCheckListener (DebugActivity debugActivity, SharedPreferences prefs, Context context)
	{
		this.activity = debugActivity;
		this.preferences = prefs;
		this.context = context;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit writes synchronously, so readers of the preference see the new value as soon as
		// this callback returns.
		preferences.edit().putBoolean(context.getString(R.string.debugSettingsEnabled_key), isChecked).commit();
	}
}
