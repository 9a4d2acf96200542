/*
 * PlayerView: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. A
 * FrameLayout with a SubtitleView child; no video is drawn, so the player it is given is not kept.
 * Written from the app's callers.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private final SubtitleView subtitleView;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignores the player; ExoPlayer's PlayerView attaches it and feeds its cues to the subtitle
     * view.
     */
    public void setPlayer(Player player) {
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }
}
