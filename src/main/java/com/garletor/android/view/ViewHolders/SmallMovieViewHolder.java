/*
 * Holds the cover, title, rating and quality views of one small movie card, found once by id when
 * the holder is created.
 */
package com.garletor.android.view.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.garletor.android.R;

import me.grantland.widget.AutofitTextView;

public class SmallMovieViewHolder extends RecyclerView.ViewHolder {
    public RoundedImageView cover;
    public AutofitTextView title;
    /**
     * Rating and quality are plain TextViews; only the title is an AutofitTextView.
     */
    public TextView rate;
    public TextView quality;
    public SmallMovieViewHolder(View itemView) {
        super (itemView);
        title = itemView.findViewById (R.id.title);
        rate = itemView.findViewById (R.id.rate);
        quality = itemView.findViewById (R.id.quality);
        cover = itemView.findViewById (R.id.cover);
    }
}
