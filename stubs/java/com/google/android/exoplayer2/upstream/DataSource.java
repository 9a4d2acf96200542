/*
 * DataSource: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. A
 * type only (with its Factory), as the app hands a factory to ExtractorMediaSource.Factory.
 * Written from the app's callers.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
