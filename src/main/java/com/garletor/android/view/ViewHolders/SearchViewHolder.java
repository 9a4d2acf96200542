/*
 * Holds the views of one search result row, looked up once by id so binding code can fill the
 * title, genres, year, rating, cover and trailer indicator directly.
 */
package com.garletor.android.view.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.garletor.android.R;

import me.grantland.widget.AutofitTextView;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    public AutofitTextView title;
    public AutofitTextView genres;
    public AutofitTextView year;
    public AutofitTextView rate;
    public RoundedImageView cover;
    public ImageView trailer_indicator;

    public SearchViewHolder (View itemView) {
        super (itemView);
        title = itemView.findViewById (R.id.title);
        // The genres field is read from the view with id "genre", in the singular.
        genres = itemView.findViewById (R.id.genre);
        year = itemView.findViewById (R.id.year);
        cover = itemView.findViewById (R.id.cover);
        rate = itemView.findViewById (R.id.rate);
        trailer_indicator = itemView.findViewById (R.id.trailer_indicator);
    }
}
