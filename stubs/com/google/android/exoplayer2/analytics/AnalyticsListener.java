// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the analytics events the app listens to (load completed, first frame rendered).
package com.google.android.exoplayer2.analytics;

import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

public interface AnalyticsListener {

    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    default void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    default void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
    }
}
