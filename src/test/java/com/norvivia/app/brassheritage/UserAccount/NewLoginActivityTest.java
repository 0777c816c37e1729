/*
 * Drives the login screen under Robolectric. Each test types a phone number and taps the Google,
 * start, country-code or manual button. Screens that the login starts for a result are built by
 * hand and their result is fed back to it. The tests then check the records saved through
 * global(), the user rows on the test server and the next activity started. The role record
 * is_student_login ends as 3 after a Google sign-in, 1 for instructors and 2 for students, and
 * school_login is saved alongside it as "true" or "false".
 */
package com.norvivia.app.brassheritage.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.R;
import com.phonenumberui.CountryCodeActivity;
import com.phonenumberui.VerificationCodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewLoginActivityTest extends AppTestCase {

    /**
     * Starts the login with an empty intent and only fills the phone field. Nothing is clicked, so
     * each test chooses which button reads the number.
     */
    private NewLoginActivity open(String phone) {
        NewLoginActivity login = start(NewLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.etPhoneNumber)).setText(phone);
        return login;
    }

    /** Runs the list screen that the login started for a result, taps its row `row` (if any) and hands its answer back. */
    private void answerFrom(NewLoginActivity login, Class<? extends Activity> type, String row) {
        // Takes the next intent the login started. The assert then requires it to target the
        // expected screen class.
        Intent request = nextStarted(login);
        assertEquals(type.getName(), request.getComponent().getClassName());
        // The screen is built from the very request intent, so receiveResult below can match its
        // answer to the login's pending request.
        Activity screen = Robolectric.buildActivity(type, request).setup().get();
        if (row != null) {
            // Assumes the screen's content view holds the ListView as its first child; another
            // layout makes this cast fail.
            ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < list.getCount(); i++) {
                // Rows are matched by equals on the adapter item, so the text must be exact, e.g.
                // "Nigeria (+234)". With no match nothing is clicked.
                if (row.equals(list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        // Result code and data are whatever the screen set after the tap, or its defaults when no
        // row was tapped, as in the failed sign-in case.
        shadowOf(login).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void googleSignInRegistersAndLogsInTheAccount() throws Exception {
        // Puts a Google account on the shadow AccountManager so the sign-in screen has a row to
        // tap.
        shadowOf(AccountManager.get(global())).addAccount(new Account("kola.ade@gmail.com", "com.google"));
        NewLoginActivity login = open("2025550143");
        login.findViewById(R.id.school_login).performClick();
        // The Google button saves role 3 before the sign-in screen has answered.
        assertEquals("3", global().readrec("is_student_login"));
        answerFrom(login, SignInHubActivity.class, "kola.ade@gmail.com");
        // waitFor polls until some activity has been started, since MainActivity does not start at
        // once after the sign-in result.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        JSONObject user = server.find("users", "email", "kola.ade@gmail.com");
        // The stored password is the e-mail with "@12" before it and "34" after it, so the same
        // Google account always gives the same password.
        assertEquals("@12kola.ade@gmail.com34", user.getString("password"));
        assertEquals("Kola", user.getString("firstname"));
        // With no country chosen, +1 is put in front of the ten typed digits, both on the server
        // and in the phonenum record.
        assertEquals("+12025550143", user.getString("phone"));
        assertEquals("+12025550143", global().readrec("phonenum"));
        assertEquals("false", global().readrec("school_login"));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void googleSignInGoesOnWithANumberTooLongToParse() throws Exception {
        shadowOf(AccountManager.get(global())).addAccount(new Account("kola.ade@gmail.com", "com.google"));
        // Twenty-one digits are too long to parse as a phone number. The sign-in still goes on and
        // stores them with +1 in front.
        NewLoginActivity login = open("202555014320255501432");
        login.findViewById(R.id.school_login).performClick();
        answerFrom(login, SignInHubActivity.class, "kola.ade@gmail.com");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("+1202555014320255501432", server.find("users", "email", "kola.ade@gmail.com").getString("phone"));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void shortNumberOrFailedSignInFallsBackToManualLogin() {
        // Seven digits are too short, so the start button only shows a toast and starts nothing.
        NewLoginActivity login = open("1234567");
        login.findViewById(R.id.startbtn).performClick();
        assertEquals("Enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));

        ((EditText) login.findViewById(R.id.etPhoneNumber)).setText("2025550143");
        login.findViewById(R.id.startbtn).performClick();
        // Passing null taps no row, so the sign-in screen returns without an account.
        answerFrom(login, SignInHubActivity.class, null);   // no Google account on the device
        assertEquals("Could not connect to gmail", alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the failure dialog falls back to LoginActivity with school_login set to
        // "true".
        assertEquals("true", global().readrec("school_login"));
        assertEquals(LoginActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void phoneConfirmChecksTheNumberWithTheChosenCountryCode() {
        // Five digits fail the confirm button's check. The failure puts an error on the field
        // instead of starting verification.
        NewLoginActivity login = open("80312");
        login.btnSendConfirmationCode.performClick();
        assertEquals("Please enter valid phone number", login.etPhoneNumber.getError().toString());
        assertNull(nextStarted(login));

        login.findViewById(R.id.etCountryCode).performClick();
        answerFrom(login, CountryCodeActivity.class, "Nigeria (+234)");
        assertEquals("+234", ((EditText) login.findViewById(R.id.etCountryCode)).getText().toString());

        login.etPhoneNumber.setText("8031234567");
        login.btnSendConfirmationCode.performClick();
        Intent verify = nextStarted(login);
        assertEquals(VerificationCodeActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("8031234567", verify.getStringExtra("PhoneNumber"));
        // The verification screen gets the local number and the country code without its plus
        // sign: "+234" is passed as "234".
        assertEquals("234", verify.getStringExtra("PhoneCode"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void manualLoginOptionsSetTheirRole() {
        // A role left over from an earlier session must be overwritten by the menu choice, not
        // kept.
        global().saverec("is_student_login", "3");   // left by an individual's session
        NewLoginActivity login = open("");
        login.findViewById(R.id.manual).performClick();
        pick("Instructor Login");
        assertEquals("1", global().readrec("is_student_login"));
        assertEquals("true", global().readrec("school_login"));
        assertEquals(LoginActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        login.findViewById(R.id.manual).performClick();
        // Student login saves role 2 and sets school_login to "false". Which screen it starts is
        // not asserted here.
        pick("Student Login");
        assertEquals("2", global().readrec("is_student_login"));
        assertEquals("false", global().readrec("school_login"));
    }
}
