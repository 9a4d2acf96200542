package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garletor.android.view.Fragment.MovieDetailFragment;

/**
 * Failed post_comment: the text stays in the field so the user can send it again.
 */
public class CommentErrorListener implements Response.ErrorListener {
    public final MovieDetailFragment fragment;

    public CommentErrorListener(MovieDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isActive()) {
            fragment.commentProgress.setVisibility(View.GONE);
            Toast.makeText(fragment.contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }
}
