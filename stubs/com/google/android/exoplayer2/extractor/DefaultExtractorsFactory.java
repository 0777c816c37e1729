// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), not served: a type the app passes to ExtractorMediaSource (MediaPlayer picks its own extractors).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
