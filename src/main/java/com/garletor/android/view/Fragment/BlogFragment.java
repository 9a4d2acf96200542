/*
 * Shows blog posts, loading stored posts from ObjectBox first and then refreshing them from the
 * blog's posts endpoint. onAttach gets the store, onCreate reads the cached rows into the list
 * that the adapter shares, and onCreateView wires the views and calls loadPage. loadPage replaces
 * every stored post with the response and refills that same list in place. Tapping a post opens
 * SingleBlogFragment by its post id. A retry link reloads after a failure, the version card opens
 * the app's store page, and the scroll offset survives state saves.
 */
package com.garletor.android.view.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.Adapter.BlogRecylcerAdapter;
import com.garletor.android.Entities.BlogTable;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.RequestHelper;

public class BlogFragment extends BaseFragment {

	public static String tag = BlogFragment.class.getSimpleName();
	/**
	 * The page number sent by the first load and by the retry link.
	 */
	public int page = 1;
	public NestedScrollView scrollView;
	public GifImageView vitrinGif;
	public LinearLayout noInternetLayout;
	public RecyclerView blogRecycler;
	public BoxStore boxStore;
	public Box<BlogTable> blogBox;
	/**
	 * The same list instance the adapter holds, so it is always changed in place with clear and
	 * addAll; replacing it would leave the adapter showing the old list.
	 */
	public List<BlogTable> blogs;
	public BlogRecylcerAdapter adapter;
	public boolean loading;
	/**
	 * Set when a successful load leaves fewer than 99 posts, one full page; the retry link clears
	 * it.
	 */
	public boolean reachedEnd = false;

	public BlogFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Taken in onAttach because onCreate, which runs after it, needs the store to open the
		// box.
		boxStore = AppController.getInstance().getBoxStore();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		blogBox = boxStore.boxFor(BlogTable.class);
		// Cached posts are read before any network call, so the list can show something offline.
		blogs = blogBox.query().build().find();
		adapter = new BlogRecylcerAdapter(blogs, contextRef);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.blog_fragment, container, false);
		view.setTag(tag);
		scrollView = view.findViewById(R.id.nested_scroll_view);
		vitrinGif = view.findViewById(R.id.vitrin_gif);
		noInternetLayout = view.findViewById(R.id.no_internet_layout);
		blogRecycler = view.findViewById(R.id.blog_recycler);

		view.findViewById(R.id.retry_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the error layout and requests the same page again.
				reachedEnd = false;
				noInternetLayout.setVisibility(View.GONE);
				loadPage(page);
			}
		});

		((TextView) view.findViewById(R.id.vercion)).setText("3.3.8");
		blogRecycler.setAdapter(adapter);
		blogRecycler.setNestedScrollingEnabled(false);
		blogRecycler.setHasFixedSize(true);
		blogRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));

		ItemClickSupport.addTo(blogRecycler)
				.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
					@Override
					public void onItemClicked(RecyclerView recyclerView, int position, View v) {
						// The position indexes blogs, the same list the adapter draws, so the
						// clicked row and the post id match.
						BlogTable blogTable = blogs.get(position);
						((MainActivity) contextRef.get()).pushFragment(SingleBlogFragment.newInstance(blogTable.post_id));
					}

				});


		if (Build.VERSION.SDK_INT >= 21)
			setExitTransition(null);

		if (savedInstanceState != null) {
			// Only a non-zero offset is restored. The scroll is posted so it runs after layout,
			// when the content has height to scroll to.
			if (savedInstanceState.containsKey("scroll_position") && savedInstanceState.getInt("scroll_position", 0) != 0) {

				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, savedInstanceState.getInt("scroll_position"));
					}
				});
			}
		}
		view.findViewById(R.id.version_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri marketUri = Uri.parse(RequestHelper.newBuilder("market://details?id=").append(contextRef.get().getPackageName()).toString());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
				myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// Limits the intent to the Play Store app. If that app is missing, startActivity
				// throws and the catch opens the web page instead.
				myAppLinkToMarket.setPackage("com.android.vending");
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					// Play Store app missing: open the store page in a browser
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RequestHelper.newBuilder("http://play.google.com/store/apps/details?id=").append(contextRef.get().getPackageName()).toString())));
				}
			}
		});

		// Runs on every view creation, so returning to this screen refreshes the posts.
		loadPage(page);
		return view;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {

		// The offset is saved only while the view exists, so a restore never reads a detached view.
		if (getView() != null && scrollView != null)
			outState.putInt("scroll_position", scrollView.computeVerticalScrollOffset());
		super.onSaveInstanceState(outState);
	}

	public final void loadPage(final int page) {
		// The loading animation appears only when there are no cached posts to show meanwhile.
		if (isActive() && blogs.size() == 0) vitrinGif.setVisibility(View.VISIBLE);
		String url = "";
		try {
			// Asks the blog's WordPress REST API for posts in category 7, up to 99 per page. If
			// building the URL throws, the request goes out with an empty URL and the error
			// listener handles the failure.
			url = AppController.getInstance().getSessionManager().get_blog_url() + "wp-json/wp/v2/posts?categories=7&per_page=99&page=" + page;
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String re) {
						String response = func.fixEncoding(re);
						try {
							JSONArray arr = new JSONArray(response);
							// An empty array returns early and keeps the cached rows. A non-empty
							// one first deletes every stored post, so the box mirrors the latest
							// response: 30 posts returned means 30 rows stored.
							if (arr.length() > 0) {
								blogBox.query().build().remove();
							} else return;
							for (int i = 0; i < arr.length(); i++) {
								JSONObject bigobj = arr.optJSONObject(i);
								BlogTable blog = new BlogTable();
								blog.post_id = bigobj.optInt("id", 0);
								// If a post lacks its content or title object, the chain throws.
								// The catch below then ends the loop, keeping only the posts
								// stored before that one.
								blog.content = bigobj.optJSONObject("content").optString("rendered", "");
								blog.image = bigobj.optString("fimg_url", "");
								blog.title = bigobj.optJSONObject("title").optString("rendered", "");
								blog.date = bigobj.optString("modified_gmt", "");
								blog.is_read = false;
								blogBox.put(blog);
							}
							// The box is written even when the screen is gone, but views and the
							// list are touched only while it is active.
							if (isActive()) {
								loading = false;
								vitrinGif.setVisibility(View.GONE);
								blogs.clear();
								blogs.addAll(blogBox.query().build().find());
								adapter.notifyDataSetChanged();
								// For example, 40 posts is fewer than a full page of 99, so the
								// end has been reached.
								if (blogs.size() < 99) reachedEnd = true;

							}


						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isActive()) {
							vitrinGif.setVisibility(View.GONE);
							// The no-internet layout appears only when nothing cached is on
							// screen; otherwise the old posts stay visible.
							if (blogs.size() < 1) noInternetLayout.setVisibility(View.VISIBLE);
						}
					}
				}
		);
		stringRequest.setShouldCache(false);
		// A 15-second timeout with a max retry count of -1, so Volley gives up after the first
		// timeout instead of retrying.
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(
						15000,
						-1,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(stringRequest, "blog_request");
	}



}
