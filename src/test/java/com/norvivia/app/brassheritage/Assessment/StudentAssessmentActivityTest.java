/*
 * Covers a teacher's class assessment screen, reached through the class picker. The first test
 * seeds a second reading assessment owned by another user, then walks through several steps: the
 * CBT list, the reading list with own and others' rows, deleting the teacher's own assessment,
 * switching to an empty class, and opening both add forms from the bottom sheet. The second test
 * cancels the school-settings request right after creation and checks that the refresh spinner
 * still stops once the empty placeholder shows.
 */
package com.norvivia.app.brassheritage.Assessment;

import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Assessment.CBT.CBTPreviewActivity;
import com.norvivia.app.brassheritage.Assessment.CBT.NewCBTActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StudentAssessmentActivityTest extends AppTestCase {

    @Test
    public void teacherBrowsesDeletesAndAddsClassAssessments() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        // Copying through `toString` and a new JSONObject leaves record 701 unchanged while id,
        // title and user_id are replaced. User 22 makes 702 belong to someone else.
        server.list("assessments").put(new JSONObject(server.find("assessments", "id", "701").toString())
                .put("id", "702").put("title", "Reading: The Market").put("user_id", "22"));
        ClassPickerActivity picker = start(ClassPickerActivity.class, new Intent().putExtra("is_exam", false));
        ListView classes = picker.findViewById(R.id.listView);
        waitFor(() -> classes.getChildCount() == 2);
        classes.getChildAt(0).performClick();
        StudentAssessmentActivity page = start(StudentAssessmentActivity.class, nextStarted(picker));
        ListView list = page.findViewById(R.id.listView);
        // The page opens on the CBT adapter. Comparing adapter identity keeps the wait from
        // passing on the reading list.
        waitFor(() -> list.getAdapter() == page.dynamicCBTListAdapter && list.getCount() == 1);
        assertTrue(texts(row(list, 0)).startsWith("Vowel quiz\n"));
        row(list, 0).performClick();
        assertEquals(CBTPreviewActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        // The reading tab lists two rows: the teacher's own 701 with a More button, and 702 with a
        // ">" marker, which only opens its preview.
        page.findViewById(R.id.assignment_box).performClick();
        waitFor(() -> list.getAdapter() == page.dynamicListAdapter && list.getCount() == 2);
        View own = row(list, 0), others = row(list, 1);
        assertEquals("Reading: The Lagoon\nTap to open\nMore\n", texts(own));
        assertEquals("Reading: The Market\nTap to open\n>\n", texts(others));
        others.performClick();
        Intent preview = awaitStarted(page);
        assertEquals(AssessmentPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("702", new JSONObject(preview.getStringExtra("data")).getString("id"));

        // Deleting takes two alerts, a confirmation and then a success message after the server
        // replies. The list then drops to one row and 701 is gone from the server.
        own.findViewById(R.id.more_button).performClick();
        pick("Delete");
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Sure to delete this assessment?"));
        waitFor(() -> alert() != null);
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Assessment deleted successfully"));
        waitFor(() -> list.getCount() == 1);
        assertEquals(null, server.find("assessments", "id", "701"));

        // The calendar button opens the class chooser. Picking "JSS 2" shows that class name,
        // displays the empty placeholder and stores "1" under lastclassselection.
        page.findViewById(R.id.calendar_picker).performClick();
        pick("JSS 2");
        assertEquals("JSS 2", ((android.widget.TextView) page.findViewById(R.id.date_text)).getText().toString());
        waitFor(() -> page.findViewById(R.id.signup).getVisibility() == View.VISIBLE);
        assertTrue(texts(page.findViewById(R.id.signup)).startsWith("No reading assessments for this class yet"));
        assertEquals("1", global().readrec("lastclassselection"));

        ViewGroup sheets = page.findViewById(R.id.bottomsheet);
        Intent[] added = new Intent[2];
        // Each pass opens the sheet and clicks row `type` in the newest sheet's list. Afterwards
        // only one child remains in the sheet container. Type 0 launches the reading form and type
        // 1 the CBT form, both outside exam mode.
        for (int type = 0; type < 2; type++) {
            page.findViewById(R.id.add_new_student).performClick();
            row(sheets.getChildAt(sheets.getChildCount() - 1).findViewById(R.id.listView), type).performClick();
            assertEquals(1, sheets.getChildCount());
            added[type] = nextStarted(page);
        }
        Intent reading = added[0], cbt = added[1];
        assertEquals(NewAssessmentActivity.class.getName(), reading.getComponent().getClassName());
        assertFalse(reading.getBooleanExtra("is_exam", true));
        assertEquals(NewCBTActivity.class.getName(), cbt.getComponent().getClassName());
        assertFalse(cbt.getBooleanExtra("exam_mode", true));
    }

    @Test
    public void aListLoadedBeforeTheSchoolSettingsStopsItsSpinner() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        // Only `create()` has run when pending requests are cancelled, so the settings request
        // issued during creation never answers before the screen starts.
        ActivityController<StudentAssessmentActivity> opened = Robolectric.buildActivity(StudentAssessmentActivity.class, new Intent()).create();
        new InternetReader(opened.get()).cancelPendingRequests(); // the settings are still on their way
        StudentAssessmentActivity page = opened.start().resume().visible().get();
        waitFor(() -> page.findViewById(R.id.signup).getVisibility() == View.VISIBLE);
        assertFalse(page.swipeRefreshLayout.isRefreshing());
    }
}
