// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the bandwidth meter type (MediaPlayer measures its own).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
