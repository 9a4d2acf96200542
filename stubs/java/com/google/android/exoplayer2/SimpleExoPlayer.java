/*
 * SimpleExoPlayer: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here.
 * It only keeps the player's state (media source, play-when-ready, position); no media is read,
 * decoded, shown or heard, so a prepared source stays at the position last set. Written from the
 * app's callers.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public class SimpleExoPlayer implements Player {

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private long positionMs;
    private boolean released;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
    }

    /** Takes the source to play; resetPosition starts it from 0. Ignored after release. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        if (resetPosition || resetState) {
            positionMs = 0;
        }
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** No sound is played, so the volume is not kept. */
    public void setVolume(float volume) {
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    /** Reset drops the source and the position. */
    @Override
    public void stop(boolean reset) {
        if (reset) {
            mediaSource = null;
            positionMs = 0;
        }
    }

    @Override
    public void release() {
        stop(true);
        released = true;
    }
}
