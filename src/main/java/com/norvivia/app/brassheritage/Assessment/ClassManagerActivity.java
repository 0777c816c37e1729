/*
 * Opens the class add/remove screen only after the school settings are fetched through
 * ActionUtil.getSchoolSettings. The returned string is wrapped in SchoolSettings, and a
 * SchoolClassFragment with an "auto_open" argument is loaded into the parent container. If the
 * fetch fails, the error callback does nothing and no fragment is loaded.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.os.Bundle;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.SchoolSettings;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;

public class ClassManagerActivity extends ManagedActivity {
    boolean isAutoOpen;
    SchoolSettings schoolSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manager);
        setTitle("Add/Remove Classes");
        isAutoOpen = getIntent().getBooleanExtra("auto_open", false);
        new ActionUtil(this).getSchoolSettings((schoolSettingsString -> {
            schoolSettings = new SchoolSettings((String) schoolSettingsString);
            SchoolClassFragment schoolClassFragment = new SchoolClassFragment();
            Bundle args = new Bundle();
            args.putBoolean("auto_open", true);
            schoolClassFragment.setArguments(args);
            loadFragment(schoolClassFragment, R.id.parent);
        }), true, false, (error -> {

        }));

    }

}
