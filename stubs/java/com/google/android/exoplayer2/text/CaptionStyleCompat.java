/*
 * CaptionStyleCompat: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt
 * here. The colours, edge and typeface SubtitleView draws its text with. Written from the app's
 * callers, which pass edge type 0 (EDGE_TYPE_NONE).
 */
package com.google.android.exoplayer2.text;

import android.graphics.Color;
import android.graphics.Typeface;

public final class CaptionStyleCompat {

    public static final int EDGE_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;
    /**
     * ExoPlayer also names EDGE_TYPE_RAISED (3) and EDGE_TYPE_DEPRESSED (4); this stub stops at 2.
     */
    public static final int EDGE_TYPE_DROP_SHADOW = 2;

    /** White text on black, no window colour, no edge, default typeface. */
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK,
            Color.TRANSPARENT, EDGE_TYPE_NONE, Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
                              int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
