/*
 * TrackSelector: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here.
 * The type ExoPlayerFactory takes. Written from the app's callers.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
