/*
 * Describes one achievement: its string, icon and notification resources, the counter threshold at
 * which it unlocks, and the hooks subclasses override to change visibility, completion, launch
 * target and unlock side effects. getState turns a counter value into a state. getActionIntent
 * uses that state to choose between the launch target and a share intent whose text comes from
 * getShareText. The base hooks are permissive: the achievement is enabled and completed, has no
 * launch target, and does nothing on unlock.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

import java.util.ArrayList;
import java.util.List;

public class AchievementInfo {
    private int titleRes;
    private int descRes;
    private int maxProgress;
    private List<Achievement> prerequisites;
    private AchievementState initialState;
    private int shareTextRes;
    public int iconRes;
    /**
     * Index of this achievement's counter; -1, the constructor default, means none and makes
     * hasCounter return false.
     */
    public int counterIndex;
    /**
     * String resource appended to the description once completed; -1 means no suffix.
     */
    int descSuffixRes;
    int notificationId;
    /**
     * Counter value at or above which getState reports UNLOCKED.
     */
    public int threshold;

    public AchievementInfo(int titleRes, int descRes, int iconRes, int threshold, boolean isDebugOnly, int textRes, int notificationId) {
        this.prerequisites = new ArrayList();
        this.counterIndex = -1;
        this.descSuffixRes = -1;
        this.maxProgress = -1;
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.iconRes = iconRes;
        // Debug-only achievements stay HIDDEN until unlocked; all others are REVEALED from the
        // start.
        this.initialState = isDebugOnly ? AchievementState.HIDDEN : AchievementState.REVEALED;
        this.threshold = threshold;
        this.shareTextRes = textRes;
        this.notificationId = notificationId;
    }

    public final String getTitle(Context context) {
        return context.getString(this.titleRes);
    }

    public final String getDescription(Context context) {
        String description = context.getString(this.descRes);
        // The suffix is appended only when isCompleted holds and a suffix resource was set;
        // otherwise the plain description is returned.
        return (isCompleted(context) && this.descSuffixRes != -1) ? description + context.getString(this.descSuffixRes).toString() : description;
    }

    public final boolean hasCounter() {
        return this.counterIndex != -1;
    }

    public final AchievementState getState(Context context, int counterValue) {
        // A disabled achievement is HIDDEN whatever the counter; otherwise a value below threshold
        // keeps the initial state. With threshold 1000, a value of 999 yields REVEALED (or HIDDEN
        // if debug-only), and 1000 yields UNLOCKED.
        return !isEnabled(context) ? AchievementState.HIDDEN : counterValue < this.threshold ? this.initialState : AchievementState.UNLOCKED;
    }

    public final Intent getActionIntent(Context context, int counterValue, Achievement achievement) {
        // Before unlock, an achievement with a launch target opens it; once unlocked, or with no
        // target, the share intent is returned instead.
        return (getLaunchIntent(context) != null) && getState(context, counterValue) != AchievementState.UNLOCKED ? getLaunchIntent(context) : createShareIntent(context, achievement);
    }

    public Intent createShareIntent(Context context, Achievement achievement) {
       return NotificationIntents.createShareIntent(context, getShareText(context, achievement));
    }

    public String getShareText(Context context, Achievement achievement) {
        String shareText;
        // Branches are told apart by comparing the stored resource id with known ids. The two
        // app-specific texts return early with their own link, so they never get the download
        // message below. The default text is formatted with the title, and any other resource is
        // wrapped in the generic template together with the title.
        if (this.shareTextRes == R.string.default_achievement_share_text) {
            shareText = context.getResources().getString(R.string.default_achievement_share_text, getTitle(context));
        } else if (this.shareTextRes == R.string.fleksy_bird_achivement_share_text) {
            return context.getResources().getString(R.string.fleksy_bird_achivement_share_text) + " " + context.getString(R.string.link_fleksy_endpoint, context.getString(achievement.getLinkRes()));
        } else if (this.shareTextRes == R.string.fleksy_expert_achievement_share_text) {
            return context.getResources().getString(R.string.fleksy_expert_achievement_share_text) + " " + context.getString(R.string.link_fleksy_endpoint, context.getString(achievement.getLinkRes()));
        } else {
            shareText = context.getString(R.string.achievements_share_text, getTitle(context), context.getString(this.shareTextRes));
        }

        // Only the first and last branches reach here; they add a download link built from the
        // achievement's link resource when it asks for one.
        if (achievement.needsDownloadLink()) {
            shareText += context.getString(R.string.achievements_share_text_download_message, context.getString(R.string.link_fleksy_endpoint, context.getString(achievement.getLinkRes())));
        }

        return shareText;
    }

    public final void addPrerequisites(Achievement[] achievements) {
        for (Achievement achievement : achievements) {
            this.prerequisites.add(achievement);
        }
    }

    public boolean isEnabled(Context context) {
        return true;
    }

    public boolean isCompleted(Context context) {
        return true;
    }

    /**
     * Returning null makes getActionIntent fall back to the share intent.
     */
    public Intent getLaunchIntent(Context context) {
        return null;
    }

    public void onUnlock(Context context) {
    }
}
