/*
 * Handles a failed support-message request. While the fragment is active, it hides the progress
 * bar and shows a short connection-error toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garletor.android.view.Fragment.SupportFragment;

/**
 * Failed bot/support.php request: nothing is stored and the text stays in the input.
 */
public class SupportErrorListener implements Response.ErrorListener {
    public final SupportFragment fragment;

    public SupportErrorListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // When the fragment is no longer active, the error is dropped without any message.
        if (fragment.isActive()) {
            SupportFragment.getProgressBar(fragment).setVisibility(View.GONE);
            Toast.makeText(fragment.contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }
}
