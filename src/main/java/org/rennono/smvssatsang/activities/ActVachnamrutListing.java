/*
 * Shows a fixed table of contents for one of two books and passes the chosen section's numbering
 * to ActVachnamrutIndex. The isVachnamrut extra picks the book: 1 builds eleven Vachnamrut
 * sections, and any other value builds two Bapashri Ni Vato parts plus a PARCHA section. Each
 * section's start_no is the previous section's start_no plus its total, so numbers run on across
 * sections. A tap sends total, start, title and the two flags, and the index screen turns them
 * into numbered entries.
 */
package org.rennono.smvssatsang.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.model.VachnamrutDetails;

public class ActVachnamrutListing extends ActBase {

    ListView list;
    ArrayList<VachnamrutDetails> menuList = new ArrayList<VachnamrutDetails>();
    VachnamrutAdapter adapter;
    private ProgressDialog Dialog;
    private String url, title;
    /**
     * 1 selects the Vachnamrut table; any other value, including 0 for a missing extra, selects
     * the Vato table.
     */
    int isVachnamrut;
    private TextView txt1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audiolist);

        list = (ListView) findViewById(R.id.list);
        txt1 = (TextView) findViewById(R.id.txt1);

        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        isVachnamrut = extras.getInt("isVachnamrut");
        loadAllDatas();
    }

    public void loadAllDatas() {
        if (isVachnamrut == 1) {
            txt1.setText("Vachnamrut");

            VachnamrutDetails asset = new VachnamrutDetails();
            asset.vachnamrutName = "Gadhada Pratham";
            asset.total = 78;
            // Numbering starts at 1; with these totals the sections start at 1, 79, 97, 109, 127,
            // 134, 201, 221, 229, 230 and 235, and the last one ends at 273.
            asset.start_no = 1;

            menuList.add(asset);

            VachnamrutDetails asset1 = new VachnamrutDetails();
            asset1.vachnamrutName = "Sarangpur";
            asset1.total = 18;
            // Derived from the previous section rather than written out, so changing one total
            // shifts every later start; here 1 + 78 = 79.
            asset1.start_no = (asset.start_no + asset.total);

            menuList.add(asset1);

            VachnamrutDetails asset2 = new VachnamrutDetails();
            asset2.vachnamrutName = "Kariyani";
            asset2.total = 12;
            asset2.start_no = (asset1.start_no + asset1.total);

            menuList.add(asset2);

            VachnamrutDetails asset3 = new VachnamrutDetails();
            asset3.vachnamrutName = "Loya";
            asset3.total = 18;
            asset3.start_no = (asset2.start_no + asset2.total);

            menuList.add(asset3);

            VachnamrutDetails asset4 = new VachnamrutDetails();
            asset4.vachnamrutName = "Panchala";
            asset4.total = 7;
            asset4.start_no = (asset3.start_no + asset3.total);

            menuList.add(asset4);

            VachnamrutDetails asset5 = new VachnamrutDetails();
            asset5.vachnamrutName = "Gadhada Madhya";
            // Starts at 127 + 7 = 134 and covers 134 to 200.
            asset5.total = 67;
            asset5.start_no = (asset4.start_no + asset4.total);

            menuList.add(asset5);

            VachnamrutDetails asset6 = new VachnamrutDetails();
            asset6.vachnamrutName = "Vartal";
            asset6.total = 20;
            asset6.start_no = (asset5.start_no + asset5.total);

            menuList.add(asset6);

            VachnamrutDetails asset7 = new VachnamrutDetails();
            asset7.vachnamrutName = "Ahmedabad";
            asset7.total = 8;
            asset7.start_no = (asset6.start_no + asset6.total);

            menuList.add(asset7);

            VachnamrutDetails asset8 = new VachnamrutDetails();
            asset8.vachnamrutName = "Ashlali";
            asset8.total = 1;
            asset8.start_no = (asset7.start_no + asset7.total);

            menuList.add(asset8);

            VachnamrutDetails asset9 = new VachnamrutDetails();
            asset9.vachnamrutName = "Jetalpur";
            asset9.total = 5;
            asset9.start_no = (asset8.start_no + asset8.total);

            menuList.add(asset9);

            VachnamrutDetails asset10 = new VachnamrutDetails();
            asset10.vachnamrutName = "Gadhada Chellu";
            asset10.total = 39;
            asset10.start_no = (asset9.start_no + asset9.total);

            menuList.add(asset10);
        } else {
            txt1.setText("Bapashri Ni Vato");

            VachnamrutDetails asset = new VachnamrutDetails();
            asset.vachnamrutName = "PART - I";
            asset.total = 251;
            asset.start_no = 1;

            menuList.add(asset);

            VachnamrutDetails asset1 = new VachnamrutDetails();
            asset1.vachnamrutName = "PART - II";
            asset1.total = 157;
            asset1.start_no = (asset.start_no + asset.total);

            menuList.add(asset1);

            // Parcha numbering starts again from 1
            VachnamrutDetails asset2 = new VachnamrutDetails();
            asset2.vachnamrutName = "PARCHA";
            asset2.total = 123;
            asset2.start_no = 1;

            menuList.add(asset2);
        }
        // menuList is shared with the adapter, so rows appear in insertion order and the click
        // position indexes the same entry.
        adapter = new VachnamrutAdapter(ActVachnamrutListing.this, menuList);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                VachnamrutDetails asset = menuList.get(pos);

                Intent i = new Intent().setClass(ActVachnamrutListing.this, ActVachnamrutIndex.class);

                Bundle bundle = new Bundle();
                if(isVachnamrut==0){
                    // Position 2 is the PARCHA row only in the Vato table, which is why this check
                    // sits under isVachnamrut 0; reordering that table means moving this index
                    // too.
                    if (pos == 2) {
                        bundle.putInt("isParcha", 1);
                    } else {
                        bundle.putInt("isParcha", 0);
                    }
                } else {
                    bundle.putInt("isParcha", 0);
                }

                // total and start let the index screen number entries from start to start+total-1;
                // e.g. Kariyani sends start 97 and total 12, giving ids 97 to 108.
                bundle.putInt("total", asset.total);
                bundle.putInt("start", asset.start_no);
                bundle.putString("title", asset.vachnamrutName);

                // Passed on so the index screen picks the Vachnamrut names and endpoint, or the
                // Vato ones together with isParcha.
                bundle.putInt("isVachnamrut", isVachnamrut);
                i.putExtras(bundle);

                startActivity(i);
            }
        });
    }

    public void btnback(View v) {
        finish();
    }

    public void btnhome(View v) {
        // Returns to an existing ActMain and clears the screens above it.
        Intent i = new Intent(ActVachnamrutListing.this, ActMain.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the adapter before the tree is unbound keeps the list from building rows in
        // the middle of teardown.
        list.setAdapter(null);
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Recurses depth first, so children are released before their parent drops them, and each
     * background drawable loses its callback to its view.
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

    class VachnamrutAdapter extends BaseAdapter {

        ArrayList<VachnamrutDetails> menuList;
        private LayoutInflater inflater = null;
        private Activity activity;

        public VachnamrutAdapter(Activity a, ArrayList<VachnamrutDetails> _menuList) {
            activity = a;
            menuList = _menuList;
            inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return menuList.size();
        }

        /**
         * Returns the position, not the section; the click handler reads menuList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates list_item_1 only when no recycled row is offered; each row shows just one
            // title.
            if (convertView == null)
                view = inflater.inflate(R.layout.list_item_1, null);

            VachnamrutDetails asset = menuList.get(position);
            TextView title = (TextView) view.findViewById(R.id.item_title);

            title.setText(Html.fromHtml(asset.vachnamrutName));

            return view;
        }
    }
}
