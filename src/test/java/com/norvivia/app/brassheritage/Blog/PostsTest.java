/*
 * Tests the news feed and the admin publishing screens. `feed()` hosts a BlogFragment inside
 * AboutActivity and idles the main looper so the fragment's view exists. `posts()` counts adapter
 * rows minus footers. `stored()` finds a post on the server by its Base64-encoded title. The first
 * test opens posts in full, including one removed from the server after the feed loaded. The
 * second test publishes a post, a two-photo gallery and an event, each through the main menu
 * behind the admin password. It then checks the feed order and deletes a post through News.
 */
package com.norvivia.app.brassheritage.Blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.app.brassheritage.Admin.NewEventActivity;
import com.norvivia.app.brassheritage.Admin.NewGalleryActivity;
import com.norvivia.app.brassheritage.Admin.NewPostActivity;
import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.AboutActivity;

import net.yazeed44.imagepicker.util.PickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class PostsTest extends AppTestCase {

    BlogFragment feed() {
        AboutActivity host = start(AboutActivity.class, new Intent());
        BlogFragment feed = new BlogFragment();
        host.loadFragment(feed, R.id.parent);
        shadowOf(Looper.getMainLooper()).idle();
        return feed;
    }

    static int posts(BlogFragment feed) {
        ListView list = feed.root.findViewById(R.id.listView);
        // The adapter count includes footer rows, so they are subtracted to leave posts only.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    JSONObject stored(String title) throws Exception {
        // Titles are matched in the Base64 form the server stores them in, encoded from the
        // platform's default charset bytes.
        return server.find("posts", "title", Base64.getEncoder().encodeToString(title.getBytes()));
    }

    @Test
    public void theFeedListsThePostsNewestFirstAndOpensOneInFull() throws Exception {
        signIn("ada@students.example", "2");
        BlogFragment feed = feed();
        ListView list = feed.root.findViewById(R.id.listView);
        waitFor(() -> posts(feed) == 2);
        // `getView` builds a fresh row for the position, so the click does not depend on the list
        // having laid out children.
        list.getAdapter().getView(0, null, list).findViewById(R.id.card).performClick();
        waitFor(() -> shadowOf(feed.getActivity()).peekNextStartedActivity() != null);
        FullBlogActivity full = start(FullBlogActivity.class, nextStarted(feed.getActivity()));
        assertEquals("New diction course", ((TextView) full.findViewById(R.id.blog_title)).getText().toString());
        assertEquals("A new course on vowel sounds is out.", ((TextView) full.findViewById(R.id.blog_content)).getText().toString());

        // a post removed since the feed loaded opens with no text
        server.list("posts").remove(0);
        list.getAdapter().getView(1, null, list).findViewById(R.id.card).performClick();
        waitFor(() -> shadowOf(feed.getActivity()).peekNextStartedActivity() != null);
        FullBlogActivity gone = start(FullBlogActivity.class, nextStarted(feed.getActivity()));
        assertEquals("Band rehearsal schedule", ((TextView) gone.findViewById(R.id.blog_title)).getText().toString());
        assertEquals("", ((TextView) gone.findViewById(R.id.blog_content)).getText().toString());
    }

    @Test
    public void anAdminPublishesAPostAGalleryAndAnEventThatTheFeedListsAndDeletes() throws Exception {
        signIn("admin@brass.example", "3");
        // The gallery form opens an image picker, which needs storage and camera permissions.
        shadowOf(global()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.newpost);
        // Each admin menu item asks for the admin password in a dialog before its form starts.
        answer(global().ADMIN_PASSWORD);
        NewPostActivity post = start(NewPostActivity.class, nextStarted(main));
        type(post, R.id.post_title, "Concert night");
        // A title without content is refused with a toast. Once content is typed, the form
        // finishes, and the server keeps the content as plain text.
        post.findViewById(R.id.post_submit).performClick();
        assertEquals("Enter the title and the content", ShadowToast.getTextOfLatestToast());
        type(post, R.id.post_content, "Saturday at 6pm in the hall.");
        post.findViewById(R.id.post_submit).performClick();
        waitFor(post::isFinishing);
        assertEquals("Saturday at 6pm in the hall.", stored("Concert night").getString("content"));

        shadowOf(main).clickMenuItem(R.id.newgallery);
        answer(global().ADMIN_PASSWORD);
        NewGalleryActivity gallery = start(NewGalleryActivity.class, nextStarted(main));
        // the picker opens at once; two photos are picked
        PickerActivity picker = start(PickerActivity.class, nextStarted(gallery));
        ClipData photos = null;
        // Two copies of a bundled PNG are made. The first creates the ClipData and the second is
        // appended, giving the two-item selection the gallery counts and later stores as two
        // attachments.
        for (int i = 0; i < 2; i++) {
            File photo = new File(gallery.getCacheDir(), "photo" + i + ".png");
            Files.copy(new File("stubs/replacement/media/lesson.png").toPath(), photo.toPath());
            if (photos == null) {
                photos = ClipData.newRawUri("photos", Uri.fromFile(photo));
            } else {
                photos.addItem(new ClipData.Item(Uri.fromFile(photo)));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(photos);
        // The selection is returned to the picker under the intent the picker launched, and the
        // gallery screen then reports the count.
        shadowOf(picker).receiveResult(nextStarted(picker), Activity.RESULT_OK, picked);
        assertEquals("2 image(s) selected", ((TextView) gallery.findViewById(R.id.gallery_count)).getText().toString());
        type(gallery, R.id.gallery_title, "Rehearsal photos");
        gallery.findViewById(R.id.gallery_submit).performClick();
        waitFor(gallery::isFinishing);
        assertEquals(2, stored("Rehearsal photos").getJSONArray("attachments").length());

        shadowOf(main).clickMenuItem(R.id.newevent);
        answer(global().ADMIN_PASSWORD);
        NewEventActivity event = start(NewEventActivity.class, nextStarted(main));
        type(event, R.id.event_title, "Carol service");
        type(event, R.id.event_venue, "Main hall");
        event.findViewById(R.id.event_submit).performClick();
        assertEquals("Enter the title and the date", ShadowToast.getTextOfLatestToast());
        // The submit without a date is refused with a toast before the date dialog is opened.
        event.findViewById(R.id.event_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();   // closed without a date, the picker opens again
        shadowOf(Looper.getMainLooper()).idle();
        event.findViewById(R.id.event_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(date.isShowing());
        // DatePickerDialog months start at zero, so month 11 is the twelfth month. That is why the
        // stored event text begins with month 12, day 20 and the venue.
        date.updateDate(2026, 11, 20);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        event.findViewById(R.id.event_submit).performClick();
        waitFor(event::isFinishing);
        assertTrue(stored("Carol service").getString("content").startsWith("2026-12-20 at Main hall"));

        BlogFragment feed = feed();
        // Five posts means the two seeded ones plus the three just published, with the event shown
        // first.
        waitFor(() -> posts(feed) == 5);
        assertTrue(texts(feed.root).startsWith("Carol service\n2026-12-20 at Main hall"));
        ListView list = feed.root.findViewById(R.id.listView);
        String shown = "";
        // Rows 0 to 2 are concatenated. The `(?s)` flag lets `.*` span newlines, so the pattern
        // checks only that the three titles appear newest first.
        for (int i = 0; i < 3; i++) {
            shown += texts(list.getAdapter().getView(i, null, list));
        }
        assertTrue(shown, shown.matches("(?s)Carol service\n.*Rehearsal photos\n.*Concert night\n.*"));

        // a post is deleted with News.delete (nothing in the app offers it yet)
        News news = new News(stored("Concert night"));
        // News is built from the stored record and deleted with the post screen as context and an
        // empty callback. Once the success dialog is confirmed, the record is gone from the
        // server.
        news.delete(post, o -> { });
        waitFor(() -> dialogTexts().contains("Post deleted"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(stored("Concert night"));
    }
}
