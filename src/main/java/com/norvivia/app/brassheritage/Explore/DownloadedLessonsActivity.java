/*
 * Shows the lessons saved for offline use and draws the live state of their downloads. Rows come
 * from SqlDownloadHelper records in loadData. The Fetch instance built in onCreate reports
 * download events to fetchListener, and each event goes through updateList. updateList finds the
 * row whose identifier equals the download id, stores the download, eta and speed on that News,
 * and redraws; setDownloadState then draws progress, text and icons from those stored fields. The
 * listener is attached in onResume and removed in onPause, and Fetch is closed in onDestroy.
 * Tapping a row offers to open or delete the lesson, and the menu deletes all of them.
 */
package com.norvivia.app.brassheritage.Explore;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;

public class DownloadedLessonsActivity extends ManagedActivity {
    DynamicListAdapter dynamicListAdapter;
    ListView listView;
    /**
     * Shared by the adapter, updateList and the delete methods; it is refilled from the database
     * on each refresh.
     */
    public final ArrayList<News> newsArrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The [.FetchListener] serves as a link between the UI and downloader. It uses [.fetch] to
     * listen for changes in the currently added downloads.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(Download download) {
            log("onAdded " + download.getId());
            // Events without timing pass the unknown markers, so the row's first subtitle goes
            // blank instead of reading "Downloading...".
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
            // The superclass handler runs first; after that, the row is updated the same way as
            // for any other event.
            super.onError(download, error, throwable);
            log("onError " + download.getId() + error.toString());

            updateList(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            log("onProgress " + download.getId());
            // This is the only event that passes a real eta and speed, and a speed above zero
            // makes the row read "Downloading...".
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
    private Fetch fetch;
    /**
     * These are marker values for events that carry no timing; setDownloadState treats a speed of
     * 0 as not downloading.
     */
    private static final long UNKNOWN_REMAINING_TIME = -1L;
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0L;
    static final String FETCH_NAMESPACE = "DownloadListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_lessons);
        setTitle("All Downloaded Lessons");
        jcPlayerView = findViewById(R.id.jcplayer);
        // Allows up to four downloads to run at once in this namespace.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(4)
                .setNamespace(FETCH_NAMESPACE)
                .build();
        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        ((TextView) findViewById(R.id.empty_top)).setText("Oops! You have not downloaded any lessons yet");
        ((TextView) findViewById(R.id.empty_bottom)).setText("Tap to refresh");
        // The empty view stays hidden until the first refreshUI has counted the rows.
        findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        findViewById(R.id.empty_Layout).setOnClickListener(v -> refreshUI());
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = findViewById(R.id.listView);
        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);
        // setUpList must run before refreshUI, because the step refreshUI posts calls
        // notifyDataSetChanged on the adapter that setUpList creates.
        setUpList();
        refreshUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A failure to remove the listener is swallowed, so pausing the screen does not fail here.
        // While the screen is paused, download events do not update the rows.
        try {
            fetch.removeListener(fetchListener);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached before resumeAll so that events from the resumed downloads
        // reach updateList.
        fetch.addListener(fetchListener);
        renameAndClearFinishedDownloads(fetch);
        fetch.resumeAll();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        fetch.close();
    }

    private void setUpList() {
        dynamicListAdapter = new DynamicListAdapter(newsArrayList, this) {
            @Override
            public View setUpView(View view, Object object, int position) {
                TextView textView = view.findViewById(R.id.name);
                TextView subtitle = view.findViewById(R.id.lesson_type);
                News news = (News) object;
                // Rows are numbered from 1, so position 0 shows "1. " before the title.
                textView.setText((position + 1) + ". " + news.getTitle());
                subtitle.setText(news.getType());
                ImageView imageView = view.findViewById(R.id.play_icon);
                imageView.setImageResource(R.drawable.audio);
                // SMARTBOOK rows get the gallery icon and lose the download icon. The smart-lesson
                // check comes after this one, so its video icon wins when both apply.
                if (news.getType().equalsIgnoreCase("SMARTBOOK")) {
                    imageView.setImageResource(R.drawable.gallery);
                    view.findViewById(R.id.download_img).setVisibility(View.GONE);
                }
                if (news.isSmartLesson()) {
                    imageView.setImageResource(R.drawable.mviewer_videoplay);
                }
                // Runs after the icons are set, so the download state can still change the
                // download icon.
                setDownloadState(view, news);
                view.setOnClickListener(v -> showOptions(news));
                return view;
            }


            @Override
            public int getView(int position, Object object) {
                return R.layout.download_item_layout;
            }

            @Override
            public boolean isFiltered(Object object, String filterWord) {
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);
    }


    private void setDownloadState(View view, News news) {
        TextView subtitle = view.findViewById(R.id.subtitle);
        TextView subtitle2 = view.findViewById(R.id.subtitle_2);
        ImageView downloadImg = view.findViewById(R.id.download_img);
        ImageView imageView = view.findViewById(R.id.play_icon);

        CircularProgressIndicator progress = view.findViewById(R.id.progress);
        // Progress and the download view start hidden, so a row without download data shows
        // neither.
        progress.setVisibility(View.GONE);
        if (news.isOffline(this, news.getGroupID())) {
            downloadImg.setVisibility(View.GONE);
        }
        view.findViewById(R.id.download_view).setVisibility(View.GONE);
        try {
            // A row whose News has not yet received a Fetch event has no download, so this read
            // throws and the catch keeps the progress hidden.
            Status status = news.download.getStatus();
            int pro = news.download.getProgress();
            progress.setVisibility(View.VISIBLE);
            view.findViewById(R.id.download_view).setVisibility(View.VISIBLE);
            // Fetch reports -1 while the total size is unknown. In that case the indicator spins
            // and the text shows 0 percent.
            if (pro == -1) {
                progress.setIndeterminate(true);
                pro = 0;
            } else {
                progress.setIndeterminate(false);
                progress.setProgress(pro);
            }

            // 0 is the marker the listener passes for events without a speed, so only progress
            // events with a measured speed show "Downloading...".
            if (news.downloadedBytesPerSecond == 0) {
                subtitle.setText("");
            } else {
                subtitle.setText("Downloading...");
            }

            // The formatted percent is followed by a space and the status name, so a download at
            // 45 percent shows the percent text and then DOWNLOADING.
            subtitle2.setText(getString(R.string.percent_progress, pro) + " " + status);
            switch (status) {
                // A failed download ends up drawn like a finished one, with the progress, the
                // download view and the download icon all hidden.
                case FAILED:
                    progress.setVisibility(View.GONE);
                    downloadImg.setVisibility(View.GONE);
                    // falls through to the finished-download handling
                case COMPLETED:
                    view.findViewById(R.id.download_view).setVisibility(View.GONE);
                    downloadImg.setImageResource(R.drawable.inline_audio_download_normal);
                    progress.setVisibility(View.GONE);
                    downloadImg.setVisibility(View.GONE);
                    // This is called while a row is drawn, so it runs again each time a finished
                    // or failed row is redrawn.
                    renameAndClearFinishedDownloads(fetch);
                    break;
                case DOWNLOADING:
                    downloadImg.setImageResource(R.drawable.ic_pause_black);
                    downloadImg.setVisibility(View.VISIBLE);
                    break;
                // A queued row spins without a percent and gets the pause icon, while the icon's
                // visibility stays as set above. Statuses such as PAUSED match no case and keep
                // the progress and text set above.
                case QUEUED:
                    downloadImg.setImageResource(R.drawable.ic_pause_black);
                    progress.setIndeterminate(true);
                    break;

            }
        } catch (Exception ignored) {
            // Also hides the bar when drawing fails after it was made visible.
            progress.setVisibility(View.GONE);
        }

    }

    public void showOptions(final News news) {
        ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();
        // Each button runs its action on the tapped row's News.
        menuButtons.add(new DynamicMenuButton("View Lesson", () -> openLesson(news)));
        menuButtons.add(new DynamicMenuButton("Delete Lesson", () -> deleteLesson(news)));
        showBottomSheet("Select options", menuButtons, R.drawable.def_logo);

    }

    public void openLesson(News news) {
        String id = news.getGroupID();
        // Loads the lesson's group by its group id and, once loaded, opens that group with this
        // lesson's id.
        new ActionUtil(DownloadedLessonsActivity.this).getGroup(id, o -> ((Group) o).viewGroup(DownloadedLessonsActivity.this, news.getId()), false);
    }

    private void deleteLesson(final News news) {
        showAlert("Delete saved offline lesson?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                // On confirm, removes the database record, deletes the lesson's file and drops the
                // row. The empty view is not checked again until the next refreshUI.
                SqlDownloadHelper sqlDownloadHelper = new SqlDownloadHelper(DownloadedLessonsActivity.this);
                sqlDownloadHelper.deleteLesson(news);
                news.getVideoFilePath(DownloadedLessonsActivity.this, news.getGroupID()).delete();
                toast("Lesson deleted");
                newsArrayList.remove(news);
                dynamicListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        }, "DELETE", "CANCEL");
    }

    public void loadData() {
        // Clearing first means each refresh replaces the rows instead of adding to them.
        newsArrayList.clear();
        SqlDownloadHelper sqlDownloadHelper = new SqlDownloadHelper(this);
        newsArrayList.addAll(sqlDownloadHelper.getAllDownloads());
    }

    @Override
    public void refreshUI() {
        // The work is posted to the refresh layout, so it runs on the UI thread after the current
        // step. Loading is synchronous, so the spinner is set and cleared within the same run.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadData();
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            // Runs after loading because it reads the row count.
            loadEmptyView();
        });
    }

    public void loadEmptyView() {
        // The empty view shows only when no row is loaded.
        findViewById(R.id.empty_Layout).setVisibility(newsArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.empty_top)).setText("You have not downloaded any lessons yet");
        ((TextView) findViewById(R.id.empty_bottom)).setText("Tap to refresh");
        findViewById(R.id.empty_Layout).setOnClickListener(v -> refreshUI());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.all_downloads_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the delete action is handled here. It asks for confirmation first, and the item is
        // still passed on to the superclass.
        if (id == R.id.action_delete) {
            showAlert("Delete all downloaded lessons?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    deleteAll();
                }

                @Override
                public void onCancel() {

                }
            }, "DELETE", "CANCEL");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the files directly inside the Videos folder of app storage, then the folder itself.
     * A non-empty subfolder would stay, and so would the folder around it. With no folder,
     * listFiles gives null and the loop throws into the catch. Then each listed lesson's file and
     * database record go, and the list is reloaded.
     */
    public void deleteAll() {
        File file = new File(getFilesDir(), "Videos");
        try {
            File[] files = file.listFiles();
            for (File file1 : files) {
                file1.delete();

            }
            file.delete();
        } catch (Exception e) {
            Log.d("asdlfkajsdfasdf", "error del" + e.toString());
        }
        Log.d("asdlfkajsdfasdf", file.exists() + "<<<<exists");
        // The rows still hold the lessons at this point. refreshUI comes last so that the reload
        // reads the emptied database.
        for (News news : newsArrayList) {
            new SqlDownloadHelper(this).deleteLesson(news);
            news.getVideoFilePath(this, news.getGroupID()).delete();
        }
        refreshUI();
        toast("Lessons deleted successfully");
    }

    public void log(String string) {
        Log.d("aldfalsdfjasdfasdfas", string);
    }

    private void updateList(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        // Scans the rows in order and stops at the first whose identifier equals the download id.
        // A download with no matching row changes nothing.
        for (News news : newsArrayList) {
            log("identifier is " + news.getIdentifier(this, news.getGroupID()));
            if (news.getIdentifier(this, news.getGroupID()) == download.getId()) {
                log("aldfalsdfjasdfasdfas Found ide " + news.getIdentifier(this, news.getGroupID()) + ">>>>" + news.getTitle());
                switch (download.getStatus()) {
                    // A removed or deleted download leaves the row's last stored state in place
                    // and only triggers a redraw.
                    case REMOVED:
                    case DELETED:
                        dynamicListAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // For example, a progress event with an eta of 5000 and a speed of 20000
                        // stores both along with the download, and the redraw shows the new
                        // percent with "Downloading...".
                        news.download = download;
                        news.eta = etaInMilliSeconds;
                        news.downloadedBytesPerSecond = downloadedBytesPerSecond;
                        dynamicListAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }


}
