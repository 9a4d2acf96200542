package unnamed;

import com.garletor.android.view.Fragment.DownloadFragment;

/**
 * Posted to the UI thread after the downloads list was refilled: redraws the list.
 */
public class RefreshDownloadsRunnable implements Runnable {
    public final DownloadFragment fragment;

    public RefreshDownloadsRunnable(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.downloadAdapter != null)
            fragment.downloadAdapter.notifyDataSetChanged();
    }
}
