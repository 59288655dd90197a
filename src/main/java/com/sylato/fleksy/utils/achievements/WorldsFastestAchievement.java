/*
 * Debug-only achievement, unlocked at 1, that is shown only while the FLVars.WREC flag is set;
 * otherwise getState reports HIDDEN at any counter value. It never counts as completed, so its
 * description never gets a suffix. Sharing does not use the achievement argument: the text is
 * always the fixed world-record string. The share intent pairs that text with a world-record image
 * and omits the title and download link that the base text can add.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class WorldsFastestAchievement extends AchievementInfo {
    WorldsFastestAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.worlds_fastest_achievement_title, R.string.worlds_fastest_achievement_desc, R.drawable.mt_worldrecord, 1, true, R.string.worlds_fastest_achievement_share_text, 567573);
    }

    @Override
    public final boolean isEnabled(Context context) {
        return FLVars.WREC;
    }

    @Override
    public final void onUnlock(Context context) {
        TrialManager.getInstance(context);
    }

    @Override
    public final boolean isCompleted(Context context) {
        TrialManager.getInstance(context);
        return false;
    }

    @Override
    public final Intent createShareIntent(Context context, Achievement achievement) {
        return NotificationIntents.createImageShareIntent(context, context.getString(R.string.share_image_world_record), context.getString(R.string.worlds_fastest_achievement_share_text));
    }

    @Override
    public final String getShareText(Context context, Achievement achievement) {
        return context.getString(R.string.worlds_fastest_achievement_share_text);
    }
}
