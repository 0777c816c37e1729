/*
 * Hosts a DMBrowserFragment in the R.id.parent container and sets the screen title; the fragment
 * is loaded after setContentView so that the container exists.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.os.Bundle;

import com.norvivia.app.brassheritage.Explore.DMBrowserFragment;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;

public class DMBrowserActivity extends ManagedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmbrowser);
        loadFragment(new DMBrowserFragment(), R.id.parent);
        setTitle("All Diction Courses");
    }
}
