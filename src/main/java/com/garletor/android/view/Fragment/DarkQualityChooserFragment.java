/*
 * Shows a dialog that lists the stored links of one movie, or the stored quality rows of one TV
 * episode, and lets the user pick one. onCreate reads the post id, the type and, for tv, the
 * season and episode from the arguments, then loads the matching rows from ObjectBox; onCreateView
 * shows those rows in a RecyclerView. A click marks the chosen row as selected, saves the rows
 * back and refreshes the adapter from the query. It then passes the link to PlayerActivity or to
 * the registered listener and dismisses the dialog. For a tv pick in a host other than
 * PlayerActivity, the listener must already be set through setOnQualitySeriesChosenListener.
 */
package com.garletor.android.view.Fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Adapter.DarkQualityRecyclerAdapter;
import com.garletor.android.Entities.EpisodesTable;
import com.garletor.android.Entities.EpisodesTable_;
import com.garletor.android.Entities.LinksTable;
import com.garletor.android.Entities.LinksTable_;
import com.garletor.android.Interfaces.OnQualitySeriesChosenListener;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.view.Activity.PlayerActivity;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.List;

public class DarkQualityChooserFragment extends BaseDialogFragment {

    public static String TAG = DarkQualityChooserFragment.class.getSimpleName();
    public DarkQualityRecyclerAdapter qualityAdapter;
    /**
     * Rows loaded for the movie type; clicked positions index into this list, so its order must
     * match the order the adapter shows.
     */
    public List<LinksTable> movieLinks;
    /**
     * Rows loaded for the tv type; like movieLinks, clicked positions index into it.
     */
    public List<EpisodesTable> episodes;
    public BoxStore boxStore;
    public Box<LinksTable> linksBox;
    public Box<EpisodesTable> episodesBox;
    public int postId;
    public String type;
    public RecyclerView qualityRecycler;
    /**
     * The queries are kept so the adapter can be refreshed with the same filter after a selection
     * is saved.
     */
    public Query<LinksTable> movieQuery;
    public Query<EpisodesTable> episodesQuery;
    public OnQualitySeriesChosenListener seriesChosenListener;
    /**
     * The episode number is kept as a String while the season is an int, matching the argument
     * types that newInstance writes.
     */
    public String episodeNumber;
    public int seasonNumber;

    public DarkQualityChooserFragment(){

    }

    /**
     * Movie variant: season and episode are not stored, and onCreate reads them only when the type
     * is tv.
     */
    public static DarkQualityChooserFragment newInstance(int postId, String type){
        Bundle args = new Bundle();
        args.putInt("post_id", postId);
        args.putString("type", type);
        DarkQualityChooserFragment fragment = new DarkQualityChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * TV variant: it also stores the season and episode that pick out the rows to list.
     */
    public static DarkQualityChooserFragment newInstance(int postId, String type, int seasonNumber, String episodeNumber){
        Bundle args = new Bundle();
        args.putInt("post_id", postId);
        args.putString("type", type);
        args.putInt("season_number",seasonNumber);
        args.putString("episode_number",episodeNumber);
        DarkQualityChooserFragment fragment = new DarkQualityChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance, because type is compared below with no null check.
        if(getArguments() != null){
            postId = getArguments().getInt("post_id");
            type = getArguments().getString("type");
            if(type.equals("tv")){
                episodeNumber = getArguments().getString("episode_number");
                seasonNumber = getArguments().getInt("season_number");
            }
        }
        boxStore = AppController.getInstance().getBoxStore();
        if(type.equals("movie")){
            linksBox = boxStore.boxFor(LinksTable.class);
            
            // Selects links whose type is 1, 4 or 2 for this post's movie_id, using chained or()
            // and and() conditions.
            movieQuery = linksBox.query().equal(LinksTable_.type, 1).or().equal(LinksTable_.type, 4).or().equal(LinksTable_.type, 2).and().equal(LinksTable_.movie_id, postId).build();

            movieLinks = movieQuery.find();
        }else if(type.equals("tv")){
            episodesBox = boxStore.boxFor(EpisodesTable.class);
            // Filters by post_id, the type values D and L, season_number and episode_number in one
            // chained condition.
            episodesQuery = episodesBox.query().equal(EpisodesTable_.post_id, postId).equal(EpisodesTable_.type, "D").or().equal(EpisodesTable_.type, "L").and().equal(EpisodesTable_.season_number, seasonNumber).and().equal(EpisodesTable_.episode_number, episodeNumber).build();
            episodes = episodesQuery.find();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dark_quality_chooser_fragment, container, false);
        // The dialog window's own background is made transparent, so only the inflated layout is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(rootView != null){
            rootView.setTag(TAG);
            View closeBtn = rootView.findViewById(R.id.quality_close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            qualityRecycler = rootView.findViewById(R.id.qualityRecycler);
            // Both lists go to the adapter: for a movie the episode list is null, for tv the movie
            // list is null, and the type string tells the adapter which list to show.
            qualityAdapter = new DarkQualityRecyclerAdapter(movieLinks, episodes, type);
            qualityRecycler.setAdapter(qualityAdapter);
            qualityRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(),RecyclerView.VERTICAL, false));
            qualityRecycler.setHasFixedSize(false);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(contextRef.get(), DividerItemDecoration.VERTICAL);
            qualityRecycler.addItemDecoration(itemDecoration);
            ItemClickSupport.addTo(qualityRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    if(type.equals("movie")){
                        // Clearing every flag first keeps at most one link selected; for example,
                        // with three links and a click on position 1, the flags become false,
                        // true, false before all three are saved.
                        for(LinksTable link: movieLinks){
                            link.selected = false;
                        }
                        movieLinks.get(position).selected = true;
                        linksBox.put(movieLinks);
                        // The adapter gets a fresh query result so that it shows the saved flags.
                        qualityAdapter.updateData(movieQuery.find());
                        ((PlayerActivity) contextRef.get()).setMovie(movieLinks.get(position).link, movieLinks.get(position).quality, movieLinks.get(position).pass_phrase);
                        dismiss();
                    }else if(type.equals("tv")){
                        // This query has no type filter, so every row of the episode is loaded and
                        // only the row whose id equals the clicked one ends up selected; rows of
                        // other types are deselected as well.
                        List<EpisodesTable> episodeList = episodesBox.query().equal(EpisodesTable_.post_id,postId).and().equal(EpisodesTable_.season_number,seasonNumber).and().equal(EpisodesTable_.episode_number,episodeNumber).build().find();
                        for (EpisodesTable episode: episodeList) {
                            episode.selected = episode.id == episodes.get(position).id;
                        }
                        episodesBox.put(episodeList);
                        qualityAdapter.updateEpisodes(episodesQuery.find());
                        setMyDissmisser(null);
                        // A PlayerActivity host switches the stream directly and also receives the
                        // pass phrase. Any other host gets the choice through the listener,
                        // without the pass phrase, and nothing is passed on if no listener is set.
                        if(contextRef.get() instanceof PlayerActivity){
                            ((PlayerActivity) contextRef.get()).setSeries(episodeNumber, seasonNumber, episodes.get(position).link, episodes.get(position).quality, episodes.get(position).pass_phrase);
                        }else{
                            if(seriesChosenListener != null){
                                seriesChosenListener.onSeriesChosen(episodeNumber, seasonNumber, episodes.get(position).link, episodes.get(position).quality);
                            }
                        }
                        dismiss();
                    }
                }
            });

        }
        // If inflation produced no view, a blank view is returned instead so the method still has
        // something to show.
        if(rootView != null) {
            return rootView;
        }else{
            return new View(contextRef.get());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The recycler and adapter are dropped here because the dialog fragment can outlive its
        // view; the next onCreateView builds new ones.
        qualityRecycler = null;
        qualityAdapter = null;
    }

    /**
     * Only the tv path uses this listener, and only when the host is not a PlayerActivity.
     */
    public void setOnQualitySeriesChosenListener(OnQualitySeriesChosenListener listener){
        seriesChosenListener = listener;
    }
}
