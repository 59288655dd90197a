/*
 * Achievement revealed from the start and unlocked once its counter reaches 500. It has no launch
 * target, so its action is always to share, attaching a fixed image to the text from getShareText.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class VanishAchievement extends AchievementInfo {
    VanishAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.vanish_achivement_title, R.string.vanish_achivement_desc, R.drawable.mt_vanish, 500, false, R.string.vanish_share_text, 567569);
    }

    @Override
    public final Intent createShareIntent(Context context, Achievement achievement) {
        return NotificationIntents.createImageShareIntent(context, context.getString(R.string.share_image_new_fleksy), getShareText(context, achievement));
    }
}
