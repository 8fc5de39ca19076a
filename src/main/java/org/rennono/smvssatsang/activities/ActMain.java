/*
 * Serves as the app's home screen. Each tap handler opens a content screen or a web page, most of
 * them after a connectivity check, and passes integer extras that choose which variant the target
 * screen shows. On creation it sends any stored push token to the server, opens the live-satsang
 * list when launched with an islivesatsang extra of 1, and then asks for storage permissions. The
 * live requests share the Dialog field: the load method shows it, and the response, error and
 * exception paths, as well as onDestroy, dismiss it. Every network call posts the username and
 * password held in MyApplication as body parameters.
 */
package org.rennono.smvssatsang.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rennono.smvssatsang.Constants;
import org.rennono.smvssatsang.MyApplication;
import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.Utilities;
import org.rennono.smvssatsang.model.LiveVideoDetails;

/**
 * Public methods that take a single View match the signature Android needs for onClick attributes
 * in a layout. The act_main layout must contain a view with id RootView, which onDestroy walks.
 */
public class ActMain extends ActBase {

    /**
     * Progress dialog of the latest live request. It is null until the first request, and each new
     * request overwrites it, so only the most recent dialog can still be reached for dismissal.
     */
    private ProgressDialog Dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        // Registration is sent only when Hawk holds a token saved earlier; when no token has been
        // saved, nothing is sent from here.
        if (Hawk.contains(Constants.SharedPreferences.PUSH_NOTIFICATION_TOKEN))
        {
            registerDeviceTokenOnServer(Hawk.get(Constants.SharedPreferences.PUSH_NOTIFICATION_TOKEN));
        }

        // getExtras returns null when the launching intent carried no extras, hence the null check
        // before the flag is read.
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("islivesatsang")){
            // getInt gives 0 when the value is missing or not an int, so only an explicit 1 opens
            // the live list, through the same path as the live button.
            int isLiveSatsang = extras.getInt("islivesatsang");
            if (isLiveSatsang==1)
            {
                onClickLiveSatsang();
            }
        }

        // The permission request runs after any live-satsang request has started; a rationale
        // only lets the request go on, and a denial changes nothing on this screen.
        requestStoragePermissions();
    }

    /**
     * Asks for storage read and write together through Dexter. The report is ignored, so this
     * screen behaves the same whether or not they are granted.
     */
    private void requestStoragePermissions()
    {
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
                        // Continuing the token lets the system permission dialog appear without a
                        // custom explanation shown first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Opens Constants.WEBSITE_URL in whichever app handles ACTION_VIEW for that URI, with no
     * connectivity check.
     */
    public void smvslogo(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEBSITE_URL));
        startActivity(i);

    }

    /**
     * Opens the daily darshan screen only while Utilities.isInternetConnected reports true;
     * otherwise the connection alert is shown and the user stays here. btn2, btn6 to btn9 and
     * btn11 use the same guard.
     */
    public void btn1(View v) {
        if (Utilities.isInternetConnected(this)) {
            startActivity(new Intent().setClass(this, ActDailyDarshan.class));
        } else {
            Utilities.showInternetConnectionErrorAlert(this);
        }
    }

    public void btn2(View v) {
        if (Utilities.isInternetConnected(this)) {
            startActivity(new Intent().setClass(this, ActTodaysPrayer.class));
        } else {
            Utilities.showInternetConnectionErrorAlert(this);
        }
    }

    /**
     * Opens meditation without a connection check; that screen falls back to the cached image path
     * when offline.
     */
    public void btn3(View v) {
        startActivity(new Intent().setClass(this, ActMeditation.class));
    }

    /**
     * btn4 and btn5 open the same listing screen and differ only in the isVachnamrut extra: 1
     * here, 0 in btn5.
     */
    public void btn4(View v) {
        Intent intent = new Intent().setClass(this, ActVachnamrutListing.class);
        Bundle extras = new Bundle();
        extras.putInt("isVachnamrut", 1);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void btn5(View v) {
        Intent intent = new Intent().setClass(this, ActVachnamrutListing.class);
        Bundle extras = new Bundle();
        extras.putInt("isVachnamrut", 0);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * btn6, btn7 and btn8 all open ActAudioCategories with two flags: isAudio 0 and isFiveMinutes
     * 0 here, isFiveMinutes 1 in btn7, and isAudio 1 in btn8.
     */
    public void btn6(View v) {
        if (Utilities.isInternetConnected(this)) {
            Intent intent = new Intent().setClass(this, ActAudioCategories.class);
            Bundle extras = new Bundle();
            extras.putInt("isAudio", 0);
            extras.putInt("isFiveMinutes", 0);

            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Utilities.showInternetConnectionErrorAlert(this);
        }
    }

    public void btn7(View v) {
        if (Utilities.isInternetConnected(this)) {
            Intent intent = new Intent().setClass(this, ActAudioCategories.class);
            Bundle extras = new Bundle();
            extras.putInt("isAudio", 0);
            extras.putInt("isFiveMinutes", 1);

            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Utilities.showInternetConnectionErrorAlert(this);

        }
    }

    public void btn8(View v) {
        if (Utilities.isInternetConnected(this)) {
            Intent intent = new Intent().setClass(this, ActAudioCategories.class);
            Bundle extras = new Bundle();
            extras.putInt("isAudio", 1);
            extras.putInt("isFiveMinutes", 0);

            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Utilities.showInternetConnectionErrorAlert(this);

        }
    }

    /**
     * Passes isbooks 1 to the ebook listing.
     */
    public void btn9(View v) {
        if (Utilities.isInternetConnected(this)) {
            Intent intent = new Intent().setClass(this, ActEbookListing.class);
            Bundle extras = new Bundle();
            extras.putInt("isbooks", 1);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Utilities.showInternetConnectionErrorAlert(this);
        }
    }

    /**
     * Takes the same path as a launch with islivesatsang 1 in onCreate.
     */
    public void btn10(View v) {
        onClickLiveSatsang();
    }

    public void onClickLiveSatsang() {
        loadLiveVideoDatas();
    }

    public void btn11(View v) {
        if (Utilities.isInternetConnected(this)) {
            startActivity(new Intent().setClass(this, ActUpdates.class));
        } else {
            Utilities.showInternetConnectionErrorAlert(this);
        }
    }

    /**
     * Opens Constants.WEBSITE_URL_ANADIMUKTA with no connectivity check, the same way smvslogo
     * opens its URL.
     */
    public void btn12(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEBSITE_URL_ANADIMUKTA));
        startActivity(i);
    }

    /**
     * Fetches the list of live videos and shows their titles as a pick list. An entry opens its
     * YouTube link only while its Status is on; an empty list or an entry that is off shows the
     * not-available alert.
     */
    public void loadLiveVideoDatas() {
        if (Utilities.isInternetConnected(this)) {
            // The dialog is cancelable, so the user can stop waiting; the request keeps running,
            // and its callback then dismisses the dialog a second time.
            Dialog = ProgressDialog.show(this, "", "Loading...");
            Dialog.setCancelable(true);
            // The thread only issues the call. AndroidNetworking delivers its listener callbacks
            // on the main thread by default, which is why onResponse can build dialogs directly.
            new Thread() {
                public void run() {
                    try {
                        AndroidNetworking.post(Constants.APIName.WS_LiveVideo)
                                .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONArray(new JSONArrayRequestListener() {
                                    @Override
                                    public void onResponse(JSONArray arrayWebResponse) {
                                        // The spinner is dismissed first, so the alert or the list
                                        // below does not sit under it.
                                        if (Dialog != null) {
                                            Dialog.dismiss();
                                        }
                                        // An empty array means there are no live items at all. The
                                        // same message appears later for a chosen item whose
                                        // Status is not on.
                                        if (arrayWebResponse.length() == 0) {
                                            Utilities.showAlert(ActMain.this,
                                                    getResources().getString(R.string.app_name),
                                                    "Live satsang is not available at this moment.");
                                        } else {
                                            try {
                                                // The two lists are filled in the same order, so the
                                                // index the dialog reports maps straight to
                                                // listItems. For example, tapping the second title
                                                // gives item 1, and listItems.get(1) is that entry.
                                                List<LiveVideoDetails> listItems = new ArrayList<LiveVideoDetails>();
                                                ArrayList<String> listTitles = new ArrayList<String>();

                                                for (int i = 0; i < arrayWebResponse.length(); i++) {
                                                    // getString throws JSONException when a key is
                                                    // missing, which abandons the whole list; the
                                                    // exception is only logged, and the spinner is
                                                    // already gone.
                                                    JSONObject jsonobjectLiveSatsang = (JSONObject) arrayWebResponse.get(i);
                                                    LiveVideoDetails item = new LiveVideoDetails();
                                                    item.Status = jsonobjectLiveSatsang.getString("Status");
                                                    item.Title = jsonobjectLiveSatsang.getString("Title");
                                                    item.ytCode = jsonobjectLiveSatsang.getString("ytCode");
                                                    listTitles.add(item.Title);
                                                    listItems.add(item);
                                                }

                                                // toArray fills the array it is given with the
                                                // titles, in order, for setItems.
                                                CharSequence[] cs = listTitles.toArray(new CharSequence[listItems.size()]);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ActMain.this);
                                                builder.setTitle("Live Satsang");
                                                builder.setItems(cs, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int item) {
                                                        LiveVideoDetails details = listItems.get(item);
                                                        // Status is compared ignoring case, so on, On and ON
                                                        // all count as live.
                                                        if (details.Status.equalsIgnoreCase("on")) {
                                                            String videoURL = "https://www.youtube.com/watch?v=" + details.ytCode;
                                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                                            i.setData(Uri.parse(videoURL));
                                                            startActivity(i);
                                                        } else {
                                                            Utilities.showAlert(ActMain.this,
                                                                    getResources().getString(R.string.app_name),
                                                                    "Live satsang is not available at this moment.");
                                                        }
                                                    }
                                                });
                                                builder.create().show();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // A network or server failure only closes the spinner; no
                                    // message is shown.
                                    @Override
                                    public void onError(ANError anError) {
                                        if (Dialog != null) {
                                            Dialog.dismiss();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // Covers exceptions thrown while the request is built or queued on the
                        // worker thread.
                        if (Dialog != null) {
                            Dialog.dismiss();
                        }
                    }
                }
            }.start();
        } else {
            Utilities.showInternetConnectionErrorAlert(this);
        }
    }

    /**
     * Fetches a single live-audio object. With Status on, it opens the object's URL field through
     * ACTION_VIEW; otherwise it shows the not-available alert. It shares the Dialog field with
     * loadLiveVideoDatas.
     */
    public void loadLiveAudioDatas() {
        if (Utilities.isInternetConnected(this)) {
            Dialog = ProgressDialog.show(this, "", "Loading...");
            Dialog.setCancelable(true);
            new Thread() {
                public void run() {
                    try {
                        AndroidNetworking.post(Constants.APIName.WS_LiveAudio)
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
                                            // getString throws when Status is missing, or URL on
                                            // the live branch; the catch only logs, so nothing
                                            // opens.
                                            String Status = objWebResponse.getString("Status");

                                            if (Status.equalsIgnoreCase("on")) {
                                                String videoURL = objWebResponse.getString("URL");
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(videoURL));
                                                startActivity(i);
                                            } else {
                                                Utilities.showAlert(ActMain.this,
                                                        getResources().getString(R.string.app_name),
                                                        "Live satsang is not available at this moment.");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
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
            Utilities.showInternetConnectionErrorAlert(this);
        }
    }

    /**
     * Sends the token with the shared credentials and fixed platformid and appmode values. Both
     * callbacks are empty, so the result is never checked, and with no connection nothing is sent.
     */
    public void registerDeviceTokenOnServer(String tokenCode) {
        if (Utilities.isInternetConnected(this)) {
            new Thread() {
                public void run() {
                    try {
                        AndroidNetworking.post(Constants.APIName.WS_RegisterPushNotifications)
                                .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                .addBodyParameter("tokencode", tokenCode)
                                .addBodyParameter("platformid", "2")
                                .addBodyParameter("appmode", "1")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject objWebResponse) {
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                    }
                                });
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still open is closed with its screen, so its window does not leak and a
        // late response only dismisses it again.
        if (Dialog != null) {
            Dialog.dismiss();
        }
        // Walks the view tree from RootView, detaching drawable callbacks and emptying the groups
        // as the activity goes away.
        unbindDrawables(findViewById(R.id.RootView));
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Recursive. It clears the view's background callback, so the drawable no longer refers back
     * to the view, then handles every child before removing the children from the group.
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
