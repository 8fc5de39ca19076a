package com.downloader;

/**
 * Stand-in for PRDownloader's listener for the end of a download; called on the main thread.
 */
public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
