/*
 * Robolectric tests that drive the topic viewer against the fake server, which both holds the
 * seeded topics, sections and lessons and records every upload. They cover a student playing a
 * lesson and attaching a voice note to it, a topic without sections, and a shop owner updating,
 * adding, renaming and deleting lessons. Each test first signs in, then opens the viewer with a
 * topic built from the server's sections. It then reads lesson rows from the pager page for a
 * section id and checks both the screen and the server's tables after each action.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.VoiceRecorder.DBHelper;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

public class TopicViewerActivityTest extends AppTestCase {

    TopicViewerActivity open() throws Exception {
        // The viewer takes its topic as one JSON string in the "data" extra: id 27, a title, and
        // the server's "language_sections" list as the tabs.
        return start(TopicViewerActivity.class, new Intent().putExtra("data", new JSONObject().put("id", "27")
                .put("title", "Nigerian Languages").put("sections", server.list("language_sections")).toString()));
    }

    /** The lesson list of a section's page (pages are rebuilt after an upload), once loaded with this many lessons. */
    View lessons(TopicViewerActivity viewer, String sectionId, int count) {
        // A one-element array because the lambda can only capture effectively final locals; it
        // carries the found list out of the polling loop.
        View[] list = new View[1];
        waitFor(() -> {
            // The fragments are searched again on every poll rather than once, since the page for
            // a section can be replaced between polls.
            for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
                // A page matches by its "id" argument, and only once its view exists, since
                // findViewById needs a created view.
                if (sectionId.equals(page.getArguments().getString("id")) && page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.listView);
                    // The first matching page decides the poll: a wrong count returns false and
                    // waitFor polls again.
                    return ((androidx.recyclerview.widget.RecyclerView) list[0]).getAdapter().getItemCount() == count;
                }
            }
            return false;
        });
        return list[0];
    }

    @Test
    public void theInstructorPlaysAndAVoiceNoteGoesToTheLessonRecordedOn() throws Exception {
        signIn("ada@students.example", "3");
        grantPermissions();
        TopicViewerActivity viewer = open();
        // Section 401 holds two lessons and section 402 one in the seeded data.
        View list = lessons(viewer, "401", 2);
        assertEquals("E kaaro", texts(row(list, 0).findViewById(R.id.name)).trim());
        assertEquals("E kaasan", texts(row(list, 1).findViewById(R.id.name)).trim());
        assertEquals("Ndewo", texts(row(lessons(viewer, "402", 1), 0).findViewById(R.id.name)).trim());

        // Registers the lesson's media URL with ShadowMediaPlayer as 2000 ms long with no
        // preparation delay, so the player can prepare it in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/word.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(list, 0).findViewById(R.id.iplay_btn).performClick();
        // One posted notification is taken as the sign that playback of the first lesson has
        // begun.
        waitFor(() -> shadowOf((NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);

        // The second lesson has no voice note yet, so its play button is hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.play_btn).getVisibility());
        View second = row(list, 1);
        second.findViewById(R.id.record_btn).performClick();
        // The recording service is created and started by hand between the two record clicks,
        // since Robolectric does not run started services on its own.
        ServiceController<RecordingService> recorder = Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        second.findViewById(R.id.record_btn).performClick();
        // Destroying the service after the second click ends the recording before the upload is
        // awaited.
        recorder.destroy();
        // 452 is the id of the second lesson (see the later check on subtopic 451 for the first).
        waitUntil(() -> server.find("voice_recordings", "sid", "452") != null);
        waitFor(() -> row(list, 1).findViewById(R.id.play_btn).getVisibility() == View.VISIBLE);
        // The stored recording carries the signed-in student's id, 12 in the seeded users.
        assertEquals("12", server.find("voice_recordings", "sid", "452").getString("userid"));
        assertEquals(1, server.list("voice_recordings").length());

        // a recording on a lesson the owner has since removed is refused and kept on the device
        server.list("subtopics").remove(0);
        // The first row is still on screen although its lesson is gone from the server, so its
        // upload is refused.
        View first = row(list, 0);
        first.findViewById(R.id.record_btn).performClick();
        recorder = Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        first.findViewById(R.id.record_btn).performClick();
        recorder.destroy();
        waitFor(() -> "Could not upload the recording".equals(ShadowToast.getTextOfLatestToast()));
        // After two recordings the local database counts one, the refused one, and its audio file
        // is still on disk.
        assertEquals(1, new DBHelper(viewer).getCount());
        assertTrue(new File(new DBHelper(viewer).getItemAt(0).getFilePath()).exists());
    }

    @Test
    public void aTopicWithNoSectionsAsksForATabBeforeANewLesson() throws Exception {
        signIn("ada@students.example", "3");
        // An empty sections array gives the viewer no tab to add a lesson to.
        TopicViewerActivity viewer = start(TopicViewerActivity.class, new Intent().putExtra("data", new JSONObject().put("id", "28")
                .put("title", "Swahili").put("sections", new org.json.JSONArray()).toString()));
        shadowOf(viewer).clickMenuItem(R.id.action_new);
        assertEquals("Create a tab first and try again", ShadowToast.getTextOfLatestToast());
    }

    /** Records with the recorder dialog and attaches the recording. */
    void record() {
        // The first click starts recording and the second stops it; the positive answer then
        // accepts the recording and "Attach" adds it to the lesson.
        View button = dialog(AlertDialog.class).findViewById(R.id.record_btn);
        button.performClick();
        button.performClick();
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        pick("Attach");
    }

    @Test
    public void anOwnerAddsAVoiceLessonAndUpdatesTheAudioOfTheLessonPressed() throws Exception {
        // Flagging the admin as a shop owner turns on the owner actions that the long-press menu
        // offers.
        server.find("users", "email", "admin@brass.example").put("shop_owner", "true");
        signIn("admin@brass.example", "3");
        grantPermissions();
        TopicViewerActivity viewer = open();
        View list = lessons(viewer, "401", 2);
        // The long press targets lesson 452, the second row.
        row(list, 1).performLongClick();
        pick("Update Audio");
        record();
        waitUntil(() -> server.find("subtopics", "id", "452").optString("file").contains("/uploads/"));
        // Only the pressed lesson gets the uploaded file; lesson 451 keeps its original media
        // path.
        assertEquals("/media/word.mp3", server.find("subtopics", "id", "451").getString("file"));

        shadowOf(viewer).clickMenuItem(R.id.action_new);
        // The first prompt names the section of the open tab, "Yoruba greetings", and its returned
        // text lists the message and then the two buttons.
        assertEquals("Add voice note to \"Yoruba greetings\"?\nCANCEL\nADD\n", answerAlert(DialogInterface.BUTTON_POSITIVE));
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog(AlertDialog.class).findViewById(R.id.text)).setText("E ku ale");
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        pick("Record Audio");
        record();
        // the new lesson is listed at once, with no pull to refresh
        assertEquals("E ku ale", texts(row(lessons(viewer, "401", 3), 2).findViewById(R.id.name)).trim());
        // Lessons of section 401 come back in order, so index 2 is the one just added.
        JSONObject added = server.where("subtopics", "sectionid", "401").getJSONObject(2);
        assertTrue(added.getString("file").contains("/uploads/"));
        assertEquals("File uploaded", ShadowToast.getTextOfLatestToast());

        // a lesson from an audio file picked with the document picker; a file of another type is refused
        File audio = new File(viewer.getCacheDir(), "ekaale.mp3");
        // Three arbitrary bytes: only the file's name is used to decide whether it is accepted.
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        // The text file goes first and is refused, then the mp3 repeats the same dialog steps and
        // is added.
        for (String file : new String[]{"notes.txt", audio.getName()}) {
            shadowOf(viewer).clickMenuItem(R.id.action_new);
            answerAlert(DialogInterface.BUTTON_POSITIVE);
            ((EditText) dialog(AlertDialog.class).findViewById(R.id.text)).setText("E ku ale 2");
            answerAlert(DialogInterface.BUTTON_POSITIVE);
            pick("Select From Files");
            Intent picker = nextStarted(viewer);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            // The picker's result is a file URI in the cache directory, answered as RESULT_OK.
            shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(audio.getParent(), file))));
            if (file.endsWith(".txt")) {
                assertEquals("Please select a mp3, wav, m4a, aac, amr, ogg, 3gp file", ShadowToast.getTextOfLatestToast());
            }
        }
        // Four lessons, not five, shows the text file added nothing.
        View shown = lessons(viewer, "401", 4);
        assertEquals("E ku ale 2", texts(row(shown, 3).findViewById(R.id.name)).trim());
        assertTrue(server.where("subtopics", "sectionid", "401").getJSONObject(3).getString("file").endsWith(".mp3"));

        row(shown, 0).performLongClick();
        pick("Rename Lesson");
        ((EditText) dialog(AlertDialog.class).findViewById(R.id.text)).setText("E kaaro o");
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> texts(row(shown, 0).findViewById(R.id.name)).trim().equals("E kaaro o"));
        row(shown, 1).performLongClick();
        pick("Delete Lesson");
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        lessons(viewer, "401", 3);
        // After the delete the list is back to three, and the row at index 1 is now the lesson
        // that was third.
        assertEquals("E ku ale", texts(row(shown, 1).findViewById(R.id.name)).trim());
    }
}
