/*
 * Shows one movie or TV series. It first reads the cached record for the post id from ObjectBox
 * and draws a header and credit details from it. It then refreshes everything from the server's
 * post_detail endpoint, writes the answer back into the movie, link, episode and comment boxes,
 * and draws again. onCreate must run before onCreateView, because it opens the boxes, loads the
 * cached record and builds the two link queries the views use later; bindHeader and
 * populateDetails only draw from the movie field and the boxes, and loadDetails is the only method
 * here that fetches detail data. For a series it builds season and episode lists filled by
 * populateSeriesDataAsync; for a movie with no local copy it builds a quality chooser whose
 * selection is stored in the links box and feeds DownloadService. Play, download, bookmark and
 * comment actions go through login and VIP-day checks on the inherited sessionManager, and the
 * network calls go through the shared Volley queue.
 */
package com.garletor.android.view.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garletor.android.R;
import com.garletor.android.Adapter.CommentsRecylcerAdapter;
import com.garletor.android.Adapter.EpisodesRecyclerAdapter;
import com.garletor.android.Adapter.QualityRecyclerAdapter;
import com.garletor.android.Adapter.SeasonsRecyclerAdapter;
import com.garletor.android.Async.checkHasEnoughSpaceAsync;
import com.garletor.android.Async.populateSeriesDataAsync;
import com.garletor.android.Entities.CommentsTable;
import com.garletor.android.Entities.CommentsTable_;
import com.garletor.android.Entities.EpisodesTable;
import com.garletor.android.Entities.EpisodesTable_;
import com.garletor.android.Entities.LinksTable;
import com.garletor.android.Entities.LinksTable_;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Interfaces.OnEpisodeDownloadClickListener;
import com.garletor.android.Interfaces.OnEpisodePlayClickListener;
import com.garletor.android.Interfaces.OnHasEnoughMemoryFinishedListener;
import com.garletor.android.Interfaces.OnQualitySeriesChosenListener;
import com.garletor.android.Interfaces.OnSeriesPopulatedListener;
import com.garletor.android.Services.DownloadService;
import com.garletor.android.TOs.EpisodesListItem;
import com.garletor.android.TOs.SeasonListItem;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Activity.PlayerActivity;
import com.garletor.android.view.Dialogs.PleaseBuyDialog;
import com.garletor.android.view.Dialogs.VipDialog;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SeriesChosenCallback;
import unnamed.CommentSuccessListener;
import unnamed.CommentErrorListener;
import unnamed.BookmarkSuccessListener;
import unnamed.BookmarkErrorListener;

/**
 * The fields are public so that listener classes built with a reference to this fragment, such as
 * the bookmark, comment and series-chosen callbacks, can reach its views and state. The header and
 * list methods below also rely on contextRef holding a MainActivity, because they cast it to one
 * without checking.
 */
public class MovieDetailFragment extends BaseFragment {

    public ShapedImageView coverImage;
    public TextView summaryText;
    /**
     * Cached record for postId. It is null until either the box holds a row for this post or
     * loadDetails has stored the server's answer, and most click handlers read it without a null
     * check.
     */
    public MovieTable movie;
    public TextView awardsText;
    public AutofitTextView imdbText;
    public AutofitTextView titleText, genresText, ratingText;
    public LinearLayout rightLinear, leftLinear, commentsLayout, noCommentLayout, detailLayout;
    public ImageView backButton, detailButton, bookmarkButton, shareButton, blackGradientOverlay, playButton, detailRetryButton,
            commentSendButton;
    public RecyclerView seasonsRecycler, episodesRecycler, qualityRecycler, commentsRecycler;
    public ProgressBar detailProgress, mainProgress, bookmarkProgress, commentProgress;
    public TextView downloadButton, startDownloadText;
    /**
     * Decides which branch populateDetails takes. "tv" builds seasons and episodes, "movie" builds
     * the quality chooser, and any other value gets neither and makes startPlayback show a toast.
     */
    public String postType = "movie";
    /**
     * Created in populateDetails for series and handed to episodesAdapter as the same list object.
     * It is cleared and refilled in place, so the adapter sees new episodes after
     * notifyDataSetChanged.
     */
    public List<EpisodesListItem> episodes;
    public EpisodesRecyclerAdapter episodesAdapter;
    /**
     * Holds the primary links (types 1 or 4) after onCreate and each reload, and the tab listener
     * swaps its contents in place. The selected flag on these rows marks the quality that
     * startDownloadText will download.
     */
    public List<LinksTable> links;
    public SeasonsRecyclerAdapter seasonsAdapter;
    /**
     * selectedSeason stays -1 until a series has at least one season; it is then sent to the
     * player and to the quality chooser along with the episode number.
     */
    public int selectedSeason = -1, postId;
    public RelativeLayout coverLayout, toolbarLayout, newCommentLayout;
    public FrameLayout movieDetailLayout, buttonLayout, qualityChooserLayout, mainTopLayout, loadingLayout;
    /**
     * Empty means no finished local file was found for this movie. Once a file matches, the
     * download button shows the downloaded state and startPlayback passes this path to the player.
     */
    public String localFilePath = "";
    public Box<MovieTable> movieBox;
    public Box<LinksTable> linksBox;
    public Box<CommentsTable> commentsBox;
    public Box<EpisodesTable> episodesBox;
    public BoxStore boxStore;
    public CommentsRecylcerAdapter commentsAdapter;
    /**
     * Both queries are built once in onCreate and run again with find() after writes, so they
     * always return the box's current rows for this post.
     */
    public Query<LinksTable> primaryLinksQuery, secondaryLinksQuery;
    public CommonTabLayout qualityTabLayout;
    public EditText commentEditText;
    public LinearLayout retryLayout;
    /**
     * Set at the end of populateDetails. It lets a later bindHeader show the panels at once
     * instead of animating them in a second time.
     */
    public boolean layoutShown = false;

    public static String TAG = MovieDetailFragment.class.getSimpleName();

    /**
     * Packs the post id and type into the arguments bundle under the keys that onCreate reads
     * back, so they survive when the fragment is recreated.
     */
    public static MovieDetailFragment newInstance(int post_id, String post_type) {
        Bundle bundle = new Bundle();
        bundle.putInt("post_id", post_id);
        bundle.putString("post_type", post_type);
        MovieDetailFragment fragment = new MovieDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Reveals the panels that start hidden in the layout. One fade-in animation object is shared
     * by five views and by the slide set below, so all of them fade on the same timing.
     */
    public void animateLayout() {

        final Animation myFadeInAnimation = AnimationUtils.loadAnimation(contextRef.get(),
                R.anim.fade_in);
        // Posting to detailLayout runs the block after the view's pending layout pass, so the
        // animations start on views that have already been measured.
        detailLayout.post(new Runnable() {
            @Override
            public void run() {
                buttonLayout.setVisibility(View.VISIBLE);
                buttonLayout.startAnimation(myFadeInAnimation);
                blackGradientOverlay.setVisibility(View.VISIBLE);
                blackGradientOverlay.startAnimation(myFadeInAnimation);
                summaryText.setVisibility(View.VISIBLE);
                summaryText.startAnimation(myFadeInAnimation);
                detailLayout.setVisibility(View.VISIBLE);
                detailLayout.startAnimation(myFadeInAnimation);
                newCommentLayout.setVisibility(View.VISIBLE);
                newCommentLayout.startAnimation(myFadeInAnimation);
            }
        });

        // With false, each animation in the set keeps its own interpolator and the set does not
        // impose a shared one.
        final AnimationSet s = new AnimationSet(false);//false means don't share interpolators
        // Offsets are in pixels: the top panel starts 500 px above its laid-out position and ends
        // at 0, so it slides down into place over 200 ms while fading in.
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, -500, 0);
        s.addAnimation(slideUp);
        s.addAnimation(myFadeInAnimation);

        slideUp.setDuration(200);
        slideUp.setFillAfter(true);
        // The slide set runs on mainTopLayout in its own post, separate from the fade block above.
        // fillAfter on the translate keeps the end position once the slide finishes.
        mainTopLayout.post(new Runnable() {
            @Override
            public void run() {
                mainTopLayout.setVisibility(View.VISIBLE);
                mainTopLayout.startAnimation(s);
            }
        });
    }

    /**
     * Hides one overlay per call and returns false when it hid something. The detail panel is
     * checked before the quality chooser, so if both are open it takes two calls to close both. It
     * returns true when the fragment is not active or when neither overlay is visible.
     */
    public boolean closeDialog() {
        if (!isActive())
            return true;
        if (movieDetailLayout.getVisibility() == View.VISIBLE) {
            movieDetailLayout.setVisibility(View.GONE);
            return false;
        }
        if (qualityChooserLayout.getVisibility() == View.VISIBLE) {
            qualityChooserLayout.setVisibility(View.GONE);
            return false;
        }
        return true;

    }


    /**
     * Opens the four boxes and reads the cached movie before any view exists. onCreateView decides
     * from that result whether to draw at once or to show the loading layout. Without arguments
     * all of these fields stay null, and the response handler in loadDetails then returns early.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            postId = getArguments().getInt("post_id", 0);
            postType = getArguments().getString("post_type", "movie");

            //init object box
            boxStore = AppController.getInstance().getBoxStore();
            // Each box is fetched from the shared BoxStore of the application, so writes made here
            // are visible to the adapters and async tasks that read the same entity types.
            movieBox = boxStore.boxFor(MovieTable.class);
            linksBox = boxStore.boxFor(LinksTable.class);
            episodesBox = boxStore.boxFor(EpisodesTable.class);
            commentsBox = boxStore.boxFor(CommentsTable.class);


            Log.e("garletor", "queriying post id : " + postId);
            // findFirst returns null when nothing is cached for this post id, which sends
            // onCreateView down the loading path.
            movie = movieBox.query().equal(MovieTable_.post_id, postId).build().findFirst();
            // ObjectBox's or() joins the condition before it with the one after it, while the
            // other conditions are combined with AND. The result is the links for this post whose
            // type is 1 or 4; tab 1 of the chooser lists these.
            primaryLinksQuery = linksBox.query().equal(LinksTable_.movie_id, postId).equal(LinksTable_.type, 1).or().equal(LinksTable_.type, 4).build();
            // Links for this post with type 2; tab 0 of the quality chooser lists these.
            secondaryLinksQuery = linksBox.query().equal(LinksTable_.movie_id, postId).and().equal(LinksTable_.type, 2).build();
            // The chooser starts on tab 1, so the initial list comes from the primary query to
            // match it.
            links = primaryLinksQuery.find();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view reference is looked up once here. The click handlers and the populate methods
        // later use these fields directly.
        View v = inflater.inflate(R.layout.movie_detail_fragment, container, false);
        v.setTag(TAG);
        loadingLayout = v.findViewById(R.id.loading_layout);
        retryLayout = v.findViewById(R.id.retry_layout);
        blackGradientOverlay = v.findViewById(R.id.black_gradient_overlay);
        buttonLayout = v.findViewById(R.id.btn_layout);
        mainTopLayout = v.findViewById(R.id.main_top_layout);
        coverImage = v.findViewById(R.id.cover);
        ScrollView mainScoll = v.findViewById(R.id.main_scroll);
        summaryText = v.findViewById(R.id.summaryTxt);
        toolbarLayout = v.findViewById(R.id.toolbar_layout);
        coverLayout = v.findViewById(R.id.cover_layout);
        detailLayout = v.findViewById(R.id.detail_layout);
        titleText = v.findViewById(R.id.title);
        genresText = v.findViewById(R.id.genres);
        ratingText = v.findViewById(R.id.rating_and_language);
        rightLinear = v.findViewById(R.id.right_linear);
        leftLinear = v.findViewById(R.id.left_linear);
        backButton = v.findViewById(R.id.menu_btn_back);
        detailButton = v.findViewById(R.id.menu_btn_detail);
        bookmarkButton = v.findViewById(R.id.menu_btn_bookmark);
        shareButton = v.findViewById(R.id.menu_btn_share);
        imdbText = v.findViewById(R.id.imdb_txt);
        awardsText = v.findViewById(R.id.awards_txt);
        detailProgress = v.findViewById(R.id.movie_detail_progress);
        movieDetailLayout = v.findViewById(R.id.movie_detail_layout);
        commentsRecycler = v.findViewById(R.id.comments_recycler);
        commentsLayout = v.findViewById(R.id.comments_layout);
        noCommentLayout = v.findViewById(R.id.no_comment_layout);
        newCommentLayout = v.findViewById(R.id.new_comment_layout);
        mainProgress = v.findViewById(R.id.main_progress);
        playButton = v.findViewById(R.id.play_btn);
        seasonsRecycler = v.findViewById(R.id.seasons_recycler);
        episodesRecycler = v.findViewById(R.id.episodes_recycler);
        downloadButton = v.findViewById(R.id.menu_download_btn);
        qualityRecycler = v.findViewById(R.id.quality_chooser_recycler);
        qualityChooserLayout = v.findViewById(R.id.quality_chooser_layout);
        qualityTabLayout = v.findViewById(R.id.quality_tab_layout);
        startDownloadText = v.findViewById(R.id.start_dl_text);
        commentEditText = v.findViewById(R.id.comment_et);
        commentProgress = v.findViewById(R.id.comment_progress);
        commentSendButton = v.findViewById(R.id.comment_send_btn);
        bookmarkProgress = v.findViewById(R.id.bookmark_progress);
        detailRetryButton = v.findViewById(R.id.detail_retry_btn);


        // The toolbar gets a fixed height of 50sdp and full width. Only the pre-KitKat branch
        // changes its margins before it is applied.
        FrameLayout.LayoutParams tbParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen._50sdp));

        // These are the cover image's existing layout params. They are changed in place and then
        // applied again with setLayoutParams below.
        android.widget.RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();

        // The screen size comes from the hosting MainActivity's default display, which requires
        // contextRef to hold a MainActivity when the view is created.
        DisplayMetrics dm = new DisplayMetrics();
        ((MainActivity) contextRef.get()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The cover area is given three quarters of the screen height using integer math. For
        // example, a height of 2000 gives 2000 - 500 = 1500 px, and 1999 gives 1999 - 499 = 1500
        // px.
        int height = dm.heightPixels;
        LinearLayout.LayoutParams coverLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height - (height / 4));
        coverLayout.setLayoutParams(coverLayoutParams);

        // The gradient overlay covers a third of the screen height, for example 666 px on a 2000
        // px screen.
        blackGradientOverlay.getLayoutParams().height = height / 3;
        // From KitKat on, the cover is pushed down by 55sdp. Older versions use 50sdp and clear
        // the toolbar margins instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            coverParams.topMargin = (int) getResources().getDimension(R.dimen._55sdp);

            Log.e("garletor", "width = " + dm.widthPixels + "   height = " + dm.heightPixels);
            Log.e("garletor", "24sdp : " + getResources().getDimension(R.dimen._24sdp));
            Log.e("yekmovice", "width - margin = " + (int) (dm.widthPixels - getResources().getDimension(R.dimen._24sdp)));

            int width = dm.widthPixels;
            getResources().getDimension(R.dimen._24sdp);

        } else {
            tbParams.setMargins(0, 0, 0, 0);
            coverParams.topMargin = (int) getResources().getDimension(R.dimen._50sdp);

        }
        // Setting the params again makes the view pick up the changed top margin in a new layout
        // pass.
        coverImage.setLayoutParams(coverParams);
        toolbarLayout.setLayoutParams(tbParams);


        // The back arrow hands back handling to MainActivity, so it takes the same path as the
        // system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        // Opens the full credits panel, which populateDetails fills. The analytics call reads
        // movie's title, so this assumes the record has been loaded.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logCustom(new CustomEvent("movie_detail_btn_click").putCustomAttribute("title", movie.getTitle()));

                movieDetailLayout.setVisibility(View.VISIBLE);
            }
        });

        v.findViewById(R.id.quality_chooser_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qualityChooserLayout.setVisibility(View.GONE);
            }
        });

        // Shares the poster by loading the cover URL as a Bitmap through Glide instead of reading
        // the ImageView. If the load fails, a toast is shown and nothing is shared.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Glide.with(contextRef.get())
                        .asBitmap()
                        .load(movie.getCover_url())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Toast.makeText(contextRef.get(), "پوستر فیلم هنوز لود نشده", Toast.LENGTH_LONG).show();
                            }

                            // Nothing holds the shared bitmap after the share call, so there is
                            // nothing to release when Glide clears the target.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            // The bitmap Glide returns may be immutable. In that case it is copied
                            // into a mutable ARGB_8888 bitmap, and either one goes to
                            // func.shareCover along with the title, the year in parentheses and
                            // the post id as text.
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                //share needs a mutable bitmap to draw on
                                Bitmap mutableBitmap = resource;
                                if (!mutableBitmap.isMutable()) {
                                    mutableBitmap = mutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    func.shareCover((MainActivity) contextRef.get(), mutableBitmap,
                                            movie.getTitle(), "(" + movie.getYear() + ")", movie.getPost_id() + "", "peekAndPop");
                                } else
                                    func.shareCover((MainActivity) contextRef.get(), resource,
                                            movie.getTitle(), "(" + movie.getYear() + ")", movie.getPost_id() + "", "peekAndPop");
                            }
                        });

            }
        });

        // Toggles the bookmark on the server. Signed-out users are sent to the login screen, and
        // nothing happens while movie is still null.
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sessionManager.isLoggedIn()) {
                    ((MainActivity) contextRef.get()).show_login();
                } else {

                    if (movie != null) {

                        String tempPostId = "" + movie.getPost_id();

                        // The button is swapped for a spinner only while the fragment is active.
                        // The success and error listeners receive this fragment so they can act on
                        // these same views.
                        if (isActive()) {
                            bookmarkButton.setVisibility(View.INVISIBLE);
                            bookmarkProgress.setVisibility(View.VISIBLE);
                            //anaytic event
                            Answers.getInstance().logCustom(new CustomEvent("toggle_bookmark").putCustomAttribute("type", postType).
                                    putCustomAttribute("post_id", tempPostId).putCustomAttribute("title", movie.getTitle()));
                        }
                        // All query values are URL-encoded as UTF-8. The request passes the post
                        // id, the session cookie and the toggle_bookmark action to the bookmark
                        // endpoint.
                        String url = "";
                        try {
                            url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/bookmark?post_id=" + URLEncoder.encode(tempPostId + "", "utf-8") +
                                    "&cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8") + "&action=" + URLEncoder.encode("toggle_bookmark", "utf-8");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        StringRequest request = new StringRequest(Request.Method.GET, url, new BookmarkSuccessListener(MovieDetailFragment.this), new BookmarkErrorListener(MovieDetailFragment.this));
                        // 15000 ms timeout. With a retry count of -1, Volley has no retry attempts
                        // left, so the request is sent once. The same policy is used for the
                        // comment and detail requests.
                        request.setRetryPolicy(new DefaultRetryPolicy(15000
                                , -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(request, "feedback");
                    }


                }

            }
        });

        // Retry for the case where a cached record exists but its detail load failed. Resource 0
        // clears the play icon while the spinner shows, and populateDetails puts the icon back
        // when the reload succeeds.
        detailRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainProgress.setVisibility(View.VISIBLE);
                playButton.setImageResource(0);
                detailRetryButton.setVisibility(View.GONE);

                //retry loading main detail data
                loadDetails(postId);
            }
        });

        // The play area requires login. Users with fewer than one VIP day see PleaseBuyDialog
        // first, whose buy button opens BuyPackageFragment. Its dismiss button still calls
        // startPlayback, so playback is reachable from both paths.
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sessionManager.isLoggedIn()) {
                    ((MainActivity) contextRef.get()).show_login();
                } else {
                    //check if vip first
                    if (sessionManager.getVipDays() < 1) {
                        //show dialog
                        final PleaseBuyDialog dialog = new PleaseBuyDialog(contextRef.get(), R.style.MYAppTheme);
                        dialog.setOnSubmitClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                //open buy premium
                                ((MainActivity) contextRef.get()).pushFragment(new BuyPackageFragment());
                            }
                        });

                        dialog.setOnDismissClicked(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //start the watching flow
                                        startPlayback();
                                    }
                                }
                        );
                        // The dialog window's background is replaced with the app's dialog_bg
                        // color, and a tap outside cancels the dialog without calling either
                        // button's handler.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(contextRef.get(), R.color.dialog_bg)));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    } else {
                        //start the watching flow
                        startPlayback();
                    }
                }


            }
        });

        // A tap on the panel's backdrop hides the credits panel, the same as the close button.
        movieDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movieDetailLayout.setVisibility(View.GONE);
            }
        });
        // The result of closeDialog is ignored here, since the button only needs the hiding side
        // effect.
        v.findViewById(R.id.movie_detail_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });



        // If a cached record exists, the page draws from it at once and bindHeader starts the
        // refresh itself. Otherwise only the loading layout shows until loadDetails answers.
        // Either way exactly one request starts here.
        if (movie != null) {
            // resumed is inherited and is set only on the cached path.
            resumed = true;
            bindHeader();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            loadDetails(postId);
        }

        // Full-page retry, shown only when no record exists for this post. It restores the loading
        // layout and fetches again.
        v.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadDetails(postId);
            }
        });

        // Posts a new comment. Signed-out users are sent to login, and whitespace-only text shows
        // a toast instead of sending.
        commentSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sessionManager.isLoggedIn()) {
                    ((MainActivity) contextRef.get()).show_login();
                } else {
                    String comment = commentEditText.getText().toString().trim();
                    if (comment.equals(""))
                        Toast.makeText(contextRef.get(), "نظر خالی که نمیشه!!!", Toast.LENGTH_SHORT).show();
                    else {
                        //send comment
                        int tempPostId = postId;
                        // The text is read and trimmed again here, which gives the same value as
                        // the emptiness check above.
                        String tempContent = commentEditText.getText().toString().trim();
                        // The spinner, keyboard hide and analytics event happen only while the
                        // fragment is active, but the request is sent either way. The analytics
                        // event reads movie's title.
                        if (isActive()) {
                            commentProgress.setVisibility(View.VISIBLE);
                            func.hideKeyboard((MainActivity) contextRef.get());

                            //log content send
                            Answers.getInstance().logCustom(new CustomEvent("post_comment").putCustomAttribute("content", tempContent).
                                    putCustomAttribute("type", postType).putCustomAttribute("title", movie.getTitle()));
                        }

                        // The endpoint receives the post id, the encoded comment text, a
                        // comment_status of hold and the session cookie as query parameters of a
                        // GET request.
                        String url = "";
                        try {
                            url = AppController.getInstance().getSessionManager().getKey_api_url() + "api/user/post_comment/?post_id=" + URLEncoder.encode(tempPostId + "", "utf-8") +
                                    "&content=" + URLEncoder.encode(tempContent, "utf-8") + "&comment_status=" + URLEncoder.encode("hold", "utf-8") +
                                    "&cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The success and error listeners receive this fragment. The request is
                        // queued under the post_comment tag, separate from the bookmark's feedback
                        // tag.
                        StringRequest request = new StringRequest(Request.Method.GET, url, new CommentSuccessListener(MovieDetailFragment.this), new CommentErrorListener(MovieDetailFragment.this));
                        request.setRetryPolicy(new DefaultRetryPolicy(15000
                                , -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(request, "post_comment");
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Draws the header from movie and then starts a server refresh, so it must only be called with
     * movie set. Because it calls loadDetails, a bindHeader run from loadDetails' first-load
     * branch sends one more request, and that answer takes the branch for an existing record.
     */
    public final void bindHeader() {
        if (!isActive())
            return;
        // Glide loads the cover straight into the shaped image view, separately from the bitmap
        // load used for sharing.
        Glide.with(contextRef.get()).load(movie.getCover_url()).into(coverImage);

        //modified title
        String newTitle = movie.getTitle() + " (" + movie.getYear() + ")";
        // The year part is shrunk and greyed by spanning from the end of the title to the end of
        // the string. For example, with title "Heat" and year 1995 the text is "Heat (1995)", and
        // the spans cover indexes 4 to 11, which is " (1995)".
        SpannableString wordtoSpan = new SpannableString(newTitle);
        wordtoSpan.setSpan(new RelativeSizeSpan(0.5f), movie.getTitle().length(), newTitle.length(), 0);
        wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(contextRef.get(), R.color.grey_50)),
                movie.getTitle().length(), newTitle.length(), 0);
        titleText.setText(wordtoSpan);
        genresText.setText(movie.getGenre());
        // Produces text such as "7.5/10 (1200 votes) - English" from the stored rate, vote count
        // and language strings.
        ratingText.setText(movie.getRate() + "/10 (" + movie.getVotes() + " votes) - " + movie.getLang());

        // Series download one episode at a time from the episode list, so the header's download
        // button is hidden for them.
        if (postType.equals("tv"))
            downloadButton.setVisibility(View.GONE);

        loadDetails(movie.getPost_id());

        // Details are drawn from the cache only when it already has a summary or a director. A
        // bare record created from list data waits for loadDetails to fill these in.
        if(movie != null && !movie.getSummary().equals("") ||
                !movie.getDirector().equals(""))
            populateDetails();


        // On the first display the panels animate in after a 300 ms delay posted on the current
        // thread's looper. On later calls, after populateDetails has set layoutShown, they are
        // made visible at once.
        if(layoutShown) {
            buttonLayout.setVisibility(View.VISIBLE);
            blackGradientOverlay.setVisibility(View.VISIBLE);
            summaryText.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            newCommentLayout.setVisibility(View.VISIBLE);
            mainTopLayout.setVisibility(View.VISIBLE);
        }
        else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateLayout();
                }
            } , 300);
    }

    /**
     * Fills the summary, credits, awards, comments and either the series lists or the movie
     * download controls from movie and the boxes. loadDetails calls it again after each refresh,
     * so every part is rebuilt from scratch here.
     */
    public final void populateDetails() {

        if (!isActive())
            return;

        // Both credit columns are emptied first, so repeated calls replace the entries instead of
        // adding duplicates.
        rightLinear.removeAllViews();
        // The summary's span tags are then rewritten as font tags and its red inline style as a
        // color attribute, which Html.fromHtml renders as colored text. Android N and later use
        // the compact-mode overload, and older versions use the one-argument form.
        leftLinear.removeAllViews();

        //summary
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            summaryText.setText(Html.fromHtml(movie.getSummary().replace("span" , "font")
                            .replace("style=\"color: #ff0000;\"" , "color='red'").trim()
                    , Html.FROM_HTML_MODE_COMPACT) , TextView.BufferType.SPANNABLE);
        else
            summaryText.setText(Html.fromHtml(movie.getSummary().replace("span" , "font").replace("style=\"color: #ff0000;\"" ,
                            "color=\'red\'").trim()) , TextView.BufferType.SPANNABLE);

        // The icon follows the is_bookmarked value that loadDetails stored in the record.
        if(movie != null && movie.isBookmarked())
            bookmarkButton.setImageDrawable(VectorDrawableCompat.create(getResources(),
                    R.drawable.yek_bookmark_checked_icon, null));
        else
            bookmarkButton.setImageDrawable(VectorDrawableCompat.create(getResources(),
                    R.drawable.yek_bookmark_icon, null));


        // Both faces are loaded from assets on every call. Headings use the bold one, and entries
        // use the regular one.
        Typeface faceBold = TypefaceUtils.load(getResources().getAssets(), "iranyekan_bold.ttf");
        Typeface faceRegular = TypefaceUtils.load(getResources().getAssets(), "iranyekan.ttf");

        // Cast entries go in the right column, and director, writers and composer go in the left.
        // Each section appears only when its stored string is not empty.
        if (!movie.getCast().equals("")) {
            TextView castText = func.generateTextView(contextRef.get(), "بازیگران", faceBold,
                    (int) getResources().getDimension(R.dimen._12ssp), (int) getResources().getDimension(R.dimen._8sdp));
            rightLinear.addView(castText);
            // The split is on commas only, so spaces after a comma stay in the entry. For example,
            // "A, B" gives "A" and " B".
            String[] casts = movie.getCast().split(",");
            for (String cast : casts) {
                TextView tempText = func.generateTextView(contextRef.get(), cast, faceRegular
                        , (int) getResources().getDimension(R.dimen._10ssp),
                        (int) getResources().getDimension(R.dimen._4sdp));
                rightLinear.addView(tempText);
            }

        }

        if (!movie.getDirector().equals("")) {

            TextView directorText = func.generateTextView(contextRef.get(), "کارگردان", faceBold, (int) getResources().getDimension(R.dimen._12ssp),
                    (int) getResources().getDimension(R.dimen._8sdp));

            leftLinear.addView(directorText);
            String[] directors = movie.getDirector().split(",");
            for (String d : directors) {
                TextView tempText = func.generateTextView(contextRef.get(), d, faceRegular, (int) getResources().getDimension(R.dimen._10ssp),
                        (int) getResources().getDimension(R.dimen._4sdp));
                leftLinear.addView(tempText);
            }

        }
        if (!movie.getWriter().equals("")) {
            TextView directorText = func.generateTextView(contextRef.get(), "نویسندگان", faceBold, (int) getResources().getDimension(R.dimen._12ssp),
                    (int) getResources().getDimension(R.dimen._8sdp));
            leftLinear.addView(directorText);

            String[] writers = movie.getWriter().split(",");
            for (String w : writers) {
                TextView tempText = func.generateTextView(contextRef.get(), w, faceRegular, (int) getResources().getDimension(R.dimen._10ssp),
                        (int) getResources().getDimension(R.dimen._4sdp));
                leftLinear.addView(tempText);
            }

        }

        if (!movie.getComposer().equals("")) {

            TextView directorText = func.generateTextView(contextRef.get(), "آهنگساز", faceBold, (int) getResources().getDimension(R.dimen._12ssp),
                    (int) getResources().getDimension(R.dimen._8sdp));
            leftLinear.addView(directorText);
            String[] composers = movie.getComposer().split(",");
            for (String composer : composers) {
                TextView tempText = func.generateTextView(contextRef.get(), composer, faceRegular, (int) getResources().getDimension(R.dimen._10ssp),
                        (int) getResources().getDimension(R.dimen._4sdp));
                leftLinear.addView(tempText);
            }


        }

        // Each non-zero count adds its phrase with a two-character separator in front, made of an
        // Arabic comma and a space. With 2 Oscar wins and 5 other wins, the string starts with a
        // separator followed by the Oscar phrase, then a separator and the wins phrase, and the
        // substring below removes only the first separator.
        String awards = "";
        if (movie.getImdb_awards_oscar_won() != 0)
            awards += "، برنده " + movie.getImdb_awards_oscar_won() + " اسکار";
        if (movie.getImdb_awards_oscar_nominee() != 0)
            awards += "، نامزد " + movie.getImdb_awards_oscar_nominee() + " اسکار";
        if (movie.getImdb_awards_golden_globe_won() != 0)
            awards += "، برنده " + movie.getImdb_awards_golden_globe_won() + " گلدن گلوب";
        if (movie.getImdb_awards_golden_globe_nominee() != 0)
            awards += "، نامزد " + movie.getImdb_awards_golden_globe_nominee() + " گلدون گلوب";
        if (movie.getImdb_awards_won() != 0)
            awards += "، برنده " + movie.getImdb_awards_won() + " جایزه";
        if (movie.getImdb_awards_nominee() != 0)
            awards += "، نامزد " + movie.getImdb_awards_nominee() + " جایزه";

        // When every count is zero the string stays empty and the awards view keeps its layout
        // visibility. Otherwise it is shown as a single selected line.
        if (!awards.equals("")) {
            //drop the leading separator
            awards = awards.substring(2);
            awardsText.setText(awards);
            awardsText.setVisibility(View.VISIBLE);
            awardsText.setSelected(true);
            awardsText.setSingleLine(true);

        }
        // Any post type other than "movie" gets the series noun in the top-250 line.
        String filmText = "";
        if (postType.equals("movie"))
            filmText = " فیلم ";
        else
            filmText = " سریال ";
        // A rank of 0 is treated as not being in the top 250, and the line is not shown.
        if (movie.getImdb_top250() != 0) {
            imdbText.setText("رتبه " + movie.getImdb_top250() + " از 250 " + filmText + "برتر");
            imdbText.setVisibility(View.VISIBLE);
        }

        // Hiding the spinners and setting the play icon marks the detail as loaded. startPlayback
        // checks that mainProgress is GONE before it plays anything.
        detailProgress.setVisibility(View.GONE);
        mainProgress.setVisibility(View.GONE);
        playButton.setImageDrawable(VectorDrawableCompat.create(getResources(),
                R.drawable.yek_play_icon, null));


        //comments
        List<CommentsTable> comments = commentsBox.query().equal(CommentsTable_.post_id, movie.getPost_id()).build().find();
        // Comments come from the box, which loadDetails refreshes only when the server sends a
        // non-empty comment array. With zero rows the comment section stays visible and the
        // empty-state view is shown inside it.
        commentsAdapter = new CommentsRecylcerAdapter(comments);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.VERTICAL, false));
        commentsRecycler.setAdapter(commentsAdapter);
        // Nested scrolling is off so the list scrolls together with the page's ScrollView instead
        // of on its own.
        commentsRecycler.setNestedScrollingEnabled(false);

        if (comments.size() > 0) {
            commentsLayout.setVisibility(View.VISIBLE);
            noCommentLayout.setVisibility(View.GONE);
        } else {
            commentsLayout.setVisibility(View.VISIBLE);
            noCommentLayout.setVisibility(View.VISIBLE);
        }


        //TV Or Series should show like this
        if (postType.equals("tv")) {
            // Season numbers are the distinct season_number values across this post's episode
            // rows, sorted ascending. For example, rows in seasons 3, 1 and 2 give [1, 2, 3], and
            // the last entry, season 3, starts selected.
            int[] seasonNumbers = episodesBox.query().equal(EpisodesTable_.post_id, postId).build()
                    .property(EpisodesTable_.season_number).distinct().findInts();
            Arrays.sort(seasonNumbers);
            final List<SeasonListItem> seasons = new ArrayList<>();
            episodes = new ArrayList<>();
            for (int i = 0; i < seasonNumbers.length; i++) {
                seasons.add(new SeasonListItem("فصل " + seasonNumbers[i], seasonNumbers[i], false));
            }
            if (seasons.size() > 0) {
                seasons.get(seasons.size() - 1).setSelected(true);
            }

            seasonsAdapter = new SeasonsRecyclerAdapter(contextRef, seasons);
            // The horizontal layout uses reverseLayout true, so item 0 sits at the far end. The
            // scroll to the last position below brings the highest season into view first.
            seasonsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.HORIZONTAL, true));

            seasonsRecycler.setAdapter(seasonsAdapter);
            // On a season tap, all flags are cleared and the tapped one is set, which keeps
            // exactly one season selected. The episode list is emptied before the async load adds
            // the tapped season's episodes.
            ItemClickSupport.addTo(seasonsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    //set current season if to be populated
                    if (position >= 0 && position < seasons.size()) {
                        for (int i = 0; i < seasons.size(); i++) {
                            seasons.get(i).setSelected(false);
                        }
                        seasons.get(position).setSelected(true);

                        seasonsRecycler.smoothScrollToPosition(position);
                        seasonsAdapter.notifyDataSetChanged();

                        //clear episodes and populate new one
                        episodes.clear();
                        // episodesAdapter is assigned further down in this method. The click can
                        // only arrive after that, so the field is set by the time this runs.
                        episodesAdapter.resetLastPosition();
                        selectedSeason = seasons.get(position).getSeason_number();

                        // The async task reads the episodes for selectedSeason and this post from
                        // the box. Its callback drops the result when the fragment is no longer
                        // active and otherwise appends to the shared list.
                        new populateSeriesDataAsync(contextRef.get(), new OnSeriesPopulatedListener() {
                            @Override
                            public void onPopulated(List<EpisodesListItem> myEps) {
                                if (!isActive())
                                    return;

                                episodes.addAll(myEps);
                                episodesAdapter.notifyDataSetChanged();
                            }
                        }, episodesBox, selectedSeason, postId).execute();
                    }
                }
            });

            // Brings the highest season into view. With no seasons this is position -1.
            seasonsRecycler.scrollToPosition(seasons.size() - 1);
            seasonsRecycler.setPadding((int) getResources().getDimension(R.dimen._19sdp), 0, (int) getResources().getDimension(R.dimen._19sdp), 0);

            // The adapter gets two listeners, one to play an episode and one to open the download
            // quality chooser. Both ignore positions outside the current episode list and send
            // signed-out users to login.
            episodesAdapter = new EpisodesRecyclerAdapter(contextRef, episodes, new OnEpisodePlayClickListener() {
                @Override
                public void onEpisodeClicked(final int position) {
                    //check if vip and then play the episode from the link
                    if (position >= 0 && position < episodes.size()) {
                        if (!sessionManager.isLoggedIn()) {
                            ((MainActivity) contextRef.get()).show_login();
                        } else {
                            //check if vip first
                            if (sessionManager.getVipDays() < 1) {
                                // As with the movie play button, users without VIP days see
                                // PleaseBuyDialog, and its dismiss button still plays the episode.
                                final PleaseBuyDialog dialog = new PleaseBuyDialog(contextRef.get(), R.style.MYAppTheme);
                                dialog.setOnSubmitClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        //open buy premium
                                        ((MainActivity) contextRef.get()).pushFragment(new BuyPackageFragment());
                                    }
                                });

                                dialog.setOnDismissClicked(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                //start the watching flow
                                                playEpisode(MovieDetailFragment.this, position);
                                            }
                                        }
                                );
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(contextRef.get(), R.color.dialog_bg)));
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            } else {


                                //start the watching flow

                                playEpisode(MovieDetailFragment.this, position);
                            }
                        }
                    }


                }
            }, new OnEpisodeDownloadClickListener() {
                @Override
                public void onEpisodeClicked(int position) {
                    //check if vip and then show the quality chooser

                    if (position >= 0 && position < episodes.size()) {
                        if (!sessionManager.isLoggedIn()) {
                            ((MainActivity) contextRef.get()).show_login();
                        } else {
                            //check if vip first
                            if (sessionManager.getVipDays() < 1) {
                                // For downloads, users without VIP days get VipDialog, which
                                // offers only the buy path. Dismissing it does not start a
                                // download.
                                final VipDialog dialog = new VipDialog(contextRef.get(), R.style.MYAppTheme);
                                dialog.setOnSubmitClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        //open buy premium
                                        ((MainActivity) contextRef.get()).pushFragment(new BuyPackageFragment());
                                    }
                                });

                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(contextRef.get(), R.color.dialog_bg)));
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            } else {


                                //start the watching flow
                                LightQualityChooserFragment fragment = LightQualityChooserFragment.newInstance(postId,
                                        "tv", selectedSeason, episodes.get(position).getEpisode_number());
                                // The chooser reports episode, season, link and quality. Free
                                // space is checked before anything downloads.
                                fragment.setOnQualitySeriesChosenListener(new OnQualitySeriesChosenListener() {
                                    @Override
                                    public void onSeriesChosen(String episode_num, int season, String link, String quality) {
                                        //check free space before downloading
                                        if (episodesBox == null)
                                            return;
                                        // the chooser passes (episode, season, link, quality): the pass phrase comes from the episode's row
                                        EpisodesTable chosen = episodesBox.query().equal(EpisodesTable_.post_id, postId).equal(EpisodesTable_.link, link).build().findFirst();
                                        // The pass phrase is taken from this post's episode row
                                        // whose link equals the chosen one, and stays empty when
                                        // no row matches.
                                        String pass_phrase = chosen != null ? chosen.pass_phrase : "";
                                        // checkHasEnoughSpaceAsync checks space for the chosen
                                        // link, and SeriesChosenCallback receives the fragment,
                                        // pass phrase, season, link and episode number for the
                                        // next step.
                                        new checkHasEnoughSpaceAsync(link, new SeriesChosenCallback(MovieDetailFragment.this,
                                                pass_phrase, season, link, episode_num)).execute();
                                    }
                                });
                                fragment.show(((MainActivity) contextRef.get()).getSupportFragmentManager(), "quality_chooser_fragment");
                            }
                        }
                    }


                }
            });


            // Nested scrolling is turned off so the episode list scrolls with the page instead of
            // by itself.
            episodesRecycler.setAdapter(episodesAdapter);
            episodesRecycler.setHasFixedSize(true);
            episodesRecycler.setNestedScrollingEnabled(false);
            episodesRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.VERTICAL, false));

            //populate object box selected season
            if (seasons.size() > 0) {
                // The first load shows the highest season, matching the preselected season item.
                // This callback clears the list before adding, unlike the tap callback, which
                // clears before the async call starts.
                selectedSeason = seasons.get(seasons.size() - 1).getSeason_number();
                new populateSeriesDataAsync(contextRef.get(), new OnSeriesPopulatedListener() {
                    @Override
                    public void onPopulated(List<EpisodesListItem> myEps) {
                        if (!isActive())
                            return;

                        episodes.clear();
                        episodes.addAll(myEps);
                        episodesAdapter.notifyDataSetChanged();
                    }
                }, episodesBox, selectedSeason, postId).execute();
            }


        }
        //otherwise set up the movie download links
        else {
            //check the download eligibility for movie
            for (LinksTable link : links) {
                // Selection flags are cleared only on the in-memory rows here, so no quality
                // starts selected in the chooser. The box still holds whatever was stored.
                link.selected = false;
            }
            // Each folder returned for this post is scanned for a finished download. A file counts
            // when its name starts with any link's quality, with spaces turned into underscores,
            // and does not end in "tmp".
            List<String> fileFolders = func.findMoviefolder(contextRef.get(), postId);
            // All links for this post are used, whatever their type, so a file of any listed
            // quality counts as downloaded.
            List<LinksTable> movieLinks = linksBox.query().equal(LinksTable_.movie_id, postId).build().find();
            if(fileFolders != null && fileFolders.size() > 0) {
                for (int i = 0; i < fileFolders.size(); i++) {
                    File folder = new File(fileFolders.get(i));
                    if (folder.exists() && folder.isDirectory()) {
                        File[] allFiles = folder.listFiles();
                        for (File f : allFiles)
                            for (LinksTable l : movieLinks) {
                                // For example, the quality "1080p BluRay" becomes "1080p_BluRay".
                                // Then "1080p_BluRay.mkv" matches, while "1080p_BluRay.mkv.tmp" is
                                // skipped as unfinished. If several files match, the last one
                                // found is kept.
                                String tempQuality = l.quality.replace(" ", "_");
                                if (f.getName().startsWith(tempQuality) && !f.getName().endsWith("tmp")) {
                                    localFilePath = f.getPath();
                                }
                            }
                    }
                }
            }

            //mark as downloaded if a local file exists
            if (!localFilePath.equals("")) {
                // A downloaded movie gets the greyed "downloaded" style and no click listener from
                // this method. The quality chooser is set up only when no local file was found.
                downloadButton.setText("دانلود شده");
                downloadButton.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.grey_600));
                downloadButton.setBackgroundResource(R.drawable.downloaded_btn_bg);
            } else if (postType.equals("movie")) {

                // The adapter gets the links field's list object, so the tab listener's clear and
                // addAll calls update what it shows.
                final QualityRecyclerAdapter qualityAdapter = new QualityRecyclerAdapter(links , null , "movie");
                qualityRecycler.setAdapter(qualityAdapter);
                qualityRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.VERTICAL, false));
                qualityRecycler.setHasFixedSize(true);
                qualityRecycler.setNestedScrollingEnabled(false);

                // Picking a quality clears every flag in links, marks the tapped row and writes
                // the whole list to the box. The adapter is then reloaded from the query of the
                // current tab, using the same tab-to-query mapping as the tab listener.
                ItemClickSupport.addTo(qualityRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        if (position >= 0 && position < links.size()) {
                            for (LinksTable item : links)
                                item.selected = false;

                            //handle selecting of items for just movie
                            links.get(position).selected = true;
                            linksBox.put(links);
                            if(qualityTabLayout.getCurrentTab() == 1)
                                qualityAdapter.updateData(primaryLinksQuery.find());
                            else
                                qualityAdapter.updateData(secondaryLinksQuery.find());

                        }

                    }
                });

                // The download button only opens the chooser. The actual download starts from
                // startDownloadText.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qualityChooserLayout.setVisibility(View.VISIBLE);
                        // Giving the chooser layout a click listener makes it clickable, so taps
                        // on its background are consumed there instead of reaching the views
                        // behind it.
                        qualityChooserLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //does nothing ;(
                            }
                        });
                    }
                });


                //handle the links from here on

                ArrayList<CustomTabEntity> tabs = new ArrayList<>();
                // Two text-only tabs, so both icon ids are 0. Tab 0 lists the type 2 links and tab
                // 1 lists the type 1 and 4 links.
                tabs.add(new CustomTabEntity() {
                    @Override
                    public String getTabTitle() {
                        return "دوبله";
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
                tabs.add(new CustomTabEntity() {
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

                qualityTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabSelect(int position) {
                        // Refills links in place from the query for the chosen tab. The adapter
                        // holds the same list, so notifyDataSetChanged is enough to show it.
                        if(position == 0) {
                            links.clear();
                            links.addAll(secondaryLinksQuery.find());
                        }
                        else if(position == 1) {
                            links.clear();
                            links.addAll(primaryLinksQuery.find());
                        }

                        qualityAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTabReselect(int position) {

                    }
                });

                qualityTabLayout.setTabData(tabs);
                // The chooser opens on tab 1, matching the primary list that links holds after
                // onCreate and after each reload.
                qualityTabLayout.setCurrentTab(1 , false);

                // Starts a movie download. Signed-out users are sent to login, and users without
                // VIP days get the chooser closed and VipDialog shown.
                startDownloadText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //start the download now
                        //check if vip first
                        if (!sessionManager.isLoggedIn()) {
                            ((MainActivity) contextRef.get()).show_login();
                        } else {

                            if (sessionManager.getVipDays() < 1) {
                                qualityChooserLayout.setVisibility(View.GONE);
                                final VipDialog dialog = new VipDialog(contextRef.get(), R.style.MYAppTheme);
                                dialog.setOnSubmitClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        //open buy premium
                                        ((MainActivity) contextRef.get()).pushFragment(new BuyPackageFragment());
                                    }
                                });

                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(contextRef.get(), R.color.dialog_bg)));
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            } else {
                                //start downloading

                                String tempLink = "" , tempQuality = "" , tempPassPhrase = "";
                                // The last link with selected set supplies the URL, quality and
                                // pass phrase. With no selected link the URL stays empty and a
                                // toast is shown instead.
                                for (LinksTable link : links) {
                                    if (link.selected) {
                                        tempLink = link.link;
                                        tempQuality = link.quality;
                                        tempPassPhrase = link.pass_phrase;
                                    }
                                }

                                if(tempLink.equals("")) {
                                    Toast.makeText(contextRef.get(), "فایل انتخاب نشده", Toast.LENGTH_SHORT).show();
                                } else {
                                    final String myTempLink = tempLink;
                                    final String myTempQuality = tempQuality;
                                    final String myTempPassPhrase = tempPassPhrase;
                                    // The free-space check runs asynchronously, and its result is
                                    // used only if the fragment is still active when it finishes.
                                    new checkHasEnoughSpaceAsync(tempLink, new OnHasEnoughMemoryFinishedListener() {
                                        @Override
                                        public void finished(boolean hasEnoughSpace) {
                                            if (isActive()) {
                                                if (hasEnoughSpace) {
                                                    qualityChooserLayout.setVisibility(View.GONE);
                                                    Answers.getInstance().logCustom(new CustomEvent("download_movie").putCustomAttribute("title", movie.getTitle()));
                                                    // The service receives everything it needs to
                                                    // describe the download. Season 0 and an empty
                                                    // episode distinguish a movie from an episode.
                                                    Intent intent = new Intent(contextRef.get(), DownloadService.class);
                                                    intent.putExtra("post_id", postId).putExtra("post_type", postType)
                                                            .putExtra("url", myTempLink).putExtra("quality", myTempQuality)
                                                            .putExtra("title", movie.getTitle())
                                                            .putExtra("genres", movie.getGenre())
                                                            .putExtra("rate", movie.getRate()).putExtra("season", 0).putExtra("episode", "")
                                                            .putExtra("image", movie.getCover_url()).
                                                            putExtra("pass_phrase", myTempPassPhrase);

                                                    // From Android O a service has to be launched with
                                                    // startForegroundService, which in turn requires it
                                                    // to call startForeground soon after starting.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                                        contextRef.get().startForegroundService(intent);
                                                    } else {
                                                        contextRef.get().startService(intent);
                                                    }
                                                    // The success and low-space notices are shown only
                                                    // when the context is a MainActivity, so these two
                                                    // calls are skipped with any other host.
                                                    if (contextRef.get() instanceof MainActivity) {
                                                        ((MainActivity) contextRef.get()).showDownloadStarted();
                                                    }
                                                } else {
                                                    //show notification not enough space
                                                    if (contextRef.get() instanceof MainActivity) {
                                                        ((MainActivity) contextRef.get()).showNotEnoughSpace();
                                                    }
                                                }
                                            }
                                        }
                                    }).execute();
                                }
                            }
                        }


                    }
                });
            }

        }

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentId("" + movie.getPost_id())
                .putContentName(movie.getTitle())
                .putContentType(postType));

        // Marks the panels as shown, so a later bindHeader skips the entry animation.
        layoutShown = true;
    }

    /**
     * Does nothing until the detail has loaded (main spinner gone) and the record has a summary. A
     * movie plays its local file when one was found and otherwise streams. A series opens the
     * player at season 1, episode "01", with its picker turned on.
     */
    public void startPlayback() {
        if (mainProgress.getVisibility() == View.GONE && !movie.getSummary().equals("")) {
            if(movie != null) {

                if (postType.equals("movie")) {
                    Answers.getInstance().logCustom(new CustomEvent("stream_movie").putCustomAttribute("title", movie.getTitle())
                            .putCustomAttribute("vip_days", sessionManager.getVipDays()));
                    if (localFilePath.equals(""))
                        startActivity(new Intent(contextRef.get(), PlayerActivity.class).putExtra("movie_id",
                                movie.getPost_id()));
                    else
                        startActivity(new Intent(contextRef.get(), PlayerActivity.class).putExtra("movie_id",
                                movie.getPost_id()).putExtra("file_path", localFilePath));
                } else if (postType.equals("tv")) {
                    Answers.getInstance().logCustom(new CustomEvent("stream_tv").putCustomAttribute("title", movie.getTitle())
                            .putCustomAttribute("vip_days", sessionManager.getVipDays()));
                    startActivity(new Intent(contextRef.get(), PlayerActivity.class).putExtra("movie_id",
                            movie.getPost_id()).putExtra("season", 1).putExtra("episode", "01").putExtra("show_picker", true));
                } else {
                    Toast.makeText(contextRef.get(), "missing post type, please report this movie/series if possible", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Static, and takes the fragment explicitly so dialog callbacks can pass it in. The caller
     * must check that position is within episodes. An episode with no file path streams by season
     * and episode number.
     */
    public static void playEpisode(final MovieDetailFragment fragment, int position) {
        if (fragment.movie != null) {
            if(fragment.episodes.get(position).getFile_path().equals("")) {
                Answers.getInstance().logCustom(new CustomEvent("stream_episode").putCustomAttribute("title", fragment.movie.getTitle())
                        .putCustomAttribute("vip_days", fragment.sessionManager.getVipDays()));
                fragment.startActivity(new Intent(fragment.contextRef.get(), PlayerActivity.class)
                        .putExtra("movie_id", fragment.movie.getPost_id()).
                                putExtra("season", fragment.selectedSeason).
                                putExtra("episode", fragment.episodes.get(position).getEpisode_number()));
            } else {
                // With a stored path, the player is opened only if the file still exists. A
                // missing file leaves the tap with no effect.
                File f = new File(fragment.episodes.get(position).getFile_path());
                if(f.exists()) {
                    fragment.contextRef.get().startActivity(new Intent(fragment.contextRef.get() , PlayerActivity.class).putExtra("file_path" ,
                            fragment.episodes.get(position).getFile_path()).putExtra("movie_id", fragment.movie.getPost_id()).
                            putExtra("season", fragment.selectedSeason).
                            putExtra("episode", fragment.episodes.get(position).getEpisode_number()).
                            putExtra("title" , fragment.movie.getTitle()));
                }
            }
        }
    }


    /**
     * Fetches post_detail for postId. It overwrites the cached movie, replaces the stored links,
     * episodes or comments when the answer has them, and draws the page again. Failures show the
     * full retry view when nothing is cached, or the detail retry button when the cached record
     * has no summary.
     */
    public final void loadDetails(final int postId) {

        // Clears any Volley cache entry stored under the key post_detail. The request below also
        // has caching turned off.
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        cache.remove("post_detail");
        cache.invalidate("post_detail", true);

        // The URL carries the post id and the signed-in user's id, URL-encoded as UTF-8.
        String url = "";
        try {
            url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/post_detail?post_id="
                    + URLEncoder.encode(postId + "", "utf-8") + "&user_id=" + URLEncoder.encode(sessionManager.getUserId() + "", "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        StringRequest request;
        request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {

                // The raw response text goes through func.fixEncoding before it is parsed as JSON.
                String result = func.fixEncoding(jsonString);

                try {

                    // The loading view is hidden before parsing starts, so a parse failure goes
                    // straight to the retry views set in the catch block.
                    loadingLayout.setVisibility(View.GONE);

                    // A null movieBox means onCreate had no arguments and opened no boxes, so
                    // nothing can be stored.
                    if (movieBox == null)
                        return;
                    JSONObject mainJsonObj = new JSONObject(result);

                    // optJSONObject returns null when "detail" is missing or not an object. The
                    // first field read then throws, and the catch block handles it.
                    JSONObject detail = mainJsonObj.optJSONObject("detail");

                    // Each field falls back to an empty string or 0 when absent, so missing keys
                    // overwrite the cached values with those defaults.
                    if (movie != null) {
                        //save this data to object box and reload
                        movie.setPost_id(detail.optInt("id", 0));
                        movie.setTitle(detail.optString("title", ""));
                        movie.setCover_url(detail.optString("cover_url", ""));
                        movie.setRate(detail.optString("rate", ""));
                        movie.setVotes(detail.optString("votes", ""));
                        movie.setYear(detail.optString("year", ""));
                        movie.setQuality(detail.optString("quality", ""));
                        movie.setGenre(detail.optString("genre", ""));
                        movie.setLang(detail.optString("lang", ""));
                        movie.setLikes(detail.optString("likes", ""));
                        movie.setSummary(detail.optString("summary", ""));
                        movie.setCast(detail.optString("cast", ""));
                        movie.setDirector(detail.optString("director", ""));
                        movie.setWriter(detail.optString("writer", ""));
                        movie.setComposer(detail.optString("composer", ""));
                        movie.setImdb_awards_won(detail.optInt("imdb_awards_won", 0));
                        movie.setImdb_awards_nominee(detail.optInt("imdb_awards_nominee", 0));
                        movie.setImdb_awards_golden_globe_won(detail.optInt("imdb_awards_golden_globe_won", 0));
                        movie.setImdb_awards_golden_globe_nominee(detail.optInt("imdb_awards_golden_globe_nominee", 0));
                        movie.setImdb_awards_oscar_won(detail.optInt("imdb_awards_oscar_won", 0));
                        movie.setImdb_awards_oscar_nominee(detail.optInt("imdb_awards_oscar_nominee", 0));
                        movie.setImdb_top250(detail.optInt("imdb_top250", 0));
                        //check bookmarked
                        if (detail.optInt("is_bookmarked") == 0)
                            movie.setBookmarked(false);
                        else
                            movie.setBookmarked(true);
                        // Any non-zero is_bookmarked counts as bookmarked, and a missing key reads
                        // as 0. The put updates the existing row because this is the record read
                        // from the box.
                        movieBox.put(movie);
                        //links according to post_type
                        if (postType.equals("movie")) {
                            JSONArray links = detail.optJSONArray("links");
                            // Stored links are replaced only when the answer has at least one. A
                            // missing or empty array leaves the cached links as they were, and the
                            // same rule holds for episodes and comments below.
                            if (links != null && links.length() > 0) {
                                linksBox.query().equal(LinksTable_.movie_id, movie.getPost_id()).build().remove();
                                boolean isLinkSelected = true;
                                for (int i = 0; i < links.length(); i++) {
                                    JSONObject obj = links.optJSONObject(i);
                                    if (obj.optString("link", "").equals("false") || !obj.optString("link", "").contains("http"))
                                        continue;
                                    LinksTable myLink = new LinksTable(movie.getPost_id(), obj.optString("link", ""), obj.optString("quality", ""),
                                            obj.optString("format", ""), obj.optString("decoder", ""), obj.optString("encoder", "")
                                            , obj.optString("size", ""), obj.optString("screenshot", ""), obj.optInt("type", 0), isLinkSelected,
                                            obj.optString("pass_phrase", ""));
                                    linksBox.put(myLink);
                                    isLinkSelected = false;
                                }
                            }
                        } else if (postType.equals("tv")) {
                            //episodes
                            JSONArray seasons = detail.optJSONArray("seasons");
                            // Each entry of the seasons array is one episode row carrying its own
                            // season_number, which defaults to -1. All old rows for the post are
                            // deleted and the new list is stored in one put.
                            if (seasons != null && seasons.length() > 0) {
                                episodesBox.query().equal(EpisodesTable_.post_id, movie.getPost_id()).build().remove();
                                List<EpisodesTable> episodesTableList = new ArrayList<EpisodesTable>();
                                for (int i = 0; i < seasons.length(); i++) {
                                    JSONObject obj = seasons.optJSONObject(i);
                                    EpisodesTable episodesTable = new EpisodesTable(movie.getPost_id(), obj.optInt("season_number", -1),
                                            obj.optString("number", ""), obj.optString("type", ""),
                                            obj.optString("quality", ""), obj.optString("codec", ""), obj.optString("format", ""),
                                            obj.optString("link", ""), obj.optString("pass_phrase", ""));
                                    episodesTableList.add(episodesTable);
                                }
                                Log.e("garletor", "episodes size : " + episodesTableList.size());
                                episodesBox.put(episodesTableList);
                            }
                        }

                        JSONArray comments = mainJsonObj.optJSONArray("comments");

                        // Comments are stored under the postId argument, while links and episodes
                        // use the post id from the answer.
                        if (comments != null && comments.length() > 0) {
                            commentsBox.query().equal(CommentsTable_.post_id, postId).build().remove();
                            List<CommentsTable> commentsTables = new ArrayList<>();

                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject comment = comments.optJSONObject(i);
                                CommentsTable commentsTable = new CommentsTable(postId,
                                        comment.optString("author", ""), comment.optString("content", ""));
                                commentsTables.add(commentsTable);
                            }
                            commentsBox.put(commentsTables);
                        }


                        // The record is read again by postId, and links is re-read from the
                        // primary query, so populateDetails draws exactly what is now in the
                        // boxes.
                        movie = movieBox.query().equal(MovieTable_.post_id, postId).build().findFirst();
                        //refresh links
                        links = primaryLinksQuery.find();

                        if (isActive())
                            populateDetails();

                    } else {

                        // First load, with no cached record: a new row is built with the same
                        // field defaults and stored. It is assigned to movie before the links and
                        // episodes below read its post id.
                        MovieTable newMovie = new MovieTable();
                        newMovie.setPost_id(detail.optInt("id", 0));
                        newMovie.setTitle(detail.optString("title", ""));
                        newMovie.setCover_url(detail.optString("cover_url", ""));
                        newMovie.setRate(detail.optString("rate", ""));
                        newMovie.setVotes(detail.optString("votes", ""));
                        newMovie.setYear(detail.optString("year", ""));
                        newMovie.setQuality(detail.optString("quality", ""));
                        newMovie.setGenre(detail.optString("genre", ""));
                        newMovie.setLang(detail.optString("lang", ""));
                        newMovie.setLikes(detail.optString("likes", ""));
                        newMovie.setSummary(detail.optString("summary", ""));
                        newMovie.setCast(detail.optString("cast", ""));
                        newMovie.setDirector(detail.optString("director", ""));
                        newMovie.setWriter(detail.optString("writer", ""));
                        newMovie.setComposer(detail.optString("composer", ""));
                        newMovie.setImdb_awards_won(detail.optInt("imdb_awards_won", 0));
                        newMovie.setImdb_awards_nominee(detail.optInt("imdb_awards_nominee", 0));
                        newMovie.setImdb_awards_golden_globe_won(detail.optInt("imdb_awards_golden_globe_won", 0));
                        newMovie.setImdb_awards_golden_globe_nominee(detail.optInt("imdb_awards_golden_globe_nominee", 0));
                        newMovie.setImdb_awards_oscar_won(detail.optInt("imdb_awards_oscar_won", 0));
                        newMovie.setImdb_awards_oscar_nominee(detail.optInt("imdb_awards_oscar_nominee", 0));
                        newMovie.setImdb_top250(detail.optInt("imdb_top250", 0));
                        //check bookmarked
                        if (detail.optInt("is_bookmarked") == 0)
                            newMovie.setBookmarked(false);
                        else
                            newMovie.setBookmarked(true);
                        //save the movie here

                        movieBox.put(newMovie);
                        movie = newMovie;

                        //links according to post_type
                        if (postType.equals("movie")) {
                            // Same link, episode and comment storage rules as the branch for an
                            // existing record.
                            JSONArray links = detail.optJSONArray("links");
                            if (links != null && links.length() > 0) {
                                linksBox.query().equal(LinksTable_.movie_id, movie.getPost_id()).build().remove();
                                boolean isLinkSelected = true;
                                for (int i = 0; i < links.length(); i++) {
                                    JSONObject obj = links.optJSONObject(i);
                                    if (obj.optString("link", "").equals("false") || !obj.optString("link", "").contains("http"))
                                        continue;
                                    LinksTable myLink = new LinksTable(movie.getPost_id(), obj.optString("link", ""), obj.optString("quality", ""),
                                            obj.optString("format", ""), obj.optString("decoder", ""), obj.optString("encoder", "")
                                            , obj.optString("size", ""), obj.optString("screenshot", ""), obj.optInt("type", 0)
                                            , isLinkSelected, obj.optString("pass_phrase", ""));
                                    linksBox.put(myLink);
                                    isLinkSelected = false;
                                }
                            }
                        } else if (postType.equals("tv")) {
                            //episodes
                            JSONArray seasons = detail.optJSONArray("seasons");
                            if (seasons != null && seasons.length() > 0) {
                                episodesBox.query().equal(EpisodesTable_.post_id, movie.getPost_id()).build().remove();
                                List<EpisodesTable> episodesTableList = new ArrayList<EpisodesTable>();
                                for (int i = 0; i < seasons.length(); i++) {
                                    JSONObject obj = seasons.optJSONObject(i);
                                    EpisodesTable episodesTable = new EpisodesTable(movie.getPost_id(), obj.optInt("season_number", -1), obj.optString("number", ""), obj.optString("type", ""), obj.optString("quality", ""),
                                            obj.optString("codec", ""), obj.optString("format", ""), obj.optString("link", ""), obj.optString("pass_phrase", ""));
                                    episodesTableList.add(episodesTable);
                                }
                                Log.e("garletor", "episodes size : " + episodesTableList.size());
                                episodesBox.put(episodesTableList);
                            }
                        }

                        JSONArray comments = mainJsonObj.optJSONArray("comments");

                        if (comments != null && comments.length() > 0) {
                            commentsBox.query().equal(CommentsTable_.post_id, postId).build().remove();
                            List<CommentsTable> commentsTables = new ArrayList<>();

                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject comment = comments.optJSONObject(i);
                                CommentsTable commentsTable = new CommentsTable(postId,
                                        comment.optString("author", ""), comment.optString("content", ""));
                                commentsTables.add(commentsTable);
                            }
                            commentsBox.put(commentsTables);
                        }


                        // After reading the stored row back, bindHeader draws the header and
                        // starts one more request, and populateDetails fills the rest straight
                        // away.
                        movie = movieBox.query().equal(MovieTable_.post_id, postId).build().findFirst();
                        links = primaryLinksQuery.find();

                        if (isActive()) {
                            bindHeader();
                            populateDetails();
                        }


                    }
                } catch (Exception e) {
                    // Any exception while parsing or storing ends up here, including a missing
                    // detail object.
                    e.printStackTrace();
                    // an answer without a readable detail offers the same retry as a failed request
                    if (isActive() && movie == null) {
                        retryLayout.setVisibility(View.VISIBLE);
                    } else if (isActive() && movie.getSummary().equals("")) {
                        mainProgress.setVisibility(View.GONE);
                        detailRetryButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //it will show the retry layout below instead of progress bar
                if (isActive() && movie == null) {
                    // With no record at all there is nothing to show, so the full-page retry
                    // replaces the loading view.
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // A cached record with a summary keeps showing its cached details after a failed
                // refresh, and no retry control is shown.
                if (isActive() && movie.getSummary().equals("")) {
                    loadingLayout.setVisibility(View.GONE);
                    mainProgress.setVisibility(View.GONE);
                    detailRetryButton.setVisibility(View.VISIBLE);
                }

            }
        });

        // Caching is turned off so every call to this method reaches the server.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(15000
                , -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under the post_detail tag, the same string used as the cache key
        // cleared above.
        AppController.getInstance().addToRequestQueue(request, "post_detail");
    }
}
