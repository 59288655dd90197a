/*
 * Bilingual achievement that unlocks when its counter reaches 1 and is revealed from the start.
 * The constructor passes fixed resources and a fixed notification id to the superclass. Until
 * unlocked, its action opens the languages settings screen.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.LanguagesActivity;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class BilingualAchievement extends AchievementInfo {
    BilingualAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.bilingual_achivement_title, R.string.bilingual_achivement_desc, R.drawable.mt_bilingual, 1, false, R.string.bilingual_achivement_share_text, 567570);
    }

    @Override
    public final Intent getLaunchIntent(Context context) {
        return NotificationIntents.createLaunchIntent(context, LanguagesActivity.class);
    }
}
