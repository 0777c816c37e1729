/*
 * Drives MainActivity under Robolectric to check the dashboard: bottom-tab paging and its per-user
 * memory, the school, expiry and demo banners, the paged recent-lesson feed with its share and
 * delete menu, the shortcut tiles and server-fed rows of the feed header, the access refusals for
 * a staff account, the orientation video and the chat help card. Each test signs in through
 * AppTestCase helpers and starts activities. It then reads the outcome from views, stored records,
 * started intents and dialogs. The page helper reaches the fragment behind a pager tab by its
 * class.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Events.LessonRefreshEvent;
import com.norvivia.app.brassheritage.Explore.OrientationActivity;
import com.norvivia.app.brassheritage.LessonCreator.LessonTrackerDbase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.LoginIntroActivity;
import com.norvivia.app.brassheritage.UserAccount.SchoolSelectionActivity;
import com.norvivia.app.brassheritage.Utils.Entry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;

public class DashboardTest extends AppTestCase {

    /**
     * Returns the first fragment of the given class among those this activity's support fragment
     * manager holds, or null when none matches; getFragments lists only this manager's own
     * fragments, so children nested inside another fragment are not searched.
     */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void bottomNavigationSwitchesPagesAndTheLastOneIsKeptPerUser() throws Exception {
        // The tabs map to pager items 0, 1 and 2 for home, dashboard and notifications. The
        // signed-in email shows only once the third page is current, and the chosen position is
        // stored under a key built from the id that signIn returns.
        String ada = signIn("ada@students.example", "2").getString("id");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(0, main.viewPager.getCurrentItem());
        assertFalse(texts(main.viewPager).contains("ada@students.example"));
        main.findViewById(R.id.navigation_dashboard).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        main.findViewById(R.id.navigation_notifications).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(texts(main.viewPager).contains("ada@students.example"));
        assertEquals("2", global().readrec("MainActivity_" + ada + "_lastposition"));

        assertEquals(2, start(MainActivity.class, new Intent()).viewPager.getCurrentItem());
        // another user has no page of their own yet: home
        signIn("ben@students.example", "2");
        assertEquals(0, start(MainActivity.class, new Intent()).viewPager.getCurrentItem());
    }

    @Test
    public void bannersShowTheSchoolTheExpiryAndTheDemoAccount() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals("You're logged in to Greenfield College as a staff", ((TextView) main.findViewById(R.id.school_message)).getText().toString());
        // the replacement refuses the school's subscription: the expiry warning replaces the school banner
        waitFor(() -> main.findViewById(R.id.warningmsg).getVisibility() == View.VISIBLE);
        assertEquals("Your subscription has expired", ((TextView) main.findViewById(R.id.warnertx)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.school_notice).getVisibility());

        // a school login with no school chosen is sent to choose one
        global().saverec("current_school", "");
        com.norvivia.app.brassheritage.ManagedActivity.myCurrentSchool = null;
        MainActivity noSchool = start(MainActivity.class, new Intent());
        assertEquals(SchoolSelectionActivity.class.getName(), nextStarted(noSchool).getComponent().getClassName());

        // The demo state is a non-school login whose email equals LoginIntroActivity.email; its
        // warning strip offers to log out, and confirming empties the login record and opens the
        // intro screen.
        global().saverec("school_login", "false");
        global().saverec("login", new JSONObject().put("id", "99").put("firstname", "Demo").put("email", LoginIntroActivity.email).toString());
        MainActivity demo = start(MainActivity.class, new Intent());
        demo.findViewById(R.id.demo_warning).performClick();
        assertTrue(dialogTexts().contains("Sure to log out?"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", global().readrec("login"));
        assertEquals(LoginIntroActivity.class.getName(), nextStarted(demo).getComponent().getClassName());
    }

    @Test
    public void recentLessonsComeInPagesOf20AndADeletedLessonLeavesTheFeed() throws Exception {
        signIn("ada@students.example", "2");
        MainActivity main = start(MainActivity.class, new Intent());
        SimpleDashboardFragment feed = page(main, SimpleDashboardFragment.class);
        assertEquals(0, feed.newsArrayList.size());
        LessonTrackerDbase lessons = new LessonTrackerDbase(main);
        // 22 lessons are saved, so the first load fills one page of 20 and the last 2 have to come
        // from a further page.
        for (int i = 1; i <= 22; i++) {
            lessons.saveLesson(new JSONObject().put("id", "L" + i).put("group_id", "101").put("group_name", "Vowel Sounds")
                    .put("title", "Lesson " + i).put("subtitle", "Part " + i), "", "/lessons/L" + i + ".zip");
        }
        // an imported lesson refreshes the feed, as SmartLessonPlayerActivity posts it
        EventBus.getDefault().postSticky(new LessonRefreshEvent());
        // Runs the main looper so the sticky event reaches the feed's subscriber and the refresh
        // it triggers finishes before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, feed.newsArrayList.size());
        // a new start lists them too
        assertEquals(20, page(start(MainActivity.class, new Intent()), SimpleDashboardFragment.class).newsArrayList.size());
        // Scrolls 200 pixels at a time until the list grows past 20. The 100-step limit makes a
        // feed that never loads more fail at the assertion instead of looping forever.
        for (int i = 0; i < 100 && feed.newsArrayList.size() == 20; i++) {
            feed.listView.scrollListBy(200);
        }
        assertEquals(22, feed.newsArrayList.size());

        News first = feed.newsArrayList.get(0);
        // getView with a null convertView inflates a fresh row bound to item 0, and its more
        // button opens the lesson menu.
        View row = feed.dynamicListAdapter.getView(0, null, feed.listView);
        assertEquals("Vowel Sounds", ((TextView) row.findViewById(R.id.group_nametv)).getText().toString());
        row.findViewById(R.id.more_btn).performClick();
        pick("Share Lesson");
        // The started intent is a chooser whose EXTRA_INTENT holds the send intent. Its stream is
        // named after the lesson id under a Videos folder, not the path given to saveLesson.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/Videos/" + first.getId() + ".zip"));

        row.findViewById(R.id.more_btn).performClick();
        pick("Delete Lesson");
        // The negative button cancels, so the lesson is still stored; only the positive button
        // removes it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(lessons.lessonExists(first.getId()));
        row.findViewById(R.id.more_btn).performClick();
        pick("Delete Lesson");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(lessons.lessonExists(first.getId()));
        // After the delete the feed holds 20 items, not 21, and none of them carries the deleted
        // id.
        assertEquals(20, feed.newsArrayList.size());
        for (News news : feed.newsArrayList) {
            assertFalse(news.getId().equals(first.getId()));
        }
    }

    @Test
    public void shortcutTilesOpenTheirScreensAndTheRowsComeFromTheServer() throws Exception {
        signIn("ada@students.example", "2");
        // with no campus deals their grid is 0 px high; the tiles above it still show and take a finger
        JSONArray deals = server.list("campus_deals");
        JSONArray kept = new JSONArray(deals.toString());
        while (deals.length() > 0) {
            deals.remove(0);
        }
        MainActivity noDeals = start(MainActivity.class, new Intent());
        // The tap waits until the bottom row holds its 2 items, so the header is built; the
        // Orientation tile must still open its screen with the empty deals grid below it.
        waitForDrawn(() -> ((RecyclerView) noDeals.findViewById(R.id.recycler_e)).getAdapter().getItemCount() == 2);
        tap(find(noDeals.findViewById(R.id.recycler_a), "Orientation"));
        assertEquals(OrientationActivity.class.getName(), nextStarted(noDeals).getComponent().getClassName());
        for (int i = 0; i < kept.length(); i++) {
            deals.put(kept.get(i));
        }
        // Empties the InternetReaderCache preferences, so the second start does not reuse anything
        // stored while the deals list was empty.
        global().getSharedPreferences("InternetReaderCache", 0).edit().clear().commit();

        MainActivity main = start(MainActivity.class, new Intent());
        View header = page(main, SimpleDashboardFragment.class).headerView;
        waitFor(() -> ((RecyclerView) header.findViewById(R.id.recycler_e)).getAdapter().getItemCount() == 2
                && ((RecyclerView) header.findViewById(R.id.recycler_c)).getAdapter().getItemCount() == 2);
        // One more second of looper time lets the recycler rows bind and lay out before their
        // texts are collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = texts(header);
        // The two deal titles are expected next to each other, in this order, in the collected
        // text.
        assertTrue(shown, shown.contains("Half-price uniforms\nFree reading club"));
        assertEquals(2, ((RecyclerView) header.findViewById(R.id.recycler_d)).getAdapter().getItemCount());
        assertTrue(shown, shown.contains("Vowel Sounds") && shown.contains("Consonant Clusters"));

        // Each pair is a tile label, with the line break it is shown with, and the class under the
        // app package that tapping it must start.
        String[][] tiles = {{"Orientation", "Explore.OrientationActivity"}, {"All Diction\nLessons", "Dashboard.DMBrowserActivity"},
                {"Recently\nWatched", "TopicViewer.RecentlyWatchedActivity"}, {"Downloaded\nLessons", "Explore.DownloadedLessonsActivity"},
                {"View\nHome Work", "Assessment.ClassPickerActivity"}};
        for (String[] tile : tiles) {
            tap(find(header, tile[0]));
            // A start may be posted rather than immediate, so each tap waits until a started
            // activity is queued before checking its class.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals("com.norvivia.app.brassheritage." + tile[1], nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void theTeachersAssessmentTileAndSchoolCoursesAreRefused() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        MainActivity main = start(MainActivity.class, new Intent());
        View header = page(main, SimpleDashboardFragment.class).headerView;
        waitFor(() -> ((RecyclerView) header.findViewById(R.id.recycler_d)).getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the tile is behind the access check, which the school's refused subscription stops
        clickRow(header, "Assessments &\nHome work");
        waitFor(() -> dialogTexts().contains("Your subscription has expired"));
        // behind that check, the tile asks whether the school may use assessments
        RecyclerView tiles = header.findViewById(R.id.recycler_b);
        // The tile list is a private DynamicRecyclerAdapter field, read through reflection.
        // Calling onSideClick on entry 1 goes past the subscription check that stopped the tap
        // above and reaches the school's assessment check, which starts nothing.
        java.lang.reflect.Field items = com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter.class.getDeclaredField("arrayList");
        items.setAccessible(true);
        ((Entry) ((ArrayList<?>) items.get(tiles.getAdapter())).get(1)).onSideClick();
        waitFor(() -> dialogTexts().contains("This feature is not enabled for your school. Contact your school admin"));
        assertNull(shadowOf(main).peekNextStartedActivity());
        // a course outside the school's plan
        clickRow(header.findViewById(R.id.recycler_d), "Vowel Sounds");
        waitFor(() -> dialogTexts().contains("This lesson is not available for your school"));
    }

    @Test
    public void orientationPlaysTheInstructionsVideo() {
        OrientationActivity orientation = start(OrientationActivity.class, new Intent());
        VideoView video = orientation.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        // The video source is the raw instructions resource, addressed by package name and
        // resource id.
        assertEquals("android.resource://com.norvivia.app.brassheritage/" + R.raw.instructions, shadow.getVideoURIString());
        // Robolectric's video view never prepares by itself, so the test fires the prepared
        // listener, which starts playback; the play button then pauses it.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        orientation.findViewById(R.id.playBtn).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
    }

    @Test
    public void whatsAppHelpOpensAChatOnlyWhenWhatsAppIsInstalled() throws Exception {
        signIn("ada@students.example", "2");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.whatsapp_card).performClick();
        // Before the chat app is installed, a tap starts nothing.
        assertNull(shadowOf(main).peekNextStartedActivity());
        installWhatsApp();
        main.findViewById(R.id.whatsapp_card).performClick();
        Intent chat = nextStarted(main);
        assertEquals("com.whatsapp", chat.getPackage());
        // The spaces in the message are encoded as plus signs in the text parameter.
        assertEquals("https://api.whatsapp.com/send?phone=2340000000000&text=Brass+Heritage.+I+need+more+help", chat.getDataString());
    }
}
