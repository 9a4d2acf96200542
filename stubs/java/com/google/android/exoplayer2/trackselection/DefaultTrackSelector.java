/*
 * DefaultTrackSelector: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt
 * here. It holds the selection factory it was given and selects nothing. Written from the app's
 * callers.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
