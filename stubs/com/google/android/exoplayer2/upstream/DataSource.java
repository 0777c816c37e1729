// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: the data source factory type (MediaPlayer reads files, content and http(s) URIs itself).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
