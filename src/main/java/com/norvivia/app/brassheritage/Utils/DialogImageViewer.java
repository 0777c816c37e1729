/*
 * Builds its whole view in code in the constructor: a black frame holding a centred, fitted image
 * and, optionally, a caption pinned to the bottom. The image then loads through Glide after the
 * dialog's content is set.
 */
package com.norvivia.app.brassheritage.Utils;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvivia.app.brassheritage.ManagedActivity;

/**
 * Shows a web image full screen on black, with loadingRes (0 = none) while it loads. With
 * showFullName the image's file name is shown under it. A tap anywhere closes the dialog.
 */
public class DialogImageViewer extends Dialog {

    public DialogImageViewer(ManagedActivity managedActivity, String url, boolean showFullName, int loadingRes) {
        // The system full-screen black theme removes the title bar and status bar, so the frame
        // covers the whole screen.
        super(managedActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        FrameLayout root = new FrameLayout(managedActivity);
        root.setBackgroundColor(Color.BLACK);

        ImageView imageView = new ImageView(managedActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (showFullName) {
            TextView name = new TextView(managedActivity);
            name.setTextColor(Color.WHITE);
            name.setPadding(24, 24, 24, 24);
            // The caption is the last segment of the URL's path, for example "band.jpg" for a URL
            // ending in "/photos/band.jpg".
            name.setText(Uri.parse(url).getLastPathSegment());
            root.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        // Both the frame and the image get a listener, so a tap closes the dialog whichever of the
        // two views takes it.
        root.setOnClickListener(v -> dismiss());
        imageView.setOnClickListener(v -> dismiss());
        setContentView(root);

        RequestOptions options = new RequestOptions();
        // 0 is not a valid resource id, so it means no placeholder; the empty options then change
        // nothing.
        if (loadingRes != 0) {
            options = options.placeholder(loadingRes);
        }
        // Glide.with(activity) ties the request to the activity's lifecycle, and the load finishes
        // asynchronously after the constructor returns.
        Glide.with(managedActivity).load(url).apply(options).into(imageView);
    }
}
