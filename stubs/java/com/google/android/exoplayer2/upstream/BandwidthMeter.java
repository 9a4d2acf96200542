/*
 * BandwidthMeter: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. A
 * type only. Written from the app's callers.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
