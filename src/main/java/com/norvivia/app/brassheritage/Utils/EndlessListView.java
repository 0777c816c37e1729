/*
 * Expected call order: setAdapter, then setLoadMoreAction. Inside onLoadMore the caller calls
 * notifyLoadingStarted(list) before fetching, appends the new page to the adapter's list, then
 * calls onLoadingComplete(list), or showLoadingError on failure. refreshList clears the list and
 * runs the action again from offset 0. A footer spinner is visible while a page is loading.
 */
package com.norvivia.app.brassheritage.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * A ListView that pages: getPosition() is the offset of the next page (items loaded so far) and
 * getDataCount() its size. Scrolling to the last row runs the load-more action, unless a page is loading,
 * the last page came back short, or auto-load is off. The first page is the caller's to load.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    DynamicListAdapter dynamicListAdapter;
    OnLoadMoreListener onLoadMoreListener;
    ProgressBar progressBar;
    /**
     * position counts items received over all pages, dataCount is the page size (20 by default),
     * and startSize is the list size recorded when a load began.
     */
    int position = 0, dataCount = 20, startSize = 0;
    boolean isLoading = false, hasMore = true, autoLoad = true;

    public EndlessListView(Context context) {
        super(context);
        init(context);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        FrameLayout footer = new FrameLayout(context);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        footer.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added in the constructor, so the footer is in place before any setAdapter call; it is
        // not selectable.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    /**
     * Only this overload records the adapter. If an adapter is set through the plain ListAdapter
     * overload, the field stays null and onScroll never loads more.
     */
    public void setAdapter(DynamicListAdapter dynamicListAdapter) {
        this.dynamicListAdapter = dynamicListAdapter;
        super.setAdapter(dynamicListAdapter);
    }

    public void setLoadMoreAction(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        // Setting an action turns auto-load back on, even after disableAutoLoad.
        autoLoad = true;
    }

    public void disableAutoLoad() {
        autoLoad = false;
    }

    /**
     * Both the offset and the page size are returned as strings.
     */
    public String getPosition() {
        return String.valueOf(position);
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public String getDataCount() {
        return String.valueOf(dataCount);
    }

    /**
     * Only this method records startSize. loadMore does not, so the caller must call this before a
     * load for onLoadingComplete to count correctly.
     */
    public void notifyLoadingStarted(ArrayList<?> list) {
        isLoading = true;
        startSize = list.size();
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onLoadingComplete(ArrayList<?> list) {
        // Example: startSize 40 and a list of 60 give added 20, so position becomes 60 and hasMore
        // is true with a page size of 20. If only 12 arrive, hasMore becomes false. A list that
        // shrank adds nothing to position and also ends paging.
        int added = list.size() - startSize;
        position += Math.max(added, 0);
        hasMore = added >= dataCount;
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        if (dynamicListAdapter != null) dynamicListAdapter.notifyDataSetChanged();
    }

    /**
     * Stops paging until refreshList, so a failing server is not asked again on every scroll.
     */
    public void showLoadingError() {
        isLoading = false;
        hasMore = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the adapter's backing list, which is the caller's own list, then loads right away, so
     * the first page after a refresh comes from the load-more action.
     */
    public void refreshList() {
        position = 0;
        hasMore = true;
        isLoading = false;
        if (dynamicListAdapter != null) {
            dynamicListAdapter.arrayList.clear();
            dynamicListAdapter.notifyDataSetChanged();
        }
        loadMore();
    }

    void loadMore() {
        if (onLoadMoreListener == null) return;
        // Setting isLoading before calling the action blocks onScroll from firing a second request
        // while this one runs.
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        onLoadMoreListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The empty-adapter check leaves the first page to the caller instead of loading as soon
        // as the list is shown.
        if (!autoLoad || isLoading || !hasMore || dynamicListAdapter == null || dynamicListAdapter.getCount() == 0) return;
        // totalItemCount includes the footer, so this fires once the footer row is visible. For
        // example, with 20 rows and a footer, first 11 plus 10 visible reaches 21 and loads.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) loadMore();
    }
}
