/*
 * Builds the dashboard home screen: a list of recent lessons read page by page from the local
 * lesson tracker, under a header with a horizontal row of five fixed topics, a bottom sheet
 * listing the same topics, an intro video and a word-of-the-day card. setUpView calls
 * loadMainView, which creates the list adapter, attaches the header built by loadHeader, then
 * loads lessons. topicArrayList is shared by the header row, the bottom sheet and startLesson, so
 * their positions must agree. Swipe-to-refresh, a lesson's options menu and a sticky
 * LessonRefreshEvent all lead to refreshFragment. The video's autoplay count and the cached word
 * of the day persist through managedActivity.global's readrec/saverec store.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.example.jean.jcplayer.JcPlayerView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Events.LessonRefreshEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.LessonCreator.LessonTrackerDbase;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.Object.Topic;
import com.norvivia.app.brassheritage.Object.Word;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.EndlessListView;
import com.norvivia.app.brassheritage.Utils.Entry;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewHomePageFragment extends BaseFragment {
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    RecyclerView recyclerView;
    /**
     * Filled only by loadPage; read by position in startLesson and copied into the bottom sheet
     * each time it opens.
     */
    private final ArrayList<Topic> topicArrayList = new ArrayList<>();
    BottomSheetLayout bottomSheet;
    EndlessListView listView;
    /**
     * Backing list handed to dynamicListAdapter once; loadRecentLessons appends each page to this
     * same instance instead of replacing it.
     */
    final ArrayList<News> newsArrayList = new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    VideoView videoView;
    ImageView playBtn;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs MyRunnable's
     * once-a-second position checks.
     */
    Handler handler = new Handler();
    /**
     * Created lazily by startTimer and then reused, so removeCallbacks in MyRunnable cancels the
     * same instance that was posted.
     */
    MyRunnable myRunnable;
    JcPlayerView jcPlayerView;

    @Override
    public void setUpView(View view) {
        // Builds from the inherited root view rather than the view parameter.
        loadMainView(root);
    }


    View getHeaderView() {
        // Inflated with no parent; loadHeader does all of its wiring before the view is returned
        // to addHeaderView.
        View head = managedActivity.getLayoutInflater().inflate(R.layout.home_header, null);
        loadHeader(head);
        return head;
    }

    private void loadMainView(View root) {
        listView = root.findViewById(R.id.listView);
        // Clearing before the adapter is built means a repeat setUpView starts from an empty list
        // instead of adding duplicate rows.
        newsArrayList.clear();
        swipeRefreshLayout = root.findViewById(R.id.activity_main_swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this::refreshFragment);
        dynamicListAdapter = new DynamicListAdapter(newsArrayList, managedActivity) {
            @Override
            public View setUpView(View view, Object o, int position) {
                News news = (News) o;

                ImageView right_image = view.findViewById(R.id.imageView6);

                // news.getImage() is treated as a local file path; when no file exists there, the
                // thumbnail is hidden instead of loaded.
                File image_file = new File(news.getImage());

                AutoLinkTextView titler = view.findViewById(R.id.titler);
                TextView group_nametv = view.findViewById(R.id.group_nametv);
                group_nametv.setText(news.getGroupName());
                view.findViewById(R.id.share_btn).setOnClickListener(vi -> news.shareLesson(managedActivity));
                // Once the options action completes, the whole fragment refreshes so the list
                // reflects any change.
                view.findViewById(R.id.more_btn).setOnClickListener(vi -> news.showLessonOptions(managedActivity, object -> refreshFragment()));

                titler.setDisableClicks(true);

                // Looks up the group by id and opens it in the callback; the four boolean flags
                // are passed to getGroup unchanged.
                view.findViewById(R.id.group_box).setOnClickListener(v -> { new ActionUtil(managedActivity).getGroup(news.getGroupID(), object -> ((Group) object).viewGroup(managedActivity), false, false, true, false); });
                // Visibility is set again on every bind so that whether the thumbnail shows
                // depends only on this item's file, not on an earlier bind of the same view.
                right_image.setVisibility(View.VISIBLE);
                // The card headline is upper-cased, while the title field below keeps the original
                // case.
                titler.setText(news.getTitle().toUpperCase());
                if (image_file.exists()) {
                    Glide.with(managedActivity).load(image_file).into(right_image);
                } else {
                    right_image.setVisibility(View.GONE);
                }

                TextView title = view.findViewById(R.id.title);
                TextView dater = view.findViewById(R.id.dater);
                TextView subtitle = view.findViewById(R.id.subtitle);


                title.setText(news.getTitle());
                subtitle.setText(news.getExcerpt());
                dater.setText(Global.formatDate(news.getDate()));

                view.setOnClickListener(view1 -> openLesson(news));
                return view;
            }

            @Override
            public int getView(int position, Object o) {
                return R.layout.home_item_card;
            }

            @Override
            public boolean isFiltered(Object o, String item) {
                return false;
            }

        };
        listView.setAdapter(dynamicListAdapter);
        listView.addHeaderView(getHeaderView());
        managedActivity.getMyAccountSingleton().isDemoAccount();
        // The first page loads before the load-more callback is registered.
        loadRecentLessons();
        // EndlessListView calls this when it needs more rows, so each call appends the next page.
        listView.setLoadMoreAction(this::loadRecentLessons);


        // refreshFragment rebuilds the fixed topic row in the header and reloads the lesson list
        // from its first page.
        refreshFragment();
        listView.setNestedScrollingEnabled(true);

    }

    /**
     * Marks loading as started, appends the rows LessonTrackerDbase returns for the list's current
     * position, then reports completion. The query runs synchronously on the calling thread, and
     * the page offset comes only from listView.getPosition().
     */
    private void loadRecentLessons() {
        listView.notifyLoadingStarted(newsArrayList);
        newsArrayList.addAll(new LessonTrackerDbase(managedActivity).getRecentLessons(listView.getPosition()));

        listView.onLoadingComplete(newsArrayList);
    }

    /**
     * A sticky event posted before this subscriber registered is still delivered when it
     * registers. Removing the stored copy stops it from being delivered again on a later
     * registration, so each post triggers one refresh.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LessonRefreshEvent event) {

        LessonRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(LessonRefreshEvent.class);

        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        refreshFragment();

    }

    private void openLesson(News item) {
        item.viewLesson(managedActivity);
    }

    void loadHeader(View root) {
        recyclerView = root.findViewById(R.id.listView);
        // Opens a prefilled message with the app name to a fixed number.
        root.findViewById(R.id.whatsapp_card).setOnClickListener(view -> managedActivity.sendWhatsAppMessage("2340000000000", getString(R.string.app_name) + ". I need more help"));
        // Adapter for the header's horizontal topic row; each Topic binds its title and image into
        // options_item_big.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, topicArrayList) {
            @Override
            public void getView(int position, Object object, View view) {
                TextView name = view.findViewById(R.id.name);
                ImageView imager = view.findViewById(R.id.imageView6);
                Topic entry = (Topic) object;
                name.setText(entry.getTitle());
                imager.setImageResource(entry.getImageResource());
                // The bind-time position indexes topicArrayList; loadPage always rebuilds the same
                // five topics in the same order, so positions stay valid.
                view.setOnClickListener(view1 -> startLesson(position));
            }

            @Override
            public int getLayout() {
                return R.layout.options_item_big;
            }

            @Override
            public boolean isFiltered(Object object, String text) {

                return false;
            }

        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        // Fills topicArrayList and notifies the adapter that was just attached, so the row has
        // items on first draw.
        loadPage();
        setUpVideo(root);
        bottomSheet = root.findViewById(R.id.bottomsheet);
        // The sheet view is inflated again on each tap, so it lists whatever topicArrayList holds
        // at that moment.
        root.findViewById(R.id.clicker).setOnClickListener(view -> bottomSheet.showWithSheetView(getTransactionSheet()));
        // Holds the date of the last successful word fetch, compared case-insensitively with
        // Global.getDate().
        String last_save = managedActivity.global.readrec("word_of_day", "");
        jcPlayerView = root.findViewById(R.id.jcplayer);
        // An AtomicReference lets the callback lambda replace the value, because a local captured
        // by a lambda must be effectively final.
        AtomicReference<String> mainWord = new AtomicReference<>(managedActivity.global.readrec("word_of_day_content", ""));
        // Fetch a new word only once per day; otherwise reuse the cached one
        if (!last_save.equalsIgnoreCase(Global.getDate())) {
            // The date and content are saved only on success, so on a given day later header
            // builds reuse the cached word. After a failed request nothing is saved and the word
            // is not shown, so the next header build tries again.
            getWordOfTheDay(response -> {
                mainWord.set((String) response);
                managedActivity.global.saverec("word_of_day", Global.getDate());
                managedActivity.global.saverec("word_of_day_content", mainWord.get());
                showWordOfDay(mainWord.get(), root);
            });
        } else {
            showWordOfDay(mainWord.get(), root);
        }
    }

    private void startLesson(int position) {
        // Both the header row and the bottom-sheet list are built in topicArrayList order, so
        // either one's position selects the same topic.
        Topic topic = topicArrayList.get(position);
        // The topic opens only through checkExpiration's callback, so whether and when it opens is
        // decided by managedActivity.
        managedActivity.checkExpiration(true, object -> topic.viewTopic(managedActivity));
    }

    /**
     * Creates one Entry per topic in topicArrayList order, each with a fixed prompt as its
     * subtitle and a no-op side-click listener. Tapping a row dismisses the sheet first and then
     * starts the lesson at that position.
     */
    private View getTransactionSheet() {
        View view = LayoutInflater.from(managedActivity).inflate(R.layout.my_examlist_sheet_layout, bottomSheet, false);
        ListView listView = view.findViewById(R.id.listView);
        ArrayList entries = new ArrayList<>();
        for (Topic entry : topicArrayList) {
            entries.add(new Entry(entry.getTitle(), "Tap to start lesson", entry.getImageResource()).setOnSideClickListener(() -> {
            }));
        }
        listView.setAdapter(new

                DynamicListAdapter(entries, managedActivity) {
                    @Override
                    public View setUpView(View view, Object o, int position) {
                        Entry entry = (Entry) o;
                        TextView name = view.findViewById(R.id.name);
                        TextView subtitle = view.findViewById(R.id.subtitle);

                        ImageView imager = view.findViewById(R.id.imager);
                        imager.setImageResource(entry.getImage());

                        name.setText(entry.getText());
                        subtitle.setText(entry.getSubtitle());
                        view.setOnClickListener(view1 -> {
                            bottomSheet.dismissSheet();
                            startLesson(position);
                        });

                        return view;
                    }

                    @Override
                    public int getView(int position, Object o) {
                        return R.layout.report_list_item;
                    }

                    @Override
                    public boolean isFiltered(Object o, String item) {
                        return false;
                    }
                });
        return view;

    }

    private void setUpVideo(View view) {
        videoView = view.findViewById(R.id.video_view);
        // Points at a video bundled in the app's raw resources, addressed through an
        // android.resource URI made from the package name and resource id.
        String path = "android.resource://" + managedActivity.getPackageName() + "/" + R.raw.afro_client_presentation;
        videoView.setVideoURI(Uri.parse(path));
        playBtn = view.findViewById(R.id.playBtn);
        // Toggles playback and swaps the icon so that it shows the action the next tap will
        // perform.
        playBtn.setOnClickListener(view1 -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                playBtn.setImageResource(R.drawable.mviewer_videoplay);
            } else {
                videoView.start();
                playBtn.setImageResource(R.drawable.ic_pause_white);
            }
        });
        // Autoplay the intro video only for the first few times
        videoView.setOnPreparedListener(mp -> {
            // The stored count is read before and after starting. For example, with "2" stored, 2
            // < 3, so the video starts and "3" is saved. At the next prepare, 3 is not < 3, so
            // only the play icon is shown.
            if (playCount() < 3) {
                videoView.start();
                // Begins the once-a-second polling by which MyRunnable stops the autoplay early.
                startTimer();
                managedActivity.global.saverec("play_count", String.valueOf(playCount() + 1));
            } else {
                playBtn.setImageResource(R.drawable.mviewer_videoplay);
            }
        });
    }

    int playCount() {
        // Defaults to "0" when nothing has been saved yet; parsing is left to
        // Global.getIntegerValue.
        return Global.getIntegerValue(managedActivity.global.readrec("play_count", "0"));
    }

    void startTimer() {
        if (myRunnable == null)
            myRunnable = new MyRunnable();
        // Reposting the single shared instance means one removeCallbacks on it clears any pending
        // post.
        handler.postDelayed(myRunnable, 1000);

    }

    /**
     * Applies progress both as the player's left and right gain and as the music stream's volume
     * index. The player is also set to loop, and FLAG_PLAY_SOUND asks the system to play its
     * volume-change sound.
     */
    public void enableSound(int progress, MediaPlayer mp) {
        final float volume = (float) progress;

        mp.setVolume(volume, volume);
        mp.setLooping(true);

        AudioManager mAudioManager = (AudioManager) managedActivity.getSystemService(Context.AUDIO_SERVICE);
        int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * The card is made visible before parsing. If Word.parse or get(0) throws, the exception is
     * swallowed and the label and tap handler are not set. Tapping the card plays the first parsed
     * word through the header's jcPlayerView.
     */
    private void showWordOfDay(String mainWord, View view) {
        try {
            view.findViewById(R.id.dayword).setVisibility(View.VISIBLE);
            Word word = Word.parse(mainWord).get(0);
            TextView viewById = view.findViewById(R.id.word_text);
            viewById.setText("Word of the day - \"" + word.getWord() + "\"");
            view.findViewById(R.id.dayword).setOnClickListener(view1 -> managedActivity.playWord(jcPlayerView, word));
        } catch (Exception e) {
        }
    }

    /**
     * Requests a random word with the current user's id and no progress display. The raw response
     * goes straight to onSuccess, and errors are ignored.
     */
    void getWordOfTheDay(OnActionCompleteListener onSuccess) {
        InternetReader dataExchanger = new InternetReader(managedActivity);
        dataExchanger.setUrl("newfunctions.php?getrandomword=true");
        dataExchanger.addParams("myid", managedActivity.getCurrentUser().getId());
        dataExchanger.setShowProgress(false);
        dataExchanger.setProgressMessage("Loading account details");
        dataExchanger.setOnInternetCompleteListener(onSuccess::onComplete);
        dataExchanger.setOnErrorListener(internetError -> {

        });
        dataExchanger.start();
    }

    /**
     * Rebuilds the five fixed topics, each with a server id, title and drawable, in the order the
     * row and the sheet depend on. Clearing first keeps repeated calls from duplicating entries,
     * and the closing notifyDataSetChanged redraws the header row.
     */
    void loadPage() {
        topicArrayList.clear();


        Topic audioLessons = new Topic();
        audioLessons.setId("30");
        audioLessons.setTitle("Audio Lessons for Schools");
        audioLessons.setImageResource(R.drawable.skills);
        topicArrayList.add(audioLessons);

        Topic videoLessons = new Topic();
        videoLessons.setId("1");
        videoLessons.setTitle("Video Lessons for Schools");
        videoLessons.setImageResource(R.drawable.stars_default);
        topicArrayList.add(videoLessons);

        Topic personalLearning = new Topic();
        personalLearning.setId("23");
        personalLearning.setTitle("Personal Learning");
        personalLearning.setImageResource(R.drawable.stars_default_2);
        topicArrayList.add(personalLearning);

        Topic assessment = new Topic();
        assessment.setId("31");
        assessment.setTitle("Assessment");
        assessment.setImageResource(R.drawable.stack_default);
        topicArrayList.add(assessment);

        Topic mySchool= new Topic();
        mySchool.setId("25");
        mySchool.setTitle("My School");
        mySchool.setImageResource(R.drawable.myschool);
        topicArrayList.add(mySchool);

        dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshFragment() {
        try {
            loadPage();
            listView.refreshList();
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getLayout() {
        return R.layout.home_fragment_new;
    }

    // Pauses the intro video once it has played past five seconds
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            // The position is in milliseconds and integer division truncates it to seconds. For
            // example, 5999 ms gives 5, so polling continues, while 6000 ms gives 6 and the video
            // pauses. It therefore stops at the first check at or after six seconds.
            if (videoView.getCurrentPosition() / 1000 > 5) {
                // Clears any pending post of this runnable; this branch does not repost, so
                // polling ends here.
                handler.removeCallbacks(myRunnable);
                videoView.pause();
                playBtn.setImageResource(R.drawable.mviewer_videoplay);
            } else handler.postDelayed(myRunnable, 1000);
        }
    }

}
