/*
 * A fragment whose layout id is 0 and whose view setup and refresh hooks do nothing.
 */
package com.norvivia.app.brassheritage.Exams;

import android.view.View;

import com.norvivia.app.brassheritage.Utils.BaseFragment;

public class SubjectListFragment extends BaseFragment {


    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public void setUpView(View v) {

    }

    @Override
    public void refreshFragment() {

    }
}
