/*
 * Shows achievement notifications after a delay. scheduleShare starts this service with an
 * Achievement extra. onHandleIntent then waits ten seconds on the worker thread and passes the
 * achievement to AchievementNotifier. Only FLEKSY_BIRD, SOCIAL_BUTTERFLY, EVANGELIST and
 * TWITTASTIC are notified; any other value or a missing extra is dropped.
 */
package com.sylato.fleksy.utils.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;

/**
 * Handles scheduled share events for achievements
 */
public class ShareHandlerService extends IntentService {
    public static String broadcastAction = "com.sylato.fleksy.share_broadcast";

    public ShareHandlerService() {
        super("ShareHandlerService");
    }

    public static String achievementKey = "com.sylato.fleksy.achievement.key";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (broadcastAction.equals(intent.getAction())) {
            try {
                // 1000 ms × 10 gives a 10 s wait. IntentService handles queued intents one after
                // another, so two shares scheduled together notify at about 10 s and 20 s.
                Thread.sleep(1000 * 10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Null when the extra is missing, and the checks below then do nothing.
            Achievement achievement = (Achievement) intent.getSerializableExtra(achievementKey);

            if (achievement != null) {
                if (achievement.equals(Achievement.FLEKSY_BIRD)) {
                    AchievementNotifier.notifyAchievement(this, Achievement.FLEKSY_BIRD);
                }
                else if (achievement.equals(Achievement.SOCIAL_BUTTERFLY)) {
                    AchievementNotifier.notifyAchievement(this, Achievement.SOCIAL_BUTTERFLY);
                }
                else if (achievement.equals(Achievement.EVANGELIST)) {
                    AchievementNotifier.notifyAchievement(this, Achievement.EVANGELIST);
                }
                else if (achievement.equals(Achievement.TWITTASTIC)) {
                    AchievementNotifier.notifyAchievement(this, Achievement.TWITTASTIC);
                }
            }
        }
    }

    /**
     * Starts the service at once; the only delay is the sleep in onHandleIntent.
     */
    public static void scheduleShare(Context context, Achievement achievement) {
        Intent broadcast = new Intent();
        broadcast.setClass(context, ShareHandlerService.class);
        broadcast.setAction(broadcastAction);
        broadcast.putExtra(achievementKey, achievement);
        context.startService(broadcast);
    }
}
