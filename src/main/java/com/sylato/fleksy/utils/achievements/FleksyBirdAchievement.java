/*
 * Bird achievement that unlocks at 1 and is revealed from the start. Its launch and share intents
 * both share an image. Before unlock, the image depends on screen size, and the text is built here
 * with a fixed link resource. After unlock, the image is fixed, and the text comes from
 * getShareText, which adds the achievement's own link.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class FleksyBirdAchievement extends AchievementInfo {
    FleksyBirdAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.fleksy_bird_achivement_title, R.string.fleksy_bird_achivement_desc, R.drawable.mt_fleksybird, 1, false, R.string.fleksy_bird_achivement_share_text, 567568);
    }

    @Override
    public final Intent getLaunchIntent(Context context) {
        return NotificationIntents.createImageShareIntent(context, DeviceUtils.isSmallScreen() ? context.getString(R.string.share_image_omate) : context.getString(R.string.share_image_new_fleksy), context.getString(R.string.fleksy_bird_achivement_share_text) + " " + context.getString(R.string.link_fleksy_endpoint, context.getString(R.string.link_share_fleksy_a)));
    }

    @Override
    public final Intent createShareIntent(Context context, Achievement achievement) {
        return NotificationIntents.createImageShareIntent(context, context.getString(R.string.share_image_new_fleksy), getShareText(context, achievement));
    }
}
