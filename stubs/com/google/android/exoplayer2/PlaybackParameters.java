// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: a type in Player.EventListener; the stand-in player never changes speed or pitch, so it never sends one.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
