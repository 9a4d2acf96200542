/*
 * Shows the home screen of rows of movies or TV shows, read from ObjectBox tables and drawn into
 * one vertical LinearLayout. onAttach takes the BoxStore, and onCreateView then builds the boxes
 * and queries, draws the rows already stored for the current type, and starts a network load when
 * the session's first-time flag asks for one. The tab listener swaps currentType and vitrinList
 * and redraws. loadVitrin fetches fresh JSON with Volley and hands it to populateVitrinData with a
 * VitrinPopulateCallback that holds this fragment and the numeric type. renderContent depends on
 * the views, boxes and vitrinList being set, so it must run after onCreateView.
 */
package com.garletor.android.view.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garletor.android.Adapter.GenreRecyclerAdapter;
import com.garletor.android.Adapter.MovieSmallRecyclerAdapter;
import com.garletor.android.Async.getInitialsAsync;
import com.garletor.android.Async.populateVitrinData;
import com.garletor.android.Entities.GenresTable;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Entities.VitrinTable;
import com.garletor.android.Entities.VitrinTable_;
import com.garletor.android.Entities.WatchTable;
import com.garletor.android.Entities.WatchTable_;
import com.garletor.android.R;
import com.garletor.android.app.AppConfig;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.helper.func;
import com.garletor.android.utils.DetailsTransition;
import com.garletor.android.utils.FragNavTransactionOptions;
import com.garletor.android.utils.Utils;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.ViewHolders.SmallMovieViewHolder;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

import unnamed.RequestHelper;
import unnamed.VitrinPopulateCallback;

public class VitrinFragment extends BaseFragment {

    /**
     * Set as the tag of the inflated root view, so the root can be matched to this fragment.
     */
    public static String TAG = VitrinFragment.class.getSimpleName();

    /**
     * Taken from the app controller in onAttach, which runs before onCreateView builds the boxes
     * from it.
     */
    public BoxStore boxStore;
    /**
     * The rows renderContent draws, in query order. The tab handler replaces it with the other
     * type's query results, and the load error path checks its size to decide whether to show the
     * offline layout.
     */
    public List<VitrinTable> vitrinList;
    // vitrin_type 100
    public Query<VitrinTable> movieQuery;
    // vitrin_type 200
    public Query<VitrinTable> tvQuery;

    public LinearLayout mainVitrinLayout;
    public ScrollView mainScroll;
    public Animation fadeOutAnimation;
    public Animation fadeInAnimation;

    public GifImageView vitrinGif;
    public LinearLayout noInternetLayout;

    public CommonTabLayout tabLayout;
    /**
     * Either "movie" or "tv". It picks the vitrin query, the WatchTable filter, the request's type
     * parameter and the type passed to the detail and category screens.
     */
    public String currentType = "movie";

    /**
     * Covers the screen until the question is answered. Its visibility follows the session flag in
     * onResume and at the end of every renderContent.
     */
    public ScrollView securityLayout;
    public EditText securityEditText;

    public Box<VitrinTable> vitrinBox;
    public Box<MovieTable> movieBox;
    public Box<GenresTable> genresBox;

    /**
     * Static entry point that redraws a given fragment, so outside code can refresh it without its
     * own reference to the instance.
     */
    public static void renderFragmentContent(VitrinFragment fragment, boolean isFirst) {
        fragment.renderContent(isFirst);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Boxes and queries are built from this store in onCreateView, so it has to be set first,
        // and onAttach precedes view creation.
        boxStore = AppController.getInstance().getBoxStore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vitrin_fragment, container, false);
        view.setTag(VitrinFragment.TAG);

        mainScroll = view.findViewById(R.id.main_scroll);

        // Loaded once and reused. The tab handler plays the fade-out, and renderContent plays the
        // fade-in on redraws after the first.
        fadeInAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.fade_out);

        vitrinList = new ArrayList<>();

        vitrinGif = view.findViewById(R.id.vitrin_gif);

        mainVitrinLayout = view.findViewById(R.id.main_vitrin_layout);
        tabLayout = view.findViewById(R.id.tab_layout);
        securityEditText = view.findViewById(R.id.security_et);
        securityLayout = view.findViewById(R.id.security_layout);
        noInternetLayout = view.findViewById(R.id.no_internet_layout);

        view.findViewById(R.id.security_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The answer is checked by substring on the trimmed text, so extra words around
                // the answer still pass. It accepts the Persian word or one of three Latin
                // spellings, and only the first Latin spelling is compared after lowercasing.
                if (securityEditText.getText().toString().trim().contains("نوروز")
                        || securityEditText.getText().toString().trim().toLowerCase().contains("norooz")
                        || securityEditText.getText().toString().trim().contains("norouz")
                        || securityEditText.getText().toString().trim().contains("noruz")) {

                    // Persisting the flag keeps the overlay hidden on later onResume and
                    // renderContent calls. The keyboard is hidden and the tab bar is brought back
                    // once the overlay goes.
                    sessionManager.setHasAnsweredSecurityQuestion(true);
                    securityLayout.setVisibility(View.GONE);
                    func.hideKeyboard((MainActivity)contextRef.get());
                    ((MainActivity)contextRef.get()).showTabbar();

                } else {
                    Toast.makeText(contextRef.get(), "پاسختون اشتباهه، باید بنویسید نوروز", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Two title-only tabs with no icons (icon ids are 0). The tab handler treats index 0 as TV
        // and index 1 as movie, so this order has to match it.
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
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(final int tabIndex) {

                // The new content is swapped in only after the 260 ms delay, so the fade-out can
                // play before the rows are torn down. renderContent(false) then fades the layout
                // back in.
                mainVitrinLayout.startAnimation(fadeOutAnimation);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A switch happens only when the tapped index is the other type's tab. If
                        // the index already matches currentType, the type and list are left as
                        // they were.
                        if (currentType.equals("movie") && tabIndex == 0) {

                            currentType = "tv";
                            vitrinList.clear();
                            vitrinList = tvQuery.find();
                            renderContent(false);

                            // TV is refetched when nothing is stored or when the session's TV
                            // first-time flag is still set, and that flag is then cleared. Movies
                            // refetch only when empty, because their first-time load is done in
                            // onCreateView.
                            if (vitrinList.size() < 1 || sessionManager.getTvFirstTime()) {
                                loadVitrin(currentType);
                                sessionManager.setTvFirstTime(false);
                            }

                        } else if (currentType.equals("tv") && tabIndex == 1) {
                            currentType = "movie";
                            vitrinList.clear();
                            vitrinList = movieQuery.find();
                            renderContent(false);

                            if (vitrinList.size() < 1) {
                                loadVitrin(currentType);
                            }
                        }
                    }
                }, 260);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        view.findViewById(R.id.retry_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInitialsAsync runs only when the check returns an empty string. loadVitrin
                // retries the current type in either case.
                String installedApp = Utils.isPacketCaptureInstalled(getResources(), contextRef.get().getPackageManager());
                if (installedApp.equals("")) {
                    new getInitialsAsync(AppController.getInstance().getSessionManager()).execute();
                }
                loadVitrin(currentType);
            }
        });

        view.findViewById(R.id.menu_btn_notif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fade needs API 19. The exit fade is set just before the push, so it applies to
                // this navigation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    Fade fade = new Fade();
                    fade.setDuration(300);
                    VitrinFragment.this.setExitTransition(fade);

                }

                ((MainActivity)contextRef.get()).pushFragment(new NotificationFragment());
            }
        });

        view.findViewById(R.id.menu_btn_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    Fade fade = new Fade();
                    fade.setDuration(300);
                    VitrinFragment.this.setExitTransition(fade);

                }

                ((MainActivity)contextRef.get()).pushFragment(new BookmarksFragment());
            }
        });

        // Boxes and queries are built here, before the first find below and before renderContent,
        // which reads movieBox and genresBox.
        vitrinBox = boxStore.boxFor(VitrinTable.class);
        movieBox = boxStore.boxFor(MovieTable.class);
        genresBox = boxStore.boxFor(GenresTable.class);

        // Both queries are built once and re-run with find() on every tab switch. The rows are
        // split by the numeric vitrin_type constant, not by the type string.
        tvQuery = vitrinBox.query().equal(VitrinTable_.vitrin_type, AppConfig.TYPE_TV).build();
        movieQuery = vitrinBox.query().equal(VitrinTable_.vitrin_type, AppConfig.TYPE_MOVIE).build();

        // The initial tab must agree with currentType: movie selects tab 1 and TV selects tab 0,
        // matching the tab handler's mapping.
        if (currentType.equals("movie")) {
            tabLayout.setCurrentTab(1, false);
            vitrinList = movieQuery.find();
        } else if (currentType.equals("tv")) {
            tabLayout.setCurrentTab(0, false);
            vitrinList = tvQuery.find();
        }

        // Stored rows are drawn at once with no fade, before any network request. A load started
        // below redraws once its data has been stored.
        renderContent(true);

        // Each type loads from the network once per session flag, and the flag is cleared right
        // after the request is queued.
        if (currentType.equals("movie") && sessionManager.getMovieFirstTime()) {
            loadVitrin(currentType);
            sessionManager.setMovieFirstTime(false);

        } else if (currentType.equals("tv") && sessionManager.getTvFirstTime()) {
            loadVitrin(currentType);
            sessionManager.setTvFirstTime(false);
        }

        view.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)contextRef.get()).pushFragment(new PrivacyPolicyFragment());
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears any exit fade left from an earlier navigation, so it does not carry over.
            VitrinFragment.this.setExitTransition(null);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Players owned by the row adapters are released when the view goes, so they do not
        // outlive the layout that held them.
        releaseTrailerPlayers();
    }

    /** Releases the trailer player of each movie row's adapter; renderContent makes new ones. */
    public final void releaseTrailerPlayers() {
        // Only direct children that are RecyclerViews with a MovieSmallRecyclerAdapter have a
        // player. Header views, separators, banners and genre rows fail the type checks and are
        // skipped.
        for (int i = 0; i < mainVitrinLayout.getChildCount(); i++) {
            View row = mainVitrinLayout.getChildAt(i);
            if (row instanceof RecyclerView && ((RecyclerView) row).getAdapter() instanceof MovieSmallRecyclerAdapter)
                ((MovieSmallRecyclerAdapter) ((RecyclerView) row).getAdapter()).player.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clicks set a fade exit transition before pushing a screen. Clearing it on return keeps
        // that fade from applying to later exits.
        VitrinFragment.this.setExitTransition(null);

        if (sessionManager.hasAnsweredSecurityQuestion()) {
            securityLayout.setVisibility(View.GONE);
        } else {
            securityLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    public final void renderContent(boolean isFirst) {

        // Shared by the collection, genre and watched RecyclerViews: full width, with height
        // wrapping the row content.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Every call starts from an empty layout, so rows are never duplicated. Child 0 is always
        // the gray top spacer added next. The old rows' trailer players go with them.
        releaseTrailerPlayers();
        mainVitrinLayout.removeAllViews();

        // Child 0 is a gray spacer 50sdp tall. Because it is counted, the watched row's insertion
        // index in the layout includes it.
        int topHeight = contextRef.get().getResources().getDimensionPixelSize(R.dimen._50sdp);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topHeight);
        ImageView topView = new ImageView(contextRef.get());
        topView.setLayoutParams(topParams);
        topView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.yek_gray));
        mainVitrinLayout.addView(topView);

        for (final VitrinTable vitrin : vitrinList) {

            // Any type containing "collection" lands here, including "main_collection". Other
            // types are matched exactly, and any type that matches no branch draws nothing.
            if (vitrin.type.contains("collection")) {

                // items holds post ids joined by "-". For "12-abc-40", "abc" throws
                // NumberFormatException, which is caught and skipped, and 12 and 40 are added only
                // if a MovieTable with that post_id exists. Order follows the string.
                String[] splitIds = vitrin.items.split("-");
                final List<MovieTable> movies = new ArrayList<>();

                for (String id : splitIds) {
                    try {
                        MovieTable m = movieBox.query().equal(MovieTable_.post_id, Integer.parseInt(id)).build().findFirst();
                        if (m != null) {
                            movies.add(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                RecyclerView mainRecyclerView = new RecyclerView(contextRef.get());
                mainRecyclerView.setLayoutParams(params);
                LinearLayoutManager layoutManager = new LinearLayoutManager(contextRef.get(), RecyclerView.HORIZONTAL, false);
                // The adapter gets the RecyclerView itself. Its player is what
                // releaseTrailerPlayers frees before the next redraw.
                mainRecyclerView.setAdapter(new MovieSmallRecyclerAdapter(contextRef, movies, mainRecyclerView));
                mainRecyclerView.setLayoutManager(layoutManager);
                mainRecyclerView.setNestedScrollingEnabled(false);
                mainRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                mainRecyclerView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.yek_gray));

                ItemClickSupport.addTo(mainRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        SmallMovieViewHolder holder = (SmallMovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        // The click position indexes this row's own movies list, captured when the
                        // row was built, so each row opens its own entries.
                        Fragment fragment = MovieDetailFragment.newInstance(movies.get(position).getPost_id(), currentType);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            Fade fade = new Fade();
                            fade.setDuration(300);
                            VitrinFragment.this.setExitTransition(fade);

                            // From Lollipop on, the tapped cover is shared with the detail screen
                            // under the name "cover", with DetailsTransition for both entering and
                            // returning.
                            fragment.setSharedElementEnterTransition(new DetailsTransition());
                            fragment.setSharedElementReturnTransition(new DetailsTransition());

                            FragNavTransactionOptions tran = FragNavTransactionOptions.newBuilder()
                                    .addSharedElement(new Pair<View, String>(holder.cover, "cover"))
                                    .build();

                            ((MainActivity)contextRef.get()).pushFragment(fragment, tran);

                        } else {
                            ((MainActivity)contextRef.get()).pushFragment(fragment);
                        }
                    }
                });

                int sepMargin = contextRef.get().getResources().getDimensionPixelSize(R.dimen._6sdp);
                LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sepMargin);
                ImageView sep = new ImageView(contextRef.get());
                sep.setLayoutParams(sepParams);

                // With an empty title the row gets neither a header nor the separator, only the
                // RecyclerView.
                if (!vitrin.title.equals("")) {
                    @SuppressWarnings("ConstantConditions")
                    final View headerTitle = LayoutInflater.from(contextRef.get()).inflate(R.layout.title_header, null);
                    ((TextView) headerTitle.findViewById(R.id.title)).setText(vitrin.title);

                    // A main collection is drawn gray and hides its "all" link. Other collections
                    // are white and show the link.
                    if (vitrin.type.equals("main_collection")) {
                        ((RelativeLayout) headerTitle.findViewById(R.id.title_bg)).setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.yek_gray));
                        sep.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.yek_gray));
                        mainRecyclerView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.yek_gray));
                        headerTitle.findViewById(R.id.all_txt).setVisibility(View.GONE);
                    } else {
                        ((RelativeLayout) headerTitle.findViewById(R.id.title_bg)).setBackgroundColor(Color.WHITE);
                        sep.setBackgroundColor(Color.WHITE);
                        mainRecyclerView.setBackgroundColor(Color.WHITE);
                        headerTitle.findViewById(R.id.all_txt).setVisibility(View.VISIBLE);
                    }

                    headerTitle.findViewById(R.id.all_txt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The "all" link opens CategoryFragment with the raw id string and
                            // vitrin_id, and does nothing when items is empty.
                            if (!vitrin.items.equals("")) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                    Fade fade = new Fade();
                                    fade.setDuration(300);
                                    VitrinFragment.this.setExitTransition(fade);

                                }

                                Fragment fragment = CategoryFragment.newInstance(vitrin.items, vitrin.vitrin_id, VitrinFragment.this.currentType, "all");
                                ((MainActivity)contextRef.get()).pushFragment(fragment);
                            }
                        }
                    });

                    mainVitrinLayout.addView(headerTitle);
                    mainVitrinLayout.addView(sep);
                }

                mainVitrinLayout.addView(mainRecyclerView);

                // Only main collections get a second, white separator after the list. It reuses
                // the first separator's height parameters.
                if (vitrin.type.equals("main_collection")) {

                    ImageView sep2 = new ImageView(contextRef.get());
                    sep2.setLayoutParams(sepParams);
                    sep2.setBackgroundColor(Color.WHITE);

                    mainVitrinLayout.addView(sep2);
                }

            } else if (vitrin.type.equals("banner")) {

                // A banner with an empty url adds nothing to the layout.
                if (!vitrin.url.equals("")) {

                    ImageView headerImage = new ImageView(contextRef.get());
                    LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsImage.setMargins(0, 0, 0, 0);

                    headerImage.setLayoutParams(paramsImage);
                    headerImage.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.yek_gray));

                    // FIT_XY together with adjustViewBounds lets the loaded image fill the width
                    // and set the view's height from the image.
                    headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    headerImage.setAdjustViewBounds(true);
                    Glide.with(contextRef.get()).load(vitrin.url).into(headerImage);

                    headerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // linkto is dispatched on its prefix. "web:" opens the rest in a
                            // browser intent, "movie:" and "tv:" open the detail screen, and any
                            // other value makes the tap do nothing.
                            if (vitrin.linkto.startsWith("web:")) {

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vitrin.linkto.replace("web:", "")));
                                startActivity(intent);

                            } else if (vitrin.linkto.startsWith("movie:") || vitrin.linkto.startsWith("tv:")) {

                                // For "tv:345" both prefixes are stripped to give 345, and the
                                // substring before the first colon, "tv", is passed as the type.
                                // An id of 0 opens nothing.
                                int id = Integer.parseInt(vitrin.linkto.replace("movie:", "").replace("tv:", ""));
                                if (id != 0) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                        Fade fade = new Fade();
                                        fade.setDuration(300);
                                        VitrinFragment.this.setExitTransition(fade);

                                    }

                                    ((MainActivity)contextRef.get()).pushFragment(MovieDetailFragment.newInstance(id, vitrin.linkto.substring(0, vitrin.linkto.indexOf(":"))));

                                }
                            }
                        }
                    });

                    mainVitrinLayout.addView(headerImage);
                }

            } else if (vitrin.type.equals("genres")) {

                // Every stored genre is listed, whatever the row's items. A tap opens
                // CategoryFragment with that genre's slug, an empty id string and id 0.
                @SuppressWarnings("unchecked") final List<GenresTable> genres = genresBox.query().build().find();
                RecyclerView gRecyclerView = new RecyclerView(contextRef.get());
                gRecyclerView.setLayoutParams(params);
                LinearLayoutManager layoutManager = new LinearLayoutManager(contextRef.get(), RecyclerView.HORIZONTAL, false);
                gRecyclerView.setAdapter(new GenreRecyclerAdapter(contextRef, genres));
                gRecyclerView.setLayoutManager(layoutManager);
                gRecyclerView.setNestedScrollingEnabled(false);
                gRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                gRecyclerView.setBackgroundColor(Color.WHITE);

                ItemClickSupport.addTo(gRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            Fade fade = new Fade();
                            fade.setDuration(300);
                            VitrinFragment.this.setExitTransition(fade);

                        }

                        Fragment fragment = CategoryFragment.newInstance("", 0, VitrinFragment.this.currentType, genres.get(position).slug);
                        ((MainActivity)contextRef.get()).pushFragment(fragment);
                    }
                });

                int sepMargin = contextRef.get().getResources().getDimensionPixelSize(R.dimen._6sdp);
                LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sepMargin);
                ImageView sep = new ImageView(contextRef.get());
                sep.setLayoutParams(sepParams);

                if (!vitrin.title.equals("")) {
                    @SuppressWarnings("ConstantConditions")
                    final View headerTitle = LayoutInflater.from(contextRef.get()).inflate(R.layout.title_header, null);
                    ((TextView) headerTitle.findViewById(R.id.title)).setText(vitrin.title);
                    ((RelativeLayout) headerTitle.findViewById(R.id.title_bg)).setBackgroundColor(Color.WHITE);
                    sep.setBackgroundColor(Color.WHITE);
                    headerTitle.findViewById(R.id.all_txt).setVisibility(View.GONE);

                    gRecyclerView.setBackgroundColor(Color.WHITE);

                    headerTitle.findViewById(R.id.all_txt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                Fade fade = new Fade();
                                fade.setDuration(300);
                                VitrinFragment.this.setExitTransition(fade);

                            }

                            Fragment fragment = CategoryFragment.newInstance("", 0, VitrinFragment.this.currentType, "all");
                            ((MainActivity)contextRef.get()).pushFragment(fragment);
                        }
                    });

                    mainVitrinLayout.addView(headerTitle);
                    mainVitrinLayout.addView(sep);
                }

                // Unlike the collection rows, this RecyclerView is added with params passed to
                // addView as well.
                mainVitrinLayout.addView(gRecyclerView, params);
            }
        }

        Box<WatchTable> watchBox = boxStore.boxFor(WatchTable.class);
        // Watch history is filtered by the current type string, so the movie and TV tabs each show
        // their own history.
        List<WatchTable> watchList = watchBox.query().equal(WatchTable_.type, currentType).build().find();

        // The watched row needs at least five history entries of this type. Entries with no
        // matching MovieTable are dropped, so the row can end up with fewer items.
        if (watchList.size() > 4) {

            final List<MovieTable> movies = new ArrayList<>();
            for (WatchTable watch : watchList) {
                MovieTable m = RequestHelper.findFirstEqual(movieBox.query(), MovieTable_.post_id, watch.getPost_id());
                if (m != null) {
                    movies.add(m);
                }
            }

            RecyclerView mainRecyclerView = new RecyclerView(contextRef.get());
            mainRecyclerView.setLayoutParams(params);
            LinearLayoutManager layoutManager = new LinearLayoutManager(contextRef.get(), RecyclerView.HORIZONTAL, false);
            mainRecyclerView.setAdapter(new MovieSmallRecyclerAdapter(contextRef, movies, mainRecyclerView));
            mainRecyclerView.setLayoutManager(layoutManager);
            mainRecyclerView.setNestedScrollingEnabled(false);
            mainRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            mainRecyclerView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));

            ItemClickSupport.addTo(mainRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                    SmallMovieViewHolder holder = (SmallMovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    Fragment fragment = MovieDetailFragment.newInstance(movies.get(position).getPost_id(), currentType);

                    // Unlike the collection row, this fade is set from API 19 on, while the
                    // shared-element transition still needs API 21.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        Fade fade = new Fade();
                        fade.setDuration(300);
                        VitrinFragment.this.setExitTransition(fade);

                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        fragment.setSharedElementEnterTransition(new DetailsTransition());
                        fragment.setSharedElementReturnTransition(new DetailsTransition());

                        FragNavTransactionOptions tran = FragNavTransactionOptions.newBuilder()
                                .addSharedElement(new Pair<View, String>(holder.cover, "cover"))
                                .build();

                        ((MainActivity)contextRef.get()).pushFragment(fragment, tran);

                    } else {
                        ((MainActivity)contextRef.get()).pushFragment(fragment);
                    }
                }
            });

            int sepMargin = contextRef.get().getResources().getDimensionPixelSize(R.dimen._6sdp);
            LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sepMargin);
            ImageView sep = new ImageView(contextRef.get());
            sep.setLayoutParams(sepParams);

            @SuppressWarnings("ConstantConditions")
            final View headerTitle = LayoutInflater.from(contextRef.get()).inflate(R.layout.title_header, null);
            ((TextView) headerTitle.findViewById(R.id.title)).setText("قبلا دیدی");
            ((RelativeLayout) headerTitle.findViewById(R.id.title_bg)).setBackgroundColor(Color.WHITE);
            sep.setBackgroundColor(Color.WHITE);
            mainRecyclerView.setBackgroundColor(Color.WHITE);
            headerTitle.findViewById(R.id.all_txt).setVisibility(View.VISIBLE);

            headerTitle.findViewById(R.id.all_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        Fade fade = new Fade();
                        fade.setDuration(300);
                        VitrinFragment.this.setExitTransition(fade);

                    }

                    ((MainActivity)contextRef.get()).pushFragment(new WatchedFragment());
                }
            });

            // The watched row is inserted at a fixed position among the vitrin rows, or added
            // after them when there are fewer
            if (mainVitrinLayout.getChildCount() > 5) {

                // With seven children, the header goes to index 5 and the separator and list to 6
                // and 7, and the old children at 5 and 6 move to 8 and 9. With exactly five
                // children the else branch appends, which also puts the header at 5.
                mainVitrinLayout.addView(headerTitle, 5);
                mainVitrinLayout.addView(sep, 6);
                mainVitrinLayout.addView(mainRecyclerView, 7);

            } else {
                mainVitrinLayout.addView(headerTitle);
                mainVitrinLayout.addView(sep);
                mainVitrinLayout.addView(mainRecyclerView);
            }
        }

        // A redraw after a tab switch waits 100 ms and then fades in. The first draw only makes
        // the layout and the scroll view visible.
        if (!isFirst) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainVitrinLayout.startAnimation(fadeInAnimation);
                    mainVitrinLayout.setVisibility(View.VISIBLE);
                }
            }, 100);
        } else {
            mainVitrinLayout.setVisibility(View.VISIBLE);
            mainScroll.setVisibility(View.VISIBLE);
        }

        // Done on every redraw as well as in onResume, so a redraw does not leave the overlay out
        // of step with the session flag.
        if (sessionManager.hasAnsweredSecurityQuestion()) {
            securityLayout.setVisibility(View.GONE);
        } else {
            securityLayout.setVisibility(View.VISIBLE);
        }
    }


    public final void loadVitrin(final String vitrinType) {

        // The views are touched only while the fragment is active, so calls made while it is not
        // active still send the request.
        if (isActive()) {
            vitrinGif.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        }

        // The cache entry under this key is invalidated and removed. Together with
        // setShouldCache(false) and the random x parameter, which makes each URL differ, this
        // makes the request go to the server.
        AppController.getInstance().getRequestQueue().getCache().invalidate("vitrin_request", true);
        AppController.getInstance().getRequestQueue().getCache().remove("vitrin_request");

        String url = "";
        try {
            // If encoding throws, url stays empty and the request is still queued with it.
            url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/vitrin?type=" + URLEncoder.encode(vitrinType, "utf-8") + "&x=" + new Random().nextInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String json = func.fixEncoding(response);
                Log.e("garletor", json);

                // Maps the type string to its stored constant, "movie" to TYPE_MOVIE and "tv" to
                // TYPE_TV. Any other string stays 0. The constant goes both into the callback and,
                // as text, into the task.
                int vitrinTypeFinal = 0;

                if (vitrinType.equals("movie")) {
                    vitrinTypeFinal = AppConfig.TYPE_MOVIE;
                } else if (vitrinType.equals("tv")) {
                    vitrinTypeFinal = AppConfig.TYPE_TV;
                }

                // The task gets the fixed JSON and the type as a string. The callback receives
                // this fragment and the same numeric type.
                new populateVitrinData(new VitrinPopulateCallback(VitrinFragment.this, vitrinTypeFinal), boxStore).execute(json, vitrinTypeFinal + "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isActive()) {

                    vitrinGif.setVisibility(View.GONE);

                    // The offline layout appears only when nothing is already drawn for this type,
                    // so stored rows stay visible when a refresh fails.
                    if (vitrinList.size() < 1) {
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        stringRequest.setShouldCache(false);
        // 15 seconds per attempt, with the default backoff multiplier. A max-retries value below
        // zero means Volley reports the first timeout or failure to the error listener without
        // retrying.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 
                -1, 
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under the same "vitrin_request" key that is cleared from the cache at the start
        // of each load.
        AppController.getInstance().addToRequestQueue(stringRequest, "vitrin_request");
    }
}
