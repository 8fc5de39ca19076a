package com.google.android.youtube.player;

/**
 * Plain stand-in for the YouTube Android Player API's failure reasons; the stand-in player never
 * fails to start.
 */
public enum YouTubeInitializationResult {
}
