/*
 * Debug-only achievement, hidden until its counter reaches 1. Its launch intent opens the badges
 * screen, and getActionIntent uses it while getState reports HIDDEN, since that is not UNLOCKED.
 * Once unlocked, the action shares a fixed image with the default text formatted with the title.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.BadgesStatsActivity;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class SnapshotAchievement extends AchievementInfo {
    SnapshotAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.snapshot_achievement_title, R.string.snapshot_achievement_desc, R.drawable.mt_snapshot, 1, true, R.string.default_achievement_share_text, 567568);
    }

    @Override
    public final Intent createShareIntent(Context context, Achievement achievement) {
        return NotificationIntents.createImageShareIntent(context, context.getString(R.string.share_image_new_fleksy), getShareText(context, achievement));
    }

    @Override
    public final Intent getLaunchIntent(Context context) {
        return NotificationIntents.createLaunchIntent(context, BadgesStatsActivity.class);
    }
}
