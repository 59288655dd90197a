/*
 * Holds the context, S3 session, merger and sync data shared by the transfer tasks, and starts one
 * background task for each download or upload.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.content.Context;

import com.amazonaws.util.json.JSONObject;
import com.sylato.fleksy.personalization.cloud.auth.AwsSessionManager;

public final class CloudSyncManager
{
    Context context;
    AwsSessionManager cloudStorage;
    StatsMerger dataMerger;
    CloudSyncData syncData;

    public CloudSyncManager(Context context, AwsSessionManager cloudStorage)
    {
        this.context = context;
        this.cloudStorage = cloudStorage;
        this.dataMerger = new StatsMerger(context);
        this.syncData = new CloudSyncData(context);
    }

    public final void download(String fileName, String userId)
    {
        new CloudDownloadTask(this, fileName).execute(new String[]{userId});
    }

    public final void upload(String fileName, JSONObject localJson, String userId)
    {
        new CloudUploadTask(this, fileName, localJson).execute(new String[]{userId});
    }

    /**
     * Joins a fixed prefix, the user id, a fixed device segment and the file name with slashes, so
     * each user and file gets its own object key.
     */
    public static String buildKey(String userId, String fileName)
    {
        return "google/" + userId + "/phone/" + fileName;
    }
}
