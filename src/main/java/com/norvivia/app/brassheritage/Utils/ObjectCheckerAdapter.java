package com.norvivia.app.brassheritage.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Rows of label + check box for any objects: the label comes from calling labelMethod on the item and the
 * initial check state from valueMethod (both no-argument getters, found by reflection). Ticking a box calls
 * onObjectChecked; tapping the label is left to the list's item click. The filter matches the label text.
 */
public class ObjectCheckerAdapter extends BaseAdapter implements Filterable {
    ManagedActivity managedActivity;
    ArrayList<?> objects;
    ArrayList<?> shownObjects;
    String labelMethod, valueMethod;
    OnObjectCheckedListener onObjectCheckedListener;
    IdentityHashMap<Object, Boolean> checkedStates = new IdentityHashMap<>();

    public ObjectCheckerAdapter(ManagedActivity managedActivity, ArrayList<?> objects, String labelMethod, String valueMethod, OnObjectCheckedListener onObjectCheckedListener) {
        this.managedActivity = managedActivity;
        this.objects = objects;
        this.shownObjects = objects;
        this.labelMethod = labelMethod;
        this.valueMethod = valueMethod;
        this.onObjectCheckedListener = onObjectCheckedListener;
    }

    static Object call(Object item, String method) {
        try {
            return item.getClass().getMethod(method).invoke(item);
        } catch (Exception e) {
            return null;
        }
    }

    String getLabel(Object item) {
        return String.valueOf(call(item, labelMethod));
    }

    boolean isChecked(Object item) {
        Boolean state = checkedStates.get(item);
        if (state != null) return state;
        Object value = call(item, valueMethod);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    @Override
    public int getCount() {
        return shownObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return shownObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = (int) (12 * managedActivity.getResources().getDisplayMetrics().density);
            row = new LinearLayout(managedActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);
            TextView label = new TextView(managedActivity);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox checkBox = new CheckBox(managedActivity);
            // Not focusable, so a tap on the rest of the row still reaches the list's item click.
            checkBox.setFocusable(false);
            row.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Object item = getItem(position);
        ((TextView) row.getChildAt(0)).setText(getLabel(item));
        CheckBox checkBox = (CheckBox) row.getChildAt(1);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked(item));
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            checkedStates.put(item, checked);
            onObjectCheckedListener.onObjectChecked(item, checked);
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint == null ? "" : constraint.toString().toLowerCase();
                ArrayList<Object> list = new ArrayList<>();
                for (Object item : new ArrayList<>(objects)) {
                    if (getLabel(item).toLowerCase().contains(query)) list.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownObjects = (ArrayList<?>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
