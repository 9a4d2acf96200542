/*
 * Handles a failed name-change request. While the fragment is active, it hides the loading layout
 * and shows a short connection-error toast; otherwise nothing happens.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garletor.android.view.Fragment.ChangeNameFragment;

/**
 * Failed updateuser request: the stored name stays as it was.
 */
public class UpdateNameErrorListener implements Response.ErrorListener {
    public final ChangeNameFragment fragment;

    public UpdateNameErrorListener(ChangeNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isActive()) {
            // The loading layout is reached through a static accessor on ChangeNameFragment, as
            // the response listener does too.
            ChangeNameFragment.getLoadingLayout(fragment).setVisibility(View.GONE);
            Toast.makeText(fragment.contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }
}
