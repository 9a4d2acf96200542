/*
 * A dialog for choosing subtitle text colour, background colour and text size, previewed live on a
 * SubtitleView showing a sample cue. Starting values come from SessionManager. Each slider
 * listener updates its field and restyles the preview, through createCaptionStyle for the colours.
 * Only the submit button writes the fields back before closing through PlayerActivity; the close
 * button leaves stored values as they were. Reset writes the defaults to storage and to the fields
 * at once.
 */
package com.garletor.android.view.Fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.garletor.android.R;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.view.Activity.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class TextAdjusterFragment extends BaseDialogFragment {
    public static String TAG = TextAdjusterFragment.class.getSimpleName();

    /**
     * These defaults are replaced in onCreateView by the stored values, and the reset button
     * writes the same defaults back.
     */
    public int foregroundColor = Color.WHITE;
    public int backgroundColor = Color.BLACK;
    public int textSize = 18;

    public SeekBar sizeSlider;
    public ColorSeekBar foregroundSlider, backgroundSlider;
    public SubtitleView subtitleView;

    public SessionManager sessionManager;

    /**
     * Rebuilt from the current fields on each call. The three zeros fill the window-colour,
     * edge-type and edge-colour parameters, meaning a transparent window and no edge. The font is
     * loaded from assets again on every call.
     */
    public final CaptionStyleCompat createCaptionStyle() {
        return new CaptionStyleCompat(foregroundColor, backgroundColor, 0, 0,
                0, Typeface.createFromAsset(contextRef.get().getAssets(), "iranyekan.ttf"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_adjuster_fragment, container, false);

        view.setTag(TAG);

        // Created here from contextRef, so sessionManager is null until the view exists.
        sessionManager = new SessionManager(contextRef);

        foregroundColor = sessionManager.getForegroundColor();
        backgroundColor = sessionManager.getBackgroundColor();
        textSize = sessionManager.getTextSize();

        sizeSlider = view.findViewById(R.id.size_slider);

        foregroundSlider = view.findViewById(R.id.foreground_slider);
        backgroundSlider = view.findViewById(R.id.background_slider);

        subtitleView = view.findViewById(R.id.subtitle_view);
        // A fixed sample cue gives the preview something to render.
        Cue text = new Cue("متن آزمایشی زیرنویس");
        List<Cue> texts = new ArrayList<>();
        texts.add(text);
        subtitleView.setCues(texts);

        // ignoring embedded styles
        subtitleView.setApplyEmbeddedFontSizes(false);
        subtitleView.setApplyEmbeddedStyles(false);

        foregroundSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                // Reads the colour back from the slider rather than using the callback's color
                // argument.
                foregroundColor = foregroundSlider.getColor(true);
                subtitleView.setStyle(createCaptionStyle());

            }
        });

        backgroundSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                backgroundColor = backgroundSlider.getColor(true);
                subtitleView.setStyle(createCaptionStyle());
            }
        });

        // Both sliders start at the stored colours.
        foregroundSlider.setColor(foregroundColor);
        backgroundSlider.setColor(backgroundColor);

        // Allows sizes from 0 to 100 sp.
        sizeSlider.setMax(100);
        // Called before the listener is attached, so it fires no callback; the explicit
        // setFixedTextSize further down applies the starting size to the preview.
        sizeSlider.setProgress(textSize);
        sizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the sp size, for example progress 24 gives 24 sp
                // text.
                subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
                textSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        view.findViewById(R.id.close_episodes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the host is not a PlayerActivity, the cast throws; the exception is printed
                // and the dialog stays open.
                try {
                    ((PlayerActivity) contextRef.get()).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only path that saves the user's edits; closing any other way discards them.
                sessionManager.setBackgroundColor(backgroundColor);
                sessionManager.setForegroundColor(foregroundColor);
                sessionManager.setTextSize(textSize);

                try {
                    ((PlayerActivity) contextRef.get()).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage changes immediately, so the defaults persist even if the user then
                // closes without submitting.
                sessionManager.setTextSize(18);
                sessionManager.setForegroundColor(Color.WHITE);
                sessionManager.setBackgroundColor(Color.BLACK);

                textSize = 18;
                foregroundColor = Color.WHITE;
                backgroundColor = Color.BLACK;

                // setProgress triggers onProgressChanged when the value changes, which resizes the
                // preview; if it is already 18, textSize and the preview are already 18.
                sizeSlider.setProgress(18);
                foregroundSlider.setColorBarPosition(100);
                backgroundSlider.setColorBarPosition(0);

                foregroundSlider.setAlphaBarPosition(0);
                backgroundSlider.setAlphaBarPosition(0);
            }
        });

        // Setting a listener makes the layout clickable, so taps on it are consumed here and go no
        // further.
        view.findViewById(R.id.sub_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }
}
