/*
 * TrackSelection: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. A
 * type only (with its Factory). Written from the app's callers.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
