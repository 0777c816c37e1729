/*
 * Checks the topic browser's six rows. The first five each open ChannelViewerActivity with a fixed
 * topic id in the "data" JSON. The sixth, the language topic, opens TopicViewerActivity after its
 * sections load, with its two sections shown as tabs.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.TopicViewer.ChannelViewerActivity;
import com.norvivia.app.brassheritage.TopicViewer.TopicViewerActivity;

import org.json.JSONObject;
import org.junit.Test;

public class DMBrowserActivityTest extends AppTestCase {

    @Test
    public void eachTopicOpensItsCourseGridAndTheLanguageTopicItsSections() throws Exception {
        signIn("ada@students.example", "3");
        DMBrowserActivity browser = start(DMBrowserActivity.class, new Intent());
        View list = browser.findViewById(R.id.listView);
        assertEquals("Audio Lessons for Schools\nVideo Lessons for Schools\nPersonal Learning\nAssessment\nMy School\nNigerian Languages\n",
                texts(list));
        // `ids[i]` is the channel id expected from row i, so row 0 opens channel 30 and row 1
        // opens channel 1.
        String[] ids = {"30", "1", "23", "31", "25"};
        for (int i = 0; i < ids.length; i++) {
            row(list, i).performClick();
            Intent next = nextStarted(browser);
            assertEquals(ChannelViewerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(ids[i], new JSONObject(next.getStringExtra("data")).getString("id"));
        }
        // The language row starts its viewer only after the sections arrive, so the test waits for
        // the intent before reading it.
        row(list, 5).performClick();
        waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent next = nextStarted(browser);
        assertEquals(TopicViewerActivity.class.getName(), next.getComponent().getClassName());
        JSONObject topic = new JSONObject(next.getStringExtra("data"));
        assertEquals("Nigerian Languages", topic.getString("title"));
        assertEquals(2, topic.getJSONArray("sections").length());
        // Each of the two sections becomes one tab, listed in order.
        TopicViewerActivity viewer = start(TopicViewerActivity.class, next);
        String tabs = texts(viewer.findViewById(R.id.tabs));
        assertEquals("Yoruba greetings\nIgbo greetings\n", tabs);
    }
}
