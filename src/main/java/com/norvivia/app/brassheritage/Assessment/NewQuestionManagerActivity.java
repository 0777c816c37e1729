/*
 * Edits the question bank of the exam passed in the launching intent: it downloads the bank's
 * questions, shows each as a card, and sends the whole list back to the server on save. Every path
 * works on questionArrayList, the one list that the adapter draws from, that parseData refills,
 * that onMessageEvent and the answer dialog change, and that the save and preview paths serialize.
 * A reload replaces every Question object, so callbacks that finish after a reload fetch the
 * question again by list position. Network calls report through listeners, and on a connection
 * error those listeners are never called, so the chain that follows simply stops.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.norvivia.app.brassheritage.Assessment.CBT.CBTExam;
import com.norvivia.app.brassheritage.Assessment.CBT.EnglishJaxEditorActivity;
import com.norvivia.app.brassheritage.Events.QuestionEditedEvent;
import com.norvivia.app.brassheritage.Exams.Question;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.Attachment;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.ImageCompressionAsyncTask;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.OnErrorListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewQuestionManagerActivity extends ManagedActivity {
    /**
     * Parsed from the "data" extra in onCreate; supplies the title and the bank id that loadData
     * and saveQuestionBankOnline send.
     */
    CBTExam cbtExam;
    /**
     * Final and cleared in place so that the adapter created in loadList keeps pointing at the
     * live contents.
     */
    final ArrayList<Question> questionArrayList = new ArrayList<>();
    public DynamicListAdapter dynamicListAdapter;
    public ListView listView;
    /**
     * Kept so that setQuestionAnswer can close the answer picker opened by
     * showAnswerProviderDialog.
     */
    AlertDialog textProviderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_question_manager);
        // The empty-state view starts hidden; loadEmptyView is what decides whether it shows.
        View empty = findViewById(R.id.signup);
        empty.setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        jcPlayerView = findViewById(R.id.jcplayer);

        try {
            // The intent's "data" extra must be a JSON object string; a JSONException is swallowed
            // here, leaving cbtExam unset for the lines below.
            cbtExam = new CBTExam(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }

        setTitle(cbtExam.getTitle());

        // The adapter must exist before refreshUI, because parseData calls
        // dynamicListAdapter.notifyDataSetChanged when the reply arrives.
        loadList();
        refreshUI();
    }

    void loadList() {
        // Binds each Question to a question_bank_item card; the listeners capture the position at
        // bind time, and every notifyDataSetChanged rebinds them with current positions.
        dynamicListAdapter = new DynamicListAdapter(questionArrayList, this) {
            @Override
            public View setUpView(View view, Object o, int position) {
                TextView topicText = view.findViewById(R.id.topic_text);
                final Question question = (Question) o;
                topicText.setText("Question " + (position + 1));
                TextView questionText = view.findViewById(R.id.question);
                TextView optionAText = view.findViewById(R.id.optiona);
                TextView optionBText = view.findViewById(R.id.optionb);
                TextView optionCText = view.findViewById(R.id.optionc);
                TextView optionDText = view.findViewById(R.id.optiond);
                TextView answerText = view.findViewById(R.id.answer);
                ImageView imageBox = view.findViewById(R.id.image_box);
                View warning = view.findViewById(R.id.warning);
                // The warning marker shows for any question that isComplete rejects, the same test
                // the save, publish and preview paths use.
                warning.setVisibility(question.isComplete() ? View.GONE : View.VISIBLE);
                // A tick per option marks options that already have audio, and tapping an option's
                // audio button either records one or offers playback, depending on hasAudioOption.
                view.findViewById(R.id.success_a).setVisibility(question.hasAudioOption("A") ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.success_b).setVisibility(question.hasAudioOption("B") ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.success_c).setVisibility(question.hasAudioOption("C") ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.success_d).setVisibility(question.hasAudioOption("D") ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.audio_a).setOnClickListener((v) -> {
                    uploadAudio(question, "A", position);
                });
                view.findViewById(R.id.audio_b).setOnClickListener((v) -> {
                    uploadAudio(question, "B", position);
                });
                view.findViewById(R.id.audio_c).setOnClickListener((v) -> {
                    uploadAudio(question, "C", position);
                });
                view.findViewById(R.id.audio_d).setOnClickListener((v) -> {
                    uploadAudio(question, "D", position);
                });
                // Exactly one of the two option layouts is shown: the audio buttons for
                // AUDIO_OPTIONS questions, the text options otherwise.
                view.findViewById(R.id.audio_options).setVisibility(question.isAudioOptions() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.normal_options).setVisibility(question.isAudioOptions() ? View.GONE : View.VISIBLE);
                ImageView audioModeButton = view.findViewById(R.id.audio_mode);
                // Calling findViewById on the button itself returns that same view, so the
                // listener lands on the audio mode button.
                audioModeButton.findViewById(R.id.audio_mode).setOnClickListener((v) -> {
                    switchToAudioMode(question);
                });

                // Empty fields show a prompt in gray and filled fields show their text in black,
                // so an empty question reads as "Type question here" in gray.
                questionText.setText(question.getQuestion().isEmpty() ? "Type question here" : question.getQuestion());
                optionAText.setText(question.getOptionA().isEmpty() ? "Type option A" : question.getOptionA());
                optionBText.setText(question.getOptionB().isEmpty() ? "Type option B" : question.getOptionB());
                optionCText.setText(question.getOptionC().isEmpty() ? "Type option C" : question.getOptionC());
                optionDText.setText(question.getOptionD().isEmpty() ? "Type option D" : question.getOptionD());
                answerText.setText(question.getAnswer().isEmpty() ? "Type answer here" : question.getAnswer());
                questionText.setTextColor(getRealColor(question.getQuestion().isEmpty() ? R.color.gray : R.color.black));
                optionAText.setTextColor(getRealColor(question.getOptionA().isEmpty() ? R.color.gray : R.color.black));
                optionBText.setTextColor(getRealColor(question.getOptionB().isEmpty() ? R.color.gray : R.color.black));
                optionCText.setTextColor(getRealColor(question.getOptionC().isEmpty() ? R.color.gray : R.color.black));
                optionDText.setTextColor(getRealColor(question.getOptionD().isEmpty() ? R.color.gray : R.color.black));
                answerText.setTextColor(getRealColor(question.getAnswer().isEmpty() ? R.color.gray : R.color.black));
                // The image frame shows only when the question has an image; tapping it (see
                // below) offers removal instead of upload.
                view.findViewById(R.id.imager_box).setVisibility(question.hasImage() ? View.VISIBLE : View.GONE);

                if (question.hasImage()) {
                    // The callback hides the card's progress bar once the web image load reports
                    // back.
                    global.loadWebImage(imageBox, question.getImageUrl(), NewQuestionManagerActivity.this, (v) -> {
                        View progressBar = view.findViewById(R.id.progressBar);
                        progressBar.setVisibility(View.GONE);
                    });
                }

                // Uploading needs the question to be saved already; see uploadPhoto.
                view.findViewById(R.id.imagex_box).setOnClickListener((v) -> {
                    uploadPhoto(question, position);
                });


                view.findViewById(R.id.delete_box).setOnClickListener((v) -> {
                    removeQuestion(position);
                });

                // The last argument is an index code: 0 question, 1 to 4 options A to D, 5 answer.
                // addTextToView and onMessageEvent use the same codes.
                view.findViewById(R.id.question_box).setOnClickListener((v) -> {
                    addTextToView(position, "Question " + (position + 1), question.getQuestion(), 0);
                });

                view.findViewById(R.id.optiona_box).setOnClickListener((v) -> {
                    addTextToView(position, "Question " + (position + 1) + " - Option A", question.getOptionA(), 1);
                });

                view.findViewById(R.id.optionb_box).setOnClickListener((v) -> {
                    addTextToView(position, "Question " + (position + 1) + " - Option B", question.getOptionB(), 2);
                });

                view.findViewById(R.id.optionc_box).setOnClickListener((v) -> {
                    addTextToView(position, "Question " + (position + 1) + " - Option C", question.getOptionC(), 3);
                });

                view.findViewById(R.id.optiond_box).setOnClickListener((v) -> {
                    addTextToView(position, "Question " + (position + 1) + " - Option D", question.getOptionD(), 4);
                });

                view.findViewById(R.id.answer_box).setOnClickListener((v) -> {
                    addTextToView(position, "Answer", question.getAnswer(), 5);
                });

                view.findViewById(R.id.imager_box).setOnClickListener((v) -> {
                    removePhoto(question);
                });


                return view;
            }

            @Override
            public int getView(int index, Object o) {
                return R.layout.question_bank_item;
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                // Returning false for every item means no search text hides any question.
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);

    }

    void playAudio(String url) {
        // Plays through the player view found in onCreate; every status callback is left empty, so
        // playback does not change the list or the screen.
        playAudio(url, "Audio", jcPlayerView, false, new JcPlayerView.JcPlayerViewStatusListener() {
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
    }

    /**
     * Records and uploads audio for one option of the question at position.
     */
    private void uploadAudio(Question question, String option, int position) {

        // An option that already has audio gets the play or re-record menu instead of a new
        // recording.
        if (question.hasAudioOption(option)) {
            showAudioOptions(question, option);
            return;
        }
        // The question is switched to audio options and the whole bank is saved and reloaded
        // before recording. If the save stops on an incomplete question, its callback never runs
        // and no recorder opens.
        question.setQuestionType("AUDIO_OPTIONS");
        question.setIgnoreStatus(true);
        saveQuestionBankOnline((ok) -> {
            reloadPage((reloaded) -> {
                openAudioRecorder("Option " + option, (openSuccess) -> {
                    Attachment attachment = (Attachment) openSuccess;
                    // The upload uses questionArrayList.get(position), not the captured question,
                    // because the reload replaced the list's objects with freshly parsed ones.
                    startAudioUpload(questionArrayList.get(position), new File(attachment.getFilePath()), option);
                });
            });
        });
    }

    private void showAudioOptions(Question question, String option) {
        ArrayList<DynamicMenuButton> editMenuList = new ArrayList<>();
        editMenuList.add(new DynamicMenuButton("Play Recording", () -> {
            playAudio(question.getAudioPath(option));
        }));
        // Re-recording uploads straight against the captured question, with no save or reload
        // first, because the option already exists on the server.
        editMenuList.add(new DynamicMenuButton("New Recording", () -> {
            openAudioRecorder("Option " + option, (openSuccess) -> {
                Attachment attachment = (Attachment) openSuccess;
                startAudioUpload(question, new File(attachment.getFilePath()), option);
            });
        }));
        showBottomSheet("Select option", editMenuList, R.drawable.def_logo);
    }

    /**
     * Sends the recorded file for one option of one question; the option letter goes lowercased,
     * so "A" is sent as "a".
     */
    private void startAudioUpload(Question question, File audio_input, String option) {
        InternetReader reader = new InternetReader(this);
        reader.setSchoolFunctionURL("uploadcbtaudio=true");
        reader.addParams("id", question.getId());
        reader.addParams("folder", "cbt_audio");
        reader.addParams("option", option.toLowerCase());
        reader.addParams("org_id", getMyKlacifyAccountSingleton().getOrganizationID());
        reader.setShowProgress(true);
        reader.addInputStreamBody(audio_input);
        reader.setProgressMessage("Uploading audio. Please wait...");
        reader.setOnInternetCompleteListener((result) -> {
            // Only a reply equal to "OK", ignoring case, counts as success; confirming the alert
            // reloads the bank so the new audio flag shows.
            if (result.equalsIgnoreCase("OK")) {
                showAlert("Audio uploaded successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            } else {
                // Any other reply text is shown to the user as it came back.
                showAlert(result);
            }
        });
        reader.setOnErrorListener((result) -> {
            toast("Could not connect");
        });
        reader.uploadAllData();
    }

    private void switchToAudioMode(Question question) {
        // Confirming switches the type, saves the bank, then reloads from the server, which
        // replaces any unsaved local edits.
        showAlert("Switch this question to audio mode? All changes will be lost", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                question.setQuestionType("AUDIO_OPTIONS");
                question.setIgnoreStatus(true);
                // If an incomplete question stops the save, its callback never runs and no refresh
                // happens; the type change stays only in memory.
                saveQuestionBankOnline((ok) -> {
                    refreshUI();
                });
            }

            @Override
            public void onCancel() {

            }
        }, "SWITCH", "CANCEL");
    }

    private void removePhoto(Question question) {
        ArrayList<DynamicMenuButton> editMenuList = new ArrayList<>();
        editMenuList.add(new DynamicMenuButton("Remove photo", () -> {
            // The bank's next save stores the question without it.
            question.setImage("");
            question.setImageURL("");
            // Only the local copy changes here; nothing is sent until the bank is saved.
            dynamicListAdapter.notifyDataSetChanged();
        }));

        showBottomSheet("Photo options", editMenuList, R.drawable.def_logo);
    }

    private void uploadPhoto(Question question, int position) {
        // Photos attach to a question by its server id, so a question that isUploaded rejects
        // cannot take one yet.
        if (!question.isUploaded()) {
            showAlert("Please save first before adding photos");
        } else {
            openMyCamera(false, (file, bitmap, compressed) -> {
                // The photo is compressed in the background before upload; onPostExecute runs on
                // the main thread with the compressed file.
                new ImageCompressionAsyncTask(file.getName(), 0) {
                    @Override
                    protected void onPostExecute(File file) {
                        // Re-reads the list at position because the list may have been reloaded
                        // while the camera and compression were running.
                        startImageUpload(questionArrayList.get(position), file);
                    }
                }.execute(file.getAbsolutePath());
            });
        }

    }


    /**
     * Same request and reply handling as startAudioUpload, but for the question's image and
     * without an option letter.
     */
    final void startImageUpload(Question question, File inputFile) {

        InternetReader reader = new InternetReader(this);
        reader.setSchoolFunctionURL("uploadcbtimage=true");
        reader.addParams("id", question.getId());
        reader.addParams("folder", "cbt_images");
        reader.addParams("org_id", getMyKlacifyAccountSingleton().getOrganizationID());
        reader.setShowProgress(true);
        reader.addInputStreamBody(inputFile);
        reader.setProgressMessage("Uploading photo. Please wait...");
        reader.setOnInternetCompleteListener((result) -> {
            // A case-insensitive "OK" means success; confirming the alert reloads so the card
            // shows the new image.
            if (result.equalsIgnoreCase("OK")) {
                showAlert("Photo uploaded successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            } else {
                showAlert(result);
            }
        });
        reader.setOnErrorListener((result) -> {
            toast("Could not connect");
        });
        reader.uploadAllData();
    }

    // Strips the "A. " to "D. " letter prefix from an option's text
    private String formatValue(String text, int index) {
        // String.replace removes every occurrence, not only a leading one: with index 1, "A.
        // Lagos" becomes "Lagos" and "A. x A. y" becomes "x y". Index 0 or 5 returns the text
        // unchanged.
        if (index == 1) {
            text = text.replace("A. ", "");
        }
        if (index == 2) {
            text = text.replace("B. ", "");
        }
        if (index == 3) {
            text = text.replace("C. ", "");
        }
        if (index == 4) {
            text = text.replace("D. ", "");
        }
        return text;
    }

    /**
     * Deletes locally after confirmation; the server keeps the question until the next save sends
     * the shortened list.
     */
    private void removeQuestion(int position) {
        showAlert("Sure to delete this question?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                // The list is shifted and then rebound, so the cards below renumber, for example
                // Question 4 becomes Question 3.
                questionArrayList.remove(position);
                dynamicListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        }, "DELETE QUESTION", "CANCEL");
    }

    /**
     * Routes one field of the question at position to its editor: index 5 opens the A to D answer
     * picker, and every other index opens the text editor activity.
     */
    void addTextToView(final int position, final String title, String editable, int index) {
        if (index == 5) {
            showAnswerProviderDialog(position);
            return;
        }
        Intent intent = new Intent(this, EnglishJaxEditorActivity.class);
        // The position and index travel with the intent so the edited value can be matched back to
        // its field; onMessageEvent applies values with the same codes.
        intent.putExtra("data", editable);
        intent.putExtra("id", "");
        intent.putExtra("listposition", position);
        intent.putExtra("index", index);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    public void showAnswerProviderDialog(final int position) {
        final Question question = questionArrayList.get(position);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View mView = layoutInflaterAndroid.inflate(R.layout.answer_picker_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView title = mView.findViewById(R.id.page_title);
        title.setText("Question " + (position + 1) + " - Select answer");
        // The current answer's box is grayed, with case ignored, so an answer of "b" highlights
        // box B.
        mView.findViewById(R.id.box_a).setBackgroundColor(getRealColor(question.getAnswer().equalsIgnoreCase("A") ? R.color.gray : R.color.white));
        mView.findViewById(R.id.box_b).setBackgroundColor(getRealColor(question.getAnswer().equalsIgnoreCase("B") ? R.color.gray : R.color.white));
        mView.findViewById(R.id.box_c).setBackgroundColor(getRealColor(question.getAnswer().equalsIgnoreCase("C") ? R.color.gray : R.color.white));
        mView.findViewById(R.id.box_d).setBackgroundColor(getRealColor(question.getAnswer().equalsIgnoreCase("D") ? R.color.gray : R.color.white));
        mView.findViewById(R.id.box_a).setOnClickListener((v) -> setQuestionAnswer(question, "A"));
        mView.findViewById(R.id.box_b).setOnClickListener((v) -> setQuestionAnswer(question, "B"));
        mView.findViewById(R.id.box_c).setOnClickListener((v) -> setQuestionAnswer(question, "C"));
        mView.findViewById(R.id.box_d).setOnClickListener((v) -> setQuestionAnswer(question, "D"));
        // CLOSE only dismisses; picking a box both sets the answer and closes the dialog through
        // setQuestionAnswer.
        builder.setView(mView)
                .setPositiveButton("CLOSE", (dialog, which) -> {

                });
        // Stored in the field so setQuestionAnswer can dismiss this exact dialog.
        textProviderDialog = builder.create();
        // Showing can throw if the window is gone; the exception is ignored and no picker appears.
        try {
            textProviderDialog.show();
            // Outside taps and the back key cannot close the picker; it closes only through CLOSE
            // or by picking an answer.
            textProviderDialog.setCanceledOnTouchOutside(false);
            textProviderDialog.setCancelable(false);
        } catch (Exception e) {
        }
    }

    private void setQuestionAnswer(Question question, String selected) {
        // Changes only the local copy; the answer reaches the server with the next save.
        question.setAnswer(selected);
        textProviderDialog.dismiss();
        dynamicListAdapter.notifyDataSetChanged();
    }

    public void loadEmptyView() {
        // The empty-state panel shows only when the list has no questions, and tapping it adds a
        // blank question.
        findViewById(R.id.signup).setVisibility(questionArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        TextView empty_text = findViewById(R.id.empty_top);
        empty_text.setText("No questions added yet");
        ((TextView) findViewById(R.id.empty_bottom)).setText("Tap to add");
        findViewById(R.id.signup).setOnClickListener((v) -> {
            addNewQuestion();
        });
    }

    /**
     * Sticky delivery on the main thread means an edit posted while this screen was in the
     * background still arrives once it is subscribed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QuestionEditedEvent event) {
        // The sticky copy is removed so the same edit is not delivered again on a later
        // subscription.
        final QuestionEditedEvent stickyEvent = EventBus.getDefault().getStickyEvent(QuestionEditedEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        // The event's list position must still be valid in the current list; the value goes to the
        // field picked by the index codes 0 to 5.
        Question question = questionArrayList.get(event.getListPosition());
        int index = event.getValueIndex();
        String editValue = event.getEditValue();
        if (index == 0) {
            question.setQuestion(editValue);
        }

        if (index == 1) {
            question.setOptionA(editValue);
        }

        if (index == 2) {
            question.setOptionB(editValue);
        }

        if (index == 3) {
            question.setOptionC(editValue);
        }

        if (index == 4) {
            question.setOptionD(editValue);
        }

        if (index == 5) {
            question.setAnswer(editValue);
        }

        // An index outside 0 to 5 changes nothing, but the list is still redrawn.
        dynamicListAdapter.notifyDataSetChanged();

    }

    @Override
    public void refreshUI() {
        reloadPage((ok) -> {

        });
    }

    /**
     * Fetches, parses, then calls listener with "". On a connection error loadData only toasts, so
     * listener is never called.
     */
    void reloadPage(OnActionCompleteListener listener) {
        loadData((response) -> {
            parseData((String) response);
            // parseData already adds a blank question when a valid reply is empty, so this branch
            // fires only when the reply was not a JSON array and the list was already empty.
            if (questionArrayList.size() == 0) {
                addNewQuestion();
            }
            listener.onComplete("");
        });
    }

    /**
     * Appends a blank Question and scrolls to it; it stays local until saved.
     */
    void addNewQuestion() {
        questionArrayList.add(new Question());
        dynamicListAdapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(questionArrayList.size() - 1);
    }

    private void parseData(String response) {
        // The list is cleared in place, not reassigned, because the adapter built in loadList
        // holds this same instance. A reply that is not an array leaves the list as it was and is
        // reported.
        try {
            JSONArray myJsonArray = new JSONArray(response);
            questionArrayList.clear();
            for (int i = 0; i < myJsonArray.length(); i++) {
                JSONObject myObject = myJsonArray.getJSONObject(i);
                questionArrayList.add(new Question(myObject.toString()));
            }
            // Stored options may carry "A. " to "D. " prefixes; they are stripped once after
            // parsing so the cards and editor show bare text.
            for (Question question : questionArrayList) {
                question.setOptionA(formatValue(question.getOptionA(), 1));
                question.setOptionB(formatValue(question.getOptionB(), 2));
                question.setOptionC(formatValue(question.getOptionC(), 3));
                question.setOptionD(formatValue(question.getOptionD(), 4));
            }

            // A valid but empty array still leaves one blank question to type into.
            if (questionArrayList.size() < 1) {
                questionArrayList.add(new Question());
            }
            dynamicListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            toast("Could not connect");
        }
    }

    /**
     * Requests the bank's questions for this user, exam and organization, and passes the raw reply
     * to listener without checking it; parseData does that check.
     */
    void loadData(final OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(this);
        reader.setSchoolFunctionURL("getquestions=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("bankid", cbtExam.getId());
        reader.addParams("schoolid", getMyKlacifyAccountSingleton().getOrganizationID());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading question bank");
        Log.d("alskdjflaskdjfasdfas","uuid id is "+cbtExam.getId());
        reader.setOnInternetCompleteListener((response) -> {
            Log.d("alskdjflaskdjfasdfas","org response is "+response);
            listener.onComplete(response);
        });

        reader.setOnErrorListener((error) -> {
            toast("Could not connect");
        });
        reader.start();
    }

    /**
     * Leaving always asks first. SAVE & EXIT closes only after the save's reply, so an incomplete
     * question keeps the screen open; EXIT closes without saving.
     */
    @Override
    public void onBackPressed() {
        showAlert("You have some unsaved changes", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                saveQuestionBankOnline((ok) -> {
                    finish();
                });
            }

            @Override
            public void onCancel() {
                finish();
            }
        }, "SAVE & EXIT", "EXIT");
    }

    /**
     * Sends the whole list in one request, but only when every question passes isComplete;
     * otherwise it scrolls to the first failing one and never calls listener.
     */
    void saveQuestionBankOnline(OnActionCompleteListener listener) {
        int index = 0;

        for (Question question : questionArrayList) {
            if (!question.isComplete()) {
                // index counts the questions already passed, so a failure on the third question
                // scrolls to position 2.
                listView.smoothScrollToPosition(index);
                toast("Please complete this question");
                return;
            }
            index++;
        }

        InternetReader reader = new InternetReader(this);
        reader.setSchoolFunctionURL("savemyquestions=true");
        // Serialized with headers, unlike the preview, which passes false.
        reader.addParams("data", getQuestionsAsJsonArray(true));
        reader.addParams("id", getMyAccountSingleton().getId());
        reader.addParams("bankid", cbtExam.getId());
        reader.addParams("erase", "true");
        reader.addParams("encoded", "true");
        reader.addParams("school_id", getMyAccountSingleton().getResultManagerID());
        reader.addParams("time", "");

        reader.setShowProgress(true);
        reader.setProgressMessage("Saving Questions");
        // The reply is handed to listener as it is, whether or not it reports success; callers
        // such as publishQuestionsOnline show it to the user.
        reader.setOnInternetCompleteListener((response) -> {
            listener.onComplete(response);
        });

        // A connection error is shown in an alert, and listener is not called.
        reader.setOnErrorListener((error) -> {
            showAlert(error);
        });
        reader.start();
    }

    /**
     * Serializes every question in list order; includeHeaders is true for the upload and false for
     * the preview.
     */
    private String getQuestionsAsJsonArray(boolean includeHeaders) {
        try {
            JSONArray myJsonArray = new JSONArray();
            for (Question question : questionArrayList) {
                // Encoded either way: the upload (true) carries the second layer the server takes
                // off, the preview (false) is the form the quiz engine's Question parser reads.
                myJsonArray.put(question.getContentAsJsonObject(true, !question.isAudioOptions(), includeHeaders));
            }
            Log.d("ksdkfjaskdfjaksdfas", myJsonArray.toString());
            return myJsonArray.toString();
        } catch (Exception e) {

        }
        // Any failure while serializing yields an empty string instead of a partial array.
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_question_manager, menu);
        // Only preview, add and post stay available from this menu.
        menu.findItem(R.id.create_video).setVisible(false);
        menu.findItem(R.id.action_publish).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_preview) {
            // Preview, add and post each map to one handler, and any other item falls through to
            // the superclass.
            showPreview();
            return true;
        }
        if (id == R.id.action_add) {
            addNewQuestion();
            return true;
        }

        if (id == R.id.action_post) {
            publishQuestionsOnline();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void publishQuestionsOnline() {
        // A one-element array lets the lambda set a flag, since a local boolean it captures must
        // be effectively final.
        final boolean[] error = {false};
        // saveQuestionBank calls its listener synchronously, so error[0] is already set by the
        // time the check below runs.
        saveQuestionBank(true, false, (ok) -> {
            error[0] = true;
        });

        if (error[0]) {
            return;
        }
        // Validates again and uploads, then shows the server's reply text; confirming it reloads
        // the bank.
        saveQuestionBankOnline((response) -> {
            showAlert((String) response, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    refreshUI();
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        });
    }

    /**
     * Makes no network call: it only checks completeness when checkComplete is true, scrolling to
     * and reporting the first incomplete question through listener.onError.
     */
    void saveQuestionBank(boolean checkComplete, boolean showActionDone, OnErrorListener listener) {

        int index = 0;
        for (Question question : questionArrayList) {
            if (checkComplete && !question.isComplete()) {
                listView.smoothScrollToPosition(index);
                toast("Please complete this question");
                listener.onError("");
                return;
            }
            index++;
        }

        // The "saved" toast appears only when every check passed and the caller asked for it.
        if (showActionDone) {
            toast("Question bank saved");
        }

    }

    private void showPreview() {
        // A null response means every question is complete, and an Integer gives the position of
        // the first incomplete one.
        verifyQuestions((response) -> {
            if (response == null) {
                // The preview gets the header-less JSON and the action bar title as its name;
                // nothing is saved to the server.
                new ActionUtil(this).loadPastQuestions(getQuestionsAsJsonArray(false),
                        getSupportActionBar().getTitle().toString(), false, false, "bank","1","0",false);
            } else {
                int position = (int) response;
                listView.smoothScrollToPosition(position);
                toast("This question is not complete");
            }
        });
    }

    /**
     * Reports through listener the index of the first question that isComplete rejects, or null
     * when all pass; an empty list reports null.
     */
    public void verifyQuestions(OnActionCompleteListener listener) {

        for (int index = 0; index < questionArrayList.size(); index++) {
            Question q = questionArrayList.get(index);
            if (!q.isComplete()) {
                listener.onComplete(index);
                return;
            }
        }

        listener.onComplete(null);
    }
}
