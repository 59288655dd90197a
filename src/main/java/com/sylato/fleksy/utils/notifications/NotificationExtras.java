package com.sylato.fleksy.utils.notifications;

import android.content.Intent;
import android.os.Bundle;

/**
 * Class to hold information needed to display a notification.
 */
public final class NotificationExtras {

    public int id;

    public String text;

    public Intent intent;

    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public Bundle extras;

    public NotificationExtras(int id, String text, Intent intent) {
        this.id = id;
        this.text = text;
        this.intent = intent;
    }
}
