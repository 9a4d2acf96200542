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
    public final SearchFragment that;

    public SearchResponseListener(SearchFragment that) {
        this.that = that;
    }

    @Override
    public void onResponse(String s) {
        String res = func.fixEncoding(s);
        if (that.isActive()) {
            that.loadingLayout.setVisibility(View.GONE);
            that.loadMoreSpinner.setVisibility(View.GONE);
        }
        try {
            JSONArray jsonArray = new JSONArray(res);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject movieData = jsonArray.optJSONObject(i);
                    if (movieData == null)
                        continue;
                    boolean listed = false;
                    for (MovieTable table : that.movies) {
                        if (table.getPost_id() == movieData.optInt("id", 0)) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed)
                        that.movies.add(new MovieTable(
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
                if (that.isActive())
                    that.searchAdapter.notifyDataSetChanged();
            } else if (that.movies.size() < 1) {
                if (that.isActive()) {
                    SearchFragment.getNoInternetLayout(that).setVisibility(View.GONE);
                    SearchFragment.getNoResultsLayout(that).setVisibility(View.VISIBLE);
                }
            } else {
                that.reachedEnd = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        that.searchAdapter.setLoading(false);
    }
}
