package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.garletor.android.helper.func;
import com.garletor.android.view.Fragment.FeedbackFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of bot/feedback.php: on "ok" the form is emptied and the user thanked, otherwise the
 * server's message (or a general one) is shown and the form kept.
 */
public class FeedbackSuccessListener implements Response.Listener<String> {
    public final FeedbackFragment fragment;

    public FeedbackSuccessListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        if (!fragment.isActive())
            return;
        fragment.loading_layout.setVisibility(View.GONE);
        String msg = "خطا در ارسال پیام";
        try {
            JSONObject jsonObject = new JSONObject(func.fixEncoding(response));
            if (jsonObject.optString("status", "").equals("ok")) {
                fragment.name_et.setText("");
                fragment.email_et.setText("");
                fragment.mobile_et.setText("");
                fragment.text_et.setText("");
                Toast.makeText(fragment.contextRef.get(), "پیام شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                return;
            }
            msg = jsonObject.optString("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(fragment.contextRef.get(), msg, Toast.LENGTH_SHORT).show();
    }
}
