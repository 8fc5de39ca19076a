/*
 * Fetches a list of updates from the server, shows each by name and date, and opens an update's
 * link in a viewer app when it is tapped. onCreate reads an optional "updateid" extra and calls
 * loadAllDatas, which shows a loading dialog, posts the stored user name and password, parses the
 * JSON array into menuList and binds it through UpdatesAdapter. When updateid matches an entry,
 * that entry's link opens at once, without a tap. The Dialog field is shared by the request
 * callbacks and onDestroy, and each of them dismisses it if it exists.
 */
package org.rennono.smvssatsang.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import org.rennono.smvssatsang.model.ParentMenuDetails;

public class ActUpdates extends ActBase {
	ListView list;
	private ProgressDialog Dialog;
	/**
	 * Only ever appended to; loadAllDatas runs once, from onCreate, so entries are not added
	 * twice.
	 */
	ArrayList<ParentMenuDetails> menuList = new ArrayList<ParentMenuDetails>();
	UpdatesAdapter adapter;
	/**
	 * Stays null when the extra is absent; null and empty both turn off the automatic opening.
	 */
	String updateid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_updates);
		list = (ListView) findViewById(R.id.list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("updateid"))
				updateid = extras.getString("updateid", "");
		}

		loadAllDatas();
	}

	public void btnback(View v) {
		finish();
	}

	public void btnhome(View v) {
		Intent i = new Intent(ActUpdates.this, ActMain.class);
		// CLEAR_TOP returns to an ActMain already in the back stack and closes the screens above
		// it, instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void loadAllDatas() {

		// Without a connection no dialog is shown and nothing is requested, so the list stays
		// empty.
		if (Utilities.isInternetConnected(ActUpdates.this)) {
			Dialog = ProgressDialog.show(ActUpdates.this, "", "Loading...");
			// Cancelable lets the user close the dialog with back; the request itself keeps
			// running and still fills the list.
			Dialog.setCancelable(true);
		} else {
			Utilities.showInternetConnectionErrorAlert(ActUpdates.this);
			return;
		}

		new Thread() {
			public void run() {
				try {

					AndroidNetworking.post(Constants.APIName.WS_Updates)
							.addBodyParameter(Constants.APIParameters.username, MyApplication.strUser)
							.addBodyParameter(Constants.APIParameters.password, MyApplication.strPassword)
							.setPriority(Priority.HIGH).build()
							.getAsJSONArray(new JSONArrayRequestListener() {
								@Override
								public void onResponse(JSONArray response) {
									if (Dialog != null) {
										Dialog.dismiss();
									}
									try {
										for (int i = 0; i < response.length(); i++) {
											JSONObject jsonObj = response.getJSONObject(i);
											ParentMenuDetails asset = new ParentMenuDetails();
											// optString with a "" default turns a missing key into
											// an empty string, so the later trims and comparisons
											// never meet null.
											asset.UpdateName = jsonObj.optString("UpdateName", "").trim().toString();
											asset.UpdateId = jsonObj.optString("id", "").trim().toString();
											Log.d("Update", asset.UpdateId);
											asset.UpdateSection = jsonObj.optString("UpdateSection", "").trim()
													.toString();
											asset.UpdateDate = jsonObj.optString("UpdateDate", "").trim()
													.toString();
											asset.UpdateLink = jsonObj.optString("UpdateLink", "").trim()
													.toString();
											menuList.add(asset);
										}
										// The adapter is made only after the whole array parses; a
										// JSONException part way through leaves the list with no
										// adapter at all.
										adapter = new UpdatesAdapter(ActUpdates.this, menuList);
										list.setAdapter(adapter);

										if (list.getCount() != 0) {
											if (updateid != null && !updateid.equalsIgnoreCase("")) {
												// list.getCount() equals menuList.size() here
												// because the adapter reads that same list; only the
												// first case-insensitive id match opens.
												for (int i = 0; i < list.getCount(); i++) {
													ParentMenuDetails asset = menuList.get(i);
													if (asset.UpdateId.equalsIgnoreCase(updateid)) {
														openDetailScreen(asset);
														break;
													}
												}
											}
										}

										list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position,
													long id) {
												ParentMenuDetails asset = menuList.get(position);
												openDetailScreen(asset);
											}
										});

									} catch (JSONException ex) {
										ex.printStackTrace();
									}
								}

								@Override
								public void onError(ANError anError) {
									// A failed request leaves the list empty, with nothing shown
									// beyond closing the dialog.
									if (Dialog != null) {
										Dialog.dismiss();
									}
								}
							});
				} catch (Exception ex) {
					// Catches failures while building or queuing the request on the worker thread;
					// closing the dialog keeps the screen from staying blocked.
					if (Dialog != null) {
						Dialog.dismiss();
					}
				}
			}
		}.start();
	}

	public void openDetailScreen(ParentMenuDetails asset) {
		// An empty UpdateLink still builds an intent; when no app handles it, the user is told.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(asset.UpdateLink));
		try {
			startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			Utilities.showAlert(this, "", "Link is unavailable, please check and try again");
		}
	}

	class UpdatesAdapter extends BaseAdapter {

		ArrayList<ParentMenuDetails> menuList;
		private LayoutInflater inflater = null;
		private Activity activity;

		public UpdatesAdapter(Activity a, ArrayList<ParentMenuDetails> _menuList) {
			activity = a;
			menuList = _menuList;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return menuList.size();
		}

		/**
		 * Returns the position, not the entry; the click handler reads menuList by position
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			// Reuses a recycled row when the list offers one, inflating list_item only for new
			// rows.
			if (convertView == null)
				vi = inflater.inflate(R.layout.list_item, null);

			ParentMenuDetails asset = menuList.get(position);

			TextView title = (TextView) vi.findViewById(R.id.item_title);
			TextView subtitle = (TextView) vi.findViewById(R.id.item_subtitle);

			// fromHtml renders any markup in UpdateName, so tags show as formatting rather than as
			// text.
			title.setText(Html.fromHtml(asset.UpdateName));

			subtitle.setText(asset.UpdateDate);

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

		// Detaching the adapter first stops the list from asking for rows while the view tree is
		// torn down.
		list.setAdapter(null);
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	/**
	 * Walks the view tree depth first, dropping each background drawable's callback to its view
	 * and then emptying the containers below, so the drawables no longer hold the views.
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
