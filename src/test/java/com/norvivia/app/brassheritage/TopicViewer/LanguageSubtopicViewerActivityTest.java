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
        server.list("voice_recordings").put(new JSONObject().put("sid", "451").put("userid", "12").put("file", recording));
        server.find("users", "email", "admin@brass.example").put("shop_owner", "true");
        signIn("admin@brass.example", "3");
        grantPermissions();
        LanguageSubtopicViewerActivity review = start(LanguageSubtopicViewerActivity.class, new Intent().putExtra("id", "401")
                .putExtra("title", "Yoruba greetings").putExtra("userid", "12").putExtra("name", "Ada Obi"));
        assertEquals("Ada Obi", review.getSupportActionBar().getSubtitle());
        RecyclerView list = review.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, review.findViewById(R.id.submitv).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.play_btn).getVisibility());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(list, 0).findViewById(R.id.play_btn).performClick();
        waitFor(() -> shadowOf((NotificationManager) review.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);

        row(list, 1).performLongClick();
        assertNull(dialog(BottomSheet.class));
        View second = row(list, 1);
        second.findViewById(R.id.record_btn).performClick();
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 1).destroy();
        second.findViewById(R.id.record_btn).performClick();
        waitFor(() -> row(list, 1).findViewById(R.id.play_btn).getVisibility() == View.VISIBLE);
        assertEquals("12", server.find("voice_recordings", "sid", "452").getString("userid"));
    }
}
