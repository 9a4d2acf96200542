package unnamed;

import android.view.View;
import android.widget.Toast;

import com.coolerfall.download.DownloadCallback;
import com.garletor.android.view.Activity.PlayerActivity;
import com.garletor.android.view.Fragment.YeksubFragment;

/**
 * Download of the chosen subtitle into the movie folder (subtitle.srt). On success the panel
 * closes and the player picks the file up; on failure the retry panel is shown.
 */
public class SubtitleDownloadCallback extends DownloadCallback {
    public final YeksubFragment fragment;

    public SubtitleDownloadCallback(YeksubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int downloadId, String filePath) {
        // The base class runs first, so its own handling does not depend on the screen still being
        // open.
        super.onSuccess(downloadId, filePath);
        // The download can finish after the screen has closed; views are touched only while the
        // fragment is active.
        if (!fragment.isActive())
            return;
        fragment.progressLayout.setVisibility(View.GONE);
        Toast.makeText(fragment.contextRef.get(), "زیرنویس دانلود شد", Toast.LENGTH_SHORT).show();
        // Only a PlayerActivity host closes the panel this way; in any other host it stays open.
        if (fragment.getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) fragment.getActivity()).onBackPressed();
        }
    }

    @Override
    public void onFailure(int downloadId, int statusCode, String errMsg) {
        super.onFailure(downloadId, statusCode, errMsg);
        if (!fragment.isActive())
            return;
        fragment.progressLayout.setVisibility(View.GONE);
        // Progress is swapped for the retry panel, so the user can ask again.
        fragment.retryLayout.setVisibility(View.VISIBLE);
        Toast.makeText(fragment.contextRef.get(), "خطا در دانلود زیرنویس", Toast.LENGTH_SHORT).show();
    }
}
