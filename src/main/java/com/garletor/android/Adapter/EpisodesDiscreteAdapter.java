/*
 * Binds a caller-owned list of EpisodesListItem entries to rows inflated from
 * episodes_discrete_item, showing each title and marking the selected entry by its text colour.
 * Selection is read from isSelected only when a row is bound. After changing the flags or the
 * list, the caller has to notify the adapter before rows show the change.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.R;
import com.garletor.android.TOs.EpisodesListItem;
import com.garletor.android.helper.func;

import java.lang.ref.WeakReference;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class EpisodesDiscreteAdapter extends RecyclerView.Adapter<EpisodesDiscreteAdapter.ViewHolder> {

    /**
     * Held weakly, so every colour lookup in onBindViewHolder resolves it through get() at bind
     * time.
     */
    public WeakReference<Context> contextRef;
    public List<EpisodesListItem> episodes;

    public EpisodesDiscreteAdapter(WeakReference<Context> contextRef, List<EpisodesListItem> episodes) {
        this.contextRef = contextRef;
        this.episodes = episodes;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The title passes through func.EnglishNum before it is shown.
        holder.titleView.setText(func.EnglishNum(episodes.get(position).getTitle()));
        // Only the title colour depends on selection: black when selected, grey_400 otherwise.
        // Both image backgrounds get white in either branch, so a recycled row always ends up with
        // the same backgrounds whatever it showed before.
        if (episodes.get(position).isSelected()) {
            holder.titleView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black));
            holder.rightImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
            holder.backImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.grey_400));
            holder.rightImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
            holder.backImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so items the caller adds or removes appear
        // once the adapter is notified.
        return episodes.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episodes_discrete_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView rightImage;
        public ImageView backImage;
        public AutofitTextView titleView;

        /**
         * Resolves the row's child views once, so each later bind reuses these references instead
         * of searching the layout again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ImageView leftImage = itemView.findViewById(R.id.left);
            rightImage = itemView.findViewById(R.id.right);
            backImage = itemView.findViewById(R.id.back);
            leftImage = itemView.findViewById(R.id.left);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
