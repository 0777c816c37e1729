/*
 * Rows come from getList(), which is the filtered list while a filter is active and the caller's
 * list otherwise. getFilter builds the matching items off the UI thread, and publishResults swaps
 * them in and redraws. Each row's layout is chosen per item, and a recycled view is reused only if
 * it was inflated from that layout.
 */
package com.norvivia.app.brassheritage.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.ArrayList;

/**
 * A list adapter over the caller's own list: getView gives the row layout for an item, setUpView binds it.
 * The filter keeps the items for which isFiltered answers true; an empty query shows the whole list again.
 */
public abstract class DynamicListAdapter extends BaseAdapter implements Filterable {
    /**
     * Held by reference, not copied: changes the caller makes to its list show up after
     * notifyDataSetChanged, and EndlessListView clears it directly.
     */
    ArrayList<?> arrayList;
    ArrayList<Object> filteredList;
    ManagedActivity managedActivity;

    public DynamicListAdapter(ArrayList<?> arrayList, ManagedActivity managedActivity) {
        this.arrayList = arrayList;
        this.managedActivity = managedActivity;
    }

    /**
     * Returns a layout resource id, not a view; getView below inflates it and also uses it as the
     * tag key.
     */
    public abstract int getView(int position, Object item);

    public abstract View setUpView(View view, Object item, int position);

    public abstract boolean isFiltered(Object item, String query);

    /**
     * A null filteredList means no filter is active.
     */
    ArrayList<?> getList() {
        return filteredList == null ? arrayList : filteredList;
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public Object getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list, so an item's id changes when a filter is
        // applied or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int layout = getView(position, item);
        // Rows may use different layouts, so a recycled view is reused only when it came from the same one.
        if (convertView == null || !Integer.valueOf(layout).equals(convertView.getTag(layout))) {
            convertView = LayoutInflater.from(managedActivity).inflate(layout, parent, false);
            // The tag stores the layout under its own id. For example, a view inflated for layout
            // A has A under key A, so a row needing layout B finds no tag under key B and inflates
            // a fresh view.
            convertView.setTag(layout, layout);
        }
        return setUpView(convertView, item, position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint is treated as an empty query.
                String query = constraint == null ? "" : constraint.toString();
                // For an empty query, results.values stays null, so publishResults sets
                // filteredList to null and the full list returns.
                if (query.length() > 0) {
                    ArrayList<Object> list = new ArrayList<>();
                    // Iterates a snapshot because performFiltering runs on a worker thread, while
                    // the list may change on the UI thread.
                    for (Object item : new ArrayList<>(arrayList)) {
                        if (isFiltered(item, query)) list.add(item);
                    }
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, so swapping the list and notifying here
                // keeps the adapter's changes on that thread.
                filteredList = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
