/*
 * Covers the word library: the dashboard word list with its live filter and demo limit, the
 * suggestion dialog that hands off to WhatsApp, the word viewer's meaning, audio download and
 * bookmark toggle, the word-of-the-day tile and screen, and the saved-word list with its search.
 * Each test signs in, builds screens with AppTestCase's start helpers, and reads results from
 * views, started intents, dialogs and the test's server data. For demo sign-ins the tests expect
 * only the first two entries to open, with a dialog shown in place of the next screen.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Explore.WordOfTheDayActivity;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.Object.Word;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class WordsTest extends AppTestCase {

    /**
     * Starts the main screen and taps the dashboard tab, so that DashboardTest.page can then find
     * the WordsSentenceFragment on it.
     */
    MainActivity wordsPage() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.navigation_dashboard).performClick();
        return main;
    }

    /** The options menu the screen builds (as the action bar asks for it). */
    static Menu optionsMenu(android.app.Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theWordLibraryListsAndFiltersTheServersWordsAndKeepsTheDemoLimit() throws Exception {
        signIn("ada@students.example", "2");
        MainActivity main = wordsPage();
        WordsSentenceFragment words = DashboardTest.page(main, WordsSentenceFragment.class);
        // Waits until the server's three words have loaded, because the filter only works on rows
        // that are already in the list.
        waitFor(() -> words.wordArrayList.size() == 3);
        ListView list = words.root.findViewById(R.id.listView);
        EditText finder = words.root.findViewById(R.id.finderTV);
        // The mixed-case "qU" still matches only Quay, so the filter finds a substring and ignores
        // case.
        finder.setText("qU");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Quay", ((Word) list.getAdapter().getItem(0)).getWord());
        finder.setText("xyz");
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Clearing the finder brings back all three words.
        finder.setText("");
        waitFor(() -> list.getAdapter().getCount() == 3);
        // getView builds the third row and clicking it runs that row's handler, which starts the
        // viewer with the word's JSON in the data extra.
        list.getAdapter().getView(2, null, list).performClick();
        Intent viewer = nextStarted(main);
        assertEquals(WordViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Epitome", new JSONObject(viewer.getStringExtra("data")).getString("word"));

        // The demo account sees the same three words, but only the first two open.
        signInAsDemo();
        MainActivity demo = wordsPage();
        ListView demoList = DashboardTest.page(demo, WordsSentenceFragment.class).root.findViewById(R.id.listView);
        waitFor(() -> demoList.getAdapter().getCount() == 3);
        demoList.getAdapter().getView(2, null, demoList).performClick();
        // Tapping the third row shows the demo-limit dialog and starts no screen.
        assertTrue(dialogTexts().contains("This is a demo account. Only the first 2 lessons are available"));
        assertNull(shadowOf(demo).peekNextStartedActivity());
        // Index 1, the second row, is within the demo limit and opens normally.
        demoList.getAdapter().getView(1, null, demoList).performClick();
        assertEquals("Quay", new JSONObject(nextStarted(demo).getStringExtra("data")).getString("word"));
    }

    @Test
    public void aSuggestedWordGoesToCustomerCareOnWhatsApp() throws Exception {
        // WhatsApp must be installed so that the chat intent can be aimed at its package.
        installWhatsApp();
        signIn("ada@students.example", "2");
        MainActivity main = wordsPage();
        DashboardTest.page(main, WordsSentenceFragment.class).root.findViewById(R.id.suggester).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        answer("");
        // an empty suggestion asks again
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        // No chat has been started yet, because an empty suggestion goes nowhere.
        assertNull(shadowOf(main).peekNextStartedActivity());
        answer("Euphonium");
        Intent chat = nextStarted(main);
        assertEquals("com.whatsapp", chat.getPackage());
        // The suggested word goes into the text parameter with spaces written as plus signs, after
        // the phone number from Global.customerCareLine.
        assertEquals("https://api.whatsapp.com/send?phone=" + Global.customerCareLine
                + "&text=Suggested+word+for+Brass+Heritage+word+library+-+Euphonium", chat.getDataString());
    }

    @Test
    public void aWordShowsItsMeaningPlaysItsDownloadedPronunciationAndTogglesItsBookmark() throws Exception {
        signIn("ada@students.example", "2");
        shadowOf(global()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The toString round trip copies word 501, so adding the file URL does not change the
        // server's own record.
        JSONObject colonel = new JSONObject(server.find("words", "id", "501").toString()).put("file", server.url() + "/media/word.mp3");
        WordViewerActivity viewer = start(WordViewerActivity.class, new Intent().putExtra("data", colonel.toString()));
        assertEquals("An army officer; said KER-nel.", ((TextView) viewer.findViewById(R.id.word_meaning)).getText().toString());

        // The viewer is expected to save the download as Words/<id>.mp3 under its files directory.
        File audio = new File(viewer.getFilesDir(), "Words/501.mp3");
        // The shadow media player can only prepare sources it has been told about; this gives that
        // path a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The button downloads the pronunciation and plays it, and the playing word is announced
        // in a notification.
        viewer.findViewById(R.id.bottomer).performClick();
        NotificationManager notifications = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("Colonel", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
        // The saved file must match the server's media file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/replacement/media/word.mp3").toPath()), Files.readAllBytes(audio.toPath()));

        TextView label = viewer.findViewById(R.id.bookmap_text);
        assertEquals("Bookmark", label.getText().toString());
        // Each tap flips the bookmark: the label changes between Bookmark and Remove, and the word
        // is added to or taken out of MyListDbHelper's saved words.
        viewer.findViewById(R.id.bookmap).performClick();
        assertEquals("Remove", label.getText().toString());
        assertEquals("Colonel", new MyListDbHelper(viewer).getSavedWords().get(0).getWord());
        viewer.findViewById(R.id.bookmap).performClick();
        assertEquals("Bookmark", label.getText().toString());
        assertTrue(new MyListDbHelper(viewer).getSavedWords().isEmpty());

        // A word with no meaning field falls back to a fixed placeholder text.
        WordViewerActivity bare = start(WordViewerActivity.class, new Intent().putExtra("data", "{\"id\":\"9\",\"word\":\"Tuba\"}"));
        assertEquals("Definition not yet available", ((TextView) bare.findViewById(R.id.word_meaning)).getText().toString());
    }

    @Test
    public void theWordOfTheDayTileOpensAWordAndIsNoLongerNewThatDay() throws Exception {
        signIn("ada@students.example", "2");
        MainActivity main = start(MainActivity.class, new Intent());
        View header = DashboardTest.page(main, SimpleDashboardFragment.class).headerView;
        // One second of main-looper time lets the header fill in its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(header).contains("New\nWord of the Day"));
        // no word found: nothing opens and the day's word is not taken
        JSONArray words = server.list("words");
        JSONArray kept = new JSONArray(words.toString());
        while (words.length() > 0) {
            words.remove(0);
        }
        clickRow(header, "Word of the Day");
        // The sleep and idle give the tile's lookup time to finish before the test checks that
        // nothing opened.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).peekNextStartedActivity());
        // With no word found, the word_of_day record stays empty, so the day's word is still
        // unused.
        assertEquals("", global().readrec("word_of_day"));

        // The kept words are put back into the same array, so the next tap finds them.
        for (int i = 0; i < kept.length(); i++) {
            words.put(kept.get(i));
        }
        clickRow(header, "Word of the Day");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = nextStarted(main);
        assertEquals(WordViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(kept.toString().contains(new JSONObject(viewer.getStringExtra("data")).getString("meaning")));
        // Opening a word stores today's date under word_of_day, and that record is what removes
        // the New badge.
        assertEquals(Global.getDate(), global().readrec("word_of_day"));

        // A fresh main screen on the same day shows the tile without the New badge.
        MainActivity later = start(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(texts(DashboardTest.page(later, SimpleDashboardFragment.class).headerView).contains("New\nWord of the Day"));
    }

    @Test
    public void theWordOfTheDayScreenStopsItsSpinnerWhenTheServerCannotBeReached() throws Exception {
        signIn("ada@students.example", "2");
        // Requests are sent to port 1 on loopback, where nothing listens, so the connection fails.
        InternetReader.host = "http://127.0.0.1:1";
        WordOfTheDayActivity day = start(WordOfTheDayActivity.class, new Intent());
        SwipeRefreshLayout spinner = day.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Even when the request fails, the refresh spinner must stop and a toast must report it.
        waitFor(() -> !spinner.isRefreshing());
        assertEquals("Could not connect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarksAreListedAndSearchedOnlyByNonStudentsWithTheDemoLimit() throws Exception {
        // This sign-in is not a student's, so the saved-word list offers search.
        signIn("admin@brass.example", "3");
        MainActivity main = wordsPage();
        DashboardTest.page(main, WordsSentenceFragment.class).root.findViewById(R.id.card2).performClick();
        // The same start intent is reused to open the list several times, and each start reads the
        // database again.
        Intent start = nextStarted(main);
        MyWordListActivity empty = start(MyWordListActivity.class, start);
        // With no saved words, the sign-up panel stands in for the list.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.signup).getVisibility());
        assertTrue(texts(empty.findViewById(R.id.signup)).contains("You have not added any word to your list yet"));
        JSONArray words = server.list("words");
        for (int i = 0; i < words.length(); i++) {
            // Every server word is saved straight into the local database, as a bookmark would
            // save it.
            new MyListDbHelper(empty).saveLesson(new Word(words.getJSONObject(i)));
        }

        MyWordListActivity saved = start(MyWordListActivity.class, start);
        ListView list = saved.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, saved.findViewById(R.id.signup).getVisibility());
        // The search view is taken from the menu the screen builds, and setting its query filters
        // the list.
        SearchView search = (SearchView) optionsMenu(saved).findItem(R.id.action_search).getActionView();
        // "EP" matches only Epitome, so this search also ignores case.
        search.setQuery("EP", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("Epitome", new JSONObject(nextStarted(saved).getStringExtra("data")).getString("word"));

        signIn("ada@students.example", "2");
        // A student sign-in gets no search item in the menu.
        assertNull(optionsMenu(start(MyWordListActivity.class, start)).findItem(R.id.action_search));
        signInAsDemo();
        // The three words saved above are still listed for the demo account, but the third one is
        // blocked.
        MyWordListActivity demo = start(MyWordListActivity.class, start);
        ListView demoList = demo.findViewById(R.id.listView);
        demoList.getAdapter().getView(2, null, demoList).performClick();
        assertTrue(dialogTexts().contains("This is a demo account. Only the first 2 lessons are available"));
        assertNull(shadowOf(demo).peekNextStartedActivity());
    }
}
