/*
 * Displays SubtitleListItem titles in auto-fitting text views inflated from row_yeksub.
 * RecyclerView asks getItemCount for the number of rows and creates holders through
 * onCreateViewHolder. It then fills each holder with onBindViewHolder, which reads only the item's
 * title.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.R;
import com.garletor.android.TOs.SubtitleListItem;

import java.lang.ref.WeakReference;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class YeksubRecyclerAdapter extends RecyclerView.Adapter<YeksubRecyclerAdapter.YeksubViewHolder> {
    public List<SubtitleListItem> items;

    public YeksubRecyclerAdapter(WeakReference<Context> contextRef, List<SubtitleListItem> items) {
        this.items = items;
    }

    public static class YeksubViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a recycled row does not repeat findViewById.
         */
        public AutofitTextView title;

        public YeksubViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    @Override
    public int getItemCount() {
        // items must be non-null before the RecyclerView first asks for a count, since size() is
        // called on it directly.
        return items.size();
    }

    @NonNull
    @Override
    public YeksubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_yeksub, parent, false);
        YeksubViewHolder vh = new YeksubViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull YeksubViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
    }

}
