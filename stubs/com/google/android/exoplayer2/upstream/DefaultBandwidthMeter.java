// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the bandwidth meter the app makes (MediaPlayer measures its own).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
