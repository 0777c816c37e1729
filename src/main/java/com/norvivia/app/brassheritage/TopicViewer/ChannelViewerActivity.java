/*
 * Shows the channels (groups) of one topic in a two-column staggered grid. The topic comes from
 * the "data" intent extra. `refreshUI` first loads, for school logins, the school's course list
 * into `courseData`, and only then calls `loadPage`, so the availability checks run against fresh
 * data. `loadPage` fetches the topic's channels and rebuilds `groupArrayList` with a spacer entry
 * (id "-1") at the front. Row binding hides the spacer's content, and for school users it marks
 * channels missing from `courseData` and blocks opening them.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.Object.Topic;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelViewerActivity extends ManagedActivity {
    Topic currentTopic;
    public DynamicRecyclerAdapter dynamicRecyclerAdapter;
    RecyclerView recyclerView;
    public final ArrayList<Group> groupArrayList =new ArrayList<>();
    JSONArray courseData;
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_viewer);
        try {
            currentTopic=new Topic(new JSONObject(getIntent().getStringExtra("data")));
            setTitle(currentTopic.getTitle());
        }
        catch (Exception ex){}
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);

        recyclerView=(RecyclerView)findViewById(R.id.listView);
        dynamicRecyclerAdapter=new DynamicRecyclerAdapter(this, groupArrayList) {
            @Override
            public void getView(int position, Object listData, View view) {
                TextView name=(TextView)view.findViewById(R.id.name);
                ImageView imageView=(ImageView)view.findViewById(R.id.imageView6);

                final Group group=(Group)listData;
                name.setText(group.getName());
                // Shows a fixed drawable while the channel image loads from its URL.
                global.loadWebImage(imageView,group.getImageUrl(),R.drawable.one_direction_blur, ChannelViewerActivity.this);

                view.setOnClickListener(v -> {
                    // the "-1" entry is a spacer item
                    if (group.getId().equalsIgnoreCase("-1")){
                        return;
                    }

                    // School users can open only channels whose id appears in the school's course
                    // list.
                    if (isSchoolLogin() && !isCourseAvailable(group)){
                        showAlert("This lesson is not available for your school");
                        return;
                    }

                    group.viewGroup(ChannelViewerActivity.this);

                });
                // Spacer rows show only the buffer view, while real channels show their two
                // content views.
                view.findViewById(R.id.buffer).setVisibility(group.getId().equalsIgnoreCase("-1")?View.VISIBLE:View.GONE);
                view.findViewById(R.id.main_view).setVisibility(group.getId().equalsIgnoreCase("-1")?View.GONE:View.VISIBLE);
                view.findViewById(R.id.main_view2).setVisibility(group.getId().equalsIgnoreCase("-1")?View.GONE:View.VISIBLE);
                if (isSchoolLogin()) {
                    view.findViewById(R.id.school_message).setVisibility(isCourseAvailable(group) ? View.GONE : View.VISIBLE);

                }

            }

            @Override
            public int getLayout() {
                return R.layout.group_item_medium_long;
            }

            @Override
            public boolean isFiltered(Object key, String query) {
                return false;
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        refreshUI();
        loadExtraData();
    }

    /**
     * Does a linear, case-insensitive match of each entry's "course_id" against the group id;
     * entries without that key are skipped by the inner catch. For example, with
     * `[{"course_id":"12"}]` a group id "12" gives true and "7" gives false. If `courseData` is
     * still null, the outer catch yields false, so every channel reads as unavailable.
     */
    private boolean isCourseAvailable(Group group) {
        try {
            for(int t=0;t<courseData.length();t++) {
                try {
                    if (courseData.getJSONObject(t).getString("course_id").equalsIgnoreCase(group.getId()))
                        return true;

                } catch (JSONException e) {}
            }
        }
        catch (Exception ex){}
        return false;
    }

    @Override
    public void refreshUI() {
        try {
            // Posting defers the work until the layout is attached, so the refresh spinner shows
            // reliably even when called from `onCreate`.
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                if (isSchoolLogin()) {
                    ActionUtil actionUtil=new ActionUtil(this);
                    actionUtil.getDictionCourses(getCurrentSchoolSingleton().getId(), response -> {
                        try {
                            // If the reply is not a JSON array, `courseData` keeps its previous
                            // value, and the page still loads.
                            courseData =new JSONArray((String) response);
                        } catch (JSONException e) {

                        }
                        loadPage();
                    });
                }
                else loadPage();
            });
        }
        catch (Exception ex){}
    }

    public void loadExtraData() {

    }

    public void loadPage() {
        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("newfunctions.php?getdesktopchannels=true");
        reader.addParams("id", currentTopic.getId());
        reader.addParams("fullurl","true");
        // The swipe spinner already signals loading, so the reader's own progress display is
        // turned off.
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading song details");
        reader.setOnInternetCompleteListener(result -> {
            try {
                groupArrayList.clear();
                // The spacer is inserted before the parsed channels, so it always sits at position
                // 0 after a successful load.
                Group g=new Group();
                g.setId("-1");
                groupArrayList.add(g);
                groupArrayList.addAll(Group.parse(result));
                dynamicRecyclerAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {

            }
        });
        reader.setOnErrorListener(error ->  {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });

        // The cache key includes the topic id, so each topic has its own cached channel list.
        reader.loadFromCache("getdesktopchannels=true"+currentTopic.getId(),false, false);

    }
}
