package com.sylato.fleksy.utils.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sylato.fleksy.amazon.keyboard.R;

import java.util.Random;

/**
 * Helper class to display notifications
 */
public final class NotificationHelper {
    private static final String CHANNEL_ID = "fleksy";

    /**
     * Posting with an id that is already showing replaces that notification.
     */
    public static void notify(Context c, int id, Notification noti) {
        NotificationManager notin = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification shows only on a channel; the support library's builder
        // sets none, so the notification is rebuilt onto the app's channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && noti.getChannelId() == null) {
            notin.createNotificationChannel(new NotificationChannel(CHANNEL_ID, c.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            noti = Notification.Builder.recoverBuilder(c, noti).setChannelId(CHANNEL_ID).build();
        }
        notin.notify(id, noti);
    }

    public static Notification buildNotification(Context c, String title, String bigText, String tickertext, int bigIconResID, int smallIconResID, Intent intent) {
        NotificationCompat.Builder builder = createBuilder(c, title, bigText, tickertext, bigIconResID);
        builder.setSmallIcon(smallIconResID);

        if (intent != null) {
            Random rnd = new Random();
            // The random request code gives each PendingIntent its own identity. With a fixed
            // code, intents that differ only in extras would match an existing PendingIntent and
            // reuse it. FLAG_ONE_SHOT allows it to be sent once; FLAG_IMMUTABLE is required from
            // API 31.
            builder.setContentIntent(PendingIntent.getActivity(c, rnd.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        }

        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);

        return builder.build();
    }

    /**
     * bigText serves as both the collapsed text and the expanded big-text style.
     */
    public static NotificationCompat.Builder createBuilder(Context context, String title, String bigText, String tickertext, int bigIconResID) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context);

        b.setContentTitle(title).setContentText(bigText);
        b.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIconResID));
        b.setTicker(tickertext).setSmallIcon(R.drawable.fleksy_tick);
        b.setColor(context.getResources().getColor(R.color.flblue));

        return b;
    }

    /**
     * Wraps the activity intent in a service intent so that NotificationHandlerService can cancel
     * notificationID and record shares. The extras go onto the service intent, not onto the
     * activity intent.
     */
    public static PendingIntent createActionPendingIntent(Context context, Intent actualIntent, int notificationID, Bundle extras) {
        Random rnd = new Random();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, rnd.nextInt(), actualIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Intent broadcast = new Intent();
        broadcast.setClass(context, NotificationHandlerService.class);
        broadcast.setAction(NotificationHandlerService.broadcastAction);

        broadcast.putExtra(NotificationHandlerService.notificationIdKey, notificationID);
        broadcast.putExtra(NotificationHandlerService.realIntentKey, pendingIntent);

        if (extras != null) {
            broadcast.putExtras(extras);
        }

        return PendingIntent.getService(context, rnd.nextInt(), broadcast, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
