package unnamed;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.garletor.android.Entities.SupportTable;
import com.garletor.android.helper.func;
import com.garletor.android.view.Fragment.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of bot/support.php: on "ok" the sent text is stored as the user's own message (sender 1;
 * replies arrive by push as sender 2), the input is cleared and the list reloaded.
 */
public class SupportSuccessListener implements Response.Listener<String> {
    public final SupportFragment fragment;

    public SupportSuccessListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        // The progress bar is hidden before parsing, so it goes away for every outcome, including
        // a body that is not JSON.
        if (fragment.isActive())
            SupportFragment.getProgressBar(fragment).setVisibility(View.GONE);
        boolean sent = false;
        try {
            // A body that is not JSON, or has no "ok" status, counts as not sent.
            sent = new JSONObject(func.fixEncoding(response)).optString("status", "").equals("ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!sent) {
            if (fragment.isActive())
                Toast.makeText(fragment.contextRef.get(), "خطا در ارسال پیام", Toast.LENGTH_SHORT).show();
            return;
        }
        // The message is kept even if the screen has gone meanwhile.
        fragment.supportBox.put(new SupportTable(fragment.messageInput.getText().toString().trim(), 1));
        // The input is cleared only after put, because the stored text is read from that same
        // input.
        if (fragment.isActive()) {
            fragment.messageInput.setText("");
            SupportFragment.reloadMessages(fragment);
        }
    }
}
