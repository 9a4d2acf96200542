/*
 * Lists episodes with a title, a quality label, a play button and a download button, and passes
 * taps back to the caller as list positions. Each bind sets the play button's look, the download
 * button's visibility and the play label from whether the episode has a local file path. Rows
 * slide in from the left the first time each position is bound, tracked through
 * lastAnimatedPosition. Calling resetLastPosition lets every row animate again, for example before
 * a fresh list is shown.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Interfaces.OnEpisodeDownloadClickListener;
import com.garletor.android.Interfaces.OnEpisodePlayClickListener;
import com.garletor.android.R;
import com.garletor.android.TOs.EpisodesListItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class EpisodesRecyclerAdapter extends RecyclerView.Adapter<EpisodesRecyclerAdapter.ViewHolder> {

    /**
     * Held weakly and read only when an enter animation is loaded.
     */
    public WeakReference<Context> contextRef;
    /**
     * Either listener may be null; a tap on that button is then ignored.
     */
    public OnEpisodePlayClickListener playListener;
    public OnEpisodeDownloadClickListener downloadListener;
    public List<EpisodesListItem> episodes;

    public EpisodesRecyclerAdapter(WeakReference<Context> contextRef, List<EpisodesListItem> episodes, OnEpisodePlayClickListener playListener, OnEpisodeDownloadClickListener downloadListener) {

        this.contextRef = contextRef;
        this.playListener = playListener;
        this.downloadListener = downloadListener;
        this.episodes = episodes;
    }

    /**
     * After this, the next bind at any position counts as new, so rows animate again from the top.
     */
    public void resetLastPosition() {
        lastAnimatedPosition = -1;
    }

    /**
     * Highest position that has already run its enter animation; -1 means none yet.
     */
    public int lastAnimatedPosition = -1;

    private void runEnterAnimation(View view, int position) {
        // Only positions beyond the highest one already animated slide in, so scrolling back up or
        // rebinding a visible row does not replay the animation.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(contextRef.get(), android.R.anim.slide_in_left);
            animation.setInterpolator(new DecelerateInterpolator());
            // The delay grows by 50 ms per position: row 0 starts at once, row 4 after 200 ms, row
            // 20 after 1000 ms.
            animation.setStartOffset(position * 50);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.titleText.setText(episodes.get(position).getTitle());
        holder.qualityText.setText(episodes.get(position).getQuality());
        // The listener captures the position passed to this bind, and the tap reports that index
        // to the caller.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) playListener.onEpisodeClicked(position);
            }
        });
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadListener != null) downloadListener.onEpisodeClicked(position);
            }
        });
        // A non-null, non-empty file path counts as a local copy: the play button gets the filled
        // background with a white tint, download is hidden and the offline label is shown.
        // Otherwise it gets the grey outline with a black tint, download is visible and the online
        // label is shown. Both branches set every one of these properties, so a recycled row keeps
        // nothing from its previous episode.
        if (episodes.get(position).getFile_path() != null && !episodes.get(position).getFile_path().equals("")) {
            holder.playButton.setBackgroundResource(R.drawable.play_btn_bg);
            holder.playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            holder.downloadButton.setVisibility(View.GONE);
            holder.playOnlineText.setText("پخش آفلاین");
        } else {
            holder.playButton.setBackgroundResource(R.drawable.oval_stroke_gray);
            holder.playButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.playOnlineText.setText("پخش آنلاین");
        }

        // Runs after the row holds its new content, so the slide-in shows the current episode.
        runEnterAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView playButton;
        public ImageView downloadButton;
        public TextView titleText;
        public TextView qualityText;
        public TextView playOnlineText;

        /**
         * Resolves the five child views once; binding then reuses these references.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            playButton = itemView.findViewById(R.id.play);
            downloadButton = itemView.findViewById(R.id.download);
            titleText = itemView.findViewById(R.id.title);
            qualityText = itemView.findViewById(R.id.quality);
            playOnlineText = itemView.findViewById(R.id.play_online);
        }
    }
}
