/*
 * Checks the session check: when the server holds a different session for the user than the phone
 * saved, opening the lesson player posts a sticky forced-logout event and clears the stored
 * session token.
 */
package com.norvivia.app.brassheritage.LessonCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Events.ForcedLogOutEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The session check that the lesson player runs on resume (ManagedActivity.checkValidToken). */
public class SessionCheckTest extends AppTestCase {

    @Test
    public void aSessionReplacedOnAnotherDeviceIsLoggedOut() throws Exception {
        // Sticky events stay on the default bus between tests, and clearing them stops an earlier
        // logout event from ending the wait at once.
        EventBus.getDefault().removeAllStickyEvents();
        signIn("ada@students.example", "3");
        global().saveSessionToken("this-phone");
        // The server-side session now differs from the phone's "this-phone", which is the mismatch
        // the check must catch.
        server.find("users", "email", "ada@students.example").put("session", "another-phone");

        start(SmartLessonPlayerActivity.class, new Intent().putExtra("openfile", true)
                .putExtra("lessonid", "301").putExtra("path", "lesson.zip"));
        waitFor(() -> EventBus.getDefault().getStickyEvent(ForcedLogOutEvent.class) != null);
        // After logout the stored record for the session key is empty, and getSessionToken no
        // longer returns the phone's old value.
        assertEquals("", global().readrec("session_token"));
        assertNotEquals("this-phone", global().getSessionToken());
    }
}
