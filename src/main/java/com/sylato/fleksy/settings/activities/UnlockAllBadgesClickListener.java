/*
 * Debug button that applies one checkbox state to every Achievement constant. When checked, it
 * reports each one with the value 300000; when unchecked, it resets each one with that same value.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;

final class UnlockAllBadgesClickListener implements View.OnClickListener
{
	final DebugActivity activity;
	final CheckBox checkBox;
	final Context context;

	UnlockAllBadgesClickListener(DebugActivity activity, CheckBox checkBox, Context context) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		// Iterates every enum constant, so achievements added to the enum are covered with no
		// change here.
		for(Achievement item : Achievement.values())
		{
			if(checkBox.isChecked())
			{
				AchievementNotifier.notifyAchievement(context, item, 1*300000, true);
			} else
			{
				item.resetAchievement(context, 1*300000);
			}
		}
	}
}
