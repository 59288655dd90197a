/*
 * Runs a notification action in the background. It fires the PendingIntent packed by
 * NotificationHelper.createActionPendingIntent, cancels that notification and closes the system
 * dialogs. When the intent carries the achievement share flag and an Achievement extra, the share
 * is also counted in analytics, and follow-up achievements are scheduled through
 * ShareHandlerService. IntentService handles these intents one at a time on a worker thread.
 */
package com.sylato.fleksy.utils.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

public class NotificationHandlerService extends IntentService {
    /**
     * Action that createActionPendingIntent sets; intents with any other action are ignored.
     */
    public static String broadcastAction = "com.sylato.fleksy.notification_broadcast";

    public static String notificationIdKey = "notification_id_key";

    public static String realIntentKey = "real_intent_key";

    public NotificationHandlerService() {
        super("NotificationHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        if (broadcastAction.equals(intent.getAction())) {
            // Falls back to -1 when the extra is missing, and cancel is then asked for id -1.
            int notificationId = intent.getIntExtra(notificationIdKey, -1);

            PendingIntent realIntent = intent.getParcelableExtra(realIntentKey);

            // The wrapped intent is created with FLAG_ONE_SHOT, so a second send throws
            // CanceledException; it is only logged, and the notification is still cancelled below.
            try {
                realIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(notificationId);

            // Close system dialogs such as the notification shade
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            if (intent.getBooleanExtra("com.sylato.fleksy.achievementfactory.achievement.share.intent", false)) {

                if (intent.hasExtra("com.sylato.fleksy.achievementfactory.achievement.share.intent.achievement.key")) {
                    Achievement achievement = (Achievement) intent.getSerializableExtra("com.sylato.fleksy.achievementfactory.achievement.share.intent.achievement.key");

                    AnalyticsTracker.getInstance(this).trackEvent(R.string.analytics_event_shared, R.string.analytics_event_prop_badge, achievement.name());

                    // Every badge share schedules SOCIAL_BUTTERFLY, and sharing FLEKSY_MASTER also
                    // schedules EVANGELIST.
                    ShareHandlerService.scheduleShare(this, Achievement.SOCIAL_BUTTERFLY);

                    if (achievement.equals(Achievement.FLEKSY_MASTER)) {
                        ShareHandlerService.scheduleShare(this, Achievement.EVANGELIST);
                    }
                }
            }
        }
    }
}
