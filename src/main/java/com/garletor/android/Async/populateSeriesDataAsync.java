/*
 * Builds the episode list for one season of one post by reading episode rows from ObjectBox in the
 * background, then hands the result to a listener on the main thread. Rows that share an episode
 * number are merged into a single list item. That item's quality lists every matching row's
 * quality, and its file path comes from func.findEpisode.
 */
package com.garletor.android.Async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garletor.android.Entities.EpisodesTable;
import com.garletor.android.Entities.EpisodesTable_;
import com.garletor.android.Interfaces.OnSeriesPopulatedListener;
import com.garletor.android.TOs.EpisodesListItem;
import com.garletor.android.helper.func;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class populateSeriesDataAsync extends AsyncTask<String, Void, List<EpisodesListItem>> {

    public OnSeriesPopulatedListener listener;
    public Box<EpisodesTable> box;
    public int seasonNumber;
    public int postId;
    public Context context;

    public populateSeriesDataAsync(@NonNull Context context, OnSeriesPopulatedListener listener, Box<EpisodesTable> box, int seasonNumber, int post_id) {
        this.listener = listener;
        this.box = box;
        this.seasonNumber = seasonNumber;
        this.postId = post_id;
        this.context = context;
    }

    @Override
    public List<EpisodesListItem> doInBackground(String[] objects) {
        List<EpisodesListItem> ret = new ArrayList<>();
        // The query keeps only rows whose post_id and season_number both match the values given to
        // the constructor.
        List<EpisodesTable> episodeList = this.box.query().equal(EpisodesTable_.post_id, postId).and().equal(EpisodesTable_.season_number, seasonNumber).build().find();
        Log.e("garletor", "loaded " + episodeList.size() + " items for season " + seasonNumber);
        for (EpisodesTable episodesTable : episodeList) {
            boolean didUpdate = false;
            // A linear search over the items built so far, so each row costs one pass over the
            // result list.
            for (int i = 0; i < ret.size(); i++) {
                if (ret.get(i).getEpisode_number().equals(episodesTable.episode_number)) {
                    // Example: rows for episode 1 in qualities 720 and 1080, plus episode 2 in
                    // 720, give two items: "Episode 1" with quality "720, 1080" and "Episode 2"
                    // with "720".
                    ret.get(i).setQuality(ret.get(i).getQuality() + ", " + episodesTable.quality);
                    // The path is looked up again only while it is still empty, so the first
                    // non-empty lookup for an episode is kept.
                    if (ret.get(i).getFile_path().equals(""))
                        ret.get(i).setFile_path(func.findEpisode(this.context, postId, seasonNumber, episodesTable.episode_number, episodesTable.quality));
                    didUpdate = true;
                }
            }
            if (!didUpdate) {
                //add item to list
                String directLink = func.findEpisode(this.context, postId, seasonNumber, episodesTable.episode_number, episodesTable.quality);
                ret.add(new EpisodesListItem("Episode " + episodesTable.episode_number, episodesTable.episode_number, episodesTable.quality, directLink));
            }
        }
        return ret;
    }

    @Override
    public void onPostExecute(List<EpisodesListItem> ret) {
        super.onPostExecute(ret);
        if (listener != null) listener.onPopulated(ret);
    }
}
