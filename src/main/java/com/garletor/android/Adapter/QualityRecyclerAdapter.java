/*
 * Lists the download options for one title, either movie links or TV episodes, depending on the
 * mediaType string given at construction. The count and the binding both branch on that string:
 * "movie" reads the links list, "tv" reads the episodes list, and any other value shows no rows.
 * The update methods replace the held list's contents in place and then redraw every row. Each
 * row's border marks the selected entry.
 */
package com.garletor.android.Adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Entities.EpisodesTable;
import com.garletor.android.Entities.LinksTable;
import com.garletor.android.R;

import java.util.List;

public class QualityRecyclerAdapter extends RecyclerView.Adapter<QualityRecyclerAdapter.ViewHolder>{
    public List<LinksTable> links;
    public List<EpisodesTable> episodes;
    public String mediaType;
    public QualityRecyclerAdapter(List<LinksTable> links, List<EpisodesTable> episodes, String mediaType) {
        this.links = links;
        this.episodes = episodes;
        this.mediaType = mediaType;
    }


    @Override
    public int getItemCount() {
        // mediaType must not be null, because equals is called on it. For a value such as
        // "series", the count is 0 and no row is ever bound.
        if (mediaType.equals("movie")) {
            return links.size();
        } else if (mediaType.equals("tv")) {
            return episodes.size();
        }
        return 0;
    }

    public void updateData(List<LinksTable> links){
        Log.e("garletor", "new data size : "+links.size());
        // Clears the held list and then copies the argument into it. The caller must pass a
        // different list instance, since clearing the same one would empty it first, and the held
        // list must be mutable.
        this.links.clear();
        this.links.addAll(links);
        notifyDataSetChanged();
    }

    public void updateEpisodes(List<EpisodesTable> episodes){
        this.episodes.clear();
        this.episodes.addAll(episodes);
        notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mediaType.equals("movie")) {

            holder.qualityText.setText(links.get(position).quality);
            holder.encoderText.setText(links.get(position).encoder);
            holder.sizeText.setText(links.get(position).size);

            // The plain background is set first and replaced only when the link is selected, so a
            // recycled row never keeps a previous row's blue stroke.
            holder.mainLayout.setBackgroundResource(R.drawable.gray_round_rect);
            if (links.get(position).selected) {
                holder.mainLayout.setBackgroundResource(R.drawable.gray_round_rect_blue_stroke);
            }


        } else if (mediaType.equals("tv")) {
            holder.qualityText.setText(episodes.get(position).quality);
            // For episodes, the middle and right fields show codec and format instead of encoder
            // and size.
            holder.encoderText.setText(episodes.get(position).codec);
            holder.sizeText.setText(episodes.get(position).format);

            if (episodes.get(position).selected) {
                holder.mainLayout.setBackgroundResource(R.drawable.gray_round_rect_blue_stroke);
            }else {
                holder.mainLayout.setBackgroundResource(R.drawable.gray_round_rect);
            }

        }


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quality_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the three text fields and the container once per inflated row, so binding does not
     * search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView qualityText,encoderText,sizeText;
        public LinearLayout mainLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            qualityText = itemView.findViewById(R.id.q_quality);
            encoderText = itemView.findViewById(R.id.q_encoder);
            sizeText = itemView.findViewById(R.id.q_size);
            mainLayout = itemView.findViewById(R.id.main_layout);
        }
    }
}
