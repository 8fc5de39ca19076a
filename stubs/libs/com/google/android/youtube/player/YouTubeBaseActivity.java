package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Plain stand-in for the YouTube Android Player API's base activity, which no registry serves
 * here.
 */
public class YouTubeBaseActivity extends Activity {
}
