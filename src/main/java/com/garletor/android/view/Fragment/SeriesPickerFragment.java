/*
 * Shows a dialog for choosing a season and an episode of one post from the ObjectBox store, then
 * passes the chosen episode to the hosting PlayerActivity. onCreate reads the post id, season and
 * episode from the arguments. It also opens the EpisodesTable box and prepares the animations and
 * click sound that onCreateView's listeners use. The season list's item-changed listener clears
 * and refills the shared episodeItems list, so the episode listener and the go button always read
 * the rows of the season currently in view. The go button looks up the matching row, hands its
 * link, quality and pass phrase to setSeries, marks it selected, saves it and closes the dialog.
 */
package com.garletor.android.view.Fragment;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.garletor.android.Adapter.EpisodesDiscreteAdapter;
import com.garletor.android.Adapter.SeasonsDiscreteAdapter;
import com.garletor.android.Entities.EpisodesTable;
import com.garletor.android.Entities.EpisodesTable_;
import com.garletor.android.R;
import com.garletor.android.TOs.EpisodesListItem;
import com.garletor.android.TOs.SeasonListItem;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.PlayerActivity;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeriesPickerFragment extends BaseDialogFragment {
    /**
     * Set as the root view's tag in onCreateView.
     */
    public static String TAG = SeriesPickerFragment.class.getSimpleName();
    public DiscreteScrollView seasonsScroll, episodesScroll;
    public int postId;
    public BoxStore boxStore;
    public Box<EpisodesTable> episodesBox;
    /**
     * Compared by equals with each stored episode_number string, and overwritten by the go button
     * with the chosen episode.
     */
    public String episodeNumber;
    public EpisodesDiscreteAdapter episodesAdapter;
    public SoundPool soundPool;
    public int clickSoundId;
    public int seasonNumber;
    /**
     * The same list instance is given to episodesAdapter, then cleared and refilled in place
     * before each notifyDataSetChanged rather than being replaced.
     */
    public List<EpisodesListItem> episodeItems;
    public FrameLayout goFrame;
    public ImageView episodesUpButton;
    public ImageView episodesDownButton;
    public ImageView seasonsUpButton;
    public ImageView seasonsDownButton;
    /**
     * Both animations are shared by the two scroll lists: the slide-in goes on up buttons at the
     * first item, the slide-out on down buttons at the last.
     */
    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    /**
     * The bundle keys here must match the ones onCreate reads back.
     */
    public static SeriesPickerFragment newInstance(int postId, int seasonNumber, String episodeNumber) {
        Bundle args = new Bundle();
        args.putInt("post_id", postId);
        args.putInt("season_number", seasonNumber);
        args.putString("episode_number", episodeNumber);
        SeriesPickerFragment fragment = new SeriesPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one item per distinct episode number among the rows for this post and season. For
     * example, rows for episode "3" in "720p" and then "1080p" become one item whose quality is
     * "720p, 1080p". The item's label, selected flag and first quality come from the first of
     * those rows.
     */
    public final List<EpisodesListItem> loadEpisodes(int season) {
        List<EpisodesListItem> episodesItems = new ArrayList<>();
        List<EpisodesTable> episodesTables = episodesBox.query()
                .equal(EpisodesTable_.post_id, postId)
                .and()
                .equal(EpisodesTable_.season_number, season)
                .build().find();
        for (EpisodesTable episodesTable : episodesTables) {
            // Rows of the same episode in other qualities are merged into one item
            boolean repetitive = false;
            // Items are only ever added for unseen episode numbers, so at most one existing item
            // can match here.
            for (int i = 0; i < episodesItems.size(); i++) {
                if (episodesItems.get(i).getEpisode_number().equals(episodesTable.episode_number)) {
                    episodesItems.get(i).setQuality(episodesItems.get(i).getQuality() + ", " + episodesTable.quality);
                    repetitive = true;
                }
            }
            // The season is not part of this check, so episode "2" is marked selected in every
            // season that has an episode "2".
            boolean selected = episodeNumber.equals(episodesTable.episode_number);
            if (!repetitive)
                episodesItems.add(new EpisodesListItem("Episode " + func.EnglishNum(episodesTable.episode_number), episodesTable.episode_number, episodesTable.quality, selected));
        }
        return episodesItems;
    }

    /**
     * The builder API needs API 21, so createSoundPool only calls this on those versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void createNewSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .build();
    }

    public void createOldSoundPool() {
        // Allows up to five simultaneous streams on the music stream; the last argument is the
        // sample-rate quality, passed as 0.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Chooses the constructor by SDK version so the API 21 builder is never reached on older
     * devices.
     */
    public void createSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, and episodeNumber stays null.
        if (getArguments() != null) {
            postId = getArguments().getInt("post_id");
            episodeNumber = getArguments().getString("episode_number");
            seasonNumber = getArguments().getInt("season_number");
        }
        // Both lists and the go button query this single box for the current post.
        boxStore = AppController.getInstance().getBoxStore();
        episodesBox = boxStore.boxFor(EpisodesTable.class);
        slideInAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.bottom_top);
        slideOutAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.top_bottom);

        createSoundPool();

        // The returned id is what both item-changed listeners pass to play.
        clickSoundId = soundPool.load(contextRef.get(), R.raw.click, 999);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pool made in onCreate holds native audio resources until released.
        soundPool.release();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.series_picker_fragment, container, false);
        rootView.setTag(TAG);
        seasonsScroll = rootView.findViewById(R.id.seasons_discrete);
        episodesScroll = rootView.findViewById(R.id.episodes_discrete);
        episodesUpButton = rootView.findViewById(R.id.episodes_up);
        episodesDownButton = rootView.findViewById(R.id.episodes_down);
        seasonsUpButton = rootView.findViewById(R.id.seasons_up);
        seasonsDownButton = rootView.findViewById(R.id.seasons_down);
        goFrame = rootView.findViewById(R.id.go_frame);

        // Any exception from dismiss is printed and swallowed, so the tap never crashes the
        // player.
        rootView.findViewById(R.id.close_episodes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final List<SeasonListItem> seasonItems = new ArrayList<>();
        // A distinct property query returns each season number of the post once, in no guaranteed
        // order, which is why the sort follows.
        int[] seasons = episodesBox.query().equal(EpisodesTable_.post_id, postId)
                .build()
                .property(EpisodesTable_.season_number)
                .distinct()
                .findInts();
        // Season items carry the stored season_number values in ascending order, so a post whose
        // seasons are 1, 2 and 4 shows "Season 4" for its third entry and loads season 4 for it.
        Arrays.sort(seasons);
        for (int i = 0; i < seasons.length; i++) {
            // Only the season equal to the seasonNumber argument is marked selected.
            seasonItems.add(new SeasonListItem("Season " + seasons[i], seasons[i], seasons[i] == seasonNumber));
        }
        SeasonsDiscreteAdapter seasonsAdapter = new SeasonsDiscreteAdapter(contextRef, seasonItems);
        seasonsScroll.setAdapter(seasonsAdapter);

        episodeItems = new ArrayList<>();
        // The episode list first shows the argument season. Once the season list reports its
        // current item, the listener replaces these rows with that season's episodes.
        episodeItems.addAll(loadEpisodes(seasonNumber));
        episodesAdapter = new EpisodesDiscreteAdapter(contextRef, episodeItems);

        episodesScroll.setAdapter(episodesAdapter);

        // Season items shrink toward their left edge and episode items toward their centre, down
        // to 60% of full size away from the current item.
        seasonsScroll.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.6f)
                .setPivotX(Pivot.X.LEFT)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        episodesScroll.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.6f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        // Scrolls to the item of seasonNumber, or to the first item when the post has no such
        // season.
        seasonsScroll.scrollToPosition(Math.max(0, Arrays.binarySearch(seasons, seasonNumber)));

        ItemClickSupport.addTo(seasonsScroll).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Centring the tapped item makes it the current item, which is the one the go
                // button reads.
                if (position >= 0 && position < seasonItems.size()) {
                    try {
                        seasonsScroll.smoothScrollToPosition(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ItemClickSupport.addTo(episodesScroll).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (position >= 0 && position < episodeItems.size()) {
                    try {
                        episodesScroll.smoothScrollToPosition(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        seasonsScroll.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                // Plays the click at half volume on both channels, with priority 0, no loop and
                // normal rate.
                soundPool.play(clickSoundId, 0.5f, 0.5f, 0, 0, 1f);
                // The up button shows only on the first season and the down button only on the
                // last. With a single season both show at once.
                if (adapterPosition == 0) {
                    seasonsUpButton.setVisibility(View.VISIBLE);
                    seasonsUpButton.startAnimation(slideInAnimation);
                } else {
                    seasonsUpButton.clearAnimation();
                    seasonsUpButton.setVisibility(View.GONE);
                }
                if (adapterPosition == seasonItems.size() - 1) {
                    seasonsDownButton.setVisibility(View.VISIBLE);
                    seasonsDownButton.startAnimation(slideOutAnimation);
                } else {
                    seasonsDownButton.clearAnimation();
                    seasonsDownButton.setVisibility(View.GONE);
                }

                episodeItems.clear();
                // Maps the adapter position to the stored season number. With seasons 1, 2 and 4,
                // position 2 loads season 4.
                episodeItems.addAll(loadEpisodes(seasonItems.get(adapterPosition).getSeason_number()));
                episodesAdapter.notifyDataSetChanged();
                // The last item flagged selected wins. This is the episode whose number equals
                // episodeNumber, if this season has one.
                int selectedIindex = -1;
                for (int i = 0; i < episodeItems.size(); i++) {
                    if (episodeItems.get(i).isSelected()) selectedIindex = i;
                }
                // When the new season has no matching episode, no scroll is requested.
                if (episodeItems.size() > 0 && selectedIindex != -1)
                    try {
                        episodesScroll.smoothScrollToPosition(selectedIindex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });

        // Applies the same first and last button logic to episodes; unlike the season listener, it
        // reloads nothing.
        episodesScroll.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                soundPool.play(clickSoundId, 0.5f, 0.5f, 0, 0, 1f);
                if (adapterPosition == 0) {
                    episodesUpButton.setVisibility(View.VISIBLE);
                    episodesUpButton.startAnimation(slideInAnimation);
                } else {
                    episodesUpButton.clearAnimation();
                    episodesUpButton.setVisibility(View.GONE);
                }
                if (adapterPosition == episodeItems.size() - 1) {
                    episodesDownButton.setVisibility(View.VISIBLE);
                    episodesDownButton.startAnimation(slideOutAnimation);
                } else {
                    episodesDownButton.clearAnimation();
                    episodesDownButton.setVisibility(View.GONE);
                }
            }
        });

        goFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both lists must be non-empty and both scroll views must report a current item
                // before any lookup is tried.
                if (seasonsScroll.getCurrentItem() >= 0 && episodesScroll.getCurrentItem() >= 0 && seasonItems.size() > 0 && episodeItems.size() > 0)
                    try {
                        // Writes the choice back into the fields, so they hold the new season and
                        // episode after this tap.
                        seasonNumber = seasonItems.get(seasonsScroll.getCurrentItem()).getSeason_number();
                        episodeNumber = episodeItems.get(episodesScroll.getCurrentItem()).getEpisode_number();
                        // Several rows can match when the episode exists in more than one quality;
                        // only the first row found is used.
                        List<EpisodesTable> episodesTables = episodesBox.query()
                                .equal(EpisodesTable_.post_id, postId)
                                .and()
                                .equal(EpisodesTable_.episode_number, episodeNumber)
                                .and()
                                .equal(EpisodesTable_.season_number, seasonNumber)
                                .build().find();
                        if (episodesTables.size() > 0) {
                            setMyDissmisser(null);
                            ((PlayerActivity)contextRef.get()).setSeries(episodeNumber, seasonNumber, episodesTables.get(0).link, episodesTables.get(0).quality, episodesTables.get(0).pass_phrase);
                            // Only the first matching row is flagged. The whole result list is
                            // written back with put.
                            episodesTables.get(0).selected = true;
                            episodesBox.put(episodesTables);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // Runs whether or not a row was found, and also after a caught exception, so every
                // tap closes the dialog.
                dismiss();
            }
        });

        // A fling faster than the threshold of 1000 can move the episode list past more than one
        // item.
        episodesScroll.setSlideOnFling(true);
        episodesScroll.setSlideOnFlingThreshold(1000);
        return rootView;
    }

}
