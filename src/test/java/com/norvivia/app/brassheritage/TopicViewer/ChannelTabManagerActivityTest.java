/*
 * Runs one tab-management sequence on course sections and on language sections: a blank name is
 * refused, then a tab is added, renamed, moved and deleted. The list's text1 views are read after
 * each step. The server's stored sections are checked afterwards. A separate test checks that the
 * course screen closes with a message when its course data is missing or not JSON.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Course sections (ChannelTabManagerActivity) and language sections (its LanguageTabManagerActivity). */
public class ChannelTabManagerActivityTest extends AppTestCase {
    /**
     * Set by each test before tabs or manageTabs is called, since both read the screen from it.
     */
    ChannelTabManagerActivity manager;

    /**
     * texts ends each name with a newline, so two tabs read as "Short vowels\nLong vowels\n".
     */
    String tabs() {
        ListView list = manager.findViewById(R.id.listView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(texts(row(list, i).findViewById(R.id.text1)));
        }
        return shown.toString();
    }

    /**
     * Fills the single text field of the open AlertDialog and confirms it with the positive
     * button.
     */
    void type(String text) {
        ((EditText) dialog(AlertDialog.class).findViewById(R.id.text)).setText(text);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /** Adds a blank tab (refused) and one more, renames the first, moves the new one first, deletes the last. */
    void manageTabs(String[] names, String added, String refusal) {
        shadowOf(manager).clickMenuItem(R.id.add);
        // A name of spaces only is refused with a toast, whose text differs between the two
        // screens.
        type("   ");
        waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(manager).clickMenuItem(R.id.add);
        type(added);
        // The new tab is appended after the existing two.
        waitFor(() -> tabs().equals(names[0] + "\n" + names[1] + "\n" + added + "\n"));
        row(manager.findViewById(R.id.listView), 0).performClick();
        pick("Rename Tab");
        type("Basics");
        waitFor(() -> tabs().startsWith("Basics\n"));
        row(manager.findViewById(R.id.listView), 2).performClick();
        pick("Update Tab Order");
        // Order 0 moves row 2 to the front, so for courses Basics, Long vowels, Diphthongs becomes
        // Diphthongs, Basics, Long vowels.
        type("0");
        waitFor(() -> tabs().equals(added + "\nBasics\n" + names[1] + "\n"));
        // After the move, row 2 holds the second original name, which is the one deleted.
        row(manager.findViewById(R.id.listView), 2).performClick();
        pick("Delete Tab");
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> tabs().equals(added + "\nBasics\n"));
    }

    @Test
    public void courseSectionsAreAddedRenamedReorderedAndDeleted() throws Exception {
        signIn("admin@brass.example", "3");
        JSONObject course = server.find("groups", "id", "101");
        manager = start(ChannelTabManagerActivity.class, new Intent().putExtra("data", course.toString()));
        assertEquals("Short vowels\nLong vowels\n", tabs());
        manageTabs(new String[]{"Short vowels", "Long vowels"}, "Diphthongs", "Could not add the section");
        // After one add and one delete, the server's course again holds two tabs.
        assertEquals(2, course.getJSONArray("tabs").length());
    }

    @Test
    public void withoutItsCourseTheScreenClosesWithAMessage() {
        // An absent data extra and data that is not JSON must both close the screen with the same
        // toast.
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("data", "Vowel Sounds")}) {
            manager = start(ChannelTabManagerActivity.class, intent);
            assertTrue(manager.isFinishing());
            assertEquals("Could not find channel", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void languageSectionsAreAddedRenamedReorderedAndDeleted() throws Exception {
        signIn("admin@brass.example", "3");
        manager = start(LanguageTabManagerActivity.class, new Intent().putExtra("islanguage", true).putExtra("data",
                new JSONObject().put("id", "27").put("title", "Nigerian Languages").put("sections", server.list("language_sections")).toString()));
        assertEquals("Yoruba greetings\nIgbo greetings\n", tabs());
        manageTabs(new String[]{"Yoruba greetings", "Igbo greetings"}, "Hausa greetings", "Please provide a name");
        assertEquals(2, server.where("language_sections", "topicid", "27").length());
    }
}
