/*
 * Shows a paged feed of posts in an endless-scrolling list with pull-to-refresh. setUpView wires
 * an adapter that hands layout choice and row filling to ViewGenerator for each post, then loads
 * the first page. Scrolling to the end and refreshFragment both load further pages through
 * loadPage. Each response is parsed into postArrayList, the one list shared by the adapter and the
 * list view, and news posts are split into one post per news item.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.EndlessListView;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessListView listView;
    DynamicListAdapter dynamicListAdapter;
    /**
     * Posts are appended page by page and never removed here, so this list grows as more pages
     * load.
     */
    private final ArrayList<Post> postArrayList = new ArrayList<>();

    @Override
    public void setUpView(View v) {
        this.swipeRefreshLayout = v.findViewById(R.id.activity_main_swipe_refresh_layout);
        this.listView = v.findViewById(R.id.listView);
        ViewGenerator viewGenerator = new ViewGenerator(managedActivity);
        dynamicListAdapter = new DynamicListAdapter(postArrayList, managedActivity) {
            @Override
            public int getView(int i, Object o) {
                // The layout is chosen per post, so different post types can use different row
                // layouts in the same list.
                return viewGenerator.getLayout((Post) o);
            }

            @Override
            public View setUpView(View view, Object o, int i) {
                return viewGenerator.getView((Post) o, view);
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                // Returning false for every post means no post is ever filtered out of the feed.
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);
        listView.setLoadMoreAction(() -> loadPage(true));
        swipeRefreshLayout.setOnRefreshListener(() -> listView.refreshList());
        loadPage(true);
    }

    void loadPage(boolean fromServer) {
        InternetReader parser = new InternetReader(managedActivity);
        parser.setUrl("brassheritage.php?loadposts=true");
        parser.addParams("myid", managedActivity.getCurrentUser().getId());
        parser.addParams("myid", managedActivity.getCurrentUser().getId());
        // The list view supplies the paging window: the position to start from and how many items
        // to fetch.
        parser.addParams("position", listView.getPosition());
        parser.addParams("maximum", listView.getDataCount());
        parser.setShowProgress(false);
        parser.setProgressMessage("Loading account details");
        // The parse sits between notifyLoadingStarted and onLoadingComplete, both given the same
        // list, so EndlessListView sees the list before and after the new posts are added.
        parser.setOnInternetCompleteListener(s -> {
            listView.notifyLoadingStarted(postArrayList);
            parseData(s);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(postArrayList);
        });
        // A failed request stops the refresh spinner and shows the list's loading error, so the
        // user can retry.
        parser.setOnErrorListener(s -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
        });
        parser.start();
    }

    /**
     * A malformed response stops parsing at the bad item and shows "Could not connect". Posts
     * parsed before it stay in the list.
     */
    void parseData(String textData) {
        try {
            JSONArray jsonArray = new JSONArray(textData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Post post = new Post(jsonObject);
                // The type match ignores case, so "News" and "NEWS" are also split.
                if (post.getType().equalsIgnoreCase("news")) {
                    // News posts carry a list of news items, each shown as its own post
                    ArrayList<News> list = (ArrayList<News>) (ArrayList) post.getDataArray();
                    for (News news : list) {
                        postArrayList.add(new Post(news));
                    }
                } else {
                    postArrayList.add(post);
                }
            }
        } catch (JSONException e) {
            managedActivity.toast("Could not connect");
        }
    }

    @Override
    public void refreshFragment() {
        try {
            // Posting to the view's queue sets the spinner and starts the load after pending UI
            // work. If this is called before setUpView, the layout is still null and the resulting
            // exception is swallowed.
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadPage(true);
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getLayout() {
        return R.layout.home_fragment;
    }
}
