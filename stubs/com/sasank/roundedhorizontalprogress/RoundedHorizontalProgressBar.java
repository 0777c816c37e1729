// Stand-in for RoundedHorizontalProgressBar (com.sasank.roundedhorizontalprogress): a horizontal ProgressBar with rounded track and bar.
package com.sasank.roundedhorizontalprogress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

public class RoundedHorizontalProgressBar extends ProgressBar {
    private final GradientDrawable track = new GradientDrawable();
    private final GradientDrawable bar = new GradientDrawable();

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float radius = 8 * getResources().getDisplayMetrics().density;
        track.setCornerRadius(radius);
        bar.setCornerRadius(radius);
        setProgressColors(Color.LTGRAY, Color.DKGRAY);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
        setIndeterminate(false);
    }

    public void setProgressColors(int backgroundColor, int progressColor) {
        track.setColor(backgroundColor);
        bar.setColor(progressColor);
        invalidate();
    }
}
