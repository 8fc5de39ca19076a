package org.rennono.smvssatsang.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Timer;
import java.util.TimerTask;

import org.rennono.smvssatsang.R;

public class ActSplash extends Activity {

    // Set the duration of the splash screen
    private long splashDelay = 3000;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_splash);

        // Start the thread to wait for 3 seconds.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // Close the activity
                ActSplash.this.finish();

                // Start ActMain
                Intent mainIntent = new Intent().setClass(ActSplash.this, ActMain.class);
                startActivity(mainIntent);
            }
        };

        timer = new Timer();
        // Runs the task once, after splashDelay milliseconds, on the Timer's own background thread
        // rather than the UI thread.
        timer.schedule(task, splashDelay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the delay ends cancels the pending start of ActMain.
        timer.cancel();

        // Detaches background drawable callbacks so they no longer point at this activity's views.
        // Assumes the layout has a view with id RootView.
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Walks the view tree depth-first, clearing children before their parent is emptied.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView does not support removeAllViews
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }
}
