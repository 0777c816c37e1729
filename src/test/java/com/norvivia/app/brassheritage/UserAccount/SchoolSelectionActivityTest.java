/*
 * Tests the school picker shown after a school login. The list loads 20 schools at a time from the
 * test server, and scrolling to the end loads more. Typing in the search field filters the list,
 * and choosing a school asks for confirmation. The chosen school is then saved in current_school
 * as JSON, unless the user has no account at that school: such a user is asked for the school
 * password and can still be refused by the staff limit.
 */
package com.norvivia.app.brassheritage.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SchoolSelectionActivityTest extends AppTestCase {

    /** Opens the school list as MainActivity does for a school login without a school, and waits for its first page. */
    private SchoolSelectionActivity open() {
        // An empty current_school together with school_login "true" is the state in which the
        // picker is opened.
        global().saverec("school_login", "true");
        global().saverec("current_school", "");
        SchoolSelectionActivity selection = start(SchoolSelectionActivity.class, new Intent());
        // Waiting for exactly 20 rows means the first page has arrived.
        waitFor(() -> selection.clientArrayList.size() == 20);
        return selection;
    }

    /** Taps the school in row `row` and continues. */
    private void choose(SchoolSelectionActivity selection, int row, String name) {
        // The tap only selects the row. The start button then asks for confirmation, naming the
        // school.
        selection.listView.performItemClick(null, row, row);
        selection.findViewById(R.id.startbtn).performClick();
        assertEquals("You are about to log in to " + name, alertText());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void studentPicksASchoolFromThePagesOrASearch() throws Exception {
        signIn("ada@students.example", "2");
        SchoolSelectionActivity selection = open();
        // Selecting row 19, the last row of the first page, makes the list load the next page,
        // which grows it from 20 to 22 rows.
        selection.listView.setSelection(19);   // scrolled to the end of the first page of 20
        waitFor(() -> {
            // Idling the main looper between polls lets posted scroll and load callbacks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return selection.clientArrayList.size() == 22;
        });

        ((EditText) selection.findViewById(R.id.searchtv)).setText("river");
        // The search text "river" narrows the list to a single school.
        waitFor(() -> selection.clientArrayList.size() == 1);
        assertEquals("Riverside Academy", selection.clientArrayList.get(0).getName());
        choose(selection, 0, "Riverside Academy");
        // The saved record is the chosen row's JSON; the matching school has id 2.
        assertEquals("2", new JSONObject(global().readrec("current_school")).getString("id"));
        assertTrue(selection.isFinishing());
    }

    @Test
    public void staffLogInToTheChosenSchool() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        SchoolSelectionActivity selection = open();
        choose(selection, 0, "Greenfield College");
        // Finishing comes only after the staff login is handled, so the test waits for it before
        // reading the records.
        waitFor(selection::isFinishing);
        assertEquals("1", new JSONObject(global().readrec("current_school")).getString("id"));
        assertTrue(global().readrec("klacify_login").contains("\"firstname\":\"Tunde\""));
    }

    @Test
    public void staffWithoutASchoolAccountGiveTheSchoolPasswordAndMeetTheStaffLimit() throws Exception {
        signIn("ada@students.example", "1");
        SchoolSelectionActivity selection = open();
        choose(selection, 0, "Greenfield College");
        // Waiting for the dialog's text field means the password prompt is up.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
        answer("portal2");
        // A wrong password gives a toast and leaves the prompt open for another try.
        assertEquals("Invalid school password", ShadowToast.getTextOfLatestToast());
        answer("portal1");
        // The right password then meets the staff limit. No school is saved, no school account is
        // created and the picker stays open.
        awaitAlert("Your school has reached its staff limit. Please contact your school admin");
        assertEquals("", global().readrec("current_school"));
        assertNull(server.find("klacify_users", "email", "ada@students.example"));
        assertFalse(selection.isFinishing());
    }
}
