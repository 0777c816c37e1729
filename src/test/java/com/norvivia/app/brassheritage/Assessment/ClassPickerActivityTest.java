/*
 * Checks the class picker in exam mode. It lists the school's classes, and tapping a row opens the
 * student assessments with is_exam kept and saves the class id and name as the last selection. The
 * add menu item opens the class manager. A second test empties the server's class table first, so
 * the empty view shows.
 */
package com.norvivia.app.brassheritage.Assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.json.JSONArray;
import org.junit.Test;

public class ClassPickerActivityTest extends AppTestCase {

    private ClassPickerActivity open() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        // Both tests open the picker in exam mode, and the first checks that the flag reaches the
        // next screen.
        return start(ClassPickerActivity.class, new Intent().putExtra("is_exam", true));
    }

    @Test
    public void pickedClassIsRememberedAndOpensItsAssessments() throws Exception {
        ClassPickerActivity picker = open();
        ListView list = picker.findViewById(R.id.listView);
        // Rows are built after the classes load, so the test waits until both child views exist.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("JSS 1\nJSS 2\n", texts(list));

        list.getChildAt(1).performClick();
        Intent assessments = nextStarted(picker);
        assertEquals(StudentAssessmentActivity.class.getName(), assessments.getComponent().getClassName());
        assertTrue(assessments.getBooleanExtra("is_exam", false));
        // The class id and name are saved under two separate keys, and other screens read them
        // back from there.
        assertEquals("1", global().readrec("lastclassselection"));
        assertEquals("JSS 2", global().readrec("lastclassselectionName"));

        shadowOf(picker).clickMenuItem(R.id.action_add);
        assertEquals(ClassManagerActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
    }

    @Test
    public void schoolWithoutClassesShowsTheEmptyView() throws Exception {
        // Entries are removed from the front of the same array the server reads until none are
        // left, so the table is emptied in place.
        for (JSONArray rows = server.list("school_classes"); rows.length() > 0; ) {
            rows.remove(0);
        }
        ClassPickerActivity picker = open();
        waitFor(() -> picker.findViewById(R.id.signup).getVisibility() == View.VISIBLE);
        assertTrue(texts(picker.findViewById(R.id.signup)).startsWith("No classes added yet"));
    }
}
