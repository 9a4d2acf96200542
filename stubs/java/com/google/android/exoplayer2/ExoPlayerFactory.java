/*
 * ExoPlayerFactory: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here.
 * newSimpleInstance gives a SimpleExoPlayer that keeps state only. Written from the app's callers.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context, trackSelector);
    }
}
