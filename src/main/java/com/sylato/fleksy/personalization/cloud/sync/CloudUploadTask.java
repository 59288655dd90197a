/*
 * Serializes a JSON object and writes it to S3 under the user's key on a background thread. It
 * sends an update broadcast afterwards.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.util.json.JSONObject;

import java.io.ByteArrayInputStream;

final class CloudUploadTask extends AsyncTask<String, Void, Boolean>
{
    private JSONObject localJson;
    final CloudSyncManager manager;
    private String fileName;

    protected CloudUploadTask(CloudSyncManager manager, String fileName, JSONObject localJson)
    {
        this.manager = manager;
        this.fileName = fileName;
        this.localJson = localJson;
    }

    private Boolean uploadJson(String... objects)
    {
        Boolean success;
        try
        {
            // objects[0] must be the user id.
            String key = CloudSyncManager.buildKey(objects[0], fileName);
            String jSONObject = localJson.toString();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(jSONObject.getBytes());
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // The length comes from the same default-charset bytes that fill the stream, so the
            // declared size matches the upload.
            objectMetadata.setContentLength(jSONObject.getBytes().length);
            // Requests server-side AES-256 encryption of the stored object.
            objectMetadata.setSSEAlgorithm("AES256");
            manager.cloudStorage.s3Client.putObject("myfleksy", key, byteArrayInputStream, objectMetadata);
            LocalBroadcastManager.getInstance(manager.context).sendBroadcast(new Intent("update_personalization_ui_action"));
            success = true;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            // The broadcast is sent on failure too, so the UI refreshes either way.
            LocalBroadcastManager.getInstance(manager.context).sendBroadcast(new Intent("update_personalization_ui_action"));
            success = false;
        }
        return success;
    }

    @Override
    protected final Boolean doInBackground(String... objects)
    {
        return uploadJson(objects);
    }
}
