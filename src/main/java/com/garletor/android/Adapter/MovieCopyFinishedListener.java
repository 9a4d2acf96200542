package com.garletor.android.Adapter;

import android.widget.Toast;

import com.garletor.android.Interfaces.OnCopyFinishedListener;
import com.garletor.android.view.Activity.MainActivity;

import java.io.File;

/**
 * Runs when a movie copy finishes: shows a toast and asks MainActivity to media-scan the new file.
 */
public class MovieCopyFinishedListener implements OnCopyFinishedListener {
    public final MenuItemClickListener menuItemListener;
    public final File destinationDir;
    public final File sourceFile;

    public MovieCopyFinishedListener(MenuItemClickListener listener, File destinationDir, File sourceFile) {
        this.menuItemListener = listener;
        this.destinationDir = destinationDir;
        this.sourceFile = sourceFile;
    }

    @Override
    public void copyFinished() {
        // The context is cast to MainActivity without a check, and the scanned name is rebuilt
        // from the row still at the captured position, so it must match the name used when the
        // copy started. When the screen has gone during a long copy (its weak reference cleared),
        // the copied file stays and only the toast and the media scan are skipped.
        MainActivity activity = (MainActivity) menuItemListener.moreButtonListener.adapter.contextRef.get();
        if (activity == null) return;
        Toast.makeText(activity, "فایل مورد نظر با موفقیت به پوشه دانلود منتقل شد", Toast.LENGTH_LONG).show();
        activity.scanMedia(new File(destinationDir.getPath(),
                menuItemListener.moreButtonListener.adapter.items.get(menuItemListener.moreButtonListener.position).title + sourceFile.getName().replace(" ", "_")));
    }
}
