package com.norvivia.app.brassheritage.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager with a selectable page transition. Standard is the plain slide.
 */
public class JazzyViewPager extends ViewPager {
    public enum TransitionEffect {
        Standard
    }

    TransitionEffect transitionEffect = TransitionEffect.Standard;

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect transitionEffect) {
        this.transitionEffect = transitionEffect;
    }
}
