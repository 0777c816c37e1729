/*
 * Shows a home feed: a header view above an endless list of recent lessons, read page by page from
 * a local LessonTrackerDbase and shown as news cards. Loading is driven by the list's load-more
 * callback calling loadRecentLessons. The clearBeforeLoad flag turns the next such call into a
 * reset of the list instead of a query. A swipe, an options action on a card, the empty-layout
 * button or a sticky LessonRefreshEvent all start that reset through refreshFragment.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Events.LessonRefreshEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.LessonCreator.LessonTrackerDbase;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.EndlessListView;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleDashboardFragment extends BaseFragment {

    EndlessListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    DynamicListAdapter dynamicListAdapter;
    final ArrayList<News> newsArrayList = new ArrayList<>();

    /**
     * Set by refreshFragment and consumed by the next loadRecentLessons call, which then only
     * resets the list.
     */
    boolean clearBeforeLoad=false;
    View headerView;

    private void loadEmptyLayout() {
        TextView empty = root.findViewById(R.id.empty_top);
        TextView emptyBottom = root.findViewById(R.id.empty_bottom);

        empty.setText("You're missing out on the latest posts");
        emptyBottom.setText("Tap to refresh page");
        root.findViewById(R.id.signup).setOnClickListener(r->refreshFragment());
    }

    /**
     * The list starts empty, and the empty layout's refresh button is wired but hidden. The
     * adapter and load-more action are set before the first loadRecentLessons call. Because
     * clearBeforeLoad is still false at that point, the call queries page listView.getPosition()
     * right away. The header is added last.
     */
    @Override
    public void setUpView(View v) {
        listView = v.findViewById(R.id.listView);
        newsArrayList.clear();
        loadEmptyLayout();
        root.findViewById(R.id.signup).setVisibility(View.GONE);

        swipeRefreshLayout = v.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                this::doTotalRefresh
        );

        loadList();
        loadRecentLessons();

        Log.d("asdlfkajsdfasfdasf","adding header view222");
        loadHeader();

    }

    private void loadHeader() {
        Log.d("asdlfkajsdfasfdasf","adding header view");

        MarketPlaceHeaderView h = new MarketPlaceHeaderView(managedActivity);
        headerView = h.getHeader();
        listView.addHeaderView(headerView);
    }

    private void loadList() {
        dynamicListAdapter = new DynamicListAdapter(newsArrayList,managedActivity) {
            @Override
            public View setUpView(View view, Object o, int i) {
                // The cover is first made visible, so a reused row that was hidden shows again. It
                // stays visible only when the getImage path names an existing local file, and is
                // hidden again otherwise.
                News news = (News) o;
                ImageView coverImage = view.findViewById(R.id.imageView6);
                File img = new File(news.getImage());

                AutoLinkTextView autoLinkTextView = view.findViewById(R.id.titler);
                TextView groupName = view.findViewById(R.id.group_nametv);

                groupName.setText(news.getGroupName());

                View share = view.findViewById(R.id.share_btn);
                share.setOnClickListener(r->news.shareLesson(managedActivity));

                View more = view.findViewById(R.id.more_btn);
                more.setOnClickListener(r->news.showLessonOptions(managedActivity, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object type) {
                        refreshFragment();
                    }
                }));


                autoLinkTextView.setDisableClicks(true);

                View groupBox = view.findViewById(R.id.group_box);
                // Looks up the group by id through ActionUtil and opens it. The callback casts its
                // result to Group, so it expects nothing else.
                groupBox.setOnClickListener(r->{
                    new ActionUtil(managedActivity).getGroup(news.getGroupID(), new OnActionCompleteListener() {
                        @Override
                        public void onComplete(final Object myGroup) {
                            ((Group) myGroup).viewGroup(managedActivity);
                        }
                    }, false, false, true, false);
                });

                coverImage.setVisibility(View.VISIBLE);
                autoLinkTextView.setText(news.getTitle().toUpperCase());
                if (img.exists()) {
                    Glide.with(managedActivity).
                            load(img).
                            into(coverImage);
                } else {
                    coverImage.setVisibility(View.GONE);
                }


                TextView title = view.findViewById(R.id.title);
                TextView date = view.findViewById(R.id.dater);
                TextView excerpt = view.findViewById(R.id.subtitle);

                title.setText(news.getTitle());
                excerpt.setText(news.getExcerpt());

                String timestamp = news.getDate();
                String dateview = Global.formatDate(timestamp);
                date.setText(dateview);
                view.setOnClickListener(r->openLesson(news));
                return view;
            }

            @Override
            public int getView(int i, Object o) {
                return R.layout.home_item_card_new;
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);
        // Each further page goes through loadRecentLessons, which appends to newsArrayList.
        listView.setLoadMoreAction(() -> loadRecentLessons());
        listView.setNestedScrollingEnabled(true);
    }

    private void openLesson(News news) {
        news.viewLesson(managedActivity);
    }


    /**
     * Swipe handler; it sets the same flag that refreshFragment sets again, so a swipe and a
     * direct refresh behave alike.
     */
    public void doTotalRefresh(){
        Log.d("asdafsdfjalsdkfasd","about to reload page");
        clearBeforeLoad=true;
        refreshFragment();
    }
    @Override
    public void refreshFragment() {
        clearBeforeLoad = true;
        swipeRefreshLayout.post(() -> {
            Log.d("asdafsdfjalsdkfasd","refreshing fragment");
            swipeRefreshLayout.setRefreshing(true);
            loadRecentLessons();
        });
    }

    /**
     * The query runs synchronously on the calling (main) thread. Results are appended, and the
     * page is taken from listView.getPosition(); a refresh first empties the list and starts again
     * from the first page.
     */
    private void loadRecentLessons() {
        // With the flag set, this call only clears the flag and resets the list; no rows are read
        // on this call.
        if (clearBeforeLoad) {
            clearBeforeLoad = false;
            listView.refreshList();
            return;
        }
        // The append is bracketed by notifyLoadingStarted and onLoadingComplete on the same
        // backing list. The spinner is stopped only on this path, not on the reset path above.
        listView.notifyLoadingStarted(newsArrayList);
        LessonTrackerDbase lessonTrackerDbase = new LessonTrackerDbase(managedActivity);
        newsArrayList.addAll(lessonTrackerDbase.getRecentLessons(listView.getPosition()));
        listView.onLoadingComplete(newsArrayList);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sticky delivery hands this subscriber a LessonRefreshEvent even if it was posted before
     * registration. Removing the stored sticky copy stops it being delivered again on a later
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LessonRefreshEvent event) {
        LessonRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(LessonRefreshEvent.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        refreshFragment();
    }


    @Override
    public int getLayout() {
        return R.layout.marketplace_fragment_dashboard;
    }
}
