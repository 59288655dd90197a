/*
 * Achievement unlocked when its counter reaches 1 and revealed from the start. Until unlocked, its
 * action opens the main settings screen. Afterwards, it shares a themes image with the default
 * share text, formatted with the achievement's title.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.MainActivity;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class HighRollerAchievement extends AchievementInfo {
    HighRollerAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.high_roller_achievement_title, R.string.high_roller_achievement_desc, R.drawable.mt_highroller, 1, false, R.string.default_achievement_share_text, 567568);
    }

    @Override
    public final Intent getLaunchIntent(Context context) {
        return NotificationIntents.createLaunchIntent(context, MainActivity.class);
    }

    @Override
    public final Intent createShareIntent(Context context, Achievement achievement) {
        return NotificationIntents.createImageShareIntent(context, context.getString(R.string.share_image_new_themes), getShareText(context, achievement));
    }
}
