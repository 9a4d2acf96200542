/*
 * Shows SimpleListItem titles in auto-fitting text views. A selected item gets a gradient row
 * background with white text, and any other item a gray rounded rectangle with dark gray text.
 * Selection state lives in each item. deselectAll clears every flag and redraws all rows, while
 * setting a new selection is left to the caller.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.R;
import com.garletor.android.TOs.SimpleListItem;

import java.lang.ref.WeakReference;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SimpleChooserAdapter extends RecyclerView.Adapter<SimpleChooserAdapter.ViewHolder> {
    public List<SimpleListItem> items;
    /**
     * Read only in the unselected branch of onBindViewHolder, where looking up the text colour
     * needs a live context.
     */
    public WeakReference<Context> contextRef;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chooser_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public SimpleChooserAdapter(@NonNull WeakReference<Context> contextRef, List<SimpleListItem> items) {
        this.contextRef = contextRef;
        this.items = items;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        // Here the background goes on the layout around the title, not on the title itself. Each
        // branch resets both properties so recycled holders do not keep the previous look.
        if (items.get(position).isSelected()) {
            holder.title.setTextColor(Color.WHITE);
            holder.layout.setBackgroundResource(R.drawable.genre_gradient_blue);
        } else {
            holder.title.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.grey_800));
            holder.layout.setBackgroundResource(R.drawable.gray_round_rect);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public AutofitTextView title;
        public FrameLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    public void deselectAll() {
        // Example: with three items where the second is selected, the loop sets all three to
        // false, and notifyDataSetChanged rebinds every visible row in the gray style.
        for (int i=0;i<items.size();i++) items.get(i).setSelected(false);
        notifyDataSetChanged();
    }
}
