/*
 * Stand-in for ColorSeekBar (not served by any registry here), written from the app's callers:
 * a colour bar over an alpha bar. The colour bar runs over positions 0..100 through a fixed list of
 * colours: black at 0, then a hue gradient (red, orange, yellow, green, cyan, blue, violet,
 * magenta), grey, and white at 100. The alpha bar runs over positions 0..255, 0 being opaque
 * (alpha = 255 - position).
 * Touching a bar moves its position; every position change (touch or setter) tells the listener.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    // Eleven stops, one every 10 positions, so each listed colour sits exactly on a position.
    private static final int[] COLORS = {
            Color.BLACK, Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            0xFF8000FF, Color.MAGENTA, Color.GRAY, Color.WHITE
    };
    private static final int MAX_COLOR_POSITION = 100;
    private static final int MAX_ALPHA_POSITION = 255;

    private int colorBarPosition = 0;
    private int alphaBarPosition = 0;
    private OnColorChangeListener listener;

    // 0 = none, 1 = colour bar, 2 = alpha bar
    private int touchedBar = 0;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // Only View itself reads attrs here, so the library's own XML attributes (such as its
        // colour seeds, max position or alpha bar setting) have no effect in this stub, unlike
        // ColorSeekBar, which reads them from the layout.
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorBarPosition(int position) {
        colorBarPosition = Math.max(0, Math.min(MAX_COLOR_POSITION, position));
        changed();
    }

    public void setAlphaBarPosition(int position) {
        alphaBarPosition = Math.max(0, Math.min(MAX_ALPHA_POSITION, position));
        changed();
    }

    /** Selects the colour bar position whose colour is nearest to the given colour, and its alpha. */
    public void setColor(int color) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int position = 0; position <= MAX_COLOR_POSITION; position++) {
            int c = colorAt(position);
            long dr = Color.red(c) - Color.red(color);
            long dg = Color.green(c) - Color.green(color);
            long db = Color.blue(c) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = position;
            }
        }
        colorBarPosition = best;
        alphaBarPosition = MAX_ALPHA_POSITION - Color.alpha(color);
        changed();
    }

    public int getColor(boolean withAlpha) {
        int color = colorAt(colorBarPosition);
        if (!withAlpha) {
            return color;
        }
        return Color.argb(MAX_ALPHA_POSITION - alphaBarPosition, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static int colorAt(int position) {
        float unit = position / (float) MAX_COLOR_POSITION * (COLORS.length - 1);
        int index = Math.min((int) unit, COLORS.length - 2);
        float fraction = unit - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onColorChangeListener(colorBarPosition, alphaBarPosition, getColor(true));
        }
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float rowHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private int positionAt(float x, int max) {
        float width = barRight() - barLeft();
        if (width <= 0) {
            return 0;
        }
        int position = Math.round((x - barLeft()) / width * max);
        return Math.max(0, Math.min(max, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (56 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = barLeft();
        float right = barRight();
        if (right <= left) {
            return;
        }
        float row = rowHeight();
        float barHeight = Math.min(row / 2f, 8 * density);

        float colorY = getPaddingTop() + row / 2f;
        int[] stops = new int[MAX_COLOR_POSITION + 1];
        for (int i = 0; i <= MAX_COLOR_POSITION; i++) {
            stops[i] = colorAt(i);
        }
        barPaint.setShader(new LinearGradient(left, 0, right, 0, stops, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(left, colorY - barHeight / 2, right, colorY + barHeight / 2), barHeight / 2, barHeight / 2, barPaint);
        canvas.drawCircle(left + (right - left) * colorBarPosition / MAX_COLOR_POSITION, colorY, thumbRadius(), thumbPaint);

        float alphaY = getPaddingTop() + row * 1.5f;
        int opaque = getColor(false);
        barPaint.setShader(new LinearGradient(left, 0, right, 0, opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(left, alphaY - barHeight / 2, right, alphaY + barHeight / 2), barHeight / 2, barHeight / 2, barPaint);
        canvas.drawCircle(left + (right - left) * alphaBarPosition / MAX_ALPHA_POSITION, alphaY, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedBar = event.getY() < getPaddingTop() + rowHeight() ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                touchedBar = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchedBar = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        if (touchedBar == 1) {
            int position = positionAt(x, MAX_COLOR_POSITION);
            if (position != colorBarPosition) {
                colorBarPosition = position;
                changed();
            }
        } else if (touchedBar == 2) {
            int position = positionAt(x, MAX_ALPHA_POSITION);
            if (position != alphaBarPosition) {
                alphaBarPosition = position;
                changed();
            }
        }
    }
}
