/*
 * Creates or edits a reading assessment, which is either an exam or home work as set by the
 * is_exam extra, and manages the posts attached to it. onCreate fills the form from the intent's
 * JSON when editing, loads school settings in a callback to restore the last chosen class, and
 * builds a horizontal attachment list that ends with an add-button placeholder whose id is "-1".
 * The save menu item runs postAssessment, which checks the fields and sends a create or edit
 * request. Attachments can only be added to a saved assessment: a chosen post arrives as a sticky
 * PostSelectionEvent, is uploaded, and then the assessment editor is reopened and this screen
 * closes.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Events.AssignmentEditedEvent;
import com.norvivia.app.brassheritage.Events.CBTRefreshEvent;
import com.norvivia.app.brassheritage.Events.PostSelectionEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.Object.SchoolClass;
import com.norvivia.app.brassheritage.Object.SchoolSettings;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAssessmentActivity extends ManagedActivity {
    /**
     * Class the assessment is posted to; it stays null until the settings callback restores the
     * saved choice or the user picks one, and postAssessment will not send while it is null.
     */
    SchoolClass currentClass;
    /**
     * Set from the edit extra; it switches postAssessment to the edit endpoint and is the only
     * mode in which attachments can be added.
     */
    boolean isEdit;
    SchoolSettings schoolSettings;
    /**
     * Set only in edit mode, parsed from the data extra; the attachment requests and the edit
     * request read its id.
     */
    Assessment currentAssessment;
    /**
     * Shared with the adapter as its data; a News with id "-1" is kept as the last item so the add
     * tile is drawn after the real attachments.
     */
    final ArrayList<News> postIdArrayList = new ArrayList<News>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;

    /**
     * Chooses the screen title and is sent to the server as the is_exam parameter.
     */
    boolean isExamMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_assessment);

        // The exam title is set first and replaced only when the screen is not in exam mode.
        isExamMode = getIntent().getBooleanExtra("is_exam", false);
        setTitle("New Diction Assessment");
        if (!isExamMode){
            setTitle("New Home Work");
        }

        isEdit = getIntent().getBooleanExtra("edit", false);
        EditText editText = findViewById(R.id.instructionTv);
        // Default instructions for a new assessment; edit mode overwrites them with the saved
        // instructions.
        editText.setText("For this assessment, a passage will be shown. You " +
                "are expected to read back the passage in line with your " +
                "diction lessons. \n\n" +
                "The assessment will be automatically recorded as your read and " +
                "sent to the diction instructor for review. \n\n" +
                "Please note that this assessment can only be attempted once");

        // Settings arrive through a callback, so schoolSettings and currentClass can still be null
        // while the form is in use; showClassPicker checks for this.
        new ActionUtil(this).getSchoolSettings(result -> {
            schoolSettings = new SchoolSettings((String) result);

            TextView classTv = findViewById(R.id.selected_class_text);
            // The label shows the saved class name, but the class object is found by the saved
            // index into the settings list. For example, a saved index "2" picks the third class;
            // if the lookup throws, the error is ignored and currentClass stays null.
            classTv.setText(global.readrec("lastclassselectionName"));
            try {
                currentClass = schoolSettings.getSchoolClassArrayList().get(Global.getIntegerValue(global.readrec("lastclassselection", "")));
            } catch (Exception ignored) {

            }


        }, true, false, error ->{});

        if (isEdit) {
            try {
                currentAssessment = new Assessment(new JSONObject(getIntent().getStringExtra("data")));
            } catch (JSONException e) {
            }

            setTitle(currentAssessment.getTitle());

            EditText passage = findViewById(R.id.passage);
            EditText title = findViewById(R.id.title);
            EditText time = findViewById(R.id.exam_time);

            passage.setText(currentAssessment.getPassage());
            title.setText(currentAssessment.getTitle());
            time.setText(currentAssessment.getExamTime());
            editText.setText(currentAssessment.getInstructions());

            // Attachments are fetched only here, because the request needs the id of an assessment
            // that already exists.
            loadAttachments();

        }
        // This creates dynamicRecyclerAdapter, which the completion handler of loadAttachments
        // calls notifyDataSetChanged on.
        loadRecycler();
        findViewById(R.id.class_pickr).setOnClickListener(v -> {
            showClassPicker();
        });
    }

    /**
     * Offers one entry per class from the loaded settings, plus an entry that opens the class
     * manager.
     */
    private void showClassPicker() {
        if (schoolSettings == null) {
            toast("Could not connect");
            return;
        }
        TextView classTv = findViewById(R.id.selected_class_text);
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        int ix = 0;
        for (SchoolClass sc : schoolSettings.getSchoolClassArrayList()) {
            // The loop counter is copied into a per-iteration local so each button saves its own
            // position. onCreate reads that position back as lastclassselection the next time the
            // screen opens.
            int index = ix;
            dynamicMenuButtons.add(new DynamicMenuButton(sc.getName(), () -> {
                global.saverec("lastclassselection", String.valueOf(index));
                global.saverec("lastclassselectionName", sc.getName());
                currentClass = sc;
                classTv.setText(sc.getName());
            }));

            ix++;
        }

        dynamicMenuButtons.add(new DynamicMenuButton("Add New Class", () -> {
            startActivity(ClassManagerActivity.class);
        }));
        showBottomSheet("Select Class", dynamicMenuButtons, R.drawable.def_logo);
    }

    /**
     * Replaces the list with the attachments the server returns for currentAssessment.
     */
    final void loadAttachments() {
        InternetReader reader = new InternetReader(this);
        reader.setFunctionURL("getdictionattachments=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("examid", currentAssessment.getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Adding attachment. Please wait...");
        reader.setOnInternetCompleteListener(result -> {
            // The list is cleared and the placeholder added back at the end, so a repeated load
            // does not duplicate entries and the add tile stays last.
            postIdArrayList.clear();
            postIdArrayList.addAll(News.parse(result));
            postIdArrayList.add(new News().setId("-1"));
            dynamicRecyclerAdapter.notifyDataSetChanged();

        });
        // Retry runs the whole load again, while closing finishes the screen.
        reader.setOnErrorListener(error -> {
            showAlert("Could not connect",  new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    loadAttachments();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            }, "RETRY",
                    "CLOSE");
        });


        reader.start();
    }

    private void loadRecycler() {
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // The placeholder is added before the adapter exists, so a new assessment shows only the
        // add tile.
        postIdArrayList.add(new News().setId("-1"));
        recyclerView.setAdapter(this.dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, postIdArrayList) {
            @Override
            public void getView(int itemIndex, Object object, View view) {
                News news = (News) object;
                // An id of "-1" marks the add tile: its title and post views are hidden, the
                // attachment view is shown, and a click adds an attachment instead of opening
                // options.
                boolean isAddButton = news.getId().equalsIgnoreCase("-1");
                ((TextView) view.findViewById(R.id.title)).setText(news.getTitle());
                view.findViewById(R.id.post_view).setVisibility(isAddButton ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.title).setVisibility(isAddButton ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.attachment_view).setVisibility(isAddButton ? View.VISIBLE : View.GONE);

                view.setOnClickListener(view1 -> {
                    if (isAddButton){
                        addNewAttachment();
                        return;
                    }
                    showAttachmentOptions(news);
                });

            }

            @Override
            public int getLayout() {
                return R.layout.attachment_layout;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;

            }
        });
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
    }

    /**
     * Offers a single option, removal, which asks for confirmation before any request is sent.
     */
    private void showAttachmentOptions(News news) {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("Remove Attachment", () -> {
            showAlert("Remove this attachment? This cannot be undone", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    removeAttachment(news);
                }

                @Override
                public void onCancel() {

                }
            }, "REMOVE", "CANCEL");
        }));
        showBottomSheet("Select Options", dynamicMenuButtons, R.drawable.def_logo);
    }

    final void removeAttachment(News news) {
        InternetReader reader = new InternetReader(this);
        reader.setFunctionURL("removedictionexamattachment=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("id", news.getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Removing attachment. Please wait...");
        // The item leaves the local list only after the server succeeds; on error the list stays
        // unchanged.
        reader.setOnInternetCompleteListener(result -> {
            showAlert("Attachment removed successfully");
            postIdArrayList.remove(news);
            dynamicRecyclerAdapter.notifyDataSetChanged();
        });
        reader.setOnErrorListener(error -> {
            toast("Could not connect");
        });


        reader.start();
    }

    private void addNewAttachment() {
        // Only an edited assessment has an id that attachments can point to. The picker screen is
        // opened in picker_mode, and a post selected there is handled in onMessageEvent as a
        // PostSelectionEvent.
        if (isEdit) {
            Intent i = new Intent(this, LessonFinderActivity.class);
            i.putExtra("picker_mode", true);
            startActivity(i);
            return;
        }

        showAlert("You need to save this assessment first before adding attachments to it");
    }

    /**
     * Because the subscription is sticky, a selection posted before this subscriber registers is
     * still delivered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostSelectionEvent postSelectionEvent) {
        // The sticky copy is removed so the same selection is not delivered again the next time a
        // subscriber registers.
        PostSelectionEvent myEvent = EventBus.getDefault().getStickyEvent(PostSelectionEvent.class);
        if (myEvent != null) {
            EventBus.getDefault().removeStickyEvent(myEvent);
        }


        // Only after a successful upload is the post inserted at the front, which keeps the
        // placeholder last. Then the assessment editor is reopened through
        // currentAssessment.editAssessment and this screen finishes.
        uploadAttachment(postSelectionEvent.getNews(), result -> {
            postIdArrayList.add(0, postSelectionEvent.getNews());
            currentAssessment.editAssessment(this);
            finish();
        });
    }

    /**
     * The callback runs only when the request succeeds; a failure only shows a toast.
     */
    private void uploadAttachment(News news, OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(this);
        reader.setFunctionURL("newdictionexamattachment=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("postid", news.getId());
        reader.addParams("examid", currentAssessment.getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Adding attachment. Please wait...");
        reader.setOnInternetCompleteListener(result -> {
            toast("Attachment added successfully");
            onActionCompleteListener.onComplete("");
        });
        reader.setOnErrorListener(error -> {
            toast("Could not connect");
        });
        reader.start();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_assessment_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_new is handled here; every other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_new) {
            postAssessment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in this order: title, exam time, instructions, passage, then class. The first
     * one that fails shows a toast and returns, so a time of "0" with a valid title stops at the
     * second check.
     */
    final void postAssessment() {
        EditText passage = findViewById(R.id.passage);
        EditText title = findViewById(R.id.title);
        EditText time = findViewById(R.id.exam_time);
        EditText instructions = findViewById(R.id.instructionTv);

        if (title.getText().toString().length() < 1) {
            toast("Please add a valid title");
            return;
        }
        if (Global.getIntegerValue(time.getText().toString()) < 1) {
            toast("Please add a valid exam time");
            return;
        }
        if (instructions.getText().toString().length() < 1) {
            toast("Please add instructions for this assessment");
            return;
        }
        if (passage.getText().toString().length() < 1) {
            toast("Please add a passage for the assessment");
            return;
        }
        if (currentClass == null) {
            toast("Please select a class");
            return;
        }

        // The create endpoint is the default; edit mode replaces the URL and adds the existing id.
        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("newfunctions.php?newdictionexam=true");

        if (isEdit) {
            reader.setUrl("newfunctions.php?editdictionexam=true");
            reader.addParams("id", currentAssessment.getId());
        }

        reader.addParams("passage", passage.getText().toString());
        reader.addParams("time", time.getText().toString());
        reader.addParams("title", title.getText().toString());
        reader.addParams("instructions", instructions.getText().toString());
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("is_exam", String.valueOf(isExamMode));
        reader.addParams("classid", currentClass.getId());
        // Requests the id back in the create response; the success handler reads it as element 1
        // of the result split on "|".
        reader.addParams("get_id", "true");
        reader.addParams("type", "READING");
        // A missing current school is ignored, and the request is then sent without schoolid.
        try {
            reader.addParams("schoolid", getCurrentSchoolSingleton().getId());
        } catch (Exception ignored) {
        }
        reader.setShowProgress(true);
        reader.setProgressMessage("Uploading new assessment");
        reader.setOnInternetCompleteListener(result -> {
            // Any response that contains "OK" counts as success; any other text is shown to the
            // user as is.
            if (result.contains("OK")) {
                if (isEdit) {
                    // After an edit, the saved assessment is fetched again and posted as a sticky
                    // AssignmentEditedEvent, and this screen stays open.
                    showAlert("Assessment edited successfully", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {

                            getAssessment(currentAssessment.getId(), data -> {
                                Assessment assignment = (Assessment) data;
                                EventBus.getDefault().postSticky(new AssignmentEditedEvent(assignment));
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK");
                    return;
                }
                showAlert("Assessment posted successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        String id = Global.split(result, "|")[1];
                        // After a create, a sticky CBTRefreshEvent for the class is posted, the
                        // new assessment is fetched by the returned id and opened in the editor,
                        // and this screen finishes.
                        EventBus.getDefault().postSticky(new CBTRefreshEvent(currentClass));
                        getAssessment(id, result -> {
                            Assessment assessment = (Assessment) result;
                            assessment.editAssessment(NewAssessmentActivity.this);
                            finish();
                        });

                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            } else {
                showAlert(result);
            }
        });
        // Retry runs postAssessment again, so the fields are read and checked anew before
        // resending.
        reader.setOnErrorListener(error -> {
            showAlert("Could not upload assessment", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    postAssessment();
                }

                @Override
                public void onCancel() {

                }
            }, "RETRY", "CANCEL");
        });
        reader.start();
    }

    /**
     * The response is parsed as a JSON array and only its first assessment is passed on. A parse
     * failure or an empty array throws inside the try, so the callback never runs.
     */
    public void getAssessment(String id, OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("newfunctions.php?getthisdictionexam=true");
        reader.addParams("id", id);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading assessment");
        reader.setOnInternetCompleteListener(result -> {
            try {
                onActionCompleteListener.onComplete(Assessment.parse(new JSONArray(result)).get(0));
            } catch (Exception ignored) {
            }
        });
        reader.setOnErrorListener(error -> {
            toast("Could not connect");
        });
        reader.start();
    }
}
