package com.downloader;

/**
 * Stand-in for PRDownloader's error: a download that failed (the cause is logged).
 */
public class Error {
}
