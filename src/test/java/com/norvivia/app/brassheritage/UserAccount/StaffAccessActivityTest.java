/*
 * Tests the staff access screen, reached from the first entry of the app settings. An admin sees
 * the school's three staff accounts and sets one to disabled and back to active. Each change goes
 * through an options menu and two dialogs, and the test checks both the server row and the list
 * text. Admin accounts cannot be disabled, and a staff member who is not an admin is refused at
 * the settings entry.
 */
package com.norvivia.app.brassheritage.UserAccount;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Dashboard.AppSettingsActivity;
import com.norvivia.app.brassheritage.Events.UserRefreshEvent;
import com.norvivia.app.brassheritage.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class StaffAccessActivityTest extends AppTestCase {

    /** Taps "Staff Access" in the app settings of the signed-in school staff member. */
    private AppSettingsActivity tapStaffAccess(String email) throws Exception {
        signInAsTeacher(email);
        AppSettingsActivity settings = start(AppSettingsActivity.class, new Intent());
        ListView entries = settings.findViewById(R.id.listView);
        // getView builds the row for entry 0 directly and clicks it, without laying the ListView
        // out.
        entries.getAdapter().getView(0, null, entries).performClick();
        return settings;
    }

    private ListView openStaff() throws Exception {
        AppSettingsActivity settings = tapStaffAccess("principal@greenfield.example");
        Intent[] next = new Intent[1];
        // Polls until settings has started the next screen. The one-element array lets the lambda
        // hand out the intent it found.
        waitFor(() -> (next[0] = nextStarted(settings)) != null);
        ListView list = start(StaffAccessActivity.class, next[0]).findViewById(R.id.listView);
        // The list is ready once it holds all three staff rows.
        waitFor(() -> list.getCount() == 3);
        return list;
    }

    private void setStatus(ListView list, String option, String status) throws Exception {
        list.getAdapter().getView(0, null, list).performClick();
        pick(option);
        assertEquals("Are you sure you want to update this account?", alertText());
        press(BUTTON_POSITIVE);
        awaitAlert("Account updated successfully");
        press(BUTTON_POSITIVE);
        // Each update posts a sticky UserRefreshEvent. Removing it checks that it was posted and
        // keeps it out of the next update.
        assertNotNull(EventBus.getDefault().removeStickyEvent(UserRefreshEvent.class));
        // Row text is joined line by line: the name, then the role and the status, e.g. "TEACHER -
        // disabled" on the second line.
        waitFor(() -> texts(list.getAdapter().getView(0, null, list)).equals("Tunde Teacher\nTEACHER - " + status + "\n"));
        assertEquals(status, server.find("klacify_users", "email", "teacher@greenfield.example").getString("status"));
    }

    @Test
    public void anAdminDisablesAStaffAccountAndRestoresIt() throws Exception {
        ListView list = openStaff();
        setStatus(list, "Disable account", "disabled");
        setStatus(list, "Restore account", "active");
    }

    @Test
    public void adminAccountsAndNonAdminsAreTurnedAway() throws Exception {
        ListView list = openStaff();
        // Row 1 is the admin account of the signed-in principal.
        list.getAdapter().getView(1, null, list).performClick();
        pick("Disable account");
        assertEquals("This is an admin account and cannot be disabled", alertText());
        assertEquals("active", server.find("klacify_users", "email", "principal@greenfield.example").getString("status"));

        tapStaffAccess("teacher@greenfield.example");
        // The same settings entry refuses a staff member who is not an admin.
        awaitAlert("You do not access to this page");
    }
}
