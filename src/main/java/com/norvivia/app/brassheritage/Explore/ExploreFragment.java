/*
 * Shows a three-column grid of explore items loaded from the server, with pull-to-refresh.
 * setUpView finds the views, builds an adapter over exploreArrayList and schedules the first load;
 * loadPage, swipe refresh and refreshFragment then refill that same list and notify the adapter.
 * Because loadPage uses the adapter and the refresh layout, setUpView has to run before any load.
 * Each tapped cell passes a fixed path to streamSideVideo.
 */
package com.norvivia.app.brassheritage.Explore;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ExploreFragment extends BaseFragment {

    private final ArrayList<Explore> exploreArrayList = new ArrayList<>();

    DynamicRecyclerAdapter dynamicRecyclerAdapter;



    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;


    /**
     * Copies the raw resource to the path only when no file is there yet, so an existing file is
     * never overwritten. Missing parent folders are created first. Data moves in 1024-byte chunks,
     * so a 2500-byte resource is written as 1024, 1024 and 452 bytes. The loop stops when read
     * returns -1 at the end of the stream.
     */
    public void CopyRAWtoSDCard(int id, String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            byte[] buff = new byte[1024];
            int read = 0;
            // Both streams are closed by the try, so they are released even when opening the
            // output or a write throws.
            try (InputStream in = getResources().openRawResource(id);
                 FileOutputStream out = new FileOutputStream(path)) {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            }
        }
    }

    public boolean streamSideVideo(String video){



       return true;
    }




    @Override
    public void setUpView(View view) {

        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.listView);


        // The adapter holds this fragment's own list instance, so loadPage has to change that list
        // in place rather than assign a new one.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity,exploreArrayList) {
            @Override
            public void getView(int i, Object o, View view) {

                TextView name = view.findViewById(R.id.name);

                name.setText(((Explore)o).getTitle());

                CardView card= view.findViewById(R.id.card);
                // The card is resized on every bind to a square one third of
                // managedActivity.getWidth(); a width of 1080 gives 360 by 360, which matches the
                // three grid spans.
                card.getLayoutParams().width = ExploreFragment.this.managedActivity.getWidth()/3;
                card.getLayoutParams().height = ExploreFragment.this.managedActivity.getWidth()/3;

                // Every cell gets the same file, french.mp4 in the external cache folder.
                final String video = new File(ExploreFragment.this.managedActivity.getExternalCacheDir(), "french.mp4").getAbsolutePath();

                view.setOnClickListener(v->{
                    streamSideVideo(video);
                });



            }

            @Override
            public int getLayout() {
                return R.layout.explore_item;
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                // Returns false for every item and search string.
                return false;
            }
        };

        // Tells RecyclerView that its own size does not depend on the adapter's contents, so it
        // can skip relayout when items change.
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager mLayoutManager =
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // Lets the staggered layout move items between spans to close gaps that appear as items
        // change.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(dynamicRecyclerAdapter);

        swipeRefreshLayout.setOnRefreshListener(()-> {
            loadPage();
        });


        /**
         * Showing Swipe Refresh animation on activity create
         * As animation won't start on onCreate, post runnable is used
         */
        swipeRefreshLayout.post(
                () -> {
                    swipeRefreshLayout.setRefreshing(true);

                    // load page contents
                    loadPage();
                }
        );







    }

    /**
     * Loads page contents
     */
    void loadPage() {

        // Progress display is off; only the swipe spinner shows the load, and both listeners below
        // turn it off.
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("epifani.php?loadexplore=true");
        reader.addParams("myid",managedActivity.getCurrentUser().getId());
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(response -> {

           // The list is cleared before the parsed items are added, so a refresh replaces the
           // entries instead of appending duplicates.
           exploreArrayList.clear();
           exploreArrayList.addAll(Explore.parse(response));
           dynamicRecyclerAdapter.notifyDataSetChanged();

           swipeRefreshLayout.setRefreshing(false);

        });
        reader.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.start();
    }

    @Override
    public void refreshFragment() {
        try {
            // Repeats the start-up sequence: the spinner is shown inside a posted runnable and the
            // page reloads.
            swipeRefreshLayout.post(
                    () -> {
                        swipeRefreshLayout.setRefreshing(true);

                        // load page contents
                        loadPage();
                    }
            );
        } catch (Exception e) {

        }
    }

    @Override
    public int getLayout() {
        return R.layout.explore_fragment;
    }
}
