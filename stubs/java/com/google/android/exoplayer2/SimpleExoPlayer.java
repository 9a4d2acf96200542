/*
 * SimpleExoPlayer: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here.
 * It only keeps the player's state (media source, play-when-ready, volume, playback state,
 * position); no media is read, decoded or shown, so a prepared source stays READY at the position
 * last set and its duration is unknown (-1). Written from the app's callers.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public class SimpleExoPlayer implements Player {

    private final TrackSelector trackSelector;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private float volume = 1f;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private boolean released;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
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
        playbackState = mediaSource != null ? STATE_READY : STATE_IDLE;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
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
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public long getDuration() {
        return -1;
    }

    /** Goes back to IDLE; reset also drops the source and the position. */
    @Override
    public void stop(boolean reset) {
        playbackState = STATE_IDLE;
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
