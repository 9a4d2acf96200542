/*
 * DefaultBandwidthMeter: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt
 * here. It measures nothing. Written from the app's callers.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
