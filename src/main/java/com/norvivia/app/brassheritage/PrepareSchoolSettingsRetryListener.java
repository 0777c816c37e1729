/*
 * Alert-button listener for retrying school-settings preparation. The positive button calls
 * prepareSchoolSettings again with the same completion listener. Cancelling finishes the activity
 * instead of leaving it without settings.
 */
package com.norvivia.app.brassheritage;

import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

class PrepareSchoolSettingsRetryListener implements OnAlertButtonClickListener {
    final ManagedActivity activity;
    final OnActionCompleteListener onActionCompleteListener;
     PrepareSchoolSettingsRetryListener(ManagedActivity activity, OnActionCompleteListener onActionCompleteListener){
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
