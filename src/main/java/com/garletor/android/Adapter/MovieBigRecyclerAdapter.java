/*
 * Shows a list of MovieTable items in a RecyclerView, with every row in either a large poster card
 * or a compact row, and asks a listener for more items as scrolling nears the end. A PeekAndPop
 * preview opens on long-press and is filled from the movies list by position. Its hold-and-release
 * buttons share the cover as a bitmap, play the trailer in one shared ExoPlayer, or add a
 * bookmark. A bookmark is added through a Volley GET request, and on success the in-memory list
 * and the ObjectBox record are updated. The loading flag, the player, trailerPlaying and
 * lastAnimatedPosition are state shared across binds and preview callbacks.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.makeramen.roundedimageview.RoundedImageView;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Interfaces.OnLoadMoreListener;
import com.garletor.android.R;
import com.garletor.android.app.AppConfig;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.ViewHolders.BigMovieViewHolder;
import com.garletor.android.view.ViewHolders.SearchViewHolder;

import io.objectbox.Box;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds movies in one of two layouts, chosen per adapter rather than per item: VIEW_TYPE_BIG is
 * the large poster card and VIEW_TYPE_SMALL is the compact search row. Long-pressing an item
 * opens a peek preview with share, trailer-play and bookmark actions.
 */
public class MovieBigRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list are seen here; the
     * caller must still notify the adapter.
     */
    public List<MovieTable> movies;
    /**
     * Dereferenced without a null check on every bind and callback, so the context must still be
     * alive while the adapter is in use.
     */
    public WeakReference<Context> contextRef;
    public RequestManager requestManager;

    /**
     * Applies to every position, because getItemViewType returns it unchanged.
     */
    public int viewType = AppConfig.VIEW_TYPE_BIG;

    /**
     * Written by the scroll listener on each scroll event and read only there.
     */
    public int lastVisiblePosition, totalItemCount;

    /**
     * Base height for the card and gradient in the big layout. The card gets two thirds of it and
     * the gradient four fifths.
     */
    public int posterHeight = 0;

    /**
     * Starts at -1 so that the first bind at position 0 counts as moving forward.
     */
    public int lastAnimatedPosition = -1;

    /**
     * Starts true, so no page is requested until setLoading(false) is called.
     */
    public boolean loading = true;

    public PeekAndPop peekAndPop;
    public Vibrator vibrator;


    /**
     * The recycler itself, handed to PeekAndPop so that it stops taking touch events while a peek
     * is open.
     */
    public ViewGroup parentView;

    /**
     * One player for every peek. It is stopped when a peek closes and reused by the next trailer.
     */
    public SimpleExoPlayer player;
    /**
     * Guards against starting the trailer a second time within one peek, and is reset in onPop.
     */
    public boolean trailerPlaying=false;

    public OnLoadMoreListener loadMoreListener;

    /**
     * Number of items from the end at which a page is requested. With 20 items and the last
     * visible position at 15, 20 <= 15 + 5 holds and the listener fires. At position 14 it does
     * not.
     */
    public int loadMoreThreshold = 5;

    /**
     * The context must be a MainActivity, because the peek builder casts it. It must also be alive
     * here, since Glide, the vibrator and the player all take it.
     */
    public MovieBigRecyclerAdapter(RecyclerView recycler, WeakReference<Context> ctx, List<MovieTable> movieTable, int posterHeight, OnLoadMoreListener loadMoreListener, int viewType) {
        // Every load made through this manager shows the cover placeholder until the image
        // arrives.
        this.requestManager = Glide.with(ctx.get()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.cover_place_holder));
        this.movies = movieTable;
        this.contextRef = ctx;
        this.posterHeight = posterHeight;
        this.loadMoreListener = loadMoreListener;
        this.viewType = viewType;

        vibrator = (Vibrator) contextRef.get().getSystemService(Context.VIBRATOR_SERVICE);
        // Adaptive track selection driven by a bandwidth meter lets the player pick a video track
        // from measured throughput.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(contextRef.get(), trackSelector);

        parentView=recycler;
        // Paging works only with a LinearLayoutManager or a subclass of it, because
        // findLastVisibleItemPosition comes from that class. Other layout managers never trigger
        // OnLoadMore.
        if (recycler.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // ask for the next page once the end of the list is near
                    if (!loading && totalItemCount <= (lastVisiblePosition + loadMoreThreshold)) {
                        // This fires on every scroll event while the condition holds, so setting
                        // loading to true before a fetch is what stops repeated calls.
                        if (MovieBigRecyclerAdapter.this.loadMoreListener != null) {
                            MovieBigRecyclerAdapter.this.loadMoreListener.OnLoadMore();
                        }
                    }
                }
            });
        }


        // The preview layout comes from peek_view, and its child views are looked up again in each
        // callback.
        peekAndPop = new PeekAndPop.Builder((MainActivity) contextRef.get())
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(parentView)
                .build();
        peekAndPop.setAnimateFling(false);
        peekAndPop.setBlurBackground(true);
        // Only these three views get hold, leave and release events while the finger stays down.
        peekAndPop.addHoldAndReleaseView(R.id.peek_share);
        peekAndPop.addHoldAndReleaseView(R.id.peek_play);
        peekAndPop.addHoldAndReleaseView(R.id.peek_bookmark);
        peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
            @Override
            public void onPeek(View view, int pos) {

                // The position comes from PeekAndPop, so it is bounds-checked before it indexes
                // the list.
                if (pos >= 0 && pos < movies.size()) {
                    MovieTable m = movies.get(pos);
                    // An empty cover URL skips the load, leaving whatever image the peek cover
                    // already holds.
                    if (!m.getCover_url().equals("")) {
                        requestManager.load(m.getCover_url()).into((RoundedImageView) peekAndPop.getPeekView().findViewById(R.id.cover));
                    }
                    ((TextView) peekAndPop.getPeekView().findViewById(R.id.title)).setText(m.getTitle());
                    ((TextView) peekAndPop.getPeekView().findViewById(R.id.genre)).setText(m.getGenre());
                    ((TextView) peekAndPop.getPeekView().findViewById(R.id.detail)).setText(m.getRate() + "/10 (" + m.getVotes() + " votes) - " + m.getLang());
                    // INVISIBLE rather than GONE keeps the play button's space in the layout, so
                    // the other actions do not shift.
                    if (m.getTrailer_url().equals("")) {
                        peekAndPop.getPeekView().findViewById(R.id.peek_play).setVisibility(View.INVISIBLE);
                    } else {
                        peekAndPop.getPeekView().findViewById(R.id.peek_play).setVisibility(View.VISIBLE);
                    }
                }


            }

            @Override
            public void onPop(View view, int pos) {
                // stop(true) also resets the player, so the next trailer starts from a fresh
                // state. Hiding the player view and clearing the flag lets the next peek play
                // again.
                player.stop(true);
                peekAndPop.getPeekView().findViewById(R.id.exoPlayer).setVisibility(View.GONE);
                trailerPlaying=false;
            }
        });
        peekAndPop.setOnHoldAndReleaseListener(new PeekAndPop.OnHoldAndReleaseListener() {
            @Override
            public void onHold(View view, int pos) {
                // As in onPeek, a stale position outside the list does nothing.
                if (pos < 0 || pos >= movies.size()) return;
                final MovieTable m = movies.get(pos);
                Log.e("garletor", "hold pos = " + pos);

                switch (view.getId()) {
                    case R.id.peek_share:
                        // Share and bookmark vibrate and show a hint on every hold. Play vibrates
                        // only when it actually starts a trailer.
                        vibrate();
                        peekAndPop.getPeekView().findViewById(R.id.peek_share_hint).setVisibility(View.VISIBLE);
                        break;
                    case R.id.peek_play:
                        if (!m.getTrailer_url().equals("")){
                            // A movie without a trailer URL, or a trailer already playing in this
                            // peek, makes holding play do nothing.
                            if (!trailerPlaying){
                                vibrate();
                                final PlayerView v;
                                v=peekAndPop.getPeekView().findViewById(R.id.exoPlayer);
                                v.setVisibility(View.VISIBLE);
                                trailerPlaying=true;


                                // The view is bound to the shared player before preparing. With
                                // play-when-ready set, playback begins as soon as the source is
                                // buffered.
                                v.setPlayer(player);
                                player.setVolume(1);
                                player.setPlayWhenReady(true);
                                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(contextRef.get(),"garletor");
                                Log.e("garletor","playing "+m.getTrailer_url());
                                // An extractor source reads a single progressive media file from
                                // the trailer URL.
                                final MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(m.getTrailer_url()));
                                // Preparation is posted to the main looper, so it runs after the
                                // current touch callback returns.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both flags reset position and state, so a trailer never
                                        // resumes from the previous one.
                                        player.prepare(videoSource,true,true);

                                    }
                                });
                                // Only started trailers are counted, not holds that were ignored.
                                Answers.getInstance().logCustom(new CustomEvent("trailer_play"));
                            }
                        }

                        break;
                    case R.id.peek_bookmark:
                        vibrate();
                        peekAndPop.getPeekView().findViewById(R.id.peek_bookmark_hint).setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onLeave(View view, int pos) {
                Log.e("garletor", "leave pos = " + pos);

                // Play shows no hint, so leaving it needs no cleanup.
                switch (view.getId()) {
                    case R.id.peek_bookmark:
                        peekAndPop.getPeekView().findViewById(R.id.peek_bookmark_hint).setVisibility(View.INVISIBLE);
                        break;
                    case R.id.peek_share:
                        peekAndPop.getPeekView().findViewById(R.id.peek_share_hint).setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onRelease(View view, final int pos) {
                if (pos < 0 || pos >= movies.size()) return;
                final MovieTable m = movies.get(pos);
                Log.e("garletor", "release pos = " + pos +" view "+view.getId());

                switch (view.getId()) {
                    case R.id.peek_share:
                        // Releasing share or bookmark stops any trailer before acting.
                        if (player !=null)player.stop(true);

                        peekAndPop.getPeekView().findViewById(R.id.peek_share_hint).setVisibility(View.INVISIBLE);

                        // The cover is loaded again as a Bitmap, so sharing works even if the peek
                        // image came from a drawable load.
                        requestManager
                                .asBitmap()
                                .load(m.getCover_url())
                                .into(new CustomTarget() {
                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        Toast.makeText(contextRef.get(), "پوستر فیلم هنوز لود نشده", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                        Bitmap loadedCover = (Bitmap) resource;
                                        // Both branches hand shareCover a mutable bitmap. An
                                        // immutable one is first copied as ARGB_8888 with the
                                        // mutable flag set.
                                        if (loadedCover.isMutable()) {
                                            func.shareCover((MainActivity) contextRef.get(), loadedCover, m.getTitle(), "(" + m.getYear() + ")", m.getPost_id() + "", "peekAndPop");
                                        } else {
                                            loadedCover = loadedCover.copy(Bitmap.Config.ARGB_8888, true);
                                            func.shareCover((MainActivity) contextRef.get(), loadedCover, m.getTitle(), "(" + m.getYear() + ")", m.getPost_id() + "", "peekAndPop");
                                        }
                                    }

                                    // Nothing holds the bitmap after sharing, so there is nothing
                                    // to release here.
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                        break;
                    // Releasing play does nothing, so the trailer goes on until the peek closes.
                    case R.id.peek_play:

                        break;
                    case R.id.peek_bookmark:
                        if (player !=null)player.stop(true);
                        peekAndPop.getPeekView().findViewById(R.id.peek_bookmark_hint).setVisibility(View.INVISIBLE);

                        // The server call toggles the bookmark. It is only made when the movie is
                        // not already bookmarked, in the list or in its stored record, so this
                        // action can add a bookmark but never remove one.
                        MovieTable stored = AppController.getInstance().getBoxStore().boxFor(MovieTable.class).query().equal(MovieTable_.post_id, m.getPost_id()).build().findFirst();
                        if (m.isBookmarked() || (stored != null && stored.isBookmarked())) {
                            Toast.makeText(contextRef.get(), "در لیست علاقه مندی ها موجود است", Toast.LENGTH_LONG).show();
                        } else {
                            toggleBookmark(m.getPost_id(), m.getTitle());
                        }
                        break;
                }

            }
        });

    }


    /**
     * A 100 ms pulse. API 26 and later use a VibrationEffect with the default amplitude, and older
     * versions use the duration-only call.
     */
    public final void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }


    /**
     * A single type for all items means changing layout needs setViewtype, which also rebinds
     * everything.
     */
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's own type, which matches the type that created it in
        // onCreateViewHolder.
        if (holder.getItemViewType() == AppConfig.VIEW_TYPE_BIG) {
            final BigMovieViewHolder bm = (BigMovieViewHolder) holder;
            final MovieTable movie = movies.get(position);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The position is captured at bind time. The view is registered for long-press
                // only on API 19 and later, so older devices get no peek.
                peekAndPop.addLongClickView(bm.itemView, bm.getAdapterPosition());
            }

            if (!movie.getCover_url().equals("")) {
                requestManager.load(movie.getCover_url()).into(bm.cover);
            }

            if (movie.getTrailer_url().equals("")) {
                bm.trailer_indicator.setVisibility(View.GONE);
            } else {
                bm.trailer_indicator.setVisibility(View.VISIBLE);
            }
            // With the title Heat and year 1995, full_title is "Heat (1995)". Both spans then run
            // from 4 to 11 and cover " (1995)", drawing the year at half size in grey.
            String full_title = movie.getTitle() + " (" + movie.getYear() + ")";
            SpannableString ss = new SpannableString(full_title);

            ss.setSpan(new RelativeSizeSpan(.5f), movie.getTitle().length(), full_title.length(), 0);
            ss.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(contextRef.get(), R.color.grey_50)), movie.getTitle().length(), full_title.length(), 0);
            bm.title.setText(ss);
            bm.genres.setText(movie.getGenre());
            String rating_and_lang = movie.getRate() + "/10 (" + movie.getVotes() + " votes) - " + movie.getLang();
            bm.rating_and_language.setText(rating_and_lang);

            // Only the first card takes the shared transition name "cover". Other binds clear it,
            // since a recycled view may have held it before.
            if (position == 0) {
                ViewCompat.setTransitionName(bm.cover, "cover");
            } else {
                ViewCompat.setTransitionName(bm.cover, "");
            }


            // The cast assumes the card's parent is a FrameLayout. With posterHeight 900, the card
            // is 900 - 300 = 600 tall; integer division makes 100 give 100 - 33 = 67.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bm.card.getLayoutParams();
            params.height = posterHeight - (posterHeight / 3);
            bm.card.setLayoutParams(params);


            // Assumes a RelativeLayout parent. With posterHeight 900, the gradient is 900 - 180 =
            // 720 tall.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) bm.gradient.getLayoutParams();
            params2.height = posterHeight - (posterHeight / 5);
            bm.gradient.setLayoutParams(params2);

            // A random suffix gives each bind a distinct transition name for the card.
            ViewCompat.setTransitionName(bm.card, String.valueOf(position) + "______cover_" + new Random().nextInt());

            // Items arriving from below, as when scrolling down, slide in from the bottom, and the
            // others slide up. Both branches record the position, so the direction follows the
            // last bind.
            if (position > lastAnimatedPosition) {

                Animation mLoadAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.slide_in_bottom);
                mLoadAnimation.setInterpolator(new DecelerateInterpolator());

                bm.itemView.startAnimation(mLoadAnimation);

                lastAnimatedPosition = position;
            } else {
                Animation mLoadAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.slide_in_up);
                mLoadAnimation.setInterpolator(new DecelerateInterpolator());

                bm.itemView.startAnimation(mLoadAnimation);

                lastAnimatedPosition = position;
            }
        } else if (holder.getItemViewType() == AppConfig.VIEW_TYPE_SMALL) {
            final SearchViewHolder s = (SearchViewHolder) holder;
            final MovieTable m = movies.get(position);
            // A null entry leaves the recycled row showing its previous contents.
            if (m == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                peekAndPop.addLongClickView(s.itemView, s.getAdapterPosition());
            }


            // A null trailer URL takes the else branch, so the indicator is shown for it.
            if (m.getTrailer_url() != null && m.getTrailer_url().equals("")) {
                s.trailer_indicator.setVisibility(View.GONE);
            } else {
                s.trailer_indicator.setVisibility(View.VISIBLE);
            }

            // Unlike the big layout, the cover URL is null-checked before it is compared.
            if (m.getCover_url() != null && !m.getCover_url().equals("")) {
                requestManager.load(m.getCover_url()).into(s.cover);
            }

            s.title.setText(m.getTitle());
            s.year.setText("(" + m.getYear() + ")");
            s.genres.setText(m.getGenre());
            String rating = m.getRate() + "/10";
            SpannableString ss = new SpannableString(rating);

            // With rate "7.5", rating is "7.5/10" and the spans cover 3 to 6, so "/10" is drawn at
            // half size in grey.
            ss.setSpan(new RelativeSizeSpan(.5f), m.getRate().length(), rating.length(), 0);
            ss.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(contextRef.get(), R.color.grey_500)), m.getRate().length(), rating.length(), 0);
            s.rate.setText(ss);

            ViewCompat.setTransitionName(s.cover, String.valueOf(position) + "_cover___" + new Random().nextInt());


            // Compact rows animate only when moving forward, so going back to earlier rows shows
            // them without animation.
            if (position > lastAnimatedPosition) {
                Animation mLoadAnimation = AnimationUtils.loadAnimation(contextRef.get(), android.R.anim.slide_in_left);

                mLoadAnimation.setInterpolator(new DecelerateInterpolator());
                s.itemView.startAnimation(mLoadAnimation);

                lastAnimatedPosition = position;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(contextRef.get());
        // Any type other than VIEW_TYPE_BIG or VIEW_TYPE_SMALL gets an empty placeholder view.
        // onBindViewHolder does nothing for such a holder.
        if (i == AppConfig.VIEW_TYPE_BIG) {
            v = inflater.inflate(R.layout.movie_big_list_item, viewGroup, false);
            return new BigMovieViewHolder(v);
        } else if (i == AppConfig.VIEW_TYPE_SMALL) {
            v = inflater.inflate(R.layout.search_list_item, viewGroup, false);
            return new SearchViewHolder(v);
        } else {
            // A bare View is wrapped for any unknown type, and the bind step skips it because
            // neither type matches.
            return new BigMovieViewHolder(new View(contextRef.get()));
        }

    }

    /**
     * Gates the scroll listener. Set it true while a page is loading and false once it has
     * arrived.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Rebinds every row, since all items share this one type.
     */
    public void setViewtype(int viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    /**
     * A user who is not logged in gets the login screen, and no request is sent.
     */
    public final void toggleBookmark(final int id, final String title) {
        final SessionManager sessionManager = AppController.getInstance().getSessionManager();
        if (!sessionManager.isLoggedIn()) {
            ((MainActivity) contextRef.get()).show_login();
            return;
        }

        // Stays empty if encoding throws, and the request is then queued with an empty URL.
        String uri = "";

        Answers.getInstance().logCustom(new CustomEvent("toggle_bookmark")
                .putCustomAttribute("type", "PeekAndPop")
                .putCustomAttribute("post_id", id)
                .putCustomAttribute("title", title));

        try {
            // Builds the request from the stored API base URL. The post id, session cookie and
            // action are each URL-encoded as UTF-8.
            uri = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/bookmark?post_id=" + URLEncoder.encode(id + "", "utf-8") + "&cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8") + "&action=" + URLEncoder.encode("toggle_bookmark", "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        StringRequest jsonReq = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                response = func.fixEncoding(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // After the server reports ok the list's items show the bookmark and a stored
                    // record with the id has its flag flipped.
                    if (jsonObject.optString("status", "").equals("ok")) {
                        // Every list item with this id is marked bookmarked, not only the one that
                        // was pressed.
                        for (MovieTable item : movies) if (item.getPost_id() == id) item.setBookmarked(true);

                        Box<MovieTable> mb = AppController.getInstance().getBoxStore().boxFor(MovieTable.class);
                        MovieTable m = mb.query().equal(MovieTable_.post_id, id).build().findFirst();
                        if (m != null) {
                            // The stored flag is inverted rather than set, and is saved back to
                            // the box.
                            m.setBookmarked(!m.isBookmarked());
                            mb.put(m);
                        }
                        Toast.makeText(contextRef.get(), "به علاقه مندی ها افزوده شد", Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.optString("status").equals("error")
                            && jsonObject.optString("cause").equals("invalid_cookie")) {
                        // An invalid cookie ends the session and sends the user to log in.
                        sessionManager.logOutUser();
                        ((MainActivity) contextRef.get()).show_login();
                    } else
                        Toast.makeText(contextRef.get(), "خطا", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
            }
        });
        // Sets a 15-second initial timeout, -1 as the retry count, and a backoff multiplier of
        // 1.0.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000, -1, 1.0f));
        // The tag lets queued bookmark requests be found or cancelled together through the request
        // queue.
        AppController.getInstance().addToRequestQueue(jsonReq, "toggle_bookmark");

    }
}
