/*
 * Alert-button listener for a school-settings prompt. Choosing the positive button asks the
 * activity to prepare school settings and report to the stored listener. Cancelling finishes the
 * activity.
 */
package com.norvivia.app.brassheritage;

import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

class PrepareSchoolSettingsListener implements OnAlertButtonClickListener {
    final ManagedActivity activity;
    final OnActionCompleteListener onActionCompleteListener;
    PrepareSchoolSettingsListener(ManagedActivity activity, OnActionCompleteListener onActionCompleteListener) {
        this.activity = activity;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        activity.prepareSchoolSettings(onActionCompleteListener);

    }

    @Override
    public void onCancel() {

        activity.finish();
    }
}
