/*
 * Lists eBooks or spiritual essays from the web service and opens the chosen one in
 * ActEbookDetails. The isbooks extra sets mode and title: 1 means eBooks, any other value or none
 * means essays. loadAllDatas posts credentials to that mode's listing service and fills menuList
 * with id and name pairs, then setAdapterData binds the list and sends taps to openDetailScreen,
 * which builds the detail URL from the entry id. An optional bookid extra opens that entry's
 * details as soon as the list arrives.
 */
package org.rennono.smvssatsang.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

public class ActEbookListing extends ActBase {

    private ProgressDialog Dialog = null;

    ArrayList<MenuDetails> menuList = new ArrayList<MenuDetails>();

    ListView list;
    CustomCommonAdapter adapter;
    /**
     * Defaults to 0 when the extra is missing, which selects essay mode in every branch.
     */
    int isEbooks;
    /**
     * Null unless passed in; matched without regard to case against list ids.
     */
    String bookid;

    private TextView txt1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ebooklist);

        list = (ListView) findViewById(R.id.list);
        txt1 = (TextView) findViewById(R.id.txt1);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("isbooks")) {
               isEbooks= extras.getInt("isbooks");
               if(isEbooks==1){
                   txt1.setText("eBooks");
               }else{
                   txt1.setText("Spiritual Essays");
               }
            }
            if (extras.containsKey("bookid")) {
                bookid = extras.getString("bookid", "");
            }
        }
        // Runs after the extras are read because the service called and the fields parsed depend
        // on isEbooks.
        loadAllDatas();
    }

    public void btnback(View v) {
        finish();
    }

    public void btnhome(View v) {
        Intent intent = new Intent(this, ActMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
//   data loading
    public void loadAllDatas() {
        // When offline only an alert appears and the list stays empty. Otherwise a progress dialog
        // shows while the request runs; a network error just dismisses it and leaves the list as
        // it was.
        if (Utilities.isInternetConnected(ActEbookListing.this)) {
            Dialog = ProgressDialog.show(ActEbookListing.this, "", "Loading...");
            Dialog.setCancelable(true);
            new Thread() {

                public void run() {
                    try {

                        // The two branches differ only in service and field names: EbookId and
                        // EbookName for eBooks, EssayId and EssayName for essays; missing fields
                        // become empty strings.
                        if (isEbooks == 1) {
                            AndroidNetworking.post(Constants.APIName.WS_EbooksListing)
                                    .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                    .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsJSONArray(new JSONArrayRequestListener() {
                                        @Override
                                        public void onResponse(JSONArray response) {
                                            if (Dialog != null)
                                                Dialog.dismiss();
                                            try {

                                                for (int i = 0; i < response.length(); i++) {
                                                    JSONObject obj = response.getJSONObject(i);
                                                    MenuDetails menuDetail = new MenuDetails();
                                                    menuDetail.ID = obj.optString("EbookId", "").trim().toString();
                                                    menuDetail.Name = obj.optString("EbookName", "").trim().toString();
                                                    // Entries are appended to menuList, which is not
                                                    // emptied first; loadAllDatas is called only from
                                                    // onCreate here.
                                                    menuList.add(menuDetail);
                                                }
                                                setAdapterData();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onError(ANError error) {
                                            if (Dialog != null)
                                                Dialog.dismiss();

                                        }
                                    });
                        } else {
                            AndroidNetworking.post(Constants.APIName.WS_EssayListing)
                                    .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                    .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsJSONArray(new JSONArrayRequestListener() {
                                        @Override
                                        public void onResponse(JSONArray response) {
                                            if (Dialog != null)
                                                Dialog.dismiss();
                                            try {

                                                for (int i = 0; i < response.length(); i++) {
                                                    JSONObject obj = response.getJSONObject(i);
                                                    MenuDetails menuDetail = new MenuDetails();
                                                    menuDetail.ID = obj.optString("EssayId", "").trim().toString();
                                                    menuDetail.Name = obj.optString("EssayName", "").trim().toString();
                                                    menuList.add(menuDetail);
                                                }
                                                setAdapterData();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onError(ANError error) {
                                            if (Dialog != null)
                                                Dialog.dismiss();
                                        }
                                    });
                        }

                    } catch (Exception e) {
                        if (Dialog != null)
                            Dialog.dismiss();
                    }
                }
            }.start();
        } else {
            Utilities.showInternetConnectionErrorAlert(ActEbookListing.this);
        }
    }
    /**
     * Builds a new adapter over menuList each time it is called.
     */
    public void setAdapterData() {
        adapter = new CustomCommonAdapter(ActEbookListing.this, menuList);
        list.setAdapter(adapter);

        if(list.getCount()!=0)
        {
            // With a bookid, the first entry whose id matches opens its detail screen at once, and
            // the break keeps it to one screen; no match just leaves the list shown.
            if(bookid!=null && !bookid.equalsIgnoreCase("")){
                for(int i=0;i<list.getCount();i++){
                    MenuDetails menuDetails = menuList.get(i);
                    if(menuDetails.ID.equalsIgnoreCase(bookid)){
                        openDetailScreen(menuDetails);
                        break;
                    }
                }
            }
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position is used directly as an index into menuList, the list the
                // adapter was built from.
                MenuDetails menuDetails = menuList.get(position);
                openDetailScreen(menuDetails);
            }
        });
    }
    /**
     * The URL is the mode's detail endpoint plus "?id=" and the entry id, so id 12 gives the
     * endpoint followed by "?id=12"; the id is added without encoding and the entry name becomes
     * the title extra.
     */
    public void openDetailScreen(MenuDetails menuDetails) {
        Intent intent = new Intent().setClass(ActEbookListing.this, ActEbookDetails.class);
        Bundle extras = new Bundle();

        String url = null;
        if (isEbooks == 1) {
            url = Constants.APIName.WS_EbooksDetail + "?id=" + menuDetails.ID;
        }else{
            url = Constants.APIName.WS_EssayDetail + "?id=" + menuDetails.ID;
        }

        extras.putString("url", url);
        extras.putString("title", menuDetails.Name);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still open is closed with its screen, so its window does not leak and a
        // late response only dismisses it again.
        if (Dialog != null) {
            Dialog.dismiss();
        }
        // The adapter is detached before unbinding so the list no longer holds menuList or its row
        // views.
        list.setAdapter(null);
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Same depth-first walk as on the darshan screen: background callbacks are cleared and
     * children removed, with AdapterView skipped because its removeAllViews throws
     * UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) view.getBackground().setCallback(null);

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));

            if (!(view instanceof AdapterView<?>))
                ((ViewGroup) view).removeAllViews();
        }
    }
}
