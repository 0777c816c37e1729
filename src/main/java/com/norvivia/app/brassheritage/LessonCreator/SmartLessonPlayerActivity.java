/*
 * Plays a recorded lesson, with a video in a small ExoPlayer square kept in step with a read-only
 * whiteboard and a horizontal strip of slides. It also opens ".kfa" assessment files by decrypting
 * them and passing them to the exam preview screen. loadPage chooses the launch path. loadIntent
 * gets file permission and has ActionUtil resolve videoPath, then loadView builds the screen,
 * loads slides from data.json and the whiteboard data, and waits for a tap on the player button.
 * After the first frame renders, a 10 ms Timer posts UPDATE_VIEW to a Handler, which redraws the
 * whiteboard at the player position and selects any slide recorded for that time. The flags
 * isPlaying and isPaused and the current slide are shared by the timer, the handler, both buttons
 * and the seek bars.
 */
package com.norvivia.app.brassheritage.LessonCreator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.Events.LessonRefreshEvent;
import com.norvivia.app.brassheritage.Exams.ExamPreviewActivity;
import com.norvivia.app.brassheritage.Exams.Question;
import com.norvivia.app.brassheritage.Exams.VideoQuizDialog;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.Object.Assignment;
import com.norvivia.app.brassheritage.Object.OnAnswerClickedListener;
import com.norvivia.app.brassheritage.Object.Slide;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.FileUtils;
import com.norvivia.app.brassheritage.Utils.MCrypt;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.OnStreamProgressChangedListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.Utils.TaskLoader;
import com.norvivia.app.brassheritage.Utils.UriManager;
import com.norvivia.app.brassheritage.Utils.Util;
import com.raodevs.touchdraw.TouchDrawView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only lesson player built on the inherited whiteboard screen. It is registered as the
 * listener for both seek bars, so any drag of either one seeks the video.
 */
public class SmartLessonPlayerActivity extends WhiteBoardActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Number of one-second IdleTimerClass ticks without drawing after which the video goes back to
     * its large size.
     */
    final int maxIdleTime = 5;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * Final so the adapter always holds the same list. loadLesson refills it in place instead of
     * replacing it.
     */
    final ArrayList<Slide> slideArrayList = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Starts as an empty Slide so the isRevisionQuestion checks never see null before a lesson
     * loads. selectSlide keeps the old value when an index is out of range.
     */
    Slide currentSlide = new Slide();
    /**
     * Folder in the app's files dir that holds manifest.txt, manifest.json, data.txt, data.json
     * and the slide images. loadPage sets it before any getter below reads it.
     */
    File tempFolder;
    TextView txt_current_duration, txt_total_duration;
    SeekBar seek_bar;
    VideoQuizDialog videoQuizDialog;
    SimpleExoPlayerView smallExoPlayerView;
    ImageView playerBtn;
    ImageButton btn_play;
    /**
     * Stays "" until ActionUtil's callback sets it. playWithExoPlayer then finds no such file and
     * shows "Lesson not found".
     */
    String videoPath = "";
    ProgressDialog progressDialog;
    /**
     * Set for every launch that lacks the "openfile" extra. exitPage then returns to the dashboard
     * instead of just closing.
     */
    boolean isOpenIntent = false;
    /**
     * Current side length of the small player, in dp: 200 when idle and 80 while the user draws.
     */
    int videoSize = 200;
    /**
     * Seconds since the last resizeVideo call. resizeVideo resets it and IdleTimerClass counts it
     * up.
     */
    int drawIdleTime = 0;
    Handler idleHandler = new Handler();
    IdleTimerClass idleTimerClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lesson_player);
        loadPage();

        // The callback is empty, so the result of the expiry check does not change the loading
        // that loadPage has already started.
        checkExpiration(true, b -> {

        });
    }

    /**
     * Picks one of three launch paths: an in-app request with "openfile" (lesson id plus path), an
     * external intent carrying a data URI, or an intent with no data, which builds an empty view.
     */
    private void loadPage() {
        // Every manifest and data getter below resolves its file inside this folder, so it must be
        // set first.
        tempFolder = new File(getFilesDir(), "DeximalAcademy");
        if (getIntent().getBooleanExtra("openfile", false)) {
            findViewById(R.id.progressBar4).setVisibility(View.VISIBLE);
            loadIntent(getIntent().getStringExtra("lessonid"), getIntent().getStringExtra("path"), false);
        } else {

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            Uri data = intent.getData();
            String uriString = String.valueOf(data);
            String dString = intent.getDataString();
            // These log lines only resolve the URI. A null or unreadable URI makes the helpers
            // throw, and the empty catch lets the launch go on.
            try {
                Log.d("asldfkjasldfkjasdfas", type + ">>>><<<" + action + ">>>>" + UriManager.getFile(this, data).getAbsolutePath());
                Log.d("asldfkjasldfkjasdfas", type + ">>>><<<" + action + ">>>>" + FileUtils.getPath(this, data));
            } catch (Exception e) {
            }
            Log.d("asldfkjasldfkjasdfas", type + ">>>>" + action);
            Log.d("asldfkjasldfkjasdfas", dString + ">>>>" + uriString);
            isOpenIntent = true;
            if (intent.getDataString() != null) {

                // Matches on the whole URI string. For example, ".../exam.kfa" goes to the
                // assessment path and returns, while any other URI is treated as a lesson file.
                if (uriString.endsWith(".kfa")) {
                    processCBT(data);
                    return;
                }

                findViewById(R.id.progressBar4).setVisibility(View.VISIBLE);
                loadIntent(null, uriString, true);
            } else {
                // With no data URI, videoPath stays "", so the screen is built but playing shows
                // "Lesson not found".
                loadView();
            }


        }
    }

    /**
     * Turns a ".kfa" file into an exam. After permission it copies the URI to a local file,
     * decrypts its text to JSON, and launches ExamPreviewActivity. If any step throws, the empty
     * catch stops the chain, so no exam starts and the activity stays open.
     */
    private void processCBT(Uri data) {
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                try {
                    // Copies the content into a local file named cbtfile.kfa, so the next line can
                    // read it as a plain file.
                    File targetFile = UriManager.getFile(SmartLessonPlayerActivity.this, data, "cbtfile.kfa");
                    String content = readFileContent(targetFile);
                    // The file holds encrypted text. The decrypted body must be JSON with "info",
                    // "time", "id" and "title", or a later call throws into the catch.
                    String body = new MCrypt().decryptToStringAndBase64Decode(content);
                    Log.d("asdlkfjasldfkjasdfasdf", body);
                    JSONObject jsonObject = new JSONObject(body);
                    // The questions are Base64-encoded inside "info" and are passed to the exam as
                    // plain text.
                    String info = MyBase64.decodeToString(jsonObject.getString("info"));
                    startAssessment(jsonObject, info);
                    // Closes the player right after launching the exam, so pressing back from the
                    // exam does not return to an empty lesson screen.
                    finish();

                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Fills the exam preview intent. "time", "id" and "title" come from the decrypted file, and an
     * empty "response" is passed. Any missing key throws, and the exam is silently not started.
     */
    private void startAssessment(JSONObject main, String question) {
        try {
            Intent intent = new Intent(this, ExamPreviewActivity.class);
            // The assignment wrapper is built from the fixed placeholder values in
            // getAssignmentData, not from the file.
            Assignment assignment = new Assignment(this, getAssignmentData());
            Log.d("asdlkfjasldfkjasdfasdf", question);
            intent.putExtra("data", assignment.toString());
            intent.putExtra("question", question);
            intent.putExtra("response", "");
            intent.putExtra("time", main.getString("time"));
            intent.putExtra("postid", "2");
            intent.putExtra("id", main.getString("id"));
            intent.putExtra("topic", main.getString("title"));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns fixed assignment settings, with all three date fields set to the current Global
     * date. If a put fails, the catch returns the object filled only up to that point.
     */
    JSONObject getAssignmentData() {

        JSONObject ass = new JSONObject();
        try {
            ass.put("date", Global.getDate());
            ass.put("id", "1");
            ass.put("topic", "Get this topic");
            ass.put("type", "");
            ass.put("start_date", Global.getDate());
            ass.put("end_date", Global.getDate());
            ass.put("single_question_time", "1");
            ass.put("num_to_be_answered", "5");
            ass.put("showcorrections", "true");
            ass.put("archived", "false");

        } catch (Exception ignored) {
        }
        return ass;
    }

    /**
     * Asks for file permission, then lets ActionUtil turn the lesson id or path into a local video
     * path. With useFileProvider true, the path is an external URI string. If processing reports
     * an error, the same path is retried as an assessment file.
     */
    private void loadIntent(String lessonid, String path, boolean useFileProvider) {
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {


                new ActionUtil(SmartLessonPlayerActivity.this).processVideo(lessonid, path, useFileProvider, data -> {

                    // processVideo returns the path as an Object, and the whole screen plays from
                    // this value.
                    SmartLessonPlayerActivity.this.videoPath = (String) data;
                    Log.d("asdlfkajsdflkajsdfas", "video path is " + SmartLessonPlayerActivity.this.videoPath);

                    // loadView runs only after videoPath is set, so the player button always sees
                    // the resolved path.
                    loadView();
                    findViewById(R.id.progressBar4).setVisibility(View.GONE);

                }, new OnStreamProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress) {

                    }

                    @Override
                    public void onProgressCompleted() {

                    }
                }, error -> {
                    // A file that cannot be processed as a lesson is tried as a ".kfa" assessment
                    // instead.
                    processCBT(Uri.parse(path));
                });

            }

            @Override
            public void onDenied() {

            }
        });

    }


    File getManifestFile() {
        return new File(tempFolder, "manifest.txt");
    }

    File getVideoFile() {
        return new File(videoPath);
    }

    File getJSONManifest() {
        return new File(tempFolder, "manifest.json");
    }

    /**
     * Reads the lesson id from manifest.json. Throws JSONException if the file is not JSON or has
     * no "id".
     */
    String getLessonID() throws JSONException {
        String content = readFileContent(getJSONManifest());
        JSONObject obj = new JSONObject(content);
        return obj.getString("id");
    }

    /**
     * Builds the path of the stored lesson archive from the manifest id. For example, id "42"
     * gives files/Videos/42.zip. Sharing and deleting both use it.
     */
    File getMainZipFile() throws JSONException {
        String content = readFileContent(getJSONManifest());
        JSONObject obj = new JSONObject(content);
        return new File(new File(getFilesDir(), "Videos"), obj.getString("id") + ".zip");
    }

    File getDataFile() {
        return new File(tempFolder, "data.txt");
    }

    /**
     * Builds the whole player screen. It wires the views and buttons, fills the slide strip, and
     * then loads the slides and the whiteboard. It needs tempFolder and videoPath to be set first.
     */
    private void loadView() {

        recyclerView = findViewById(R.id.recycler);

        // Sent sticky so that subscribers registering later still get the request to refresh the
        // lesson list.
        EventBus.getDefault().postSticky(new LessonRefreshEvent());

        // The stock ExoPlayer controls stay hidden. Playback is driven only by playerBtn, btn_play
        // and the seek bars.
        findViewById(R.id.exo_controls).setVisibility(View.GONE);
        playerBtn = findViewById(R.id.player_btn);
        btn_play = findViewById(R.id.btn_play);
        // Stays on screen until the whiteboard data load finishes in loadWhiteBoard's onComplete.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Setting up lesson");
        progressDialog.show();

        findViewById(R.id.produce_slide).setOnClickListener(v -> exportLesson());
        findViewById(R.id.more_btn).setOnClickListener(v -> showLessonOptions());
        findViewById(R.id.share_btn).setOnClickListener(v -> shareLesson());
        txt_current_duration = findViewById(R.id.txt_current_duration);
        txt_total_duration = findViewById(R.id.txt_total_duration);
        seek_bar = findViewById(R.id.seek_bar);
        seek_bar.setProgress(0);

        try {
            // seek_bar_full is an inherited field. If the lookup or setProgress fails, the catch
            // leaves it unset.
            seek_bar_full = findViewById(R.id.seek_bar_full);
            seek_bar_full.setProgress(0);
        } catch (Exception ignored) {
        }

        Log.d("alsdkfjalsdfjasdf", readFileContent(getManifestFile()));


        smallExoPlayerView = findViewById(R.id.idExoPlayerVIew2);
        smallExoPlayerView.hideController();

        // The small video is shown or hidden together with the drawing view's camera. INVISIBLE
        // keeps its space in the layout.
        TouchDrawView.setCameraVisibilityListener(isVisible -> {
            smallExoPlayerView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        });

        // Keeps the display awake for as long as this window is shown, so a long lesson is not cut
        // off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Slide strip adapter over slideArrayList. isFiltered always returns false, so no search
        // query hides a slide.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, slideArrayList) {
            @Override
            public int getLayout() {
                return R.layout.slide_item;
            }

            @Override
            public boolean isFiltered(Object item, String q) {
                return false;
            }

            @Override
            public void getView(int pos, Object item, View view) {
                ImageView img = view.findViewById(R.id.imager);
                AutoLinkTextView subtitle = view.findViewById(R.id.subtitle);
                TextView counter = view.findViewById(R.id.counter);

                Slide slide = (Slide) item;


                img.setVisibility(slide.isImage() ? View.VISIBLE : View.GONE);

                subtitle.setDisableClicks(true);

                // The text line is shown for text, revision and empty slides, and hidden for image
                // slides.
                subtitle.setVisibility((slide.isText() || slide.isRevisionQuestion() || slide.isEmpty()) ? View.VISIBLE : View.GONE);

                if (slide.isImage()) {
                    Glide.with(SmartLessonPlayerActivity.this).load(new File(slide.getContent())).into(img);
                }

                // Only the slide that clearSelection marked as selected is tinted green. All
                // others get a transparent background.
                view.findViewById(R.id.wrapper).setBackgroundColor(getRealColor(slide.isSelected() ? R.color.normalgreen : R.color.transparent));
                subtitle.setText(slide.getContent());
                // Shown numbers start at one: position 0 is labelled "1".
                counter.setText(pos + 1 + "");

                if (slide.isRevisionQuestion()) {
                    // A revision slide shows this label instead of its raw question data.
                    subtitle.setText("Revision Question");
                }

                // An empty handler, so tapping a slide in the strip does nothing. Slides change
                // only through playback time.
                view.setOnClickListener(v -> {
                });

            }
        };
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);

        // The slides must be in the list before loadWhiteBoard, because its onComplete calls
        // selectSlide(0).
        loadLesson();


        loadWhiteBoard();

        // The centre button has three cases. When paused it resumes. Before any playback it clears
        // the whiteboards and starts the player. While playing it pauses.
        playerBtn.setOnClickListener(v -> {
            playerBtn.setVisibility(View.GONE);
            if (isPaused) {
                resumePlayback();
            } else if (!isPlaying) {
                refreshPlayers();
                playWithExoPlayer(null, true);
            } else {
                pausePlayback();
            }

        });

        // Unlike playerBtn, this one never starts playback. It only switches between pause and
        // resume.
        btn_play.setOnClickListener(v -> {

            if (isPaused) {
                resumePlayback();
            } else {
                pausePlayback();
            }

        });
    }


    /**
     * Sends the lesson archive through the inherited sendEmail helper. A manifest that cannot be
     * read shows a toast instead.
     */
    void shareLesson() {
        try {
            sendEmail("", getMainZipFile(), "");
        } catch (JSONException e) {
            toast("Could not share file");
        }
    }

    /**
     * Same as shareLesson, but sends the video file itself.
     */
    void shareVideo() {
        try {
            sendEmail("", new File(videoPath), "");
        } catch (Exception e) {
            toast("Could not share file");
        }
    }

    /**
     * Bottom sheet with share and delete. Delete needs confirmation, then removes the archive and
     * the tracker row, closes the screen and asks lists to refresh.
     */
    private void showLessonOptions() {
        ArrayList<DynamicMenuButton> lst = new ArrayList<>();
        lst.add(new DynamicMenuButton("Share Lesson", () -> shareLesson()));
        lst.add(new DynamicMenuButton("Delete Lesson", () -> {
            try {
                showAlert("Delete this lesson? This cannot be undone", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        try {
                            // The archive path and the id both come from manifest.json. If reading
                            // it throws, nothing is deleted.
                            File file = getMainZipFile();
                            String lessonid = getLessonID();
                            file.delete();
                            LessonTrackerDbase lessonTrackerDbase = new LessonTrackerDbase(SmartLessonPlayerActivity.this);
                            lessonTrackerDbase.deleteLesson(lessonid);
                            finish();
                            EventBus.getDefault().postSticky(new LessonRefreshEvent());

                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "DELETE", "CANCEL");
            } catch (Exception e) {
                toast("Could not delete file");
            }
        }));
        showBottomSheet("Lesson options", lst, R.drawable.def_logo);
    }

    /**
     * Acts only for demo accounts, which are offered a log-out. For other accounts the button does
     * nothing.
     */
    private void exportLesson() {
        if (getMyAccountSingleton().isDemoAccount()) {
            showAlert("You are signed in with a a demo account and cannot publish lessons. Please log out and sign up", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    logout();
                }

                @Override
                public void onCancel() {

                }
            }, "LOG OUT", "CANCEL");
        }
    }

    /**
     * Also called from onPause before any playback has started. exoPlayer is then still null, and
     * the catch skips the rest.
     */
    private void pausePlayback() {
        try {
            exoPlayer.setPlayWhenReady(false);
            isPaused = true;
            setPlayButtonState();
            playerBtn.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    private void resumePlayback() {
        exoPlayer.setPlayWhenReady(true);
        isPaused = false;
        playerBtn.setVisibility(View.GONE);
        setPlayButtonState();
    }

    /**
     * Called while the user draws. It shrinks the video to 80 dp and starts the idle countdown. If
     * the video is already small, it only resets the count, which pushes back the restore.
     */
    @Override
    public void resizeVideo() {
        drawIdleTime = 0;
        Log.d("laksjflakfjalfkjalsdf", "resizing video " + videoSize);
        // Only the shrink starts a timer chain, so repeated drawing does not stack several chains
        // on idleHandler.
        if (videoSize != 80) {
            changeVideoSize(80);
            startIdleTimer();
        }
    }

    /**
     * Resizes the player square from dp to px on the UI thread, so callers on any thread can use
     * it. It then reselects the current slide.
     */
    void changeVideoSize(int size) {
        runOnUiThread(() -> {
            int sizeInPx = Util.dpToPx(getResources(), size);
            smallExoPlayerView.getLayoutParams().width = sizeInPx;
            smallExoPlayerView.getLayoutParams().height = sizeInPx;
            videoSize = size;
            // A revision question is not selected again, which would pause and ask it once more.
            if (!currentSlide.isRevisionQuestion()) {
                selectSlide(currentSlidePosition);
            }
        });
    }

    /**
     * The single Runnable is created on first use and reused. Each call posts it to run one second
     * later.
     */
    void startIdleTimer() {

        if (idleTimerClass == null) {
            idleTimerClass = new IdleTimerClass();
        }
        idleHandler.postDelayed(idleTimerClass, 1000);
    }


    /**
     * Sets up the inherited whiteboard in read-only mode. Input recording and the writer are
     * turned off before the listeners and pager are set up.
     */
    private void loadWhiteBoard() {
        TouchDrawView.recordInput(false);
        TouchDrawView.disableWriter();
        setUpListeners();
        setUpPager();
        setUpWhiteBoard();
        setUpWhiteBoardAction();

        // Loads the drawing data from data.txt and manifest.txt only if isDataLoaded is false.
        // When the task ends, the first slide is shown, the dialog is dismissed and the whiteboard
        // is revealed.
        new TaskLoader(this, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public Object runTask() {
                if (!isDataLoaded) {
                    uploadData(new ByteArrayInputStream(readFileContent(getDataFile()).getBytes()), readFileContent(getManifestFile()));
                }
                return null;
            }

            @Override
            public void onComplete(Object o) {
                selectSlide(0);
                progressDialog.dismiss();
                loadVideo();
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgress(int progress) {

            }
        }).start();


    }

    /**
     * Clears stale drawings and makes the drawing surface visible. Playback itself starts only
     * from playerBtn.
     */
    private void loadVideo() {
        refreshPlayers();
        touchmain.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the drawing databases and then wipes the boards, so redrawing starts from a blank
     * state.
     */
    private void refreshPlayers() {
        drawingDatabaseHelper.refreshDatabases();
        try {
            cleanWhiteBoards();
        } catch (Exception ignored) {
        }
    }

    private void calculateOffset(int total) {

        try {
            String t = drawingDatabaseHelper.getLastSlideTime();
            offsetMilliseconds = Global.getIntegerValue(t) - total;
            if (offsetMilliseconds > 2) {
                offsetMilliseconds = 0;
            }
            Log.d("lajdfnlajsdfnlaksdjf", "total?>> " + total + "lasttime>>>" + t + ">>>> >>>offset>>" + offsetMilliseconds);
        } catch (Exception ignored) {
        }

    }

    /**
     * Added to the player position to give the time looked up in the drawing data.
     */
    int offsetMilliseconds = 0;
    /**
     * Last computed lookup time: the player position plus the offset.
     */
    long databaseTime = 0;
    Handler handler = new Handler();

    // Redraws the whiteboard and progress for the current playback position on each timer tick
    private void setUpWhiteBoardAction() {
        // The Timer thread never touches views. It only sends UPDATE_VIEW, and this handler does
        // the drawing on the looper it was created on.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == UPDATE_VIEW) {
                    try {
                        Log.d("lajsldkjalskfjas", "current position is " + exoPlayer.getCurrentPosition());
                        // For example, a position of 12340 ms with a zero offset draws the
                        // whiteboard state for "12340".
                        databaseTime = exoPlayer.getCurrentPosition() + offsetMilliseconds;
                        drawPath(String.valueOf(databaseTime));
                        // toIntExact throws for values outside the int range, and the catch below
                        // drops that tick.
                        publishMediaProgress(Math.toIntExact(databaseTime));
                        // Once isPlaying is false, both buttons are switched back to the play
                        // icon.
                        if (!isPlaying) {
                            runOnUiThread(() -> btn_play.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_black, null)));
                            playerBtn.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    boolean isPlaying = false;
    /**
     * Message code that the timer sends and the handler checks.
     */
    private static final int UPDATE_VIEW = 1001;


    @Override
    public void publishMediaProgress(int milliseconds) {

        int seconds = milliseconds / 1000;
        String currentPosition = String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60);
        txt_current_duration.setText(currentPosition);
        txt_current_duration_full.setText(currentPosition);
        seek_bar.setProgress(milliseconds);
        seek_bar_full.setProgress(milliseconds);
        // Empty position strings are skipped. Each non-empty one is parsed and selected in turn.
        for (String pos : drawingDatabaseHelper.findSingleSlidePositionsWithTime(String.valueOf(milliseconds))) {
            if (!pos.isEmpty()) {
                Log.d("aslfasldfkjalsdfkjasd", "about to load slie " + Global.getIntegerValue(pos));
                selectSlide(Global.getIntegerValue(pos));
            }
        }

    }

    /**
     * Timer period in milliseconds, so the board is refreshed up to 100 times a second.
     */
    final int delay = 10;
    Timer timer = new Timer();
    boolean isTimerRunning = false;
    /**
     * Played time summed in milliseconds, 10 per active tick.
     */
    int normalcounter = 0;
    /**
     * Counts active ticks and decides when the centre button fades out.
     */
    int pauseVisibilityCounter = 0;
    boolean isPauseBtnVisible = true;
    /**
     * Runs at most once, because isTimerRunning is set after scheduling. One Timer then ticks for
     * the life of the screen.
     */
    private void startTimer() {
        try {
            if (!isTimerRunning) {

                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks while paused or not playing do nothing, so the counters measure
                        // only actual playback.
                        if (isPlaying && !isPaused) {
                            normalcounter += delay;

                            Log.d("lajsldkjalskfjas", "starting maths>>>" + offsetMilliseconds + ">>>");
                            handler.sendEmptyMessage(UPDATE_VIEW);

                            // True every 6000 active ticks, which is once per minute of playback.
                            if (normalcounter % 60000 == 0) {
                                try {
                                    System.gc();
                                    Log.d("lajsldkjalsdfskfjas", "abpout to collect garbage>>>");

                                } catch (Exception ignored) {
                                }
                            }

                            // After more than 300 active ticks (about 3 s), the centre button is
                            // hidden once. The flag stops this from being posted again.
                            if (pauseVisibilityCounter > 300 && isPauseBtnVisible) {
                                isPauseBtnVisible = false;
                                runOnUiThread(() -> playerBtn.setVisibility(View.GONE));
                            }
                            pauseVisibilityCounter++;
                        }
                    }
                }, 0, delay);
                isTimerRunning = true;
            }
        } catch (Exception ignored) {
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first, so any tick that is still queued does nothing. Each release has its own
        // try, so one failure does not skip the others.
        isPlaying = false;
        try {
            exoPlayer.release();
        } catch (Exception ignored) {
        }
        try {
            timer.cancel();
        } catch (Exception ignored) {
        }
        try {
            jcPlayerView.stopPlayBack();
        } catch (Exception ignored) {
        }

    }

    /**
     * This screen's own player, created on the first play and released in onDestroy, so a later
     * instance never gets this one's listeners.
     */
    public SimpleExoPlayer exoPlayer;

    /**
     * Checks that the video file exists, reuses or creates the player, prepares the media and
     * starts it. Its listeners set up the seek bars and the timer on the first rendered frame.
     */
    private void playWithExoPlayer(View view, boolean isSpecial) {
        try {
            Log.d("asdfalsdjflasdkfjasd", "about to run " + videoPath);
            Log.d("asdfalsdjflasdkfjasd", videoPath);
            if (!new File(videoPath).exists()) {
                toast("Lesson not found");
                return;
            }

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));

            // The first call creates the player. Later calls stop it and prepare it again with the
            // same instance.
            if (exoPlayer == null) {
                exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            } else {
                exoPlayer.stop();
            }

            Uri uri = Uri.parse(videoPath);
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The default source reads over HTTP. When isSpecial is true, it is replaced with one
            // that also reads local files.
            MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

            if (isSpecial) {
                mediaSource = buildMediaSource(uri);
            }

            smallExoPlayerView.setPlayer(exoPlayer);
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.setVolume(1);
            exoPlayer.addAnalyticsListener(new AnalyticsListener() {

                @Override
                public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
                    AnalyticsListener.super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
                    Log.d("asdlkflaskdfjasdfas", "on load completed ");
                }

                @Override
                public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
                    AnalyticsListener.super.onRenderedFirstFrame(eventTime, surface);
                    // toIntExact throws if the duration does not fit in an int.
                    int duration = Math.toIntExact(exoPlayer.getDuration());
                    Log.d("asdlkflaskdfjasdfas", "first frmae loaed " + duration);

                    // Setup runs only while isPlaying is false, so another first-frame callback
                    // does not redo it.
                    if (!isPlaying) {
                        isPlaying = true;
                        // For example, a duration of 185000 ms gives 185 s, shown as "03:05".
                        int seconds = Math.toIntExact(exoPlayer.getDuration()) / 1000;
                        seek_bar.setMax(duration);
                        seek_bar_full.setMax(duration);
                        final String timeinsec = String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60);

                        runOnUiThread(() -> txt_total_duration.setText(timeinsec));
                        runOnUiThread(() -> txt_total_duration_full.setText(timeinsec));

                        seek_bar.setMax(duration);
                        seek_bar.setOnSeekBarChangeListener(SmartLessonPlayerActivity.this);

                        seek_bar_full.setOnSeekBarChangeListener(SmartLessonPlayerActivity.this);
                        // The timer starts only here, once the seek bars have their maximum, so
                        // ticks always have a valid range.
                        startTimer();

                        setPlayButtonState();
                    }
                }
            });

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
                    // Volume is set to full again on every state change.
                    exoPlayer.setVolume(1);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.d("a;ldjfa;sldfas", error.toString());
                    toast("Could not play");
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }
            });


        } catch (Exception e) {
            Log.d("asdfalsdjflasdkfjasd", "about to error " + e.toString());

        }
    }

    boolean isPaused = false;

    /**
     * Shows pause icons while playing and unpaused, and play icons when paused. Before playback
     * starts, only playerBtn is set, always to the play icon.
     */
    private void setPlayButtonState() {
        if (isPlaying) {
            playerBtn.setImageResource(isPaused ? R.drawable.mviewer_videoplay : R.drawable.exo_icon_pause);
            btn_play.setBackground(ResourcesCompat.getDrawable(getResources(), isPaused ? R.drawable.ic_play_black : R.drawable.ic_pause_black, null));
        } else {
            playerBtn.setImageResource(!isPlaying ? R.drawable.mviewer_videoplay : R.drawable.exo_icon_pause);
        }
    }

    /**
     * DefaultDataSourceFactory handles file and content URIs as well as HTTP, which the local
     * lesson video needs. "ua" is the user agent string.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource(uri, new DefaultDataSourceFactory(this, "ua"), new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Reads the slide list from data.json in tempFolder, points image slides at their local copies
     * and selects the first slide.
     */
    private void loadLesson() {
        if (slideArrayList.size() > 1) {
            slideArrayList.clear();
        }

        String content = readFileContent(new File(tempFolder, "data.json"));
        Log.d("asdlfajsdflksdfasdf", content);
        slideArrayList.addAll(Slide.parse(content));
        // Must run before selectSlide, so the first image slide already has its local path.
        renameImageSlides();
        selectSlide(0);

    }

    /**
     * Keeps only each image's file name and moves it into tempFolder. For example,
     * "/old/dir/img1.png" becomes tempFolder/img1.png.
     */
    private void renameImageSlides() {
        for (Slide slide : slideArrayList) {
            if (slide.isImage()) {
                File targetFile = new File(slide.getContent());
                slide.setContent(new File(tempFolder, targetFile.getName()).getAbsolutePath());
            }
        }
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Makes pos the highlighted and current slide. A revision question pauses playback and opens a
     * quiz dialog. Any other slide is shown in the main area and scrolled into view.
     */
    private void selectSlide(int pos) {
        clearSelection(pos);
        currentSlidePosition = pos;
        try {
            // An out-of-range pos leaves the previous slide current, though currentSlidePosition
            // still changes.
            currentSlide = slideArrayList.get(pos);
        } catch (Exception ignored) {
        }
        if (currentSlide.isRevisionQuestion()) {
            pausePlayback();
            showPastRevisionQuestion(pos);
        } else {
            loadSlide(currentSlide);
            recyclerView.smoothScrollToPosition(pos);
            dynamicRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a one-question quiz from the slide's content. Any answer resumes playback. When the
     * dialog finishes, the slide is shown and the strip updated.
     */
    private void showPastRevisionQuestion(int pos) {
        Question q = new Question(currentSlide.getContent());
        ArrayList<Question> questions = new ArrayList<>();
        questions.add(q);
        videoQuizDialog = new VideoQuizDialog(this, questions);
        videoQuizDialog.setOnAnswerClickedListener(new OnAnswerClickedListener() {
            @Override
            public void onAnswerClicked(boolean isCorrect) {
                resumePlayback();
            }

            @Override
            public void onFinish() {
                try {
                    videoQuizDialog.dismiss();
                } catch (Exception ignored) {
                }
                // Only after the quiz is the revision slide drawn in the main area, with its
                // question layout.
                loadSlide(currentSlide);
                recyclerView.smoothScrollToPosition(pos);
                dynamicRecyclerAdapter.notifyDataSetChanged();
            }
        });
        videoQuizDialog.show();
    }

    /**
     * Clears every selection flag, then marks only the slide at selectedPos. An invalid index
     * leaves none selected.
     */
    private void clearSelection(int selectedPos) {

        for (Slide s : slideArrayList) {
            s.setSelected(false);
        }
        try {
            slideArrayList.get(selectedPos).setSelected(true);
        } catch (Exception e) {
        }

    }

    /**
     * Shows a slide in the main area. The type checks are separate ifs, applied in the order
     * image, empty, revision, text, so a later match sets the shared views last. The content is
     * always put into the name view.
     */
    private void loadSlide(Slide slide) {
        AutoLinkTextView name = findViewById(R.id.name);
        name.setDisableClicks(true);
        View question_layout = findViewById(R.id.question_layout);
        ImageView img = findViewById(R.id.slide_image);
        question_layout.setVisibility(View.GONE);

        if (slide.isImage()) {
            name.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            Glide.with(this).load(new File(slide.getContent())).into(img);
        }

        if (slide.isEmpty()) {
            name.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
        }
        if (slide.isRevisionQuestion()) {
            name.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            question_layout.setVisibility(View.VISIBLE);
            loadRevisionQuestion();
        }

        if (slide.isText()) {
            name.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
        }
        name.setText(slide.getContent());


    }

    /**
     * Fills the question layout from the current slide's content, with the answer and explanation
     * shown together.
     */
    private void loadRevisionQuestion() {

        TextView textView = findViewById(R.id.question);
        TextView answerView = findViewById(R.id.summary);
        RadioButton radioA = findViewById(R.id.radio_a);
        RadioButton radioB = findViewById(R.id.radio_b);
        RadioButton radioC = findViewById(R.id.radio_c);
        RadioButton radioD = findViewById(R.id.radio_d);

        Question question = new Question(currentSlide.getContent());
        textView.setText(question.getQuestion());
        answerView.setText("Answer: " + question.getAnswer() + "\nExplanation: " + question.getExplanation());
        radioA.setText(question.getOptionA());
        radioB.setText(question.getOptionB());
        radioC.setText(question.getOptionC());
        radioD.setText(question.getOptionD());
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * When this is the task root or was opened from an external intent, the dashboard is opened
     * first, so closing never leaves the user without a screen.
     */
    private void exitPage() {
        if (isTaskRoot() || isOpenIntent) {
            startActivity(MainActivity.class);
        }
        finish();
    }

    @Override
    public int getAttachmentCount() {
        return slideArrayList.size();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (usingOldRecorder) {

        }

        Log.d("lajsldkjalskfjas", "seeking to >>>" + progress);
        if (fromUser) {
            seekVideoTo(progress);
        }
    }

    int currentSlidePosition = 0;
    /**
     * Pauses, reloads the drawing data, wipes the boards and draws the state at the target time.
     * Only then does it jump the player and resume, so old strokes never show at the new position.
     */
    private void seekVideoTo(int progress) {
        pendingSeekTime = progress;
        pausePlayback();
        drawingDatabaseHelper.refreshDatabases();
        cleanWhiteBoards();
        drawPath(String.valueOf(progress));
        exoPlayer.seekTo(progress);
        resumePlayback();
    }

    int pendingSeekTime = 0;

    @Override
    public void onResume() {
        super.onResume();
        checkValidToken();

    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    // Restores the large video size once drawing has been idle for maxIdleTime seconds
    class IdleTimerClass implements Runnable {

        /**
         * Runs once a second on idleHandler. For example, with no further drawing, the count
         * reaches 5 after five seconds and the video goes back to 200 dp. The chain then stops
         * until resizeVideo starts it again.
         */
        @Override
        public void run() {
            drawIdleTime++;
            if (drawIdleTime == maxIdleTime) {
                changeVideoSize(200);
                Log.d("laksjflakfjalfkjalsdf", "resizing video to " + videoSize);
            } else {
                idleHandler.postDelayed(idleTimerClass, 1000);
            }
        }
    }
}
