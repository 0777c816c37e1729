/*
 * Hosts four fragments in AboutActivity, one after another in the same container, and checks what
 * each shows once its data arrives: posts, the home page with its word of the day, topic tiles and
 * lesson feed, the explore list, and the conversation start button. The home page part also checks
 * the subscription refusal and both ways its feed refreshes.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Blog.BlogFragment;
import com.norvivia.app.brassheritage.Events.LessonRefreshEvent;
import com.norvivia.app.brassheritage.Explore.ExploreFragment;
import com.norvivia.app.brassheritage.LessonCreator.LessonTrackerDbase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.AboutActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The fragments that no page of the app hosts, each hosted by a screen through ManagedActivity.loadFragment. */
public class HostedFragmentsTest extends AppTestCase {

    @Test
    public void eachUnhostedFragmentLoadsAndShowsItsDataWhenAScreenHostsIt() throws Exception {
        signIn("ada@students.example", "2");
        AboutActivity host = start(AboutActivity.class, new Intent());

        BlogFragment posts = new BlogFragment();
        host.loadFragment(posts, R.id.parent);
        // Runs the main looper so the fragment transaction commits and the fragment's root view
        // exists before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> texts(posts.root).contains("New diction course\nA new course on vowel sounds"));
        assertTrue(texts(posts.root).contains("Band rehearsal schedule\nRehearsals hold every Saturday"));

        NewHomePageFragment home = new NewHomePageFragment();
        host.loadFragment(home, R.id.parent);
        shadowOf(Looper.getMainLooper()).idle();
        TextView word = home.root.findViewById(R.id.word_text);
        // The pattern accepts any of three words, so the check holds whichever one is shown.
        waitFor(() -> word.getText().toString().matches("Word of the day - \"(Colonel|Quay|Epitome)\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, home.recyclerView.getAdapter().getItemCount());
        assertTrue(texts(home.root).contains("Audio Lessons for Schools\nVideo Lessons for Schools\nPersonal Learning\nAssessment"));
        // a topic opens only with a running subscription, which the replacement refuses
        clickRow(home.root, "Assessment");
        waitFor(() -> dialogTexts().contains("Your subscription to Brass Heritage has expired"));
        // a lesson opened since: a pull to refresh lists it and the spinner stops; so does a lesson refresh event
        LessonTrackerDbase lessons = new LessonTrackerDbase(host);
        lessons.saveLesson(new JSONObject().put("id", "L1").put("group_id", "101").put("group_name", "Vowel Sounds")
                .put("title", "Lesson 1").put("subtitle", ""), "", "/L1.zip");
        // Turning the spinner on first reproduces what a pull does, so the assertion after
        // refreshFragment proves that it lists the newly saved lesson and turns the spinner off.
        home.swipeRefreshLayout.setRefreshing(true); // a pull shows the spinner and calls refreshFragment
        home.refreshFragment();
        assertEquals(1, home.newsArrayList.size());
        assertFalse(home.swipeRefreshLayout.isRefreshing());
        lessons.saveLesson(new JSONObject().put("id", "L2").put("group_id", "101").put("group_name", "Vowel Sounds")
                .put("title", "Lesson 2").put("subtitle", ""), "", "/L2.zip");
        // The sticky event is handled on the main thread; idling delivers it, and the feed reloads
        // to hold both lessons.
        EventBus.getDefault().postSticky(new LessonRefreshEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, home.newsArrayList.size());

        ExploreFragment explore = new ExploreFragment();
        host.loadFragment(explore, R.id.parent);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> texts(explore.root).contains("Choir techniques") && texts(explore.root).contains("Brass band history"));

        ConversationFragment conversation = new ConversationFragment();
        host.loadFragment(conversation, R.id.parent);
        shadowOf(Looper.getMainLooper()).idle();
        conversation.root.findViewById(R.id.startbtn).performClick();
        // The expected string holds the message and the CLOSE button label, each followed by a
        // line break, so the whole dialog text must match exactly.
        assertEquals("You're not permitted to view assessments at this time\nCLOSE\n", dialogTexts());
    }
}
