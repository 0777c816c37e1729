/*
 * Takes the CBT bank form through its validation messages, creation and a later edit against the
 * test server. It first points the network host at a local port with nothing listening to see the
 * class picker's connection error, then restores the host and fills the form in exam mode. The
 * created bank is checked on the server, reopened through the preview's edit menu and renamed, and
 * it must still have exam_type "1".
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Assessment.NewQuestionManagerActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewCBTActivityTest extends AppTestCase {

    @Test
    public void examBankIsCreatedThenEditedAndStaysAnExam() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        // without the school settings the class picker says so
        InternetReader.host = "http://127.0.0.1:1";
        start(NewCBTActivity.class, new Intent()).findViewById(R.id.class_pickr).performClick();
        assertEquals("Could not connect", ShadowToast.getTextOfLatestToast());
        InternetReader.host = server.url();
        // Class "5" is saved as the last selection, but after picking JSS 2 the bank stores
        // class_id "2", so the class that was picked wins.
        global().saverec("lastclassselection", "5");
        NewCBTActivity form = start(NewCBTActivity.class, new Intent().putExtra("exam_mode", true));
        EditText title = form.findViewById(R.id.cbt_title);
        form.findViewById(R.id.bottomer).performClick();
        assertEquals("Enter a valid title for this exam", ShadowToast.getTextOfLatestToast());
        title.setText("Consonant quiz");
        // The save is repeated only after schoolSettings has loaded, so the toast seen is the one
        // about the missing class.
        waitFor(() -> form.schoolSettings != null);
        form.findViewById(R.id.bottomer).performClick();
        assertEquals("Please select a class", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.class_pickr).performClick();
        pick("JSS 2");
        form.findViewById(R.id.bottomer).performClick();
        // Saving a new bank moves on to the question manager and closes the form. The bank id sent
        // along must match the row the server created.
        Intent questions = awaitStarted(form);
        assertEquals(NewQuestionManagerActivity.class.getName(), questions.getComponent().getClassName());
        assertTrue(form.isFinishing());
        JSONObject bank = server.find("question_banks", "title", "Consonant quiz");
        assertEquals(bank.getString("id"), new JSONObject(questions.getStringExtra("data")).getString("id"));
        // exam_type "1" follows from opening the form with exam_mode true.
        assertEquals("1", bank.getString("exam_type"));
        assertEquals("2", bank.getString("class_id"));
        assertEquals("501", bank.getString("school_id"));

        CBTPreviewActivity preview = start(CBTPreviewActivity.class, new Intent().putExtra("data", bank.toString()));
        shadowOf(preview).clickMenuItem(R.id.action_edit);
        // The form is opened straight from the intent the preview started, so it loads the stored
        // bank and shows its class once loaded.
        NewCBTActivity editor = start(NewCBTActivity.class, nextStarted(preview));
        waitFor(() -> ((TextView) editor.findViewById(R.id.selected_class_text)).getText().toString().equals("JSS 2"));
        ((EditText) editor.findViewById(R.id.cbt_title)).setText("Consonant quiz 2");
        editor.findViewById(R.id.bottomer).performClick();
        waitFor(() -> alertText().equals("CBT exam edited successfully"));
        // bank is the server's own row object, so the edit shows up in it without a second lookup.
        assertEquals("Consonant quiz 2", bank.getString("title"));
        assertEquals("1", bank.getString("exam_type"));
    }
}
