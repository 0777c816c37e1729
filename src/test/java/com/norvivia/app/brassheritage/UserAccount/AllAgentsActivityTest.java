/*
 * Robolectric tests for promoting and demoting admins from the agent list opened in ADMIN role.
 * Each test opens the list with one existing admin and taps add, which asks for an email. It then
 * checks the confirmation and result alerts, the list count and the user's role on the fake
 * server. The cases are a full add-then-remove, an unknown email, and an account deleted between
 * the lookup and the upgrade.
 */
package com.norvivia.app.brassheritage.UserAccount;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.junit.Test;

public class AllAgentsActivityTest extends AppTestCase {

    private ListView openAdmins() throws Exception {
        signIn("admin@brass.example", "3");
        // The "role" extra picks which accounts are listed; "ADMIN" also gives the title "All
        // Admins".
        AllAgentsActivity agents = start(AllAgentsActivity.class, new Intent().putExtra("role", "ADMIN"));
        assertEquals("All Admins", agents.getTitle().toString());
        ListView list = agents.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 1);
        // The row is built straight from the adapter, so its text is checked without waiting for
        // the list's layout.
        assertEquals("1. Grace Admin\n", texts(list.getAdapter().getView(0, null, list)));
        // Leaves the add prompt open, so each test starts by answering it with an email.
        shadowOf(agents).clickMenuItem(R.id.action_add);
        return list;
    }

    @Test
    public void anAdminIsAddedByEmailAndRemovedAgain() throws Exception {
        ListView list = openAdmins();
        answer("ada@students.example");
        awaitAlert("Make Ada Obi an admin?");
        press(BUTTON_POSITIVE);
        awaitAlert("Account upgraded successfully");
        waitFor(() -> list.getCount() == 2);
        // Confirming writes role "ADMIN" to the user on the server, and the list reloads to two.
        assertEquals("ADMIN", server.find("users", "email", "ada@students.example").getString("role"));

        list.getAdapter().getView(1, null, list).performClick();
        // The menu labels the action "Remove as agent" even in the admin list; removing sets the
        // role back to "USER".
        pick("Remove as agent");
        assertEquals("Remove Ada Obi as agent?", alertText());
        press(BUTTON_POSITIVE);
        awaitAlert("Account downgraded successfully");
        waitFor(() -> list.getCount() == 1);
        assertEquals("USER", server.find("users", "email", "ada@students.example").getString("role"));
    }

    @Test
    public void anUnknownEmailIsNotFoundAndNothingChanges() throws Exception {
        ListView list = openAdmins();
        answer("nobody@students.example");
        awaitAlert("Could not find any account with that email address");
        assertEquals(1, list.getCount());
        assertEquals(1, server.where("users", "role", "ADMIN").length());
    }

    @Test
    public void anAccountDeletedBeforeTheUpgradeShowsTheServersAnswer() throws Exception {
        ListView list = openAdmins();
        answer("ada@students.example");
        awaitAlert("Make Ada Obi an admin?");
        // The account is deleted after the lookup found it, so the upgrade request meets a missing
        // user and the server's answer is shown as is.
        server.remove("users", "email", "ada@students.example");
        press(BUTTON_POSITIVE);
        awaitAlert("Could not find user");
        assertEquals(1, list.getCount());
    }
}
