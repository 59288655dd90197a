/*
 * Downloads one language-pack archive to a temp file, then validates it and installs it under its
 * final name. onPreExecute builds the S3 request and temp path on the main thread, and
 * doInBackground polls the transfer while DownloadProgressListener fills lastEvent, lastPercent
 * and abortable. onPostExecute, or onCancelled after a cancel, finishes on the main thread.
 * Success needs a completed event and a valid pack; failures handled by cleanup delete the temp
 * file and broadcast a failed event. Both callbacks end by removing the task from its
 * DownloadManager.
 */
package com.sylato.fleksy.downloads;

import android.os.AsyncTask;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.transfer.Download;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.settings.languagepacks.config.LanguageConfig;
import com.sylato.fleksy.transfer.DownloadItem;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.io.File;
import java.io.IOException;
import java.util.Random;

class FileDownloadTask extends AsyncTask {
    /**
     * Set by DownloadProgressListener only for a completed event; still null at onPostExecute, it
     * marks the download as failed.
     */
    ProgressEvent lastEvent;
    String languageCode = "unknown";
    private DownloadItem dataFile;
    private File destFile;
    private String destDir;
    private String tempPath = "unknown";
    Download download = null;
    private ProgressListener listener;
    private GetObjectRequest request;
    /**
     * Set when the native validation code cannot be linked; cleanup then reports fleksyNotLoaded.
     */
    private boolean fleksyLoadFailed = false;
    /**
     * Shared with DownloadProgressListener. abortable turns true once an event with code 0
     * arrives, and lastPercent holds the whole percent last broadcast.
     */
    boolean abortable;
    int lastPercent = 0;
    final DownloadManager owner;

    @Override
    protected Object doInBackground(Object[] params) {
        return this.downloadFile();
    }

    @Override
    protected void onCancelled(Object result) {
        // Runs instead of onPostExecute once cancel was called. The temp file is deleted and a
        // failed event goes out with message id 0, unless the native load had failed.
        this.cleanup(true);
        this.owner.removeTask(((AsyncTask<Void, Void, Void>) (this)));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Counts as failed unless a completed event arrived and the download is done and not
        // cancelled.
        if ((this.lastEvent == null) || (this.download == null) || (!this.download.isDone()) || isCancelled()) {
            this.cleanup(false);
        }

        else {
            String DEFAULT_DESTIN_DIRECTORY = this.dataFile.fileName;
            File subtypeDestFile = new File(this.destDir + "/" + DEFAULT_DESTIN_DIRECTORY);
            if(subtypeDestFile.exists()) {
                subtypeDestFile.delete();
            }

            if(this.destFile.renameTo(subtypeDestFile)) {
                boolean canUseLanguage;

                try {
                    // Validation calls native code; UnsatisfiedLinkError is recorded so cleanup
                    // reports fleksyNotLoaded instead of noLanguageDL.
                    canUseLanguage = new FleksyAPI().isValidLanguagePack(subtypeDestFile.getPath());
                }
                catch(UnsatisfiedLinkError e) {
                    this.fleksyLoadFailed = true;
                    canUseLanguage = false;
                }

                if(canUseLanguage) {
                    // The version is recorded before anything is announced; if setPackVersion
                    // returns false, the renamed file stays but no broadcast, analytics or reload
                    // follow.
                    if(LanguagePacksManager.getInstance(this.owner.context).setPackVersion(this.dataFile.fileName, this.dataFile.version)) {
                        this.owner.broadcastProgress(this.languageCode, this.lastEvent.getEventCode(), 100, 0);

                        this.owner.errorReporter.trackEvent(R.string.analytics_event_downloaded_lang, R.string.analytics_event_prop_language, languageCode);
                        this.owner.errorReporter.setPeopleProperty(R.string.analytics_people_prop_num_languages, LanguagePacksManager.getInstance(this.owner.context).getOnDeviceCount());

                        AchievementNotifier.notifyAchievement(this.owner.context, Achievement.BILINGUAL, 1, true);

                        LanguageConfig config = Fleksy.getLanguageConfig();
                        String currentLangCode = this.owner.preferences.getString(this.owner.context.getString(R.string.languageCode_key), "en-US");

                        // The live config is reloaded only when the downloaded language is the one
                        // currently selected, which defaults to en-US.
                        if((config != null) && (currentLangCode.equals(this.languageCode))) {
                            config.reload();
                        }
                    }
                }
                else {
                    // An invalid pack is deleted under both names before cleanup broadcasts the
                    // failure.
                    this.destFile.delete();
                    subtypeDestFile.delete();

                    this.cleanup(false);
                }
            }
        }

        this.owner.removeTask(((AsyncTask<Void, Void, Void>) (this)));
    }

    public FileDownloadTask(DownloadManager owner, String languageCode, DownloadItem dataFile) {
        super();
        this.owner = owner;
        this.languageCode = languageCode;
        this.dataFile = dataFile;
        this.abortable = false;

        // Both arguments are required; startDownload catches and reports the exception thrown
        // here.
        if (dataFile == null || languageCode == null) {
            throw new IllegalArgumentException("FLDataFile or languageCode is null!");
        }
    }

    public final String getLanguageCode() {
        return languageCode;
    }

    public final int getLastPercent() {
        return lastPercent;
    }

    @Override
    protected void onPreExecute() {
        String SOURCE_BUCKET = this.dataFile.sourceBucket;
        String prefix;

        // Packs in an experiment are fetched from a sub-path of the bucket. For prefix R each
        // download draws nextInt(100), 0 to 99, and the 11 values 0 to 10 choose B, so about 11
        // percent get B and the rest A; any other prefix is used as given.
        if(LanguagePacksManager.getInstance(this.owner.context).isInExperiment(this.dataFile.fileName, this.dataFile.version)) {
            prefix = LanguagePacksManager.getInstance(owner.context).getResourcePrefix();
            if(prefix.equals("R")) {
                SOURCE_BUCKET = SOURCE_BUCKET + "/" + ((new Random().nextInt(100) <= 10) ? "B" : "A");
            }
            else {
                SOURCE_BUCKET = SOURCE_BUCKET + "/" + prefix;
            }
        }

        this.destDir = this.dataFile.destinationDir;
        // Example: language code en-US gives destDir/tempDownload-en-US.jet.
        this.tempPath = this.destDir + "/tempDownload-" + this.languageCode + ".jet";
        this.destFile = new File(this.tempPath);
        this.request = new GetObjectRequest(SOURCE_BUCKET, this.dataFile.fileName);

        this.listener = new DownloadProgressListener(this);
    }

    private Void downloadFile() {
        // Without a network nothing is fetched and download stays null, so onPostExecute takes the
        // failure path.
        if(this.owner.isNetworkAvailable(false)) {
            try {
                this.download = this.owner.awsStore.getTransferManager().download(this.request, this.destFile);
                this.download.addProgressListener(this.listener);
                // Polls every 200 ms instead of blocking on the transfer, so a cancel is noticed
                // between checks.
                while(!this.download.isDone()) {
                    if(this.isCancelled()) {
                        // The download can only be aborted once it has started
                        if(this.abortable) {
                            try {
                                if (this.download != null) {
                                    this.download.abort();
                                }
                            }
                            catch(IOException e) {
                                e.printStackTrace();

                                this.owner.awsStore.getClient().shutdown();

                                AnalyticsTracker.getInstance(this.owner.context);
                                AnalyticsTracker.reportException(e);
                            }
                        }
                    }

                    Thread.sleep(200);
                }
            }
            catch(AmazonS3Exception e) {
                this.owner.errorReporter.reportException(e);
                this.owner.awsStore.handleException(e);

                e.printStackTrace();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            catch(Error error) {
                AnalyticsTracker.reportException(error);
            }
        }

        return null;
    }

    /**
     * Deletes the temp file and broadcasts a failed event at 0 percent. fleksyNotLoaded wins over
     * cancellation, which sends message id 0; otherwise noLanguageDL is sent.
     */
    private void cleanup(boolean cancelled) {
        File file = new File(this.tempPath);
        if(file.exists() && (file.delete())) {
            // The condition itself deletes the file; nothing else is done.
        }

        int messageId = R.string.noLanguageDL;
        if(this.fleksyLoadFailed) {
            messageId = R.string.fleksyNotLoaded;
        }
        else if(cancelled) {
            messageId = 0;
        }

        // Progress is sent as 0 with the failed event code, whatever percent had been reached.
        this.owner.broadcastProgress(this.languageCode, ProgressEvent.FAILED_EVENT_CODE, 0, messageId);
    }
}
