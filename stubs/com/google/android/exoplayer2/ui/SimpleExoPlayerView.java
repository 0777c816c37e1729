// Stand-in for ExoPlayer 2.11 UI (com.google.android.exoplayer2.ui), not served: the player view under its older name.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public final class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
