/*
 * AdaptiveTrackSelection: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt
 * here. Only its Factory is used, holding the bandwidth meter it was given. Written from the app's
 * callers.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
