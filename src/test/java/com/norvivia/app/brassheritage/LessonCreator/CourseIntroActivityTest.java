/*
 * Checks the course intro screen for course 101: its header row and lesson rows, that two
 * overlapping refreshes still list six entries, and the subscription path. Subscribing asks to
 * confirm the charge, then reports that payments are unavailable and offers to fund the wallet.
 * Choosing that starts the wallet screen.
 */
package com.norvivia.app.brassheritage.LessonCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.YouCampusWalletActivity;

import org.junit.Test;

public class CourseIntroActivityTest extends AppTestCase {

    @Test
    public void theIntroShowsTheCurriculumAndTheWalletSubscriptionIsRefused() throws Exception {
        signIn("ada@students.example", "3");
        CourseIntroActivity intro = start(CourseIntroActivity.class, new Intent().putExtra("group", true)
                .putExtra("data", server.find("groups", "id", "101").toString()));
        // Six entries match the header's counts: one learning resource plus five video and audio
        // lessons, shown after the header in rows 1 to 6.
        waitFor(() -> intro.newsArrayList.size() == 6);
        View list = intro.findViewById(R.id.listView);
        String header = texts(row(list, 0));
        // The header reads title, description, publisher line and then the price in naira,
        // followed by the counts checked next.
        assertTrue(header, header.startsWith("Vowel Sounds\nThe twelve vowel sounds of English\nBRASS HERITAGE\n\u20A62,000.00\n"));
        assertTrue(header, header.contains("1 learning resource\n") && header.contains("5 video & audio lessons\n"));
        assertEquals("The short i sound\nAUDIO\n", texts(row(list, 1)));
        assertEquals("Vowel quiz\nCBT\n", texts(row(list, 6)));

        // two refreshes at once (a pull while the page reloads) still list each post once
        intro.refreshUI();
        // The second refresh starts while the first one's load is still in flight, which is the
        // overlap under test.
        intro.refreshUI();
        // Waits a further second after the spinner stops, so that a late duplicate response would
        // have time to be appended before the count.
        long settled = System.currentTimeMillis() + 1000;
        waitForDrawn(() -> !intro.swipeRefreshLayout.isRefreshing() && System.currentTimeMillis() > settled);
        assertEquals(6, intro.newsArrayList.size());
        assertEquals("Vowel quiz\nCBT\n", texts(row(list, 6)));

        intro.findViewById(R.id.subscribe_btn).performClick();
        assertTrue(answerAlert(DialogInterface.BUTTON_POSITIVE).contains("You will be charged \u20A62,000.00 for this transaction"));
        // The second alert appears only after the confirmation is handled, so the test waits for a
        // new AlertDialog before answering it.
        waitFor(() -> dialog(androidx.appcompat.app.AlertDialog.class) != null);
        // In this alert the positive button is "FUND WALLET", which leads to the wallet screen
        // checked below.
        assertEquals("Payments are not available\nCLOSE\nFUND WALLET\n", answerAlert(DialogInterface.BUTTON_POSITIVE));
        assertEquals(YouCampusWalletActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
    }
}
