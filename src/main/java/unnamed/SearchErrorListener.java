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
    public final SearchFragment fragment;

    public SearchErrorListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.page > 1)
            fragment.page--;
        // Load-more is re-enabled two seconds later so it does not fire straight into the same
        // failure.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.searchAdapter.setLoading(false);
            }
        }, 2000);
        if (!fragment.isActive())
            return;
        fragment.loadMoreSpinner.setVisibility(View.GONE);
        if (fragment.movies.size() < 1) {
            fragment.loadingLayout.setVisibility(View.GONE);
            SearchFragment.getNoResultsLayout(fragment).setVisibility(View.GONE);
            SearchFragment.getNoInternetLayout(fragment).setVisibility(View.VISIBLE);
        }
    }
}
