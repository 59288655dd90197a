/*
 * Starts, tracks and cancels language-pack downloads and reports their progress as local
 * broadcasts. startDownload creates a FileDownloadTask, runs it on the thread pool and keeps it in
 * tasks. Tasks call removeTask when they finish or are cancelled, and removeTask stops the
 * listener's service once the list is empty. The tasks also use isNetworkAvailable,
 * broadcastProgress, the AWS store and the preferences held here, and the methods that touch the
 * task list are synchronized on this manager.
 */
package com.sylato.fleksy.downloads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sylato.fleksy.api.ResourceArchiveUtils;
import com.sylato.fleksy.transfer.DownloadItem;
import com.sylato.fleksy.transfer.TransferListener;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class DownloadManager {
    /**
     * Tasks remove themselves through removeTask; cancelDownload and reportProgress act only on
     * the FileDownloadTask entries.
     */
    public List<AsyncTask<Void, Void, Void>> tasks;
    public AwsStore awsStore = null;
    public Class<?> logTag = this.getClass();
    Context context;
    AnalyticsTracker errorReporter;
    SharedPreferences preferences;
    private TransferListener listener;
    private final int minutesPerDay = ((int)TimeUnit.DAYS.toMinutes(1));

    public DownloadManager(Context context, TransferListener listener) {
        super();
        this.errorReporter = AnalyticsTracker.getInstance(context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // AWS state is kept in its own private preferences file, apart from the default
        // preferences.
        this.awsStore = new AwsStore(context.getSharedPreferences("fleksy.amazon.aws", Context.MODE_PRIVATE));
        this.context = context;
        this.listener = listener;
        this.tasks = new ArrayList<AsyncTask<Void, Void, Void>>();
    }

    /**
     * Cancels the download for a language code; null is ignored. cancel(false) does not interrupt
     * the thread: the task's polling loop sees isCancelled and aborts the transfer, and
     * onCancelled then removes the task.
     */
    public final synchronized void cancelDownload(String languageCode) {
        if(languageCode != null) {
            Iterator<AsyncTask<Void, Void, Void>> iterator;

            iterator = this.tasks.iterator();
            while (true) {
                if(!iterator.hasNext()) {
                    break;
                }

                AsyncTask<Void, Void, Void> iteratorResponse =iterator.next();

                if (FileDownloadTask.class.isInstance(iteratorResponse)) {
                    FileDownloadTask fetchTask = (FileDownloadTask) iteratorResponse;

                    if (fetchTask.getLanguageCode().equals(languageCode)) {
                        if (fetchTask.isCancelled()) {
                            // Already cancelled: the request is ignored.
                        } else {
                            fetchTask.cancel(false);
                        }
                        // Returns at the first task with a matching code, whether or not it was
                        // already cancelled.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the stored id, or on first use creates a random UUID and commits it synchronously so
     * later calls return the same value.
     */
    public static String getAmazonUuid(SharedPreferences preferences) {
        String uuid = preferences.getString("amazonUUID", "");
        if(uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("amazonUUID", uuid).commit();
        }

        return uuid;
    }

    public final synchronized void startDownload(DownloadItem dataFile) {
        if(dataFile != null) {
            try {
                // If no language code results, the FileDownloadTask constructor throws
                // IllegalArgumentException, which the catch below reports, and no task is added.
                String s = ResourceArchiveUtils.languageCodeFromArchive(dataFile.fileName);
                FileDownloadTask downloadTask = new FileDownloadTask(this, s, dataFile);

                // The shared thread pool lets several downloads run in parallel instead of queuing
                // on the serial default executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                this.tasks.add(downloadTask);
            }
            catch(Exception e) {
                e.printStackTrace();

                AnalyticsTracker.getInstance(this.context);
                AnalyticsTracker.reportException(e);
            }
        }
    }

    /**
     * Rebroadcasts each download's last whole percent with a fixed event code and message id 0.
     * With no tasks it calls removeTask(null), which stops the listener's service.
     */
    public final synchronized void reportProgress() {
        if((this.tasks == null) || (this.tasks.isEmpty())) {
            this.removeTask(null);
        }
        else {
            Iterator<AsyncTask<Void, Void, Void>> iterator = this.tasks.iterator();
            while (true) {
                if(!iterator.hasNext()) {
                    break;
                }
                AsyncTask<Void, Void, Void> task = iterator.next();
                if(!FileDownloadTask.class.isInstance(task)) {
                    continue;
                }

                FileDownloadTask fetchTask = (FileDownloadTask)task;
                this.broadcastProgress(fetchTask.getLanguageCode(), 300605, fetchTask.getLastPercent(), 0);
            }
        }
    }

    /**
     * Called by tasks when they finish or are cancelled; a null task only runs the empty check.
     */
    public synchronized void removeTask(AsyncTask<Void, Void, Void> task) {
        if(task != null) {
            this.tasks.remove(task);
        }

        if(this.tasks.isEmpty()) {
            this.listener.stopService();
        }
    }

    /**
     * With wifiOnly only the Wi-Fi network counts, even when another network is active; otherwise
     * the active network of any type is used. Any exception from the connectivity service is
     * reported and treated as offline.
     */
    public final boolean isNetworkAvailable(boolean wifiOnly) {
        NetworkInfo networkInfo = null;
        boolean connected = false;

        ConnectivityManager connManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(wifiOnly) {
            try {
                networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            catch(Exception e) {
                this.errorReporter.getInstance(this.context);
                this.errorReporter.reportException(e);
                return false;
            }
        }
        else {
            try {
                networkInfo = connManager.getActiveNetworkInfo();
            }
            catch(Exception e) {
                this.errorReporter.getInstance(this.context);
                this.errorReporter.reportException(e);
                return false;
            }
        }

        try {
            if(networkInfo != null && (networkInfo.isConnected())) {
                connected = true;
            }
        }
        catch(Exception e) {
            this.errorReporter.getInstance(this.context);
            this.errorReporter.reportException(e);
            return false;
        }

        return connected;
    }

    /**
     * Receivers read languageCode, eventCode, percentDownloaded as a double from 0 to 100, and
     * messageResourceID from an intent on the device-specific download action.
     */
    final void broadcastProgress(String languageCode, int eventCode, double downloaded, int messageResourceId) {
        Intent intent = new Intent(DeviceUtils.getFileDownloadAction(this.context));
        intent.putExtra("languageCode", languageCode);
        intent.putExtra("eventCode", eventCode);
        intent.putExtra("percentDownloaded", downloaded);
        intent.putExtra("messageResourceID", messageResourceId);

        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
