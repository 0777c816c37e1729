/*
 * Tests the settings screen opened from the main menu and two outward intents. A principal sees
 * the Staff Access and About rows; Staff Access opens the staff screen and About opens the about
 * page. With a teacher signed in on the same launch intent, Staff Access shows a refusal dialog
 * and starts nothing. The second test checks the share intent text from the main menu and the
 * terms link on the login screen.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.AboutActivity;
import com.norvivia.app.brassheritage.UserAccount.NewLoginActivity;
import com.norvivia.app.brassheritage.UserAccount.StaffAccessActivity;

import org.junit.Test;

public class AppSettingsActivityTest extends AppTestCase {

    @Test
    public void settingsOpenStaffAccessOnlyForASchoolAdminAndTheAboutPage() throws Exception {
        signInAsTeacher("principal@greenfield.example");
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.settings);
        // The intent is kept so the same settings screen can be started again after the session
        // changes.
        Intent open = nextStarted(main);
        AppSettingsActivity settings = start(AppSettingsActivity.class, open);
        assertTrue(texts(settings.findViewById(R.id.listView)).contains("Staff Access\nManage staff access to this App\nAbout Brass Heritage\nFind out more about us"));
        clickRow(settings.findViewById(R.id.listView), "Staff Access");
        // Staff Access starts its screen only after a lookup finishes, so the test waits for the
        // intent.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(StaffAccessActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        clickRow(settings.findViewById(R.id.listView), "About Brass Heritage");
        Intent about = nextStarted(settings);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The About page shows the principal's name from the seeded school data.
        assertTrue(texts(start(AboutActivity.class, about).findViewById(R.id.parent)).contains("Kemi Principal"));

        // Clearing the session and signing in as a plain teacher makes Staff Access refuse with a
        // dialog instead of starting a screen.
        forgetSession();
        signInAsTeacher("teacher@greenfield.example");
        AppSettingsActivity teacher = start(AppSettingsActivity.class, open);
        clickRow(teacher.findViewById(R.id.listView), "Staff Access");
        waitFor(() -> dialogTexts().contains("You do not access to this page"));
        assertNull(shadowOf(teacher).peekNextStartedActivity());
    }

    @Test
    public void theAppIsSharedWithItsStoreLinkAndTheTermsOpenInTheBrowser() throws Exception {
        signIn("ada@students.example", "2");
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = nextStarted(main);
        // Sharing uses ACTION_SEND with the promotional text and store address in EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Download Brass Heritage App. I'm sure you will love it. http://play.google.com/store/apps/details?id=com.norvivia.app.epifani",
                share.getStringExtra(Intent.EXTRA_TEXT));

        NewLoginActivity login = start(NewLoginActivity.class, new Intent());
        // The terms label opens the terms page with an ACTION_VIEW intent on its address.
        login.findViewById(R.id.terms_).performClick();
        Intent terms = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://app-site.example/terms", terms.getDataString());
    }
}
