/*
 * Shows a dialog for picking a stream quality for either a movie or a TV episode, read from
 * ObjectBox tables, with a tab strip that switches between a dubbed list and an original-language
 * list. onCreate reads the arguments set by newInstance and builds the two queries for the media
 * type, loading the original set first because tab 1 is selected when the view is built. Tab
 * changes re-run the matching query into the adapter. A row click marks that row alone as selected
 * in the store, refreshes the list, hands its link and quality to PlayerActivity or, for episodes
 * outside it, to the registered listener, and then dismisses.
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

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garletor.android.Adapter.QualityRecyclerAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class LightQualityChooserFragment extends BaseDialogFragment {

    /**
     * Set as the root view's tag in onCreateView.
     */
    public static String TAG = LightQualityChooserFragment.class.getSimpleName();

    public RecyclerView qualityRecycler;
    public QualityRecyclerAdapter qualityAdapter;
    public CommonTabLayout tabLayout;

    /**
     * Built once in onCreate and re-run on every tab switch and click; for a movie only the links
     * queries are set and for a series only the episode queries, while the others stay null.
     */
    public Query<EpisodesTable> originalEpisodesQuery;
    public Query<EpisodesTable> dubbedEpisodesQuery;
    public Query<LinksTable> originalLinksQuery;
    public Query<LinksTable> dubbedLinksQuery;

    public Box<EpisodesTable> episodesBox;
    public Box<LinksTable> linksBox;
    public BoxStore boxStore;

    /**
     * Filled from the arguments in onCreate; seasonNumber and episodeNumber are read only when
     * mediaType is "tv", and otherwise keep 0 and null.
     */
    public int postId;
    public int seasonNumber;
    public String episodeNumber;
    public String mediaType;

    /**
     * Start as the results of the original-language query and are handed to the adapter; clicked
     * rows are looked up in them by position.
     */
    public List<EpisodesTable> episodes;
    public List<LinksTable> links;
    /**
     * Only consulted for a series when the host context is not a PlayerActivity; stays null unless
     * the setter is called.
     */
    public OnQualitySeriesChosenListener seriesChosenListener;

    /**
     * Movie variant: stores only the id and the type, so onCreate never reads season or episode
     * keys.
     */
    public static LightQualityChooserFragment newInstance(int movieId,
                                                          String mediaType) {

        Bundle args = new Bundle();
        args.putInt("post_id", movieId);
        args.putString("type", mediaType);

        LightQualityChooserFragment fragment = new LightQualityChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Series variant: mediaType is expected to be "tv" so that onCreate reads the extra season and
     * episode arguments.
     */
    public static LightQualityChooserFragment newInstance(int movieId,
                                                          String mediaType,
                                                          int seasonNumber,
                                                          String episodeNumber) {

        Bundle args = new Bundle();
        args.putInt("post_id", movieId);
        args.putString("type", mediaType);
        args.putInt("season_number", seasonNumber);
        args.putString("episode_number", episodeNumber);

        LightQualityChooserFragment fragment = new LightQualityChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set before a row is clicked to receive the choice; the listener gets no pass phrase.
     */
    public void setOnQualitySeriesChosenListener(OnQualitySeriesChosenListener seriesChosenListener) {
        this.seriesChosenListener = seriesChosenListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mediaType is dereferenced below, so the arguments must carry "type"; only "movie" and
        // "tv" lead to queries being built.
        if (getArguments() != null) {
            postId = getArguments().getInt("post_id");
            mediaType = getArguments().getString("type");
            if (mediaType.equals("tv")) {
                episodeNumber = getArguments().getString("episode_number");
                seasonNumber = getArguments().getInt("season_number");
            }
        }

        boxStore = AppController.getInstance().getBoxStore();

        // Each branch builds its queries once and keeps them, so later tab switches re-read the
        // current store contents without rebuilding.
        if (mediaType.equals("movie")) {
            linksBox = boxStore.boxFor(LinksTable.class);
            // or() joins the two type conditions, and the movie id is and-ed by default, so this
            // reads movie_id AND (type 1 OR type 4): only this movie's links.
            originalLinksQuery = linksBox.query()
                    .equal(LinksTable_.movie_id, postId)
                    .equal(LinksTable_.type, 1)
                    .or()
                    .equal(LinksTable_.type, 4)
                    .build();
            dubbedLinksQuery = linksBox.query()
                    .equal(LinksTable_.movie_id, postId)
                    .and()
                    .equal(LinksTable_.type, 2)
                    .build();
            // The initial list is the original set, matching tab 1, which onCreateView selects.
            links = originalLinksQuery.find();

        } else if (mediaType.equals("tv")) {
            episodesBox = boxStore.boxFor(EpisodesTable.class);
            // Both episode queries require the same post, season and episode; they differ only in
            // the type column, "L" for the original list and "D" for the dubbed one.
            originalEpisodesQuery = episodesBox.query().
                    equal(EpisodesTable_.post_id, postId).
                    and().
                    equal(EpisodesTable_.season_number, seasonNumber).
                    and().
                    equal(EpisodesTable_.episode_number, episodeNumber).
                    and().
                    equal(EpisodesTable_.type, "L").
                    build();

            dubbedEpisodesQuery = episodesBox.query().
                    equal(EpisodesTable_.post_id, postId).
                    and().
                    equal(EpisodesTable_.season_number, seasonNumber).
                    and().
                    equal(EpisodesTable_.episode_number, episodeNumber).
                    and().
                    equal(EpisodesTable_.type, "D").
                    build();

            episodes = originalEpisodesQuery.find();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.light_quality_chooser_fragment, container, false);
        // Makes the dialog window transparent so that only the inflated layout is drawn, not the
        // window's default background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (view == null)
            return new View(contextRef.get());

        view.setTag(TAG);

        view.findViewById(R.id.quality_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        qualityRecycler = view.findViewById(R.id.qualityRecycler);
        tabLayout = view.findViewById(R.id.tab_layout);

        // The adapter receives the same list objects as links and episodes, together with
        // mediaType to tell which of the two it renders.
        qualityAdapter = new QualityRecyclerAdapter(links, episodes, mediaType);
        qualityRecycler.setAdapter(qualityAdapter);
        qualityRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.VERTICAL, false));
        qualityRecycler.setHasFixedSize(false);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(contextRef.get(), DividerItemDecoration.VERTICAL);
        qualityRecycler.addItemDecoration(itemDecorator);

        ItemClickSupport.addTo(qualityRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Movie click: loads every link of this movie regardless of type, so the selection
                // flag is also cleared on rows of the other tab.
                if (mediaType.equals("movie")) {

                    List<LinksTable> movieLinks = linksBox.query()
                            .equal(LinksTable_.movie_id, postId)
                            .build()
                            .find();

                    for (LinksTable item : movieLinks) {
                        // links is the adapter's own list, refilled on each tab switch, so
                        // position indexes the rows the current tab shows.
                        item.selected = item.id == links.get(position).id;
                    }

                    // put writes the changed flags back; for example, links with ids 5, 7 and 9
                    // and a click on id 7 are stored as false, true, false.
                    linksBox.put(movieLinks);

                    // Refreshes whichever tab is showing, tab 0 with dubbed rows and tab 1 with
                    // original ones, so the new selection flags appear.
                    if (tabLayout.getCurrentTab() == 0) {
                        qualityAdapter.updateData(dubbedLinksQuery.find());
                    } else {
                        qualityAdapter.updateData(originalLinksQuery.find());
                    }

                    ((PlayerActivity) contextRef.get()).setMovie(
                            links.get(position).link,
                            links.get(position).quality,
                            links.get(position).pass_phrase
                    );
                    // For movies the context is cast straight to PlayerActivity above, so this
                    // dialog must be hosted by it; the dialog closes once the link has been handed
                    // over.
                    dismiss();
                } else if (mediaType.equals("tv")) {

                    // Series click: the query leaves out the type column, so both dubbed and
                    // original rows of this episode get their flag reset.
                    List<EpisodesTable> episodeLinks = episodesBox.query()
                            .equal(EpisodesTable_.post_id, postId)
                            .and()
                            .equal(EpisodesTable_.season_number, seasonNumber)
                            .and()
                            .equal(EpisodesTable_.episode_number, episodeNumber)
                            .build()
                            .find();

                    for (EpisodesTable item : episodeLinks) {
                        // Same id test as the movie path: only the clicked episode row ends up
                        // selected.
                        item.selected = item.id == episodes.get(position).id;
                    }

                    episodesBox.put(episodeLinks);

                    if (tabLayout.getCurrentTab() == 0) {
                        qualityAdapter.updateEpisodes(dubbedEpisodesQuery.find());
                    } else {
                        qualityAdapter.updateEpisodes(originalEpisodesQuery.find());
                    }

                    setMyDissmisser(null);

                    // Inside PlayerActivity the episode is passed on directly with its pass
                    // phrase; elsewhere the choice goes to the listener if one is set, and is
                    // otherwise dropped.
                    if (contextRef.get() instanceof PlayerActivity) {
                        ((PlayerActivity) contextRef.get()).setSeries(
                                episodeNumber,
                                seasonNumber,
                                episodes.get(position).link,
                                episodes.get(position).quality,
                                episodes.get(position).pass_phrase
                        );
                    } else {
                        if (seriesChosenListener != null) {
                            seriesChosenListener.onSeriesChosen(
                                    episodeNumber,
                                    seasonNumber,
                                    episodes.get(position).link,
                                    episodes.get(position).quality
                            );
                        }
                    }
                    dismiss();
                }
            }
        });

        // Two tabs in fixed order: index 0 is tied to the dubbed queries and index 1 to the
        // original ones, both in onTabSelect and in the click handler.
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "دوبله";
            }

            @Override
            public int getTabSelectedIcon() {
                // Both icon getters return 0, since no icon resource is given for either tab.
                return 0;
            }

            @Override
            public int getTabUnselectedIcon() {
                return 0;
            }
        });
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "زبان اصلی";
            }

            @Override
            public int getTabSelectedIcon() {
                return 0;
            }

            @Override
            public int getTabUnselectedIcon() {
                return 0;
            }
        });

        tabLayout.setTabData(mTabEntities);
        // Selected before the listener is attached, so no onTabSelect runs and the adapter keeps
        // the original list from onCreate.
        tabLayout.setCurrentTab(1, false);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Any other position does nothing, and a media type other than "movie" or "tv"
                // also leaves the list unchanged.
                switch (position) {
                    case 0:
                        if (mediaType.equals("movie")) {
                            qualityAdapter.updateData(dubbedLinksQuery.find());
                        } else if (mediaType.equals("tv")) {
                            qualityAdapter.updateEpisodes(dubbedEpisodesQuery.find());
                        }
                        break;
                    case 1:
                        if (mediaType.equals("movie")) {
                            qualityAdapter.updateData(originalLinksQuery.find());
                        } else if (mediaType.equals("tv")) {
                            qualityAdapter.updateEpisodes(originalEpisodesQuery.find());
                        }
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view-bound objects when the view goes; queries, boxes and lists stay, so a new
        // view reuses the data loaded in onCreate.
        qualityRecycler = null;
        qualityAdapter = null;
    }

}
