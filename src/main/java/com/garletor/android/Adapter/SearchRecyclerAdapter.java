/*
 * Shows search results as a scrolling list of movie cards and adds a long-press preview over any
 * card through PeekAndPop. Binding fills each card from a MovieTable and registers it for long
 * press. The preview callbacks then read the same movies list by position to fill the peek view,
 * play a trailer in the single shared ExoPlayer, or start sharing or bookmarking. A scroll
 * listener asks the OnLoadMoreListener for more rows near the end of the list, gated by the
 * loading flag that the owner sets through setLoading. Bookmarking goes through toggleBookmark,
 * which sends a GET request and updates both the in-memory list and the stored ObjectBox record.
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
import com.android.volley.RetryPolicy;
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
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.makeramen.roundedimageview.RoundedImageView;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Interfaces.OnLoadMoreListener;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.ViewHolders.SearchViewHolder;

import io.objectbox.Box;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecyclerAdapter extends RecyclerView.Adapter<SearchViewHolder> {


    public SimpleExoPlayer player;
    public PeekAndPop peekAndPop;
    public ViewGroup recyclerView;
    public WeakReference<Context> contextRef;
    public Vibrator vibrator;
    public List<MovieTable> movies;

    /**
     * Highest position that has played the slide-in animation. Starting at -1 makes position 0
     * animate on its first bind.
     */
    public int lastAnimatedPosition = -1;
    /**
     * Starts true, so no load-more call happens until the owner calls setLoading(false). It should
     * be set back to true when a load begins, because onScrolled calls the listener on every
     * scroll event that meets the threshold.
     */
    public boolean loading = true;
    /**
     * loadMoreThreshold is how many rows from the end the last visible row may be before more rows
     * are requested.
     */
    public int lastVisiblePosition, itemCount, loadMoreThreshold = 5;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Set when a trailer starts in the peek view and cleared on pop, so repeated holds on play do
     * not restart it.
     */
    public boolean trailerPlaying = false;

    public RequestManager glide;


    /**
     * The context must be a MainActivity, since it is cast to one for PeekAndPop, login and
     * sharing. It is read through the weak reference each time it is used, so it must still be
     * alive when the callbacks run.
     */
    public SearchRecyclerAdapter(RecyclerView recyclerView, WeakReference<Context> context, List<MovieTable> movies, OnLoadMoreListener onLoadMoreListener) {
        this.movies = movies;
        this.contextRef = context;
        this.loadMoreListener = onLoadMoreListener;
        // Every image request made through this manager shows the cover placeholder until the
        // image arrives.
        this.glide = Glide.with(context.get()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.cover_place_holder));
        vibrator = (Vibrator) contextRef.get().getSystemService(Context.VIBRATOR_SERVICE);


        // The adaptive track selector picks a video track from measured bandwidth for the shared
        // player.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // One player is shared by every peek; it is stopped on pop and on bookmark or share
        // release, and released by the screen that owns this adapter when its view goes.
        player = ExoPlayerFactory.newSimpleInstance(context.get(), trackSelector);


        this.recyclerView = recyclerView;


        // Load-more paging is wired only for a LinearLayoutManager or a subclass of it. With any
        // other layout manager, the listener is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    itemCount = linearLayoutManager.getItemCount();
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

                    // Example: with 20 rows and row 15 the last one visible, 20 <= 15 + 5 holds
                    // and more rows are requested. With row 14 last visible, the condition fails.
                    if (!loading && (itemCount <= (lastVisiblePosition + loadMoreThreshold))) {
                        if (loadMoreListener!=null) loadMoreListener.OnLoadMore();
                    }
                }
            });
        }



        // The recycler is passed as the parent that must not take touch events while a peek is
        // open.
        peekAndPop = new PeekAndPop.Builder((MainActivity) contextRef.get())
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(this.recyclerView)
                .build();

        peekAndPop.setAnimateFling(false);
        peekAndPop.setBlurBackground(true);

        // Share, play and bookmark are registered as hold-and-release targets. The hold, leave and
        // release handlers below switch on these three view ids.
        peekAndPop.addHoldAndReleaseView(R.id.peek_share);
        peekAndPop.addHoldAndReleaseView(R.id.peek_play);
        peekAndPop.addHoldAndReleaseView(R.id.peek_bookmark);
        peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
            @Override
            public void onPeek(View view, int position) {
                // Guards against positions that no longer exist after the list changed, as the
                // hold and release handlers do.
                if (position >= 0 && position < SearchRecyclerAdapter.this.movies.size()) {
                    MovieTable item = SearchRecyclerAdapter.this.movies.get(position);
                    // The peek view is one view reused for every peek, so with an empty cover URL
                    // it keeps whatever image it last held.
                    if (!item.getCover_url().equals("")) {
                        RoundedImageView cover = peekAndPop.getPeekView().findViewById(R.id.cover);
                        glide.load(item.getCover_url()).into(cover);
                    }

                    TextView title = peekAndPop.getPeekView().findViewById(R.id.title);
                    title.setText(item.getTitle());
                    TextView genre = peekAndPop.getPeekView().findViewById(R.id.genre);
                    genre.setText(item.getGenre());
                    TextView detail = peekAndPop.getPeekView().findViewById(R.id.detail);
                    // Example: a rate of "7.5", 1200 votes and a lang of "en" give "7.5/10 (1200
                    // votes) - en".
                    detail.setText(item.getRate() + "/10 (" + item.getVotes() + " votes) - " + item.getLang());

                    if (item.getTrailer_url().equals("")) {
                        // Play is hidden but keeps its space when there is no trailer.
                        peekAndPop.getPeekView().findViewById(R.id.peek_play).setVisibility(View.INVISIBLE);
                    } else {
                        peekAndPop.getPeekView().findViewById(R.id.peek_play).setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onPop(View view, int position) {
                // stop(true) also resets the player, dropping the prepared trailer so the next
                // trailer is prepared from nothing.
                player.stop(true);
                // Resetting trailerPlaying lets the next peek start a trailer again.
                peekAndPop.getPeekView().findViewById(R.id.exoPlayer).setVisibility(View.GONE);
                trailerPlaying = false;
            }
        });

        peekAndPop.setOnHoldAndReleaseListener(new PeekAndPop.OnHoldAndReleaseListener() {
            @Override
            public void onHold(View view, int position) {
                // Positions come from the long-click registration made at bind time and may be
                // stale after the list changes, hence the range check.
                if (position < 0 || position >= SearchRecyclerAdapter.this.movies.size()) return;
                MovieTable item = SearchRecyclerAdapter.this.movies.get(position);
                Log.e("garletor", "hold pos = " + position);
                switch (view.getId()) {
                    case R.id.peek_bookmark:
                        // Bookmark and share only vibrate and show their hint here; the action
                        // itself runs on release.
                        vibrate();
                        peekAndPop.getPeekView().findViewById(R.id.peek_bookmark_hint).setVisibility(View.VISIBLE);
                        break;
                    case R.id.peek_share:
                        vibrate();
                        peekAndPop.getPeekView().findViewById(R.id.peek_share_hint).setVisibility(View.VISIBLE);
                        break;
                    case R.id.peek_play:
                        // Holding play does nothing when there is no trailer or when one is
                        // already running.
                        if (item.getTrailer_url().equals("")) {
                            break;
                        }

                        if (trailerPlaying) {
                            break;
                        }

                        Answers.getInstance().logCustom(new CustomEvent("trailer_play").putCustomAttribute("title", item.getTitle()));

                        vibrate();
                        final PlayerView exoPlayerView = peekAndPop.getPeekView().findViewById(R.id.exoPlayer);
                        exoPlayerView.setVisibility(View.VISIBLE);
                        trailerPlaying = true;
                        exoPlayerView.setPlayer(player);
                        // Volume and play-when-ready are set before preparing, so playback begins
                        // as soon as the source is ready.
                        player.setVolume(1);

                        player.setPlayWhenReady(true); //run file/link when ready to play.


                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(contextRef.get(), "garletor");

                        Log.e("garletor", "playing " + item.getTrailer_url());
                        final MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse(item.getTrailer_url()));

                        // prepare is posted to the main looper, so it runs after this hold
                        // callback returns rather than inside it.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                player.prepare(mediaSource, true, true);
                            }
                        });

                        Answers.getInstance().logCustom(new CustomEvent("trailer_play"));
                        break;
                }
            }

            @Override
            public void onLeave(View view, int position) {
                Log.e("garletor", "leave pos = " + position);
                // Moving the finger off a target hides its hint. Play has no hint, so leaving it
                // keeps the trailer running.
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
            public void onRelease(View view, int position) {
                if (position < 0 || position >= SearchRecyclerAdapter.this.movies.size()) return;
                final MovieTable item = SearchRecyclerAdapter.this.movies.get(position);
                Log.e("garletor", "release pos = " + position + " view " + view.getId());
                switch (view.getId()) {
                    case R.id.peek_bookmark:
                        // The trailer is stopped before bookmarking so it does not keep playing
                        // behind the action.
                        if (player != null) {
                            player.stop(true);
                        }
                        peekAndPop.getPeekView().findViewById(R.id.peek_bookmark_hint).setVisibility(View.INVISIBLE);

                        // Only adds from here: an item bookmarked in the list or in its stored
                        // record shows a notice instead of calling the server toggle, which would
                        // remove it.
                        MovieTable stored = AppController.getInstance().getBoxStore().boxFor(MovieTable.class).query().equal(MovieTable_.post_id, item.getPost_id()).build().findFirst();
                        if (item.isBookmarked() || (stored != null && stored.isBookmarked())) {
                            Toast.makeText(contextRef.get(), "در لیست علاقه مندی ها موجود است", Toast.LENGTH_LONG).show();
                        } else {
                            toggleBookmark(item.getPost_id(), item.getTitle());
                        }
                        break;
                    case R.id.peek_share:
                        if (player != null) {
                            player.stop(true);
                        }
                        peekAndPop.getPeekView().findViewById(R.id.peek_share_hint).setVisibility(View.INVISIBLE);

                        // Loads the cover as a bitmap. If the load fails, a notice is shown and
                        // nothing is shared.
                        glide.asBitmap().load(item.getCover_url()).into(new CustomTarget() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Toast.makeText(contextRef.get(), "پوستر فیلم هنوز لود نشده", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                Bitmap bitmap = (Bitmap) resource;
                                // An immutable bitmap is copied as a mutable ARGB_8888 bitmap, so
                                // shareCover always receives a mutable one. The same title,
                                // bracketed year, post id and "peekAndPop" tag are passed in
                                // either branch.
                                if (!bitmap.isMutable()) {
                                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    func.shareCover((MainActivity) contextRef.get(), bitmap, item.getTitle(), "(" + item.getYear() + ")", "" + item.getPost_id(), "peekAndPop");
                                } else {
                                    func.shareCover((MainActivity) contextRef.get(), (Bitmap) resource, item.getTitle(), "(" + item.getYear() + ")", "" + item.getPost_id(), "peekAndPop");
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

                        break;
                }
            }


        });
    }


    /**
     * Vibrates for 100 ms, using VibrationEffect from API 26 on and the plain duration call on
     * older versions.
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

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchViewHolder holder, int position) {
        MovieTable item = movies.get(position);

        // A null entry returns early and leaves the holder showing whatever it was last bound to.
        if (item==null)  return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Registers the card for long press with its current adapter position. The peek
            // callbacks use that number to index movies, which is why they range-check it.
            peekAndPop.addLongClickView(holder.itemView, holder.getAdapterPosition());
        }

        // The indicator is hidden only for an empty trailer URL; a null URL still shows it.
        if (item.getTrailer_url()!=null && item.getTrailer_url().equals("")){
            holder.trailer_indicator.setVisibility(View.GONE);
        }else {
            holder.trailer_indicator.setVisibility(View.VISIBLE);
        }

        // With a null or empty cover URL no load starts, so a recycled holder keeps the previous
        // card's cover.
        if (item.getCover_url()!=null && !item.getCover_url().equals("")) {
            glide.load(item.getCover_url()).into(holder.cover);
        }
        holder.title.setText(item.getTitle());
        holder.year.setText("(" + item.getYear() + ")");
        holder.genres.setText(item.getGenre());
        String rate = item.getRate() + "/10";
        SpannableString spannableString = new SpannableString(rate);
        // Example: a rate of "7.5" gives "7.5/10". The span from index 3 to 6 makes "/10" half
        // size and grey, while the rate itself stays full size.
        spannableString.setSpan(new RelativeSizeSpan(0.5f), item.getRate().length(), rate.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(contextRef.get(),R.color.grey_500)), item.getRate().length(), rate.length(), 0);
        holder.rate.setText(spannableString);
        // A random suffix makes the transition name differ on each bind, even when the same
        // position is bound again.
        ViewCompat.setTransitionName(holder.cover, String.valueOf(position) + "_cover___" + new Random().nextInt());
        // Only positions past the highest one animated so far slide in, so scrolling back up shows
        // rows without animating them again.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(contextRef.get(), android.R.anim.slide_in_left);
            animation.setInterpolator(new DecelerateInterpolator());
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        }

    }


    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.search_list_item, parent, false);
        return new SearchViewHolder(view);
    }


    /**
     * Requires a login: without one it opens the login screen and returns before logging or
     * sending anything.
     */
    public final void toggleBookmark(final int post_id, String title) {
        final SessionManager sessionManager = AppController.getInstance().getSessionManager();
        if (!sessionManager.isLoggedIn()) {
            ((MainActivity) contextRef.get()).show_login();
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("toggle_bookmark")
                .putCustomAttribute("type", "PeekAndPop")
                .putCustomAttribute("post_id", post_id)
                .putCustomAttribute("title", title)
        );

        String url = "";
        try {
            // All query values are URL-encoded as UTF-8. If building the URL throws, the URL stays
            // empty and the request is still queued.
            url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/bookmark?post_id=" + URLEncoder.encode("" + post_id, "utf-8") + "&cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8") + "&action=" + URLEncoder.encode("toggle_bookmark", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest str = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body is passed through func.fixEncoding before JSON parsing. A
                        // body that fails to parse is only printed, and no notice is shown.
                        response = func.fixEncoding(response);

                        try {
                            JSONObject res = new JSONObject(response);
                            String status = res.optString("status", "");

                            if (status.equals("ok")) {
                                // On "ok", every list entry with this post id is marked
                                // bookmarked. The stored record, if there is one, has its flag
                                // inverted and is saved.
                                for (MovieTable item : movies) if (item.getPost_id() == post_id) item.setBookmarked(true);
                                Box<MovieTable> box = AppController.getInstance().getBoxStore().boxFor(MovieTable.class);
                                MovieTable movie = box.query().equal(MovieTable_.post_id, post_id).build().findFirst();
                                if (movie!=null){
                                    movie.setBookmarked(!movie.isBookmarked());
                                    box.put(movie);
                                }
                                Toast.makeText(contextRef.get(), "به علاقه مندی ها افزوده شد", Toast.LENGTH_SHORT).show();
                            } else if (res.optString("status").equals("error") && res.optString("cause").equals("invalid_cookie")) {
                                sessionManager.logOutUser();
                                ((MainActivity) contextRef.get()).show_login();
                            } else {
                                Toast.makeText(contextRef.get(), "خطا", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
                    }
                });

        // Sets a 15000 ms timeout. With a negative retry count Volley makes no retry, so a single
        // timeout reaches the error listener.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(15000, -1, 1.0f);
        str.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(str, "toggle_bookmark");
    }

}
