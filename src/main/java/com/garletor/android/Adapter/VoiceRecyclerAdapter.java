/*
 * Lists plain strings, one per voice_list_item row, setting each string unchanged as the row's
 * title text. The row count follows the size of the list given to the constructor. The adapter
 * keeps that list by reference, so changes to it need a notify call before they appear.
 */
package com.garletor.android.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.R;

import java.util.List;

public class VoiceRecyclerAdapter extends RecyclerView.Adapter<VoiceRecyclerAdapter.ViewHolder> {


    public List<String> items;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.voice_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public VoiceRecyclerAdapter(List<String> items) {
        this.items = items;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // No per-item state is applied, so binding only overwrites the text.
        holder.title.setText(items.get(position));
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
