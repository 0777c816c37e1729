/*
 * Every row uses one layout, so onCreateViewHolder inflates getLayout() and onBindViewHolder
 * passes the position, item and row view to getView for binding. Items are read straight from the
 * caller's list, so the caller must notify the adapter after changing that list. The helper
 * methods return a layout manager for the list, built with the activity's context.
 */
package com.norvivia.app.brassheritage.Utils;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.ArrayList;

/**
 * A recycler adapter over the caller's own list: every row is inflated from getLayout() and bound by getView.
 */
public abstract class DynamicRecyclerAdapter extends RecyclerView.Adapter<DynamicRecyclerAdapter.ViewHolder> {
    ManagedActivity managedActivity;
    /**
     * The caller's list, stored by reference; getItemCount and binding read it live.
     */
    ArrayList<?> arrayList;

    public DynamicRecyclerAdapter(ManagedActivity managedActivity, ArrayList<?> arrayList) {
        this.managedActivity = managedActivity;
        this.arrayList = arrayList;
    }

    public abstract int getLayout();

    public abstract void getView(int position, Object item, View itemView);

    public abstract boolean isFiltered(Object item, String query);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is always the default and every holder
        // shares getLayout().
        return new ViewHolder(LayoutInflater.from(managedActivity).inflate(getLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getView receives the bare item view and must find and fill its child views on every
        // bind, because the holder caches nothing.
        getView(position, arrayList.get(position), holder.itemView);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public RecyclerView.LayoutManager getHorizontalLayoutManager() {
        return new LinearLayoutManager(managedActivity, LinearLayoutManager.HORIZONTAL, false);
    }

    public RecyclerView.LayoutManager getVerticalLayoutManager() {
        return new LinearLayoutManager(managedActivity, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * spans[0] columns in portrait, spans[1] in landscape.
     */
    public RecyclerView.LayoutManager getDynamicGridLayoutManager(int[] spans) {
        // Orientation is read once, when the manager is created, so a new manager is needed for
        // the column count to change after a rotation.
        boolean landscape = managedActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Example: spans {2, 3} gives 2 columns in portrait and 3 in landscape; a one-element
        // array such as {2} gives 2 in both orientations.
        return new GridLayoutManager(managedActivity, landscape && spans.length > 1 ? spans[1] : spans[0]);
    }

    /**
     * Holds only the item view; it caches no child views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
