/*
 * Searches the lesson finder and checks its results. A normal search lists a course row with its
 * lessons numbered beneath it, and tapping a lesson opens its course intro. A search with no match
 * shows the empty view. In picker mode, the tapped lesson is posted as a sticky PostSelectionEvent
 * and the finder closes.
 */
package com.norvivia.app.brassheritage.Assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Events.PostSelectionEvent;
import com.norvivia.app.brassheritage.LessonCreator.CourseIntroActivity;
import com.norvivia.app.brassheritage.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class LessonFinderActivityTest extends AppTestCase {

    LessonFinderActivity find(Intent intent, String query) {
        LessonFinderActivity finder = start(LessonFinderActivity.class, intent);
        ((EditText) finder.findViewById(R.id.search_box)).setText(query);
        finder.findViewById(R.id.find_btn).performClick();
        // Waits until either the empty view is showing or results have arrived, so the helper
        // returns for both outcomes.
        waitFor(() -> finder.findViewById(R.id.signup).getVisibility() == View.VISIBLE || !finder.newsArrayList.isEmpty());
        return finder;
    }

    @Test
    public void coursesAndLessonsAreFoundAndALessonOpensInItsCourse() throws Exception {
        signIn("ada@students.example", "3");
        LessonFinderActivity finder = find(new Intent(), "sound");
        ListView list = finder.findViewById(R.id.listView);
        // With one header view, index 0 holds the course row, and the two lessons follow at
        // indexes 1 and 2.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("Vowel Sounds\nLessons\n", texts(row(list, 0)));
        assertEquals("1. The short i sound\nAUDIO (Vowel Sounds)\n", texts(row(list, 1)));
        assertEquals("2. The long ee sound\nAUDIO (Vowel Sounds)\n", texts(row(list, 2)));
        row(list, 2).performClick();
        // The course screen starts only after a further load, so the test waits for the start
        // before reading it.
        waitFor(() -> shadowOf(finder).peekNextStartedActivity() != null);
        Intent course = nextStarted(finder);
        assertEquals(CourseIntroActivity.class.getName(), course.getComponent().getClassName());
        // The tapped second lesson is 304, which reaches the course screen as lesson_id.
        assertEquals("304", course.getStringExtra("lesson_id"));

        LessonFinderActivity none = find(new Intent(), "xylophone");
        assertEquals("Could not find any lesson\nTap to refresh\n", texts(none.findViewById(R.id.signup)));
    }

    @Test
    public void thePickerReturnsTheChosenLesson() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        LessonFinderActivity picker = find(new Intent().putExtra("picker_mode", true), "blend");
        // Index 2 is the second lesson after the header row.
        row(picker.findViewById(R.id.listView), 2).performClick();
        assertTrue(picker.isFinishing());
        // removeStickyEvent both returns the event and clears it, so it is not left posted for
        // later tests.
        PostSelectionEvent picked = EventBus.getDefault().removeStickyEvent(PostSelectionEvent.class);
        assertEquals("The spl blend", picked.getNews().getTitle());
        assertEquals("102", picked.getNews().getGroupID());
    }
}
