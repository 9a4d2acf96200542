/*
 * Player: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. It names
 * the playback states and the calls a player screen makes; nothing is decoded or drawn. Written
 * from the app's callers.
 */
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    /** Length of the media in milliseconds, or -1 while unknown. */
    long getDuration();

    void stop(boolean reset);

    void release();
}
