package com.sylato.fleksy.transfer;

import android.os.AsyncTask;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.transfer.Upload;
import com.sylato.fleksy.downloads.DownloadManager;

import java.io.File;
import java.util.List;

/**
 * Uploads the given files one after another to the store, each to its remote path under its
 * remote name. A file that was stored is deleted, so the next check does not send it again; a
 * failed one stays for the next check. When done or cancelled the task leaves the manager, which
 * may then stop the service.
 */
public final class UploadTask extends AsyncTask<Void, Void, Void> {
    private final DownloadManager manager;
    private final List<DownloadItem> items;

    public UploadTask(DownloadManager manager, List<DownloadItem> items) {
        super();
        this.manager = manager;
        this.items = items;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        for (DownloadItem item : this.items) {
            if (isCancelled()) {
                break;
            }
            File file = new File(item.localPath);
            // Subdirectories of the data folders are listed too; only files are sent.
            if (!file.isFile()) {
                continue;
            }
            try {
                Upload upload = this.manager.awsStore.getTransferManager().upload(item.remotePath, item.remoteName, file);
                upload.waitForCompletion();
                file.delete();
            } catch (AmazonS3Exception e) {
                this.manager.awsStore.handleException(e);
                e.printStackTrace();
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        this.manager.removeTask(this);
    }

    @Override
    protected final void onCancelled() {
        this.manager.removeTask(this);
    }
}
