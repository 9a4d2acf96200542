/*
 * SubtitleView: a plain stand-in for the ExoPlayer player/renderer, which is not rebuilt here. A
 * FrameLayout that shows the current cues' text in a TextView at its bottom centre, in the
 * CaptionStyleCompat colours (foreground, background behind the text, window colour over the view,
 * outline or drop shadow edge, typeface) and the fixed text size given. With embedded styles off
 * the cue text is shown plain; with embedded font sizes off, size spans are dropped. Written from
 * the app's callers.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.List;

public class SubtitleView extends FrameLayout {

    private final TextView textView;
    private List<Cue> cues = new ArrayList<>();
    private boolean applyEmbeddedStyles = true;
    private boolean applyEmbeddedFontSizes = true;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // 18sp is only this stub's default; ExoPlayer's SubtitleView sizes text as a fraction of
        // the view height until setFixedTextSize is called.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setStyle(CaptionStyleCompat.DEFAULT);
        updateText();
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues != null ? new ArrayList<>(cues) : new ArrayList<Cue>();
        updateText();
    }

    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        this.applyEmbeddedStyles = applyEmbeddedStyles;
        updateText();
    }

    public void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes) {
        this.applyEmbeddedFontSizes = applyEmbeddedFontSizes;
        updateText();
    }

    public void setStyle(CaptionStyleCompat style) {
        textView.setTextColor(style.foregroundColor);
        textView.setBackgroundColor(style.backgroundColor);
        setBackgroundColor(style.windowColor);
        textView.setTypeface(style.typeface);
        switch (style.edgeType) {
            case CaptionStyleCompat.EDGE_TYPE_OUTLINE:
                textView.setShadowLayer(2f, 0f, 0f, style.edgeColor);
                break;
            case CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW:
                textView.setShadowLayer(2f, 2f, 2f, style.edgeColor);
                break;
            // Raised and depressed edge types get no edge here, though ExoPlayer draws them.
            default:
                textView.setShadowLayer(0f, 0f, 0f, 0);
                break;
        }
    }

    /** The text size in the given TypedValue unit, e.g. COMPLEX_UNIT_SP. */
    public void setFixedTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    private void updateText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Cue cue : cues) {
            if (cue == null || TextUtils.isEmpty(cue.text)) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            if (applyEmbeddedStyles) {
                text.append(cue.text);
            } else {
                text.append(cue.text.toString());
            }
        }
        if (!applyEmbeddedFontSizes) {
            for (Object span : text.getSpans(0, text.length(), AbsoluteSizeSpan.class)) {
                text.removeSpan(span);
            }
            for (Object span : text.getSpans(0, text.length(), RelativeSizeSpan.class)) {
                text.removeSpan(span);
            }
        }
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
