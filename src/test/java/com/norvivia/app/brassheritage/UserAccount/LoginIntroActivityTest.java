/*
 * Robolectric tests for the intro screen's two ways in. Get started opens the phone login and
 * closes the intro. Demo creates the demo account on the fake server, logs it in with school login
 * off, and leads to a dashboard that knows it is a demo account. That dashboard ends up showing
 * the expiry notice in place of the demo banner.
 */
package com.norvivia.app.brassheritage.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginIntroActivityTest extends AppTestCase {

    @Test
    public void getStartedOpensThePhoneLogin() {
        LoginIntroActivity intro = start(LoginIntroActivity.class, new Intent());
        intro.findViewById(R.id.startbtn).performClick();
        assertEquals(NewLoginActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void demoRegistersAndLogsInTheDemoAccount() throws Exception {
        LoginIntroActivity intro = start(LoginIntroActivity.class, new Intent());
        intro.findViewById(R.id.demo_login).performClick();
        // The demo flow waits for server replies before it starts the next screen, so the test
        // polls for that screen first.
        waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);

        JSONObject demo = server.find("users", "email", "demo@login.example");
        // The demo account is registered with a fixed password and first name.
        assertEquals("@demo123", demo.getString("password"));
        assertEquals("Demo", demo.getString("firstname"));
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        // Demo login stores "false" for school login and a fixed phone number, as a normal student
        // login would.
        assertEquals("false", global().readrec("school_login"));
        assertEquals("08012345678", global().readrec("phonenum"));
        assertTrue(intro.isFinishing());

        // The next screen is started by hand from the intro's intent, since Robolectric does not
        // launch it.
        MainActivity main = start(MainActivity.class, nextStarted(intro));
        assertTrue(main.getMyAccountSingleton().isDemoAccount());
        // the demo banner shows until the expiry reply (always 0 days here) puts the expiry notice in its place
        waitFor(() -> main.findViewById(R.id.warningmsg).getVisibility() == View.VISIBLE);
        assertEquals("Your subscription has expired", ((TextView) main.findViewById(R.id.warnertx)).getText().toString());
        // Once the expiry notice shows, the demo banner is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.demo_warning).getVisibility());
    }
}
