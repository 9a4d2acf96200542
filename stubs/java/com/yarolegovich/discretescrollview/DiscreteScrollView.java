/*
 * Stand-in for DiscreteScrollView (not served by any registry here), written from the app's callers:
 * a RecyclerView with a LinearLayoutManager (horizontal, or vertical when the layout sets
 * dsv_orientation to 1) that keeps one item centred. Padding is set so the first and last items can
 * reach the centre, and a PagerSnapHelper snaps to one item (several on a fast fling when
 * setSlideOnFling(true)). The current item changes on scrollToPosition/smoothScrollToPosition (told
 * at once, or at the first layout if not laid out yet) and when a user scroll settles; each change
 * is told to the OnItemChangedListeners. The item transformer is applied to the children on every
 * layout and scroll.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The current position lives in currentItem and changes through scrollToPosition,
 * smoothScrollToPosition, a clamp in onLayout when the adapter shrinks, or the idle scroll
 * callback, which picks the child whose centre is nearest the view's centre. Each of these ends in
 * notifyCurrentItem, which tells listeners only when the position differs from notifiedItem, so
 * repeated layouts do not repeat the same call. After each non-empty layout the padding and
 * re-centring are posted to run later rather than applied during layout.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private static final int DEFAULT_FLING_THRESHOLD = 2100;

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private boolean slideOnFling = false;
    private int slideOnFlingThreshold = DEFAULT_FLING_THRESHOLD;
    private int currentItem = 0;
    private int notifiedItem = NO_POSITION;

    public DiscreteScrollView(@NonNull Context context) {
        this(context, null);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int orientation = HORIZONTAL;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("dsv_orientation".equals(attrs.getAttributeName(i)) && attrs.getAttributeIntValue(i, 0) == 1) {
                    orientation = VERTICAL;
                }
            }
        }
        layoutManager = new LinearLayoutManager(context, orientation, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);

        new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(LayoutManager lm, int velocityX, int velocityY) {
                int target = super.findTargetSnapPosition(lm, velocityX, velocityY);
                int velocity = layoutManager.getOrientation() == HORIZONTAL ? velocityX : velocityY;
                if (!slideOnFling || target == NO_POSITION || slideOnFlingThreshold <= 0
                        || Math.abs(velocity) < slideOnFlingThreshold) {
                    return target;
                }
                // One item per threshold of velocity; the pager snap already moved one.
                int extra = Math.abs(velocity) / slideOnFlingThreshold - 1;
                target += velocity > 0 ? extra : -extra;
                return Math.max(0, Math.min(lm.getItemCount() - 1, target));
            }
        }.attachToRecyclerView(this);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The snap helper may have started settling from this same idle callback.
                if (newState == SCROLL_STATE_IDLE && getScrollState() == SCROLL_STATE_IDLE) {
                    View centred = findCentredChild();
                    int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
                    if (position != NO_POSITION && position != currentItem) {
                        currentItem = position;
                        notifyCurrentItem();
                    }
                }
            }
        });
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformation();
    }

    public void setSlideOnFling(boolean result) {
        slideOnFling = result;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        slideOnFlingThreshold = threshold;
    }

    @Override
    public void scrollToPosition(int position) {
        int count = getItemCount();
        if (position < 0 || (count > 0 && position >= count)) {
            return;
        }
        currentItem = position;
        layoutManager.scrollToPositionWithOffset(position, 0);
        // Before the first layout (or while empty) the change is told at the next layout.
        if (isLaidOut() && count > 0) {
            notifyCurrentItem();
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        int count = getItemCount();
        if (position < 0 || position >= count) {
            return;
        }
        if (!isLaidOut() || getChildCount() == 0) {
            scrollToPosition(position);
            return;
        }
        currentItem = position;
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
        notifyCurrentItem();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getItemCount();
        if (count > 0) {
            if (currentItem >= count) {
                currentItem = count - 1;
                post(centreCurrentItem);
            }
            removeCallbacks(centreItemsPadding);
            post(centreItemsPadding);
            notifyCurrentItem();
        }
        applyItemTransformation();
    }

    private int getItemCount() {
        Adapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private boolean isHorizontal() {
        return layoutManager.getOrientation() == HORIZONTAL;
    }

    @SuppressWarnings("unchecked")
    private void notifyCurrentItem() {
        if (currentItem == notifiedItem) {
            return;
        }
        notifiedItem = currentItem;
        ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
        for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, currentItem);
        }
    }

    private View findCentredChild() {
        float centre = isHorizontal() ? getWidth() / 2f : getHeight() / 2f;
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = isHorizontal()
                    ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            float distance = Math.abs(childCentre - centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) {
            return;
        }
        float centre = isHorizontal() ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = isHorizontal() ? child.getWidth() : child.getHeight();
            if (size <= 0) {
                continue;
            }
            float childCentre = isHorizontal()
                    ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            itemTransformer.transformItem(child, (childCentre - centre) / size);
        }
    }

    private final Runnable centreCurrentItem = new Runnable() {
        @Override
        public void run() {
            layoutManager.scrollToPositionWithOffset(currentItem, 0);
        }
    };

    // Pads both ends by half of (view size - item size), so scrolling an item to the start puts it in
    // the centre and the first and last items can be centred too.
    private final Runnable centreItemsPadding = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() == 0) {
                return;
            }
            View child = getChildAt(0);
            boolean horizontal = isHorizontal();
            int size = horizontal ? getWidth() : getHeight();
            int childSize = horizontal ? child.getWidth() : child.getHeight();
            int pad = Math.max(0, (size - childSize) / 2);
            if (horizontal && (getPaddingLeft() != pad || getPaddingRight() != pad)) {
                setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                layoutManager.scrollToPositionWithOffset(currentItem, 0);
            } else if (!horizontal && (getPaddingTop() != pad || getPaddingBottom() != pad)) {
                setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
                layoutManager.scrollToPositionWithOffset(currentItem, 0);
            }
        }
    };
}
