/*
 * Lists the movies the user has watched, reusing the bookmarks layout under a different title.
 * Every WatchTable row is looked up in MovieTable by post_id, and the matches fill the list shown
 * by SearchRecyclerAdapter. Tapping a row pushes MovieDetailFragment, with a shared "cover"
 * transition on API 21 and later. onDestroyView releases the adapter's player.
 */
package com.garletor.android.view.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Adapter.SearchRecyclerAdapter;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Entities.WatchTable;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.utils.DetailsTransition;
import com.garletor.android.utils.FragNavTransactionOptions;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.ViewHolders.SearchViewHolder;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import unnamed.RequestHelper;

public class WatchedFragment extends BaseFragment {
    public static String TAG = WatchedFragment.class.getSimpleName();

    public BoxStore boxStore;
    /**
     * Both boxes are opened in onAttach, before onCreateView queries them.
     */
    public Box<MovieTable> movieBox;
    public Box<WatchTable> watchBox;

    public List<WatchTable> watches;
    /**
     * Shared with the adapter and filled in place, so a single notifyDataSetChanged updates the
     * list.
     */
    public List<MovieTable> movies;
    public SearchRecyclerAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        boxStore = AppController.getInstance().getBoxStore();
        movieBox = boxStore.boxFor(MovieTable.class);
        watchBox = boxStore.boxFor(WatchTable.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bookmarks layout is reused; only the title text below differs.
        View view = inflater.inflate(R.layout.bookmarks_fragment, container, false);

        view.setTag(TAG);

        TextView pageTitle = view.findViewById(R.id.page_title);
        pageTitle.setText("قبلا دیدی");

        // android.transition is available from API 21, so older devices get no exit fade.
        if (Build.VERSION.SDK_INT >= 21) {
            Fade fade = new Fade();
            setExitTransition(fade);
        }

        view.findViewById(R.id.menu_btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instanceof check means taps do nothing under any other host activity.
                if (contextRef.get() instanceof MainActivity) {
                    ((MainActivity) contextRef.get()).onBackPressed();
                }
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.bookmarks_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(contextRef.get(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        movies = new ArrayList<>();

        // Built over the still-empty list; the data is added after the adapter is attached.
        adapter = new SearchRecyclerAdapter(recyclerView, contextRef, movies, null);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                SearchViewHolder viewHolder = (SearchViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                // The detail screen is opened with the tapped movie's post_id and type.
                Fragment fragment = MovieDetailFragment.newInstance(movies.get(position).getPost_id(), movies.get(position).getType());
                if (Build.VERSION.SDK_INT >= 21) {
                    fragment.setSharedElementEnterTransition(new DetailsTransition());
                    fragment.setSharedElementReturnTransition(new DetailsTransition());

                    // Registers the tapped row's cover view under the transition name "cover".
                    FragNavTransactionOptions transactionOptions = FragNavTransactionOptions.newBuilder()
                            .addSharedElement(new Pair<>(viewHolder.cover, "cover"))
                            .build();

                    ((MainActivity) contextRef.get()).pushFragment(fragment, transactionOptions);
                } else {
                    ((MainActivity) contextRef.get()).pushFragment(fragment);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // loading data
        watches = watchBox.query().build().find();
        movies.clear();
        for (WatchTable watch :
                watches) {
            // A watch row with no matching movie is skipped, so the list can be shorter than
            // watches. Two watch rows with the same post_id add the same movie twice.
            MovieTable movie = RequestHelper.findFirst(movieBox.query(), MovieTable_.post_id, watch.getPost_id());
            if (movie != null) {
                movies.add(movie);
            }
        }
        adapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view makes its own adapter, so that adapter's trailer player goes with it.
        adapter.player.release();
    }
}
