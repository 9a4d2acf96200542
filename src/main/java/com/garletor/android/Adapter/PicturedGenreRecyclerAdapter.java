/*
 * Shows genres as picture tiles with titles. Each image loads through one Glide manager whose
 * default placeholder is the violet gradient. A genre's selected flag switches its title
 * background between a blue and a black rounded gradient, so a change in selection shows up only
 * when the item is bound again.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.garletor.android.R;
import com.garletor.android.TOs.GenreListItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class PicturedGenreRecyclerAdapter extends RecyclerView.Adapter<PicturedGenreRecyclerAdapter.ViewHolder> {
    /**
     * Shared with the caller and indexed directly by position when binding.
     */
    public List<GenreListItem> genres;
    public RequestManager glideManager;

    public PicturedGenreRecyclerAdapter(WeakReference<Context> contextRef, List<GenreListItem> genreListItems) {
        genres = genreListItems;
        // The context is read only here. The request manager built from it is reused for every
        // bind.
        glideManager = Glide.with(contextRef.get()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.genre_gradient_violet));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
        }
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(genres.get(position).getTitle());
        // An empty image URL cancels a load still pending for a recycled holder and sets the
        // gradient directly, which also replaces any image left in it.
        if (genres.get(position).getImage().equals("")) {
            glideManager.clear(holder.image);
            holder.image.setImageResource(R.drawable.genre_gradient_violet);
        } else {
            // Starting a new load into the same view replaces any request still pending there, and
            // the placeholder shows until the image arrives.
            glideManager.load(genres.get(position).getImage()).into(holder.image);
        }

        // Both branches set a background, so a recycled title never keeps the look of the item it
        // showed before.
        if (genres.get(position).isSelected()) {
            holder.title.setBackgroundResource(R.drawable.blue_gradient_round_all);
        } else {
            holder.title.setBackgroundResource(R.drawable.black_gradient_round_all);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pictured_genre_list_item, parent, false);
        return new ViewHolder(view);
    }
}
