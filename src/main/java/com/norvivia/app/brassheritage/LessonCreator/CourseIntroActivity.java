/*
 * Shows a course's intro page and lets the user enrol in it. onCreate reads the course as a Group
 * from the "data" intent extra, then refreshUI (also run on each swipe) rebuilds the list adapter
 * and header and fetches the course's tabs from the server. The response is parsed on a TaskLoader
 * background task into tabs and posts. These replace the contents of the two shared lists on
 * completion, and the header counters are then recomputed from the posts. The subscribe button
 * chains a fee confirmation, subscribeToGroup, addMemberToGroup and a fresh group fetch, then
 * opens the group and closes this screen; a delivered CoursePurchaseEvent ends in the same
 * open-and-finish step.
 */
package com.norvivia.app.brassheritage.LessonCreator;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Events.CoursePurchaseEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.TopicViewer.GroupTab;
import com.norvivia.app.brassheritage.UserAccount.YouCampusWalletActivity;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.TaskLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseIntroActivity extends ManagedActivity {
    ListView listView;
    /**
     * Starts as an empty Group so the getters have an object to work on if the extra cannot be
     * parsed; onCreate and the subscribe flow replace it.
     */
    Group currentGroup = new Group();
    DynamicListAdapter dynamicListAdapter;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list of the adapter built in loadList; both lists are final and only cleared and
     * refilled, so the adapter keeps reading the same list object across refreshes.
     */
    final ArrayList<News> newsArrayList = new ArrayList<>();
    final ArrayList<GroupTab> groupTabArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_intro);

        try {
            // On a JSONException the error is swallowed and currentGroup stays the empty Group set
            // by the field initializer.
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }

        listView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshUI());

        refreshUI();

        // Each step only runs when the one before reports back: subscribeToGroup calls its
        // listener after a successful response and login, and addMemberToGroup calls its listener
        // after the user taps OK on the enrolment alert.
        findViewById(R.id.subscribe_btn).setOnClickListener((vw) -> {
            showAlert("You will be charged " + Global.formatCurrency(currentGroup.getSubscriptionFee()) + " for this transaction", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    subscribeToGroup((results) -> {
                        addMemberToGroup((returns) -> {
                            ActionUtil actionUtil = new ActionUtil(CourseIntroActivity.this);
                            // The group is fetched again so viewGroup opens the record as it
                            // stands after enrolment, and then this screen closes.
                            actionUtil.getGroup(currentGroup.getId(), (object) -> {
                                currentGroup = (Group) object;
                                currentGroup.viewGroup(CourseIntroActivity.this);
                                finish();

                            }, false);
                        });
                    });
                }

                @Override
                public void onCancel() {

                }
            }, "CONTINUE", "CANCEL");

        });

        // The chat button sends a WhatsApp message to the course's phone number, naming the app
        // and the course.
        findViewById(R.id.chat_btn).setOnClickListener((vw) -> sendWhatsAppMessage(currentGroup.getPhoneNumber(), "I need more info on your " + getString(R.string.app_name) + " course - " + currentGroup.getName()));

    }

    /**
     * Kept in a field so loadList can remove the previous header before adding a new one, and so
     * updateLessonCounter can find the counter views inside it.
     */
    View headerView;

    /**
     * Inflates a new header on every call and fills it from currentGroup: the image with a
     * fallback drawable, the name, the short description, the fee formatted by
     * Global.formatCurrency and the owner in upper case. The new view is also stored in
     * headerView.
     */
    View getHeader() {

        headerView = getLayoutInflater().inflate(R.layout.course_intro_header, null);
        ImageView imager = headerView.findViewById(R.id.imager);
        ImageView bookmark_img = headerView.findViewById(R.id.bookmark_img);

        global.loadWebImage(imager, currentGroup.getImageUrl(), R.drawable.one_direction_blur, this);
        TextView namer = headerView.findViewById(R.id.course_name);
        TextView short_desc = headerView.findViewById(R.id.short_desc);
        TextView creator = headerView.findViewById(R.id.creator);
        TextView price = headerView.findViewById(R.id.price);

        short_desc.setText(currentGroup.getShort_desc());
        price.setText(Global.formatCurrency(currentGroup.getSubscriptionFee()));

        namer.setText(currentGroup.getName());

        CircleImageView user_image = headerView.findViewById(R.id.user_image);
        creator.setText(currentGroup.getOwner().toUpperCase());

        headerView.setOnClickListener((view) -> {

        });

        return headerView;
    }

    private void loadList() {
        // Adapter over newsArrayList. Each row uses the curiculum_item layout and shows the post's
        // title and type, and isFiltered returns false for every cell.
        dynamicListAdapter = new DynamicListAdapter(newsArrayList, this) {
            @Override
            public View setUpView(View view, Object cell, int position) {
                News news = (News) cell;

                TextView namer = view.findViewById(R.id.namer);
                TextView topic = view.findViewById(R.id.topic);

                namer.setText(news.getTitle());
                topic.setText(news.getType());

                view.setOnClickListener((view1) -> {
                });

                return view;
            }

            @Override
            public int getView(int position, Object cell) {
                return R.layout.curiculum_item;
            }

            @Override
            public boolean isFiltered(Object cell, String constraint) {
                return false;
            }
        };

        listView.setAdapter(dynamicListAdapter);

        try {
            // Removing the old header first keeps repeated refreshes from stacking headers; any
            // exception thrown by the removal is ignored.
            listView.removeHeaderView(headerView);
        } catch (Exception e) {
        }
        listView.addHeaderView(getHeader());

    }


    @Override
    public void refreshUI() {
        try {

            // Runs on the UI thread through the view's queue. loadList must come before loadPage,
            // because the completion callback uses dynamicListAdapter and updateLessonCounter
            // reads headerView.
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadList();
                loadPage();
            });

        } catch (Exception e) {

        }

    }

    private void loadPage() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("newfunctions.php?getsingledesktopchannel=true");
        internetReader.addParams("id", currentGroup.getId());
        internetReader.addParams("groupid", currentGroup.getId());
        internetReader.addParams("fullurl", "true");
        internetReader.addParams("minimal", "true");
        internetReader.addParams("myid", "21");
        internetReader.addParams("ignoreextra", "true");
        internetReader.addParams("domain", "true");
        internetReader.addParams("smart", "true");
        internetReader.addParams("minimalexport", "true");

        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading song details");
        // The response is expected to be a JSON array whose first object holds channel.tabs; any
        // exception thrown while starting the task is logged and nothing else happens.
        internetReader.setOnInternetCompleteListener((response) -> {
            try {
                Log.d("asflasdlfkasjdflaksdfa", response);

                new TaskLoader(this, new TaskLoader.OnTaskActionCompleteListener() {
                    // Filled on the background thread; the adapter's lists change only in
                    // onComplete, on the main thread.
                    final ArrayList<GroupTab> tabs = new ArrayList<>();
                    final ArrayList<News> posts = new ArrayList<>();

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public Object runTask() {
                        JSONArray jsonArray = null;
                        try {
                            // If the path is missing or the text is not JSON, the exception is
                            // swallowed and jsonArray stays null when it is passed to
                            // GroupTab.parse.
                            jsonArray = new JSONArray(response).getJSONObject(0).getJSONObject("channel").getJSONArray("tabs");
                        } catch (JSONException e) {
                        }

                        tabs.addAll(GroupTab.parse(jsonArray));

                        // Posts are gathered in tab order, and each tab supplies its posts for the
                        // current group id.
                        for (GroupTab groupTab : tabs) {
                            posts.addAll(groupTab.getPostArrayList(currentGroup.getId()));
                        }


                        // The result is not used; onComplete reads the tabs and posts fields
                        // instead.
                        return null;
                    }

                    @Override
                    public void onComplete(Object result) {
                        // Each response replaces the list contents instead of appending to them,
                        // and the adapter is notified at once. The counters read the same list.
                        groupTabArrayList.clear();
                        groupTabArrayList.addAll(tabs);
                        newsArrayList.clear();
                        newsArrayList.addAll(posts);
                        dynamicListAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);

                        // Runs after newsArrayList has been refilled, so the counts match the rows
                        // the list now shows.
                        updateLessonCounter();

                    }

                    @Override
                    public void onPreExecute() {

                    }
                }).start();

            } catch (Exception e) {
                Log.d("asdlfkjasdflkasjdfafd", e.toString());
            }
        });

        // On a connection error the list keeps its previous contents; only the toast is shown and
        // the spinner is stopped.
        internetReader.setOnErrorListener((mess) -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });

        // The cache key is the query flag followed by the group id, so each course has its own
        // cache entry.
        internetReader.loadFromCache("getsingledesktopchannel=true" + currentGroup.getId(), true, false);

    }

    /**
     * Counts posts by type: a type equal to SMARTBOOK in any letter case counts as a learning
     * resource and every other type counts as a video or audio lesson. For example, the types
     * SMARTBOOK, VIDEO and smartbook give 2 resources and 1 video. The revision question count is
     * always set to 0.
     */
    final void updateLessonCounter() {
        int resources = 0;
        int videos = 0;

        for (News news : newsArrayList) {
            if (news.getType().equalsIgnoreCase("SMARTBOOK")) {
                resources++;
            } else {
                videos++;
            }
        }

        TextView resource_count = headerView.findViewById(R.id.resource_count);
        TextView cbt_count = headerView.findViewById(R.id.cbt_count);
        TextView videoo_count = headerView.findViewById(R.id.videoo_count);

        resource_count.setText(Global.formatText(resources, "learning resource"));
        videoo_count.setText(Global.formatText(videos, "video & audio lesson"));
        cbt_count.setText(Global.formatText(0, "revision question"));

    }

    /**
     * Sticky, so an event posted before this subscriber is registered is still delivered. Removing
     * it stops the same purchase from being delivered again to a later subscriber, and the handler
     * then opens the refreshed group and finishes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CoursePurchaseEvent event) {
        CoursePurchaseEvent stickyEvent = EventBus.getDefault().getStickyEvent(CoursePurchaseEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }


        ActionUtil actionUtil = new ActionUtil(this);
        actionUtil.getGroup(currentGroup.getId(), (object) -> {
            Group group = (Group) object;
            group.viewGroup(this);
            finish();
        });

    }

    /**
     * Charges the course fee with the current user as both payer and beneficiary. A response
     * containing "success" triggers Login, and the listener receives "" only in onLoggedIn, so a
     * failed login stops the chain silently. Any other response is shown as an alert that offers
     * to open the wallet screen.
     */
    public void subscribeToGroup(OnActionCompleteListener actionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);

        internetReader.setUrl("schoolfunctions2.php?subscribetogroup=true");

        internetReader.addParams("userid", getMyAccountSingleton().getId());
        internetReader.addParams("beneficiaryid", getMyAccountSingleton().getId());
        internetReader.addParams("amount", currentGroup.getSubscriptionFee());
        internetReader.addParams("groupid", currentGroup.getId());

        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Activating subscription");
        internetReader.setOnInternetCompleteListener((String response) -> {
            if (response.contains("success")) {
                Login(new LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        actionCompleteListener.onComplete("");
                    }

                    @Override
                    public void onFail(String response) {

                    }
                }, true);

            } else {
                showAlert(response, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        startActivity(YouCampusWalletActivity.class);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "FUND WALLET", "CLOSE");
            }

        });

        // A connection failure only shows a toast; the listener is never called, so the enrolment
        // chain stops here.
        internetReader.setOnErrorListener((response) -> {
            toast("Could not connect");
        });

        internetReader.start();
    }

    /**
     * Enrols the current user in the course. Any response that reaches the completion listener
     * counts as success, and the caller's listener runs only when the user taps OK. The request is
     * set up with setParams and setFunctionURL rather than setUrl and addParams.
     */
    public void addMemberToGroup(OnActionCompleteListener actionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);

        internetReader.setOnInternetCompleteListener((response) -> {

            showAlert("You have been enrolled to this course", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    actionCompleteListener.onComplete("");
                }

                @Override
                public void onCancel() {

                }
            }, "OK");

        });

        // The error text itself is shown as the toast, and the listener is not called.
        internetReader.setOnErrorListener((response) -> {
            toast(response);

        });

        Map<String, String> params = new HashMap<>();
        params.put("groupid", currentGroup.getId());
        params.put("userid", getMyAccountSingleton().getId());
        internetReader.setParams(params);
        internetReader.setFunctionURL("addmember=true");
        internetReader.setProgressMessage("Adding you to this course");
        internetReader.setShowProgress(true);
        internetReader.start();
    }

}
