/*
 * Checks the course grid for a topic: which courses it lists, the all-lessons screen, a school
 * login refused a course, and opening a course. That last case covers a student going to the
 * intro, a demo login going straight to the lesson player, and a course the server no longer has.
 * grid opens the screen with a minimal topic JSON and waits for a given course count, and course
 * reads a row's joined texts.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Explore.AllLessonsActivity;
import com.norvivia.app.brassheritage.LessonCreator.CourseIntroActivity;
import com.norvivia.app.brassheritage.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChannelViewerActivityTest extends AppTestCase {

    /**
     * The grid takes the title from the topic JSON and fills groupArrayList asynchronously, so the
     * wait keeps rows from being read early.
     */
    ChannelViewerActivity grid(String topicId, int items) {
        ChannelViewerActivity grid = start(ChannelViewerActivity.class,
                new Intent().putExtra("data", "{\"id\":\"" + topicId + "\",\"title\":\"Audio Lessons for Schools\"}"));
        waitFor(() -> grid.groupArrayList.size() == items);
        return grid;
    }

    /**
     * Static and typed to Activity, so it also reads rows of the all-lessons screen.
     */
    static String course(Activity grid, int position) {
        return texts(row(grid.findViewById(R.id.listView), position));
    }

    @Test
    public void theGridListsATopicsCoursesAndAllLessonsEveryCourse() throws Exception {
        signIn("ada@students.example", "3");
        ChannelViewerActivity grid = grid("30", 3);
        assertEquals("Audio Lessons for Schools", grid.getTitle());
        // Row 0 carries no text, and the named courses follow at rows 1 and 2.
        assertEquals("", course(grid, 0));
        assertEquals("Vowel Sounds\n", course(grid, 1));
        assertEquals("Consonant Clusters\n", course(grid, 2));
        // Topic 31 lists one course, and the all-lessons screen then lists five.
        grid("31", 1);
        AllLessonsActivity all = start(AllLessonsActivity.class, new Intent());
        waitFor(() -> all.groupArrayList.size() == 5);
        assertEquals("Browse All Lessons", all.getTitle());
        assertEquals("Everyday Pronunciation\n", course(all, 4));
    }

    @Test
    public void aSchoolLoginIsRefusedCoursesItsSchoolHasNot() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        ChannelViewerActivity grid = grid("30", 3);
        View vowels = row(grid.findViewById(R.id.listView), 1);
        // For a teacher whose school lacks the course, the row says so, and tapping it shows an
        // alert and starts nothing.
        assertEquals("Vowel Sounds\nNot available for your school\n", texts(vowels));
        vowels.performClick();
        assertEquals("This lesson is not available for your school\nOK\n", answerAlert(DialogInterface.BUTTON_POSITIVE));
        assertEquals(null, nextStarted(grid));
    }

    @Test
    public void openingACourseGoesThroughItsGates() throws Exception {
        signIn("ada@students.example", "3");
        ChannelViewerActivity grid = grid("30", 3);
        row(grid.findViewById(R.id.listView), 1).performClick();
        waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent intro = nextStarted(grid);
        assertEquals(CourseIntroActivity.class.getName(), intro.getComponent().getClassName());
        // The intro receives the group flag and the course's JSON, whose id is 101.
        assertTrue(intro.getBooleanExtra("group", false));
        assertEquals("101", new JSONObject(intro.getStringExtra("data")).getString("id"));

        // With a demo login, tapping the second course opens the lesson player directly rather
        // than the intro.
        signInAsDemo();
        ChannelViewerActivity demo = grid("30", 3);
        row(demo.findViewById(R.id.listView), 2).performClick();
        waitFor(() -> shadowOf(demo).peekNextStartedActivity() != null);
        assertEquals(LessonViewerActivity.class.getName(), nextStarted(demo).getComponent().getClassName());

        // With the first course removed from the server, tapping row 1 finds no course, shows a
        // toast and starts no screen.
        server.list("groups").remove(0);
        row(demo.findViewById(R.id.listView), 1).performClick();
        waitFor(() -> "Could not find channel".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, nextStarted(demo));
    }
}
