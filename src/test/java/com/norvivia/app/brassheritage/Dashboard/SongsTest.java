/*
 * Covers the song screens. RepertoireFragment, hosted in AboutActivity, lists song types and the
 * songs of the selected type, remembers the choice, plays a part with a notification and hands
 * searches to SongFinderActivity, which lists title matches for its query extra. An admin adds a
 * song behind the admin password, fills it in NewSongActivity with an uploaded part and saved
 * fields, and deletes it again from the finder's long-press menu.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.norvivia.app.brassheritage.Admin.NewSongActivity;
import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.AboutActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class SongsTest extends AppTestCase {

    @Test
    public void theRepertoireListsTheSongsOfTheChosenTypeAndPlaysTheirParts() throws Exception {
        signIn("ada@students.example", "2");
        AboutActivity host = start(AboutActivity.class, new Intent());
        RepertoireFragment repertoire = new RepertoireFragment();
        host.loadFragment(repertoire, R.id.parent);
        // The first load shows the two songs of the default type; the extra second lets the rows
        // bind before their texts are read.
        waitFor(() -> repertoire.songArrayList.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The collected text puts the type tabs first, then each song title followed by its key
        // line.
        assertTrue(texts(repertoire.root).contains("Hymns\nAnthems\nAbide With Me\nKey E flat\nAmazing Grace\nKey G"));
        clickRow(repertoire.root, "Anthems");
        waitFor(() -> repertoire.songArrayList.size() == 1);
        // Selecting Anthems stores "2" in lastsongtypesel and narrows the list to its one song.
        assertEquals("2", global().readrec("lastsongtypesel"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String tenor = server.url() + "/media/part.mp3";
        // Robolectric's media player needs info registered for a source before it can prepare it;
        // this registers the part's URL with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tenor), new ShadowMediaPlayer.MediaInfo(1000, 0));
        clickRow(repertoire.root, "Arise O Compatriots");
        ShadowDialog.getLatestDialog().findViewById(R.id.play_Tenor).performClick();
        NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // Playing a part posts one notification, whose title joins the song title and the part
        // name.
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("Arise O Compatriots - Tenor", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

        // searching hands the query to the song finder
        MenuBuilder menu = new MenuBuilder(host);
        repertoire.onCreateOptionsMenu(menu, host.getMenuInflater());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("grace", true);
        Intent find = nextStarted(host);
        assertEquals(SongFinderActivity.class.getName(), find.getComponent().getClassName());
        assertEquals("grace", find.getStringExtra("query"));

        // a remembered type that is gone shows no songs
        global().saverec("lastsongtypesel", "9");
        RepertoireFragment stale = new RepertoireFragment();
        host.loadFragment(stale, R.id.parent);
        waitFor(() -> !stale.swipeRefreshLayout.isRefreshing());
        assertEquals(2, stale.songTypeArrayList.size());
        assertEquals(0, stale.songArrayList.size());
    }

    @Test
    public void theSongFinderListsTheSongsWhoseTitleMatches() {
        SongFinderActivity finder = start(SongFinderActivity.class, new Intent().putExtra("query", "a"));
        assertEquals("Results for 'a'", finder.getTitle().toString());
        // "a" matches three titles, and "GRACE" matching Amazing Grace shows that the match
        // ignores case.
        waitFor(() -> finder.songArrayList.size() == 3);
        SongFinderActivity grace = start(SongFinderActivity.class, new Intent().putExtra("query", "GRACE"));
        waitFor(() -> grace.songArrayList.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(grace.findViewById(R.id.recycler)).contains("Amazing Grace\nKey G"));
        SongFinderActivity none = start(SongFinderActivity.class, new Intent().putExtra("query", "Sousaphone"));
        // With no match there is no size change to wait for, so the test waits for the spinner to
        // stop.
        waitFor(() -> !none.swipeRefreshLayout.isRefreshing());
        assertEquals(0, none.songArrayList.size());
    }

    @Test
    public void anAdminCreatesEditsAndDeletesASongBehindTheAdminPassword() throws Exception {
        signIn("admin@brass.example", "3");
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.newsong);
        // A wrong password only shows a message. The menu item has to be chosen again before the
        // right password is entered, followed by the new song's title.
        answer("guess");
        assertTrue(dialogTexts().contains("You entered an incorrect password"));
        shadowOf(main).clickMenuItem(R.id.newsong);
        answer(global().ADMIN_PASSWORD);
        answer("Trumpet Voluntary");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        JSONObject stored = server.find("songs", "title", "Trumpet Voluntary");
        NewSongActivity editor = start(NewSongActivity.class, nextStarted(main));
        assertEquals("Trumpet Voluntary", ((EditText) editor.findViewById(R.id.song_title)).getText().toString());
        Spinner type = editor.findViewById(R.id.song_type);
        waitFor(() -> type.getCount() == 2);

        File part = new File(editor.getCacheDir(), "bass.mp3");
        // The part is copied into the editor's cache so a file Uri to it can be returned as the
        // picker's result through receiveResult on the started pick intent.
        Files.copy(new File("stubs/replacement/media/part.mp3").toPath(), part.toPath());
        editor.findViewById(R.id.song_bass).performClick();
        pick("Select From Files");
        shadowOf(editor).receiveResult(nextStarted(editor), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(part)));
        waitFor(() -> "Bass uploaded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored.getString("bass").endsWith("_bass.mp3"));

        ((EditText) editor.findViewById(R.id.song_title)).setText(" ");
        editor.findViewById(R.id.song_save).performClick();
        assertEquals("Enter the song title", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.song_title)).setText("Trumpet Voluntary");
        ((EditText) editor.findViewById(R.id.song_key)).setText("D");
        // Spinner position 1 is saved as type "2".
        type.setSelection(1);
        editor.findViewById(R.id.song_save).performClick();
        waitFor(editor::isFinishing);
        assertEquals("D", stored.getString("key"));
        assertEquals("2", stored.getString("type"));

        // the new song is listed, and deleted from its long-press menu
        SongFinderActivity finder = start(SongFinderActivity.class, new Intent().putExtra("query", "trumpet"));
        waitFor(() -> finder.songArrayList.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = find(finder.findViewById(R.id.recycler), "Trumpet Voluntary");
        ((View) row.getParent()).performLongClick();
        pick("Delete Song");
        answer(global().ADMIN_PASSWORD);
        press(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> "Song deleted".equals(ShadowToast.getTextOfLatestToast()));
        // Once deleted, the song can no longer be found by title on the server.
        assertNull(server.find("songs", "title", "Trumpet Voluntary"));
    }
}
