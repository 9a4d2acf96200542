/*
 * Shows a paged, filterable list of movies or series from the server's movies endpoint, with a
 * horizontal strip of genre chips, a two-tab type switch and a filter panel for language, quality,
 * rating and year. The filter state lives in string fields (type, genre, langs, quality,
 * ratingRange, yearRange), and loadMovies encodes them into the request URL together with page and
 * vitrinId. Every change of filter clears movies, resets page to 1 and calls loadMovies again.
 * onCreate fills genreItems from the local genres box and seeds movies from the movieIds argument;
 * onCreateView then wires the views and listeners and starts the first load when resumed. The
 * load-more listener raises page, and each new page is appended while skipping ids already listed.
 */
package com.garletor.android.view.Fragment;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.appyvet.materialrangebar.RangeBar;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garletor.android.Adapter.MovieBigRecyclerAdapter;
import com.garletor.android.Adapter.PicturedGenreRecyclerAdapter;
import com.garletor.android.Adapter.SimpleChooserAdapter;
import com.garletor.android.Entities.GenresTable;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Interfaces.OnLoadMoreListener;
import com.garletor.android.R;
import com.garletor.android.TOs.GenreListItem;
import com.garletor.android.TOs.SimpleListItem;
import com.garletor.android.app.AppConfig;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.helper.func;
import com.garletor.android.utils.CatsTransition;
import com.garletor.android.utils.FragNavTransactionOptions;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.ViewHolders.BigMovieViewHolder;
import com.garletor.android.view.ViewHolders.SearchViewHolder;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RequestHelper;
import unnamed.SlideInEndListener;
import unnamed.HideCardOnEndListener;

/**
 * Relies on the inherited isActive(), resumed, contextRef and sessionManager. The view fields are
 * reassigned each time onCreateView runs, while the data fields (movies, genreItems, page,
 * expanded and the filter strings) keep their values across view recreation.
 */
public class CategoryFragment extends BaseFragment {



    /**
     * Query state sent with every request. type is "movie" or "tv". genre is one slug or
     * comma-joined slugs. langs and quality hold dash-joined titles, and ratingRange and yearRange
     * hold "min-max". An empty string means that key is sent empty. movieIds is a dash-separated
     * list of post ids taken from the arguments.
     */
    public String movieIds = "", type = "movie", genre = "", ratingRange = "", yearRange = "", langs = "", quality = "";
    /**
     * page is 1-based and advanced by the load-more listener. It is reset to 1 whenever the list
     * is cleared for a new query, and stepped back by one when a later page's request fails.
     */
    public int vitrinId = 0, page = 1;
    public TextView clearBadge, imdbMinText, imdbMaxText, yearMinText, yearMaxText , applyFilterButton;
    public CommonTabLayout tabLayout;
    public RecyclerView genresRecycler, movieRecycler, langsRecycler, qualitiesRecycler;
    public PicturedGenreRecyclerAdapter genresAdapter;
    public MovieBigRecyclerAdapter movieAdapter;
    public ImageView clearButton, changeViewButton;
    public List<GenreListItem> genreItems;
    public List<MovieTable> movies;
    /**
     * Set when a later page comes back as an empty array, after which the load-more listener stops
     * raising page. Every new query clears it, and so does a failed later page.
     */
    public boolean reachedEnd = false;
    /**
     * True while the genre strip is at its tall height. The app bar offset listener flips it, and
     * onCreateView reads it to restore the height after the view is recreated.
     */
    public boolean expanded;
    public FrameLayout filterLayout;
    public FloatingActionButton filterFab;
    public RangeBar imdbRangeBar, yearRangeBar;
    public SimpleChooserAdapter qualitiesAdapter, langsAdapter;
    public List<SimpleListItem> qualityItems, langItems;
    public CardView noMoreCard, loadMoreErrorCard;
    public String[] errorMessages;
    /**
     * Index of the next message from errorMessages to show when a fourth genre is tapped. It
     * advances on each showing and is pulled back to 9 once it passes 9.
     */
    public int errorIndex = 0;
    public AutofitTextView maximumErrorText;
    public BoxStore boxStore;
    public Box<GenresTable> genresBox;
    public Box<MovieTable> moviesBox;
    public LinearLayout loadingLayout, noInternetLayout, noResLayout;
    public SpinKitView loadMoreSpinner;
    /**
     * Also set as the tag of the root view in onCreateView.
     */
    public static String TAG = CategoryFragment.class.getSimpleName();


    /**
     * Packs the four values under the keys that onCreate reads back, so the keys here and there
     * must match. movieIds must be a dash-separated id list, because onCreate splits it on "-".
     */
    public static CategoryFragment newInstance(String movieIds, int vitrinId, String type, String genre) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle arg = new Bundle();
        arg.putString("movie_ids", movieIds);
        arg.putString("type", type);
        arg.putInt("vitrin_id", vitrinId);
        arg.putString("genre", genre);
        fragment.setArguments(arg);
        return fragment;
    }


    /**
     * Lets a back press close the filter panel first. It returns false when the panel was visible
     * and has just been hidden, so the caller should not go further back. It returns true when it
     * consumed nothing, which includes the case where the fragment is not active.
     */
    @SuppressWarnings("ConstantConditions")
    public boolean closeDialog() {
        if (!isActive())
            return true;

        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            filterFab.show();
            return false;
        } else {
            return true;
        }

    }


    /**
     * Counts active filters for the badge on the clear button: one per selected genre, leaving out
     * the empty and "all" slugs; one per dash-separated language and quality; and one each for a
     * rating or year range that differs from its full span. For example, two genres, langs "a-b"
     * and rating "5-10" give 2 + 2 + 1 = 5. A count of zero hides both the button and the badge.
     */
    @SuppressWarnings("ConstantConditions")
    public final void updateFilterBadge() {
        int badgeCount = 0;

        for (GenreListItem item : genreItems) {
            if (item.isSelected() && !item.getSlug().equals("") && !item.getSlug().equals("all"))
                badgeCount++;
        }

        if (!langs.equals(""))
            badgeCount += langs.split("-").length;
        if (!quality.equals(""))
            badgeCount += quality.split("-").length;
        // "1-10" is the full span that setupFilterViews puts on the rating bar, so an untouched
        // bar adds nothing.
        if (!ratingRange.equals("") && !ratingRange.equals("1-10"))
            badgeCount += 1;
        // the year range bar ends at the current year, so that is the unfiltered default
        if (!yearRange.equals("") && !yearRange.equals("1915-" + Calendar.getInstance().get(Calendar.YEAR)))
            badgeCount += 1;


        if (badgeCount != 0) {
            clearButton.setVisibility(View.VISIBLE);
            clearBadge.setVisibility(View.VISIBLE);
            clearBadge.setText("" + badgeCount);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
            clearBadge.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Requests the current page under the current filters and merges the result into movies.
     * Before building the new request, it calls cancelPendingRequests with "get_movies", the same
     * tag every request here is queued under.
     */
    @SuppressWarnings("ConstantConditions")
    public final void loadMovies() {
        AppController.getInstance().cancelPendingRequests("get_movies");


        // The full-screen loading panel is used only while the list is empty. When items are
        // already shown, the spinner that the load-more listener turned on is the only sign of
        // progress.
        if (isActive() && movies.size() < 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            noResLayout.setVisibility(View.INVISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        }
        movieAdapter.setLoading(true);
        if (isActive())
            loadMoreErrorCard.setVisibility(View.GONE);

        // Each value goes through URLEncoder with UTF-8, so a comma-joined genre list is sent with
        // %2C separators, while the dashes in ranges and joined titles pass through unchanged.
        // vitrinId is always sent, as 0 when no argument set it.
        String url = "";

        try {
            url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/movies" +
                    "?type=" + URLEncoder.encode(type, "utf-8") +
                    "&genres=" + URLEncoder.encode(genre, "utf-8") +
                    "&page=" + URLEncoder.encode("" + page, "utf-8") +
                    "&rating_range=" + URLEncoder.encode(ratingRange, "utf-8") +
                    "&year_range=" + URLEncoder.encode(yearRange, "utf-8") +
                    "&langs=" + URLEncoder.encode(langs, "utf-8") +
                    "&quality=" + URLEncoder.encode(quality, "utf-8") +
                    "&vitrin_id=" + URLEncoder.encode("" + vitrinId, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onResponse(String s) {
                String res = func.fixEncoding(s);
                // Both loaders are hidden as soon as any response arrives, before parsing, so they
                // are already gone if the body turns out not to be a list.
                if (isActive()) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadMoreSpinner.setVisibility(View.INVISIBLE);
                }
                try {
                    JSONArray jsonArray = new JSONArray(res);
                    // A non-empty array is merged. An empty one means there are no results at all
                    // if the list is still empty, and the end of paging if earlier pages exist.
                    if (jsonArray.length() > 0) {
                        JSONObject movieData;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            movieData = jsonArray.optJSONObject(i);

                            if (movieData != null) {
                                // An entry whose id is already listed is skipped. This guards
                                // against overlap between pages and against movies seeded from
                                // movieIds. The check is a linear scan per item.
                                boolean alreadyListed = false;
                                for (MovieTable table : movies) {
                                    if (table.getPost_id() == movieData.optInt("id", 0)) {
                                        alreadyListed = true;
                                        break;
                                    }
                                }
                                // Missing keys fall back to 0 or empty strings. type is taken from
                                // the current tab, not from the response.
                                if (!alreadyListed)
                                    movies.add(new MovieTable(
                                            movieData.optInt("id", 0),
                                            movieData.optString("title", ""),
                                            movieData.optString("cover_url", ""),
                                            movieData.optString("rate", ""),
                                            movieData.optString("votes", ""),
                                            movieData.optString("year", ""),
                                            movieData.optString("quality", ""),
                                            movieData.optString("genre", ""),
                                            movieData.optString("lang", ""),
                                            movieData.optString("likes", ""),
                                            type,
                                            movieData.optString("trailer_url", "")
                                    ));
                            }
                        }
                        // The whole data set is announced because entries were appended in a batch
                        // and duplicates were skipped along the way.
                        if (isActive())
                            movieAdapter.notifyDataSetChanged();
                    } else if (movies.size() < 1 && isActive()) {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        getNoInternetLayout(CategoryFragment.this).setVisibility(View.GONE);
                        getNoResLayout(CategoryFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        // An empty later page ends paging. Any new query or tab change resets
                        // reachedEnd to false.
                        reachedEnd = true;
                    }

                    // The adapter's loading flag is cleared here only after a parsed response and
                    // only while resumed.
                    if (resumed)
                        movieAdapter.setLoading(false);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that is not a list is a failed load: the retry panel or card is shown,
                    // and its retry asks for the same page again.
                    if (isActive()) {
                        if (movies.size() < 1)
                            noInternetLayout.setVisibility(View.VISIBLE);
                        else
                            loadMoreErrorCard.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Everything in this handler applies only while the fragment is active, so a
                // response that arrives late for a detached view changes nothing, page included.
                if (isActive()) {

                    // Undoes the page++ from load-more, so load-more asks for the same page again.
                    // A first page came from no load-more, so it stays at 1.
                    if (page > 1)
                        page--;
                    // The adapter's loading flag is cleared 2000 ms later through a Handler bound
                    // to the thread that runs this listener.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            movieAdapter.setLoading(false);
                        }
                    }, 2000);
                    loadMoreSpinner.setVisibility(View.GONE);
                    if (movies.size() < 1) {
                        loadingLayout.setVisibility(View.GONE);
                        noResLayout.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Clearing reachedEnd lets a tap on the error card, or later scrolling,
                        // ask for pages again.
                        reachedEnd = false;
                        loadMoreErrorCard.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Queued under the "get_movies" tag that the cancel call at the top of this method
        // targets. RequestHelper.withRetryPolicy is given 15000, -1 and 1.0f for this request.
        RequestHelper.withRetryPolicy(15000, -1, 1.0f, stringRequest).addToRequestQueue(stringRequest, "get_movies");
    }


    /**
     * Rebuilds genre from the selected chips, leaving out the empty and "all" slugs, then starts a
     * fresh query at page 1. A single slug is used as is; several are comma-joined, so "drama" and
     * "comedy" give "drama,comedy"; none leaves genre empty.
     */
    public final void updateGenreFilter() {
        List<String> genreSlugs = new ArrayList<>();
        for (GenreListItem item : genreItems) {
            if (item.isSelected() && !item.getSlug().equals("") && !item.getSlug().equals("all"))
                genreSlugs.add(item.getSlug());
        }

        genre = "";

        if (genreSlugs.size() == 1)
            genre = genreSlugs.get(0);
        else if (genreSlugs.size() > 1)
            genre = TextUtils.join(",", genreSlugs);

        // The list is cleared and the adapter notified before loadMovies runs. Because movies is
        // then empty, loadMovies shows the full-screen loading panel instead of the spinner.
        page = 1;
        reachedEnd = false;
        movies.clear();
        movieAdapter.notifyDataSetChanged();
        loadMovies();

    }

    /**
     * Builds the genre chips from every stored GenresTable row in query order, then appends a
     * final chip with slug "all". Several places reach that chip as genreItems.size() - 1, so it
     * must stay last. Argument values replace the field defaults, and each id in movieIds that has
     * a row in the local movies box is added to movies. loadMovies later skips server entries with
     * those ids.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boxStore = AppController.getInstance().getBoxStore();
        genresBox = boxStore.boxFor(GenresTable.class);
        moviesBox = boxStore.boxFor(MovieTable.class);
        List<GenresTable> genresList = genresBox.query().build().find();

        genreItems = new ArrayList<>();
        movies = new ArrayList<>();

        for (GenresTable table : genresList) {
            genreItems.add(new GenreListItem(table.name, table.image, table.slug, false));
        }

        genreItems.add(new GenreListItem("همه", "", "all", false));


        // movie_ids and type are read without defaults, and movieIds.equals runs next, so
        // newInstance must have supplied both as non-null strings.
        if (getArguments() != null) {
            movieIds = getArguments().getString("movie_ids");
            vitrinId = getArguments().getInt("vitrin_id", 0);
            type = getArguments().getString("type");
            genre = getArguments().getString("genre", "");
        }

        if (!movieIds.equals("")) {
            // An id that is not a number throws inside parseInt and is skipped, and so is an id
            // with no stored row.
            for (String id : movieIds.split("-")) {
                try {
                    int integerId = Integer.parseInt(id);
                    MovieTable table = moviesBox.query().equal(MovieTable_.post_id, integerId).build().findFirst();
                    if (table != null)
                        movies.add(table);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


    }

    /**
     * Finds the views, wires every listener, restores the genre selection and strip height, and
     * starts a load when resumed. It runs again each time the view is recreated, while fields such
     * as movies, page, expanded and genreItems keep their earlier values.
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_fragment, container, false);
        view.setTag(TAG);
        loadingLayout = view.findViewById(R.id.loading_layout);
        noInternetLayout = view.findViewById(R.id.no_internet_layout);
        noResLayout = view.findViewById(R.id.no_res_layout);
        tabLayout = view.findViewById(R.id.tab_layout);
        clearBadge = view.findViewById(R.id.clear_badge);
        clearButton = view.findViewById(R.id.cat_btn_clear);
        changeViewButton = view.findViewById(R.id.cat_btn_change_view_type);
        filterFab = view.findViewById(R.id.filter_fab);
        noMoreCard = view.findViewById(R.id.no_more_card);
        maximumErrorText = view.findViewById(R.id.error_txt_maximum);
        errorMessages = getResources().getStringArray(R.array.errors_maximum_try);
        langsRecycler = view.findViewById(R.id.filter_langs_recycler);
        qualitiesRecycler = view.findViewById(R.id.filter_qualities_recycler);
        imdbRangeBar = view.findViewById(R.id.imdb_rangebar);
        yearRangeBar = view.findViewById(R.id.year_rangebar);
        loadMoreErrorCard = view.findViewById(R.id.load_more_error_card);
        filterLayout = view.findViewById(R.id.filter_layout);
        imdbMinText = view.findViewById(R.id.imdb_min);
        imdbMaxText = view.findViewById(R.id.imdb_max);
        yearMinText = view.findViewById(R.id.year_min);
        yearMaxText = view.findViewById(R.id.year_max);
        applyFilterButton = view.findViewById(R.id.apply_filter);
        loadMoreSpinner = view.findViewById(R.id.load_more_spik);


        // The close button and a click on filterLayout itself both hide the panel and show the fab
        // again, with the same result as closeDialog.
        view.findViewById(R.id.filter_colse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                filterFab.show();
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                filterFab.show();
            }
        });


        // The full-screen retry area and the load-more error card both call loadMovies with the
        // current page, which the error listener has already stepped back after a failed later
        // page.
        view.findViewById(R.id.retry_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry(CategoryFragment.this);
            }
        });

        loadMoreErrorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryFragment.retry(CategoryFragment.this);
            }
        });

        // Two tabs are used: index 0 stands for type "tv" and index 1 for "movie", the mapping
        // that the setCurrentTab calls and the select listener below both follow.
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        tabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "سریال";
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
        tabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "فیلم";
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


        tabLayout.setTabData(tabEntities);

        // Selects the tab that matches the type argument. Any other type value selects neither tab
        // here.
        if (type.equals("movie"))
            tabLayout.setCurrentTab(1, false);
        else if (type.equals("tv"))
            tabLayout.setCurrentTab(0, false);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only a real change of type reloads; selecting the tab that already matches type
                // does nothing. On a change, the list is cleared and paging reset to page 1 before
                // loadMovies runs.
                if (type.equals("movie") && position == 0) {
                    type = "tv";
                    page = 1;
                    reachedEnd = false;
                    movies.clear();
                    movieAdapter.notifyDataSetChanged();
                    loadMovies();

                } else if (type.equals("tv") && position == 1) {
                    type = "movie";
                    page = 1;
                    reachedEnd = false;
                    movies.clear();
                    movieAdapter.notifyDataSetChanged();
                    loadMovies();

                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        // Sends the close button through the hosting activity's back handling.
        view.findViewById(R.id.cat_btn_close).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });


        genresRecycler = view.findViewById(R.id.genres_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, false);
        genresAdapter = new PicturedGenreRecyclerAdapter(contextRef, genreItems);
        genresRecycler.setAdapter(genresAdapter);
        genresRecycler.setLayoutManager(layoutManager);
        genresRecycler.setNestedScrollingEnabled(false);
        genresRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        genresRecycler.setBackgroundColor(Color.WHITE);


        // Limits the selection to three genres. A tap on a selected genre deselects it. A tap on
        // an unselected genre selects it when fewer than three are selected and also clears the
        // last ("all") chip. With three already selected, the tap shows the no-more card instead.
        // A tap on "all" clears every other chip. Each branch that changes the selection reloads
        // through updateGenreFilter, and the badge is recounted after every valid tap.
        ItemClickSupport.addTo(genresRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (position >= 0 && position < genreItems.size()) {
                    // Counts selected chips other than "all". With two selected, one more can be
                    // picked; with three, any further pick hits the no-more branch.
                    int genreCount = 0;
                    for (GenreListItem item : genreItems) {
                        if (item.isSelected() && !item.getSlug().equals("all"))
                            genreCount++;
                    }
                    GenreListItem item = genreItems.get(position);
                    if (item.isSelected() && !item.getSlug().equals("all")) {
                        genreItems.get(position).setSelected(false);
                        genresAdapter.notifyItemChanged(position);
                        updateGenreFilter();
                    } else if (!item.getSlug().equals("all") && genreCount < 3 && !item.isSelected()) {
                        genreItems.get(position).setSelected(true);
                        genreItems.get(genreItems.size() - 1).setSelected(false);
                        genresAdapter.notifyItemChanged(position);
                        updateGenreFilter();
                    } else if (!item.getSlug().equals("all") && genreCount == 3) {
                        // The card is shown only when it is not already visible, so repeated taps
                        // while it is on screen do nothing.
                        if (noMoreCard.getVisibility() != View.VISIBLE) {
                            // The first ten showings use indices 0 to 9. From the eleventh on,
                            // errorIndex is 10 on entry, so the event is logged and the message at
                            // index 9 is shown again, and this repeats on every later showing.
                            if (errorIndex > 9) {
                                Answers.getInstance().logCustom(new CustomEvent("went_through_all_error_messages").putCustomAttribute("username", sessionManager.getDisplayName()));
                                errorIndex = 9;
                            }

                            maximumErrorText.setText(errorMessages[errorIndex]);
                            errorIndex++;
                            // The card is made visible and then slides in with an overshoot.
                            // SlideInEndListener receives the slide-out animation, and
                            // HideCardOnEndListener is attached to that slide-out.
                            Animation slideInAnim = AnimationUtils.loadAnimation(contextRef.get(), R.anim.slide_in_left);
                            final Animation slideOutAnim = AnimationUtils.loadAnimation(contextRef.get(), R.anim.slide_out_right);
                            slideInAnim.setInterpolator(new OvershootInterpolator());
                            slideOutAnim.setInterpolator(new AccelerateInterpolator());
                            slideInAnim.setAnimationListener(new SlideInEndListener(CategoryFragment.this, slideOutAnim));
                            slideOutAnim.setAnimationListener(new HideCardOnEndListener(CategoryFragment.this));
                            noMoreCard.setVisibility(View.VISIBLE);
                            noMoreCard.startAnimation(slideInAnim);
                        }
                    } else if (item.getSlug().equals("all")) {
                        // Deselects every chip, then selects the last one, which onCreate appended
                        // as "all".
                        for (GenreListItem i : genreItems) {
                            i.setSelected(false);
                        }
                        genreItems.get(genreItems.size() - 1).setSelected(true);
                        // Choosing "all" clears genre and reloads the list without a genre filter.
                        genre = "";
                        genresAdapter.notifyDataSetChanged();
                        updateGenreFilter();
                    }
                    updateFilterBadge();
                }
            }
        });

        // Selects the chip whose slug equals the genre argument and scrolls to it, recounting the
        // badge for each match.
        for (int i = 0; i < genreItems.size(); i++) {
            if (genreItems.get(i).getSlug().equals(genre)) {
                genreItems.get(i).setSelected(true);
                genresRecycler.scrollToPosition(i);
                updateFilterBadge();
            }
        }

        // With no vitrin and no genre argument, the strip scrolls to the last chip, "all".
        if (vitrinId == 0 && genre.equals("")) {
            genresRecycler.scrollToPosition(genreItems.size() - 1);
            updateFilterBadge();
        }

        genresAdapter.notifyDataSetChanged();


        // The screen height in pixels is handed to the movie adapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MainActivity) contextRef.get()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        movieRecycler = view.findViewById(R.id.movie_recylcer);
        movieRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));


        movieAdapter = new MovieBigRecyclerAdapter(
                movieRecycler,
                contextRef,
                movies,
                height,
                new OnLoadMoreListener() {
                    // Called by the adapter when more rows are wanted. page is raised before
                    // loadMovies, and the error listener lowers it again if that page fails. Once
                    // reachedEnd is set, no request is made.
                    @Override
                    public void OnLoadMore() {
                        if (!reachedEnd) {
                            page++;
                            loadMoreSpinner.setVisibility(View.VISIBLE);
                            loadMovies();
                        }
                    }
                },
                sessionManager.getListViewType());

        movieRecycler.setAdapter(movieAdapter);


        // VIEW_TYPE_BIG and VIEW_TYPE_SMALL are the two list view types. The button shows the
        // icon for the other mode and swaps between them on tap.
        if (sessionManager.getListViewType() == AppConfig.VIEW_TYPE_SMALL)
            changeViewButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_list_view_big, null));
        else if (sessionManager.getListViewType() == AppConfig.VIEW_TYPE_BIG) {
            changeViewButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_list_view_small, null));
        }


        // Switches between the two view types and updates the adapter and the stored preference
        // together. Later reads of getListViewType, such as the holder cast in the item click
        // handler below, therefore match the layout on screen.
        changeViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.getListViewType() == AppConfig.VIEW_TYPE_BIG) {
                    movieAdapter.setViewtype(AppConfig.VIEW_TYPE_SMALL);
                    sessionManager.setListViewType(AppConfig.VIEW_TYPE_SMALL);
                    changeViewButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_list_view_big, null));
                } else if (sessionManager.getListViewType() == AppConfig.VIEW_TYPE_SMALL) {
                    movieAdapter.setViewtype(AppConfig.VIEW_TYPE_BIG);
                    sessionManager.setListViewType(AppConfig.VIEW_TYPE_BIG);
                    changeViewButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_list_view_small, null));
                }

            }
        });


        // Saves or updates the clicked movie in the local box before opening its detail page. A
        // new row gets every field, while an existing row only has its title and cover refreshed.
        // The detail fragment receives the post id and the current type.
        ItemClickSupport.addTo(movieRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (position >= 0 && position < movies.size()) {
                    MovieTable clickedMovie = movies.get(position);

                    MovieTable movieTable = RequestHelper.findFirstEqual(moviesBox.query(), MovieTable_.post_id, clickedMovie.getPost_id());
                    if (movieTable == null) {
                        MovieTable table = new MovieTable(clickedMovie.getPost_id(), clickedMovie.getTitle(), clickedMovie.getCover_url(), clickedMovie.getRate(), clickedMovie.getVotes(), clickedMovie.getYear(), clickedMovie.getQuality(), clickedMovie.getGenre(), clickedMovie.getLang(), clickedMovie.getLikes(), clickedMovie.getType(), clickedMovie.getTrailer_url());
                        moviesBox.put(table);
                    } else {
                        movieTable.setTitle(clickedMovie.getTitle());
                        movieTable.setCover_url(clickedMovie.getCover_url());
                        moviesBox.put(movieTable);
                    }

                    BigMovieViewHolder bigHolder;
                    SearchViewHolder smallHolder;

                    Fragment targetFragment = MovieDetailFragment.newInstance(movies.get(position).getPost_id(), type);
                    // The shared element comes from the holder class that matches the current view
                    // type, so the cast relies on the preference and the adapter's layout
                    // agreeing. Below Lollipop, the fragment is pushed without any shared element.
                    if (sessionManager.getListViewType() == AppConfig.VIEW_TYPE_BIG) {
                        bigHolder = (BigMovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            targetFragment.setSharedElementEnterTransition(new CatsTransition());
                            targetFragment.setSharedElementReturnTransition(new CatsTransition());
                            // The big holder's card is paired with the transition name "cover",
                            // and the small holder's cover view uses the same name below.
                            FragNavTransactionOptions txOptions = FragNavTransactionOptions.newBuilder()
                                    .addSharedElement(new Pair<>(bigHolder.card, "cover"))
                                    .build();
                            ((MainActivity) contextRef.get()).pushFragment(targetFragment, txOptions);

                        } else {
                            ((MainActivity) contextRef.get()).pushFragment(targetFragment);
                        }

                    } else if (sessionManager.getListViewType() == AppConfig.VIEW_TYPE_SMALL) {
                        smallHolder = (SearchViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            targetFragment.setSharedElementEnterTransition(new CatsTransition());
                            targetFragment.setSharedElementReturnTransition(new CatsTransition());
                            FragNavTransactionOptions txOptions = FragNavTransactionOptions.newBuilder()
                                    .addSharedElement(new Pair<>(smallHolder.cover, "cover"))
                                    .build();
                            ((MainActivity) contextRef.get()).pushFragment(targetFragment, txOptions);
                        } else {
                            ((MainActivity) contextRef.get()).pushFragment(targetFragment);
                        }
                    }
                }
            }
        });

        // Collapsed and expanded heights of the genre strip in pixels, read from dimension
        // resources. Both the restore step and the app bar animations use them.
        final float smallHeight = getResources().getDimension(R.dimen._52sdp);
        final float wholeHeight = getResources().getDimension(R.dimen._70sdp);

        filterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLayout.setVisibility(View.VISIBLE);
                filterFab.hide();
            }
        });

        // Scrolling down hides the fab. Scrolling up, or a scroll with no vertical change, shows
        // it again only while the filter panel is closed.
        movieRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    filterFab.hide();
                } else {
                    if (filterLayout.getVisibility() == View.GONE)
                        filterFab.show();
                }

            }
        });

        // Restores the strip height from the saved expanded flag, since the view is recreated
        // while the field survives.
        if (expanded) {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) genresRecycler.getLayoutParams();
            params.height = (int) wholeHeight;
            genresRecycler.setLayoutParams(params);
        } else {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) genresRecycler.getLayoutParams();
            params.height = (int) smallHeight;
            genresRecycler.setLayoutParams(params);
        }


        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        // Animates the genre strip between its two heights as the app bar moves. It grows when the
        // offset is within the first third of the scroll range and shrinks when the offset is past
        // two thirds; between the two nothing happens. For a range of 300, it expands below 100
        // and collapses above 200. The expanded flag makes each animation run once per crossing.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) < (appBarLayout.getTotalScrollRange() / 3) && !expanded) {
                    ValueAnimator anim = ValueAnimator.ofInt((int) smallHeight, (int) wholeHeight);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int val = (Integer) animation.getAnimatedValue();
                            CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) genresRecycler.getLayoutParams();
                            layoutParams.height = val;
                            genresRecycler.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                    expanded = true;

                } else if (Math.abs(verticalOffset) > (appBarLayout.getTotalScrollRange() - (appBarLayout.getTotalScrollRange() / 3)) && expanded) {
                    ValueAnimator anim = ValueAnimator.ofInt((int) wholeHeight, (int) smallHeight);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int val = (Integer) animation.getAnimatedValue();
                            CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) genresRecycler.getLayoutParams();
                            layoutParams.height = val;
                            genresRecycler.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                    expanded = false;

                }
            }
        });


        // Resets all filters: only "all" stays selected, every filter string is emptied, and the
        // panel controls are rebuilt at their defaults. updateGenreFilter then reloads from page
        // 1, and the badge is recounted, which comes to zero.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < genreItems.size(); i++) {
                    genreItems.get(i).setSelected(false);
                }
                genreItems.get(genreItems.size() - 1).setSelected(true);
                genresRecycler.smoothScrollToPosition(genreItems.size() - 1);
                genresAdapter.notifyDataSetChanged();

                genre = "";
                ratingRange = "";
                yearRange = "";
                langs = "";
                quality = "";
                setupFilterViews();
                updateGenreFilter();
                updateFilterBadge();

            }
        });

        // The panel controls are built fresh for this view and start at their default spans.
        setupFilterViews();

        // The first load runs only when resumed. loadMovies also cancels any request still pending
        // under its tag.
        if (resumed)
            loadMovies();

        updateFilterBadge();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            fade.setDuration(300);
            setExitTransition(fade);
        }



        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view makes its own movie adapter, so that adapter's trailer player goes with it.
        movieAdapter.player.release();
    }


    /**
     * Reloads the current page and filters; both retry views call this.
     */
    public static void retry(CategoryFragment categoryFragment) {
        categoryFragment.loadMovies();
    }

    public static LinearLayout getNoInternetLayout(CategoryFragment categoryFragment) {
        return categoryFragment.noInternetLayout;
    }


    public static LinearLayout getNoResLayout(CategoryFragment categoryFragment) {
        return categoryFragment.noResLayout;
    }


    /**
     * Builds the language and quality choices from string arrays, all unselected, and resets both
     * range bars to their full spans: rating 1 to 10, and year 1915 to the current year. The range
     * listeners only update the min and max labels, and chooser taps only toggle items. Nothing
     * reaches the query until apply, which reads those labels and the selected titles.
     */
    public final void setupFilterViews() {
        String[] langsOrig = getResources().getStringArray(R.array.langs_array);
        String[] qualitiesOrig = getResources().getStringArray(R.array.qualities_Array);


        qualityItems = new ArrayList<>();
        for (String item : qualitiesOrig) {
            qualityItems.add(new SimpleListItem(item, false));
        }

        langItems = new ArrayList<>();
        for (String item : langsOrig) {
            langItems.add(new SimpleListItem(item, false));
        }

        qualitiesAdapter = new SimpleChooserAdapter(contextRef, qualityItems);
        langsAdapter = new SimpleChooserAdapter(contextRef, langItems);

        qualitiesRecycler.setAdapter(qualitiesAdapter);
        langsRecycler.setAdapter(langsAdapter);

        qualitiesRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, false));
        langsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, false));

        ItemClickSupport.addTo(qualitiesRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (position >= 0 && position < qualityItems.size()) {
                    qualityItems.get(position).setSelected(!qualityItems.get(position).isSelected());
                    qualitiesAdapter.notifyDataSetChanged();
                }
            }
        });

        ItemClickSupport.addTo(langsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (position >= 0 && position < langItems.size()) {
                    langItems.get(position).setSelected(!langItems.get(position).isSelected());
                    langsAdapter.notifyDataSetChanged();
                }
            }
        });

        // Rating pins move in whole steps from 1 to 10, and the pins start at both ends.
        imdbRangeBar.setTickInterval(1);
        imdbRangeBar.setTickEnd(10);
        imdbRangeBar.setTickStart(1);
        imdbRangeBar.setDrawTicks(false);
        imdbRangeBar.setRangePinsByValue(1, 10);
        imdbMinText.setText("1");
        imdbMaxText.setText("10");

        imdbRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                imdbMinText.setText("" + leftPinValue);
                imdbMaxText.setText("" + rightPinValue);
            }
        });

        // The year bar ends at the device's current year, which is why updateFilterBadge compares
        // against "1915-" plus that year.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        yearRangeBar.setTickInterval(1);
        yearRangeBar.setTickEnd(currentYear);
        yearRangeBar.setTickStart(1915);
        yearRangeBar.setDrawTicks(false);
        yearRangeBar.setRangePinsByValue(1915, currentYear);
        yearMinText.setText("1915");
        yearMaxText.setText("" + currentYear);

        yearRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                yearMinText.setText("" + leftPinValue);
                yearMaxText.setText("" + rightPinValue);
            }
        });


        // Applying joins the selected titles with "-", so two chosen qualities give "q1-q2". The
        // list is cleared, paging reset, the badge recounted and loadMovies called; then the
        // chosen values are logged as a filter event.
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View view) {
                movies.clear();
                movieAdapter.notifyDataSetChanged();

                List<String> qualities = new ArrayList<>();
                for (SimpleListItem item : qualityItems) {
                    if (item.isSelected())
                        qualities.add(item.getTitle());
                }

                List<String> langsFinal = new ArrayList<>();
                for (SimpleListItem item : langItems) {
                    if (item.isSelected())
                        langsFinal.add(item.getTitle());
                }


                quality = TextUtils.join("-", qualities);

                langs = TextUtils.join("-", langsFinal);

                // The ranges come from the labels that the range listeners keep in step with the
                // pins, so an untouched rating bar sends "1-10", which the badge treats as no
                // filter.
                ratingRange = imdbMinText.getText().toString().trim() + "-" + imdbMaxText.getText().toString().trim();
                yearRange = yearMinText.getText().toString().trim() + "-" + yearMaxText.getText().toString().trim();
                filterLayout.setVisibility(View.GONE);
                filterFab.show();

                reachedEnd = false;
                page = 1;
                updateFilterBadge();
                loadMovies();
                Answers.getInstance().logCustom
                        (
                                new CustomEvent("filter")
                                        .putCustomAttribute("quality", quality)
                                        .putCustomAttribute("languages", langs)
                                        .putCustomAttribute("rating_range", ratingRange)
                                        .putCustomAttribute("year_range", yearRange)
                        );


            }
        });


    }


}
