/*
 * Shows a list of seasons as cards, one per SeasonListItem, with each title passed through
 * func.FarsiNum and the selected item drawn highlighted. RecyclerView calls onCreateViewHolder to
 * inflate season_list_item rows and onBindViewHolder to fill them from items. Selection is read
 * from each item's isSelected flag. The adapter never changes that flag, so callers set it on the
 * items and then notify the adapter.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.R;
import com.garletor.android.TOs.SeasonListItem;
import com.garletor.android.helper.func;

import java.lang.ref.WeakReference;
import java.util.List;

public class SeasonsRecyclerAdapter extends RecyclerView.Adapter<SeasonsRecyclerAdapter.ViewHolder> {


    /**
     * Kept by reference, not copied, so changes the caller makes to this list show only after a
     * notify call.
     */
    public List<SeasonListItem> items;
    /**
     * Dereferenced on every bind to read resources, so the referenced context must still be alive
     * whenever rows are bound.
     */
    public WeakReference<Context> contextRef;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.season_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public SeasonsRecyclerAdapter(@NonNull WeakReference<Context> contextRef, List<SeasonListItem> items) {
        this.contextRef = contextRef;
        this.items = items;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(func.FarsiNum(items.get(position).getTitle()));
        // Both branches set the background, text colour and elevation, because a recycled holder
        // keeps whatever the previous item left on it.
        if (items.get(position).isSelected()) {
            holder.title.setBackgroundResource(R.drawable.genre_gradient_blue);
            holder.title.setTextColor(Color.WHITE);
            holder.card.setCardElevation(contextRef.get().getResources().getDimension(R.dimen._4sdp));
        } else {
            holder.title.setBackgroundResource(R.drawable.blue_rounded_stroke);
            holder.title.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.yek_blue_2));
            holder.card.setCardElevation(0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public CardView card;

        public ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            title = itemView.findViewById(R.id.title);
        }
    }
}
