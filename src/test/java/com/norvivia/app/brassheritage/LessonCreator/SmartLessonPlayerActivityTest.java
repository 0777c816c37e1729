/*
 * Exercises the lesson player on an archive built by LessonPackager. It covers importing from a
 * VIEW intent, slides and whiteboard strokes following the playback position, revision questions,
 * reopening the last lesson, a missing file, and the recent-lessons feed with share and delete.
 * openLessonFile signs in, grants permissions, writes the archive, registers the decrypted video's
 * path with the shadow media player and opens the screen. Seeking goes through the seek bar's
 * listener and waits until both the player position and the bar have caught up. The controller
 * left in opened is destroyed after each test.
 */
package com.norvivia.app.brassheritage.LessonCreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.Exams.VideoQuizDialog;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class SmartLessonPlayerActivityTest extends AppTestCase {
    /**
     * Replaced whenever a test reopens the screen, so closePlayer always destroys the latest one.
     */
    private ActivityController<SmartLessonPlayerActivity> opened;

    /** Stops the player's timer thread, which would tick on into the next test. */
    @After
    public void closePlayer() {
        opened.destroy();
    }

    /** Opens a lesson archive made of three slides (text, text, revision question) and three strokes, as a VIEW intent would. */
    private SmartLessonPlayerActivity openLessonFile() throws Exception {
        signIn("ada@students.example", "3");
        shadowOf(global()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The question text and options are encoded with MyBase64, while the answer letter stays
        // plain.
        String question = new JSONObject().put("id", "1").put("question", MyBase64.encode("Lowest brass?")).put("answer", "A")
                .put("optiona", MyBase64.encode("Tuba")).put("optionb", MyBase64.encode("Horn"))
                .put("optionc", MyBase64.encode("Cornet")).put("optiond", MyBase64.encode("Bugle")).toString();
        // Each stroke line starts with its time in milliseconds and its colour, and the slide
        // times place slide 0 at 0, slide 1 at 4000 and the question slide at 9000 ms.
        File zip = LessonPackager.lesson(new File(global().getExternalCacheDir(), "tuba.zip"),
                new JSONObject().put("id", "91").put("group_id", "101").put("group_name", "Brass basics").put("title", "The tuba").put("subtitle", "Breathing"),
                "[{\"type\":\"text\",\"content\":\"Welcome\"},{\"type\":\"text\",\"content\":\"Breathe in\"},{\"type\":\"question\",\"content\":" + question + "}]",
                "1000|#FF0000|4|10,10;50,50\n5000|#0000FF|4|20,20;60,60\n7500|#0000FF|4|30,30;70,70\n",
                "{\"slides\":[{\"time\":0,\"position\":0},{\"time\":4000,\"position\":1},{\"time\":9000,\"position\":2}]}");
        // The shadow player prepares only paths it has media info for, and the 12000 ms duration
        // covers every slide and stroke time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(global().getFilesDir(), "DeximalAcademy/lesson_play.mp4").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        opened = Robolectric.buildActivity(SmartLessonPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip))).setup();
        SmartLessonPlayerActivity player = opened.get();
        // The progress dialog is created when the import starts and hidden when it ends, and
        // requiring both conditions keeps the wait from passing before the import has begun.
        waitFor(() -> player.progressDialog != null && !player.progressDialog.isShowing());
        return player;
    }

    private String slide(SmartLessonPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.name)).getText().toString();
    }

    /** The strokes on the whiteboard, as drawn. */
    private ShadowCanvas board(SmartLessonPlayerActivity player) {
        // ShadowCanvas records the paths drawn and their paints, so the bitmap's size does not
        // limit what is counted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        player.touchmain.draw(canvas);
        return shadowOf(canvas);
    }

    private void seek(SmartLessonPlayerActivity player, int ms) {
        SeekBar bar = player.findViewById(R.id.seek_bar_full);
        // The listener is called directly with fromUser true, as a drag of the bar would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
        // Waiting on both values keeps later checks from reading strokes or slides from the old
        // position.
        waitFor(() -> player.exoPlayer.getCurrentPosition() >= ms && player.seek_bar_full.getProgress() >= ms);
    }

    @Test
    public void aLessonFileImportsAndPlaysItsSlidesStrokesAndQuestions() throws Exception {
        SmartLessonPlayerActivity player = openLessonFile();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).startsWith("Your subscription to Brass Heritage has expired")));
        File files = global().getFilesDir();
        // The archive is copied into Videos and its thumbnail into Snapshots, both named by the
        // manifest id 91.
        assertTrue(new File(files, "Videos/91.zip").exists() && new File(files, "Snapshots/91.jpg").exists());
        // Equal bytes show that the player decrypted the video with the same key and IV that
        // LessonPackager used.
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/instructions.mp4").toPath()), Files.readAllBytes(new File(player.videoPath).toPath()));
        assertEquals("The tuba", new LessonTrackerDbase(player).getRecentLessons("0").get(0).getTitle());
        assertEquals("Welcome", slide(player));

        player.findViewById(R.id.player_btn).performClick();
        waitFor(() -> player.isPlaying);
        // 5500 ms lies past slide 1 at 4000 and the blue stroke at 5000, but before the stroke at
        // 7500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        waitFor(() -> slide(player).equals("Breathe in"));
        // Only the current slide's strokes are drawn: slide 1 runs from 4000 to 9000, so only the
        // 5000 stroke shows and the red 1000 stroke of slide 0 does not.
        assertEquals(1, board(player).getPathPaintHistoryCount());
        assertEquals(Color.BLUE, board(player).getDrawnPathPaint(0).getColor());
        // At 8000 the 7500 stroke joins, and it is still slide 1, so two paths are drawn.
        seek(player, 8000);
        assertEquals(2, board(player).getPathPaintHistoryCount());
        // Back at 2000 the player is on slide 0 again, whose only stroke is the red one at 1000.
        seek(player, 2000);
        waitFor(() -> slide(player).equals("Welcome"));
        assertEquals(Color.RED, board(player).getDrawnPathPaint(0).getColor());

        // Answers wrongly and then rightly; each round seeks to 9500, past the question slide at
        // 9000, then back to 8000 so the next seek crosses 9000 again.
        for (String option : new String[]{"B", "A"}) {
            seek(player, 9500);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoQuizDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog quiz = ShadowDialog.getLatestDialog();
            assertEquals("Lowest brass?", ((TextView) quiz.findViewById(R.id.question)).getText().toString());
            quiz.findViewById(option.equals("A") ? R.id.optiona : R.id.optionb).performClick();
            assertEquals(option.equals("A") ? "Correct" : "Wrong. The answer is Tuba", ShadowToast.getTextOfLatestToast());
            // After an answer the dialog closes while the question layout stays on screen.
            assertTrue(!quiz.isShowing() && player.findViewById(R.id.question_layout).isShown());
            seek(player, 8000);
        }

        // opened with no file, the screen shows the lesson last opened
        opened.destroy();
        // With no file in the intent, the screen loads the lesson it opened last.
        opened = Robolectric.buildActivity(SmartLessonPlayerActivity.class, new Intent()).setup();
        waitFor(() -> opened.get().progressDialog != null && !opened.get().progressDialog.isShowing());
        assertEquals("Welcome", slide(opened.get()));
    }

    @Test
    public void aLessonFileThatIsGoneSetsUpNoEarlierLesson() throws Exception {
        openLessonFile();
        opened.destroy();
        File gone = new File(global().getExternalCacheDir(), "gone.zip");   // moved away since the link was made
        opened = Robolectric.buildActivity(SmartLessonPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(gone))).setup();
        // With no state to wait on, a fixed 50 rounds of 40 ms give the screen time to prove that
        // it loads nothing.
        for (int i = 0; i < 50; i++) {   // time enough to decrypt a lesson
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        // An empty videoPath and no progress dialog show that the earlier lesson was not set up
        // for the missing file.
        assertEquals("", opened.get().videoPath);
        assertNull(opened.get().progressDialog);
    }

    @Test
    public void anImportedLessonIsListedInTheRecentLessonsAndSharesAndDeletes() throws Exception {
        SmartLessonPlayerActivity first = openLessonFile();
        first.findViewById(R.id.player_btn).performClick();
        waitFor(() -> first.isPlaying);
        opened.destroy();
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        ListView feed = main.findViewById(R.id.listView);
        // Lesson rows follow the feed's header views, so the first lesson sits at the header
        // count.
        View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertTrue(texts(row), texts(row).contains("The tuba\nTHE TUBA\nBreathing"));
        row.performClick();
        Intent open = nextStarted(main);
        // The feed opens the player on the imported copy under Videos, not on the archive in the
        // cache directory.
        assertEquals(new File(global().getFilesDir(), "Videos/91.zip").getAbsolutePath(), open.getStringExtra("path"));
        opened = Robolectric.buildActivity(SmartLessonPlayerActivity.class, open).setup();
        SmartLessonPlayerActivity player = opened.get();
        waitFor(() -> player.progressDialog != null && !player.progressDialog.isShowing());
        assertEquals("Welcome", slide(player));
        player.findViewById(R.id.player_btn).performClick();
        waitFor(() -> player.isPlaying);
        assertFalse(first.isPlaying);  // the closed screen hears nothing from this one's player
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()  // the expiry check's alert
                && texts(d.getWindow().getDecorView()).startsWith("Your subscription")));

        player.findViewById(R.id.share_btn).performClick();
        // The share button starts a chooser, and the email intent travels inside it as
        // EXTRA_INTENT.
        Intent mail = nextStarted(player).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Videos/91.zip"));

        player.findViewById(R.id.more_btn).performClick();
        pick("Delete Lesson");
        // Confirming finishes the screen, removes the zip and empties the lesson tracker.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing() && !new File(global().getFilesDir(), "Videos/91.zip").exists());
        assertEquals(0, new LessonTrackerDbase(player).getLessonCount());
        // The feed's refresh runs on the main looper, so it is idled before the adapter is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getCount());  // the feed took the refresh
    }
}
