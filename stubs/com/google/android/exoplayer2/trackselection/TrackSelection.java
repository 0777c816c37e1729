// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the track selection factory type (MediaPlayer selects its own tracks).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
