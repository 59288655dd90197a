/*
 * Reacts to achievement counter updates. When an update reaches an achievement whose stored
 * progress puts it in the UNLOCKED state, it may post a notification with redirect and share
 * actions, records an analytics event, runs the unlock hook and notifies the META achievement.
 * Every reached update ends with a local broadcast so achievement screens can refresh. It also
 * lists achievements by state and answers whether one is unlocked, reading progress through
 * Achievement and state through AchievementInfo.
 */
package com.sylato.fleksy.utils.achievements;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.BadgesStatsActivity;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.notifications.NotificationExtras;
import com.sylato.fleksy.utils.notifications.NotificationHelper;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AchievementNotifier {
    public static void notifyAchievement(Context context, Achievement type, int newValue, boolean trueToNotifyUnlock) {
        // Notifications are shown only while this preference is true, which is also its value when
        // unset.
        boolean isReminderOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.mute_achievement_notifications_key), true);
        if (type.isReached(context, newValue)) {
            int oldValue = type.getProgress(context);
            AchievementInfo achievement = type.getInfo();
            // The state comes from the progress stored for the achievement, not from newValue, so
            // this branch runs only when that stored progress is at or above the threshold.
            if (achievement.getState(context, oldValue) == AchievementState.UNLOCKED) {

                if (isReminderOn && trueToNotifyUnlock) {
                    int notificationId = achievement.notificationId;
                    String tickerText = context.getString(R.string.achievements_notification_ticker, new Object[]{achievement.getTitle(context)});
                    // For the share action, getActionIntent picks the intent, and the extras mark
                    // it as a share and carry the achievement so the receiver can tell which one
                    // was shared.
                    NotificationExtras options = new NotificationExtras(R.drawable.share_icon, context.getString(R.string.achievements_notification_share_action), achievement.getActionIntent(context, type.getProgress(context), type));

                    Bundle extras = new Bundle();
                    extras.putBoolean("com.sylato.fleksy.achievementfactory.achievement.share.intent", true);
                    extras.putSerializable("com.sylato.fleksy.achievementfactory.achievement.share.intent.achievement.key", type);
                    options.extras = extras;
                    NotificationExtras redirect = new NotificationExtras(R.drawable.badges, context.getString(R.string.achievements_notification_redirect_action), NotificationIntents.createLaunchIntent(context, BadgesStatsActivity.class));
                    int requestCode = achievement.notificationId;
                    String title = achievement.getTitle(context);
                    context.getString(R.string.achievements_notification_summary);
                    String description = Html.fromHtml(achievement.getDescription(context)).toString();
                    int iconRes = achievement.iconRes;
                    // Order matters: slot 0 is the redirect to the badges screen and serves as the
                    // content intent, and slot 1 is the share action.
                    NotificationExtras[] notificationArray = new NotificationExtras[]{redirect, options};
                    Notification notification;
                    // This branch passes only the redirect intent to the helper. The other branch
                    // attaches both actions itself, using the notification id as the request code.
                    if (DeviceUtils.isJellyBeanOrLater(16)) {
                        notification = NotificationHelper.buildNotification(context, title, description, tickerText, iconRes, R.drawable.fleksy_tick, notificationArray[0].intent);
                    } else {
                        NotificationCompat.Builder builder = NotificationHelper.createBuilder(context, title, description, tickerText, iconRes);
                        if (notificationArray[0] != null) {
                            NotificationExtras action = notificationArray[0];
                            builder.setContentIntent(NotificationHelper.createActionPendingIntent(context, notificationArray[0].intent, requestCode, notificationArray[0].extras));
                            builder.addAction(action.id, action.text, NotificationHelper.createActionPendingIntent(context, notificationArray[0].intent, requestCode, notificationArray[0].extras));
                        }
                        if (notificationArray.length > 1 && notificationArray[1] != null) {
                            NotificationExtras action = notificationArray[1];
                            builder.addAction(action.id, action.text, NotificationHelper.createActionPendingIntent(context, notificationArray[1].intent, requestCode, notificationArray[1].extras));
                        }
                        notification = builder.build();
                    }
                    NotificationHelper.notify(context, notificationId, notification);
                }
                // Runs on every unlock that reaches here, whether or not a notification was
                // posted.
                AnalyticsTracker.getInstance(context).trackEvent(R.string.analytics_event_unlocked, R.string.analytics_event_prop_badge, achievement.getTitle(context));
                achievement.onUnlock(context);
                // After each unlock, META is notified with value 1 and with notifications allowed;
                // META unlocks at 8.
                notifyAchievement(context, Achievement.META, 1, true);
            }
            // Sent for every reached update, unlocked or not.
            broadcastUiUpdate(context);
        }
    }

    public static void notifyAchievement(Context context, Achievement type) {
        notifyAchievement(context, type, 1, true);
    }

    public static List<Achievement> getAchievements(Context context, AchievementState... states) {
        List<Achievement> achievements = new ArrayList();
        // With no states given, HIDDEN achievements are excluded and only REVEALED and UNLOCKED
        // ones are returned.
        if (states.length <= 0) {
            states = new AchievementState[]{AchievementState.REVEALED, AchievementState.UNLOCKED};
        }
        List<AchievementState> validStates = Arrays.asList(states);
        for (Achievement achievement : Achievement.values()) {
            // Achievements without a counter are never listed, whatever their state; results
            // follow the order of Achievement.values().
            if (achievement.hasCounter() && validStates.contains(achievement.getInfo().getState(context, achievement.getProgress(context)))) {
                achievements.add(achievement);
            }
        }
        return achievements;
    }

    /**
     * Returns true if achievement is null or unlocked
     * @param context Context
     * @param type Achievement type
     * @return True if achievement is null, or achievement is UNLOCKED
     */
    public static boolean isUnlocked(Context context, Achievement type) {
        return type == null || type.getInfo().getState(context, type.getProgress(context)) == AchievementState.UNLOCKED;
    }

    public static void broadcastUiUpdate(Context context) {
        Intent intent = new Intent();
        // Only receivers registered with LocalBroadcastManager for this action, in the same
        // process, get it.
        intent.setAction("com.sylato.fleksy.update_achievement_ui");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
