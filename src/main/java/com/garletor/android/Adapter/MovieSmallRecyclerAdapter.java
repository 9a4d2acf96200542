/*
 * Binds a list of movies into small grid cells and, on API 19 and later, attaches a long-press
 * peek preview to each cell. The constructor builds one Glide manager, a vibrator handle and a
 * single ExoPlayer, then sets up PeekAndPop. A peek fills the preview with the movie at the
 * pressed position. Holding over the share, play or bookmark button gives feedback, and releasing
 * over share or bookmark shares the cover or asks for a bookmark. The hold and pop callbacks share
 * the trailerPlaying flag, so a trailer starts once per peek and stops when the peek closes.
 * Bookmarking goes through toggleBookmark, which updates both the list items and the stored
 * ObjectBox row when the reply is "ok".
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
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
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.ViewHolders.SmallMovieViewHolder;

import io.objectbox.Box;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieSmallRecyclerAdapter extends RecyclerView.Adapter<SmallMovieViewHolder> {
    /**
     * Binding and every peek callback index this list by position. The callbacks check the range
     * first; binding relies on RecyclerView handing it valid positions.
     */
    public List<MovieTable> movies;
    public RequestManager glideManager;
    /**
     * Each use calls get(), which returns null once the context has been collected. Several places
     * cast the result to MainActivity, so the referenced context must be that activity and still
     * alive while the adapter is used.
     */
    public WeakReference<Context> contextRef;
    public PeekAndPop peekAndPop;
    public Vibrator vibrator;
    /**
     * One player serves every trailer. onPop, and a release over share or bookmark, call
     * stop(true), which also resets it, so the next trailer starts from a clean state.
     */
    public SimpleExoPlayer player;
    /**
     * Set when a trailer starts in onHold and cleared in onPop, so holding over the play button
     * again during the same peek does not restart playback.
     */
    public boolean trailerPlaying = false;

    public MovieSmallRecyclerAdapter(WeakReference<Context> context, List<MovieTable> movieTables, ViewGroup coordinatorLayout) {
        // Every Glide load from this adapter shows the cover placeholder until its image arrives.
        glideManager = Glide.with(context.get()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.cover_place_holder));
        movies = movieTables;
        contextRef = context;
        vibrator = (Vibrator) contextRef.get().getSystemService(Context.VIBRATOR_SERVICE);
        // Track selection adapts to the measured bandwidth. The player is built once here, not
        // once per peek.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        player =
                ExoPlayerFactory.newSimpleInstance(context.get(), trackSelector);
        try {
            // The context is cast to MainActivity here, so this adapter only works when
            // MainActivity hosts it.
            peekAndPop = new PeekAndPop.Builder((MainActivity) context.get())
                    .peekLayout(R.layout.peek_view)
                    .parentViewGroupToDisallowTouchEvents(coordinatorLayout)
                    .build();
            peekAndPop.setAnimateFling(false);
            peekAndPop.setBlurBackground(true);
            // These three views become hold-and-release targets, and the listener set below tells
            // them apart by id.
            peekAndPop.addHoldAndReleaseView(R.id.peek_share);
            peekAndPop.addHoldAndReleaseView(R.id.peek_play);
            peekAndPop.addHoldAndReleaseView(R.id.peek_bookmark);

            peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
                @Override
                public void onPeek(View view, final int position) {
                    // The position is the one given when the cell was registered for long clicks,
                    // and it may no longer fall inside the list, so it is range-checked.
                    if ((position >= 0) && (position < movies.size())) {
                        final MovieTable movie = movies.get(position);
                        // With an empty cover URL no load is started for the preview's cover view.
                        if (!(movie.getCover_url().equals(""))) {
                            RoundedImageView roundedImageView = peekAndPop.getPeekView().findViewById(R.id.cover);
                            glideManager.load(movie.getCover_url()).into(roundedImageView);
                        }

                        TextView title = peekAndPop.getPeekView().findViewById(R.id.title);
                        title.setText(movie.getTitle());
                        TextView genre = peekAndPop.getPeekView().findViewById(R.id.genre);
                        genre.setText(movie.getGenre());
                        TextView detail = peekAndPop.getPeekView().findViewById(R.id.detail);
                        // For rate "7.5", votes 1200 and lang "English" this reads "7.5/10 (1200
                        // votes) - English".
                        detail.setText(movie.getRate() + "/10 (" + movie.getVotes() + " votes) - " + movie.getLang());

                        // When there is no trailer, the play button is made INVISIBLE, so it keeps
                        // its place in the layout. onHold checks the URL again before playing.
                        if (movie.getTrailer_url().equals("")) {
                            peekAndPop.getPeekView().findViewById(R.id.peek_play).setVisibility(View.INVISIBLE);
                        } else {
                            peekAndPop.getPeekView().findViewById(R.id.peek_play).setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onPop(View view, final int position) {
                    // Closing the peek stops and resets the shared player, hides its view and
                    // clears the flag, so the next peek can start a trailer.
                    player.stop(true);
                    peekAndPop.getPeekView().findViewById(R.id.exoPlayer).setVisibility(View.GONE);
                    trailerPlaying = false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        peekAndPop.setOnHoldAndReleaseListener(new PeekAndPop.OnHoldAndReleaseListener() {
            @Override
            public void onHold(View view, int position) {
                // As in onPeek, a stale position outside the list does nothing.
                if (position < 0 || position >= movies.size()) return;
                final MovieTable movie = movies.get(position);
                Log.e("filmapp", "hold pos = " + position);
                // Each case reacts to the target under the finger. Share and bookmark only vibrate
                // and reveal a hint, which onLeave and onRelease hide again.
                switch (view.getId()) {
                    case R.id.peek_share:
                        vibrate();
                        peekAndPop.getPeekView().findViewById(R.id.peek_share_hint).setVisibility(View.VISIBLE);
                        break;
                    case R.id.peek_play:
                        // A trailer starts only when the movie has a trailer URL and none is
                        // already playing during this peek.
                        if (!(movie.getTrailer_url().equals("")) && !trailerPlaying) {
                            Answers.getInstance().logCustom(new CustomEvent("trailer_play")
                                    .putCustomAttribute("title", movie.getTitle()));

                            vibrate();
                            final PlayerView playerView = peekAndPop.getPeekView().findViewById(R.id.exoPlayer);
                            playerView.setVisibility(View.VISIBLE);
                            trailerPlaying = true;
                            // The view is bound to the shared player before preparing.
                            // playWhenReady makes playback begin as soon as enough media is
                            // buffered.
                            playerView.setPlayer(player);
                            player.setVolume(1f);
                            player.setPlayWhenReady(true);
                            // The second argument is the user agent used for the HTTP requests
                            // that fetch the trailer.
                            DefaultDataSourceFactory dataSourceFactory =
                                    new DefaultDataSourceFactory(
                                            contextRef.get(), "filmapp");
                            Log.e("filmapp", "playing " + movie.getTrailer_url());
                            final MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                    .createMediaSource(Uri.parse(movie.getTrailer_url()));

                            // Preparing is posted to the main looper, so it runs after this
                            // callback returns, on the main thread.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Both reset flags are true, so playback starts from the
                                    // beginning with no position or state left over from an
                                    // earlier trailer.
                                    player.prepare(mediaSource, true, true);
                                }
                            });

                            Answers.getInstance().logCustom(new CustomEvent("trailer_play"));
                        }
                        break;
                    case R.id.peek_bookmark:
                        vibrate();
                        peekAndPop.getPeekView().findViewById(R.id.peek_bookmark_hint).setVisibility(View.VISIBLE);
                        break;


                }
            }

            @Override
            public void onLeave(View view, int position) {
                Log.e("filmapp", "leave pos = " + position);
                // Only share and bookmark have hints to hide. Leaving the play button keeps the
                // trailer running until the peek closes.
                switch (view.getId()) {
                    case R.id.peek_share:
                        peekAndPop.getPeekView().findViewById(R.id.peek_share_hint).setVisibility(View.INVISIBLE);
                        break;
                    case R.id.peek_bookmark:
                        peekAndPop.getPeekView().findViewById(R.id.peek_bookmark_hint).setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onRelease(View view, int position) {
                // The movie is looked up again here because only the position travels with the
                // callback; a stale position outside the list does nothing.
                if (position < 0 || position >= movies.size()) return;
                final MovieTable movie = movies.get(position);
                Log.e("filmapp", "release pos = " + position + " view " + view.getId());
                switch (view.getId()) {
                    case R.id.peek_share:
                        // Any trailer is stopped and reset before the cover is shared.
                        if (player != null) {
                            player.stop(true);
                        }
                        peekAndPop.getPeekView().findViewById(R.id.peek_share_hint).setVisibility(View.INVISIBLE);
                        // The cover is loaded as a bitmap and handed to the share helper together
                        // with the title, the year in parentheses and the post id as text.
                        glideManager.asBitmap().load(movie.getCover_url())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap w_bitmap, @Nullable Transition transition) {
                                        // Glide may deliver an immutable bitmap. An immutable one
                                        // is copied into a mutable ARGB_8888 bitmap before
                                        // sharing; a mutable one is shared as it is.
                                        if (!w_bitmap.isMutable()) {
                                            w_bitmap = w_bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            func.shareCover((MainActivity) contextRef.get(), w_bitmap, movie.getTitle(), "(" + movie.getYear() + ")", movie.getPost_id() + "", "peekAndPop");
                                        } else {
                                            func.shareCover((MainActivity) contextRef.get(), w_bitmap, movie.getTitle(), "(" + movie.getYear() + ")", movie.getPost_id() + "", "peekAndPop");
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        // When the cover cannot be loaded, nothing is shared and a
                                        // long toast is shown instead.
                                        Toast.makeText(contextRef.get(), "پوستر فیلم هنوز لود نشده", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });
                        break;
                    case R.id.peek_bookmark:
                        if (player != null) {
                            player.stop(true);
                        }
                        peekAndPop.getPeekView().findViewById(R.id.peek_bookmark_hint).setVisibility(View.INVISIBLE);
                        // A movie already marked as bookmarked only gets a toast; otherwise the
                        // server request is sent.
                        if (!movie.isBookmarked()) {
                            toggleBookmark(movie.getPost_id(), movie.getTitle());
                        } else {
                            Toast.makeText(contextRef.get(), "در لیست علاقه مندی ها موجود است", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Vibrates for 100 ms. API 26 and later use a one-shot VibrationEffect at the default
     * amplitude; earlier versions use the plain duration overload.
     */
    public final void vibrate() {
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SmallMovieViewHolder holder, final int position) {
        final MovieTable movie = movies.get(position);
        holder.title.setText(movie.getTitle());
        // The selected state is what lets a marquee-ellipsized TextView scroll its text.
        holder.title.setSelected(true);
        // The cell is registered with its adapter position, which onPeek and the hold and release
        // callbacks receive back.
        if (Build.VERSION.SDK_INT >= 19)
            peekAndPop.addLongClickView(holder.itemView, holder.getAdapterPosition());

        if (!(movie.getCover_url().equals(""))) {
            glideManager.load(movie.getCover_url()).into(holder.cover);
        }
        // A rate of "0" hides the badge; any other rate text is shown as it is.
        if (movie.getRate().equals("0")) {
            holder.rate.setVisibility(View.GONE);
        } else {
            holder.rate.setText(movie.getRate());
            holder.rate.setVisibility(View.VISIBLE);
        }
        if (movie.getQuality().equals("")) {
            holder.quality.setVisibility(View.GONE);
        } else {
            // For "BluRay 1080p x265" the prefix is removed, leaving "1080p x265", and the text
            // before the first space, "1080p", is shown.
            final String tempQuality = movie.getQuality().replace("BluRay ", "");
            holder.quality.setVisibility(View.VISIBLE);
            final int index = tempQuality.indexOf(" ");
            // A text with no space is a single word and is shown whole.
            if (index > 0) {
                holder.quality.setText(tempQuality.substring(0, index));
            } else {
                holder.quality.setText(tempQuality);
            }
        }
        // Each bind gives the cover a fresh transition name from the position and a random int,
        // such as "3___cover___-12345", so the name changes even when the same position is bound
        // again.
        ViewCompat.setTransitionName(holder.cover, String.valueOf(position) + "___cover___" + new Random().nextInt());

    }

    @NonNull
    @Override
    public SmallMovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context and does not attach the view, leaving that to
        // RecyclerView.
        return new SmallMovieViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.movie_small_list_item, parent, false));
    }

    /**
     * Despite its name, this method is called only to add a bookmark; a successful response marks
     * the list's item and flips the stored flag.
     */
    public final void toggleBookmark(final int post_id, final String title) {
        // A request needs a logged-in session. Without one, the login screen is shown and nothing
        // is sent.
        final SessionManager sessionManager = AppController.getInstance().getSessionManager();

        String url = "";
        if (sessionManager.isLoggedIn()) {
            Answers.getInstance().logCustom(new CustomEvent("toggle_bookmark")
                    .putCustomAttribute("type", "PeekAndPop")
                    .putCustomAttribute("post_id", post_id)
                    .putCustomAttribute("title", title));
            try {
                // The session cookie is sent as a query parameter, and each value is URL-encoded
                // as UTF-8.
                url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/bookmark?post_id="
                        + URLEncoder.encode(post_id + "", "utf-8")
                        + "&cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8")
                        + "&action=" + URLEncoder.encode("toggle_bookmark", "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) contextRef.get()).show_login();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String content = "";
                // The raw response goes through fixEncoding before JSON parsing. A missing status
                // reads as empty and falls through to the generic error toast.
                content = func.fixEncoding(response);
                try {
                    JSONObject respObj = new JSONObject(content);
                    String status = respObj.optString("status", "");
                    if ((status.equals("ok"))) {
                        Box<MovieTable> box = AppController.getInstance().getBoxStore().boxFor(MovieTable.class);
                        // After the server answers "ok" the list's items show the bookmark, and a
                        // stored row with this post_id has its flag flipped.
                        for (MovieTable item : movies) if (item.getPost_id() == post_id) item.setBookmarked(true);
                        MovieTable movieTable = box.query().equal(MovieTable_.post_id, post_id).build().findFirst();
                        if (movieTable != null) {
                            movieTable.setBookmarked(!movieTable.isBookmarked());
                            box.put(movieTable);
                        }
                        Toast.makeText(contextRef.get(), "به علاقه مندی ها افزوده شد", Toast.LENGTH_SHORT).show();
                    } else if (respObj.optString("status").equals("error") && respObj.optString("cause").equals("invalid_cookie")) {
                        sessionManager.logOutUser();
                        ((MainActivity) contextRef.get()).show_login();
                    } else {
                        Toast.makeText(contextRef.get(), "خطا", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Content that cannot be parsed is only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure shows a short connection-error toast.
                Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt waits up to 15000 ms, with a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, -1, 1f));
        // The request joins the app's shared queue under the "toggle_bookmark" tag.
        AppController.getInstance().addToRequestQueue(request, "toggle_bookmark");
    }

}
