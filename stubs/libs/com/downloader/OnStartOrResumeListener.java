package com.downloader;

/**
 * Stand-in for PRDownloader's listener, called on the main thread when a download starts.
 */
public interface OnStartOrResumeListener {

    void onStartOrResume();
}
