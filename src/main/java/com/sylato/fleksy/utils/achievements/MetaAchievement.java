/*
 * Achievement that counts other unlocks: AchievementNotifier notifies it with value 1 after each
 * unlock, and it unlocks at 8. It has no launch target, so its action shares a fixed image with
 * the default text formatted with its title.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class MetaAchievement extends AchievementInfo {
    MetaAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.meta_achievement_title, R.string.meta_achievement_desc, R.drawable.mt_meta, 8, false, R.string.default_achievement_share_text, 567583);
    }

    @Override
    public final Intent createShareIntent(Context context, Achievement achievement) {
        return NotificationIntents.createImageShareIntent(context, context.getString(R.string.share_image_new_fleksy), getShareText(context, achievement));
    }
}
