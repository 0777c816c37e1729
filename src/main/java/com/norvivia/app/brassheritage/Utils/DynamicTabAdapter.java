package com.norvivia.app.brassheritage.Utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvivia.app.brassheritage.ManagedActivity;

/**
 * A pager adapter with a fixed number of pages; the caller supplies each page's fragment and title.
 */
public abstract class DynamicTabAdapter extends FragmentStatePagerAdapter {
    ManagedActivity managedActivity;
    JazzyViewPager viewPager;
    int count;

    public DynamicTabAdapter(ManagedActivity managedActivity, FragmentManager fragmentManager, JazzyViewPager viewPager, int count) {
        super(fragmentManager);
        this.managedActivity = managedActivity;
        this.viewPager = viewPager;
        this.count = count;
    }

    @Override
    public abstract Fragment getItem(int position);

    @Override
    public abstract CharSequence getPageTitle(int position);

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a caller that changed a page's contents sees them reloaded.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
