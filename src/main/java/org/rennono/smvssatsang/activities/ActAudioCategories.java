/*
 * Loads a two-level category menu of audio, video or five-minute video items and opens the
 * matching listing screen when an entry is picked. Two integer extras, isAudio and isFiveMinutes,
 * choose the title, the category endpoint, the JSON key names and the listing endpoint. onCreate
 * reads the extras and calls loadAllDatas, which posts the stored credentials. The response
 * handler fills menuList with a synthetic "Latest" entry plus the server entries, then calls
 * setAdapterData. setAdapterData splits menuList into parallel per-group lists that the expandable
 * list and its click handlers index by group position. An optional categoryid extra opens one
 * category automatically once the data arrives, and an optional dataid extra is passed on to the
 * listing screen.
 */
package org.rennono.smvssatsang.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rennono.smvssatsang.Constants;
import org.rennono.smvssatsang.MyApplication;
import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.Utilities;
import org.rennono.smvssatsang.model.AudioDetails;

public class ActAudioCategories extends ActBase {

    /**
     * Maps each group's display name to its child names. LinkedHashMap keeps insertion order, and
     * two groups with the same name share a single key.
     */
    Map<String, List<String>> childCollection;
    List<String> groupList;
    /**
     * Scratch list that loadChild and setAdapterData replace. Its last value is the child list of
     * the last group built.
     */
    List<String> childList;
    /**
     * Both flags are 0 when absent. That selects the video endpoints, since only isAudio == 1
     * picks audio, and isFiveMinutes != 0 overrides isAudio.
     */
    int isAudio, isFiveMinutes;

    /**
     * Flat list of every category as received, with the "Latest" entry first. Each response
     * appends to it, and it is not cleared in this class.
     */
    ArrayList<AudioDetails> menuList = new ArrayList<>();

    /**
     * Progress dialog for the category request. It is dismissed on response, on error, on an
     * exception while submitting, and in onDestroy.
     */
    private ProgressDialog Dialog;

    /**
     * Entry i is the parent category shown as group i. It stays aligned with groupList and
     * childMenuList.
     */
    ArrayList<AudioDetails> parentMenuList = new ArrayList<AudioDetails>();

    /**
     * Entry i holds the child categories of group i, in menuList order. Click handlers index it
     * with (groupPosition, childPosition).
     */
    ArrayList<ArrayList<AudioDetails>> childMenuList = new ArrayList<ArrayList<AudioDetails>>();

    /**
     * Stays null until setAdapterData runs after the first successful response. Anything that
     * touches it before then, such as setGroupIndicatorToRight, would throw.
     */
    ExpandableListView expListView;

    AudioAdapter adapter;

    ListView list;

    private TextView txt1;

    /**
     * When non-empty, setAdapterData opens the category with this id as soon as the menu is built.
     */
    String categoryid = "";
    String dataid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audiocategories);

        txt1 = (TextView) findViewById(R.id.txt1);
        // With no extras, the title is left as in the layout, and the flags stay 0, so the video
        // categories are loaded.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isAudio = extras.getInt("isAudio");
            isFiveMinutes = extras.getInt("isFiveMinutes");

            // The five-minute flag is checked first, so its title wins whatever isAudio holds.
            if (isFiveMinutes == 0) {
                if (isAudio == 1) {
                    txt1.setText("Sample Org Audio");
                } else {
                    txt1.setText("Sample Org Video");
                }
            } else {
                txt1.setText("5 Minutes Satsang");
            }
            if (extras.containsKey("categoryid")) {
                categoryid = extras.getString("categoryid", "");
            }
            if (extras.containsKey("dataid")) {
                dataid = extras.getString("dataid", "");
            }
        }

        // Called after the flags are read because they decide which endpoint is requested.
        loadAllDatas();
    }

    public void onclickGroupNext(int group) {
        // The int overload of makeText treats group as a string resource id, not as text to
        // display.
        Toast.makeText(getBaseContext(), group, Toast.LENGTH_LONG).show();
    }

    private void createGroupList() {
        groupList = new ArrayList<String>();
    }

    /**
     * Replaces childList with a new list holding the array's items in order.
     */
    private void loadChild(String[] audiosDetails) {
        childList = new ArrayList<String>();
        for (String model : audiosDetails)
            childList.add(model);
    }

    private void setGroupIndicatorToRight() {

        /* Get the screen width */
        DisplayMetrics dm = new DisplayMetrics();
        // Bounds are measured from the right edge of the screen. At 1080 px width and density 3,
        // getDipsFromPixel(35) = (int)(105.5) = 105 and getDipsFromPixel(5) = 15, giving 975 to
        // 1065.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        expListView.setIndicatorBounds(width - getDipsFromPixel(35),
                width - getDipsFromPixel(5));
    }

    // Convert pixel to dip
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    public void btnback(View v) {
        finish();
    }

    public void btnhome(View v) {

        Intent intent = new Intent(this, ActMain.class);
        // CLEAR_TOP finishes the activities above an existing ActMain in the task, instead of
        // stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void loadAllDatas() {
        // Without a connection, only an alert is shown. No request is sent, so the menu stays
        // empty.
        if (Utilities.isInternetConnected(ActAudioCategories.this)) {

            Dialog = ProgressDialog.show(ActAudioCategories.this, "", "Loading...");
            // If the user cancels, the request carries on, and a later response still fills and
            // shows the menu.
            Dialog.setCancelable(true);

            // This catch only covers exceptions raised while building and submitting the request.
            // Exceptions in the listener callbacks are thrown later, outside this try.
            new Thread() {
                public void run() {
                    try {

                        // All three branches post the same credentials and store results in the
                        // same AudioDetails fields. They differ only in endpoint and JSON keys,
                        // which lets setAdapterData treat audio and video alike.
                        if (isFiveMinutes == 0) {

                            if (isAudio == 1) {
                                AndroidNetworking.post(Constants.APIName.WS_AudioCategories)
                                        .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                        .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                        .setPriority(Priority.HIGH)
                                        .build()
                                        .getAsJSONArray(new JSONArrayRequestListener() {
                                            @Override
                                            public void onResponse(JSONArray objJsonResponse) {
                                                if (Dialog != null) {
                                                    Dialog.dismiss();
                                                }
                                                try {

                                                    AudioDetails objInfoParent = new AudioDetails();
                                                    // The synthetic "Latest" entry has parent id 0, so
                                                    // it becomes the first group. With id -1 it gets
                                                    // children only if some server entry has parent -1;
                                                    // otherwise tapping it opens the listing with cat_id
                                                    // -1.
                                                    objInfoParent.AudioCatId = "-1";
                                                    objInfoParent.AudioParentId = "0";
                                                    objInfoParent.AudioCatName = "Latest";
                                                    menuList.add(objInfoParent);

                                                    for (int i = 0; i < objJsonResponse.length(); i++) {
                                                        JSONObject jobTemp = objJsonResponse.getJSONObject(i);
                                                        AudioDetails objInfo = new AudioDetails();
                                                        // A missing key becomes an empty string.
                                                        // setAdapterData parses both ids with
                                                        // Integer.parseInt, so an empty or non-numeric id
                                                        // there throws NumberFormatException, which this
                                                        // JSONException catch does not handle.
                                                        objInfo.AudioCatId = jobTemp.optString("AudioCatId", "").trim().toString();
                                                        objInfo.AudioParentId = jobTemp.optString("AudioParentId", "").trim().toString();
                                                        objInfo.AudioCatName = jobTemp.optString("AudioCatName", "").trim().toString();

                                                        Log.d("Category Name", objInfo.AudioCatName);
                                                        Log.d("Category ID", objInfo.AudioCatId);

                                                        menuList.add(objInfo);
                                                    }
                                                    // Runs only after the whole array is parsed. If
                                                    // getJSONObject fails partway, the menu is never
                                                    // built, but the entries added so far stay in
                                                    // menuList.
                                                    setAdapterData();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                }
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                // handle error
                                                if (Dialog != null) {
                                                    Dialog.dismiss();
                                                }
                                            }
                                        });
                            } else {

                                // Same flow as the audio branch, except that the server's VideoCat
                                // keys are read into the AudioCat fields.
                                AndroidNetworking.post(Constants.APIName.WS_VideoCategories)
                                        .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                        .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                        .setPriority(Priority.HIGH)
                                        .build()
                                        .getAsJSONArray(new JSONArrayRequestListener() {
                                            @Override
                                            public void onResponse(JSONArray objJsonResponse) {
                                                if (Dialog != null) {
                                                    Dialog.dismiss();
                                                }
                                                try {

                                                    AudioDetails objInfoParent = new AudioDetails();
                                                    objInfoParent.AudioCatId = "-1";
                                                    objInfoParent.AudioParentId = "0";
                                                    objInfoParent.AudioCatName = "Latest";
                                                    menuList.add(objInfoParent);

                                                    for (int i = 0; i < objJsonResponse.length(); i++) {
                                                        JSONObject jobTemp = objJsonResponse.getJSONObject(i);
                                                        AudioDetails objInfo = new AudioDetails();
                                                        objInfo.AudioCatId = jobTemp.optString("VideoCatId", "").trim().toString();
                                                        objInfo.AudioParentId = jobTemp.optString("VideoParentId", "").trim().toString();
                                                        objInfo.AudioCatName = jobTemp.optString("VideoCatName", "").trim().toString();

                                                        Log.d("Category Name", objInfo.AudioCatName);
                                                        Log.d("Category ID", objInfo.AudioCatId);

                                                        menuList.add(objInfo);
                                                    }
                                                    setAdapterData();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                }
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                // handle error
                                                if (Dialog != null) {
                                                    Dialog.dismiss();
                                                }
                                            }
                                        });
                            }

                        } else {

                            // The five-minute request ignores isAudio and reads the same VideoCat
                            // keys as the video branch.
                            AndroidNetworking.post(Constants.APIName.WS_5minVideoCategories)
                                    .addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
                                    .addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsJSONArray(new JSONArrayRequestListener() {
                                        @Override
                                        public void onResponse(JSONArray objJsonResponse) {
                                            if (Dialog != null) {
                                                Dialog.dismiss();
                                            }
                                            try {

                                                AudioDetails objInfoParent = new AudioDetails();
                                                objInfoParent.AudioCatId = "-1";
                                                objInfoParent.AudioParentId = "0";
                                                objInfoParent.AudioCatName = "Latest";
                                                menuList.add(objInfoParent);

                                                for (int i = 0; i < objJsonResponse.length(); i++) {
                                                    JSONObject jobTemp = objJsonResponse.getJSONObject(i);
                                                    AudioDetails objInfo = new AudioDetails();
                                                    objInfo.AudioCatId = jobTemp.optString("VideoCatId", "").trim().toString();
                                                    objInfo.AudioParentId = jobTemp.optString("VideoParentId", "").trim().toString();
                                                    objInfo.AudioCatName = jobTemp.optString("VideoCatName", "").trim().toString();

                                                    Log.d("Category Name", objInfo.AudioCatName);
                                                    Log.d("Category ID", objInfo.AudioCatId);

                                                    menuList.add(objInfo);
                                                }
                                                setAdapterData();
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                            }
                                        }

                                        @Override
                                        public void onError(ANError error) {
                                            // handle error
                                            if (Dialog != null) {
                                                Dialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    } catch (Exception exception) {
                        if (Dialog != null) {
                            Dialog.dismiss();
                        }
                    }

                }

            }.start();

        } else {
            // Reached only from the connectivity check, before any dialog or thread is created.
            Utilities.showInternetConnectionErrorAlert(ActAudioCategories.this);
        }
    }

    /**
     * Builds the two-level menu from the flat menuList with a nested scan. Entries with parent id
     * 0 become groups in list order, and each group's children are the entries whose parent id
     * equals the group's id. Only two levels appear: with Latest(-1,0), A(5,0), B(7,5) and C(9,7),
     * the groups are Latest and A, A shows B, and C appears nowhere.
     */
    public void setAdapterData() {

        // A new map and group list are created here, but parentMenuList and childMenuList are only
        // appended to. Group positions therefore match them only while this method runs once per
        // screen.
        childCollection = new LinkedHashMap<String, List<String>>();
        groupList = new ArrayList<String>();

        for (int i = 0; i < menuList.size(); i++) {

            AudioDetails menuItem = menuList.get(i);

            // Ids are compared as integers, so "05" matches "5". Any id that is not an integer
            // throws NumberFormatException.
            if (Integer.parseInt(menuItem.AudioParentId) == 0) {

                parentMenuList.add(menuItem);

                groupList.add(menuItem.AudioCatName);

                // dataList holds the child objects used for clicks, while childList holds their
                // names for display. Both are filled in the same order, so child position j means
                // the same entry in each.
                ArrayList<AudioDetails> dataList = new ArrayList<AudioDetails>();

                childList = new ArrayList<String>();
                for (int j = 0; j < menuList.size(); j++) {
                    AudioDetails audioList = menuList.get(j);
                    if (Integer.parseInt(menuItem.AudioCatId) == Integer.parseInt(audioList.AudioParentId)) {
                        dataList.add(audioList);
                        childList.add(audioList.AudioCatName);
                    }
                }

                // A later group with a duplicate name replaces the earlier one's child names in
                // the map. childMenuList still keeps each group's own children.
                childCollection.put(menuItem.AudioCatName, childList);
                childMenuList.add(dataList);
            }
        }

        expListView = (ExpandableListView) findViewById(R.id.laptop_list);
        // The adapter keeps references to groupList and childCollection, not copies.
        final AudioCategoriesListAdapter expListAdapter = new AudioCategoriesListAdapter(this, groupList, childCollection);
        expListView.setAdapter(expListAdapter);

        expListView.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long index) {
                // Uses the displayed positions directly as indices, relying on childMenuList being
                // built in the same order as groupList and childCollection.
                AudioDetails audioDetails = childMenuList.get(groupPosition).get(childPosition);
                openDetailScreen(audioDetails);
                return true;
            }
        });

        expListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with no children opens its own listing when tapped.
                if (childMenuList.get(groupPosition).size() == 0) {

                    AudioDetails audioDetails = parentMenuList.get(groupPosition);
                    openDetailScreen(audioDetails);

                }
                // Returning false leaves the default expand and collapse behaviour in place for
                // every group.
                return false;
            }
        });

        // Searches parents and children alike, compares ids case-insensitively, and opens only the
        // first match. If nothing matches, nothing opens.
        if (menuList.size() != 0 && (categoryid != null) && (!categoryid.equalsIgnoreCase(""))) {
            for (int i = 0; i < menuList.size(); i++) {
                AudioDetails menuItem = menuList.get(i);

                if (menuItem.AudioCatId.equalsIgnoreCase(categoryid)) {

                    openDetailScreen(menuItem);
                    break;
                }
            }
        }

    }

    public void openDetailScreen(AudioDetails audioDetails) {
        // The listing screen receives the content flags, the category id and name, and the listing
        // endpoint that matches the category endpoint chosen in loadAllDatas.
        Intent newActivity = new Intent().setClass(ActAudioCategories.this,
                ActAudioList.class);
        Bundle b = new Bundle();

        String finalUrl = "";

        if (isFiveMinutes == 0) {
            if (isAudio == 1) {
                finalUrl = Constants.APIName.WS_AudioListing;
            } else {
                finalUrl = Constants.APIName.WS_VideoListing;
            }
        } else {
            // As with the category request, the five-minute flag overrides isAudio.
            finalUrl = Constants.APIName.WS_5minVideoListing;
        }

        b.putInt("isAudio", isAudio);
        b.putInt("isFiveMinutes", isFiveMinutes);
        b.putString("cat_id", audioDetails.AudioCatId);
        b.putString("url", finalUrl);
        b.putString("title", audioDetails.AudioCatName);

        // dataid is only added when non-empty, so the listing screen can tell it was absent from
        // the missing key.
        if (dataid != null && (!dataid.equalsIgnoreCase(""))) {
            b.putString("dataid", dataid);
        }

        newActivity.putExtras(b);
        startActivity(newActivity);
    }

    /**
     * Shows group names from a list and child names from a map keyed by group name. Counts and
     * child lookups both go through that map.
     */
    class AudioCategoriesListAdapter extends BaseExpandableListAdapter {

        private Activity context;
        private Map<String, List<String>> childCollections;
        private List<String> groups;

        public AudioCategoriesListAdapter(Activity context, List<String> groups,
                                          Map<String, List<String>> childCollections) {
            this.context = context;
            this.childCollections = childCollections;
            this.groups = groups;
        }

        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the children by the group's display name, so this depends on
            // childCollections having a key for every entry in groups.
            return childCollections.get(groups.get(groupPosition)).get(
                    childPosition);
        }

        /**
         * Ids are plain positions, unique only within a group.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final String childName = (String) getChild(groupPosition, childPosition);
            LayoutInflater inflater = context.getLayoutInflater();

            // Reuses a recycled row when one is passed in, and sets the text every time, since a
            // recycled row still shows its old name.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.child_item, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.laptop);

            item.setText(childName);

            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            // Needs a map entry for the group name, like getChild, or the lookup returns null and
            // this call throws.
            return childCollections.get(groups.get(groupPosition)).size();
        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            String groupName = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_item, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.laptop);
            // Bold is applied on every bind, so reused group rows keep the same style.
            item.setTypeface(null, Typeface.BOLD);
            item.setText(groupName);

            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Flat list adapter over AudioDetails. getItem returns the position rather than the entry.
     */
    public class AudioAdapter extends BaseAdapter {
        private Activity activity;
        ArrayList<AudioDetails> menuList;
        private LayoutInflater inflater = null;

        public AudioAdapter(Activity a, ArrayList<AudioDetails> menuList) {
            activity = a;
            this.menuList = menuList;

            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return menuList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_item_1, null);

            AudioDetails menuItem = menuList.get(position);

            TextView item_title = (TextView) vi.findViewById(R.id.item_title);

            // Html.fromHtml interprets tags and entities in the category name before it is
            // displayed.
            item_title.setText(Html.fromHtml(menuItem.AudioCatName));

            return vi;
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

        // Clears drawable callbacks and removes child views so that views of the finished screen
        // hold fewer references. If the layout has no RootView, findViewById returns null and the
        // first call throws.
        unbindDrawables(findViewById(R.id.RootView));
        // System.gc only requests a collection; it does not force one.
        System.gc();
    }

    /**
     * Recurses depth-first through the children before removing them. Background drawables have
     * their callback cleared so they no longer refer back to their view.
     */
    private void unbindDrawables(View view) {

        if (view.getBackground() != null) {

            view.getBackground().setCallback(null);

        }

        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                // Children are unbound before their parent removes them, because after
                // removeAllViews they could no longer be reached through this ViewGroup.
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            // AdapterView does not support removeAllViews()
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }

        }

    }
}
