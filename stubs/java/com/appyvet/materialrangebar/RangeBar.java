/*
 * Stand-in for Material RangeBar (not served by any registry here), written from the app's callers:
 * a horizontal bar of ticks from tickStart to tickEnd every tickInterval, with two pins. Dragging a
 * pin moves it to the nearest tick (the left pin never passes the right one); setting or dragging the
 * pins tells the listener the pin indices and tick values ("7", or "7.5" when not whole).
 */
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private boolean drawTicks = true;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private OnRangeBarChangeListener listener;

    // 0 = no pin held, 1 = left pin, 2 = right pin
    private int draggedPin = 0;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeBar(Context context) {
        this(context, null);
    }

    /**
     * Only View reads attrs here. The library's RangeBar also reads its own tick, pin and colour
     * attributes from XML, so layout values for those have no effect in this stub.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * density);
        activePaint.setColor(Color.parseColor("#6A1B9A"));
        activePaint.setStrokeWidth(3 * density);
        pinPaint.setColor(Color.parseColor("#6A1B9A"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        resetPins();
    }

    public void setDrawTicks(boolean drawTicks) {
        this.drawTicks = drawTicks;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** Puts the pins on the ticks nearest to the given values and tells the listener. */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Here values outside the tick range are clamped to the end ticks and reversed pins are
        // swapped. The library instead throws IllegalArgumentException for a pin value outside
        // tickStart to tickEnd.
        int left = indexOf(leftPinValue);
        int right = indexOf(rightPinValue);
        if (left > right) {
            int t = left;
            left = right;
            right = t;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        notifyListener();
    }

    private int getTickCount() {
        // In this stub an interval of zero or less, or an end before the start, yields a single
        // tick. The library's tick setters instead throw IllegalArgumentException when fewer than
        // two ticks would result.
        if (tickInterval <= 0 || tickEnd < tickStart) {
            return 1;
        }
        return (int) Math.floor((tickEnd - tickStart) / tickInterval + 1e-4) + 1;
    }

    private void resetPins() {
        leftIndex = 0;
        rightIndex = getTickCount() - 1;
        invalidate();
    }

    private int indexOf(float value) {
        int index = tickInterval <= 0 ? 0 : Math.round((value - tickStart) / tickInterval);
        return Math.max(0, Math.min(getTickCount() - 1, index));
    }

    private String valueAt(int index) {
        float value = tickStart + index * tickInterval;
        if (value == (float) Math.rint(value)) {
            return String.valueOf((long) Math.rint(value));
        }
        return String.valueOf(value);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueAt(leftIndex), valueAt(rightIndex));
        }
    }

    private float pinRadius() {
        return 8 * density;
    }

    private float barLeft() {
        return getPaddingLeft() + pinRadius() * 2;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - pinRadius() * 2;
    }

    private float xOf(int index) {
        int count = getTickCount();
        if (count <= 1) {
            return barLeft();
        }
        return barLeft() + (barRight() - barLeft()) * index / (count - 1);
    }

    private int nearestIndex(float x) {
        int count = getTickCount();
        float width = barRight() - barLeft();
        if (count <= 1 || width <= 0) {
            return 0;
        }
        int index = Math.round((x - barLeft()) / width * (count - 1));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.65f;
        canvas.drawLine(barLeft(), y, barRight(), y, linePaint);
        if (drawTicks) {
            for (int i = 0; i < getTickCount(); i++) {
                canvas.drawCircle(xOf(i), y, 2 * density, linePaint);
            }
        }
        float leftX = xOf(leftIndex);
        float rightX = xOf(rightIndex);
        canvas.drawLine(leftX, y, rightX, y, activePaint);
        canvas.drawCircle(leftX, y, pinRadius(), pinPaint);
        canvas.drawCircle(rightX, y, pinRadius(), pinPaint);
        float textY = y - pinRadius() - 4 * density;
        canvas.drawText(valueAt(leftIndex), leftX, textY, textPaint);
        if (rightIndex != leftIndex) {
            canvas.drawText(valueAt(rightIndex), rightX, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftDistance = Math.abs(x - xOf(leftIndex));
                float rightDistance = Math.abs(x - xOf(rightIndex));
                if (leftDistance < rightDistance || (leftDistance == rightDistance && x < xOf(leftIndex))) {
                    draggedPin = 1;
                } else {
                    draggedPin = 2;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                movePin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    movePin(x);
                }
                draggedPin = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void movePin(float x) {
        int index = nearestIndex(x);
        boolean changed = false;
        if (draggedPin == 1) {
            index = Math.min(index, rightIndex);
            changed = index != leftIndex;
            leftIndex = index;
        } else if (draggedPin == 2) {
            index = Math.max(index, leftIndex);
            changed = index != rightIndex;
            rightIndex = index;
        }
        if (changed) {
            invalidate();
            notifyListener();
        }
    }
}
