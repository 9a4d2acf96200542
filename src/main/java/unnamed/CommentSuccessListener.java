package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Fragment.MovieDetailFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of post_comment. Comments are sent with comment_status=hold, so an accepted one only
 * shows after moderation: the field is cleared and the user told so. A rejected cookie logs the
 * user out and asks for a login.
 */
public class CommentSuccessListener implements Response.Listener<String> {
    public final MovieDetailFragment fragment;

    public CommentSuccessListener(MovieDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        response = func.fixEncoding(response);
        if (fragment.isActive()) {
            fragment.commentProgress.setVisibility(View.GONE);
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status", "").equals("ok")) {
                fragment.sessionManager.setCommentsPosted(fragment.sessionManager.getCommentsPosted() + 1);
                if (fragment.isActive()) {
                    fragment.commentEditText.setText("");
                    Toast.makeText(fragment.contextRef.get(), "نظر شما ثبت شد و پس از تایید نمایش داده می شود", Toast.LENGTH_LONG).show();
                }
            } else if (jsonObject.optString("status").equals("error")
                    && jsonObject.optString("cause").equals("invalid_cookie")) {
                fragment.sessionManager.logOutUser();
                if (fragment.contextRef.get() instanceof MainActivity) {
                    ((MainActivity) fragment.contextRef.get()).show_login();
                }
            } else if (fragment.isActive()) {
                Toast.makeText(fragment.contextRef.get(), "خطا در ارسال نظر", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (fragment.isActive()) {
                Toast.makeText(fragment.contextRef.get(), "خطا در ارسال نظر", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
