/*
 * Shows a list of season titles, colouring the selected one green and the rest blue. Selection
 * lives in each SeasonListItem's selected flag, so the caller changes the flags and notifies the
 * adapter to recolour rows. The adapter itself keeps no selection state.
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
import com.garletor.android.TOs.SeasonListItem;
import com.garletor.android.helper.func;

import java.lang.ref.WeakReference;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SeasonsDiscreteAdapter extends RecyclerView.Adapter<SeasonsDiscreteAdapter.ViewHolder> {

    public WeakReference<Context> contextRef;
    public List<SeasonListItem> items;


    public SeasonsDiscreteAdapter(WeakReference<Context> contextRef, List<SeasonListItem> items) {
        this.contextRef = contextRef;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Reads the item through holder.getAdapterPosition() rather than the position argument,
        // and passes the title through func.EnglishNum before showing it.
        holder.titleText.setText(func.EnglishNum(items.get(holder.getAdapterPosition()).getTitle()));

        if (items.get(holder.getAdapterPosition()).isSelected()){
            // Both branches set the text colour, so a recycled holder that was selected does not
            // keep the green text.
            holder.titleText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.yek_green_text));
            // The right and back images always get the same background colour: green when
            // selected, blue otherwise.
            holder.rightImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(),R.color.yek_green_3));
            holder.backImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(),R.color.yek_green_3));
        }else {
            holder.titleText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
            holder.rightImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(),R.color.yek_blue_2));
            holder.backImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(),R.color.yek_blue_2));
        }


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached, since
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seasons_discrete_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the two coloured images and the auto-fitting title text that binding sets for each
     * row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView rightImage,backImage;
        public AutofitTextView titleText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ImageView leftImage = itemView.findViewById(R.id.left);
            rightImage = itemView.findViewById(R.id.right);
            backImage = itemView.findViewById(R.id.back);
            leftImage = itemView.findViewById(R.id.left);
            titleText = itemView.findViewById(R.id.title);

        }
    }
}
