package com.sylato.fleksy.downloads;

import android.content.SharedPreferences;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.internal.TransferManagerUtils;

import java.util.concurrent.ExecutorService;

/**
 * The S3 store that language packs are listed and downloaded from and data files uploaded to.
 * The endpoint is the "endpoint" value of the given preferences, e.g. "http://127.0.0.1:8080";
 * without it, host is used. Buckets are addressed by path (endpoint/bucket/key). The client is
 * made on first use, so host may be set before that.
 */
public final class AwsStore {
    public static final String ENDPOINT_KEY = "endpoint";

    public String host = "s3.amazonaws.com";
    private final SharedPreferences preferences;
    private AmazonS3Client client;
    private TransferManager transferManager;
    private ExecutorService transferThreads;

    public AwsStore(SharedPreferences preferences) {
        super();
        this.preferences = preferences;
    }

    public final synchronized AmazonS3Client getClient() {
        if (this.client == null) {
            AmazonS3Client s3Client = new AmazonS3Client(new AnonymousAWSCredentials());
            s3Client.setEndpoint(this.preferences.getString(ENDPOINT_KEY, this.host));
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            this.client = s3Client;
        }
        return this.client;
    }

    public final synchronized TransferManager getTransferManager() {
        if (this.transferManager == null) {
            this.transferThreads = TransferManagerUtils.createDefaultExecutorService();
            this.transferManager = new TransferManager(getClient(), this.transferThreads);
        }
        return this.transferManager;
    }

    /**
     * A refused request leaves the client in doubt (a changed endpoint, a client shut down after a
     * failed abort), so the next call makes a new client and transfer manager. The old manager's
     * threads end once its running transfers finish.
     */
    public final synchronized void handleException(AmazonS3Exception e) {
        this.client = null;
        if (this.transferManager != null) {
            this.transferThreads.shutdown();
        }
        this.transferManager = null;
    }
}
