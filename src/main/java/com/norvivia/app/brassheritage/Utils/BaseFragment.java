package com.norvivia.app.brassheritage.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norvivia.app.brassheritage.ManagedActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * A fragment that inflates getLayout() and hands the view to setUpView. managedActivity and root are set
 * before setUpView runs. A layout of 0 gives no view. A fragment with @Subscribe methods receives its
 * events while started (a sticky one on starting).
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

    @Override
    public void onStart() {
        super.onStart();
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // no @Subscribe methods
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
