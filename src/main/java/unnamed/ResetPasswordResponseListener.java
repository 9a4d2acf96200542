package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.garletor.android.helper.func;
import com.garletor.android.view.Fragment.ResetPasswordFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of retrieve_password: "ok" shows the success panel (the mail is on its way), anything
 * else shows the server's message.
 */
public class ResetPasswordResponseListener implements Response.Listener<String> {
    public final ResetPasswordFragment fragment;

    public ResetPasswordResponseListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        if (!fragment.isActive())
            return;
        ResetPasswordFragment.getLoadingLayout(fragment).setVisibility(View.GONE);
        String msg = "خطا در بازیابی رمز عبور";
        try {
            JSONObject jsonObject = new JSONObject(func.fixEncoding(response));
            if (jsonObject.optString("status", "").equals("ok")) {
                fragment.successLayout.setVisibility(View.VISIBLE);
                return;
            }
            msg = jsonObject.optString("msg", jsonObject.optString("error", msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(fragment.contextRef.get(), msg, Toast.LENGTH_SHORT).show();
    }
}
