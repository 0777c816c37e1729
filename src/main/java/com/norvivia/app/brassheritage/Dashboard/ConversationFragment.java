/*
 * Displays a screen whose start button only ever shows a "not permitted" alert with a single CLOSE
 * button. Both alert callbacks are empty, so closing the alert has no further effect, and
 * refreshing the fragment does nothing.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.view.View;

import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

public class ConversationFragment extends BaseFragment {
    @Override
    public void setUpView(View v) {
        View startBtn = v.findViewById(R.id.startbtn);
        startBtn.setOnClickListener((view) -> managedActivity.showAlert("You're not permitted to view assessments at this time", new OnAlertButtonClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSelect() {

            }
        }, "CLOSE"));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_conversation;
    }

    @Override
    public void refreshFragment() {

    }
}
