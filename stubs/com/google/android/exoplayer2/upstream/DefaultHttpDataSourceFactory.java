// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the http data source factory (MediaPlayer reads the URI itself).
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
