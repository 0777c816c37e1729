// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: what a player is prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /**
     * What the stand-in player hands to MediaPlayer.
     */
    Uri getUri();
}
