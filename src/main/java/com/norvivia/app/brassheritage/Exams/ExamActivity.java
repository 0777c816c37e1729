/*
 * Runs a multiple-choice quiz screen whose questions arrive as a JSON array in the intent's "data"
 * extra when "social" is "true". Each question is shown by filling placeholders in a raw HTML
 * template and loading it into a WebView, or by radio buttons for audio-option questions. Answers
 * from the page come back through JSInterface, and those from the radios through saveResponse;
 * both write into answerArray and selections at the shared index counter. In exam mode
 * (global.isExamMode) a timer held in Global runs, an answer advances to the next question, back
 * is blocked, and markandend scores, submits and then offers corrections. Side features reuse
 * currentQuestion: speech readout, a voice recorder whose saved clip is uploaded as an audio
 * solution, and image upload or delete requests sent through InternetReader.
 */
package com.norvivia.app.brassheritage.Exams;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.easyandroidanimations.library.BounceAnimation;
import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.Attachment;
import com.norvivia.app.brassheritage.Utils.CountDownTimerListener;
import com.norvivia.app.brassheritage.Utils.CountdownTimer;
import com.norvivia.app.brassheritage.Utils.HopTimer;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;
import com.norvivia.app.brassheritage.Utils.TaskLoader;
import com.norvivia.app.brassheritage.Utils.TimerTickListener;
import com.norvivia.app.brassheritage.VoiceRecorder.DBHelper;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingItem;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingService;
import com.norvivia.app.brassheritage.VoiceRecorder.listeners.OnDatabaseChangedListener;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnDatabaseChangedListener so that setUpDatabase can register this screen and receive
 * onNewDatabaseEntryAdded once the voice recorder stores a new clip.
 */
public class ExamActivity extends ManagedActivity implements OnDatabaseChangedListener {

    /**
     * Created afresh by each startTimer call; its hop callback drives the on-screen recording
     * counter and stops itself once isRecordingVoice is false.
     */
    HopTimer hopTimer;
    /**
     * True from startVoiceRecorder until the stop tap; it gates the hop counter and stops the
     * recorder panel from being dismissed mid-recording.
     */
    private boolean isRecordingVoice;
    private DBHelper dbHelper;
    private TextView timerValue;
    TextView statusText;
    View stopSound;
    TextView counterR, starter;
    ImageView icon;
    WebView webview;
    /**
     * Starts as an empty Question so that menu building and other callbacks that run before
     * loadComponents have an object to query; showQuestion, loadComponents and onActivityResult
     * replace it.
     */
    Question currentQuestion = new Question();
    LinearLayout statusBox;
    /**
     * Seconds of recording shown so far; reset to 0 by startTimer and incremented once per hop.
     */
    int recordCounter = 0;
    ImageView statusImg, closeBtn;
    ImageView imgNext;
    ImageView imgBack;
    ImageButton btnBack;
    ImageButton btnNext;
    JcPlayerView jcPlayerView;
    ProgressBar progressBar;
    Bundle savedInstanceState;
    /**
     * Letter chosen for each question, indexed like questionArrayList; sized in parseSocialData,
     * blanked to "" in loadComponents, then overwritten from the "answers" extra.
     */
    String[] selections;
    ArrayList<Question> questionArrayList = new ArrayList<>();
    /**
     * Zero-based index of the question on screen; navigation, answer saving, HTML formatting and
     * progress all read it, so it must stay within questionArrayList's bounds.
     */
    int counter = 0;
    /**
     * Cache for the raw template; null means not yet read, and getRawHtml fills it once.
     */
    String dHtml = null;
    String html = "";
    TextToSpeech textToSpeech;
    /**
     * Correctness per question; it has length zero until loadComponents resizes it to the question
     * count and sets every slot to false.
     */
    Boolean[] answerArray = new Boolean[0];
    TextView subtitle;
    TextView commentCounter;
    RelativeLayout countCircle;
    TextView explanation;
    RadioButton radioA, radioB, radioC, radioD;
    String currentSubjectId, currentExamYear;
    Context globalContext;
    /**
     * HTML head that registers two fonts from the app assets and sets body and bold text styles;
     * formatHtml puts it in front of the filled template.
     */
    public static String header = "<html><head> <style type=text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/RobotoCondensed-Regular.ttf\")} @font-face {font-family: MyFontBold;src: url(\"file:///android_asset/RobotoCondensed-Bold.ttf\")} body {font-family: MyFont;font-size: medium;text-align: left;} b {font-family: MyFontBold;font-size: medium;text-align: left;}</style></head><body>";
    public static String footer = "</body></html>";
    /**
     * Trims the markup and wraps it in a div whose font size is given in points, e.g. fontSize
     * "14" gives style='font-size: 14pt'; formatHtml passes the full header-body-footer document,
     * so everything ends up inside this div.
     */
    private String wrapHTML(String html, String fontSize) {
        html = html.trim();
        return "<div class='small' style='font-size: " + fontSize + "pt'>" + html + "</div>";
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity);
        loadAdverts();

        // Subject and year are kept for the submission parameters and for the copied quiz link.
        currentSubjectId = getIntent().getStringExtra("subjectid");
        currentExamYear = getIntent().getStringExtra("year");

        jcPlayerView = findViewById(R.id.jcplayer);
        // Replaces the field initializer's external path with a file under the app's private files
        // directory.
        file = new File(getFilesDir(), "xxy.mp4");

        // Speech engine setup is asynchronous; the UK locale is applied only when initialisation
        // did not report ERROR, and playText can run before that callback.
        textToSpeech = new TextToSpeech(this, i -> {
            if (i != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.UK);
            }
        });

        findViewById(R.id.text_to_speech).setOnClickListener(view -> playText());

        this.savedInstanceState = savedInstanceState;
        globalContext = this;

        String subtitleContent = getIntent().getStringExtra("subtitle");
        // The caller must supply a "subtitle" extra; an empty string hides the demo warning, and
        // any non-empty text shows it with that message.
        findViewById(R.id.demo_warning).setVisibility(subtitleContent.length() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.demo_message)).setText(subtitleContent);

        webview = findViewById(R.id.webview);
        // Transparent so the layout behind the question page shows through.
        webview.setBackgroundColor(Color.TRANSPARENT);

        btnBack = findViewById(R.id.imageButton);
        btnNext = findViewById(R.id.imageButton2);

        timerValue = findViewById(R.id.timerValue);
        statusText = findViewById(R.id.textView37);
        commentCounter = findViewById(R.id.textView51);
        countCircle = findViewById(R.id.countCircle);
        explanation = findViewById(R.id.explanation);

        subtitle = findViewById(R.id.subtitle);
        progressBar = findViewById(R.id.progressBar16);
        progressBar.setMax(100);

        statusBox = findViewById(R.id.statusBox);
        statusImg = findViewById(R.id.imageView30);
        closeBtn = findViewById(R.id.imageView31);

        imgBack = findViewById(R.id.imageView23);
        imgNext = findViewById(R.id.imageView25);

        findViewById(R.id.playaudio).setOnClickListener(view -> playAudioSolution());

        LinearLayout shareLayout = findViewById(R.id.sharelayout);
        LinearLayout likeLayout = findViewById(R.id.likelayout);

        if (getIntent().getStringExtra("title") != null) setTitle(getIntent().getStringExtra("title"));

        shareLayout.setOnClickListener(v -> shareQuestion());
        // Besides moving, both arrow images reset the answer status banner to white so the
        // previous question's colour does not persist.
        imgBack.setOnClickListener(v -> {
            back();
            statusBox.setBackgroundColor(ActivityCompat.getColor(this, R.color.white));
        });
        imgNext.setOnClickListener(v -> {
            next();
            statusBox.setBackgroundColor(ActivityCompat.getColor(this, R.color.white));
        });
        btnBack.setOnClickListener(v -> back());

        // Exam mode starts from zeroed shared timer fields; timerValue is already bound above, so
        // reset can write "00:00:00" into it.
        try {
            if (global.isExamMode) reset();
        }catch (Exception e){}

        btnNext.setOnClickListener(v -> next());
        // Like and share controls are hidden while an exam is in progress.
        if (global.isExamMode) {
            findViewById(R.id.likelayout).setVisibility(View.GONE);
            findViewById(R.id.sharelayout).setVisibility(View.GONE);
        }

        // This is the only path that loads questions: when "social" is "true" the data is parsed,
        // the title set and the screen built, then onCreate returns. A missing "social" extra
        // throws here and is swallowed, leaving the screen without questions.
        try {
            if (getIntent().getStringExtra("social").equalsIgnoreCase("true")) {
                isSocial = true;
                parseSocialData(getIntent().getStringExtra("data"));
                setTitle(getIntent().getStringExtra("title"));
                loadComponents();
                return;
            }
        } catch (Exception e) {
        }

        // Reached only when the social branch above did not load the quiz.
        toast("Updating past questions");
    }

    /**
     * Builds one spoken sentence from the question and its options, with option E added only when
     * the question has one.
     */
    private void playText() {

        toast("Reading out");

        String readText = currentQuestion.getQuestion() + ": Option A - " + currentQuestion.getOptionA() +
                ". Option B - " + currentQuestion.getOptionB() + ". Option C - " + currentQuestion.getOptionC() + ". Option D - "
                + currentQuestion.getOptionD();

        if (currentQuestion.hasOptionE()) readText = readText + ". Option E - " + currentQuestion.getOptionE();

        // fromHtml turns the markup into plain text; the replace calls remove every occurrence of
        // "A. " through "E. " anywhere in the text, not only at the start of an option.
        readText = fromHtml(readText).toString().replace("A. ", "")
                .replace("B. ", "")
                .replace("C. ", "")
                .replace("D. ", "")
                .replace("E. ", "");

        // QUEUE_FLUSH drops anything still being spoken, so repeated taps restart the readout
        // instead of queuing it.
        textToSpeech.speak(readText, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    /**
     * Recording of the user is wanted only when "recorduser" is true and "review" is not; both
     * extras default to false.
     */
    private boolean recordUser() {
        if (getIntent().getBooleanExtra("recorduser", false)) {
            if (getIntent().getBooleanExtra("review", false)) return false;
            else return true;
        }

        return false;
    }

    /**
     * Asks for the audio recording permission first; a true request then calls captureVideo, while
     * a false request does nothing after the grant.
     */
    private void onVideoRecord(boolean mStartRecording) {
        getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                if (mStartRecording) captureVideo();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Set in onCreate's social branch; submitScores sends results only when this and exam mode are
     * both true.
     */
    boolean isSocial = false;
    boolean isFromDatabase = false;

    @Override
    public void onDatabaseEntryRenamed() {

    }

    /**
     * Turns each element of the JSON array into a Question. Any parse error ends the loop through
     * the outer catch, skipping the sizing of selections, so only a fully parsed array gets a
     * matching answer store.
     */
    void parseSocialData(String data) {

        Log.d("dkjlhasfasf", "processing>>>" + data);

        try {
            JSONArray arr = new JSONArray(data);
            // Clearing first lets a re-parse, such as the result for request 5008, replace the
            // list instead of appending to it.
            questionArrayList.clear();

            for (int i = 0; i < arr.length(); i++) {
                Question pq = new Question(arr.getJSONObject(i));
                questionArrayList.add(pq);

                try {
                    // A non-empty "totaltime" other than "0" becomes the exam time, e.g. "30" sets
                    // global.settime to "30"; a later question's value overrides an earlier one,
                    // and elements without the key are skipped.
                    String gettime = arr.getJSONObject(i).getString("totaltime");
                    if (!gettime.equals("0") && gettime.length() > 0) global.settime = gettime;
                } catch (Exception e) {
                }

            }
            // One slot per parsed question; the slots stay null until loadComponents fills them.
            selections = new String[questionArrayList.size()];
        } catch (Exception e) {
        }


        // An empty list leaves nothing to show, so the user is told and the screen finishes when
        // OK is pressed.
        if (questionArrayList.size() < 1) {

            showAlert("This quiz is currently unavailable at the moment. Please check back later.",
                    new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }, "OK");

        }
    }

    /**
     * Visibility is set in layers and later setVisible calls win. In the end action_bible,
     * action_copylink, live, action_share, action_watch and font are hidden unconditionally, and
     * the edit-related items follow canBeEdited.
     */
    @Override
    public boolean onCreateOptionsMenu ( Menu menu )
    {
        getMenuInflater().inflate(R.menu.menu_exam, menu);

        menu.findItem(R.id.action_bible).setVisible(false);

        // Exam mode removes navigation helpers such as jump-to and the dictionary; study mode
        // removes submit instead.
        if (global.isExamMode) {
            menu.findItem(R.id.action_dict).setVisible(false);
            menu.findItem(R.id.jumpto).setVisible(false);
            menu.findItem(R.id.action_watch).setVisible(false);
            menu.findItem(R.id.action_settings).setVisible(false);
        }

        else {
            menu.findItem(R.id.submit).setVisible(false);

          try {
              menu.findItem(R.id.action_watch).setVisible(currentQuestion.hasAudio());
          }catch (Exception e){}

        }

        // Without "iseditable" the share, settings and copy-link items are hidden, though settings
        // and copy-link are set again further down.
        if(!getIntent().getBooleanExtra("iseditable",false)) {
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_copylink).setVisible(false);

        }

        // canBeEdited returns false, so settings, edit, solution recording, image adding, the
        // more-actions item and delete all end up hidden here.
        menu.findItem(R.id.action_settings).setVisible(canBeEdited());
        menu.findItem(R.id.action_edit).setVisible(canBeEdited());
        menu.findItem(R.id.solution).setVisible(canBeEdited());
        menu.findItem(R.id.addimage).setVisible(canBeEdited());
        menu.findItem(R.id.addimageexplanation).setVisible(canBeEdited());

        // These depend on the question on screen; showQuestion calls invalidateOptionsMenu so they
        // are recomputed on each question change.
        menu.findItem(R.id.deleteQI).setVisible(currentQuestion.hasImage());
        menu.findItem(R.id.deleteEI).setVisible(currentQuestion.hasImageExplanation());
        menu.findItem(R.id.correction).setVisible(getIntent().getBooleanExtra("showanswers",false));

        // Submit survives only when exam mode left it visible and the caller passed "shouldsubmit"
        // as true.
        if(!getIntent().getBooleanExtra("shouldsubmit",false)) menu.findItem(R.id.submit).setVisible(false);

        MenuItem soundMenu = menu.findItem(R.id.sound);
        // The sound toggle reflects the stored "playsound" preference, which defaults to "true".
        soundMenu.setChecked(Global.toBoolean(global.readrec("playsound", "true")));

        menu.findItem(R.id.action_copylink).setVisible(false);
        menu.findItem(R.id.moreaction).setVisible(canBeEdited());
        menu.findItem(R.id.delete).setVisible(canBeEdited());

        menu.findItem(R.id.live).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_watch).setVisible(false);
        menu.findItem(R.id.font).setVisible(false);

        return true;
    }

    /**
     * Returns false, so every edit-only menu item is hidden.
     */
    private boolean canBeEdited(){
        return false;
    }

    /**
     * Each id is tested with an independent if rather than else-if, and every path returns true,
     * so the event is treated as handled.
     */
    @Override
    public boolean onOptionsItemSelected ( final MenuItem item )
    {
        int id = item.getItemId();

        // Flips the check mark and stores it as "true" or "false"; the JSInterface sound methods
        // read this preference before playing.
        if (id == R.id.sound){
            item.setChecked(!item.isChecked());
            global.saverec("playsound", String.valueOf(item.isChecked()));
        }

        // Destructive server actions ask for confirmation before the request is sent.
        if(id == R.id.delete){

            showAlert("This action cannot be undone", "DELETE", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    deleteQuestion(currentQuestion);
                }

                @Override
                public void onCancel() {

                }
            });

        }

        if(id == R.id.deleteQI){

            showAlert("This action cannot be undone", "DELETE", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    deleteQuestionImage(currentQuestion);
                }

                @Override
                public void onCancel() {

                }
            });

        }

        if(id == R.id.deleteAudio){

            showAlert("This action cannot be undone", "DELETE", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    deleteExplanationAudio(currentQuestion);
                }

                @Override
                public void onCancel() {

                }
            });

        }

        if(id == R.id.deleteEI){

            showAlert("This action cannot be undone", "DELETE", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    deleteExplanationImage(currentQuestion);
                }

                @Override
                public void onCancel() {

                }
            });

        }

        // Opens the number dialog with an empty prefill.
        if (id == R.id.jumpto) jumpToQuestion("");

        if (id == R.id.action_copylink) {
            // The link joins category, subject and year with "/", e.g. category 3, subject 7, year
            // 2015 give "#Quiz/3/7/2015".
            copyToClipBoard("#Quiz/" + getIntent().getStringExtra("categoryid") + "/" + currentSubjectId + "/" + currentExamYear,
                    "Link copied to clipboard");
        }

        if (id == R.id.solution) openAudioRecorder();

        // Opens the corrections screen, hands the caller the "postid" extra as "id" with
        // RESULT_OK, then closes this screen.
        if (id == R.id.correction) {
            showCorrections();
            Intent data = new Intent();
            data.putExtra("id", getIntent().getStringExtra("postid"));
            setResult(RESULT_OK, data);
            finish();
        }

        // Uploads the captured image as IMAGE; on success the question's image name becomes its id
        // plus ".png" (id 42 gives "42.png") and the image view is reloaded.
        if (id == R.id.addimage) openMyCamera(false, (file, bitmap, path) -> uploadImage(file, IMAGE, o -> {
            currentQuestion.setImage(currentQuestion.getId() + ".png");
            toast("Image uploaded successfully");
            loadImage();
        }));

        // The explanation image is named the id plus "_exp.png" (id 42 gives "42_exp.png"); the
        // view is not reloaded here, and showExplanation displays it next time.
        if (id == R.id.addimageexplanation) openMyCamera(false, (image_path, bitmap, path) -> uploadImageExplanation(image_path, o -> {
            toast("Image uploaded successfully");
            currentQuestion.setImageExplanation(currentQuestion.getId() + "_exp.png");
        }));

        // The toolbar home button goes through onBackPressed so the exam-mode exit guard also
        // applies to it.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.font) {
            return true;
        }

        if (id == R.id.action_share) {
            shareQuestion();
            return true;
        }

        // Request code 5010 routes the edited question back through onActivityResult, which
        // replaces currentQuestion and redraws it.
        if (id == R.id.action_edit) {
            Intent intent = new Intent(this, EditExamActivity.class);
            intent.putExtra("data", currentQuestion.toString());
            startActivityForResult(intent, 5010);
        }

        // Submission asks for confirmation before scoring and ending.
        if (id == R.id.submit) {

            showAlert("Your paper will now be submitted for marking", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    markandend();
                }

                @Override
                public void onCancel() {

                }
            }, "SUBMIT", "CANCEL");

        }

        if (id == R.id.action_watch) {
            playAudioSolution();
        }

        return true;
    }

    /**
     * Streams the current question's audio solution in the player view, titled with the "title"
     * extra.
     */
    private void playAudioSolution(){
        Log.d("laksdlakdjfasdf", "playing from >>>" + currentQuestion.getAudioUrl());

        new ActionUtil(this).
                playAudio(currentQuestion.getAudioUrl(),
                        getIntent().getStringExtra("title"), jcPlayerView);
    }

    /**
     * The recorder views are bound here, on first use, so setRecordingIdle and the recording UI
     * methods depend on this running before them.
     */
    private void openAudioRecorder() {
        counterR = (TextView) findViewById(R.id.counterxx);
        starter = findViewById(R.id.starter);
        stopSound = findViewById(R.id.stopsound);
        icon = findViewById(R.id.icon);

        findViewById(R.id.sounder).setVisibility(View.VISIBLE);
        setRecordingIdle();
        setUpDatabase();

        // The panel cannot be closed while recording so the service is not left running without a
        // visible stop control.
        findViewById(R.id.dismisser).setOnClickListener(view -> {
            if (isRecordingVoice) {
                toast("Stop the recording first");
                return;
            }
            findViewById(R.id.sounder).setVisibility(View.GONE);
        });
    }

    /**
     * The helper is created once and reused; this screen is registered as the change listener so
     * onNewDatabaseEntryAdded fires when the service saves a clip.
     */
    private void setUpDatabase() {
        if (dbHelper == null) dbHelper = new DBHelper(this);
        DBHelper.setOnDatabaseChangedListener(this);
    }

    private void setUIRecording() {
        stopSound.setBackgroundColor(getRealColor(R.color.md_red_200));
        icon.setImageResource(R.drawable.cwac_cam2_ic_stop);
        starter.setText("Stop Recording");
    }

    /**
     * Resets the counter text and colours, and rebinds the round button so its next tap starts a
     * new recording.
     */
    private void setRecordingIdle(){
        counterR.setText("00:00");
        starter.setText("Tap the green button to start");
        stopSound.setBackgroundColor(getRealColor(R.color.review_green));

        stopSound.setOnClickListener(view -> startVoiceRecorder());
        icon.setImageResource(R.drawable.ic_mic_white_36dp);
    }

    /**
     * Swaps the round button's listener to the stop handler, so one button toggles between start
     * and stop.
     */
    public void startVoiceRecorder() {
        playsound(R.raw.voice_note_start);
        setUIRecording();

        stopSound.setOnClickListener(view -> {
            isRecordingVoice = false;
            onRecord(false);
            setRecordingIdle();
            playsound(R.raw.voice_note_stop);

        });

        // The flag is set before the timer starts because the hop callback stops the timer as soon
        // as it sees the flag false.
        isRecordingVoice = true;
        startTimer();
        onRecord(true);
    }

    /**
     * Each start or stop goes through the permission check; both branches build an intent for
     * RecordingService, which identifies the same service for start and stop.
     */
    private void onRecord(boolean start) {

        getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(ExamActivity.this, RecordingService.class);
                if (start) {
                    // start recording
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
                    // The recorder folder is created on external storage only if absent; mkdir's
                    // result is not checked.
                    if (!folder.exists()) {
                        //folder /SoundRecorder doesn't exist, create the folder
                        folder.mkdir();
                    }
                    startService(intent);

                    // Keeping the screen on for the recording's duration; the stop branch clears
                    // the same flag.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                } else {
                    //stop recording
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    stopService(intent);
                }
            }

            @Override
            public void onDenied() {

            }
        });

    }

    /**
     * The newest row (index getCount() - 1) is taken as the clip just recorded. Its path is copied
     * into an AUDIO attachment before the row is removed, and upload happens only if the user
     * confirms.
     */
    @Override
    public void onNewDatabaseEntryAdded() {
        //new recording added to the DataBase
        RecordingItem item = dbHelper.getItemAt(dbHelper.getCount() - 1);
        Attachment attachment = new Attachment();
        attachment.setFilePath(item.getFilePath());
        attachment.setType(AUDIO);

        showAlert("Upload audio solution?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                onAudioRecorded(attachment);
            }

            @Override
            public void onCancel() {

            }
        }, "UPLOAD", "CANCEL");

        findViewById(R.id.sounder).setVisibility(View.GONE);
        // The row is removed right away, whatever the user answers in the alert; the attachment
        // already holds the file path it needs.
        dbHelper.removeItemWithId(item.getId());

    }

    /**
     * Restarts the count from zero and builds a new HopTimer each time recording starts.
     */
    public void startTimer(){
        recordCounter = 0;
        hopTimer = new HopTimer(216000, new HopTimer.HopTimeListener() {
            @Override
            public void onHopStarted() {

            }

            @Override
            public void onHop() {
                Log.d("alsdjflaskjdfa", "is reocridng..." + isRecordingVoice);
                if(isRecordingVoice){
                    // Seconds are split into minutes and seconds, e.g. 75 gives 1 and 15, shown as
                    // "Recording Voice - 01:15".
                    recordCounter ++;

                    int mins = recordCounter / 60;
                    int secs = recordCounter % 60;

                    String time = "Recording Voice - " + String.format("%02d", mins) + ":" + String.format("%02d", secs);
                    // The text is set through runOnUiThread so the view is touched only on the
                    // main thread.
                    runOnUiThread(() -> counterR.setText(time));
                }
                else hopTimer.stopTimer();

            }

            @Override
            public void OnTimeExceeded() {

            }
        });

        hopTimer.start();
    }

    /**
     * Sends the question id to the image-delete function; on success the local image name is
     * cleared and the screen moves on. Failures show nothing because the error listener is empty.
     */
    private void deleteQuestionImage(Question question){

        InternetReader reader = new InternetReader(this);
        reader.addParams("id", question.getId());
        reader.setFunctionURL("deletepastquestionimage=true");
        reader.setOnInternetCompleteListener(jsonTxt -> {
            showAlert("Question image deleted");
            question.setImage("");
            next();
        });

        reader.setProgressMessage("Deleting question image");
        reader.setShowProgress(true);
        reader.setOnErrorListener(s -> {

        });

        reader.start();
    }

    /**
     * Same pattern as deleteQuestionImage, but clears the explanation image name.
     */
    private void deleteExplanationImage(Question question){

        InternetReader reader = new InternetReader(this);
        reader.addParams("id", question.getId());
        reader.setFunctionURL("deletepastquestionexplanationimage=true");
        reader.setOnInternetCompleteListener(jsonTxt -> {
            showAlert("Explanation image deleted");
            question.setImageExplanation("");
            next();
        });

        reader.setProgressMessage("Deleting explanation image");
        reader.setShowProgress(true);
        reader.setOnErrorListener(s -> {

        });

        reader.start();
    }

    /**
     * Same pattern, clearing the audio name so hasAudio turns false for this question.
     */
    private void deleteExplanationAudio(Question question){

        InternetReader reader = new InternetReader(this);
        reader.addParams("id", question.getId());
        reader.setFunctionURL("deletepastquestionexplanationaudio=true");
        reader.setOnInternetCompleteListener(jsonTxt -> {
            showAlert("Voice recording deleted");
            question.setAudio("");
            next();
        });

        reader.setProgressMessage("Deleting audio");
        reader.setShowProgress(true);
        reader.setOnErrorListener(s -> {

        });

        reader.start();
    }

    /**
     * On success the current question object is taken out of the list and next is called; the
     * server call and local removal both use the question's id and object.
     */
    private void deleteQuestion(Question question){
        InternetReader reader = new InternetReader(this);
        reader.addParams("id", question.getId());
        reader.setFunctionURL("deletepastquestion=true");
        reader.setOnInternetCompleteListener(jsonTxt -> {
            showAlert("Question deleted");
            questionArrayList.remove(currentQuestion);
            next();
        });

        reader.setProgressMessage("Deleting question");
        reader.setShowProgress(true);
        reader.setOnErrorListener(s -> {

        });

        reader.start();
    }

    /**
     * Takes a one-based number; valid input is 1 to the list size, e.g. with 40 questions "40"
     * sets counter to 39. Anything else shows "Question not found" and reopens the dialog
     * prefilled with the rejected text.
     */
    private void jumpToQuestion(String num){
        showTextProviderDialog("Question No", num, InputType.TYPE_CLASS_NUMBER,
                new StringSelectionListener() {
                    @Override
                    public void onSelection(String selection) {

                        if(Global.getIntegerValue(selection) > 0 && Global.getIntegerValue(selection) - 1 < questionArrayList.size()) {
                            counter = Global.getIntegerValue(selection) -1;
                            showQuestion();
                        }
                        else {
                            showAlert("Question not found", new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    jumpToQuestion(selection);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, "OK");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OPEN", "CANCEL");
    }

    /**
     * The type picks the server function, AUDIO or IMAGE; any other type leaves it unset. The id
     * ties the file to the current question, and a failure to attach the file is swallowed, so the
     * upload still runs.
     */
    private void uploadImage(File imagePath, String type, OnActionCompleteListener actionCompleteListener){
        InternetReader reader = new InternetReader(this);

        switch (type){
            case AUDIO:
                reader.setFunctionURL("jambaudio=true");
                break;
            case IMAGE:
                reader.setFunctionURL("jambimage=true");
                break;
        }

        Map<String, String> params = new HashMap<>();
        params.put("image", "im");

        params.put("id", currentQuestion.getId());

        try {
            reader.addInputStreamBody(imagePath);
        }catch (Exception e){}
        reader.setParams(params);

        // The caller's listener receives the server response text only on success; errors just
        // show "Could not connect".
        reader.setOnInternetCompleteListener(s -> actionCompleteListener.onComplete(s));
        reader.setShowProgress(true);
        reader.setOnErrorListener(s -> toast("Could not connect"));
        reader.setProgressMessage("Uploading file");
        reader.uploadAllData();
    }

    /**
     * Calls the listener at once with an empty string, so submitScores' recording branch continues
     * without an upload.
     */
    private void uploadExamFootage(OnActionCompleteListener actionCompleteListener){

        actionCompleteListener.onComplete("");
    }

    /**
     * Like uploadImage but fixed to the explanation-image function.
     */
    private void uploadImageExplanation(File imagePath, OnActionCompleteListener actionCompleteListener){
        InternetReader reader = new InternetReader(this);
        reader.setFunctionURL("jambimageexp=true");

        Map<String, String> params = new HashMap<>();
        params.put("image", "im");

        params.put("id", currentQuestion.getId());

        try {
            reader.addInputStreamBody(imagePath);
        }catch (Exception e){}
        reader.setParams(params);

        reader.setOnInternetCompleteListener(s -> actionCompleteListener.onComplete(s));
        reader.setShowProgress(true);
        reader.setOnErrorListener(s -> toast("Could not connect"));
        reader.setProgressMessage("Uploading file");
        reader.uploadAllData();
    }

    /**
     * Serialises every question for the corrections screen; any failure returns "[]".
     */
    private String getAllQuestions(){

        try {
            JSONArray questions = new JSONArray();
            for (Question question: questionArrayList) questions.put(question.getContentAsJsonObject());
            return questions.toString();
        }catch (Exception e){}

        return "[]";
    }

    /**
     * Produces one object per slot, e.g. selections {"a",""} gives [{"answer":"a"},{"answer":""}];
     * a null selections array throws inside the try and yields "[]".
     */
    private String getAllAnswers(){
        try {
            JSONArray ansArray = new JSONArray();
            for(String ans: selections){
                JSONObject ansData = new JSONObject();
                ansData.put("answer", ans);
                ansArray.put(ansData);
            }

            return ansArray.toString();
        }catch (Exception e){}

        return "[]";
    }

    /**
     * Clears clicked so the page can report an answer for the next question. On the last question
     * in exam mode the next button is disabled and, if "shouldsubmit" is set, submission is
     * offered; otherwise the index advances only while not already last.
     */
    public void next() {

        try {
            btnBack.setEnabled(true);

            Log.d("xxxxx", "is here +" + counter + ">>>>" + isLastQuestion());
            clicked = false;
            if (isLastQuestion() && global.isExamMode) {
                clicked = false;
                btnNext.setEnabled(false);

                if(!getIntent().getBooleanExtra("shouldsubmit",false)) {
                    toast("This is the last question");
                    return;
                }

                showAlert("Would you like to submit your paper now?", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        markandend();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "Yes", "Not now");

                return;
            }

            if (counter < questionArrayList.size() - 1) {
                counter++;
                showQuestion();
            }
        } catch (Exception e) {
        }

    }

    /**
     * At the first question it disables the back button instead of moving; otherwise it steps back
     * one and redraws.
     */
    public void back() {

        try {
            btnNext.setEnabled(true);

            if (counter == 0) {
                btnBack.setEnabled(false);
            } else {
                counter--;
                showQuestion();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The explanation from the previous question is hidden first. Progress is (counter + 1) / size
     * × 100, truncated, e.g. counter 4 of 20 gives 25.
     */
    private void showQuestion() {
        hideExplanation();

        int value = (int) ((double) (counter + 1) / questionArrayList.size() * 100.0);
        progressBar.setProgress(value);
        // The position is saved before drawing so that loadComponents can restore it after the
        // activity is recreated.
        saveCurrentQuestion(counter);
        // currentQuestion must be updated before loadImage, loadQuestionSocials and createweb
        // because they all read it.
        currentQuestion = questionArrayList.get(counter);
        loadImage();
        loadQuestionSocials(currentQuestion);
        subtitle.setText((counter + 1) + " of " + questionArrayList.size());

        createweb();
        invalidateOptionsMenu();
    }

    /**
     * Shows either the audio-option layout or the WebView box, depending on isAudioOptions; the
     * listeners read currentQuestion when tapped, so rebinding on each question is enough.
     */
    void loadAudioView(){
        findViewById(R.id.audio_layout).setVisibility(currentQuestion.isAudioOptions() ? View.VISIBLE : View.GONE);
        findViewById(R.id.web_box).setVisibility(currentQuestion.isAudioOptions() ? View.GONE : View.VISIBLE);
        ((TextView)findViewById(R.id.question_box)).setText(currentQuestion.getQuestion());

        findViewById(R.id.audio_a).setOnClickListener(v -> playAudio(currentQuestion.getAudioPath("A"),
                currentQuestion.getDownloadPath(this, "A"), "A"));

        findViewById(R.id.audio_b).setOnClickListener(v -> playAudio(currentQuestion.getAudioPath("B"),
                currentQuestion.getDownloadPath(this, "B"), "B"));

        findViewById(R.id.audio_c).setOnClickListener(v -> playAudio(currentQuestion.getAudioPath("C"),
                currentQuestion.getDownloadPath(this, "C"), "C"));

        findViewById(R.id.audio_d).setOnClickListener(v -> playAudio(currentQuestion.getAudioPath("D"),
                currentQuestion.getDownloadPath(this, "D"), "D"));

        radioA = findViewById(R.id.radio_a);
        radioB = findViewById(R.id.radio_b);
        radioC = findViewById(R.id.radio_c);
        radioD = findViewById(R.id.radio_d);

        // Restores a saved choice; a blank selection matches no letter, leaving all four
        // unchecked.
        clearRadioButtons();
        try {
            if(answerArray[counter] != null){
                String answer = selections[counter];

                radioA.setChecked(answer.equalsIgnoreCase("A"));
                radioB.setChecked(answer.equalsIgnoreCase("B"));
                radioC.setChecked(answer.equalsIgnoreCase("C"));
                radioD.setChecked(answer.equalsIgnoreCase("D"));
            }
        }catch (Exception e){}

        radioA.setOnClickListener(v -> processRadioClick(radioA, "A"));
        radioB.setOnClickListener(v -> processRadioClick(radioB, "B"));
        radioC.setOnClickListener(v -> processRadioClick(radioC, "C"));
        radioD.setOnClickListener(v -> processRadioClick(radioD, "D"));

    }

    /**
     * The radios are managed by hand: all are cleared before the tapped one is checked, so only
     * one stays selected.
     */
    private void processRadioClick(RadioButton radioButton, String ans){
        clearRadioButtons();
        radioButton.setChecked(true);
        saveResponse(currentQuestion.isCorrect(ans), ans);
    }

    /**
     * Stores correctness and letter at the current index; in exam mode it then moves on through
     * the UI thread.
     */
    private void saveResponse(boolean correct, String answer){
        answerArray[counter] = correct;
        selections[counter] = answer;
        if (global.isExamMode) runOnUiThread(() -> next());
    }

    void clearRadioButtons(){

        radioA.setChecked(false);
        radioB.setChecked(false);
        radioC.setChecked(false);
        radioD.setChecked(false);
    }

    /**
     * Needs the storage permission; the option's audio is downloaded to downloadPath and, once
     * finished, played from the local file titled "Option" plus the letter. Playback errors are
     * ignored.
     */
    void playAudio(String url, File downloadPath, String answer){
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(downloadPath, o -> {
                    try {
                        new ActionUtil(ExamActivity.this).
                                playAudio(downloadPath.getAbsolutePath(), "Option " + answer,
                                        jcPlayerView, true, null, false);
                    }catch (Exception e){}
                });

                downloadFileFromURL.execute(url);
            }

            @Override
            public void onDenied() {


            }
        });

    }

    /**
     * Reads the question template from the raw resource on first use and reuses the cached text
     * afterwards.
     */
    String getRawHtml(){
        if(dHtml == null){
            InputStream is = getResources().openRawResource(R.raw.question);
            InputStreamReader reader = new InputStreamReader(is);
            dHtml = global.Input2string(reader);
        }

        return dHtml;
    }


    /**
     * Fills the template for the current question. The "checked" marker is inserted while the
     * value attribute still reads "Option A" etc., because the later option-text substitution
     * replaces that same text and the marker could no longer be found.
     */
    void formatHtml() {
        html = getRawHtml();
        html = global.replaceAll(html, "Question", Global.createNewLine(currentQuestion.getQuestion()));

        try {

            // Matches only lowercase letters "a" to "e"; an empty or other value checks nothing,
            // and a null selection throws into the catch below.
            switch (selections[counter]) {
                case "a":
                    html = global.replaceAll(html, "value='Option A'", " checked value='Option A'");

                    break;

                case "b":

                    html = global.replaceAll(html, "value='Option B'", " checked value='Option B'");

                    break;

                case "c":
                    html = global.replaceAll(html, "value='Option C'", " checked value='Option C'");

                    break;

                case "d":
                    html = global.replaceAll(html, "value='Option D'", " checked value='Option D'");

                    break;

                case "e":
                    html = global.replaceAll(html, "value='Option E'", " checked value='Option E'");

                    break;

            }

            // In answer-review mode inputs are disabled, and only the chosen option is coloured:
            // green when it equals the answer ignoring case, red otherwise.
            if (getIntent().getBooleanExtra("showanswers", false)) {
                html = global.replaceAll(html, "enabled", "disabled");

                switch (selections[counter]) {
                    case "a":
                        if (currentQuestion.getAnswer().equalsIgnoreCase(selections[counter]))
                            html = global.replaceAll(html, "id='myoptiona' style='padding:5px;'", "id='myoptiona' style='padding:5px;color:green'");

                        else html = global.replaceAll(html, "id='myoptiona' style='padding:5px;'", "id='myoptiona' style='padding:5px;color:red'");
                        break;

                    case "b":
                        if (currentQuestion.getAnswer().equalsIgnoreCase(selections[counter]))
                            html = global.replaceAll(html, "id='myoptionb' style='padding:5px;'", "id='myoptionb' style='padding:5px;color:green'");

                        else html = global.replaceAll(html, "id='myoptionb' style='padding:5px;'", "id='myoptionb' style='padding:5px;color:red'");

                        break;

                    case "c":


                        if (currentQuestion.getAnswer().equalsIgnoreCase(selections[counter]))
                            html = global.replaceAll(html, "id='myoptionc' style='padding:5px;'", "id='myoptionc' style='padding:5px;color:green'");

                        else html = global.replaceAll(html, "id='myoptionc' style='padding:5px;'", "id='myoptionc' style='padding:5px;color:red'");

                        break;

                    case "d":

                        if (currentQuestion.getAnswer().equalsIgnoreCase(selections[counter]))
                            html = global.replaceAll(html, "id='myoptiond' style='padding:5px;'", "id='myoptiond' style='padding:5px;color:green'");

                        else html = global.replaceAll(html, "id='myoptiond' style='padding:5px;'", "id='myoptiond' style='padding:5px;color:red'");

                        break;

                    case "e":

                        if (currentQuestion.getAnswer().equalsIgnoreCase(selections[counter]))
                            html = global.replaceAll(html, "id='myoptione' style='padding:5px;'", "id='myoptione' style='padding:5px;color:green'");

                        else html = global.replaceAll(html, "id='myoptione' style='padding:5px;'", "id='myoptione' style='padding:5px;color:red'");

                        break;
                }

            }


        } catch (Exception e) {
        }

        try {

            html = global.replaceAll(html, "Option A", Global.createNewLine(currentQuestion.getOptionA()));

        } catch (Exception e) {
        }


        try {

            html = global.replaceAll(html, "Option B", Global.createNewLine(currentQuestion.getOptionB()));

        } catch (Exception e) {
        }

        try {

            html = global.replaceAll(html, "Option C", Global.createNewLine(currentQuestion.getOptionC()));

        } catch (Exception e) {
        }

        try {

            html = global.replaceAll(html, "Option D", Global.createNewLine(currentQuestion.getOptionD()));

        } catch (Exception e) {
        }

        try {

            html = global.replaceAll(html, "Option E", Global.createNewLine(currentQuestion.getOptionE()));

        } catch (Exception e) {
        }


        //remove option e
        if (currentQuestion.getOptionE().trim().length() < 1) {
            webview.loadUrl("javascript:document.getElementById('myoptione').innerHTML='';");
        }

        // Falls back to "A" if reading the answer throws; the chosen letter replaces the
        // template's own ans = "C" default.
        String expAns = "A";

        try {
            expAns = currentQuestion.getAnswer();
        } catch (Exception e) {
        }

        try {

            html = global.replaceAll(html, "ans = \"C\"", "ans = \"" + expAns + "\"");

        } catch (Exception e) {
        }

        // Switches the template script into exam behaviour by changing its mode value from 0 to 1.
        if (global.isExamMode) html = global.replaceAll(html, "mode = 0", "mode = 1");

        // The font size comes from the stored "font" setting and is used as the point size in
        // wrapHTML.
        String fontsize = getSettings("font");
        html = header + html + footer;
        html = wrapHTML(html, fontsize);

    }

    /**
     * Guards processScores so only the first answer reported per question is recorded; next resets
     * it.
     */
    boolean clicked = false;

    /**
     * Corrections are offered after marking unless the caller passes "showcorrections" as false.
     */
    private boolean shouldShowCorrections(){

        return getIntent().getBooleanExtra("showcorrections", true);
    }

    /**
     * Called by the page through JSInterface. In study mode the explanation is shown on every tap,
     * even after the first answer is recorded; only the first tap stores the result, and exam mode
     * then advances.
     */
    @JavascriptInterface
    public void processScores(boolean correct, String letter) {
        if (!global.isExamMode) showExplanation();
        if (clicked) return;
        clicked = true;
        Log.d("xxxxx", "slected" + letter + " " + global.isExamMode);
        answerArray[counter] = correct;
        selections[counter] = letter;

        if (global.isExamMode) runOnUiThread(() -> next());

    }

    /**
     * Shown only if the question has a text or image explanation; the work is posted to the UI
     * thread because this is reached from page script.
     */
    private void showExplanation(){
        if (currentQuestion.hasExplanation() || currentQuestion.hasImageExplanation()) {
            runOnUiThread(() -> {
                findViewById(R.id.exp_box).setVisibility(View.VISIBLE);
                explanation.setText(currentQuestion.getExplanation());

                if (currentQuestion.hasImageExplanation()) {
                    findViewById(R.id.image_explanation).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_explanation).setOnClickListener(v -> viewImage(currentQuestion.getImageExplanationUrl()));
                }
                else findViewById(R.id.image_explanation).setVisibility(View.GONE);

                findViewById(R.id.playaudio).setVisibility(currentQuestion.hasAudio() ? View.VISIBLE : View.GONE );
            });
        }
    }

    /**
     * Called before each question is drawn so the previous explanation does not remain visible.
     */
    void hideExplanation(){
        findViewById(R.id.exp_box).setVisibility(View.GONE);
        findViewById(R.id.image_explanation).setVisibility(View.GONE);
    }

    /**
     * Also true for an empty list, since counter 0 is not below size - 1 = -1.
     */
    boolean isLastQuestion(){

        return (counter >= questionArrayList.size() - 1);
    }

    /**
     * Returns at once for an empty list. In exam mode it first stops the timer and sends a stop
     * request to the recorder.
     */
    void markandend() {
        if (questionArrayList.size() < 1) return;

        if(global.isExamMode){
            onVideoRecord(false);
            endtimer();
        }

        int correct = getScore();

        // Percentage is correct × 100 / size, e.g. 13 of 20 gives 65.0; below 60 with the "video"
        // extra set, the retake warning is appended to the count text before formatting.
        float percentage = (float) ((double) (correct * 100) / questionArrayList.size());
        boolean video = getIntent().getBooleanExtra("video", false);
        String message = "You got " + correct + " out of " + Global.formatText(questionArrayList.size() + "" + ((percentage < 60f && video) ? "You may have to repeat this exam to proceed to the next topic" : ""), " question");

        // The result alert is shown only from submitScores' callback, which runs only in the
        // social exam-mode branch.
        if(shouldShowCorrections())
            submitScores(percentage, o -> showAlert(message, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                showCorrections();
                finish();
            }

            @Override
            public void onCancel() {
                finish();

            }
        }, "View Corrections", "CLOSE"));
        else submitScores(percentage, o -> showAlert(message, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                finish();
            }

            @Override
            public void onCancel() {
                finish();

            }
        }, "CLOSE"));


    }

    /**
     * True when the "type" extra contains "posts_"; the extra must be present.
     */
    boolean isFromNotification() {

        return getIntent().getStringExtra("type").contains("posts_");
    }

    /**
     * Only a social quiz in exam mode is sent. The URL is picked by successive overrides: quiz by
     * default, assignment if "type" is "assignment", and attempt-saving if the type contains
     * "posts_", which wins over both.
     */
    void submitScores(double percentage, OnActionCompleteListener actionCompleteListener) {

        if (isSocial && global.isExamMode) {
            InternetReader reader = new InternetReader(this);
            reader.setUrl("schoolfunctions.php?submitmyquiz=true");
            if (getIntent().getStringExtra("type").equalsIgnoreCase("assignment"))
                reader.setUrl("schoolfunctions.php?submitmyassignment=true");
            if (isFromNotification())
                reader.setUrl("schoolfunctions.php?savequizattempt=true");

            reader.addParams("myid", getIntent().getStringExtra("student_id"));
            reader.addParams("answer", getAnswerAsJsonString());
            reader.addParams("postid", getIntent().getStringExtra("id"));
            reader.addParams("assignmentid", getIntent().getStringExtra("id"));
            reader.addParams("subjectid", currentSubjectId);
            reader.addParams("type", getIntent().getStringExtra("type"));
            reader.addParams("year", currentExamYear);
            // Two decimals in the default locale, e.g. 65.0 becomes "65.00".
            reader.addParams("score", String.format("%.2f", percentage));
            reader.addParams("time", timeConsumed);
            reader.addParams("school_id", getCurrentSchoolSingleton().getId());
            reader.setShowProgress(true);
            reader.setProgressMessage("Submitting exams");
            reader.setOnInternetCompleteListener(jsonTxt -> {
                // When the user is being recorded, completion goes through uploadExamFootage and
                // any group id held in Global is cleared.
                if(recordUser()){
                    uploadExamFootage(o -> actionCompleteListener.onComplete(jsonTxt));

                    if(global.groupid != null) global.groupid = null;
                }
                else actionCompleteListener.onComplete(jsonTxt);
            });



            // A failed submission offers Retry, which calls this method again with the same
            // percentage and listener.
            reader.setOnErrorListener(error -> {

                showAlert("Could not connect", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        submitScores(percentage, actionCompleteListener);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "Retry", "Cancel");

            });
            reader.start();

        }

    }

    /**
     * Builds the same [{"answer":...}] shape as getAllAnswers; if one put fails, that element
     * stays an empty object so positions still line up.
     */
    private String getAnswerAsJsonString() {


        JSONArray arr = new JSONArray();

        for (String s : selections) {
            JSONObject exam = new JSONObject();

            try {
                exam.put("answer", s);
            } catch (Exception e) {
            }

            arr.put(exam);

        }

        return arr.toString();
    }

    /**
     * Counts true entries, e.g. [true, false, true] gives 2.
     */
    int getScore() {
        int correct = 0;

        try {

            // stops counting at the first unanswered entry
            for (Boolean truth : answerArray) {

                if (truth)
                    correct = correct + (truth ? 1 : 0);

            }

        } catch (Exception e) {
        }

        return correct;

    }

    /**
     * Rebuilds the question page. js must already exist, since loadComponents creates it before
     * the first call; it is exposed to page script as "AndroidFunction".
     */
    void createweb() {


        System.gc();

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.addJavascriptInterface(js, "AndroidFunction");

        // Console messages are consumed by returning true, so the page's logs are not passed on.
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                String message = cmsg.message();
                int lineNumber = cmsg.lineNumber();
                String sourceID = cmsg.sourceId();
                return true;
            }
        });

        // formatHtml must run before loading because it builds html from the current question and
        // selection.
        formatHtml();
        loadAudioView();

        // The page loads MathJax from the app assets with a TeX setup and an error handler that
        // logs and suppresses script errors; the question markup sits inside the "math" span.
        webview.loadDataWithBaseURL("http://bar", "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false, showProcessingMessages: true, messageStyle: \"simple\", jax: ['input/TeX','output/HTML-CSS'], extensions: ['tex2jax.js'], TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] } });</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script><script type='text/javascript'>window.onerror = function(msg, url, line, col, error) {  var extra = !col ? '' : '\ncolumn: ' + col;extra += !error ? '' : '\nerror: ' + error;console.log('Error: ' + msg + '\nurl: ' + url + '\nline: ' + line + extra);var suppressErrorAlert = true;return suppressErrorAlert;};</script><span id='math'>" + html + "</span>", "text/html", "utf-8", "");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                boolean isWithE = currentQuestion.getOptionE().trim().length() > 0;
            }
        });

    }


    /**
     * Stores the result reported by the sound callbacks at the current index; an index error is
     * swallowed.
     */
    private void processResult(boolean truth, String letter) {
        try {

            answerArray[counter] = truth;
            selections[counter] = letter;


        } catch (Exception e) {
        }

        if (isLastQuestion()) {
            runOnUiThread(() -> {

                int correct = getScore();

                int percentage = (correct * 100) / questionArrayList.size();


            });
        }
    }

    /**
     * Zeroes every shared timer field and the stored offset, then stops the tick callback and
     * resets the display to "00:00:00".
     */
    void reset() {

        try {
            global.hour = 0;
            global.minute = 0;
            global.sec = 0;

            global.time = 0;

            global.timeInMilliseconds = 0;

            global.timeSwapBuff = 0;

            endtimer();
            timerValue.setText("00:00:00");
        } catch (Exception e) {
        }

    }

    /**
     * Adds the elapsed time into timeSwapBuff before removing the tick callback, so the total
     * survives a pause and Timers can resume counting.
     */
    void endtimer() {
        try {
            global.timeSwapBuff += global.timeInMilliseconds;

            global.customHandler.removeCallbacks(global.updateTimerThread);
        } catch (Exception e) {
        }
    }

    /**
     * The last "m:ss" value from the countdown, sent as "time" on submission; empty if the timer
     * never ticked.
     */
    private String timeConsumed = "";

    void resumetimer() {
        Timers();
    }

    /**
     * In exam mode it records a new start time, installs the tick and end listener, and posts the
     * shared timer runnable right away; study mode hides the timer.
     */
    private void Timers() {
        if (global.isExamMode) {
            global.startTime = SystemClock.uptimeMillis();
            global.setCountDownTimerListener(new CountDownTimerListener() {
                @Override
                public void onCount(int hour, int mins, int sec) {
                    // Minutes are not padded but seconds are, e.g. 5 minutes 7 seconds shows
                    // "5:07".
                    timeConsumed = mins + ":" + String.format("%02d", sec);
                    timerValue.setText(timeConsumed);
                }

                @Override
                public void onEnd() {
                    // The alert when time runs out has only SUBMIT, which zeroes the timer before
                    // scoring and ending.
                    showAlert("Your paper will now be submitted for marking", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            reset();
                            markandend();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "SUBMIT");
                }
            });
            global.customHandler.postDelayed(global.updateTimerThread, 0);
            timerValue.setVisibility(View.VISIBLE);

        } else {
            timerValue.setVisibility(View.INVISIBLE);
            timerValue.setText("Study Mode");


        }
    }

    /**
     * An exam cannot be left by back; it must be submitted.
     */
    @Override
    public void onBackPressed() {

        if (global.isExamMode) {
            toast("You must submit before you can exit");
            return;
        }

        double_press_back();
    }

    /**
     * Exam mode lives in Global and is shared with other screens, so it is switched off and the
     * list cleared whenever this screen finishes.
     */
    @Override
    public void finish() {
        global.isExamMode = false;
        questionArrayList.clear();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only evaluates the recording condition; the result is not used.
        recordUser();

        // Playback stop is guarded because the player may not be ready; speech is shut down to
        // free the engine.
        try{jcPlayerView.stopPlayBack();
        }catch (Exception e){}
        if(textToSpeech != null) textToSpeech.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The exam timer is paused while the screen is hidden and restarted by onResume.
        if (global.isExamMode) endtimer();

        recordUser();

        if(textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    @Override
    public void onResume() {
        // Restarts the exam timer before super.onResume; when recording is wanted, a short
        // CountdownTimer then triggers onVideoRecord(true) on the UI thread.
        if (global.isExamMode) resumetimer();

        super.onResume();

        if (recordUser()) new CountdownTimer(2, 1000, new TimerTickListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick() {

            }

            @Override
            public void onComplete() {

                runOnUiThread(() -> onVideoRecord(true));
            }
        }).run();
    }

    /**
     * The image view stays hidden until a bitmap arrives, and shows only for questions with an
     * image. Every question downloads into the same "pq_image.png" in the files directory.
     */
    void loadImage(){
        final ImageView view = findViewById(R.id.image);
        view.setVisibility(currentQuestion.hasImage() ? View.VISIBLE : View.GONE);
        if (!currentQuestion.hasImage()) return;
        view.setVisibility(View.GONE);
        File dest = new File(getFilesDir(), "pq_image.png");

        new TaskLoader(this, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object runTask() {

                // The download runs inside the TaskLoader task; its callback posts the bitmap to
                // the UI thread before showing the view.
                Global.downloadBitmap(currentQuestion.getImageUrl(), ExamActivity.this, o -> {
                    try {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bit = (Bitmap) o;

                                view.setImageBitmap(bit);
                                view.setVisibility(View.VISIBLE);

                            }
                        });

                    } catch (Exception e) {
                    }
                }, false, dest);
                return null;
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(Object result) {

            }
        }).start();


        // Tapping opens the full image only if the current question still has one.
        view.setOnClickListener(v -> {
            if(currentQuestion.hasImage()) viewImage(currentQuestion.getImageUrl());
        });
    }

    /**
     * Shows the first question, or the saved position when the activity is being recreated. It
     * then sizes answerArray to the question count, blanks every selection and applies any
     * "answers" extra before building the page.
     */
    void loadComponents() {


        try {
            currentQuestion = questionArrayList.get(0);
            loadImage();
            subtitle.setText("1 of " + questionArrayList.size());

            if (savedInstanceState != null) {

                // The position saved by saveCurrentQuestion is reused only when savedInstanceState
                // is present, i.e. after recreation.
                currentQuestion = questionArrayList.get(getCurrentQuestion());
                counter = getCurrentQuestion();
                subtitle.setText((counter + 1) + " of " + questionArrayList.size());

            }

            loadQuestionSocials(currentQuestion);

            answerArray = new Boolean[questionArrayList.size()];
            for (int i = 0; i < answerArray.length; i++) {
                answerArray[i] = false;
            }

            for (int i = 0; i < selections.length; i++) {
                selections[i] = "";
            }

            String selectionsTxt = getIntent().getStringExtra("answers");
            try {
                JSONArray arr = new JSONArray(selectionsTxt);

                // Entries are written by index; an array longer than selections throws and keeps
                // the entries written before it.
                for (int i = 0; i < arr.length(); i++) {
                    String soln = arr.getJSONObject(i).getString("answer");
                    selections[i] = soln;
                }

            } catch (Exception e) {

            }

            // The bridge object must exist before createweb registers it with the WebView.
            js = new JSInterface();
            createweb();


            // Exam mode starts the countdown; study mode hides the timer text.
            if (global.isExamMode) Timers();
            else {
                timerValue.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e) {
        }

    }


    /**
     * Persists the index under "cquest" for getCurrentQuestion.
     */
    public void saveCurrentQuestion(int pos) {
        global.saverec("cquest", pos + "");
    }


    /**
     * Returns 0 when nothing is stored or the value is not a number.
     */
    int getCurrentQuestion() {
        int pos = 0;

        try {
            pos = Integer.parseInt(global.readrec("cquest"));
        } catch (Exception e) {
        }

        return pos;
    }


    JSInterface js;

    /**
     * Fetches social counts for the question; the count circle stays hidden until a response
     * parses, and then shows the comment count. A parse or connection failure leaves it hidden.
     */
    void loadQuestionSocials(Question content) {
        InternetReader reader = new InternetReader(this);
        countCircle.setVisibility(View.GONE);
        reader.setFunctionURL("getvideosocials=true");
        try {
            reader.addParams("myid", getMyAccountSingleton().getId());
        } catch (Exception e) {
        }
        reader.addParams("postid", getUniqueID());
        reader.setShowProgress(false);
        reader.setOnInternetCompleteListener(txt -> {

            try {
                JSONObject data = new JSONObject(txt);

                String likes = data.getString("likes");
                String comments = data.getString("comments");
                String liked = data.getString("liked");

                countCircle.setVisibility(View.VISIBLE);

                commentCounter.setText(comments);

            } catch (Exception e) {
            }

        });
        reader.setOnErrorListener(s -> {

        });
        reader.start();
    }

    /**
     * Joins blog id, type and post id, e.g. "123", "quiz" and "9" give "123_quiz_9"; an empty post
     * id gives "123_quiz". The "postid" extra must be non-null.
     */
    private String getUniqueID(){
        String sid = getIntent().getStringExtra("postid");

        return currentQuestion.getBlogID(isFromDatabase) + "_" + getIntent().getStringExtra("type")
                + (sid.length() > 0 ? "_" + sid : "" );
    }

    /**
     * Shares the question as plain text, followed by a blank line and the download path.
     */
    void shareQuestion() {
        shareEverywhere(fromHtml(currentQuestion.getQuestion()).toString().trim() + "\n\n" + getDownloadPath());
    }


    private void loadAdverts(){


    }

    /**
     * Uploads the recorded clip as AUDIO; on success the question's audio name becomes its id plus
     * ".mp3" and the menu is refreshed so audio items follow hasAudio.
     */
    @Override
    public void onAudioRecorded(Attachment attachment ) {
        uploadImage(new File(attachment.getFilePath()), AUDIO, o -> {
            currentQuestion.setAudio(currentQuestion.getId() + ".mp3");
            invalidateOptionsMenu();
            toast("Audio solution saved");
        });

    }

    File file = new File(Environment.getExternalStoragePublicDirectory("E-LEARNING.NG"), "xxy.mp4");

    void captureVideo(){}

    void setCameraQuality(){}

    /**
     * final with constant initialisers, so they are constant expressions that uploadImage's switch
     * can use as case labels.
     */
    private final String IMAGE = "IMAGE";
    private final String AUDIO = "AUDIO";

    public class JSInterface {


        public void showToast(String toast){

            Toast.makeText(globalContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * The page reports the letter the user picked along with whether it was right.
         */
        @JavascriptInterface public void correct(String letter){
            processScores(true, letter);
        }

        @JavascriptInterface public void wrong(String letter){
            processScores(false, letter);
        }

        /**
         * The banner and animation run on the UI thread, since bridge calls arrive on another
         * thread; the sound plays only when the "playsound" preference is true.
         */
        @JavascriptInterface public void playIncorrectSong(String correctAnswer){

            runOnUiThread(() -> {
                statusImg.setImageResource(R.drawable.ic_action_remove_white);

                statusText.setText("Incorrect");
                statusBox.setVisibility(View.VISIBLE);
                BounceAnimation animation = new BounceAnimation(statusBox);
                animation.animate();
                processResult(false, correctAnswer);
            });


            if (Global.toBoolean(global.readrec("playsound", "true")))
                playsound(R.raw.incorrect);
        }

        @JavascriptInterface public void playCorrectSong(String correctAnswer){

            runOnUiThread(() -> {
                statusBox.setVisibility(View.VISIBLE);
                statusText.setText("Correct");
                statusImg.setImageResource(R.drawable.ic_action_done_white);
                BounceAnimation animation = new BounceAnimation(statusBox);
                animation.animate();
                processResult(true, correctAnswer);
            });

            if (Global.toBoolean(global.readrec("playsound", "true")))
                playsound(R.raw.correct);
        }
    }

    /**
     * Passes every question and every selection as JSON strings so the corrections screen can
     * redraw the whole paper.
     */
    final void showCorrections(){

        Intent intent = new Intent(this, ExamCorrectionActivity.class);
        intent.putExtra("data", getAllQuestions());
        intent.putExtra("answers", getAllAnswers());

        startActivity(intent);

    }

    /**
     * Request 5008 re-parses the whole list and redraws the current index; 5010 replaces only the
     * currentQuestion object, not its list entry. A cancelled result with null data throws inside
     * the try and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 5008){
            try{
                parseSocialData(data.getStringExtra("data"));
                showQuestion();
            }catch (Exception e){}

            return;

        }

        else if(requestCode == 5010){
            try {
                String dataTxt = data.getStringExtra("data");
                currentQuestion = new Question(dataTxt);
                createweb();
            }catch (Exception e){}

            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

}
