package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.helper.func;
import com.garletor.android.view.Fragment.SearchFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The search POST: sends the search field's query and the page to fetch as form fields "query" and
 * "page". Both are read when the request is built (on the main thread), so a later page++ or edit
 * does not change a request already queued.
 */
public class SearchRequest extends StringRequest {
    public final SearchFragment fragment;
    public final String query;
    public final int page;

    public SearchRequest(SearchFragment fragment, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
        this.query = func.strip_problematic_search_elements(fragment.searchEditText.getText().toString().trim());
        this.page = fragment.page;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        params.put("page", String.valueOf(page));
        return params;
    }
}
