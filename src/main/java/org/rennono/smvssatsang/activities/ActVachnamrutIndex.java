/*
 * Lists the numbered items of one section chosen on the previous screen and opens the detail
 * screen for the tapped item. onCreate reads the title, start, total and the isVachnamrut and
 * isParcha flags from the extras, then loadAllDatas builds total entries and binds them with
 * CustomCommonAdapter. The flags decide both the entry names and which detail endpoint gets the
 * tapped item's id.
 */
package org.rennono.smvssatsang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.rennono.smvssatsang.Constants;
import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.Utilities;
import org.rennono.smvssatsang.adapter.CustomCommonAdapter;
import org.rennono.smvssatsang.model.MenuDetails;

public class ActVachnamrutIndex extends ActBase  {
	ListView list;
	ArrayList<MenuDetails> menuList = new ArrayList<MenuDetails>();
	CustomCommonAdapter adapter;
	private String title;
	/**
	 * isVachnamrut and isParcha are 0 or 1 as sent by ActVachnamrutListing; getInt gives 0 for a
	 * missing key.
	 */
	int start, total,isVachnamrut,isParcha;
	private TextView txt1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_audiolist);
		
		list = (ListView) findViewById(R.id.list);
		txt1 = (TextView) findViewById(R.id.txt1);

		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		start = extras.getInt("start");
		total = extras.getInt("total");
		isVachnamrut = extras.getInt("isVachnamrut");
		isParcha = extras.getInt("isParcha");

		txt1.setText(title);

		loadAllDatas();
	}

	public void btnback(View v) {
		finish();
	}

	public void btnhome(View v) {
		Intent i = new Intent(ActVachnamrutIndex.this, ActMain.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void loadAllDatas() {
		if(isVachnamrut==1){
			// Entry i gets id start+i-1, so ids carry on from the earlier sections; e.g. title
			// "Sarangpur", start 79, total 18 gives "Sarangpur - 1" with id 79 through "Sarangpur
			// - 18" with id 96.
			for (int i = 1; i <= total; i++) {
				MenuDetails asset = new MenuDetails();
				asset.ID = String.valueOf(start+i-1);
				asset.Name = title + " - " + i;
				menuList.add(asset);
			}
		} else {
			if(isParcha==0){
				for (int i = 1; i <= total; i++) {
					MenuDetails asset = new MenuDetails();
					asset.ID = String.valueOf(start+i-1);
					asset.Name = "Varta - " + i;
					menuList.add(asset);
				}
			} else {
				// Parcha ids ignore start and run from 1 to total, which matches the separate
				// Parcha numbering.
				for (int i = 1; i <= total; i++) {
					MenuDetails asset = new MenuDetails();
					asset.ID = String.valueOf(i);
					asset.Name = "Parcha Number - " + i;
					menuList.add(asset);
				}
			}
		}

		adapter = new CustomCommonAdapter(ActVachnamrutIndex.this, menuList);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// The connection is checked on each tap; when offline, the detail screen is not
				// started and an alert is shown instead.
				if (Utilities.isInternetConnected(ActVachnamrutIndex.this)) {
					MenuDetails asset = menuList.get(pos);
			
					Intent i = new Intent().setClass(ActVachnamrutIndex.this, ActVachnamrutDetails.class);
				
					Bundle bundle = new Bundle();
					// Picks the endpoint from the flags: isVachnamrut 1 uses the Vachnamrut
					// detail; otherwise isParcha 1 uses the Parcha detail and 0 the Vato detail,
					// each followed by "?id=" and the entry id.
					bundle.putString("url", isVachnamrut==1?Constants.APIName.WS_VachnamrutDetail+"?id="+asset.ID:(isParcha==1?Constants.APIName.WS_BapaParchaDetail+"?id="+asset.ID:Constants.APIName.WS_BapaVatoDetail+"?id="+asset.ID));
					bundle.putString("title", asset.Name);
					i.putExtras(bundle);
				
					startActivity(i);
				}
				else {
					Utilities.showInternetConnectionErrorAlert(ActVachnamrutIndex.this);
				}	
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		list.setAdapter(null);
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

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
