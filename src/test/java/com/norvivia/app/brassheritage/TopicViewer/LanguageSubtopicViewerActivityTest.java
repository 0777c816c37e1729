/*
 * Follows a teacher through a language topic: seeds three student recordings on the server, signs
 * in a user marked shop_owner, picks a student from the submissions sheet and checks the student's
 * lessons. It then plays one recording and records a reply through RecordingService for the lesson
 * that had no play button, and checks the reply is stored on the server.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cocosw.bottomsheet.BottomSheet;
import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.VoiceRecorder.RecordingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class LanguageSubtopicViewerActivityTest extends AppTestCase {

    @Test
    public void aTeacherHearsAStudentsRecordingsAndRecordsAReplyForThem() throws Exception {
        String recording = server.url() + "/media/part.mp3";
        // two students have recorded on lessons of the section, as SubTopicFragment.uploadFile stores them
        server.list("voice_recordings").put(new JSONObject().put("sid", "451").put("userid", "12").put("file", recording))
                .put(new JSONObject().put("sid", "452").put("userid", "13").put("file", recording))
                .put(new JSONObject().put("sid", "453").put("userid", "11").put("file", recording));
        // The shop_owner flag is what gives this account the submissions view.
        server.find("users", "email", "admin@brass.example").put("shop_owner", "true");
        signIn("admin@brass.example", "3");
        grantPermissions();
        TopicViewerActivity topic = start(TopicViewerActivity.class, new Intent().putExtra("data", new JSONObject().put("id", "27")
                .put("title", "Nigerian Languages").put("sections", server.list("language_sections")).toString()));
        topic.findViewById(R.id.submitv).performClick();
        waitFor(() -> dialog(BottomSheet.class) != null);
        assertEquals("Submissions\nAda Obi\nBen Ade\n", dialogTexts());
        pick("Ada Obi");
        LanguageSubtopicViewerActivity review = start(LanguageSubtopicViewerActivity.class, nextStarted(topic));
        assertEquals("Ada Obi", review.getSupportActionBar().getSubtitle());
        RecyclerView list = review.findViewById(R.id.listView);
        // The student's lessons arrive from a background request, so the test waits for both rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, review.findViewById(R.id.submitv).getVisibility());
        // The second lesson has no recording yet, so it has no play button.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.play_btn).getVisibility());
        // Lets Robolectric's MediaPlayer prepare the recording as two seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(list, 0).findViewById(R.id.play_btn).performClick();
        waitFor(() -> shadowOf((NotificationManager) review.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);

        // A long press shows no bottom sheet on this screen.
        row(list, 1).performLongClick();
        assertNull(dialog(BottomSheet.class));
        View second = row(list, 1);
        second.findViewById(R.id.record_btn).performClick();
        // Runs the recorder service synchronously from create to destroy; onDestroy stops the take
        // and saves it, between the two taps on the record button.
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 1).destroy();
        second.findViewById(R.id.record_btn).performClick();
        waitFor(() -> row(list, 1).findViewById(R.id.play_btn).getVisibility() == View.VISIBLE);
        // The reply is the second entry for lesson 452 and carries userid 12.
        assertEquals("12", server.where("voice_recordings", "sid", "452").getJSONObject(1).getString("userid"));
    }
}
