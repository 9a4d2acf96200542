/*
 * Player: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. It names
 * the calls a player screen makes; nothing is decoded or drawn. Written from the app's callers.
 */
package com.google.android.exoplayer2;

public interface Player {

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    long getCurrentPosition();

    void stop(boolean reset);

    void release();
}
