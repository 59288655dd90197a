package com.sylato.fleksy.personalization.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazonaws.util.json.JSONObject;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.cloud.auth.AwsSessionManager;
import com.sylato.fleksy.personalization.cloud.auth.LoginTask;
import com.sylato.fleksy.personalization.cloud.sync.AttributeBuilder;
import com.sylato.fleksy.personalization.cloud.sync.FetchCallback;
import com.sylato.fleksy.personalization.cloud.sync.FetchRequest;
import com.sylato.fleksy.personalization.cloud.sync.UpdateCallback;
import com.sylato.fleksy.personalization.cloud.sync.UpdateRequest;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide queue of cloud work. Queued items wait until a LoginTask succeeds and are then
 * started together by SyncTaskCallback.
 */
public class CloudSyncManager {

    private static CloudSyncManager instance;
    private Context context;
    com.sylato.fleksy.personalization.cloud.sync.CloudSyncManager uploader;
    AttributeBuilder dispatcher;
    private AlarmManager alarmManager;
    private AwsSessionManager cloudClient;
    private SharedPreferences prefs;
    private PendingIntent alarmIntent;

    /**
     * While true, startSync starts no new login. Items queued meanwhile are added to the lists the
     * pending callback will drain.
     */
    boolean syncing = false;

    ArrayList<String> pendingFileNames = new ArrayList<String>();
    HashMap<String, JSONObject> pendingJson = new HashMap<String, JSONObject>();
    ArrayList<FetchRequest> pendingUploads = new ArrayList<FetchRequest>();
    ArrayList<UpdateRequest> pendingDownloads = new ArrayList<UpdateRequest>();

	private CloudSyncManager(Context context) {
		this.context = context;
		this.cloudClient = new AwsSessionManager(context);
		this.uploader = new com.sylato.fleksy.personalization.cloud.sync.CloudSyncManager(context, cloudClient);
		this.dispatcher = new AttributeBuilder(cloudClient);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

    public static CloudSyncManager getInstance(Context context) {

        // Creation is guarded by the class lock. The application context is stored so that no
        // Activity is held by the singleton.
        synchronized (CloudSyncManager.class) {
            if (instance == null) {
                instance = new CloudSyncManager(context.getApplicationContext());
            }
        }

        return instance;
    }


    /**
     * Queue file to be uploaded to the cloud.
     *
     * @param path Relative file path of local file to be uploaded
     * @param object JSON object to be saved
     */
    public final void queueJsonFile(String path, JSONObject object) {

        // A later object for the same path replaces the one still waiting, so the newest data is
        // uploaded when the queue is flushed.
        pendingJson.put(path, object);

        startSync();
    }

    public final void releaseClient() {

        cloudClient.dynamoDbClient = null;
        cloudClient.s3Client = null;
        cloudClient.webIdentityProvider = null;
    }

    /**
     * Queue request to fetch record
     *
     * @param callback Handle completion of request
     * @param fields Fields to fetch
     */
    public final void queueUpload(FetchCallback callback, String... fields) {

        pendingUploads.add(new FetchRequest(fields, callback));
        startSync();
    }

    /**
     * Queue request prep update to remote record (will be run before download)
     *
     * @param bundle Details for new record
     * @param callback Handle completion of request
     */
    public final void queueDownload(Bundle bundle, UpdateCallback callback) {

        // A null or empty bundle is dropped on login success, and its callback is never invoked.
        pendingDownloads.add(new UpdateRequest(bundle, callback));
        startSync();
    }

    /**
     * Run tasks by obtaining AWS credentials
     */
    private void startSync() {

        // Only one login runs at a time.
        if (! syncing) {
            syncing = true;
            new LoginTask(
                    cloudClient,
                    new SyncTaskCallback(this)
            ).execute();
        }
    }

    public final void scheduleSync() {

        createAlarmIntent();

        // ELAPSED_REALTIME does not wake the device. A trigger time of 0 makes the first firing
        // due at once, then roughly every two hours, with timing left inexact.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                0L,
                AlarmManager.INTERVAL_HOUR * 2,
                alarmIntent
        );
    }

    public final void cancelSync() {

        // The PendingIntent is the one scheduleSync used, also when scheduleSync has not run on
        // this instance.
        createAlarmIntent();
        alarmManager.cancel(alarmIntent);
    }

    private void createAlarmIntent() {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CloudScheduler.class);
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.setAction(context.getString(R.string.schedule_cloud_action));
        // Request code 0 with the same flags returns the same PendingIntent for the same intent.
        // Scheduling again therefore replaces the existing alarm instead of adding a second one.
        // FLAG_IMMUTABLE is required from API 31.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public final void setSchedulerEnabled(boolean enabled) {

        ComponentName receiver = new ComponentName(context, CloudScheduler.class);
        PackageManager pm = context.getPackageManager();

        // COMPONENT_ENABLED_STATE_DEFAULT counts as not enabled here.
        boolean isEnabled = pm.getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

        if (isEnabled != enabled) {
            pm.setComponentEnabledSetting(
                    receiver,
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
    }

    /**
     * Sync outstanding device files
     *
     * @param checkTriggered If it's time to actually sync
     * @param wifiOnly If WiFi connection is required
     */
    public final void syncDefault(boolean checkTriggered, boolean wifiOnly) {

        String[] hasData = { "user_dictionary.json", "auto_learned.json", "achievements.json", "personalization_dictionary.json" };

        syncFiles(checkTriggered, wifiOnly, hasData);
    }

    /**
     * Sync specific device files
     *
     * @param checkTriggered If it's time to actually sync
     * @param wifiOnly If WiFi connection is required
     * @param files Files to sync
     */
    public final void syncFiles(boolean checkTriggered, boolean wifiOnly, String... files) {

        // The trigger flag persists. When a sync is skipped for lack of network or email, the flag
        // stays set, so a later call with checkTriggered false still syncs.
        String cloudKey = context.getString(R.string.trigger_cloud_key);

        if (checkTriggered) {
            prefs.edit().putBoolean(cloudKey, true).apply();
        }

        if (
                prefs.getBoolean(cloudKey, false) &&
                CloudUtils.isNetworkAvailable(context, wifiOnly) &&
                CloudUtils.hasEmail(context)
        ) {
            // The achievement is reported every time a sync actually proceeds.
            AchievementNotifier.notifyAchievement(context, Achievement.CLOUD_LIFE, 1, true);
            prefs.edit().putBoolean(cloudKey, false).apply();

            for (String path : files) {
                // A path already queued is not added twice.
                if (! pendingFileNames.contains(path)) {
                    pendingFileNames.add(path);
                }
            }

            startSync();
        }
    }
}
