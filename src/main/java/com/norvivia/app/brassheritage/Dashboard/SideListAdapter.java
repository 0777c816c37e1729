package com.norvivia.app.brassheritage.Dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the side drawer, one per dashboard page. The drawer's header is added by MainActivity,
 * so a row's click position is its index plus one.
 */
public class SideListAdapter extends BaseAdapter {
    static final String[] ITEMS = {"Home", "Words", "Profile", "Conversations"};
    MainActivity activity;

    public SideListAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return ITEMS.length;
    }

    @Override
    public Object getItem(int position) {
        return ITEMS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(ITEMS[position]);
        return convertView;
    }
}
