/*
 * Plays one YouTube video, whose value comes in the "youtube" extra. onCreate starts the player
 * view's initialization with this activity as the listener and then reads the extra. On success
 * the player that is delivered is kept in ytp and loads the video; on failure a long toast is
 * shown.
 */
package org.rennono.smvssatsang.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.rennono.smvssatsang.R;

public class ActVideoDetails extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView ytpv;
    /**
     * Set only in onInitializationSuccess, and null until then.
     */
    private YouTubePlayer ytp;

    String youtubelink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_videoplayer);

        ytpv = (YouTubePlayerView) findViewById(R.id.youtubeplayer);
        ytpv.initialize("YOUR_YOUTUBE_API_KEY", this);

        Bundle extras = getIntent().getExtras();
        youtubelink = extras.getString("youtube");
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Only a message is shown; the screen stays open with an empty player.
        Toast.makeText(this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer ytp,
                                        boolean wasRestored) {

        this.ytp = ytp;

        if (ytp != null) {
            // Load the video passed in the "youtube" extra
            ytp.loadVideo(youtubelink.toString());
        }
    }

}
