/*
 * Integration achievement unlocked at 1 and revealed from the start. Unlocking extends the trial
 * through TrialManager by 1. It counts as completed only while the app is not licensed, which
 * decides whether a description suffix is appended. Before unlock, its action opens the
 * personalize screen.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.PersonalizeActivity;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class IntegrationAchievement extends AchievementInfo {
    IntegrationAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.my_fleksy_integration_achievement_title, R.string.my_fleksy_integration_achievement_desc, R.drawable.mt_integration, 1, false, R.string.my_fleksy_integration_achievement_share_text, 567576);
    }

    @Override
    public final void onUnlock(Context context) {
        TrialManager.getInstance(context).extendTrial(1);
    }

    @Override
    public final boolean isCompleted(Context context) {
        return !TrialManager.getInstance(context).isLicensed();
    }

    @Override
    public final Intent getLaunchIntent(Context context) {
        return NotificationIntents.createLaunchIntent(context, PersonalizeActivity.class);
    }
}
