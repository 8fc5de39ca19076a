package org.rennono.smvssatsang.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import org.rennono.smvssatsang.R;

/**
 * Plays one audio entry from the "url" extra, showing its "title" and "album"; playback starts
 * when the screen opens.
 */
public class ActAudioDetails extends ActBase {

    private MediaPlayer mp;
    private Button btnplay;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audiodetails);

        Bundle extras = getIntent().getExtras();
        // The screen must be opened with extras; with none, getExtras() returns null and this line
        // throws.
        url = extras.getString("url");
        ((TextView) findViewById(R.id.txt1)).setText(extras.getString("title"));
        ((TextView) findViewById(R.id.txtalbum)).setText(extras.getString("album"));
        btnplay = (Button) findViewById(R.id.btnplay);

        // Playback starts on open by running the play handler as if tapped; its view argument is
        // never read.
        btnplay(btnplay);
    }

    /**
     * Toggles play and pause; with no player yet, one is prepared in the background and starts
     * when it is ready.
     */
    public void btnplay(View view) {
        // A null player means nothing is prepared yet, either on first open or after stop released
        // the last one.
        if (mp == null) {
            mp = new MediaPlayer();
            try {
                mp.setDataSource(url);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        btnplay.setBackgroundResource(R.drawable.pause);
                    }
                });
                // prepareAsync returns at once, so the pause icon appears only in onPrepared, once
                // the audio has actually started.
                mp.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mp.isPlaying()) {
            mp.pause();
            btnplay.setBackgroundResource(R.drawable.play);
        } else {
            mp.start();
            btnplay.setBackgroundResource(R.drawable.pause);
        }
    }

    /**
     * Stop ends playback; the next play tap prepares the audio again from the start.
     */
    public void btnpause(View view) {
        if (mp != null) {
            // A released player cannot be reused, so it is dropped and the next play tap builds a
            // new one.
            mp.release();
            mp = null;
            btnplay.setBackgroundResource(R.drawable.play);
        }
    }

    public void btnback(View v) {
        finish();
    }

    public void btnhome(View v) {
        Intent intent = new Intent(this, ActMain.class);
        // CLEAR_TOP brings back the existing ActMain and closes the screens above it, rather than
        // stacking another home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen releases the player through the stop handler, so audio does not go on
        // playing without a screen.
        btnpause(btnplay);
    }
}
