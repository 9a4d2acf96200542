/*
 * Cue: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. One subtitle
 * text. Written from the app's callers.
 */
package com.google.android.exoplayer2.text;

public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
