/*
 * Stand-in for LinearTimePicker's LinearTimePickerView (not served by any registry here), written
 * from the app's callers: a line from 0:00 to 23:45 with a handle showing the picked time. Touching
 * or dragging along the line moves the handle in 15-minute steps. getHour() is the hour of day and
 * getMinutes() the minute within that hour (0, 15, 30 or 45), as TimeRangePickerDialog combines
 * them ("hour:minute"). showTutorial() shows a one-line hint above the line until the first touch.
 */
package com.steamcrafted.lineartimepicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class LinearTimePickerView extends View {

    private static final int STEP_MINUTES = 15;
    private static final int STEPS = 24 * 60 / STEP_MINUTES; // 96 steps: 0:00 .. 23:45

    private int step = 0;
    private boolean tutorial = false;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LinearTimePickerView(Context context) {
        this(context, null);
    }

    public LinearTimePickerView(Context context, AttributeSet attrs) {
        // Only View itself reads attrs here, so the library's own XML attributes for colours have
        // no effect in this stub, unlike LinearTimePicker, which reads them; colours can be set
        // only through the setters below.
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
        activeLinePaint.setColor(Color.BLACK);
        activeLinePaint.setStrokeWidth(3 * density);
        handlePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        hintPaint.setColor(Color.GRAY);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public int getHour() {
        return step * STEP_MINUTES / 60;
    }

    public int getMinutes() {
        return step * STEP_MINUTES % 60;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setActiveLineColor(int color) {
        activeLinePaint.setColor(color);
        invalidate();
    }

    public void setHandleBackgroundColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    public void showTutorial() {
        tutorial = true;
        invalidate();
    }

    private float handleRadius() {
        return 22 * density;
    }

    private float lineLeft() {
        return getPaddingLeft() + handleRadius();
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - handleRadius();
    }

    private float handleX() {
        return lineLeft() + (lineRight() - lineLeft()) * step / (STEPS - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (96 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.6f;
        float x = handleX();
        canvas.drawLine(lineLeft(), y, lineRight(), y, linePaint);
        canvas.drawLine(lineLeft(), y, x, y, activeLinePaint);
        // A short mark every hour along the line.
        for (int hour = 0; hour < 24; hour++) {
            float hx = lineLeft() + (lineRight() - lineLeft()) * (hour * 60 / STEP_MINUTES) / (STEPS - 1);
            canvas.drawLine(hx, y - 4 * density, hx, y + 4 * density, linePaint);
        }
        canvas.drawCircle(x, y, handleRadius(), handlePaint);
        String label = getHour() + ":" + (getMinutes() < 10 ? "0" + getMinutes() : String.valueOf(getMinutes()));
        canvas.drawText(label, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        if (tutorial) {
            canvas.drawText("\u2190  \u2192", getWidth() / 2f, y - handleRadius() - 8 * density, hintPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tutorial = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        float width = lineRight() - lineLeft();
        if (width <= 0) {
            return;
        }
        int newStep = Math.round((x - lineLeft()) / width * (STEPS - 1));
        newStep = Math.max(0, Math.min(STEPS - 1, newStep));
        if (newStep != step) {
            step = newStep;
            invalidate();
        }
    }
}
