/*
 * Robolectric test that the profile tab shows the admin options button only to admins. It follows
 * that button to the options list, whose "Manage Admins" entry opens the agent list in ADMIN role.
 * The profile helper signs in, opens the dashboard and switches to the profile tab before
 * returning the button.
 */
package com.norvivia.app.brassheritage.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdminOptionsActivityTest extends AppTestCase {

    private View adminButtonOnProfile(String email) throws Exception {
        signIn(email, "3");
        MainActivity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        // Idling the main looper lets the tab switch finish so the button can be found in the view
        // tree.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.admin_options);
    }

    @Test
    public void adminsOpenTheAdminOptionsFromTheProfileAndReachManageAdmins() throws Exception {
        assertEquals(View.GONE, adminButtonOnProfile("ada@students.example").getVisibility());

        View admin = adminButtonOnProfile("admin@brass.example");
        assertEquals(View.VISIBLE, admin.getVisibility());
        admin.performClick();
        // The click starts the options screen from the dashboard, so the intent is read from the
        // application's started-activity queue.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AdminOptionsActivity options = start(AdminOptionsActivity.class, next);
        ListView entries = options.findViewById(R.id.listView);
        assertEquals("General Assessments\nView All Schools\nManage Admins\n", texts(entries));
        // The child at index 2 is "Manage Admins", the third entry in the list checked above.
        entries.getChildAt(2).performClick();
        next = nextStarted(options);
        // Manage Admins opens the agent list with role "ADMIN" rather than a separate screen.
        assertEquals(AllAgentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ADMIN", next.getStringExtra("role"));
    }
}
