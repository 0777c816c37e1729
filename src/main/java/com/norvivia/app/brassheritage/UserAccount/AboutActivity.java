/*
 * Screen that hosts a UserProfileFragment in its R.id.parent container, loaded once when the
 * activity is created.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.os.Bundle;

import com.norvivia.app.brassheritage.Dashboard.UserProfileFragment;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;

public class AboutActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        loadFragment(new UserProfileFragment(), R.id.parent);
    }
}
