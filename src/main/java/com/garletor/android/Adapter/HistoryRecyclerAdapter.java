/*
 * Lists plain strings, each with a delete icon, and reports taps to two caller-supplied listeners
 * by list position. A tap on the delete icon goes to the delete listener, and a tap on the text
 * goes to the download listener. The adapter never changes the list itself, so the caller removes
 * entries and then notifies the adapter.
 */
package com.garletor.android.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Interfaces.OnDownloadBtnClickListener;
import com.garletor.android.Interfaces.OnSubtitleDeleteClicked;
import com.garletor.android.R;

import java.util.List;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder> {

    /**
     * Either listener may be null; that tap is then ignored.
     */
    public OnSubtitleDeleteClicked deleteListener;
    public OnDownloadBtnClickListener downloadListener;
    public List<String> items;

    public HistoryRecyclerAdapter(List<String> items, OnSubtitleDeleteClicked deleteListener, OnDownloadBtnClickListener downloadListener) {
        this.items = items;
        this.deleteListener = deleteListener;
        this.downloadListener = downloadListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.titleText.setText(items.get(position));
        // Both listeners capture the position passed to this bind, and each tap reports that index
        // to the caller.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) deleteListener.onDelete(position);
            }
        });
        // The title text itself is the download trigger; no separate button exists in the holder.
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadListener != null) downloadListener.onDownloadBtnClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads the caller's list directly.
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }

}
