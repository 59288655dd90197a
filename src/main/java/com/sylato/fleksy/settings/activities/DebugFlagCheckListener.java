/*
 * Mirrors a debug checkbox into the static DefaultFlags.enabled2 field. The value is set in memory
 * only, and nothing here persists it.
 */
package com.sylato.fleksy.settings.activities;

import android.widget.CompoundButton;

import com.sylato.fleksy.utils.DefaultFlags;

final class DebugFlagCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final DebugActivity activity;

	DebugFlagCheckListener(DebugActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		DefaultFlags.enabled2 = isChecked;
	}
}
