/*
 * MediaSource: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. A
 * type only. Written from the app's callers.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
