/*
 * Receives the result of the login that CloudSyncManager.startSync launches and drains the
 * manager's pending queues with the identity id it yields. On success it starts update tasks, then
 * fetch tasks, then uploader downloads for queued file names and uploads for queued JSON. It then
 * clears all four queues and resets syncing, so the next queued request starts a new login. On
 * failure only fetch and update callbacks hear of it; file names and JSON stay queued for a later
 * login.
 */
package com.sylato.fleksy.personalization.cloud;

import android.os.Bundle;

import com.sylato.fleksy.personalization.cloud.auth.LoginCallback;
import com.sylato.fleksy.personalization.cloud.sync.AttributeBuilder;
import com.sylato.fleksy.personalization.cloud.sync.FetchCallback;
import com.sylato.fleksy.personalization.cloud.sync.FetchItemTask;
import com.sylato.fleksy.personalization.cloud.sync.FetchRequest;
import com.sylato.fleksy.personalization.cloud.sync.UpdateCallback;
import com.sylato.fleksy.personalization.cloud.sync.UpdateItemTask;
import com.sylato.fleksy.personalization.cloud.sync.UpdateRequest;

final class SyncTaskCallback extends LoginCallback {
    final CloudSyncManager manager;

    SyncTaskCallback(CloudSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(String identityId) {
        for (UpdateRequest request : manager.pendingDownloads) {
            AttributeBuilder builder = manager.dispatcher;
            Bundle bundle = request.values;
            UpdateCallback callback = request.callback;
            // Update requests with a null or empty bundle start no task and get no callback, yet
            // the clear below still drops them.
            if (bundle != null && !bundle.isEmpty()) {
                new UpdateItemTask(builder, bundle, callback).execute(identityId);
            }
        }

        for (FetchRequest request : manager.pendingUploads) {
            AttributeBuilder builder = manager.dispatcher;
            String[] fields = request.attributeNames;
            FetchCallback callback = request.callback;
            new FetchItemTask(builder, callback, fields).execute(identityId);
        }

        for (String path : manager.pendingFileNames) {
            manager.uploader.download(path, identityId);
        }

        for (String path : manager.pendingJson.keySet()) {
            manager.uploader.upload(path, manager.pendingJson.get(path), identityId);
        }

        // Clearing before syncing is reset means a later queue call starts a fresh login with only
        // new entries.
        manager.pendingFileNames.clear();
        manager.pendingJson.clear();
        manager.pendingUploads.clear();
        manager.pendingDownloads.clear();
        manager.syncing = false;


    }

    @Override
    public final void onFailure() {
        for (FetchRequest request : manager.pendingUploads) {
            request.callback.onFailure();
        }

        for (UpdateRequest request : manager.pendingDownloads) {
            request.callback.onFailure();
        }

        manager.pendingUploads.clear();
        manager.pendingDownloads.clear();
        manager.syncing = false;
    }
}
