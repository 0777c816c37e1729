// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the data source factory for files, content and http(s) (MediaPlayer reads them itself).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
