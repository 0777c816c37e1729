// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: a type in Player.EventListener.onTracksChanged (not sent by the stand-in player).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
