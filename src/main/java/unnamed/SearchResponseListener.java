package unnamed;

import android.view.View;

import com.android.volley.Response;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.helper.func;
import com.garletor.android.view.Fragment.SearchFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of search results: a JSON array of movies appended to the list (ids already listed are
 * skipped). An empty first page shows the no-results panel; an empty later page ends paging.
 */
public class SearchResponseListener implements Response.Listener<String> {
    public final SearchFragment fragment;

    public SearchResponseListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String s) {
        String res = func.fixEncoding(s);
        if (fragment.isActive()) {
            fragment.loadingLayout.setVisibility(View.GONE);
            fragment.loadMoreSpinner.setVisibility(View.GONE);
        }
        try {
            JSONArray jsonArray = new JSONArray(res);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject movieData = jsonArray.optJSONObject(i);
                    if (movieData == null)
                        continue;
                    boolean listed = false;
                    for (MovieTable table : fragment.movies) {
                        if (table.getPost_id() == movieData.optInt("id", 0)) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed)
                        fragment.movies.add(new MovieTable(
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
                                // "movie" or "tv": the detail screen is opened with it
                                movieData.optString("type", ""),
                                movieData.optString("trailer_url", "")
                        ));
                }
                if (fragment.isActive())
                    fragment.searchAdapter.notifyDataSetChanged();
            } else if (fragment.movies.size() < 1) {
                if (fragment.isActive()) {
                    SearchFragment.getNoInternetLayout(fragment).setVisibility(View.GONE);
                    SearchFragment.getNoResultsLayout(fragment).setVisibility(View.VISIBLE);
                }
            } else {
                fragment.reachedEnd = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fragment.searchAdapter.setLoading(false);
    }
}
