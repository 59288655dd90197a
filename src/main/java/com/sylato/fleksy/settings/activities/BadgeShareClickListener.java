/*
 * Handles a tap on a badge row's share icon. It opens the intent that the badge's AchievementInfo
 * builds, then reports follow-up achievements and analytics. Which extra steps run depends on the
 * badge and on the unlock state captured when BadgesStatsAdapter bound the row.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementInfo;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.achievements.AchievementState;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.notifications.ShareHandlerService;

final class BadgeShareClickListener implements View.OnClickListener
{
	final BadgesStatsAdapter adapter;
	final AchievementInfo badge;
	final Context context;
	/**
	 * BadgesStatsAdapter passes the badge's current progress value in this slot, and onClick
	 * forwards it unchanged to getActionIntent.
	 */
	final int position;
	final Achievement badgeItem;
	/**
	 * Captured at bind time, so a click acts on the state the row showed rather than on a freshly
	 * computed one.
	 */
	final AchievementState unlockState;

	BadgeShareClickListener(BadgesStatsAdapter adapter, AchievementInfo badge, Context context, int position, Achievement badgeItem, AchievementState unlockState)
	{
		this.adapter = adapter;
		this.badge = badge;
		this.context = context;
		this.position = position;
		this.badgeItem = badgeItem;
		this.unlockState = unlockState;
	}

	@Override
	public void onClick(View v)
	{
		Intent actionIntent = this.badge.getActionIntent(this.context, this.position, this.badgeItem);
		// The context may not be an Activity, and starting an activity from a non-Activity context
		// requires FLAG_ACTIVITY_NEW_TASK.
		actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(actionIntent);
		// FLEKSY_BIRD is reported with the value 1 whether or not the badge is unlocked.
		if (this.badgeItem == Achievement.FLEKSY_BIRD)
		{
			AchievementNotifier.notifyAchievement(this.context, Achievement.FLEKSY_BIRD, 1, true);
		}
		if (this.unlockState == AchievementState.UNLOCKED)
		{
			ShareHandlerService.scheduleShare(this.context, Achievement.SOCIAL_BUTTERFLY);
			AnalyticsTracker.getInstance(this.context).trackEvent(R.string.analytics_event_shared, R.string.analytics_event_prop_badge, this.badgeItem.name());
			if (this.badgeItem == Achievement.FLEKSY_MASTER)
			{
				AchievementNotifier.notifyAchievement(this.context, Achievement.EVANGELIST, 1, true);
			}
		}
	}
}
