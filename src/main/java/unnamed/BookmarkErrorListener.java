package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garletor.android.view.Fragment.MovieDetailFragment;

/**
 * Failed bookmark toggle: the button comes back unchanged and the user is told the connection
 * failed.
 */
public class BookmarkErrorListener implements Response.ErrorListener {
    public final MovieDetailFragment fragment;

    public BookmarkErrorListener(MovieDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isActive()) {
            fragment.bookmarkProgress.setVisibility(View.GONE);
            fragment.bookmarkButton.setVisibility(View.VISIBLE);
            Toast.makeText(fragment.contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }
}
