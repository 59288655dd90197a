package com.sylato.fleksy.transfer;

/**
 * One file moved to or from the store. A download names the archive, the bucket path it is read
 * from, its version and the directory it is saved in; an upload names the local file, whether it
 * is game data, the app version, and the remote name and path it is stored under.
 */
public final class DownloadItem {
    public String fileName;
    public String sourceBucket;
    public String version;
    public String destinationDir;

    public String localPath;
    public boolean gameData;
    public String appVersion;
    public String remoteName;
    public String remotePath;

    public DownloadItem() {
        super();
    }

    public DownloadItem(String fileName, String sourceBucket, String version, String destinationDir) {
        super();
        this.fileName = fileName;
        this.sourceBucket = sourceBucket;
        this.version = version;
        this.destinationDir = destinationDir;
    }
}
