/*
 * Background service that does one job per start request, chosen by intent extras. The job is a
 * language pack download, a language list refresh, a progress report, a download cancel, or an
 * upload of the files in its GameData and UserData folders. onCreate must run first: it builds the
 * shared DownloadManager, reads the user id from preferences and creates the three folders under
 * the files directory. Downloads and uploads run as AsyncTasks kept in the manager's task list,
 * which onDestroy cancels.
 */
package com.sylato.fleksy.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.ResourceArchiveUtils;
import com.sylato.fleksy.transfer.DownloadItem;
import com.sylato.fleksy.downloads.DownloadManager;
import com.sylato.fleksy.downloads.LanguageListTask;
import com.sylato.fleksy.transfer.TransferListener;
import com.sylato.fleksy.transfer.UploadTask;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiagnosticService extends Service implements TransferListener {
    private String resourcesDir;
    private String userDataDir;
    private String gameDataDir;
    private String userId;

    /**
     * Created in onCreate with this service as both context and TransferListener; every branch of
     * onStartCommand and uploadFiles routes its work through it.
     */
    private DownloadManager uploader = null;

    private String logTag = "DiagnosticService";

    @Override
    public void onCreate() {
        super.onCreate();

        AnalyticsTracker.init(this);

        uploader = new DownloadManager(this, this);
        uploader.awsStore.host = "uploads.example";

        // prefs must be set before the user id is read from it on the next line; uploadFiles later
        // reads the internal-data flag from it too.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        userId = DownloadManager.getAmazonUuid(prefs);

        String filesDir = this.getFilesDir().toString();

        gameDataDir = filesDir + "/GameData";
        userDataDir = filesDir + "/UserData";
        resourcesDir = filesDir + "/Resources";

        // mkdir creates only the last path level, which is enough because the files directory
        // already exists; existing folders are left alone.
        File gameDataFolder = new File(gameDataDir);
        if (!gameDataFolder.exists()) {
            gameDataFolder.mkdir();
        }
        File userDataFolder = new File(userDataDir);
        if (!userDataFolder.exists()) {
            userDataFolder.mkdir();
        }

        File resourcesFolder = new File(resourcesDir);
        if (!resourcesFolder.exists()) {
            resourcesFolder.mkdir();
        }
    }

    /** Handles language pack downloads, language pack updates and data file uploads
     * requested through the intent extras.
     */

    public int onStartCommand(Intent intent, int flags, int startId) {

        // Branches are tried in order and only the first match runs. A language code plus
        // jetVersion without stopDownload starts a pack download; otherwise languagePackUpdate,
        // updateDownloads and stopDownload are checked in turn, and file collection is the last
        // case.
        boolean checkData = intent.getBooleanExtra("checkDataFiles", false);
        boolean languagePackUpdate = intent.getBooleanExtra("languagePackUpdate", false);
        boolean updateDownloads = intent.getBooleanExtra("updateDownloads", false);
        boolean stopDownload = intent.getBooleanExtra("stopDownload", false);
        boolean uploadDataFile = intent.getBooleanExtra("uploadDataFile", false);
        String nuanceId = intent.getStringExtra("jetVersion");
        String appVersionName = intent.getStringExtra("appVersionName");
        String languageCode = intent.getStringExtra("languageCode");

        if (languageCode != null && !stopDownload && nuanceId != null) {
            if ((uploader != null) && (languageCode != null)) {
                String fileName = null;
                try {
                    // If building the archive name throws, the error is printed and no download
                    // starts.
                    fileName = ResourceArchiveUtils.archiveFileName(languageCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileName != null) {
                    DownloadItem item = new DownloadItem(fileName, "languagepacks/" + nuanceId, nuanceId, resourcesDir);
                    uploader.startDownload(item);
                }
            } else stopService();
        } else if (languagePackUpdate && uploader != null) {
            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
            DownloadManager manager = uploader;
            LanguageListTask task = new LanguageListTask(manager, (byte) 0);
            // The task runs on the shared thread pool, so it can overlap other tasks; adding it to
            // manager.tasks lets onDestroy cancel it.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            manager.tasks.add(task);
        } else if (updateDownloads && uploader != null) {
            uploader.reportProgress();
        } else if (stopDownload && uploader != null) {
            uploader.cancelDownload(languageCode);
        } else if (!uploadDataFile || uploader == null) {

            // Reached when no earlier branch matched and either uploadDataFile is false or the
            // manager is missing. Files are gathered only when checkDataFiles is true; otherwise
            // uploadFiles gets an empty list.
            List<DownloadItem> items = new ArrayList<DownloadItem>();

            if (checkData) {
                items.addAll(collectFiles(gameDataDir, appVersionName));
            }
            if (checkData) {
                items.addAll(collectFiles(userDataDir, appVersionName));
            }
            uploadFiles(items);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Lists only the top-level entries of dirPath; a missing or empty directory gives an empty
     * list.
     */
    private List<DownloadItem> collectFiles(String dirPath, String appVersion) {
        List<DownloadItem> fileList = new ArrayList<DownloadItem>();
        File dir = new File(dirPath);
        if((dir.isDirectory()) && (dir.listFiles().length > 0)) {
            for(File file : dir.listFiles()) {
                DownloadItem item = new DownloadItem();
                item.localPath = file.getAbsolutePath();
                // The flag later chooses the gameData_ or userData_ name prefix and the matching
                // remote folder.
                item.gameData = dirPath.equals(gameDataDir);
                item.appVersion = appVersion;
                fileList.add(item);
            }
        }
        return fileList;
    }

    private SharedPreferences prefs;

    /**
     * Static, so stamps keep increasing across every instance of this service in the process.
     */
    private static long lastNameStamp = 0;

    /** Sets the remote name and remote path of each item and starts uploading them.
     *
     * @param uploadItems the files to upload.
     */

    private void uploadFiles(List<DownloadItem> uploadItems) {
        // With no manager or a null list, nothing is uploaded and the service stops itself.
        if ((uploader != null) && (uploadItems != null)) {

            for(DownloadItem item: uploadItems) {
                StringBuilder nameBuilder = new StringBuilder();
                StringBuilder pathBuilder = new StringBuilder();
                if(item.gameData) {
                    nameBuilder.append("gameData_");
                    pathBuilder.append("android.user.game.data/");
                } else {
                    nameBuilder.append("userData_");
                    pathBuilder.append("android.user.data/");
                }

                // Gives names like "userData_<userId>_<currentTimeMillis+1>", with the number kept
                // strictly increasing so that no two items share it.
                long stamp = Math.max(System.currentTimeMillis() + 1, lastNameStamp + 1);
                // Example: the last stamp was 5000 and the clock reads 4990, so stamp is max(4991,
                // 5001) = 5001. The name stays unique even when the clock lags.
                lastNameStamp = stamp;
                nameBuilder.append(userId).append("_").append(stamp);

                // Example: a user data item with version "2.1" and the internal flag set gets the
                // path "android.user.data/2.1-internal". An item with no version uses the
                // installed version name.
                String version = item.appVersion!=null ? item.appVersion : DeviceUtils.getVersionName(this);
                pathBuilder.append(version);
                boolean isInternal = prefs.getBoolean(getString(R.string.internal_data_col_key), false);
                if (isInternal)  pathBuilder.append("-internal");

                item.remoteName = nameBuilder.toString();
                item.remotePath = pathBuilder.toString();
            }

            DownloadManager manager = this.uploader;
            if (uploadItems != null && !uploadItems.isEmpty()) {
                UploadTask task = new UploadTask(manager, uploadItems);
                // The serial executor runs uploads one after another; registering the task lets
                // onDestroy cancel it.
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                manager.tasks.add(task);
            } else {
                // An empty list starts no upload task; removeTask is called with null instead.
                manager.removeTask(null);
            }
        } else stopService();
    }

    @Override
    public void onDestroy() {
        if (uploader != null) {
            // cancel(false) marks each task cancelled without interrupting a background step that
            // is already running.
            for (AsyncTask<Void, Void, Void> task : uploader.tasks) {
                if (task != null) {
                    task.cancel(false);
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Stops the download service.
     */

    @Override
    public final void stopService() {
        stopSelf();
    }
}
