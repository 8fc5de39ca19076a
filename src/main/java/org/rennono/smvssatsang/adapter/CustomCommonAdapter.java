/*
 * Turns a list of MenuDetails into list_item_1 rows. getCount and getView read the list passed to
 * the constructor by position, and the field holds that same list object, so changes made to it
 * elsewhere are read on the next redraw. getItem and getItemId both return the position, so a
 * click handler has to look the entry up in its own list.
 */
package org.rennono.smvssatsang.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rennono.smvssatsang.R;
import org.rennono.smvssatsang.model.MenuDetails;

/**
 * One list_item_1 row per entry, its Name shown as HTML; getItem returns the position, as the
 * other adapters do.
 */
public class CustomCommonAdapter extends BaseAdapter {

    ArrayList<MenuDetails> menuList;
    private LayoutInflater inflater = null;
    private Activity activity;

    public CustomCommonAdapter(Activity a, ArrayList<MenuDetails> _menuList) {
        activity = a;
        menuList = _menuList;
        // The inflater is looked up once from the activity and then reused for every row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is, and only a missing one is inflated. The title is set
        // again below in both cases, so no text from an earlier row is left behind.
        if (convertView == null)
            view = inflater.inflate(R.layout.list_item_1, null);

        MenuDetails menuItem = menuList.get(position);
        TextView title = (TextView) view.findViewById(R.id.item_title);

        // Name is parsed as HTML, so tags and entities in it are rendered, not shown as written.
        title.setText(Html.fromHtml(menuItem.Name));

        return view;
    }
}
