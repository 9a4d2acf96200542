/*
 * Shows one blog post, chosen by the post_id argument, from the local ObjectBox cache or else from
 * the blog's WordPress REST API. onAttach gets the BoxStore and onCreate reads the id and looks up
 * a cached BlogTable row. onCreateView then binds that row at once, or shows a loading view and
 * calls fetchBlog. fetchBlog stores the response in the cache, reloads the row and calls bindBlog.
 * The blog field decides between showing content and offering a retry, and the retry button
 * repeats the fetch.
 */
package com.garletor.android.view.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.garletor.android.Entities.BlogTable;
import com.garletor.android.Entities.BlogTable_;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

import unnamed.RequestHelper;

public class SingleBlogFragment extends BaseFragment {
    public TextView title, date, content;
    public RoundedImageView image;
    public BoxStore boxStore;
    public Box<BlogTable> blogBox;
    public BlogTable blog;
    public int postId = 0;
    public LinearLayout retryLayout;
    public FrameLayout loadingLayout;

    public static String fragmentTag = SingleBlogFragment.class.getSimpleName();

    /**
     * The id travels in the arguments under "post_id". onCreate reads it back, and without
     * arguments postId stays 0.
     */
    public static SingleBlogFragment newInstance(int postId) {
        Bundle args = new Bundle();
        args.putInt("post_id", postId);

        SingleBlogFragment fragment = new SingleBlogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so boxStore is ready when onCreate opens the BlogTable
        // box.
        boxStore = AppController.getInstance().getBoxStore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            postId = getArguments().getInt("post_id", 0);
            blogBox = boxStore.boxFor(BlogTable.class);
            // A non-null result lets onCreateView show the post without a network request.
            blog = RequestHelper.findFirstEqual(blogBox.query(), BlogTable_.post_id, postId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.single_blog_fragment, container, false);

        view.setTag(fragmentTag);

        retryLayout = view.findViewById(R.id.retry_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        title = view.findViewById(R.id.title);
        date = view.findViewById(R.id.date);
        content = view.findViewById(R.id.content);
        image = view.findViewById(R.id.image);

        // The views must be found before this point, because bindBlog writes into them.
        if(blog != null) {
            bindBlog();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            fetchBlog();
        }

        view.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                fetchBlog();
            }
        });

        return view;
    }

    public final void fetchBlog() {
        String api = "";

        try {
            // The WordPress single-post route is appended directly to the stored blog base URL, so
            // that URL needs a trailing slash.
            api = AppController.getInstance().getSessionManager().get_blog_url() + "wp-json/wp/v2/posts/" + postId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_str) {
                        String response = func.fixEncoding(response_str);

                        try {
                            // Loading is hidden before parsing, so it is gone even when the
                            // response turns out unusable.
                            loadingLayout.setVisibility(View.GONE);
                            JSONObject obj = new JSONObject(response);

                            // Upserts by the id in the response. An existing row gets new content,
                            // image, title and date and keeps its is_read flag, while a new row
                            // starts unread.
                            BlogTable b = blogBox.query().equal(BlogTable_.post_id, obj.optInt("id", 0)).build().findFirst();
                            if(b != null) {
                                // optJSONObject returns null when content or title is missing, so
                                // the next call throws and the catch below decides whether to show
                                // retry.
                                b.content = obj.optJSONObject("content").optString("rendered", "");
                                b.image = obj.optString("fimg_url", "");
                                b.title = obj.optJSONObject("title").optString("rendered", "");
                                b.date = obj.optString("modified_gmt", "");

                                blogBox.put(b);
                            } else {
                                b = new BlogTable();
                                b.post_id = obj.optInt("id", 0);
                                b.content = obj.optJSONObject("content").optString("rendered", "");
                                b.image = obj.optString("fimg_url", "");
                                b.title = obj.optJSONObject("title").optString("rendered", "");
                                b.date = obj.optString("modified_gmt", "");
                                b.is_read = false;

                                blogBox.put(b);
                            }

                            // Reloads by the requested postId rather than the response id, and
                            // binds only when a row is found.
                            blog = blogBox.query().equal(BlogTable_.post_id, postId).build().findFirst();
                            if(blog != null) {
                                bindBlog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Retry is offered only when no cached post is already shown.
                            if (isActive() && blog == null) {
                                retryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isActive()) {
                            loadingLayout.setVisibility(View.GONE);
                            if (blog == null) {
                                retryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        // disabling retry policy and cache
        stringRequest.setShouldCache(false);
        // Sets a 15000 ms socket timeout, and with -1 as the maximum retry count Volley makes only
        // the first attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, -1, 1f));

        AppController.getInstance().addToRequestQueue(stringRequest, "single_blog_request");
    }

    /**
     * Needs blog to be non-null and the views already found. Title and content arrive as HTML from
     * the API and are rendered with Html.fromHtml.
     */
    public final void bindBlog() {
        title.setText(Html.fromHtml(blog.title));

        Date d = new Date();
        // The input is the stored modified_gmt text. When it is empty or does not match,
        // ParseException leaves the date view unchanged.
        SimpleDateFormat input_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        input_formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // The WordPress "2024-01-31T10:00:00" form becomes "2024-01-31 10:00:00" to match the
            // pattern. The formatter reads it as GMT, as modified_gmt is.
            Date date_latin = input_formatter.parse(blog.date.replace("T", " "));
            PersianDate pdate = new PersianDate(date_latin);

            // Formats the parsed moment as a Persian-calendar date with the library pattern "j F
            // y" and passes the text through func.FarsiNum.
            PersianDateFormat pdformater1 = new PersianDateFormat("j F y");
            date.setText(func.FarsiNum(pdformater1.format(pdate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        content.setText(Html.fromHtml(blog.content));
        // An empty image URL, the default when fimg_url is absent, skips the Glide load, so the
        // image view keeps whatever it already shows.
        if(!blog.image.equals("")) {
            Glide.with(contextRef.get()).load(blog.image).into(image);
        }
    }
}
