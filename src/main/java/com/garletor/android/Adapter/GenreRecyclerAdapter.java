/*
 * Shows genre names over coloured gradient backgrounds, one row per GenresTable entry. The
 * background of each row is picked by its position from a fixed table of drawables built in the
 * constructor. Binding reads the name field straight from the list, so the caller's list must be
 * in place before rows are bound.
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

import com.garletor.android.Entities.GenresTable;
import com.garletor.android.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class GenreRecyclerAdapter extends RecyclerView.Adapter<GenreRecyclerAdapter.ViewHolder> {

    /**
     * Holds 42 drawable ids: six gradients in the fixed order violet, orange, blue, pink, yellow,
     * green, repeated seven times.
     */
    public int[] gradients;
    public List<GenresTable> genres;

    public GenreRecyclerAdapter(WeakReference<Context> contextRef, List<GenresTable> genres) {
        this.genres = genres;
        // The repeated order makes neighbouring rows differ in colour and makes the pattern
        // restart every six rows.
        this.gradients = new int[]{
                R.drawable.genre_gradient_violet,
                R.drawable.genre_gradient_orange,
                R.drawable.genre_gradient_blue,
                R.drawable.genre_gradient_pink,
                R.drawable.genre_gradient_yellow,
                R.drawable.genre_gradient_green,
                R.drawable.genre_gradient_violet,
                R.drawable.genre_gradient_orange,
                R.drawable.genre_gradient_blue,
                R.drawable.genre_gradient_pink,
                R.drawable.genre_gradient_yellow,
                R.drawable.genre_gradient_green,
                R.drawable.genre_gradient_violet,
                R.drawable.genre_gradient_orange,
                R.drawable.genre_gradient_blue,
                R.drawable.genre_gradient_pink,
                R.drawable.genre_gradient_yellow,
                R.drawable.genre_gradient_green,
                R.drawable.genre_gradient_violet,
                R.drawable.genre_gradient_orange,
                R.drawable.genre_gradient_blue,
                R.drawable.genre_gradient_pink,
                R.drawable.genre_gradient_yellow,
                R.drawable.genre_gradient_green,
                R.drawable.genre_gradient_violet,
                R.drawable.genre_gradient_orange,
                R.drawable.genre_gradient_blue,
                R.drawable.genre_gradient_pink,
                R.drawable.genre_gradient_yellow,
                R.drawable.genre_gradient_green,
                R.drawable.genre_gradient_violet,
                R.drawable.genre_gradient_orange,
                R.drawable.genre_gradient_blue,
                R.drawable.genre_gradient_pink,
                R.drawable.genre_gradient_yellow,
                R.drawable.genre_gradient_green,
                R.drawable.genre_gradient_violet,
                R.drawable.genre_gradient_orange,
                R.drawable.genre_gradient_blue,
                R.drawable.genre_gradient_pink,
                R.drawable.genre_gradient_yellow,
                R.drawable.genre_gradient_green,
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.titleText.setText(genres.get(position).name);
        // The position indexes the table directly. For example, position 0 gets violet, position 7
        // is the second entry of the second cycle and gets orange, and position 41, the last
        // entry, gets green.
        holder.backgroundImage.setBackgroundResource(gradients[position]);
    }

    @Override
    public int getItemCount() {
        // The count follows the list, not the gradient table.
        return genres.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView backgroundImage;

        /**
         * Finds the title and the background view once per holder, so each bind only updates their
         * content.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            backgroundImage = itemView.findViewById(R.id.bg);
        }
    }
}
