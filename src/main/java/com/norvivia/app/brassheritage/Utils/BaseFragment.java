package com.norvivia.app.brassheritage.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norvivia.app.brassheritage.ManagedActivity;

/**
 * A fragment that inflates getLayout() and hands the view to setUpView. managedActivity and root are set
 * before setUpView runs. A layout of 0 gives no view.
 */
public abstract class BaseFragment extends Fragment {
    public ManagedActivity managedActivity;
    public View root;

    public abstract int getLayout();

    public abstract void setUpView(View root);

    public abstract void refreshFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        managedActivity = (ManagedActivity) getActivity();
        root = getLayout() == 0 ? null : inflater.inflate(getLayout(), container, false);
        setUpView(root);
        return root;
    }
}
