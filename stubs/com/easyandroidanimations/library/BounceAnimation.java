// Stand-in for AndroidViewAnimations' BounceAnimation (com.easyandroidanimations.library): drops the view in and bounces it with an ObjectAnimator.
package com.easyandroidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class BounceAnimation {
    private static final long DURATION = 500;
    private final View view;

    public BounceAnimation(View view) {
        this.view = view;
    }

    public void animate() {
        float drop = 40 * view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -drop, 0f);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(DURATION);
        animator.start();
    }
}
