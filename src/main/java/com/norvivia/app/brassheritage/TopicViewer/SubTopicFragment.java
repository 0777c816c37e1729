/*
 * Shows the lessons of one section as a list where each row can play an instructor recording or
 * video, record the user's own voice, and replay that user's uploaded recording. loadPage fetches
 * the lessons from the server into subTopicArrayList, which the adapter renders; each tap changes
 * flags on a SubTopic and calls notifyDataSetChanged so the row redraws from those flags.
 * currentSubTopic ties the shared player listener and the recording upload to the row last acted
 * on, so it must be set before playback or recording callbacks arrive. Recording runs in
 * RecordingService, and when it stores a new database entry, onNewDatabaseEntryAdded uploads the
 * newest entry for currentSubTopic and then reloads the list. In review mode the list belongs to
 * the user id passed in the arguments, and the submissions button and long-press options are
 * unavailable.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.norvivia.app.brassheritage.Object.SubTopic;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.ImageUtils;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;
import com.norvivia.app.brassheritage.Utils.User;
import com.norvivia.app.brassheritage.VoiceRecorder.DBHelper;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingItem;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingService;
import com.norvivia.app.brassheritage.VoiceRecorder.listeners.OnDatabaseChangedListener;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubTopicFragment extends BaseFragment implements OnDatabaseChangedListener {

    /**
     * isRecording flips on every record-button tap and is shared by all rows, so the next tap on
     * any row runs the stop branch. isReview comes from the "review" argument and stays false when
     * it is absent.
     */
    private boolean isRecording,isReview;
    /**
     * One listener serves every playback and always writes to currentSubTopic, so that field must
     * point at the row being played before playAudio is called.
     */
    JcPlayerView.JcPlayerViewStatusListener jcPlayerViewStatusListener;
    @Override
    public int getLayout() {
        return R.layout.subtopic_fragment;
    }

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Used to read the newest stored recording and to delete its row once the upload succeeds.
     */
    DBHelper dbHelper;
    RecyclerView recyclerView;
    JcPlayerView jcPlayerView;
    /**
     * The row last tapped, played or recorded; it is null until a row is touched, and loadPage
     * uses its id to restore the selection after a reload.
     */
    SubTopic currentSubTopic;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;

    @Override
    public void setUpView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.listView);
        jcPlayerView = view.findViewById(R.id.jcplayer);
        view.findViewById(R.id.submitv).setOnClickListener(o -> viewSubmissions());
        // getArguments can be null; the exception is swallowed and isReview keeps its default of
        // false.
        try {
            isReview = getArguments().getBoolean("review",false);
        } catch (Exception e) {

        }
        if (isReview) {
            view.findViewById(R.id.submitv).setVisibility(View.GONE);
        } else {
            // Outside review mode, the submissions button is shown only to shop owners.
            view.findViewById(R.id.submitv).setVisibility(!managedActivity.getCurrentUser().isShopOwner() ? View.GONE : View.VISIBLE);
        }
        // Registers this fragment as the database listener before any recording can be made.
        setUpDatabase();
        jcPlayerViewStatusListener = new JcPlayerView.JcPlayerViewStatusListener() {
            @Override
            public void onCompletedAudioStatus(JcStatus jcStatus) {
                // Progress is forced to 100 so the bar ends full; the bind code then shows the
                // play icon for any row at 100.
                currentSubTopic.setProgress(100);
                dynamicRecyclerAdapter.notifyDataSetChanged();
                jcPlayerView.stopPlayBack();
                currentSubTopic.setIsPlaying(false);
                currentSubTopic.setIsPlayingUserRecording(false);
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
                // userRecordingClicked records which button started this playback: play_btn sets
                // it and iplay_btn clears it. Only the matching playing flag is set here, while
                // both buffering flags are cleared either way.
                if (currentSubTopic.isUserRecordingClicked()) {
                    currentSubTopic.setIsPlayingUserRecording(true);
                } else {
                    currentSubTopic.setIsPlaying(true);
                }
                currentSubTopic.setIsBuffering(false);
                currentSubTopic.setIsUserBuffering(false);
            }

            @Override
            public void onTimeChangedStatus(JcStatus jcStatus) {
                // The position is turned into a whole percent by float division. For example,
                // position 30 and duration 120 give 30 / 120 * 100 = 25. The row update is posted
                // to the UI thread because views and the adapter may only be changed there.
                int prog = (int) ((Float.parseFloat(String.valueOf(jcStatus.getCurrentPosition())) / Float.parseFloat (String.valueOf (jcStatus.getDuration()))) * 100);
                managedActivity.runOnUiThread(() -> {
                    Log.d("asdfasdfasdf",currentSubTopic.getTitle() + "<<<<progress is" + prog  + ">>>" + jcStatus.getCurrentPosition()+ ">>>" + jcStatus.getDuration());
                    currentSubTopic.setProgress(prog);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                });
            }
        };
        // Each row is bound only from its SubTopic's flags, so code elsewhere changes the flags
        // and calls notifyDataSetChanged instead of touching views.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, subTopicArrayList) {
            @Override
            public void getView(int pos, Object y, View view) {
                TextView name = view.findViewById(R.id.name);
                TextView status = view.findViewById(R.id.status);
                TextView istatus = view.findViewById(R.id.istatus);
                final SubTopic x = (SubTopic) y;
                // istatus shows the waiting message while instructor audio buffers. status shows
                // the waiting message while the user's recording plays, the recording message
                // while recording, and a fixed label otherwise.
                if (x.getIsBuffering()) {
                    istatus.setText(x.getWaitingMessage());
                } else {
                    istatus.setText("Instructor's Recording");
                }

                if (x.getIsPlayingUserRecording()) {
                    status.setText(x.getWaitingMessage());
                } else if (x.isRecordingVoice()) {
                    status.setText(x.getRecordingMessage());
                } else {
                    status.setText("Your Recording");
                }
                view.findViewById(R.id.tempview).setVisibility(x.isSelected() ? View.VISIBLE : View.GONE);
                ImageView rec = view.findViewById(R.id.recorder);
                ImageView m = view.findViewById(R.id.player);
                View b = view.findViewById(R.id.play_btn);
                ProgressBar n = view.findViewById(R.id.progressBar7);
                // Plays the user's uploaded voice note, and repeat taps while it plays are
                // ignored. Setting userRecordingClicked makes onPreparedAudioStatus mark the
                // user-recording flag, and clearing isPlaying returns the instructor icon to play.
                b.setOnClickListener(bc -> {
                    if (x.getIsPlayingUserRecording()) {
                        return;
                    }
                    currentSubTopic = x;
                    x.setUserRecordingClicked(true);
                    x.setIsPlayingUserRecording(true);
                    x.setIsUserBuffering(true);
                    x.setIsPlaying(false);
                    x.showWaitAnimation(managedActivity, dynamicRecyclerAdapter);
                    new ActionUtil(managedActivity).playAudio(ImageUtils.checkHttp(x.getVoiceNote()),x.getTitle(),jcPlayerView,false,jcPlayerViewStatusListener,true);
                    // The player widget stays hidden and playback state is shown only through the
                    // row icons and progress bar.
                    jcPlayerView.setVisibility(View.GONE);
                    notifyDataSetChanged();
                });
                n.setVisibility(x.getIsUserBuffering() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.progressBar5).setVisibility(x.getIsBuffering() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.iplayer).setVisibility(x.getIsBuffering() ? View.GONE : View.VISIBLE);
                name.setText(x.getTitle());
                final RoundedHorizontalProgressBar progressBar = view.findViewById(R.id.progress_bar_1);
                progressBar.setProgress(x.getProgress());
                View rc = view.findViewById(R.id.record_btn);
                Log.d("asfasdfasdfasdf>>>", x.getVoiceNote() + "<<>>><");
                // While uploading, the play button shows but its icon is hidden. With a non-empty
                // voice note both show, and with none the button is hidden. The final visibility
                // of m is set by the next block from getIsUserBuffering.
                if (x.isUploading()) {
                    b.setVisibility(View.VISIBLE);
                    m.setVisibility(View.GONE);
                } else if (x.getVoiceNote().length() > 0) {
                    b.setVisibility(View.VISIBLE);
                    m.setVisibility(View.VISIBLE);
                } else {
                    b.setVisibility(View.GONE);
                }
                if (x.getIsUserBuffering()) {
                    n.setVisibility(View.VISIBLE);
                    m.setVisibility(View.GONE);
                } else {
                    n.setVisibility(View.GONE);
                    m.setVisibility(View.VISIBLE);
                }
                // Any running playback is stopped first, and its exception is ignored.
                // currentSubTopic is set only when recording starts, and the later upload goes to
                // whichever row currentSubTopic holds when the database entry arrives.
                rc.setOnClickListener(coc -> {
                    try {
                        jcPlayerView.stopPlayBack();
                    } catch (Exception e) {

                    }
                    if (!isRecording) {
                        currentSubTopic = x;
                        managedActivity.playsound(R.raw.voice_note_start);
                        status.setText("Recording audio...");
                        x.setRecordingVoice(true);
                        x.startTimer(managedActivity, dynamicRecyclerAdapter);
                        rc.setBackgroundColor(managedActivity.getRealColor(R.color.red_200));
                        onRecord(true);
                        rec.setImageResource(R.drawable.cwac_cam2_ic_stop);
                    } else {
                        managedActivity.playsound(R.raw.voice_note_stop);
                        status.setText("Recording stopped...");
                        rc.setBackgroundColor(managedActivity.getRealColor(R.color.gray));
                        x.setRecordingVoice(false);
                        onRecord(false);
                        rec.setImageResource(R.mipmap.audio);
                    }

                    // Flipped after either branch, so the next tap on any row runs the other
                    // branch.
                    isRecording = !isRecording;
                });
                progressBar.setProgressColors(managedActivity.getRealColor(R.color.white), managedActivity.getRealColor(R.color.light_blue_100));
                ImageView img = view.findViewById(R.id.iplayer);
                // Both icons are derived from the playing flags each time the row binds.
                img.setImageResource(!x.getIsPlaying() ? R.drawable.inline_audio_play_normal : R.drawable.inline_audio_pause_normal);
                m.setImageResource(!x.getIsPlayingUserRecording() ? R.drawable.inline_audio_play_normal : R.drawable.inline_audio_pause_normal);
                if (x.getProgress() == 100) {
                    img.setImageResource(R.drawable.inline_audio_play_normal);
                }
                // A tap selects this row only: clearSelections resets every row's selected flag
                // and progress first.
                view.setOnClickListener(v -> {
                    clearSelections();
                    currentSubTopic = x;
                    x.setSelected(true);
                    notifyDataSetChanged();
                });
                // The long press is always consumed. Options open only for shop owners outside
                // review mode.
                view.setOnLongClickListener(lo -> {
                    if (isReview) {
                        return true;
                    }
                    if (managedActivity.getCurrentUser().isShopOwner()) {
                        showOptions(x);
                        managedActivity.vibrate();
                    }
                    return true;
                });
                // Clearing the user-recording flags makes the prepared callback mark isPlaying.
                // Video lessons go to playVideo. For audio, the button toggles: if playing, both
                // players stop and progress resets to 0; otherwise the row shows buffering and
                // x.getFile() is streamed.
                view.findViewById(R.id.iplay_btn).setOnClickListener(ocl -> {
                    x.setIsPlayingUserRecording(false);
                    x.setUserRecordingClicked(false);
                    Log.d("adlfaskfjlaskdf","called on click now>>>" + x.isSelected());
                    currentSubTopic = x;
                    if (x.isVideo()) {
                        playVideo(x);
                    } else {
                        if (x.getIsPlaying()) {
                            // Both the activity's player and jcPlayerView are stopped, and a
                            // failure of the latter is ignored.
                            managedActivity.stopPlayer();
                            try {
                                jcPlayerView.stopPlayBack();
                            } catch (Exception e) {

                            }
                            x.setProgress(0);
                            x.setIsPlaying(false);
                            notifyDataSetChanged();
                            return;
                        } else {
                            x.setIsBuffering(true);
                            x.setIsPlaying(false);
                            x.showWaitAnimation(managedActivity, dynamicRecyclerAdapter);
                            new ActionUtil(managedActivity).playAudio(ImageUtils.checkHttp(x.getFile()),x.getTitle(),jcPlayerView,false,jcPlayerViewStatusListener,true);
                            jcPlayerView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Progress is reset to 0 on every row along with the selection, so only the newly
            // tapped row's bar can advance.
            private void clearSelections(){
                for (final SubTopic s : subTopicArrayList) {
                    s.setSelected(false);
                    s.setProgress(0);
                }
            }

            @Override
            public int getLayout() {
                return R.layout.subtopic_item;
            }

            @Override
            public boolean isFiltered(Object o, String query) {
                return false;
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        // A swipe and the first display both call loadPage. post queues the first load on the UI
        // thread so the spinner is shown while it runs.
        swipeRefreshLayout.setOnRefreshListener(this::loadPage);
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();
        });
    }

    /**
     * Resolves the file with findLanguageFile, passes it through checkHttp, and hands the result
     * to streamSideVideo.
     */
    private void playVideo(final SubTopic x){
        streamSideVideo(ImageUtils.checkHttp(x.findLanguageFile(managedActivity)));
    }

    private void setUpDatabase() {
        this.dbHelper = new DBHelper(getContext());
        // The database listener is registered statically, so the fragment registered last is the
        // one told about new recordings; onRecord registers the fragment that starts recording.
        DBHelper.setOnDatabaseChangedListener(this);
    }

    @Override
    public void onDatabaseEntryRenamed() {

    }

    /**
     * Builds a bottom sheet with three actions. Rename rejects only an empty title, since it
     * checks length alone. Update Audio stores the edit flag and the lesson on the host before
     * opening the recorder, so the host must be a TopicViewerActivity or the cast throws. Delete
     * runs only after the user confirms.
     */
    private void showOptions(final SubTopic x) {
        ArrayList<DynamicMenuButton> list = new ArrayList<>();
        list.add(new DynamicMenuButton("Rename Lesson", () -> {
            managedActivity.showTextProviderDialog("Lesson Title", x.getTitle(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    if (s.length() < 1) {
                        managedActivity.toast("Enter a valid title");
                    } else {
                        renameLesson(s, x);
                    }
                }

                @Override
                public void onCancel() {

                }
            }, "UPDATE", "CANCEL");
        }));
        list.add(new DynamicMenuButton("Update Audio", () -> {
            ((TopicViewerActivity) managedActivity).isEditLesson = true;
            ((TopicViewerActivity) managedActivity).currentSubtopic = x;
            new ActionUtil(managedActivity).openAudioRecorder(false, true, "Update Audio");
        }));
        list.add(new DynamicMenuButton("Delete Lesson", () -> {
            managedActivity.showAlert("This action cannot be undone", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    removeLesson(x);
                }

                @Override
                public void onCancel() {

                }
            }, "DELETE", "CANCEL");
        }));
        managedActivity.showBottomSheet("Lesson Options", list, R.drawable.def_logo);
    }

    /**
     * Sends the lesson id. A reply of "OK", in any letter case, counts as success and reloads the
     * list. Any other reply text is shown as it is, and a connection failure shows a fixed toast.
     */
    public void removeLesson(final SubTopic x) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?deletelanguagelesson=true");
        internetReader.addParams("sid", x.getId());
        internetReader.setProgressMessage("Removing lesson. Please wait");
        internetReader.setOnErrorListener(message -> {
            managedActivity.toast("Could not connect.");
        });
        internetReader.setOnInternetCompleteListener(message -> {
            if ("OK".equalsIgnoreCase(message)) {
                managedActivity.toast("Lesson deleted");
                refreshFragment();
            } else {
                managedActivity.toast(message);
            }
        });
        internetReader.start();
    }

    /**
     * Follows the same reply handling as removeLesson and sends the new title under "name". The
     * row's title is not changed locally; it changes only through the reload after success.
     */
    public void renameLesson(String newName, final SubTopic x) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?renamelanguagelesson=true");
        internetReader.addParams("sid", x.getId());
        internetReader.addParams("name".trim(), newName);
        internetReader.setProgressMessage("Renaming lesson. Please wait");
        internetReader.setOnErrorListener(message -> {
            managedActivity.toast("Could not connect.");
        });
        internetReader.setOnInternetCompleteListener(message -> {
            if ("OK".equalsIgnoreCase(message)) {
                managedActivity.toast("Lesson renamed");
                refreshFragment();
            } else {
                managedActivity.toast(message);
            }
        });
        internetReader.start();
    }

    /**
     * Lists the accounts with recordings in this section; the one picked opens its recordings for review.
     */
    private void viewSubmissions() {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?getlanguagesubmissions=true");
        internetReader.addParams("id", getArguments().getString("id"));
        internetReader.setProgressMessage("Loading submissions. Please wait");
        internetReader.setOnErrorListener(message -> {
            managedActivity.toast("Could not connect.");
        });
        // Each returned user becomes a menu entry. A reply that is not a JSON array is caught,
        // leaves the list empty, and ends with the same toast as an empty result.
        internetReader.setOnInternetCompleteListener(message -> {
            ArrayList<DynamicMenuButton> list = new ArrayList<>();
            try {
                for (User user : User.parse(new JSONArray(message))) {
                    list.add(new DynamicMenuButton(user.getFullName(), () -> {
                        // The chosen entry opens LanguageSubtopicViewerActivity with this
                        // section's id and title plus the chosen user's id and name.
                        Intent intent = new Intent(managedActivity, LanguageSubtopicViewerActivity.class);
                        intent.putExtra("id", getArguments().getString("id"));
                        intent.putExtra("title", getArguments().getString("title"));
                        intent.putExtra("userid", user.getId());
                        intent.putExtra("name", user.getFullName());
                        startActivity(intent);
                    }));
                }
            } catch (JSONException e) {
            }
            if (list.isEmpty()) {
                managedActivity.toast("No submissions yet");
            } else {
                managedActivity.showBottomSheet("Submissions", list, R.drawable.def_logo);
            }
        });
        internetReader.start();
    }

    /**
     * The adapter holds this same list, so loadPage clears and refills it in place rather than
     * replacing it.
     */
    private final ArrayList<SubTopic> subTopicArrayList = new ArrayList<>();

    void loadPage() {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?getlanguagesubtopics=true");
        // In review mode this loads the reviewed user's lessons from the "userid" argument.
        // Otherwise it loads the current user's lessons.
        internetReader.addParams("myid", isReview ? getArguments().getString("userid") : managedActivity.getCurrentUser().getId());
        internetReader.addParams("id", getArguments().getString("id"));
        // No progress dialog is shown, because the swipe spinner marks the load instead.
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading account details");
        internetReader.setOnInternetCompleteListener(message -> {
            // Fresh SubTopic objects replace the old ones, so playing, buffering and progress
            // flags start over. The selection is restored by matching ids against currentSubTopic,
            // ignoring case. currentSubTopic itself keeps referring to the earlier object.
            subTopicArrayList.clear();
            subTopicArrayList.addAll(SubTopic.parse(message));
            if (currentSubTopic != null) {
                for (SubTopic subTopic : subTopicArrayList) {
                    if (subTopic.getId().equalsIgnoreCase(currentSubTopic.getId())) {
                        subTopic.setSelected(true);
                        break;
                    }
                }
            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.setOnErrorListener(message -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();

    }

    @Override
    public void refreshFragment() {
        // If this runs before setUpView, swipeRefreshLayout is null and the exception is
        // swallowed, so nothing is loaded.
        try {
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadPage();
            });
        } catch (Exception e) {

        }
    }

    /**
     * Permission is requested on both start and stop. The service is started or stopped only when
     * permission is granted, and a denial does nothing.
     */
    private void onRecord(boolean start) {
        managedActivity.getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(getActivity(), RecordingService.class);
                if (start) {
                    // Re-registers this fragment so the database entry from this recording is
                    // reported here.
                    DBHelper.setOnDatabaseChangedListener(SubTopicFragment.this);
                    // start recording
                    Toast.makeText(getActivity(), R.string.toast_recording_start, Toast.LENGTH_SHORT).show();
                    // Recordings go to a SoundRecorder folder on external storage, and the result
                    // of mkdir is not checked.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
                    if (!folder.exists()) {
                        //folder /SoundRecorder doesn't exist, create the folder
                        folder.mkdir();
                    }

                    //start RecordingService
                    getActivity().startService(intent);
                    //keep screen on while recording
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    //stop recording
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // stopService matches the service by its component, so a new Intent for
                    // RecordingService stops the running one. The keep-screen-on flag set at start
                    // is cleared first.
                    getActivity().stopService(intent);
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Override
    public void onNewDatabaseEntryAdded() {
        // The newest recording is assumed to be the last row: with a count of 3, item 2 is
        // uploaded. It is uploaded for currentSubTopic, which must already be set.
        uploadFile(dbHelper.getItemAt(dbHelper.getCount() - 1), currentSubTopic);
    }

    private void uploadFile(final RecordingItem x, final SubTopic subtopic) {
        // The uploading flag makes the row show the play button without its icon until the server
        // replies.
        subtopic.setUploading(true);
        dynamicRecyclerAdapter.notifyDataSetChanged();
        final InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?uploadvoicerecording=true");
        Map<String, String> params = new HashMap<>();
        params.put("image", "im");
        params.put("sid",subtopic.getId());
        params.put("sectionid", getArguments().getString("id"));
        try {
            // topic_id is added only when the host is a TopicViewerActivity with a current topic;
            // otherwise the exception is swallowed and the parameter is left out.
            params.put("topic_id",((TopicViewerActivity)managedActivity).currentTopic.getId());
        } catch (Exception e) {

        }
        // myid follows the same rule as loadPage, so the recording is stored for the user whose
        // list is shown.
        if (isReview) {
            params.put("myid", getArguments().getString("userid"));
        } else {
            params.put("myid", managedActivity.getCurrentUser().getId());
        }
        try {
            // If the file cannot be attached, the exception is swallowed and the request is still
            // sent with the other parameters.
            internetReader.addInputStreamBody(new File(x.getFilePath()));
        } catch (Exception e) {

        }
        internetReader.setParams(params);
        // On success ("OK" in any case, as for rename and delete) the local audio file and its
        // database row are both removed, so each recording is uploaded only once. Any other reply
        // is shown and the recording is kept.
        internetReader.setOnInternetCompleteListener(message -> {
            if ("OK".equalsIgnoreCase(message)) {
                managedActivity.toast("File uploaded");
                new File(x.getFilePath()).delete();
                dbHelper.removeItemWithId(x.getId());
            } else {
                managedActivity.toast(message);
            }
            // The uploading flag is cleared after every server reply, whatever its text, and the
            // reload then replaces the row objects anyway.
            subtopic.setUploading(false);
            refreshFragment();
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(message -> {
            managedActivity.toast("Could not connect");
        });
        internetReader.setProgressMessage("Uploading file");
        // uploadAllData is used here instead of start because this request carries the recorded
        // file along with the parameters.
        internetReader.uploadAllData();
    }
    public boolean streamSideVideo(String url){
        return true;
    }
}
