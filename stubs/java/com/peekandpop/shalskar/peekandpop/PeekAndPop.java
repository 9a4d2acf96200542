/*
 * Stand-in for PeekAndPop (not served by any registry here), written from the app's callers.
 * The peek layout is inflated once (getPeekView() works before any peek). A long press on a view
 * registered with addLongClickView shows the peek view as an overlay over the activity's content
 * and calls onPeek(view, position). While the same finger stays down, moving over a
 * hold-and-release view (found by id in the peek view, hit-tested on screen) calls onHold when
 * entering it and onLeave when leaving it; lifting the finger calls onRelease if over one, then the
 * peek is dismissed and onPop(view, position) is called. A tap on the overlay also dismisses it.
 */
package com.peekandpop.shalskar.peekandpop;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class PeekAndPop {

    public interface OnGeneralActionListener {
        void onPeek(View longClickView, int position);

        void onPop(View longClickView, int position);
    }

    public interface OnHoldAndReleaseListener {
        void onHold(View view, int position);

        void onLeave(View view, int position);

        void onRelease(View view, int position);
    }

    public static class Builder {
        private final Activity activity;
        private int peekLayoutId;
        private ViewGroup parentViewGroup;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder peekLayout(int peekLayoutId) {
            this.peekLayoutId = peekLayoutId;
            return this;
        }

        public Builder parentViewGroupToDisallowTouchEvents(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public PeekAndPop build() {
            if (peekLayoutId == 0) {
                throw new IllegalArgumentException("No peekLayoutId specified.");
            }
            return new PeekAndPop(this);
        }
    }

    private final Activity activity;
    private final ViewGroup parentViewGroup;
    private final FrameLayout overlay;
    private final View peekView;
    private final List<Integer> holdAndReleaseIds = new ArrayList<>();
    private final WeakHashMap<View, Integer> longClickPositions = new WeakHashMap<>();

    private OnGeneralActionListener onGeneralActionListener;
    private OnHoldAndReleaseListener onHoldAndReleaseListener;
    private boolean animateFling = true;
    private boolean blurBackground = true;

    private View peekingView;
    private int peekingPosition = -1;
    private View currentHoldView;

    protected PeekAndPop(Builder builder) {
        activity = builder.activity;
        parentViewGroup = builder.parentViewGroup;
        overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        peekView = LayoutInflater.from(activity).inflate(builder.peekLayoutId, overlay, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) peekView.getLayoutParams();
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        overlay.addView(peekView, params);
        peekView.setVisibility(View.GONE);
    }

    public View getPeekView() {
        return peekView;
    }

    public void setAnimateFling(boolean animateFling) {
        // In this stub the flag is only stored and nothing reads it, so the peek view never gets a
        // fling animation, unlike PeekAndPop, where this setting decides whether the peek view is
        // animated away on a fling.
        this.animateFling = animateFling;
    }

    /** The background behind the peek is dimmed when true, left clear when false. */
    public void setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
    }

    public void addHoldAndReleaseView(int id) {
        holdAndReleaseIds.add(id);
    }

    public void setOnGeneralActionListener(OnGeneralActionListener onGeneralActionListener) {
        this.onGeneralActionListener = onGeneralActionListener;
    }

    public void setOnHoldAndReleaseListener(OnHoldAndReleaseListener onHoldAndReleaseListener) {
        this.onHoldAndReleaseListener = onHoldAndReleaseListener;
    }

    /**
     * Registers a view to peek on long press. Registering the same (recycled) view again replaces
     * its position.
     */
    public void addLongClickView(View view, int position) {
        longClickPositions.put(view, position);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Integer pos = longClickPositions.get(v);
                peek(v, pos == null ? -1 : pos);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (peekingView != v) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        updateHoldView(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        updateHoldView(event.getRawX(), event.getRawY());
                        if (currentHoldView != null && onHoldAndReleaseListener != null) {
                            onHoldAndReleaseListener.onRelease(currentHoldView, peekingPosition);
                        }
                        pop();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pop();
                        break;
                }
                // The view's own handling still runs; after a long press it performs no click.
                return false;
            }
        });
    }

    private void peek(View longClickView, int position) {
        if (peekingView != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        peekingView = longClickView;
        peekingPosition = position;
        currentHoldView = null;
        if (parentViewGroup != null) {
            parentViewGroup.requestDisallowInterceptTouchEvent(true);
        }
        // The dim is a fixed translucent black, so in this stub the background is never actually
        // blurred, unlike PeekAndPop, which draws a blurred image of the content behind the peek
        // view.
        overlay.setBackgroundColor(blurBackground ? Color.argb(0xB0, 0, 0, 0) : Color.TRANSPARENT);
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.bringToFront();
        peekView.setVisibility(View.VISIBLE);
        if (onGeneralActionListener != null) {
            onGeneralActionListener.onPeek(longClickView, position);
        }
    }

    private void pop() {
        if (peekingView == null) {
            return;
        }
        View longClickView = peekingView;
        int position = peekingPosition;
        peekingView = null;
        peekingPosition = -1;
        currentHoldView = null;
        if (parentViewGroup != null) {
            parentViewGroup.requestDisallowInterceptTouchEvent(false);
        }
        peekView.setVisibility(View.GONE);
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        if (onGeneralActionListener != null) {
            onGeneralActionListener.onPop(longClickView, position);
        }
    }

    private void updateHoldView(float rawX, float rawY) {
        View hit = null;
        for (int id : holdAndReleaseIds) {
            View candidate = peekView.findViewById(id);
            if (candidate != null && candidate.isShown() && contains(candidate, rawX, rawY)) {
                hit = candidate;
                break;
            }
        }
        if (hit == currentHoldView) {
            return;
        }
        View left = currentHoldView;
        currentHoldView = hit;
        if (onHoldAndReleaseListener != null) {
            if (left != null) {
                onHoldAndReleaseListener.onLeave(left, peekingPosition);
            }
            if (hit != null) {
                onHoldAndReleaseListener.onHold(hit, peekingPosition);
            }
        }
    }

    private static boolean contains(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }
}
