/*
 * Shows a titled list of audio or video entries for one category, fetched from a server, and opens
 * a detail screen for the entry the user taps. onCreate reads the caller's extras into fields.
 * loadAllDatas then posts the stored credentials and the category id to the given url and turns
 * the returned JSON array into MenuDetails entries in menuList. The isFiveMinutes and isAudio
 * flags are read once in onCreate and decide both which JSON keys are parsed and which screen
 * openDetailScreen starts, so parsing and opening stay matched. If a dataid extra names an entry,
 * that entry is opened as soon as the list is built.
 */
package org.rennono.smvssatsang.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rennono.smvssatsang.Constants;
import org.rennono.smvssatsang.MyApplication;
import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.Utilities;
import org.rennono.smvssatsang.adapter.CustomCommonAdapter;
import org.rennono.smvssatsang.model.MenuDetails;

public class ActAudioList extends ActBase {

    ListView list;
    CustomCommonAdapter adapter;
    /**
     * Entries from every response are appended here, and this class never clears the list; item
     * click positions and the dataid search both index into it.
     */
    ArrayList<MenuDetails> menuList = new ArrayList<MenuDetails>();
    private String title;
    private String cat_id;
    /**
     * Bundle.getInt returns 0 for a missing key, so omitting isAudio selects video parsing, and
     * omitting isFiveMinutes leaves the choice to isAudio.
     */
    int isAudio;
    int isFiveMinutes;
    /**
     * Optional ID of an entry to open right after loading; the empty default turns that step off.
     */
    String dataid = "";
    private ProgressDialog Dialog;
    private String url;
    private TextView txt1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_audiolist);

        list = findViewById(R.id.list);
        txt1 = findViewById(R.id.txt1);

        Bundle extras = getIntent().getExtras();
        // Without extras, title, cat_id and url stay null and both flags stay 0.
        if (extras != null) {
            isAudio = extras.getInt("isAudio");
            title = extras.getString("title");
            cat_id = extras.getString("cat_id");
            url = extras.getString("url");
            isFiveMinutes = extras.getInt("isFiveMinutes");
            // The containsKey check keeps the empty default when no dataid is passed, and
            // getString with a default also maps a stored null to the empty string.
            if (extras.containsKey("dataid"))
                dataid = extras.getString("dataid","");
        }
        txt1.setText(title);

        if(isFiveMinutes == 0){

            loadAllDatas();

        } else {

            loadAllDatas();
        }
    }

    public void btnback(View v) {
        finish();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings forward an ActMain already in the task and finishes every
     * screen above it, this one included; otherwise a new ActMain is started.
     */
    public void btnhome(View v) {
        Intent i = new Intent(this, ActMain.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * When offline, this only shows an alert. When online, it opens a progress dialog and keeps it
     * in Dialog, so that each outcome (response, error, or an exception while building the
     * request) can dismiss it. The request is started from a new Thread, and its listener receives
     * the result.
     */
    public void loadAllDatas() {
        if (Utilities.isInternetConnected(ActAudioList.this)) {
            Dialog = ProgressDialog.show(this, "", "Loading...");
            // Cancelable, so back closes the dialog; the request is not cancelled, and a later
            // response still fills the list.
            Dialog.setCancelable(true);
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Sends form body parameters: the shared user name and password from
                        // MyApplication, plus the category id as catid. The reply is read as a
                        // JSON array.
                        AndroidNetworking
                                .post(url)
                                .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                .addBodyParameter("catid", cat_id)
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONArray(new JSONArrayRequestListener() {
                                    @Override
                                    public void onResponse(final JSONArray response) {
                                        if (Dialog != null) {
                                            Dialog.dismiss();
                                        }


                                        try {

                                            // Parsing follows the same flags as openDetailScreen.
                                            // Audio entries keep an empty ytCode because
                                            // ActAudioDetails receives the ID instead, while video
                                            // entries need ytCode since it is the only value
                                            // passed to ActVideoDetails.
                                            if(isFiveMinutes == 0){

                                                if(isAudio == 1){

                                                    for (int i = 0; i < response.length(); i++) {
                                                        JSONObject jsonObj = response.getJSONObject(i);
                                                        MenuDetails mdetails = new MenuDetails();

                                                        // optString with a default, then trim, turns a
                                                        // missing key into "" rather than an exception; for
                                                        // example, {"AudioName":" Aarti "} gives ID "" and
                                                        // Name "Aarti".
                                                        mdetails.ID = jsonObj.optString("AudioId", "").trim().toString();
                                                        mdetails.Name = jsonObj.optString("AudioName", "").trim().toString();
                                                        mdetails.ytCode = "";
                                                        Log.d("Video Name", mdetails.Name);
                                                        Log.d("Video ID", mdetails.ID);

                                                        menuList.add(mdetails);
                                                    }


                                                } else {

                                                    for (int i = 0; i < response.length(); i++) {
                                                        JSONObject jsonObj = response.getJSONObject(i);
                                                        MenuDetails mdetails = new MenuDetails();

                                                        mdetails.ID = jsonObj.optString("VideoId", "").trim().toString();
                                                        mdetails.Name = jsonObj.optString("VideoName", "").trim().toString();
                                                        mdetails.ytCode = jsonObj.optString("ytCode", "").trim().toString();
                                                        Log.d("Video Name", mdetails.Name);
                                                        Log.d("Video ID", mdetails.ID);

                                                        menuList.add(mdetails);
                                                    }
                                                }

                                            } else {

                                                // With isFiveMinutes set, entries are always parsed
                                                // as videos, whatever isAudio holds.
                                                for (int i = 0; i < response.length(); i++) {
                                                    JSONObject jsonObj = response.getJSONObject(i);
                                                    MenuDetails mdetails = new MenuDetails();

                                                    mdetails.ID = jsonObj.optString("VideoId", "").trim().toString();
                                                    mdetails.Name = jsonObj.optString("VideoName", "").trim().toString();
                                                    mdetails.ytCode = jsonObj.optString("ytCode", "").trim().toString();
                                                    Log.d("Video Name", mdetails.Name);
                                                    Log.d("Video ID", mdetails.ID);

                                                    menuList.add(mdetails);
                                                }
                                            }

                                            // The adapter is built only after the whole array
                                            // parses. If an element is not a JSON object,
                                            // getJSONObject throws and the catch below skips this
                                            // step and the click listener, but the entries read
                                            // before it stay in menuList.
                                            adapter = new CustomCommonAdapter(ActAudioList.this, menuList);
                                            list.setAdapter(adapter);

                                            // Opens the first entry whose ID equals dataid,
                                            // ignoring case; for example, dataid "a12" matches ID
                                            // "A12". With no match, the list simply shows.
                                            if(list.getCount() != 0 && dataid != null && !dataid.equalsIgnoreCase("")) {

                                                for(int i=0; i<list.getCount(); i++){
                                                    MenuDetails mdetails = menuList.get(i);
                                                    if(mdetails.ID.equalsIgnoreCase(dataid)) {
                                                        openDetailScreen(mdetails);
                                                        break;
                                                    }

                                                }

                                            }

                                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                        long id) {

                                                    // The position maps straight into menuList, the list
                                                    // the adapter above was built from.
                                                    MenuDetails data = menuList.get(position);
                                                    openDetailScreen(data);
                                                }
                                            });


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
            };

            thread.start();
        } else {
            Utilities.showInternetConnectionErrorAlert(ActAudioList.this);
        }

    }

    /**
     * Starts the screen that matches the flags read in onCreate. Audio entries go to
     * ActAudioDetails with a url that appends the entry ID as the id query value, the entry name
     * as title, this list's title as album, and the ID. Every other case goes to ActVideoDetails
     * with only the entry's ytCode under youtube.
     */
    public void openDetailScreen(MenuDetails data) {
        if(isFiveMinutes == 0) {
            if (isAudio == 1) {
                Intent newint = new Intent().setClass(ActAudioList.this, ActAudioDetails.class);

                Bundle extras = new Bundle();
                extras.putString("url", "https://media.example/mobile/audio.php?id="+data.ID);
                extras.putString("title", data.Name);
                extras.putString("album", title);
                extras.putString("id", data.ID);
                newint.putExtras(extras);
                startActivity(newint);
            } else {
                Bundle extras = new Bundle();
                extras.putString("youtube", data.ytCode);
                Intent newint = new Intent(ActAudioList.this, ActVideoDetails.class);
                newint.putExtras(extras);
                startActivity(newint);
            }
        } else {
            Bundle extras = new Bundle();
            extras.putString("youtube", data.ytCode);
            Intent newint = new Intent(ActAudioList.this, ActVideoDetails.class);
            newint.putExtras(extras);
            startActivity(newint);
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
        // Detaching the adapter releases the list's hold on menuList before the view tree is
        // unbound.
        list.setAdapter(null);
        // Expects the layout to hold a view with id RootView; the walk starts there.
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Walks the tree depth-first and clears each background drawable's callback so drawables no
     * longer reference their views. Each group is emptied after its children are visited, except
     * adapter views.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView does not support removeAllViews()
            if (!(view instanceof AdapterView))
                ((ViewGroup) view).removeAllViews();
        }
    }

}
