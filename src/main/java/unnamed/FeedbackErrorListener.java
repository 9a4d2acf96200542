package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garletor.android.view.Fragment.FeedbackFragment;

/**
 * Failed bot/feedback.php request: the form is kept for another try.
 */
public class FeedbackErrorListener implements Response.ErrorListener {
    public final FeedbackFragment fragment;

    public FeedbackErrorListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isActive()) {
            fragment.loading_layout.setVisibility(View.GONE);
            Toast.makeText(fragment.contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }
}
