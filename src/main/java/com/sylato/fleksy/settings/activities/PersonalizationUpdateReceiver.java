/*
 * Rebuilds PersonalizeActivity's source list on the update_personalization_ui_action broadcast.
 * Broadcasts with any other action, or with none, are ignored.
 */
package com.sylato.fleksy.settings.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PersonalizationUpdateReceiver extends BroadcastReceiver
{
	final PersonalizeActivity activity;

	PersonalizationUpdateReceiver(PersonalizeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("update_personalization_ui_action".equals(intent.getAction()))
		{
			this.activity.rebuildSourceList();
		}
	}
}
