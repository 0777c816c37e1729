/*
 * Searches for lessons by the typed query and shows two result sets: matching groups in a header
 * carousel above a list of matching lessons. A search can start from the find button, the keyboard
 * action, a pull-to-refresh or a tap on the empty view. It first fetches groups and fetches
 * lessons only when that request ends, whether or not it succeeded. Both result lists are fields
 * mutated in place and bound to their adapters. loadEmptyLayout runs after each lesson request and
 * decides from their sizes what is visible and how the carousel is laid out.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LessonFinderActivity extends ManagedActivity {

    ListView listView;
    EditText search_box;
    View headerView;
    /**
     * Read from the "picker_mode" intent extra, defaulting to false; LessonListAdapter checks it
     * on each row tap to return the chosen lesson instead of opening it.
     */
    boolean pickerMode;

    DynamicListAdapter dynamicListAdapter;
    RecyclerView recyclerView;
    /**
     * Backs the group carousel adapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the current results.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;



    /**
     * True while the carousel scrolls sideways; set by loadEmptyLayout and read when each group
     * card is bound, to choose its width.
     */
    boolean isHorizontalRecycler = true;
    /**
     * Backs the lesson list adapter and, like groupArrayList, is only mutated in place; its size
     * also drives the empty view and the header's bottom label.
     */
    final ArrayList<News> newsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_finder);

        setTitle("Find Lessons");
        listView = (ListView) findViewById(R.id.listView);
        // The signup view serves as the empty-results panel and stays hidden until a lesson search
        // has finished.
        findViewById(R.id.signup).setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout)
                findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);
        // The list adapter is created before the header is attached, and search_box is looked up
        // last; refreshUI reads search_box, which exists only after setUpSearch.
        loadList();
        setUpHeader();
        setUpSearch();
        pickerMode = getIntent().getBooleanExtra("picker_mode", false);
        findViewById(R.id.find_btn).setBackgroundColor(getRealColor(R.color.colorPrimary));

    }

    @Override
    public void refreshUI() {
        // An empty query makes no request. Whitespace passes this check but is trimmed before
        // sending, so the server then receives an empty query.
        if(search_box.getText().length() < 1)return;
        // Posting to the layout lets the spinner appear even right after creation. The lesson
        // search starts only from the group search's completion callback, so the two requests run
        // one after the other, and only findQuery turns the spinner off.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            findGroups(result -> findQuery());
        });
    }

    void setUpHeader() {
        // The header is inflated once and reused; removing it before adding keeps repeated calls
        // from stacking copies on the list, and any exception from the removal is ignored.
        if(headerView == null){
            headerView = getLayoutInflater().inflate(R.layout.group_finder_layout, null);
        }
        try {
            listView.removeHeaderView(headerView);
        }catch (Exception e){}
        listView.addHeaderView(headerView);

        headerView.setOnClickListener(view -> {


        });

        // Stays hidden until loadEmptyLayout finds at least one group.
        headerView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) headerView.findViewById(R.id.recycler);
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(LessonFinderActivity.this, groupArrayList) {
            @Override
            public void getView(int index, Object object, View convertView) {
                Group group = (Group) object;
                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imager);
                View padlock = convertView.findViewById(R.id.padlock);
                padlock.setVisibility(View.GONE);

                global.loadWebImage(imageView, group.getImageUrl(), R.drawable.one_direction_blur, LessonFinderActivity.this);

                textView.setText(group.getName());
                convertView.setOnClickListener(view -> group.viewGroup(LessonFinderActivity.this));

                // Vertical cards fill the width from getWidth() less 20dp; horizontal cards use a
                // fixed 250dp.
                if (!isHorizontalRecycler) {
                    convertView.findViewById(R.id.cardView).getLayoutParams().width = getWidth() - Util.dpToPx(getResources(), 20);
                } else {
                    convertView.findViewById(R.id.cardView).getLayoutParams().width = Util.dpToPx(getResources(), 250);

                }

            }

            @Override
            public int getLayout() {
                return R.layout.course_list_item_image_search;
            }

            // No group is ever filtered out.
            @Override
            public boolean isFiltered(Object object, String constraint) {
                return false;
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        // Starts horizontal; loadEmptyLayout may switch it after each search.
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
    }

    private void setUpSearch() {
        search_box = (EditText) findViewById(R.id.search_box);
        search_box.setHint("Find lessons and courses");
        search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                findViewById(R.id.find_btn).performClick();
                return true;
            }
        });

        search_box.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);

        findViewById(R.id.find_btn).setOnClickListener(view -> refreshUI());
        search_box.requestFocus();
        search_box.findFocus();
    }


    /**
     * Fetches groups matching the trimmed query for the current account. The listener is called
     * with an empty string on both success and error, and refreshUI ignores that argument.
     */
    private void findGroups(OnActionCompleteListener completeListener) {
        InternetReader reader = new InternetReader(LessonFinderActivity.this);
        reader.setFunctionURL("findklacifyvideochannels=true");
        reader.addParams("query", search_box.getText().toString().trim());
        reader.addParams("user_id", getMyAccountSingleton().getId());
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.setShowProgress(false);
        reader.setOnInternetCompleteListener(json -> {
            // Cleared before parsing, so malformed JSON leaves the carousel empty; on a network
            // error the list is not touched and keeps the previous results.
            groupArrayList.clear();
            try {
                groupArrayList.addAll(Group.parse(new JSONArray(json)));
            } catch (JSONException e) {
            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            completeListener.onComplete("");
        });
        reader.setOnErrorListener(error -> completeListener.onComplete(""));
        reader.start();
    }

    /**
     * Fetches lessons for the same query with searchonly set. Both outcomes stop the spinner and
     * rerun loadEmptyLayout.
     */
    private void findQuery() {
        InternetReader reader = new InternetReader(LessonFinderActivity.this);
        reader.setFunctionURL("finddictionlessons=true");

        reader.addParams("query", search_box.getText().toString().trim());
        reader.addParams("searchonly", "true");
        reader.addParams("user_id", getMyAccountSingleton().getId());
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.setShowProgress(false);
        reader.setOnInternetCompleteListener(json -> {
            swipeRefreshLayout.setRefreshing(false);
            newsArrayList.clear();
            // If parsing throws, nothing is added and the list stays empty, which shows the empty
            // view unless groups were found.
            try {
                newsArrayList.addAll(News.parse(json));
            } catch (Exception e) {}
            Log.d("fghjfghjfgjhf", newsArrayList.size() + "<<<<<");
            dynamicListAdapter.notifyDataSetChanged();
            loadEmptyLayout();

        });
        // The lesson list is not cleared here, so earlier results stay on screen alongside the
        // toast.
        reader.setOnErrorListener(s -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyLayout();


        });
        reader.start();
    }

    private void loadList() {
        dynamicListAdapter = new LessonListAdapter(LessonFinderActivity.this, newsArrayList, LessonFinderActivity.this);
        listView.setAdapter(dynamicListAdapter);
    }

    /**
     * Derives visibility from the two list sizes. Example: 2 groups and 0 lessons shows the header
     * with its bottom label hidden, keeps the empty view hidden and switches the carousel to
     * vertical; 0 and 0 shows only the empty view.
     */
    public void loadEmptyLayout() {
        headerView.setVisibility(groupArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.textView_bottom).setVisibility(newsArrayList.size() > 0 ? View.VISIBLE : View.GONE);


        TextView textViewTop = (TextView) findViewById(R.id.empty_top);
        TextView textViewBottom = (TextView) findViewById(R.id.empty_bottom);
        textViewTop.setText("Could not find any lesson");
        textViewBottom.setText("Tap to refresh");


        // Tapping the empty view repeats the search with the current query.
        findViewById(R.id.signup).setOnClickListener(view -> refreshUI());

        findViewById(R.id.signup).setVisibility(newsArrayList.size() > 0 ||
                groupArrayList.size() > 0 ? View.GONE : View.VISIBLE);


        // Only groups found: show them as a vertical list
        if(groupArrayList.size()>0 && newsArrayList.size()==0) {
            recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
            // getView reads this flag when cards are bound, so card width follows the layout
            // manager chosen here.
            isHorizontalRecycler = false;
        } else {
            recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
            isHorizontalRecycler = true;
        }
    }



}
