/*
 * Adds item click and long-click callbacks to a RecyclerView through one helper per view, stored
 * in the view's tag under R.id.item_click_support. When a child view attaches to the window, the
 * helper sets its shared listeners on it. On a click, those listeners turn the clicked view into
 * its adapter position and call the registered callback. addTo reuses an existing helper, and
 * removeFrom detaches it.
 */
package com.garletor.android.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.R;

@SuppressWarnings("unused")
public class ItemClickSupport {
    public final RecyclerView recyclerView;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;


    /**
     * Resolves the adapter position at click time, so the position stays correct after items move.
     * It can be RecyclerView.NO_POSITION while the adapter has pending updates.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClicked(recyclerView, holder.getAdapterPosition(), v);
            }
            // Returns false when no listener is set, so the long press is not consumed.
            return false;
        }
    };

    public RecyclerView.OnChildAttachStateChangeListener attachStateListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    /**
     * Stores itself in the view's tag and registers as an attach listener. addTo calls this only
     * when no helper is present yet.
     */
    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    /**
     * Returns the helper already in the tag if there is one, so repeated calls share a single set
     * of listeners.
     */
    public static ItemClickSupport addTo(RecyclerView view) {

        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);

        if (support == null) {
            support = new ItemClickSupport(view);
        }

        return support;
    }

    /**
     * Stops listener setup for children that attach later and clears the tag. Listeners already
     * set on attached children stay in place. Returns null if no helper was added.
     */
    public static ItemClickSupport removeFrom(RecyclerView view) {

        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);

        if (support != null) {

            view.removeOnChildAttachStateChangeListener(support.attachStateListener);
            view.setTag(R.id.item_click_support, null);
        }

        return support;
    }

    /**
     * Returns this for chaining, for example addTo(list).setOnItemClickListener(listener).
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        return this;
    }


    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

}
