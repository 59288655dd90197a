/*
 * Builds an index of available language-pack archives by listing a storage bucket, then hands it
 * to LanguagePacksManager. onPreExecute creates an empty LanguageIndex on the main thread,
 * doInBackground fills it page by page, and onPostExecute applies it and removes the task from its
 * DownloadManager. Without a client or network a no-internet toast is shown and the empty index is
 * still applied.
 */
package com.sylato.fleksy.downloads;

import android.os.AsyncTask;
import android.os.Handler;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class LanguageListTask extends AsyncTask {
    /**
     * Filled only on the background thread before onPostExecute reads it; a failed listing leaves
     * it empty or partly filled, and it is applied as is.
     */
    private LanguageIndex pendingList;
    final DownloadManager owner;

    private LanguageListTask(DownloadManager owner) {
        super();
        this.owner = owner;
    }

    public LanguageListTask(DownloadManager owner, byte ignored) {
        this(owner);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.fetchLanguageList();
    }

    @Override
    protected final void onPostExecute(Object result) {
        LanguagePacksManager.getInstance(this.owner.context).applyLanguageIndex(this.pendingList);
        // After a cancel onCancelled runs instead, so both paths remove the task, but only a
        // finished task applies the index.
        this.owner.removeTask(((AsyncTask<Void, Void, Void>)this));
    }

    @Override
    protected final void onPreExecute() {
        this.pendingList = new LanguageIndex();
    }

    private Void fetchLanguageList() {
        ListObjectsRequest request;
        ObjectListing bucketsList;
        AmazonS3Client client = this.owner.awsStore.getClient();
        if ((client == null || !this.owner.isNetworkAvailable(false))) {
            // Toasts must be shown on the main thread, so the message is posted to the main looper
            // from this background thread.
            final Handler handler = new Handler(this.owner.context.getMainLooper());
            handler.post(new NoInternetToast(this));
        } else {
            try {
                request = new ListObjectsRequest();
                request.withBucketName("languagepacks");
                // Only the part before the first dot is used as the key prefix: 3016.0 gives 3016.
                String[] fleksyVersionArray = "3016.0".split("\\.");
                request.setPrefix(fleksyVersionArray[0]);

                // Listing is paged: after each page the marker is set for the next request, and
                // the loop repeats while the listing is truncated.
                do {
                    bucketsList = client.listObjects(request);
                    Iterator<S3ObjectSummary> summaries = bucketsList.getObjectSummaries().iterator();
                    while (true) {
                        if (!summaries.hasNext()) {
                            request.setMarker(bucketsList.getNextMarker());
                            break;
                        }
                        S3ObjectSummary summary = summaries.next();
                        String[] keyParts = summary.getKey().split("/");

                        List<String> parts = new ArrayList(Arrays.asList(keyParts));
                        int size = parts.size();


                        // Example: key x/B/resourceArchive.jet has three segments with B in the
                        // middle, giving language x, variant B and archive resourceArchive.jet;
                        // keys of two segments are plain archives, and other shapes are skipped.
                        if (size == 3 && (parts.get(1).equals("A") || parts.get(1).equals("B"))) {

                            String languageCode = parts.get(0);
                            String version = parts.get(1);
                            String archive = parts.get(2);

                            if ((archive != null && languageCode != null && (archive.contains(".jet")) && (archive.contains("resourceArchive")))) {
                                LanguageEntry entry = this.pendingList.addEntry(archive, languageCode);
                                // Variants per language are kept without duplicates, so A and B
                                // each appear at most once however many keys name them.
                                List<String> archiveVersions = entry.getVariants(languageCode);
                                if (archiveVersions == null) {
                                    archiveVersions = new ArrayList();
                                    entry.versions.put(languageCode, archiveVersions);
                                }
                                if (!archiveVersions.contains(version)) {
                                    archiveVersions.add(version);
                                }
                            }
                        } else if (size == 2) {
                            String archive = parts.get(1);
                            String languageCode = parts.get(0);

                            if ((archive != null && languageCode != null && (archive.contains(".jet")) && (archive.contains("resourceArchive")))) {
                                this.pendingList.addEntry(archive, languageCode);
                            }
                        }
                    }

                } while (bucketsList.isTruncated());
            } catch (AmazonS3Exception e1) {
                // Errors end the listing early; entries already gathered stay in pendingList and
                // are still applied.
                this.owner.awsStore.handleException(e1);
                e1.printStackTrace();
            } catch (Exception e) {
                AnalyticsTracker.reportException(e);
                e.printStackTrace();
            } catch (Error error) {
                AnalyticsTracker.reportException(error);
            }
        }

        return null;
    }

    @Override
    protected final void onCancelled() {
        this.owner.removeTask(this);
    }
}
