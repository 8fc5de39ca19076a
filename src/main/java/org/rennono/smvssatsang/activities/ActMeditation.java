/*
 * Plays one meditation audio track and shows its image. On creation it asks for storage
 * permissions, then posts to the meditation service, loads the returned image with Picasso, saves
 * the image path with Hawk, and offers to download the mp3 into Utilities.appFolderPath when no
 * copy is there yet. Play uses the downloaded file when it exists and otherwise streams
 * Constants.MEDITATION_AUDIO_URL. The mp field holds the one player: the first play tap creates
 * it, and stop, a failed prepare or onDestroy releases it. Offline, the image path saved by an
 * earlier run is shown instead.
 */
package org.rennono.smvssatsang.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.rennono.smvssatsang.Constants;
import org.rennono.smvssatsang.MyApplication;
import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.Utilities;
import org.rennono.smvssatsang.model.ParentMenuDetails;

public class ActMeditation extends ActBase {
    public static final String TAG = null;
    ArrayList<ParentMenuDetails> menuList;
    private Button btnplay;

    /**
     * The single player. Null means no player exists yet, so the next play tap builds one; it is
     * created on the main thread and prepared on a worker thread.
     */
    private MediaPlayer mp;
    WebView webView;
    /**
     * Spinner shown while an online stream prepares. It is set back to null once dismissed, so a
     * later tap can show a fresh one.
     */
    ProgressDialog progressBar;
    /**
     * Keeps the handler's 101 message from stacking download offers; the No button clears it.
     */
    boolean isConfirmationPopupShowing;

    private ImageView imgView;
    /**
     * Spinner for the meditation data request; its callbacks and onDestroy dismiss it.
     */
    private ProgressDialog Dialog = null;

    /**
     * Remote source used both for the download and for streaming when no local copy exists.
     */
    String mp3File = Constants.MEDITATION_AUDIO_URL;
    /**
     * File name under Utilities.appFolderPath. Whether that file exists decides between local and
     * online playback and whether the download offer appears.
     */
    String mp3Title = "smvs-dhyan.mp3";

    public ActMeditation() {
        menuList = new ArrayList<ParentMenuDetails>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_meditation);

        // Asked before the download offer can appear. The report is ignored, and a rationale
        // simply continues the request.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

        // Reset on each creation, so a recreated screen starts with the offer not marked as
        // showing.
        isConfirmationPopupShowing = false;

        imgView = findViewById(R.id.imgView);
        btnplay = (Button) findViewById(R.id.btnplay);

        // Starts the fetch at once; the download offer follows only after a response that parses.
        loadMeditationDataFromWebservice();
    }

    /**
     * Online, it posts for the meditation data. Offline, it falls back to the image path saved by
     * an earlier successful response and shows no image if none was saved.
     */
    public void loadMeditationDataFromWebservice() {
        if (Utilities.isInternetConnected(this)) {
            Dialog = ProgressDialog.show(this, "", "Loading...");
            Dialog.setCancelable(true);
            new Thread() {
                public void run() {
                    try {
                        AndroidNetworking.post(Constants.APIName.WS_Meditation)
                                .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject objWebResponse) {
                                        if (Dialog != null) {
                                            Dialog.dismiss();
                                        }
                                        try {
                                            String imagePath = objWebResponse.getString("Image");
                                            // An empty or whitespace-only Image value leaves the
                                            // view unchanged.
                                            if (imagePath != null && imagePath.trim().length() != 0) {
                                                Picasso.get().load(imagePath).into(imgView);
                                            }
                                            // The path is stored even when blank, so a later
                                            // offline visit finds the key but loads nothing.
                                            Hawk.put(Constants.SharedPreferences.MEDITATION_IMAGE, imagePath);

                                            // Runs only after a successful parse; a JSONException
                                            // or a network error means no download offer on this
                                            // visit.
                                            showDownloadConfirmation();
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        if (Dialog != null) {
                                            Dialog.dismiss();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        if (Dialog != null) {
                            Dialog.dismiss();
                        }
                    }
                }
            }.start();
        } else {
            if (Hawk.contains(Constants.SharedPreferences.MEDITATION_IMAGE)) {
                String imagePath = Hawk.get(Constants.SharedPreferences.MEDITATION_IMAGE);
                if (imagePath != null && imagePath.trim().length() != 0) {
                    Picasso.get().load(imagePath).into(imgView);
                }
            }
        }
    }

    /**
     * Shows the Yes/No offer only when the mp3 is not already in the app folder. On Yes it
     * downloads the file behind a progress dialog.
     */
    public void showDownloadConfirmation() {
        String filePathWithName = Utilities.appFolderPath + mp3Title;
        File exist = new File(filePathWithName);
        if (!exist.exists()) {

            new AlertDialog.Builder(this)
                    .setMessage("Do you want to download dhyan music file to your phone ?")
                    .setTitle("")
                    .setCancelable(true)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // A new dialog is made for each download and captured by the
                                    // listeners below, which dismiss it when the download
                                    // completes, fails or is cancelled.
                                    final ProgressDialog mProgressDialog = new ProgressDialog(ActMeditation.this);
                                    mProgressDialog.setMessage("Downloading file. Please wait...");
                                    mProgressDialog.setIndeterminate(true);
                                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    // Back presses and outside taps cannot close the dialog, so it
                                    // stays up until the download ends.
                                    mProgressDialog.setCancelable(false);
                                    mProgressDialog.show();
                                    // PRDownloader writes to the app folder under mp3Title, the
                                    // same path that play and the existence check use, so once it
                                    // completes the next play reads the local file.
                                    PRDownloader.download(mp3File, Utilities.appFolderPath, mp3Title)
                                            .build()
                                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                                @Override
                                                public void onStartOrResume() {
                                                }
                                            })
                                            .setOnPauseListener(new OnPauseListener() {
                                                @Override
                                                public void onPause() {
                                                }
                                            })
                                            .setOnCancelListener(new OnCancelListener() {
                                                @Override
                                                public void onCancel() {
                                                    mProgressDialog.dismiss();
                                                }
                                            })
                                            .setOnProgressListener(new OnProgressListener() {
                                                @Override
                                                public void onProgress(Progress progress) {
                                                    // A server that reports no total size gives no
                                                    // percentage, and the bar stays indeterminate.
                                                    if (progress.totalBytes <= 0) return;
                                                    // Multiplies before dividing so integer division
                                                    // keeps precision; for example 3,000,000 of
                                                    // 12,000,000 bytes gives 25.
                                                    long progressPercentage = (progress.currentBytes * 100)
                                                            / progress.totalBytes;
                                                    Log.d("currentBytes", String.valueOf(progress.currentBytes));
                                                    Log.d("totalBytes", String.valueOf(progress.totalBytes));
                                                    // Current and total sizes go through bytes2String,
                                                    // joined by a slash, and become the number text
                                                    // beside the bar.
                                                    String progressInMB = bytes2String(progress.currentBytes) + "/" + bytes2String(progress.totalBytes);
                                                    // The first report with a known total switches the
                                                    // bar from indeterminate to a scale of 0 to 100.
                                                    mProgressDialog.setIndeterminate(false);
                                                    mProgressDialog.setMax(100);
                                                    mProgressDialog.setProgressNumberFormat(progressInMB);
                                                    mProgressDialog.setProgress((int) progressPercentage);
                                                }
                                            })
                                            .start(new OnDownloadListener() {
                                                @Override
                                                public void onDownloadComplete() {
                                                    mProgressDialog.dismiss();
                                                }

                                                @Override
                                                public void onError(com.downloader.Error error) {
                                                    // On failure the dialog closes and an alert asks the
                                                    // user to check and retry.
                                                    mProgressDialog.dismiss();
                                                    Utilities.showAlert(ActMeditation.this, "", "Download failed, please check and try again");
                                                }
                                            });


                                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // cancelAll stops every running PRDownloader task, not
                                            // only this one.
                                            PRDownloader.cancelAll();
                                        }
                                    });
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // No only clears the flag; the offer comes back on the next visit while the
                    // file is still missing.
                    isConfirmationPopupShowing = false;
                }
            }).show();
        }
    }

    /**
     * Toggles play and pause. The first tap prepares the player on a background thread because
     * prepare blocks, and an online stream can take a while.
     */
    public void btnplay(View view) {
        try {
            // mp is null on the first tap, after a stop, and after a failed prepare.
            if (this.mp == null) {
                String filePathWithName = Utilities.appFolderPath + mp3Title;
                File isFileExist = new File(filePathWithName);

                // The wait spinner is shown only for streaming; a local file prepares without one,
                // and an existing spinner is not shown again.
                if (!isFileExist.exists() && progressBar == null) {
                    progressBar = ProgressDialog.show(ActMeditation.this,
                            "", "Playing Online\nPlease wait...");
                    progressBar.setCancelable(true);
                }
                // Created here, so a second tap while this one prepares finds the player.
                mp = new MediaPlayer();
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // reset returns the new player to its idle state, where setDataSource
                            // is allowed.
                            mp.reset();

                            String filePathWithName = Utilities.appFolderPath + mp3Title;
                            File isFileExist = new File(filePathWithName);
                            // The same file check as above decides the source, so a local copy is
                            // always played when it exists.
                            if (isFileExist.exists()) {
                                // Playing music from local
                                mp.setDataSource(filePathWithName);
                            } else {
                                // Playing music from online
                                mp.setDataSource(mp3File);
                            }

                            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                                @Override
                                public void onBufferingUpdate(MediaPlayer player,
                                                              int percent) {
                                }

                            });
                            // Set before prepare, whose prepared event starts playback.
                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer player) {

                                    // The player was created on the main thread, so MediaPlayer
                                    // posts onPrepared there, and the button and the spinner can
                                    // be changed directly.
                                    btnplay.setBackgroundResource(R.drawable.pause);

                                    player.start();

                                    if (progressBar != null
                                            && progressBar.isShowing()) {
                                        progressBar.dismiss();
                                        progressBar = null;
                                    }
                                }

                            });

                            // prepare blocks this worker thread until the source is ready and then
                            // fires onPrepared; anything it throws goes to the catch below.
                            mp.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The failed player is dropped, so the next tap tries again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null && progressBar.isShowing()) {
                                        progressBar.dismiss();
                                        progressBar = null;
                                    }
                                    if (mp != null) {
                                        mp.release();
                                        mp = null;
                                    }
                                    // The alert is skipped once the screen is finishing or
                                    // destroyed, since a dialog cannot be shown on such an
                                    // activity.
                                    if (!isFinishing() && !isDestroyed()) {
                                        Utilities.showAlert(ActMeditation.this, "", "Unable to play, please check your connection and try again");
                                    }
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // Later taps toggle: pause keeps the position and start resumes from it. A tap
                // while the player is still preparing calls start in a state MediaPlayer rejects;
                // the IllegalStateException is caught below and only logged.
                if (mp.isPlaying()) {
                    mp.pause();
                    btnplay.setBackgroundResource(R.drawable.play);

                } else {
                    mp.start();
                    btnplay.setBackgroundResource(R.drawable.pause);
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping releases and discards the player; the next play tap builds a new one and starts
     * from the beginning.
     */
    public void btnpause(View view) {
        // Acts only while playing; a paused player is left as it is.
        if (mp != null && mp.isPlaying()) {
            btnplay.setBackgroundResource(R.drawable.play);
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with no other handling; onDestroy then releases the player and the dialogs.
        finish();
    }

    public void btnback(View view) {
        finish();
    }

    public void btnhome(View view) {
        // CLEAR_TOP closes the screens above an existing ActMain in the task, including this one,
        // and onDestroy then releases the player.
        Intent objintent = new Intent(ActMeditation.this, ActMain.class);
        objintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(objintent);

    }

    // 101 asks once for confirmation to download the meditation audio
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other codes, including 102, do nothing.
            if (msg.what == 101) {
                // The flag stops repeated 101 messages from stacking dialogs; only the No button
                // clears it.
                if (!isConfirmationPopupShowing) {
                    isConfirmationPopupShowing = true;
                    showDownloadConfirmation();
                }

            } else if (msg.what == 102) {

            } else {
            }
        }
    };

    /**
     * Sends a message with the given code to messageHandler. Its no-argument Handler is bound to
     * the thread that built the activity, so handleMessage runs on the main thread.
     */
    public void handleMessage(int what) {
        Message message = new Message();
        message.what = what;
        messageHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still open is closed with its screen, so its window does not leak and a
        // late response only dismisses it again.
        if (Dialog != null) {
            Dialog.dismiss();
        }
        // The streaming spinner is closed and the player released as well, so audio stops when the
        // screen closes.
        if (progressBar != null) {
            progressBar.dismiss();
        }
        if (this.mp != null) {
            this.mp.release();
            this.mp = null;
        }
        // Walks the view tree from RootView, detaching drawable callbacks and emptying the groups
        // as the activity goes away.
        unbindDrawables(findViewById(R.id.RootView));
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Recursive. It clears the view's background callback, then handles every child before
     * removing the children from the group.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so
            // adapter-backed views keep their children.
            if (!(view instanceof AdapterView))
                ((ViewGroup) view).removeAllViews();

        }
    }
}
