// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the adaptive track selection factory (MediaPlayer selects its own tracks).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
