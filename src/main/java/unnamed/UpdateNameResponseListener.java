/*
 * Interprets the server's answer to a name change. It first hides the loading layout. A JSON body
 * with status ok stores the new display name and shows the success panel. An error whose cause is
 * invalid_cookie logs the user out and asks MainActivity for the login screen. Anything else,
 * including text that is not JSON, ends in a toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Fragment.ChangeNameFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of updateuser (update_display_name): on "ok" the new name is stored and the success panel
 * shown; a rejected cookie logs the user out and asks for a login.
 */
public class UpdateNameResponseListener implements Response.Listener<String> {
    public final ChangeNameFragment fragment;

    public UpdateNameResponseListener(ChangeNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        if (fragment.isActive())
            ChangeNameFragment.getLoadingLayout(fragment).setVisibility(View.GONE);
        // Default toast text. It is kept when the body fails to parse or has no msg field.
        String msg = "خطا در تغییر نام";
        try {
            JSONObject jsonObject = new JSONObject(func.fixEncoding(response));
            if (jsonObject.optString("status", "").equals("ok")) {
                String typed = ChangeNameFragment.getUsernameEditText(fragment).getText().toString().trim();
                // The server's display_name wins; without it, the trimmed input is stored, so "
                // Sam " becomes "Sam". The session changes even if the fragment is gone; only the
                // panel depends on it.
                fragment.sessionManager.setDisplayName(jsonObject.optString("display_name", typed));
                if (fragment.isActive())
                    fragment.successLayout.setVisibility(View.VISIBLE);
                return;
            } else if (jsonObject.optString("status").equals("error")
                    && jsonObject.optString("cause").equals("invalid_cookie")) {
                // The log-out and the login request happen whether or not the fragment is still
                // active.
                fragment.sessionManager.logOutUser();
                if (fragment.contextRef.get() instanceof MainActivity) {
                    ((MainActivity) fragment.contextRef.get()).show_login();
                }
                return;
            }
            // Reached only for a parsed answer that is neither ok nor a rejected cookie.
            msg = jsonObject.optString("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (fragment.isActive())
            Toast.makeText(fragment.contextRef.get(), msg, Toast.LENGTH_SHORT).show();
    }
}
