/*
 * Fills a RecyclerView with download choices, either movie links or TV episodes, picked by the
 * mediaType string given at construction. getItemCount and onBindViewHolder both branch on that
 * string: "movie" rows come from links, "tv" rows come from episodes, and any other value gives no
 * rows. updateData and updateEpisodes replace the contents of the held lists in place and then
 * redraw all rows.
 */
package com.garletor.android.Adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Entities.EpisodesTable;
import com.garletor.android.Entities.LinksTable;
import com.garletor.android.R;

import java.util.List;

public class DarkQualityRecyclerAdapter extends RecyclerView.Adapter<DarkQualityRecyclerAdapter.ViewHolder> {

    public List<LinksTable> links;
    public List<EpisodesTable> episodes;
    public String mediaType;


    public DarkQualityRecyclerAdapter(List<LinksTable> linksTables, List<EpisodesTable> episodesTables, String mType) {
        links = linksTables;
        episodes = episodesTables;
        mediaType = mType;
    }


    @Override
    public int getItemCount() {

        if (mediaType.equals("movie")){
            return links.size();
        } else if (mediaType.equals("tv")) {
            return episodes.size();
        }

        return 0;
    }

    /**
     * The list kept since construction is cleared and refilled rather than replaced, so the caller
     * that passed it in sees the new contents too. The new size is logged at error level first.
     */
    public void updateData(List<LinksTable> new_links) {
        Log.e("garletor" , "new data size : " + new_links.size());
        links.clear();
        links.addAll(new_links);
        notifyDataSetChanged();
    }

    /**
     * Uses the same in-place replacement as updateData, for the episode list.
     */
    public void updateEpisodes(List<EpisodesTable> new_episodes) {
        episodes.clear();
        episodes.addAll(new_episodes);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (mediaType.equals("movie")){
            holder.quality.setText(links.get(position).quality);
            holder.encoder.setText(links.get(position).encoder);
            holder.size.setText(links.get(position).size);

            // A link with type 2 shows the dubbing label and any other type hides it. Both
            // branches set visibility because a recycled row may still carry the state of an
            // earlier item.
            if(links.get(position).type == 2){
                holder.dubbing.setVisibility(View.VISIBLE);
            } else {
                holder.dubbing.setVisibility(View.INVISIBLE);
            }

            if (links.get(position).selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                // The check icon marks an entry whose selected flag is set. INVISIBLE rather than
                // GONE keeps the icon's space in the row.
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

        } else if (mediaType.equals("tv")) {
            holder.quality.setText(episodes.get(position).quality);
            // For episodes the codec goes into the encoder view and the format into the size view,
            // reusing the movie row layout.
            holder.encoder.setText(episodes.get(position).codec);
            holder.size.setText(episodes.get(position).format);

            if (episodes.get(position).selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            // Episodes mark dubbing with the string "D" rather than a number.
            if(episodes.get(position).type.equals("D")){
                holder.dubbing.setVisibility(View.VISIBLE);
            } else {
                holder.dubbing.setVisibility(View.INVISIBLE);
            }

        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dark_quality_list_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView dubbing;
        public TextView quality , encoder, size;
        public ImageView selectedIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            dubbing = itemView.findViewById(R.id.dubbing);
            quality = itemView.findViewById(R.id.q_quality);
            encoder = itemView.findViewById(R.id.q_encoder);
            size = itemView.findViewById(R.id.q_size);
            selectedIcon = itemView.findViewById(R.id.check);
            LinearLayout parent = itemView.findViewById(R.id.main_layout);
        }
    }
}
