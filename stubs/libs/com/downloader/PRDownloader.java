package com.downloader;

/**
 * Stand-in for PRDownloader (com.downloader), which no registry serves here: downloads a URL into
 * a folder on a background thread.
 */
public class PRDownloader {

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    /**
     * Stops every running download, removes its partial file and calls its cancel listener.
     */
    public static void cancelAll() {
        DownloadRequest.cancelAll();
    }
}
