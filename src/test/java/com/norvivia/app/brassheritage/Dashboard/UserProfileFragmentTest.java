/*
 * Opens the profile tab of a staff account and checks the account fields it shows. It then logs
 * out from the profile that AboutActivity shows and checks that the login intro is started on a
 * cleared task.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.AboutActivity;
import com.norvivia.app.brassheritage.UserAccount.LoginIntroActivity;

import org.junit.Test;

public class UserProfileFragmentTest extends AppTestCase {

    /**
     * Reads the text of the TextView with the given id inside the page.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsTheAccountAndLogsOut() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.navigation_notifications).performClick();
        // The root view of the edit control is searched, so every profile field in the window can
        // be found by id.
        View page = main.findViewById(R.id.edituser).getRootView();

        assertEquals("Tunde Teacher", text(page, R.id.name));
        assertEquals("08030000021", text(page, R.id.phone));
        assertEquals("teacher@greenfield.example", text(page, R.id.email));
        assertEquals("Tap to update profile (TEACHER)", text(page, R.id.email_body));
        assertEquals("\u20A60.00", text(page, R.id.account_manager));
        assertEquals("Greenfield College", text(page, R.id.school_profile));
        assertEquals(View.VISIBLE, page.findViewById(R.id.portal_box).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.admin_options).getVisibility());

        // logging out from the profile that AboutActivity shows closes every screen of the account, the home page too
        AboutActivity about = start(AboutActivity.class, new Intent());
        about.findViewById(R.id.edituser).performClick();
        pick("Log Out");
        assertEquals("Sure to log out?", alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent login = nextStarted(about);
        assertEquals(LoginIntroActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK; clearing the task is what also
        // removes the home page.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("", global().readrec("login"));
        assertTrue(about.isFinishing());
    }
}
