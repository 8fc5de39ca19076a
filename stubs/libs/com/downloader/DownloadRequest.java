package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for PRDownloader's request: GETs the URL on a background thread into
 * dirPath/fileName + ".part", renamed to fileName once whole; every listener is called on the main
 * thread.
 */
public class DownloadRequest {

    private static final Set<DownloadRequest> running = ConcurrentHashMap.newKeySet();

    private final String url;
    private final File file;
    private final File partFile;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private volatile boolean cancelled;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        file = new File(builder.dirPath, builder.fileName);
        partFile = new File(builder.dirPath, builder.fileName + ".part");
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * Downloads here are never paused, so this listener is kept for the caller's chain only.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Unlike PRDownloader, whose start returns a download id that can pause, resume or cancel that
     * one download, this start returns nothing, so the only way to stop it is
     * PRDownloader.cancelAll.
     */
    public void start(final OnDownloadListener listener) {
        running.add(this);
        new Thread(() -> download(listener)).start();
    }

    static void cancelAll() {
        for (DownloadRequest request : running) {
            request.cancelled = true;
        }
    }

    private void download(OnDownloadListener listener) {
        try {
            if (onStartOrResumeListener != null) {
                onMain(onStartOrResumeListener::onStartOrResume);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                }
                long totalBytes = connection.getContentLengthLong();
                partFile.getParentFile().mkdirs();
                // The part file is opened from its first byte on every start, and no Range header
                // is sent, so unlike PRDownloader a stopped download is never resumed from where
                // it left off.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                    byte[] buffer = new byte[8192];
                    long currentBytes = 0;
                    for (int read; !cancelled && (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        currentBytes += read;
                        if (onProgressListener != null) {
                            Progress progress = new Progress(currentBytes, totalBytes);
                            onMain(() -> onProgressListener.onProgress(progress));
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (cancelled) {
                partFile.delete();
                if (onCancelListener != null) {
                    onMain(onCancelListener::onCancel);
                }
            } else if (partFile.renameTo(file)) {
                onMain(listener::onDownloadComplete);
            } else {
                throw new IOException("Could not move " + partFile + " to " + file);
            }
        } catch (Exception e) {
            Log.w("PRDownloader", "Download of " + url + " failed", e);
            partFile.delete();
            onMain(() -> listener.onError(new Error()));
        } finally {
            running.remove(this);
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {

        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
