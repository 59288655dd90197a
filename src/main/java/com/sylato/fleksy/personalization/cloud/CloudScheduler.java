package com.sylato.fleksy.personalization.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * Receives the alarm CloudSyncManager.scheduleSync sets and runs the default sync. It is enabled
 * and disabled through CloudSyncManager.setSchedulerEnabled.
 */
public class CloudScheduler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getString(R.string.schedule_cloud_action).equals(intent.getAction())) {
            CloudSyncManager.getInstance(context).syncDefault(true, false);
        }
    }
}
