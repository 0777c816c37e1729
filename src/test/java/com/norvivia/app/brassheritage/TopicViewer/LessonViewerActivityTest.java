/*
 * Drives LessonViewerActivity on a phone-sized screen against the replacement server: lessons load
 * per section tab, download once to the files folder and then play as audio or video. It also
 * checks that notebook, test and quiz lessons open their own screens, that the demo account is
 * limited to two lessons, and that notes are kept per lesson. It covers sharing a lesson and
 * deleting its saved file, and the Recently Watched list. The helpers share the viewer field, so
 * each of them works on the screen that open built last.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ClipboardManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.cocosw.bottomsheet.BottomSheet;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Assessment.AssessmentLauncherActivity;
import com.norvivia.app.brassheritage.Assessment.CBT.CBTLauncherActivity;
import com.norvivia.app.brassheritage.PageFlipper.PageFlipGalleryActivity;
import com.norvivia.app.brassheritage.Explore.SqlDownloadHelper;
import com.norvivia.app.brassheritage.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** A phone-sized screen: the lesson list sits below the player. */
@Config(qualifiers = "w360dp-h800dp")
public class LessonViewerActivityTest extends AppTestCase {
    /**
     * The screen that open built last; lesson, download and started all read it.
     */
    LessonViewerActivity viewer;

    /**
     * Builds the screen from a group record and waits until its lessons, which load in the
     * background, are in the list.
     */
    LessonViewerActivity open(String groupId) throws Exception {
        viewer = start(LessonViewerActivity.class, new Intent().putExtra("group", true)
                .putExtra("data", server.find("groups", "id", groupId).toString()));
        waitFor(() -> viewer.newsArrayList.size() > 0);
        return viewer;
    }

    /**
     * Lesson rows are in listView2; listView holds the section tabs.
     */
    View lesson(int position) {
        return row(viewer.findViewById(R.id.listView2), position);
    }

    /** Taps a lesson not on disk: it downloads and is renamed from .tmp when complete. */
    File download(int position, String id) {
        // Saved as filesDir/groupId/lessonId.mp4, with a three-second duration registered
        // beforehand so the player can prepare the file once it exists.
        File saved = new File(viewer.getFilesDir(), viewer.currentGroup.getId() + "/" + id + ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        lesson(position).performClick();
        // waitForDrawn lets the screen's clock run while the download completes and the file is
        // renamed.
        waitForDrawn(saved::exists);
        return saved;
    }

    @Test
    public void lessonsDownloadOnceThenPlayAsAudioOrVideo() throws Exception {
        signIn("ada@students.example", "3");
        grantPermissions();
        open("101");
        open("101"); // a second screen's player must drive its own seek bar
        assertEquals("Short vowels\n", texts(row(viewer.findViewById(R.id.listView), 0)));
        // Three section tabs; the first is "Short vowels".
        assertEquals(3, viewer.groupTabArrayList.size());
        assertTrue(texts(lesson(0)).startsWith("1. The short i sound\nAUDIO\n"));
        assertTrue(texts(lesson(2)).startsWith("3. Short vowel test\nReading Assessment\n"));

        File audio = download(0, "301");
        assertFalse(new File(audio.getPath() + ".tmp").exists());
        // A finished download is also recorded in SqlDownloadHelper.
        assertTrue(new SqlDownloadHelper(viewer).downloadExists(viewer.newsArrayList.get(0)));
        // The second tap plays from disk; an audio lesson shows a player notification.
        lesson(0).performClick();
        waitFor(() -> shadowOf((NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        assertEquals("The short i sound", texts(viewer.findViewById(R.id.video_name)).trim());

        download(1, "302");
        lesson(1).performClick();
        // The video lesson goes through exoPlayer, whose duration comes from the registered 3000
        // ms.
        waitFor(() -> viewer.exoPlayer != null && viewer.exoPlayer.getDuration() == 3000);
        assertEquals(View.GONE, viewer.findViewById(R.id.playImageView).getVisibility());
        // The seek bar's range is the duration in milliseconds.
        waitForDrawn(() -> ((SeekBar) viewer.findViewById(R.id.seekBar)).getMax() == 3000);

        // played again, the video starts over once when it ends, not once for each play
        lesson(1).performClick();
        int[] started = {0};
        // Counts only the MediaPlayers created from here on, after the replay tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> started[0]++);
        waitForDrawn(() -> started[0] > 0);
        assertEquals(1, started[0]);
    }

    /**
     * Some lessons start their screen only after a background reply, so this waits with peek and
     * then takes the intent.
     */
    Intent started(int position) {
        lesson(position).performClick();
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        return nextStarted(viewer);
    }

    @Test
    public void notebooksTestsAndQuizzesOpenTheirScreensAndTheDemoHasTwoLessons() throws Exception {
        signIn("ada@students.example", "3");
        grantPermissions();
        open("101");
        // The third lesson of the first section is a reading assessment and opens
        // AssessmentLauncherActivity as a timed exam.
        Intent test = started(2);
        assertEquals(AssessmentLauncherActivity.class.getName(), test.getComponent().getClassName());
        assertTrue(test.getBooleanExtra("is_exam", false) && test.getBooleanExtra("is_timeline", false));
        // Switches to the second section, whose lessons are a notebook and a quiz.
        row(viewer.findViewById(R.id.listView), 1).performClick();
        assertTrue(texts(lesson(1)).startsWith("2. Vowel chart notebook\nSMARTBOOK\n"));
        Intent notebook = started(1);
        assertEquals(PageFlipGalleryActivity.class.getName(), notebook.getComponent().getClassName());
        // The notebook opens in a page-flip gallery of two pages.
        PageFlipGalleryActivity gallery = start(PageFlipGalleryActivity.class, notebook);
        assertEquals("Page 1 of 2", texts(gallery.findViewById(R.id.page_count)).trim());
        gallery.findViewById(R.id.page_next).performClick();
        assertEquals("Page 2 of 2", texts(gallery.findViewById(R.id.page_count)).trim());
        // The quiz opens the CBT launcher with its questions as a JSON array in "data".
        Intent quiz = started(2);
        assertEquals(CBTLauncherActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("801", new JSONArray(quiz.getStringExtra("data")).getJSONObject(0).getString("id"));

        signInAsDemo();
        open("101");
        // For the demo account, the third lesson shows a limit alert; cancelling it starts no
        // screen.
        lesson(2).performClick();
        assertTrue(answerAlert(DialogInterface.BUTTON_NEGATIVE).startsWith("This is a demo account. Only the first 2 lessons are available\n"));
        assertEquals(null, nextStarted(viewer));
    }

    /**
     * Opens the note dialog for the current lesson and returns its text field.
     */
    EditText notes() {
        viewer.findViewById(R.id.note_taker).performClick();
        return dialog(AlertDialog.class).findViewById(R.id.text);
    }

    @Test
    public void notesAreKeptPerLesson() throws Exception {
        signIn("ada@students.example", "3");
        grantPermissions();
        open("101");
        lesson(0).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.note_taker).getVisibility());
        notes().setText("Smile on the short i");
        answerAlert(DialogInterface.BUTTON_POSITIVE);

        // A second screen shows that notes outlive the screen and stay with their lesson.
        open("101");
        lesson(1).performClick();
        assertEquals("", notes().getText().toString());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        lesson(0).performClick();
        assertEquals("Smile on the short i", notes().getText().toString());
    }

    @Test
    public void aLessonIsSharedByQrAndLinkAndItsSavedFileDeleted() throws Exception {
        signIn("ada@students.example", "3");
        grantPermissions();
        open("101");
        // Before the lesson is downloaded, its menu offers only sharing.
        lesson(1).findViewById(R.id.more_button).performClick();
        assertEquals(1, dialog(BottomSheet.class).getMenu().size());
        pick("Share Lesson");
        LessonSharerActivity sharer = start(LessonSharerActivity.class, nextStarted(viewer));
        assertEquals("Watch the short e", texts(sharer.findViewById(R.id.lesson_title)).trim());
        assertTrue(((BitmapDrawable) ((ImageView) sharer.findViewById(R.id.imager)).getDrawable()).getBitmap().getWidth() > 0);
        sharer.findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) sharer.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is built from the lesson id 302 and then the group id 101.
        assertEquals("https://lessons.example/post/302/101/", clipboard.getPrimaryClip().getItemAt(0).getText());
        sharer.findViewById(R.id.share_link).performClick();
        assertEquals("https://lessons.example/post/302/101/", nextStarted(sharer).getStringExtra(Intent.EXTRA_TEXT));

        File saved = download(1, "302");
        lesson(1).findViewById(R.id.more_button).performClick();
        pick("Delete Saved Lesson");
        // Deleting removes the file but keeps the lesson in the list, and clears its download
        // record.
        assertEquals("Delete saved offline lesson?\nCANCEL\nDELETE\n", answerAlert(DialogInterface.BUTTON_POSITIVE));
        assertFalse(saved.exists());
        assertEquals(2, viewer.newsArrayList.size());
        assertTrue(new SqlDownloadHelper(viewer).getAllDownloads().isEmpty());
    }

    @Test
    public void recentlyWatchedListsPlayedLessonsNewestFirst() throws Exception {
        signInAsDemo();
        grantPermissions();
        open("101");
        download(0, "301");
        download(1, "302");
        // Plays 0, 1, 0, so lesson 0 is the newest and lesson 1 comes second.
        lesson(0).performClick();
        lesson(1).performClick();
        lesson(0).performClick();
        RecentlyWatchedActivity recent = start(RecentlyWatchedActivity.class, new Intent());
        View list = recent.findViewById(R.id.listView);
        assertEquals("Recently Watched", recent.getTitle());
        assertTrue(texts(row(list, 0)).startsWith("1. The short i sound\n"));
        assertTrue(texts(row(list, 1)).startsWith("2. Watch the short e\n"));
        // Tapping a recent lesson reopens the viewer with "lesson_id", which selects that lesson.
        row(list, 1).performClick();
        waitFor(() -> shadowOf(recent).peekNextStartedActivity() != null);
        Intent again = nextStarted(recent);
        assertEquals("302", again.getStringExtra("lesson_id"));
        viewer = start(LessonViewerActivity.class, again);
        waitFor(() -> "302".equals(viewer.currentVideoId));

        // Clearing the history leaves the empty view with its refresh prompt.
        shadowOf(recent).clickMenuItem(R.id.action_delete);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You have not watched any lessons yet\nTap to refresh\n", texts(recent.findViewById(R.id.empty_Layout)));
    }
}
