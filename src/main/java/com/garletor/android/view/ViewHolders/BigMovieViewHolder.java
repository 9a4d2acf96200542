/*
 * Holds the views of one large movie card, found once by id so binding code can set the cover,
 * title, genres, rating and language text, gradient overlay and trailer indicator without new
 * lookups.
 */
package com.garletor.android.view.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.garletor.android.R;

import me.grantland.widget.AutofitTextView;

public class BigMovieViewHolder extends RecyclerView.ViewHolder {
    public RoundedImageView cover;
    public AutofitTextView genres;
    public AutofitTextView title;
    public AutofitTextView rating_and_language;
    public CardView card;
    public ImageView gradient;
    public ImageView trailer_indicator;
    public BigMovieViewHolder(View itemView) {
        super (itemView);
        card = itemView.findViewById (R.id.card);
        title = itemView.findViewById (R.id.title);
        genres = itemView.findViewById (R.id.genres);
        rating_and_language = itemView.findViewById (R.id.rating_and_language);
        cover = itemView.findViewById (R.id.cover);
        // The gradient field is bound to the black_gradient_overlay view in the item layout.
        gradient = itemView.findViewById (R.id.black_gradient_overlay);
        // findViewById returns null for any id missing from the inflated layout, leaving that
        // field null.
        trailer_indicator = itemView.findViewById (R.id.trailer_indicator);
    }
}
