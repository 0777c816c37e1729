// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the load event types in AnalyticsListener.onLoadCompleted.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {

    final class LoadEventInfo {
    }

    final class MediaLoadData {
    }
}
