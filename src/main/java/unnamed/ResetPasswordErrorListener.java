package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garletor.android.helper.func;
import com.garletor.android.view.Fragment.ResetPasswordFragment;

/**
 * Failed retrieve_password request: shows the server's "error" text when the body has one (e.g.
 * an unknown username), otherwise a connection error.
 */
public class ResetPasswordErrorListener implements Response.ErrorListener {
    public final ResetPasswordFragment fragment;

    public ResetPasswordErrorListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!fragment.isActive())
            return;
        ResetPasswordFragment.getLoadingLayout(fragment).setVisibility(View.GONE);
        String msg = func.getVolleyErrorMessage(error);
        Toast.makeText(fragment.contextRef.get(), msg.equals("") ? "خطا در برقراری ارتباط" : msg, Toast.LENGTH_SHORT).show();
    }
}
