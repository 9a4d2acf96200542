/*
 * Handles the popup menu for a finished download, reading the row through the
 * MoreButtonClickListener's adapter and captured position. The comment item reuses onSelfClick and
 * the delete item goes to onDeleteBtnClick. The copy item finds the file with func (by post,
 * season, episode, quality and url for "tv", otherwise by post, quality and url), checks free
 * space and write permission, then starts copyFileAsync into the public Movies directory with a
 * Tv- or MovieCopyFinishedListener. The go-to-file item finds the same path and shows it in
 * MainActivity's bottom sheet or in a toast.
 */
package com.garletor.android.Adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.garletor.android.Async.copyFileAsync;
import com.garletor.android.R;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import java.io.File;

/**
 * Built fresh by MoreButtonClickListener each time the popup opens.
 */
public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * The only link to row data; adapter.items, adapter.contextRef and position are read through
     * it.
     */
    public final MoreButtonClickListener moreButtonListener;

    public MenuItemClickListener(MoreButtonClickListener listener) {
        this.moreButtonListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the item as handled. Unknown ids return false.
        switch (item.getItemId()) {
            case R.id.menu_send_comment:
                if (moreButtonListener.adapter.listener != null)
                    moreButtonListener.adapter.listener.onSelfClick(moreButtonListener.position);
                return true;
            case R.id.menu_copy_file:

                if (moreButtonListener.adapter.items.get(moreButtonListener.position).post_type.equals("tv")) {
                    String filepath = func.findEpisodeWithUrl(moreButtonListener.adapter.contextRef.get(), moreButtonListener.adapter.items.get(moreButtonListener.position).post_id,
                            moreButtonListener.adapter.items.get(moreButtonListener.position).season, moreButtonListener.adapter.items.get(moreButtonListener.position).episode,
                            moreButtonListener.adapter.items.get(moreButtonListener.position).quality, moreButtonListener.adapter.items.get(moreButtonListener.position).url);

                    // An empty path means the episode was not found. This branch returns without a
                    // message, while the movie branch shows a toast.
                    if (filepath.equals(""))
                        return true;

                    File source = new File(filepath);
                    if (source.exists()) {
                        final File destinationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

                        // Free space for the destination path is compared directly with the source
                        // length in bytes. When the file is larger, only a toast is shown and
                        // nothing is copied.
                        if (func.getFreeMemory(destinationDir.getPath()) < source.length()) {
                            Toast.makeText(moreButtonListener.adapter.contextRef.get(), "فضای کافی برای انتقال فایل وجود ندارد", Toast.LENGTH_LONG).show();
                        } else {
                            // Without write permission and with a MainActivity context, it asks
                            // for permission and stops, so the user must choose the item again
                            // after granting it. A context that is not a MainActivity skips the
                            // request and goes on to copy.
                            if (ContextCompat.checkSelfPermission(moreButtonListener.adapter.contextRef.get(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED && moreButtonListener.adapter.contextRef.get() instanceof MainActivity) {
                                ((MainActivity) moreButtonListener.adapter.contextRef.get()).requestPermission();
                                return true;
                            }

                            Toast.makeText(moreButtonListener.adapter.contextRef.get(), "کپی فایل شروع شد و فایل شما به زودی به پوشه دانلود منتقل میشود"
                                    , Toast.LENGTH_LONG).show();

                            // The target name is the row title followed by the source name with
                            // spaces turned into underscores, so title "Show" and source "ep
                            // 1.mp4" give "Showep_1.mp4". The finish listener rebuilds this same
                            // name for its media scan.
                            copyFileAsync copyAsync = new copyFileAsync(source, new File(destinationDir.getPath(),
                                    moreButtonListener.adapter.items.get(moreButtonListener.position).title + source.getName().replace(" ", "_")), new TvCopyFinishedListener(this, destinationDir, source));
                            // The copy runs asynchronously, so the start toast appears before it
                            // finishes and this method returns at once.
                            copyAsync.execute();
                        }
                    }

                } else {
                    String source = func.findMovie(moreButtonListener.adapter.contextRef.get(),
                            moreButtonListener.adapter.items.get(moreButtonListener.position).post_id,
                            moreButtonListener.adapter.items.get(moreButtonListener.position).quality,
                            moreButtonListener.adapter.items.get(moreButtonListener.position).url);

                    if (source.equals("")) {
                        Toast.makeText(moreButtonListener.adapter.contextRef.get(), "خطا در یافتن فیلم", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    File srcFile = new File(source);

                    // Unlike the tv branch, a path that no longer exists on disk gets an error
                    // toast here.
                    if (srcFile.exists()) {
                        final File destinationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

                        if (func.getFreeMemory(destinationDir.getPath()) < srcFile.length()) {
                            Toast.makeText(moreButtonListener.adapter.contextRef.get(), "فضای کافی برای انتقال فایل وجود ندارد", Toast.LENGTH_LONG).show();
                        } else {
                            if (ContextCompat.checkSelfPermission(moreButtonListener.adapter.contextRef.get(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED && moreButtonListener.adapter.contextRef.get() instanceof MainActivity) {
                                ((MainActivity) moreButtonListener.adapter.contextRef.get()).requestPermission();
                                return true;
                            }

                            Toast.makeText(moreButtonListener.adapter.contextRef.get(), "کپی فایل شروع شد و فایل شما به زودی به پوشه دانلود منتقل میشود"
                                    , Toast.LENGTH_LONG).show();
                            // Same naming rule as the tv branch, but completion goes to
                            // MovieCopyFinishedListener.
                            copyFileAsync copyAsync = new copyFileAsync(srcFile, new File(destinationDir.getPath(),
                                    moreButtonListener.adapter.items.get(moreButtonListener.position).title + srcFile.getName().replace(" ", "_")), new MovieCopyFinishedListener(this, destinationDir, srcFile));
                            copyAsync.execute();
                        }
                    } else {
                        Toast.makeText(moreButtonListener.adapter.contextRef.get(), "خطا در یافتن محل فایل دانلود شده!", Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
            case R.id.menu_go_to_file:
                // Any exception while finding or showing the path is only printed, and the item
                // still counts as handled.
                try {
                    String filePath;
                    if (moreButtonListener.adapter.items.get(moreButtonListener.position).post_type.equals("tv"))
                        filePath = func.findEpisodeWithUrl(moreButtonListener.adapter.contextRef.get(), moreButtonListener.adapter.items.get(moreButtonListener.position).post_id,
                                moreButtonListener.adapter.items.get(moreButtonListener.position).season, moreButtonListener.adapter.items.get(moreButtonListener.position).episode,
                                moreButtonListener.adapter.items.get(moreButtonListener.position).quality, moreButtonListener.adapter.items.get(moreButtonListener.position).url);
                    else
                        filePath = func.findMovie(moreButtonListener.adapter.contextRef.get(), moreButtonListener.adapter.items.get(moreButtonListener.position).post_id,
                                moreButtonListener.adapter.items.get(moreButtonListener.position).quality, moreButtonListener.adapter.items.get(moreButtonListener.position).url);

                    // An empty path means nothing was found, and then nothing is shown.
                    if (!filePath.equals("")) {
                        if (moreButtonListener.adapter.contextRef.get() instanceof MainActivity)
                            ((MainActivity) moreButtonListener.adapter.contextRef.get()).showFilePathBottmSheet(filePath);
                        else
                            Toast.makeText(moreButtonListener.adapter.contextRef.get(), filePath, Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            case R.id.menu_delete_file:

                // Deletion itself is left to the adapter's listener, which receives only the
                // position.
                if (moreButtonListener.adapter.listener != null)
                    moreButtonListener.adapter.listener.onDeleteBtnClick(moreButtonListener.position);

                return true;

            default:
                return false;
        }
    }
}
