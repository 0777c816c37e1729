/*
 * Drives the downloads screen on a phone-sized layout. Lessons of course 101 are first started
 * downloading from the lesson player. The downloads screen is then checked for listing, opening
 * and single and bulk deletion, and for finishing a download that the player left unfinished. The
 * player controller is kept in a field so that saved can find files under the player's files
 * directory. For that reason tapToDownload must run before saved is called.
 */
package com.norvivia.app.brassheritage.Explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.TopicViewer.LessonViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** A phone-sized screen: the lesson player's list sits below the player. */
@Config(qualifiers = "w360dp-h800dp")
public class DownloadedLessonsActivityTest extends AppTestCase {
    /**
     * Set by tapToDownload and read by saved, so it is null until a test has tapped lessons.
     */
    ActivityController<LessonViewerActivity> player;

    /**
     * Path where a finished download is expected: the course id folder under the app's files
     * directory, so id "301" gives 101/301.mp4.
     */
    File saved(String id) {
        return new File(player.get().getFilesDir(), "101/" + id + ".mp4");
    }

    /** Opens the course's lesson player and taps lessons not on disk, which start downloading. */
    void tapToDownload(int... positions) throws Exception {
        // The player gets the course JSON as the test server holds it, plus the group flag, before
        // any row can be tapped.
        player = Robolectric.buildActivity(LessonViewerActivity.class, new Intent().putExtra("group", true)
                .putExtra("data", server.find("groups", "id", "101").toString())).setup();
        RecyclerView lessons = player.get().findViewById(R.id.listView2);
        // Rows exist only once the course's three lessons have loaded, and clicking earlier would
        // reach rows that are not there yet.
        waitFor(() -> lessons.getAdapter().getItemCount() == 3);
        for (int position : positions) {
            row(lessons, position).performClick();
        }
        // Runs the main-thread work the clicks queued, so the downloads actually begin before the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedLessonsAreListedOpenedAndDeleted() throws Exception {
        signInAsDemo();
        grantPermissions();
        tapToDownload(0, 1);
        // Both files must be on disk before the downloads screen opens, so that it finds exactly
        // two entries.
        waitForDrawn(() -> saved("301").exists() && saved("302").exists());
        DownloadedLessonsActivity downloads = start(DownloadedLessonsActivity.class, new Intent());
        View list = downloads.findViewById(R.id.listView);
        waitFor(() -> downloads.newsArrayList.size() == 2);
        // Each row reads its number and title, then the media type in capitals, then further text
        // that is not checked.
        assertTrue(texts(row(list, 0)).startsWith("1. The short i sound\nAUDIO\n"));
        assertTrue(texts(row(list, 1)).startsWith("2. Watch the short e\nVIDEO\n"));

        row(list, 0).performClick();
        pick("View Lesson");
        // The lesson screen is started asynchronously after the menu choice, so the test waits
        // until a started intent is recorded.
        waitFor(() -> shadowOf(downloads).peekNextStartedActivity() != null);
        Intent lesson = nextStarted(downloads);
        assertEquals(LessonViewerActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("301", lesson.getStringExtra("lesson_id"));

        row(list, 1).performClick();
        pick("Delete Lesson");
        // Confirming removes both the file and the list entry at once, which is why they are
        // checked without waiting.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(saved("302").exists());
        assertEquals(1, downloads.newsArrayList.size());

        // The menu's delete action clears every remaining download after one confirmation, after
        // which the empty layout shows and the download database holds no rows.
        shadowOf(downloads).clickMenuItem(R.id.action_delete);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(saved("301").exists());
        assertEquals(0, downloads.newsArrayList.size());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.empty_Layout).getVisibility());
        assertTrue(new SqlDownloadHelper(downloads).getAllDownloads().isEmpty());
    }

    @Test
    public void aDownloadLeftByTheLessonScreenResumesAndIsRenamedWhenComplete() throws Exception {
        signIn("ada@students.example", "3");
        grantPermissions();
        tapToDownload(1);
        // Tearing down the player leaves the second lesson's download unfinished, and it is the
        // downloads screen that must carry it through.
        player.pause().stop().destroy();
        DownloadedLessonsActivity downloads = start(DownloadedLessonsActivity.class, new Intent());
        waitForDrawn(() -> saved("302").exists());
        // A download is written under its name plus ".tmp" until complete, so the leftover .tmp
        // file must be gone once the final file exists.
        assertFalse(new File(saved("302") + ".tmp").exists());
        assertTrue(texts(row(downloads.findViewById(R.id.listView), 0)).startsWith("1. Watch the short e\nVIDEO\n"));
    }
}
