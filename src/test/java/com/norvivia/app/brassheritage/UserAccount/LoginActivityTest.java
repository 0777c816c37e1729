/*
 * Robolectric tests for the manual login screen as NewLoginActivity leaves it, with the
 * "school_login" record choosing the target. "false" checks students by phone or email and stores
 * the reply under "login"; "true" checks staff on the school platform and stores "klacify_login"
 * and the password. The helper writes that record, starts the screen and submits; awaitMain then
 * expects the dashboard to start and the login screen to finish. Wrong details raise an alert,
 * empty fields a toast, and neither stores a login.
 */
package com.norvivia.app.brassheritage.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /** Opens the manual login as NewLoginActivity leaves it and logs in with these details. */
    private LoginActivity logIn(String schoolLogin, String id, String password) {
        // Must be written before the screen starts, so the submit is checked against the chosen
        // platform.
        global().saverec("school_login", schoolLogin);
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_email)).setText(id);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private void awaitMain(LoginActivity login) {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void storedUserLogsInWithPhoneOrEmail() {
        // A phone number is accepted in the email field, and the number is also saved under
        // "phone".
        awaitMain(logIn("false", "08030000012", "adapass"));
        assertTrue(global().readrec("login").contains("\"firstname\":\"Ada\""));
        assertEquals("08030000012", global().readrec("phone"));

        // A second login in the same test replaces the stored "login" record with Ben's.
        awaitMain(logIn("false", "ben@students.example", "benpass"));
        assertTrue(global().readrec("login").contains("\"firstname\":\"Ben\""));
    }

    @Test
    public void staffLogInToTheSchoolPlatform() {
        awaitMain(logIn("true", "teacher@greenfield.example", "teachpass"));
        assertTrue(global().readrec("klacify_login").contains("\"firstname\":\"Tunde\""));
        // School logins also keep the plain password in the global store.
        assertEquals("teachpass", global().readrec("password"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        LoginActivity login = logIn("false", "ada@students.example", "wrong");
        awaitAlert("Incorrect login details");
        assertEquals("", global().readrec("login"));

        // The student's password against the teacher's account is refused, and no school login is
        // stored.
        logIn("true", "teacher@greenfield.example", "adapass");
        awaitAlert("Incorrect login details");
        assertEquals("", global().readrec("klacify_login"));

        login = logIn("false", "", "adapass");
        assertEquals("Enter your e-mail or phone number", ShadowToast.getTextOfLatestToast());
        login = logIn("false", "ada@students.example", "");
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());
        // An always-true condition, so this only passes through waitFor's own processing before
        // checking that no screen was started.
        waitFor(() -> true);
        assertNull(nextStarted(login));
        assertEquals("", global().readrec("login"));
    }
}
