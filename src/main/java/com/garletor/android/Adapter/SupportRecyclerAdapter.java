/*
 * Renders support conversation messages as chat bubbles, one per SupportTable row, showing its
 * content text. The sender field picks the side and colour. A value of 1 gives a gray bubble
 * pushed to the right, and any other value gives a yellow bubble pushed to the left.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Entities.SupportTable;
import com.garletor.android.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SupportRecyclerAdapter extends RecyclerView.Adapter<SupportRecyclerAdapter.ViewHolder> {


    /**
     * Rows are shown in list order; the adapter neither sorts nor copies them.
     */
    public List<SupportTable> items;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public SupportRecyclerAdapter(@NonNull WeakReference<Context> contextRef, List<SupportTable> items) {
        this.items = items;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(items.get(position).content);
        // Gravity is written in both branches because a recycled holder would otherwise keep the
        // side of the message it showed before.
        if (items.get(position).sender == 1) {
            holder.title.setBackgroundResource(R.drawable.gray_very_round);
            // The cast needs the title view's parent in support_list_item to be a FrameLayout; any
            // other parent would make this line throw ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.title.getLayoutParams();
            layoutParams.gravity=Gravity.RIGHT;
            holder.title.setLayoutParams(layoutParams);
        } else {
            holder.title.setBackgroundResource(R.drawable.yellow_very_round);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.title.getLayoutParams();
            layoutParams.gravity=Gravity.LEFT;
            holder.title.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
