package com.norvivia.app.brassheritage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norvivia.app.brassheritage.Utils.InternetReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** Starts the replacement backend for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        InternetReader.host = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as a stored app account, leaving the records ManagedActivity.Login leaves (a start behind the login). */
    protected JSONObject signIn(String email, String role) throws JSONException {
        JSONObject user = new JSONObject(server.find("users", "email", email).toString());
        user.remove("password");
        global().saverec("login", user.toString());
        global().saverec("phone", email);
        global().saverec("password", server.find("users", "email", email).getString("password"));
        global().saverec("school_login", "false");
        global().saverec("is_student_login", role);
        return user;
    }

    /** Signs in as a school's staff member (Klacify account), as SchoolSelectionActivity's staff login leaves it. */
    protected JSONObject signInAsTeacher(String email) throws JSONException {
        JSONObject user = new JSONObject(server.find("klacify_users", "email", email).toString());
        user.remove("password");
        String login = new JSONArray().put(user).toString();
        global().saverec("login", login);
        global().saverec("klacify_login", login);
        global().saverec("phone", email);
        global().saverec("password", server.find("klacify_users", "email", email).getString("password"));
        global().saverec("school_login", "true");
        global().saverec("is_student_login", "1");
        global().saverec("current_school", server.find("schools", "id", user.getString("org_id")).toString());
        global().saverec("result_manager_id", user.getString("result_manager_id"));
        return user;
    }

    protected Global global() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (background HTTP replies are posted to it). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the visible TextViews (and Buttons) under the view, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
