package com.downloader;

/**
 * Stand-in for PRDownloader's listener, called on the main thread when a download is cancelled.
 */
public interface OnCancelListener {

    void onCancel();
}
