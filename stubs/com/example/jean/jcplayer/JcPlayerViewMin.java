// Stand-in for the JcPlayer library (com.example.jean.jcplayer): the small player view, title and play/pause button without the seek bar.
package com.example.jean.jcplayer;

import android.content.Context;
import android.util.AttributeSet;

public class JcPlayerViewMin extends JcPlayerView {

    public JcPlayerViewMin(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar.setVisibility(GONE);
    }
}
