package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garletor.android.view.Fragment.SearchFragment;

/**
 * Failed search page: the page number goes back so a retry asks for the same page; with nothing
 * listed the no-internet panel (with its retry) is shown.
 */
public class SearchErrorListener implements Response.ErrorListener {
    public final SearchFragment that;

    public SearchErrorListener(SearchFragment that) {
        this.that = that;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (that.page > 1)
            that.page--;
        // Load-more is re-enabled two seconds later so it does not fire straight into the same
        // failure.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                that.searchAdapter.setLoading(false);
            }
        }, 2000);
        if (!that.isActive())
            return;
        that.loadMoreSpinner.setVisibility(View.GONE);
        if (that.movies.size() < 1) {
            that.loadingLayout.setVisibility(View.GONE);
            SearchFragment.getNoResultsLayout(that).setVisibility(View.GONE);
            SearchFragment.getNoInternetLayout(that).setVisibility(View.VISIBLE);
        }
    }
}
