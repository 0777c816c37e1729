/*
 * Checks how MainActivity launches depending on the stored login. A signed-out launch hands over
 * to the login intro and finishes, a signed-in one restores the last tab, and a school login
 * without a school goes to school selection. Logging out from the menu empties the account
 * records.
 */
package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.LoginIntroActivity;
import com.norvivia.app.brassheritage.UserAccount.SchoolSelectionActivity;
import com.norvivia.app.brassheritage.Utils.CustomViewPager;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    @Test
    public void loggedOutLauncherOpensTheLoginIntro() {
        MainActivity main = start(MainActivity.class, new Intent());
        // With no login record, the activity starts the intro and finishes itself; the intro is
        // then started from that same intent to check its two entry buttons.
        Intent next = nextStarted(main);
        assertEquals(LoginIntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginIntroActivity intro = start(LoginIntroActivity.class, next);
        String shown = texts(intro.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Get started") && shown.contains("Try the demo"));
    }

    @Test
    public void loggedInLauncherShowsTheTabsWithTheLastOneRestored() throws Exception {
        signIn("ada@students.example", "3");
        // The key follows the MainActivity_<user id>_lastposition pattern. Storing 2 before the
        // start makes the pager open on its third page with the matching tab selected.
        global().saverec("MainActivity_12_lastposition", "2");
        MainActivity main = start(MainActivity.class, new Intent());
        assertFalse(main.isFinishing());
        assertEquals(2, ((CustomViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.id.navigation_notifications, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        // The school notice stays hidden for this sign-in.
        assertEquals(View.GONE, main.findViewById(R.id.school_notice).getVisibility());

        main.findViewById(R.id.navigation_home).performClick();
        // Choosing home writes the new position, 0, back to the same key.
        assertEquals("0", global().readrec("MainActivity_12_lastposition"));
    }

    @Test
    public void schoolLoginWithoutASchoolGoesToSchoolSelection() throws Exception {
        signIn("ada@students.example", "2");
        // A school login with no school chosen sends the start to SchoolSelectionActivity. A staff
        // sign-in that has a school starts nothing else and shows the school banner instead.
        global().saverec("school_login", "true");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(SchoolSelectionActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        signInAsTeacher("teacher@greenfield.example");
        main = start(MainActivity.class, new Intent());
        assertEquals(null, nextStarted(main));
        assertEquals("You're logged in to Greenfield College as a staff",
                ((TextView) main.findViewById(R.id.school_message)).getText().toString());
    }

    @Test
    public void logOutFromTheMenuClearsTheAccountAndItsRole() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("Sure to log out?", alertText());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(LoginIntroActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", global().readrec("login"));
        assertEquals("", global().readrec("current_school"));
        // the next account (e.g. the demo) must not inherit the staff role and school account
        assertFalse(main.isTeacherLogin());
        assertEquals("", global().readrec("klacify_login"));
    }
}
