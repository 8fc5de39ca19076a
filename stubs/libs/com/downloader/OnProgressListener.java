package com.downloader;

/**
 * Stand-in for PRDownloader's listener, called on the main thread when bytes arrive.
 */
public interface OnProgressListener {

    void onProgress(Progress progress);
}
