/*
 * Shows one group's lessons in two lists: a horizontal row of tabs from the server, and a vertical
 * list of the selected tab's posts. onCreate parses the group from the "data" extra, builds a
 * Fetch downloader, wires both adapters and calls refreshUI. Its loadPage fills groupTabArrayList,
 * selects the first tab through loadList, then opens either the lesson named in the intent or the
 * last one played. Tapping a simple row routes by type to a notebook gallery, an exam, a reading
 * assessment or playWithExoPlayer, which starts or offers to cancel a download when the file is
 * not on disk, and otherwise plays audio through the JcPlayer or video through a fresh ExoPlayer.
 * Fetch callbacks attach download state to matching posts so rows can redraw progress, and
 * myRunnable polls the player every 100 ms to move both seek bars while isPlaying is set.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcPlayerViewMin;
import com.example.jean.jcplayer.JcStatus;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Dashboard.RecentlyWatchedDbHelper;
import com.norvivia.app.brassheritage.Explore.SqlDownloadHelper;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.CountdownTimer;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.Utils.PostTrackingDbase;
import com.norvivia.app.brassheritage.Utils.TimerTickListener;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonViewerActivity extends ManagedActivity {
    /**
     * dynamicRecyclerAdapter drives the tab row and listRecyclerAdapter the lesson list; the
     * lesson list also takes its vertical layout manager from dynamicRecyclerAdapter.
     */
    DynamicRecyclerAdapter dynamicRecyclerAdapter, listRecyclerAdapter;
    AlertDialog textProviderDialog;
    NoteDbHelper noteDbHelper;
    TextView video_name;
    JcPlayerViewMin jcPlayerView;
    SimpleExoPlayerView smallExoPlayerView, fullExoPlayerView;
    public SimpleExoPlayer exoPlayer;
    ImageView playImageView, backg;
    RecyclerView recyclerView;
    RecyclerView recyclerView2;
    /**
     * Id of the post last played or located by loadThisLesson; loadSimpleList compares it
     * case-insensitively to every row id to tint the matching row.
     */
    String currentVideoId = "";
    /**
     * Read from the "open_lesson" extra; after each page load it decides between
     * loadSelectedLesson and loadLastVideo.
     */
    boolean isOpenLesson = false;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView group_nameTv;
    /**
     * Backing list of listRecyclerAdapter; loadList and deleteLesson change its contents in place
     * and never replace the list, so the adapter keeps seeing the same object.
     */
    final ArrayList<News> newsArrayList = new ArrayList<>();
    Group currentGroup;
    /**
     * Set only by loadList; the lesson list's getView reads isSmartLesson from it to choose
     * between the big card and the simple row.
     */
    GroupTab currentTab;
    PostTrackingDbase dbase;
    /**
     * Created during activity construction on the main thread, so runnable ticks posted here
     * already run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Created on this screen's onCreate; it reads this screen's player views and isPlaying.
     */
    myRunnable runnable;
    /**
     * Gate for seek-bar polling: startSeekbarListener and myRunnable.run both stop when it is
     * false, and the seek-bar touch handlers clear it while the user drags.
     */
    boolean isPlaying = false;
    int counter = 0;
    /**
     * Post the note button edits; playWithExoPlayer sets it before checking whether the file
     * exists, so notes can be taken on a lesson that is still downloading.
     */
    News currentPost;
    /**
     * Backing list of the tab adapter; loadPage rebuilds it on every load and always appends the
     * smart-lesson tab last.
     */
    final ArrayList<GroupTab> groupTabArrayList = new ArrayList<>();
    /**
     * Sentinels that every fetch callback except onProgress passes to updateList; setDownloadState
     * shows "Downloading..." only when the stored rate differs from
     * UNKNOWN_DOWNLOADED_BYTES_PER_SECOND.
     */
    private static final long UNKNOWN_REMAINING_TIME = -1L;
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0L;
    /**
     * One Fetch instance per activity, built in onCreate; its listener is attached in onResume,
     * removed in onPause, and the instance is closed in onDestroy.
     */
    private Fetch fetch;
    static final String FETCH_NAMESPACE = "DownloadListActivity";

    /**
     * Builds the screen. The group comes from the JSON in the "data" extra, and every later step
     * reads currentGroup for its id, name or image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_viewer);
        jcPlayerView = findViewById(R.id.jcplayer);
        backg = findViewById(R.id.backg);
        isOpenLesson = getIntent().getBooleanExtra("open_lesson", false);
        // Created once per activity so that every removeCallbacks and postDelayed call targets the
        // same Runnable and polling never doubles up.
        if (runnable == null) {
            runnable = new myRunnable();
        }
        dbase = new PostTrackingDbase(this);
        Log.d("lasfjlaskdjfasdfasd", "basu is " + dbase.getDbaseSize());
        try {
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }
        global.loadWebImage(backg, currentGroup.getImageUrl(), com.norvivia.app.brassheritage.R.drawable.one_direction_blur, this);
        // At most four downloads run at the same time; the namespace keeps this instance's records
        // apart from Fetch instances that use other namespaces.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(4)
                .setNamespace(FETCH_NAMESPACE)
                .build();
        group_nameTv = findViewById(R.id.group_name);
        video_name = findViewById(R.id.video_name);
        group_nameTv.setText(currentGroup.getName());
        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        recyclerView = findViewById(R.id.listView);
        recyclerView2 = findViewById(R.id.listView2);
        smallExoPlayerView = findViewById(R.id.idExoPlayerVIew2);
        fullExoPlayerView = findViewById(R.id.idExoPlayerVIew3);
        playImageView = findViewById(R.id.playImageView);
        setTitle(currentGroup.getName());
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // A pull-to-refresh reloads the whole page: tabs, lists and the lesson to reopen.
        swipeRefreshLayout.setOnRefreshListener(
                () -> refreshUI()
        );
        // Both adapters must exist before refreshUI, because the page-load callback calls loadList
        // and notifies both of them.
        setUpTopList();
        setUpBottomList();
        refreshUI();
        // setUpFullScreen runs setUpSlider, whose failures are caught, so running it before any
        // player exists leaves the seek bars unchanged.
        setUpFullScreen();
        loadNotes();
    }

    /**
     * The click reads currentPost when the button is tapped, not when it is wired, so the dialog
     * always follows the lesson selected at that moment.
     */
    private void loadNotes() {
        findViewById(R.id.note_taker).setOnClickListener(view -> {
            showNoteProviderDialog(currentPost);
        });
    }

    /**
     * Opens an editor filled with the stored note for post's id and writes the full text back
     * through noteDbHelper.addNote on every keystroke, so the note needs no save step. The dialog
     * is not cancelable, so only the CLOSE button dismisses it, and the text is already stored by
     * then. A null post, meaning nothing has been selected yet, only shows a toast.
     */
    public void showNoteProviderDialog(final News post) {
        if (post == null) {
            toast("Select a lesson first and try again");
            return;
        }
        LayoutInflater liLayoutInflater = LayoutInflater.from(LessonViewerActivity.this);
        // Made lazily on first use and reused by every later dialog.
        if (noteDbHelper == null) noteDbHelper = new NoteDbHelper(this);
        View viewSave = liLayoutInflater.inflate(R.layout.note_provider, null);
        AlertDialog.Builder altDialogBuilder = new AlertDialog.Builder(
                LessonViewerActivity.this);
        EditText inputField = (EditText) viewSave.findViewById(R.id.text);
        TextView news_title = viewSave.findViewById(R.id.news_title);
        news_title.setText(post.getTitle());
        inputField.findFocus();
        inputField.requestFocus();
        // The stored text is set before the watcher is attached, so filling the field does not
        // write the same note straight back.
        inputField.setText(noteDbHelper.getNote(post.getId()));
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteDbHelper.addNote(post, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        altDialogBuilder.setView(viewSave).setPositiveButton("CLOSE", (dialog, which) -> {});
        textProviderDialog = altDialogBuilder.create();
        // Any exception from showing the dialog is ignored; the keyboard is still requested
        // afterwards.
        try {
            textProviderDialog.show();
            textProviderDialog.setCanceledOnTouchOutside(false);
            textProviderDialog.setCancelable(false);
        } catch (Exception e) {
        }
        openKeyboard();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the JSON record that playWithExoPlayer saved under getLastFilePath, parses it into a
     * News only to get its id, and hands that id to loadThisLesson. An empty record, meaning
     * nothing has been played for this group, does nothing, and malformed JSON is ignored.
     */
    private void loadLastVideo() {
        String d = global.readrec(getLastFilePath());
        if (d.length() > 0) {
            try {
                News post = new News(new JSONObject(d));
                loadThisLesson(post.getId());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Tab chips: a selected tab is blue with white text and the others are grey with black text. A
     * click clears every flag, marks the clicked tab, redraws the row to recolor it, and loads
     * that tab's posts.
     */
    private void setUpTopList() {

        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(LessonViewerActivity.this, groupTabArrayList) {
            @Override
            public void getView(int position, Object object, View convertView) {
                TextView nameTv = convertView.findViewById(R.id.name);
                final GroupTab tab = (GroupTab) object;
                nameTv.setText(tab.getName());
                CardView carder = convertView.findViewById(R.id.carder);
                carder.setCardBackgroundColor(getRealColor(tab.isSelected() ? R.color.blue_400 : R.color.grey_300));
                nameTv.setTextColor(getRealColor(tab.isSelected() ? R.color.white : R.color.black));
                convertView.setOnClickListener(v -> {
                    deselectAllTabs();
                    tab.setSelected(true);
                    notifyDataSetChanged();
                    loadList(tab);
                });
            }

            @Override
            public int getLayout() {
                return R.layout.group_tab_item_small;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
    }

    /**
     * Clears every selected flag; each caller then marks one tab, so at most one tab is selected
     * at a time.
     */
    private void deselectAllTabs() {
        for (GroupTab tab : groupTabArrayList)
            tab.setSelected(false);
    }

    /**
     * Each row layout holds two variants. getView hides both and then shows one based on
     * currentTab, because a recycled view may still show the other variant from its previous
     * binding.
     */
    private void setUpBottomList() {
        listRecyclerAdapter = new DynamicRecyclerAdapter(LessonViewerActivity.this, newsArrayList) {
            @Override
            public void getView(int position, Object object, View convertView) {
                convertView.findViewById(R.id.carder).setVisibility(View.GONE);
                convertView.findViewById(R.id.big_table).setVisibility(View.GONE);
                News post = (News) object;
                if (currentTab.isSmartLesson()) {
                    convertView.findViewById(R.id.big_table).setVisibility(View.VISIBLE);
                    loadBigList(position, object, convertView);
                } else {
                    convertView.findViewById(R.id.carder).setVisibility(View.VISIBLE);
                    loadSimpleList(position, object, convertView);
                }
                // The more button is wired for both variants and always opens this screen's lesson
                // options, not News.showLessonOptions.
                convertView.findViewById(R.id.more_button).setOnClickListener(v->{
                    showLessonOptions(post);
                });
            }

            @Override
            public int getLayout() {
                return R.layout.post_item_new;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }
        };
        recyclerView2.setAdapter(listRecyclerAdapter);
        recyclerView2.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
    }

    /**
     * Bottom sheet with "Share Lesson" always present and "Delete Saved Lesson" only when the post
     * is stored offline for the current group.
     */
    private void showLessonOptions(News post) {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("Share Lesson", () -> {
            post.startSharing(LessonViewerActivity.this, currentGroup.getId());
        }));
        if (post.isOffline(LessonViewerActivity.this, currentGroup.getId())) {
            dynamicMenuButtons.add(new DynamicMenuButton("Delete Saved Lesson", () -> {
                deleteLesson(post);
            }));
        }
        showBottomSheet(
                "Lesson options",
                dynamicMenuButtons,
                R.drawable.def_logo
        );
    }

    /**
     * After confirmation, removes the saved record, deletes the post's video file, drops the post
     * from the visible list and redraws. Cancel does nothing.
     */
    private void deleteLesson(News post) {
        showAlert("Delete saved offline lesson?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                new SqlDownloadHelper(LessonViewerActivity.this).deleteLesson(post);
                post.getVideoFilePath(LessonViewerActivity.this, post.getGroupID()).delete();
                toast("Lesson deleted");
                newsArrayList.remove(post);
                listRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        }, "DELETE", "CANCEL");
    }

    /**
     * Binds the smart-lesson card. The thumbnail shows only when news.getImage() names a file that
     * exists locally, and is hidden otherwise. A tap opens the lesson through news.viewLesson, and
     * the more-button callback redraws the list so changes made there appear.
     */
    private void loadBigList(int position, Object object, View convertView) {
        News news = (News) object;
        ImageView imageView6 = convertView.findViewById(R.id.imageView6);
        File temp = new File(news.getImage());
        AutoLinkTextView titlerTv = convertView.findViewById(R.id.titler);
        TextView group_nametv = convertView.findViewById(R.id.group_nametv);
        group_nametv.setText(news.getGroupName());
        convertView.findViewById(R.id.share_btn).setOnClickListener(v -> {
            news.shareLesson(LessonViewerActivity.this);
        });
        convertView.findViewById(R.id.more_btn).setOnClickListener(v -> {
            news.showLessonOptions(LessonViewerActivity.this, policy -> {
                listRecyclerAdapter.notifyDataSetChanged();
            });
        });
        titlerTv.setDisableClicks(true);
        imageView6.setVisibility(View.VISIBLE);
        // The card shows the title in upper case in titler and as stored in title.
        titlerTv.setText(news.getTitle().toUpperCase());
        if (temp.exists()) {
            Glide.with(LessonViewerActivity.this).load(temp).into(imageView6);
        } else {
            imageView6.setVisibility(View.GONE);
        }
        TextView title = convertView.findViewById(com.norvivia.app.brassheritage.R.id.title);
        TextView dater = convertView.findViewById(com.norvivia.app.brassheritage.R.id.dater);
        TextView subtitle = convertView.findViewById(com.norvivia.app.brassheritage.R.id.subtitle);
        title.setText(news.getTitle());
        subtitle.setText(news.getExcerpt());
        dater.setText(Global.formatDate(news.getDate()));
        convertView.setOnClickListener(v -> {
            news.viewLesson(LessonViewerActivity.this);
        });
    }

    /**
     * Binds a simple row. Numbering adds one to the position, so position 0 reads "1. Title". The
     * icon starts as audio and is then overridden in order: SMARTBOOK gives the gallery icon, a
     * smart lesson the video icon, a CBT the exam icon, and a reading assessment the volume icon.
     * A later match wins.
     */
    private void loadSimpleList(int position, Object object, View convertView) {
        TextView name = convertView.findViewById(R.id.name);
        TextView type_textview = convertView.findViewById(R.id.lesson_type);
        ImageView play_icon = convertView.findViewById(R.id.play_icon);
        News news = (News) object;
        name.setText((position + 1) + ". " + news.getTitle());
        type_textview.setText(news.getFormattedType());
        play_icon.setImageResource(R.drawable.audio);
        // Runs before the type checks so that those checks can hide download_img again for types
        // that are never downloaded.
        setDownloadState(convertView, news);
        if (news.getType().equalsIgnoreCase("SMARTBOOK")) {
            play_icon.setImageResource(R.drawable.gallery);
            convertView.findViewById(R.id.download_img).setVisibility(View.GONE);
        }
        if (news.isSmartLesson()) {
            play_icon.setImageResource(R.drawable.mviewer_videoplay);
        }
        if (news.isCBT()) {
            play_icon.setImageResource(R.drawable.exam);
            convertView.findViewById(R.id.download_img).setVisibility(View.GONE);
        }

        if (news.isReadingAssessment()) {
            play_icon.setImageResource(R.drawable.volume_up);
            convertView.findViewById(R.id.download_img).setVisibility(View.GONE);
        }
        // The "new" badge stays until dbase reports the id as viewed; a tap marks it viewed
        // through updateLessonStatus.
        convertView.findViewById(R.id.newpost).setVisibility(dbase.isViewed(news.getId()) ? View.GONE : View.VISIBLE);
        CardView carder = convertView.findViewById(R.id.carder);
        carder.setCardBackgroundColor(getRealColor(currentVideoId.equalsIgnoreCase(news.getId()) ? R.color.blue_100 : R.color.gray));
        convertView.setOnClickListener(v -> {
            // Every tap first asks for file permission; if it is denied, nothing happens.
            getFilePickerPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    // Demo accounts may open positions 0 and 1 only; position 2, the third row,
                    // gets the alert, whose "CREATE MY ACCOUNT" button logs out.
                    if (getMyAccountSingleton().isDemoAccount() && position > 1) {
                        showAlert("This is a demo account. Only the first 2 lessons are available", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                logout();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "CREATE MY ACCOUNT", "DISMISS");
                        return;
                    }
                    // Marked viewed before dispatch, so the badge clears even when the chosen
                    // action fails.
                    dbase.updateLessonStatus(news.getId());
                    // Dispatch follows the same type order as the icons; every other type goes to
                    // playWithExoPlayer with isVideo set.
                    if (news.getType().equalsIgnoreCase("SMARTBOOK")) {
                        new ActionUtil(ManagedActivity.getInstance()).viewNotebookGallery(news.getId());
                    } else if (news.isCBT()) {
                        loadCBT(news);
                    } else if (news.isReadingAssessment()) {
                        loadReadingAssessment(news);
                    } else
                        playWithExoPlayer(convertView, news, true);
                }

                @Override
                public void onDenied() {

                }
            });

        });
        // The autoplay flag is set by loadThisLesson. When the timer completes, the row fakes its
        // own tap on the UI thread and then clears the flag, so a later rebind does not start the
        // lesson again.
        if (news.isAutoPlay()) {
            CountdownTimer countdownTimer = new CountdownTimer(
                    1,
                    1000,
                    new TimerTickListener() {
                        @Override
                        public void onComplete() {
                            runOnUiThread(() -> {
                                convertView.performClick();
                                news.setAutoPlay(false);
                            });
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onTick() {

                        }
                    }
            );
            countdownTimer.run();

        }
    }

    /**
     * Loads the assessment from the post's attachment path and starts it once ActionUtil returns
     * it.
     */
    final void loadReadingAssessment(News news) {
        ActionUtil actionUtil = new ActionUtil(this);
        actionUtil.getAssessment(news.getAttachmentPath(), result -> {
            ((Assessment) result).startAssessment(LessonViewerActivity.this, true, true);
        });
    }

    /**
     * Hands the post's attachment path to ActionUtil.loadExam.
     */
    final void loadCBT(News news) {
        ActionUtil actionUtil = new ActionUtil(this);
        actionUtil.loadExam(news.getAttachmentPath(), true);
    }

    /**
     * First resets the row to its idle look: no progress ring, no download panel, and no download
     * icon when the lesson is already offline. It then applies the download state that updateList
     * stored on the post. If reading news.download throws, as it does when that field is null, the
     * catch hides the progress ring and the row stays idle.
     */
    private void setDownloadState(View convertView, News news) {
        TextView subtitle = convertView.findViewById(R.id.subtitle);
        TextView subtitle_2 = convertView.findViewById(R.id.subtitle_2);
        ImageView download_img = convertView.findViewById(R.id.download_img);
        CircularProgressIndicator progress_bar = convertView.findViewById(R.id.progress);
        progress_bar.setVisibility(View.GONE);
        if (news.isOffline(this, currentGroup.getId()))
            download_img.setVisibility(View.GONE);
        convertView.findViewById(R.id.download_view).setVisibility(View.GONE);
        try {
            final com.tonyodev.fetch2.Status downloadStatus = news.download.getStatus();
            int progress = news.download.getProgress();
            progress_bar.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.download_view).setVisibility(View.VISIBLE);
            // Fetch reports -1 when the size is unknown. The ring then spins and the label uses 0,
            // so a progress of -1 shows the 0 percent text.
            if (progress == -1) { // Download progress is undetermined at the moment.
                progress_bar.setIndeterminate(true);
                progress = 0;
            } else {
                progress_bar.setIndeterminate(false);
                progress_bar.setProgress(progress);
            }

            String downloadedBytesPerSecondString = (news.downloadedBytesPerSecond == UNKNOWN_DOWNLOADED_BYTES_PER_SECOND)
                    ? "" : "Downloading...";
            subtitle.setText(downloadedBytesPerSecondString);
            // The second line joins the formatted percentage with the Fetch status name.
            subtitle_2.setText(getString(R.string.percent_progress, progress) + " " + downloadStatus);

            switch (downloadStatus) {
                case DOWNLOADING: {
                    download_img.setImageResource(R.drawable.ic_pause_black);
                    download_img.setVisibility(View.VISIBLE);
                    break;
                }
                // A finished download hides all download UI and triggers
                // renameAndClearFinishedDownloads, which removes the .tmp suffix so the file
                // becomes playable.
                case COMPLETED: {
                    convertView.findViewById(R.id.download_view).setVisibility(View.GONE);
                    download_img.setImageResource(R.drawable.inline_audio_download_normal);
                    progress_bar.setVisibility(View.GONE);
                    download_img.setVisibility(View.GONE);
                    renameAndClearFinishedDownloads();
                    listRecyclerAdapter.notifyDataSetChanged();
                    break;
                }
                // A queued download shows the pause icon and a spinning ring; other statuses keep
                // the values set above.
                case QUEUED: {
                    download_img.setImageResource(R.drawable.ic_pause_black);
                    progress_bar.setIndeterminate(true);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            progress_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the seek listener to the seek bar in each player view. Each view has its own try
     * block, so a failure in one, such as having no player yet, does not skip the other.
     */
    void setUpSlider() {
        try {
            setSeekListener((SeekBar) smallExoPlayerView.findViewById(R.id.seekBar));
        } catch (Exception e) {

        }
        try {
            setSeekListener((SeekBar) fullExoPlayerView.findViewById(R.id.seekBar));
        } catch (Exception e) {

        }
    }

    /**
     * Restarts polling only while playing. Removing pending callbacks first keeps at most one tick
     * queued, so repeated calls never stack.
     */
    private void startSeekbarListener() {
        if (!isPlaying)
            return;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 100);
    }

    /**
     * The bar's range is the media duration in milliseconds, cast to int. Touching the bar stops
     * polling; releasing it seeks to the bar's value, for example 30000 seeks to 30 seconds, and
     * then resumes polling.
     */
    private void setSeekListener(SeekBar seekBar) {
        seekBar.setMax((int) exoPlayer.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlaying = false;
                handler.removeCallbacks(runnable);
                Log.d("afkasldkfjasdfas", "removiiiing callbaaaaaaaaaacks");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isPlaying = false;
                Log.d("afkasldkfjasdfas", "removiiiing callbacks");
                handler.removeCallbacks(runnable);
                exoPlayer.seekTo(seekBar.getProgress());
                isPlaying = true;
                startSeekbarListener();
            }
        });
    }

    /**
     * The fullscreen button moves playback into the full-size view, sets immersive mode, hides the
     * action bar and locks the screen to landscape. setUpSlider runs again because the seek bar on
     * screen has changed.
     */
    private void setUpFullScreen() {
        ImageView fullScreenButton = smallExoPlayerView
                .findViewById(R.id.exo_fullscreen_icon);
        setUpSlider();
        fullScreenButton.setOnClickListener(view -> {

            playLargeVideo(smallExoPlayerView);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            setUpSlider();

            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            );
        });
    }


    /**
     * switchTargetView moves the same player from oldPlayer to the full-size view without
     * preparing it again, so playback continues where it was. The close button reverses the
     * switch, restores system UI and the action bar, swaps the icon back and locks the screen to
     * portrait.
     */
    public void playLargeVideo(SimpleExoPlayerView oldPlayer) {
        fullExoPlayerView.setVisibility(View.VISIBLE);
        ImageView fullScreenButton = fullExoPlayerView.findViewById(R.id.exo_fullscreen_icon);
        setUpSlider();
        fullScreenButton.setImageDrawable(ContextCompat.getDrawable(LessonViewerActivity.this, R.drawable.ic_fullscreen_close));
        PlayerView.switchTargetView(oldPlayer.getPlayer(), oldPlayer, fullExoPlayerView);
        fullScreenButton.setOnClickListener(view -> {
            PlayerView.switchTargetView(exoPlayer, fullExoPlayerView, oldPlayer);
            fullExoPlayerView.setVisibility(View.GONE);
            setUpSlider();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (getSupportActionBar() != null)
                getSupportActionBar().show();
            fullScreenButton.setImageDrawable(ContextCompat.getDrawable(LessonViewerActivity.this, R.drawable.ic_fullscreen_open));

            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            );
        });
    }

    /**
     * Per-group key for global.saverec and global.readrec; for example, group id 7 gives
     * "last_channel7".
     */
    public String getLastFilePath() {
        return "last_channel" + currentGroup.getId();
    }

    /**
     * When the local file is missing, it asks Fetch whether a download is active. If one is, it
     * offers to cancel it; if not, it shows the row spinner and enqueues a download, then returns
     * without playing. When the file exists, it records the lesson as recently watched, saves the
     * post JSON under the group key and the path under "last_video", and then plays audio, opens a
     * smart lesson, or builds a new ExoPlayer. Any exception is swallowed.
     */
    final void playWithExoPlayer(View convertView, News post, boolean isVideo) {
        try {
            currentPost = post;
            video_name.setText(post.getTitle());
            findViewById(R.id.note_taker).setVisibility(View.VISIBLE);
            String fn = post.getVideoPath(this, currentGroup.getId());
            Log.d("asdfalsdjflasdkfjasd", post.getVideoPath(this, currentGroup.getId()));
            Log.d("asdfalsdjflasdkfjasd", post.getDataURL());
            Log.d("asdfalsdjflasdkfjasd", post.toString());
            // Downloads are written to a .tmp path, so this check fails until
            // renameAndClearFinishedDownloads has renamed the finished file.
            if (!new File(fn).exists()) {
                isDownloading(post, policy -> {
                    if ((boolean) policy) {
                        cancelDownload(post);
                    } else {
                        try {
                            convertView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                        downloadFile(post);
                    }

                });
                return;
            }
            RecentlyWatchedDbHelper recentlyWatchedDbHelper = new RecentlyWatchedDbHelper(this);
            recentlyWatchedDbHelper.saveFavoriteAd(post, currentGroup.getId());
            global.saverec(getLastFilePath(), post.toString());
            global.saverec("last_video", fn);
            currentVideoId = post.getId();
            // AUDIO posts play in the JcPlayer and never touch exoPlayer; all of its status
            // callbacks are left empty.
            if (post.getType().equalsIgnoreCase("AUDIO")) {
                playAudio(fn, post.getTitle(), jcPlayerView, true, new JcPlayerView.JcPlayerViewStatusListener() {
                    @Override
                    public void onCompletedAudioStatus(JcStatus jcStatus) {

                    }

                    @Override
                    public void onContinueAudioStatus(JcStatus jcStatus) {

                    }

                    @Override
                    public void onPausedStatus(JcStatus jcStatus) {

                    }

                    @Override
                    public void onPlayingStatus(JcStatus jcStatus) {

                    }

                    @Override
                    public void onPreparedAudioStatus(JcStatus jcStatus) {

                    }

                    @Override
                    public void onTimeChangedStatus(JcStatus jcStatus) {

                    }
                });
                return;
            } else {
                // Smart lessons open in their own viewer even though the file exists locally.
                if (post.isSmartLesson()) {
                    post.viewLesson(LessonViewerActivity.this);
                    return;
                }
                listRecyclerAdapter.notifyDataSetChanged();
                BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                // Each lesson gets a new player; the last one is released with its listener, which
                // would otherwise prepare its own lesson again when this one ends.
                if (exoPlayer != null)
                    exoPlayer.release();
                exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

                // fn is a local file path; buildMediaSource replaces the HTTP-only source when
                // isVideo is set, and loadSimpleList passes true.
                Uri videoURI = Uri.parse(fn);
                DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                MediaSource mediaSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
                if (isVideo)
                    mediaSource = buildMediaSource(videoURI);

                smallExoPlayerView.setPlayer(exoPlayer);

                // Prepare the MediaSource.
                exoPlayer.prepare(mediaSource);
                exoPlayer.setPlayWhenReady(true);
                playImageView.setVisibility(View.GONE);
                isPlaying = true;
                startSeekbarListener();
                // The anonymous listener can capture only an effectively final local, and
                // mediaSource is reassigned above, hence this copy.
                MediaSource finalMediaSource = mediaSource;
                exoPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        Log.d("asdlkflaskdfjasdfas", "playbak state " + playbackState);
                        // When playback ends, the same source is prepared again and resumes, so
                        // the lesson loops and the background image shows. Any other state hides
                        // the background.
                        if (playbackState == Player.STATE_ENDED) {
                            exoPlayer.prepare(finalMediaSource);
                            exoPlayer.setPlayWhenReady(true);
                            backg.setVisibility(View.VISIBLE);

                        } else {
                            backg.setVisibility(View.GONE);
                        }

                    }

                    // On a playback error the user gets a toast and the play image shows again.
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        Log.d("a;ldjfa;sldfas", error.toString());
                        toast("Could not play");
                        playImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * On confirmation, cancels, removes and deletes the Fetch download whose id is the post's
     * identifier, then redraws. In this dialog "CANCEL" is the confirming button and "IGNORE"
     * dismisses.
     */
    private void cancelDownload(News news) {
        showAlert(
                "Cancel downloading lesson?",
                new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        fetch.cancel(news.getIdentifier(ManagedActivity.getInstance(), currentGroup.getId()));
                        fetch.remove(news.getIdentifier(ManagedActivity.getInstance(), currentGroup.getId()));
                        fetch.delete(news.getIdentifier(ManagedActivity.getInstance(), currentGroup.getId()));
                        listRecyclerAdapter.notifyDataSetChanged();
                        toast("Download cancelled");
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                "CANCEL",
                "IGNORE"
        );
    }

    /**
     * Asynchronously lists every Fetch download and reports true only when the one whose id
     * matches the post's identifier is DOWNLOADING or QUEUED. A paused or failed entry reports
     * false, so the caller enqueues the post again.
     */
    private void isDownloading(News news, OnActionCompleteListener onActionCompleteListener) {
        fetch.getDownloads(downloads -> {
            boolean is_downloading = false;
            for (Download temp : downloads) {
                if (temp.getId() == news.getIdentifier(LessonViewerActivity.this, currentGroup.getId())) {
                    if (temp.getStatus() == com.tonyodev.fetch2.Status.DOWNLOADING || temp.getStatus() == com.tonyodev.fetch2.Status.QUEUED) {
                        is_downloading = true;
                        break;
                    }
                }
            }
            onActionCompleteListener.onComplete(is_downloading);
        });
    }

    /**
     * Saves the lesson record before enqueueing, then downloads the data URL to the video path
     * plus ".tmp", so a path X is written as X.tmp. The request has high priority and may use any
     * network. Both enqueue callbacks are empty; progress arrives through fetchListener.
     */
    private void downloadFile(News news) {
        SqlDownloadHelper sqlDownloadHelper = new SqlDownloadHelper(this);
        sqlDownloadHelper.saveData(news, currentGroup.getId());
        String fn = news.getVideoPath(this, currentGroup.getId()) + ".tmp";
        final Request request = new Request(news.getDataURL(), fn);
        log(news.getDataURL());
        log(news.getVideoPath(this, currentGroup.getId()) );
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        request.addHeader("clientKey", "YOUR_CLIENT_KEY");
        fetch.enqueue(request, updatedRequest -> {
        }, error -> {
        });

    }

    /**
     * DefaultDataSourceFactory built with a context reads local file URIs as well as HTTP ones,
     * which the plain HTTP factory used above cannot do.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource(uri,
                new DefaultDataSourceFactory(this, "ua"),
                new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Posts the work to the swipe layout so that the refresh spinner is set and the load begins
     * once that view processes its queue; called from onCreate and from pull-to-refresh.
     */
    @Override
    public void refreshUI() {
        try {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    loadPage();
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Requests this group's channel through InternetReader. The success callback rebuilds the tabs
     * from element 0's channel.tabs, appends the smart-lesson tab, selects and loads the first
     * tab, stores the tab count under "lastcount_" plus the group id, and then reopens a lesson. A
     * connection error only shows a toast and stops the spinner; parse errors are logged.
     */
    public void loadPage() {
        InternetReader internetReader = new InternetReader(getInstance());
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

        internetReader.setOnInternetCompleteListener(data -> {
            try {
                Log.d("asflasdlfkasjdflaksdfa", data);
                groupTabArrayList.clear();
                JSONArray jsonArray = new JSONArray(data);
                JSONArray tabs = jsonArray.getJSONObject(0).getJSONObject("channel").getJSONArray("tabs");
                groupTabArrayList.addAll(GroupTab.parse(tabs));
                groupTabArrayList.add(GroupTab.getSmartLessonTab());
                // After the append the list always has at least one entry, so the first tab is
                // always selected and loaded.
                if (groupTabArrayList.size() > 0) {
                    groupTabArrayList.get(0).setSelected(true);
                    loadList(groupTabArrayList.get(0));
                }

                // A size of 1 means the server sent no tabs and only the smart-lesson tab exists,
                // so the tab row is hidden and the backer view shown.
                if (groupTabArrayList.size() == 1 && currentTab.isSmartLesson()) {
                    findViewById(R.id.backer).setVisibility(View.VISIBLE);
                    findViewById(R.id.topper).setVisibility(View.GONE);
                    findViewById(R.id.listView).setVisibility(View.GONE);
                }
                global.saverec("lastcount_" + (currentGroup.getId()), "" + groupTabArrayList.size());
                dynamicRecyclerAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                if (isOpenLesson)
                    loadSelectedLesson();
                else {
                    loadLastVideo();
                }
            } catch (Exception e) {
                Log.d("asdlfkjasdflkasjdfafd", e.toString());
            }

        });
        internetReader.setOnErrorListener(integer -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        // The cache key includes the group id, so each group keeps its own cached response.
        internetReader.loadFromCache("getsingledesktopchannel=true" + (currentGroup.getId()), true, false);

    }

    /**
     * Uses the id from the "lesson_id" extra.
     */
    private void loadSelectedLesson() {
        loadThisLesson(getIntent().getStringExtra("lesson_id"));
    }

    /**
     * Walks the tabs in order, selecting and loading each one until its posts contain id, compared
     * case-insensitively. For example, an id at index 3 of the second tab loads the first tab,
     * searches it, then loads the second and scrolls to 3. A hit sets currentVideoId and the
     * post's autoplay flag, which starts playback when the row is bound. If no tab matches, the
     * last tab stays selected.
     */
    void loadThisLesson(String id) {
        boolean is_lesson_found = false;
        for (GroupTab groupTab : groupTabArrayList) {
            deselectAllTabs();
            groupTab.setSelected(true);
            loadList(groupTab);
            dynamicRecyclerAdapter.notifyDataSetChanged();
            int selectedPosition = 0;
            for (News newsTemp : newsArrayList) {
                if (newsTemp.getId().equalsIgnoreCase(id)) {
                    this.currentVideoId = id;
                    newsTemp.setAutoPlay(true);
                    recyclerView2.scrollToPosition(selectedPosition);
                    listRecyclerAdapter.notifyDataSetChanged();
                    is_lesson_found = true;
                    break;

                }
                selectedPosition += 1;
            }

            if (is_lesson_found) {
                break;
            }

        }
    }

    /**
     * Makes groupTab current, replaces the list contents with its posts for this group, records
     * each post id in the tracking database, redraws and scrolls back to the top.
     */
    private void loadList(GroupTab groupTab) {
        currentTab = groupTab;
        newsArrayList.clear();
        newsArrayList.addAll(groupTab.getPostArrayList(currentGroup.getId()));
        for (News post : newsArrayList)
            dbase.savePost(post.getId());
        listRecyclerAdapter.notifyDataSetChanged();
        recyclerView2.scrollToPosition(0);
    }

    /**
     * The listener is removed while the screen is in the background; any exception is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            fetch.removeListener(fetchListener);
        } catch (Exception e) {
        }
    }

    /**
     * Reattaches the listener, clears downloads that finished while the screen was away, and
     * resumes every paused Fetch download.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetch.addListener(fetchListener);
        renameAndClearFinishedDownloads();
        fetch.resumeAll();
    }

    /**
     * For each COMPLETED download, the file is renamed without ".tmp" and the Fetch entry is
     * deleted. The rename comes first because Fetch's delete also removes the file at the recorded
     * .tmp path; after the rename only the record is left to remove. replace strips every ".tmp"
     * in the path, not only the suffix.
     */
    private void renameAndClearFinishedDownloads() {
        fetch.getDownloads(downloads -> {
            for (Download download : downloads) {
                if (download.getStatus() == com.tonyodev.fetch2.Status.COMPLETED) {
                    Log.d("asfljasldfjasdlfkjasdf", "completed " + download.getFile());
                    File tempfile = new File(download.getFile());
                    tempfile.renameTo(new File(download.getFile().replace(".tmp", "")));
                    fetch.delete(download.getId());
                }
            }
        });
    }

    /**
     * Closes Fetch, stops polling, releases the video player and stops audio. Each step that can
     * fail is wrapped separately so the later ones still run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fetch.close();
        isPlaying = false;
        try {
            exoPlayer.release();
        } catch (Exception e) {
        }
        try {
            jcPlayerView.stopPlayBack();
        } catch (Exception e) {
        }

        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
        }
    }

    /**
     * Every message uses one fixed tag.
     */
    public void log(String text) {
        Log.d("aldfalsdfjasdfasdfas", text);
    }

    /**
     * Finds the post whose identifier equals the download id and stops at the first match. For
     * REMOVED or DELETED it only redraws and keeps the post's old download; for any other status
     * it stores the download, ETA and speed on the post and redraws the whole list.
     */
    private void updateList(Download download, long eta, long downloadBytesPerSecond) {
        for (News news : newsArrayList) {
            log("identifier is " + news.getIdentifier(this, currentGroup.getId()));
            if (news.getIdentifier(this, currentGroup.getId()) == download.getId()) {
                log("aldfalsdfjasdfasdfas Found ide " + news.getIdentifier(this, currentGroup.getId()) + ">>>>" + news.getTitle());

                switch (download.getStatus()) {
                    case REMOVED:
                    case DELETED:
                        listRecyclerAdapter.notifyDataSetChanged();
                        break;
                    default: {
                        news.download = download;
                        news.eta = eta;
                        news.downloadedBytesPerSecond = downloadBytesPerSecond;
                        listRecyclerAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Every callback forwards to updateList. Only onProgress passes a real ETA and speed, so the
     * "Downloading..." label appears after a progress event and clears at the next event of any
     * other kind.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(Download download) {
            log("onAdded " + download.getId());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            log("onQueued " + download.getId());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCompleted(Download download) {
            log("onCompleted " + download.getId());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);

        }

        @Override
        public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
            super.onError(download, error, throwable);
            log("onError " + download.getId() + error.toString());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            log("onProgress " + download.getId());
            updateList(download, etaInMilliSeconds, downloadedBytesPerSecond);
        }

        @Override
        public void onPaused(Download download) {
            log("onPaused " + download.getId());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onResumed(Download download) {
            log("onResumed " + download.getId());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCancelled(Download download) {
            log("onCancelled " + download.getId());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onRemoved(Download download) {
            log("onRemoved " + download.getId());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onDeleted(Download download) {
            log("ondeleted " + download.getId());
            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }
    };

    /**
     * Each tick, while playing, sets both seek bars' maximum and progress from the player and
     * reattaches their listeners. It then schedules itself 100 ms later. For example, a player at
     * 12500 ms of 60000 gives each bar a max of 60000 and progress of 12500. Ticks already arrive
     * on the UI thread, so runOnUiThread applies the update at once, before the reschedule check.
     */
    class myRunnable implements Runnable {
        @Override
        public void run() {
            if (!isPlaying)
                return;
            runOnUiThread(() -> {
                try {
                    SeekBar seekBar = (SeekBar) smallExoPlayerView.findViewById(R.id.seekBar);
                    seekBar.setMax((int) exoPlayer.getDuration());
                    seekBar.setProgress((int) exoPlayer.getCurrentPosition());
                    setSeekListener(seekBar);
                } catch (Exception e) {
                }
                try {
                    SeekBar seekBar = (SeekBar) fullExoPlayerView.findViewById(R.id.seekBar);
                    seekBar.setMax((int) exoPlayer.getDuration());
                    seekBar.setProgress((int) exoPlayer.getCurrentPosition());
                    setSeekListener(seekBar);
                } catch (Exception e) {
                }
                counter += 1;
            });
            Log.d("afkasldkfjasdfas", "running timeer>>" + (System.currentTimeMillis()));
            if (isPlaying)
                handler.postDelayed(this, 100);
        }
    }

}
