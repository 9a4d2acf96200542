package unnamed;

import android.view.View;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.Response;
import com.garletor.android.R;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Fragment.MovieDetailFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the detail screen's bookmark toggle: on "ok" flips and stores the movie's bookmark flag
 * and swaps the icon; a rejected cookie logs the user out and asks for a login.
 */
public class BookmarkSuccessListener implements Response.Listener<String> {
    public final MovieDetailFragment fragment;

    public BookmarkSuccessListener(MovieDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        response = func.fixEncoding(response);
        if (fragment.isActive()) {
            fragment.bookmarkProgress.setVisibility(View.GONE);
            fragment.bookmarkButton.setVisibility(View.VISIBLE);
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status", "").equals("ok")) {
                if (fragment.movie != null) {
                    fragment.movie.setBookmarked(!fragment.movie.isBookmarked());
                    fragment.movieBox.put(fragment.movie);
                    if (fragment.isActive()) {
                        fragment.bookmarkButton.setImageDrawable(VectorDrawableCompat.create(fragment.getResources(),
                                fragment.movie.isBookmarked() ? R.drawable.yek_bookmark_checked_icon : R.drawable.yek_bookmark_icon, null));
                        Toast.makeText(fragment.contextRef.get(), fragment.movie.isBookmarked()
                                ? "به علاقه مندی ها افزوده شد" : "از علاقه مندی ها حذف شد", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (jsonObject.optString("status").equals("error")
                    && jsonObject.optString("cause").equals("invalid_cookie")) {
                // A rejected cookie ends the session and asks the user to log in again.
                fragment.sessionManager.logOutUser();
                if (fragment.contextRef.get() instanceof MainActivity) {
                    ((MainActivity) fragment.contextRef.get()).show_login();
                }
            } else if (fragment.isActive()) {
                Toast.makeText(fragment.contextRef.get(), "خطا", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
