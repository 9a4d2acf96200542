/*
 * Lists the movies the user has bookmarked. Locally stored bookmarked rows show at once, then the
 * server's bookmark list is fetched with the session cookie. Each returned movie is flagged as
 * bookmarked in ObjectBox, creating rows where needed, and the list is reloaded from the box.
 * Tapping a row opens MovieDetailFragment, with a shared cover transition on API 21 and above.
 * When the view is destroyed, the adapter's player is released.
 */
package com.garletor.android.view.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.Adapter.SearchRecyclerAdapter;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.utils.DetailsTransition;
import com.garletor.android.utils.FragNavTransactionOptions;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.ViewHolders.SearchViewHolder;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RequestHelper;

public class BookmarksFragment extends BaseFragment {
	public static String tag = BookmarksFragment.class.getSimpleName();
	public LinearLayout noInternetLayout, loadingLayout, noResLayout;
	public List<MovieTable> bookmarks;
	public SearchRecyclerAdapter adapter;
	public BoxStore boxStore;
	public Box<MovieTable> movieBox;

	public BookmarksFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AppController app = AppController.getInstance();
		boxStore = app.getBoxStore();
		// The box is opened in onAttach so it is ready before onCreateView queries it.
		movieBox = boxStore.boxFor(MovieTable.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.bookmarks_fragment, container, false);
		view.setTag(tag);
		if (Build.VERSION.SDK_INT >= 21)
			this.setExitTransition(new Fade());

		noInternetLayout = view.findViewById(R.id.no_internet_layout);
		loadingLayout = view.findViewById(R.id.loading_layout);
		noResLayout = view.findViewById(R.id.no_res_layout);
		view.findViewById(R.id.menu_btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back button acts only when the host is MainActivity.
				if (contextRef.get() instanceof MainActivity) ((MainActivity)contextRef.get()).onBackPressed();
			}
		});
		RecyclerView mRecycler = view.findViewById(R.id.bookmarks_recycler);
		mRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
		// A fresh list for each view, handed to the adapter; loadBookmarks then refills this same
		// instance.
		bookmarks = new ArrayList<>();
		adapter = new SearchRecyclerAdapter(mRecycler, contextRef, bookmarks, null);
		ItemClickSupport.addTo(mRecycler)
				.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
					@Override
					public void onItemClicked(RecyclerView recyclerView, int position, View v) {
						SearchViewHolder holder = (SearchViewHolder)mRecycler.findViewHolderForAdapterPosition(position);
						Fragment frg = MovieDetailFragment.newInstance(bookmarks.get(position).getPost_id(), bookmarks.get(position).getType());
						if (Build.VERSION.SDK_INT >= 21) {
							frg.setSharedElementEnterTransition(new DetailsTransition());
							frg.setSharedElementReturnTransition(new DetailsTransition());
							// Pairs the clicked row's cover view with the transition name "cover",
							// so the detail screen can animate it in.
							FragNavTransactionOptions wtf = FragNavTransactionOptions.newBuilder().addSharedElement(new Pair<View, String>(holder.cover , "cover")).build();
							((MainActivity) contextRef.get()).pushFragment(frg, wtf);
						}
						else (((MainActivity) contextRef.get())).pushFragment(frg);
					}
				});
		mRecycler.setAdapter(adapter);

		// Local bookmarks show before the request, so they are visible even if the network fails.
		loadBookmarks();

		// With nothing local, loadBookmarks has just shown the empty layout; this swaps it for the
		// loading layout while the server answers.
		if (isActive() && bookmarks.size()<1) {
			loadingLayout.setVisibility(View.VISIBLE);
			noResLayout.setVisibility(View.GONE);
			noInternetLayout.setVisibility(View.GONE);
		}
		String url = "";
		try {
			// The x parameter is a random integer, so no two requests share a URL. The cookie is
			// URL-encoded as UTF-8. If anything here throws, the request uses an empty URL and
			// ends in the error listener.
			url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/bookmark?action=get_bookmarks&x=" + new Random().nextInt() + "&cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String re) {
						try {
							// Each element is expected to carry an id and a type for its movie.
							JSONArray data = new JSONArray(re);
							for (int i = 0; i < data.length(); i++) {
								JSONObject bigobj = data.optJSONObject(i);
								// A movie already stored is flagged in place (post_id is unique);
								// otherwise a new row holds its id, its type and the bookmarked flag.
								MovieTable cMovie = movieBox.query().equal(MovieTable_.post_id, bigobj.optInt("id", 0)).build().findFirst();
								if (cMovie == null) {
									cMovie = new MovieTable();
									cMovie.setPost_id(bigobj.optInt("id", 0));
									cMovie.setType(bigobj.optString("type"));
								}
								cMovie.setBookmarked(true);
								movieBox.put(cMovie);

							}


							// Reloads from the box so the list shows both local and server
							// bookmarks.
							loadBookmarks();
							if (isActive()) loadingLayout.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure hides the loading layout without the isActive check
							// used on the other paths.
							loadingLayout.setVisibility(View.GONE);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isActive()) {
							loadingLayout.setVisibility(View.GONE);

							// The no-internet layout appears only when there are no local
							// bookmarks to show instead.
							if (bookmarks.size() < 1) {
								noInternetLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		// Passes a 15-second timeout, -1 retries and a 1.0 backoff multiplier, then queues the
		// request under the tag "get_bookmarks".
		RequestHelper.applyRetryPolicy(15000, -1, 1.0F, stringRequest).addToRequestQueue(stringRequest, "get_bookmarks");

		return view;
	}

	/**
	 * Queries every row whose bookmarked flag is true and refills the shared list in place, so the
	 * adapter sees the change. It only ever shows the empty layout; it never hides it.
	 */
	public final void loadBookmarks(){
		List<MovieTable> temp = movieBox.query().equal(MovieTable_.bookmarked, true).build().find();
		bookmarks.clear();
		bookmarks.addAll(temp);
		adapter.notifyDataSetChanged();
		if (bookmarks.size()<1) {
			noResLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view makes its own adapter, so that adapter's trailer player goes with it.
		adapter.player.release();
	}
}
