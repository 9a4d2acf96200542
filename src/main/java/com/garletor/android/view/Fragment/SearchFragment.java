/*
 * Runs a paged movie search against a POST endpoint and keeps a history of queries. Results
 * collect in one movies list that is shared with the result adapter. A new query, a history pick
 * or a retry resets page to 1 and reachedEnd before calling the static performSearch, and the
 * first two also clear movies. The load-more callback only increments page. performSearch shows
 * the full loading state only while movies is empty. The request and its listeners are built with
 * the fragment itself, whose public fields and static getters expose the list, page counter and
 * status layouts. History is read from the session as an "@"-joined string, grown by performSearch
 * and written back in onPause.
 */
package com.garletor.android.view.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.github.ybq.android.spinkit.SpinKitView;
import com.garletor.android.Adapter.HistoryRecyclerAdapter;
import com.garletor.android.Adapter.SearchRecyclerAdapter;
import com.garletor.android.Async.getInitialsAsync;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Interfaces.OnDownloadBtnClickListener;
import com.garletor.android.Interfaces.OnLoadMoreListener;
import com.garletor.android.Interfaces.OnSubtitleDeleteClicked;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.helper.func;
import com.garletor.android.utils.DetailsTransition;
import com.garletor.android.utils.FragNavTransactionOptions;
import com.garletor.android.utils.Utils;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.ViewHolders.SearchViewHolder;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.RequestHelper;
import unnamed.SearchErrorListener;
import unnamed.SearchRequest;
import unnamed.SearchResponseListener;

public class SearchFragment extends BaseFragment {

    public static String TAG = SearchFragment.class.getSimpleName();


    /**
     * While true, the load-more callback does nothing; every new query and every retry sets it
     * back to false.
     */
    public boolean reachedEnd = false;
    /**
     * Created in onCreate rather than onCreateView, so results outlive a view rebuild; the same
     * instance is handed to the adapter, so clearing it and notifying empties the display.
     */
    public List<MovieTable> movies;
    public SearchRecyclerAdapter searchAdapter;

    public EditText searchEditText;

    /**
     * One-based page counter, incremented by load-more before the request is sent.
     */
    public int page = 1;
    public SpinKitView loadMoreSpinner;
    public LinearLayout noInternetLayout, loadingLayout, noResultsLayout;
    public BoxStore boxStore;
    public Box<MovieTable> movieBox;


    /**
     * Unsaved copy of the history; edits reach storage only in onPause.
     */
    public List<String> searchHistory;
    public RelativeLayout historyLayout;
    public RecyclerView historyRecycler;
    public HistoryRecyclerAdapter historyAdapter;

    public static LinearLayout getNoResultsLayout(SearchFragment fragment) {
        return fragment.noResultsLayout;
    }

    public static LinearLayout getNoInternetLayout(SearchFragment fragment) {
        return fragment.noInternetLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //گرفتن و ذخیره باکس استور آبجوکت باکس فور مووی تیبل
        boxStore = AppController.getInstance().getBoxStore();
        // Fetched on attach so the item-click handler can query and store MovieTable rows as soon
        // as the view exists.
        movieBox = boxStore.boxFor(MovieTable.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        movies = new ArrayList<>();

    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.search_fragment, container, false);
        rootView.setTag(TAG);

        loadMoreSpinner = rootView.findViewById(R.id.load_more_spik);

        historyRecycler = rootView.findViewById(R.id.history_recycler);
        historyLayout = rootView.findViewById(R.id.history_layout);

        String historyHolder = sessionManager.getSearchHistory();
        // A stored "a@b" splits into the entries "a" and "b".
        String[] history = historyHolder.split("@");
        searchHistory = new ArrayList<>();
        // split on an empty string returns one empty element, so the explicit empty check is what
        // keeps a blank history empty and hidden. The history is loaded even while results are
        // shown, so the pause that saves it keeps the older entries.
        if (!historyHolder.equals("")) searchHistory.addAll(Arrays.asList(history));
        // The panel appears only when saved history exists and no results are held, so rebuilding
        // the view over earlier results keeps it hidden.
        if (!historyHolder.equals("") && history.length > 0 && movies.size() < 1) {

            historyLayout.setVisibility(View.VISIBLE);

            historyRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
            // The delete callback removes an entry; the second listener's download callback acts
            // as picking an entry, and its copy callback does nothing.
            historyAdapter = new HistoryRecyclerAdapter(searchHistory, new OnSubtitleDeleteClicked() {
                @Override
                public void onDelete(int position) {
                    // Removal only changes the in-memory list; it is persisted on pause.
                    searchHistory.remove(position);
                    historyAdapter.notifyDataSetChanged();
                    if (searchHistory.size() == 0){
                        historyLayout.setVisibility(View.GONE);
                    }
                }
            }, new OnDownloadBtnClickListener() {
                @Override
                public void onDownloadBtnClicked(int position) {
                    historyLayout.setVisibility(View.GONE);
                    // The entry goes into the field because performSearch reads the query from
                    // searchEditText.
                    searchEditText.setText(searchHistory.get(position).trim());
                    // Picking a history entry starts a fresh search from the first page and an
                    // empty list, like the search button.
                    movies.clear();
                    searchAdapter.notifyDataSetChanged();
                    page = 1;
                    reachedEnd = false;
                    performSearch(SearchFragment.this);
                }

                @Override
                public void onCopyBtnClicked(int position) {

                }
            });
            historyRecycler.setAdapter(historyAdapter);
        }

        RelativeLayout toolbar = rootView.findViewById(R.id.toolbar_layout);
        noInternetLayout = rootView.findViewById(R.id.no_internet_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noResultsLayout = rootView.findViewById(R.id.no_res_layout);

        searchEditText = rootView.findViewById(R.id.search_et);

        RelativeLayout parent = rootView.findViewById(R.id.main_layout);
        CardView card = rootView.findViewById(R.id.search_card);

        /**
         * Retry زمانی که کاربر دوباره اقدام میکند
         */
        View retry = rootView.findViewById(R.id.retry_layout);
        // Retry does not clear movies, so with results already present performSearch skips the
        // loading state and only resends.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = Utils.isPacketCaptureInstalled(getResources(), contextRef.get().getPackageManager());
                if (msg.equals("")) {
                    // When the check returns an empty message, getInitialsAsync is re-run with the
                    // session manager before the search restarts.
                    new getInitialsAsync(AppController.getInstance().getSessionManager()).execute();

                }
                page = 1;
                reachedEnd = false;
                performSearch(SearchFragment.this);
            }
        });

        /**
         * RecyclerView مربوط به لیست مووی ها و گرفتن تصاویر مربوط
         */
        RecyclerView recyclerView = rootView.findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
        // The adapter receives the recycler, the context reference and the shared movies list.
        searchAdapter = new SearchRecyclerAdapter(recyclerView, contextRef, movies, new OnLoadMoreListener() {
            @Override
            public void OnLoadMore() {
                // Once the end is reached, further scroll callbacks neither change page nor show
                // the spinner.
                if (!reachedEnd) {
                    page++;
                    loadMoreSpinner.setVisibility(View.VISIBLE);

                    performSearch(SearchFragment.this);
                }
            }
        });


        //زمانی که کاربر بر روی آیتم ها کلیک میکند
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                MovieTable movieEntity = movies.get(position);
                // Looks for an already stored row with the same post_id.
                MovieTable entity = RequestHelper.findFirstEqual(movieBox.query(), MovieTable_.post_id, movieEntity.getPost_id());

                if (entity == null) {
                    // With no stored row, a new one is built from the list item's fields and
                    // stored.
                    entity = new MovieTable(movieEntity.getPost_id(), movieEntity.getTitle(), movieEntity.getCover_url()
                            , movieEntity.getRate(), movieEntity.getVotes(), movieEntity.getYear(), movieEntity.getQuality()
                            , movieEntity.getGenre(), movieEntity.getLang(), movieEntity.getLikes(), movieEntity.getType(), movieEntity.getTrailer_url()
                    );

                    movieBox.put(entity);
                } else {
                    // An existing row gets only the latest cover and title, so its other stored
                    // fields are kept.
                    entity.setCover_url(movieEntity.getCover_url());
                    entity.setTitle(movieEntity.getTitle());

                    movieBox.put(entity);
                }


                // The cover view of this holder becomes the shared element for the detail
                // transition.
                SearchViewHolder holder = (SearchViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                Fragment movieDetailFragment = MovieDetailFragment.newInstance(movies.get(position).getPost_id(),
                        movies.get(position).getType());
                // From Lollipop on, this screen fades out over 300 ms while the cover morphs into
                // the detail screen's "cover" element; older versions push the fragment without
                // transitions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Fade fade = new Fade();
                    fade.setDuration(300);
                    setExitTransition(fade);
                    movieDetailFragment.setSharedElementEnterTransition(new DetailsTransition());
                    movieDetailFragment.setSharedElementReturnTransition(new DetailsTransition());
                    FragNavTransactionOptions fragNavTransactionOptions = FragNavTransactionOptions.newBuilder()
                            .addSharedElement(new Pair<View, String>(holder.cover, "cover"))
                            .build();
                    MainActivity mainActivity = (MainActivity) contextRef.get();
                    mainActivity.pushFragment(movieDetailFragment, fragNavTransactionOptions);
                } else {
                    MainActivity mainActivity = (MainActivity) contextRef.get();
                    mainActivity.pushFragment(movieDetailFragment);
                }

            }
        });


        recyclerView.setAdapter(searchAdapter);

        /**
         * جستجو زمان کلیک بر دکمه جست و بخش EditText
         */
        rootView.findViewById(R.id.menu_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new query clears old results and restarts at page 1 so performSearch shows the
                // full loading state.
                movies.clear();
                searchAdapter.notifyDataSetChanged();
                page = 1;
                reachedEnd = false;
                performSearch(SearchFragment.this);
            }
        });

        //search when user pressed done keyboard key
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                movies.clear();
                searchAdapter.notifyDataSetChanged();
                page = 1;
                reachedEnd = false;
                performSearch(SearchFragment.this);
                return true;
            }
        });

        // Each new view starts with no exit transition; the fade is set only right before a detail
        // fragment is pushed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitTransition(null);
        }





        return rootView;
    }

    /**
     * The first block runs only for an active fragment with no results, which is a fresh query.
     * The second runs for every active call and records the query, marks the adapter as loading
     * and logs the search. The request is queued even if the fragment is not active.
     */
    public static void performSearch(SearchFragment fragment) {

        if (fragment.isActive() && fragment.movies.size() < 1) {


            func.hideKeyboard((MainActivity) fragment.contextRef.get());

            //Show loading layout
            fragment.loadingLayout.setVisibility(View.VISIBLE);
            //hide  no res layout
            fragment.noResultsLayout.setVisibility(View.GONE);

            //hide no internet alert
            fragment.noInternetLayout.setVisibility(View.GONE);

            fragment.historyLayout.setVisibility(View.GONE);

        }

        if (fragment.isActive()) {
            // Matching is exact and case-sensitive on the trimmed text: with "dune" stored, " dune
            // " adds nothing but "Dune" is added.
            boolean equals = false;
            for (String s : fragment.searchHistory) {
                if (fragment.searchEditText.getText().toString().trim().equals(s)) {
                    equals = true;
                }
            }
            if (!equals) {
                fragment.searchHistory.add(fragment.searchEditText.getText().toString().trim());
            }

            fragment.searchAdapter.setLoading(true);


            Answers.getInstance().logSearch(new SearchEvent()
                    .putQuery(fragment.searchEditText.getText().toString().trim())
            );
        }

        String url = "";

        try {

            // If this throws, the trace is printed and url stays empty for the request below.
            url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/search_movies_post";

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The request gets the fragment along with the POST method, URL and listeners built for
        // it.
        SearchRequest searchRequest = new SearchRequest(fragment, Request.Method.POST, url,
                new SearchResponseListener(fragment), new SearchErrorListener(fragment));

        // Caching is turned off, so each page is fetched from the network even for a repeated
        // query.
        searchRequest.setShouldCache(false);
        // With a retry limit of -1, Volley's first retry attempt already exceeds it, so a request
        // that times out after 15000 ms is not resent.
        searchRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                -1,
                1f));

        // Queued under the "search_movies" tag.
        AppController.getInstance().addToRequestQueue(searchRequest, "search_movies");
    }




    @Override
    public void onPause() {
        super.onPause();
        // An empty history is written as "", so deleting every entry keeps them deleted.
        sessionManager.setSearchHistory(TextUtils.join("@",searchHistory));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releasing the player in the adapter built by this view ties its lifetime to the view
        // rather than to the fragment.
        super.onDestroyView();
        // Each view makes its own result adapter, so that adapter's trailer player goes with it.
        searchAdapter.player.release();
    }
}
