/*
 * While paging is off, the pager neither handles touches nor intercepts them.
 */
package com.norvivia.app.brassheritage.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A JazzyViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class CustomViewPager extends JazzyViewPager {
    boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * Returning false here stops the pager from taking gestures, so its child views still receive
     * their touches while paging is disabled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
