/*
 * Tests the assessment form. The first test sees the class picker's connection error. It then
 * creates an exam with a title, time and passage, checks the stored row, and reopens the form from
 * the intent it starts after saving. There it renames the exam, which must keep is_exam "true".
 * The second test attaches two lessons to assessment 701, one per round, through the lesson finder
 * in picker mode, and then removes the first attachment.
 */
package com.norvivia.app.brassheritage.Assessment;

import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NewAssessmentActivityTest extends AppTestCase {

    private static void type(NewAssessmentActivity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /** Saves the form and returns the editor it reopens (creating) or the alert's text (editing). */
    private String save(NewAssessmentActivity form) {
        // Saving goes through the menu item and then the positive button of the alert that
        // follows. The text returned is that alert's message.
        shadowOf(form).clickMenuItem(R.id.action_new);
        waitFor(() -> alert() != null);
        return answerAlert(BUTTON_POSITIVE);
    }

    @Test
    public void examIsCreatedThenEditedAndStaysAnExam() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        // without the school settings the class picker says so
        InternetReader.host = "http://127.0.0.1:1";
        start(NewAssessmentActivity.class, new Intent()).findViewById(R.id.class_pickr).performClick();
        assertEquals("Could not connect", ShadowToast.getTextOfLatestToast());
        InternetReader.host = server.url();
        // The saved class id and name are shown in the form once currentClass has loaded.
        global().saverec("lastclassselection", "1");
        global().saverec("lastclassselectionName", "JSS 2");
        NewAssessmentActivity form = start(NewAssessmentActivity.class, new Intent().putExtra("is_exam", true));
        waitFor(() -> form.currentClass != null);
        assertEquals("JSS 2", ((TextView) form.findViewById(R.id.selected_class_text)).getText().toString());

        shadowOf(form).clickMenuItem(R.id.action_new);
        // An empty title is refused with a toast.
        assertEquals("Please add a valid title", ShadowToast.getTextOfLatestToast());
        type(form, R.id.title, "Reading: The Harbour");
        type(form, R.id.exam_time, "3");
        type(form, R.id.passage, "Boats rocked gently in the harbour.");
        form.findViewById(R.id.class_pickr).performClick();
        pick("JSS 1");
        assertTrue(save(form).contains("Assessment posted successfully"));
        // After creating, the form starts a fresh editor and closes. That editor's intent is
        // reused below to edit the same row.
        Intent edit = awaitStarted(form);
        assertTrue(form.isFinishing());
        JSONObject stored = server.find("assessments", "title", "Reading: The Harbour");
        assertEquals("true", stored.getString("is_exam"));
        assertEquals("1", stored.getString("class_id"));
        // exam_time is stored as the string typed, here "3".
        assertEquals("3", stored.getString("exam_time"));

        NewAssessmentActivity editor = start(NewAssessmentActivity.class, edit);
        assertEquals("Boats rocked gently in the harbour.", ((EditText) editor.findViewById(R.id.passage)).getText().toString());
        type(editor, R.id.title, "Reading: The Old Harbour");
        waitFor(() -> editor.currentClass != null);
        assertTrue(save(editor).contains("Assessment edited successfully"));
        // The stored row changes some time after the alert, so the test waits for the new title
        // instead of asserting it at once.
        waitFor(() -> stored.optString("title").equals("Reading: The Old Harbour"));
        assertEquals("true", stored.getString("is_exam"));
    }

    @Test
    public void lessonsPickedInTheFinderAreAttachedAndCanBeRemoved() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        Intent edit = new Intent().putExtra("edit", true).putExtra("is_exam", false)
                .putExtra("data", server.find("assessments", "id", "701").toString());
        // Each round attaches one lesson. Round 0 taps the Add tile at index 0, and round 1 taps
        // index 1, since one attachment then comes before it.
        for (int lesson = 0; lesson < 2; lesson++) {
            // The controller is kept so the editor can be paused, stopped and restarted as if the
            // finder had covered it.
            ActivityController<NewAssessmentActivity> opened = Robolectric.buildActivity(NewAssessmentActivity.class, edit).setup();
            NewAssessmentActivity editor = opened.get();
            RecyclerView attachments = editor.findViewById(R.id.recycler);
            int shown = lesson + 1;
            waitFor(() -> attachments.getChildCount() == shown);
            attachments.getChildAt(lesson).performClick();
            Intent finder = nextStarted(editor);
            assertTrue(finder.getBooleanExtra("picker_mode", false));
            // The editor is stopped before the finder opens and resumed after the pick. The chosen
            // lesson is read on that return.
            opened.pause().stop();
            LessonFinderActivity lessons = start(LessonFinderActivity.class, finder);
            ((EditText) lessons.findViewById(R.id.search_box)).setText("sound");
            lessons.findViewById(R.id.find_btn).performClick();
            ListView found = lessons.findViewById(R.id.listView);
            waitFor(() -> found.getCount() - found.getHeaderViewsCount() == 2);
            // Picks the lesson matching the round, just past the header: short i in round 0 and
            // long ee in round 1.
            row(found, found.getHeaderViewsCount() + lesson).performClick();
            assertTrue(lessons.isFinishing());
            opened.restart().resume();
            // On return, the editor starts a new copy of itself and finishes. That intent is used
            // for the next round and must keep is_exam false.
            edit = awaitStarted(editor);
            assertTrue(editor.isFinishing());
            assertFalse(edit.getBooleanExtra("is_exam", true));
            // The old editor is destroyed before the next round builds a new one.
            opened.pause().stop().destroy();
        }
        assertEquals(2, server.where("assessment_attachments", "examid", "701").length());

        NewAssessmentActivity editor = start(NewAssessmentActivity.class, edit);
        RecyclerView attachments = editor.findViewById(R.id.recycler);
        // The three children are the two attachments and the Add tile.
        waitFor(() -> attachments.getChildCount() == 3);
        assertEquals("The short i sound\nThe long ee sound\nAdd\n", texts(attachments));
        attachments.getChildAt(0).performClick();
        pick("Remove Attachment");
        answerAlert(BUTTON_POSITIVE);
        waitFor(() -> alertText().equals("Attachment removed successfully"));
        assertEquals("The long ee sound\nAdd\n", texts(attachments));
        // Removing the first attachment leaves only the one for lesson 304.
        assertEquals("304", server.find("assessment_attachments", "examid", "701").getString("postid"));
    }
}
