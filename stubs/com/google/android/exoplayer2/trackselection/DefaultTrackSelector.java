// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the track selector the app makes (MediaPlayer selects its own tracks).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
