/*
 * Tests the class manager. On opening, it shows an "All Classes" dialog whose check boxes mark the
 * school's classes. Ticking or unticking a box creates or deletes that class on the server and in
 * the fragment's list. The test then reloads after a row is added directly on the server, checks
 * that a recreated fragment view lists each class once, and checks that a failed reload stops the
 * refresh spinner.
 */
package com.norvivia.app.brassheritage.Assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClassManagerActivityTest extends AppTestCase {

    /** The check box of this row of the "All Classes" dialog. */
    private static CheckBox box(Dialog checker, int row) {
        // Builds a fresh row view from the dialog list's adapter. The box is taken as the row's
        // second child, so this depends on the row layout's child order.
        ListView all = checker.findViewById(R.id.listView4);
        return (CheckBox) ((LinearLayout) all.getAdapter().getView(row, null, all)).getChildAt(1);
    }

    @Test
    public void checkingAddsAClassAndUncheckingRemovesIt() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        ClassManagerActivity manager = start(ClassManagerActivity.class, new Intent());
        waitFor(() -> alert() != null);
        Dialog checker = alert();
        assertTrue(texts(checker.getWindow().getDecorView()).startsWith("All Classes\nJSS 1\nJSS 2\nSSS 1\n"));
        // On opening, JSS 1 and JSS 2 are ticked and SSS 1 is not.
        assertTrue(box(checker, 0).isChecked() && box(checker, 1).isChecked() && !box(checker, 2).isChecked());
        SchoolClassFragment classes = (SchoolClassFragment) manager.getSupportFragmentManager().findFragmentById(R.id.parent);
        ListView list = classes.listView;

        box(checker, 2).performClick();
        waitFor(() -> alertText().equals("New Class Created"));
        // School 501 now has three classes on the server, and the list shows all three.
        assertEquals(3, server.where("school_classes", "school_id", "501").length());
        assertEquals(3, list.getAdapter().getCount());

        box(checker, 0).performClick();
        waitFor(() -> alertText().equals("Class deleted"));
        // After JSS 1 is unticked, each remaining row lists the class name followed by its Delete
        // label.
        assertEquals("JSS 2\nDelete\nSSS 1\nDelete\n", texts(list));

        // another teacher adds JSS 1 back: pulling down shows it
        server.list("school_classes").put(new JSONObject().put("school_id", "501").put("class_id", "1"));
        // reloadPage is called directly in place of a pull-down gesture.
        classes.reloadPage();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The class added back appears after the existing rows.
        assertTrue(texts(list).startsWith("JSS 2\nDelete\nSSS 1\nDelete\nJSS 1"));

        // back from the back stack, the list's view is made again and shows each class once
        manager.getSupportFragmentManager().beginTransaction().detach(classes).commitNow();
        manager.getSupportFragmentManager().beginTransaction().attach(classes).commitNow();
        assertEquals(3, classes.listView.getAdapter().getCount());

        // pulling down without a connection stops the spinner and says so
        InternetReader.host = "http://127.0.0.1:1";
        // The spinner is turned on by hand so the test can see the failed reload turn it off.
        classes.swipeRefreshLayout.setRefreshing(true);
        classes.reloadPage();
        waitFor(() -> "Could not connect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(classes.swipeRefreshLayout.isRefreshing());
    }
}
