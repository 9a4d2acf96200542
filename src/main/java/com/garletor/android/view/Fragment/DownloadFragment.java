/*
 * Lists stored download records and sends each row's button taps to a bound DownloadService.
 * onStart starts and binds the service, and when the connection arrives the list is loaded from
 * the ObjectBox box into the list the adapter was given. While the fragment is resumed, a receiver
 * for the service's custom broadcast calls refreshDownloads, which reloads that list, clears
 * actionPending and shows or hides the empty-state layout. A row action reaches the service only
 * when it is bound and no earlier action is still waiting for a refresh, so at most one action
 * goes out per broadcast or resume. Toolbar buttons open a time-range picker for scheduling
 * downloads and push the settings screen.
 */
package com.garletor.android.view.Fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.transition.Fade;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Adapter.DownloadRecyclerAdapter;
import com.garletor.android.Entities.DownloadTable;
import com.garletor.android.Interfaces.MyDownloadListListener;
import com.garletor.android.Interfaces.OnSubtitleDeleteClicked;
import com.garletor.android.Interfaces.OnTimePickedListener;
import com.garletor.android.R;
import com.garletor.android.Services.DownloadService;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Activity.PlayerActivity;
import com.garletor.android.view.Dialogs.CancelDownloadDialog;
import com.garletor.android.view.Dialogs.TimeRangePickerDialog;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.RefreshDownloadsRunnable;

public class DownloadFragment extends BaseFragment {
    public static String TAG = DownloadFragment.class.getSimpleName();

    public LinearLayout empty_layout;
    public ImageView settings_badge;

    public DownloadRecyclerAdapter downloadAdapter;

    public List<DownloadTable> downloads;
    /**
     * Built with no Looper argument, so it is tied to the looper of the thread that creates the
     * fragment; passing it to registerReceiver makes onReceive run on that thread.
     */
    public final Handler handler = new Handler();

    public BoxStore boxStore;
    /**
     * Set in onAttach, which runs before onCreateView and onStart, so it already exists when the
     * service connects or the first refresh reloads the list.
     */
    public Box<DownloadTable> downloadBox;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; every row action checks
     * it, so taps made before binding completes do nothing.
     */
    public DownloadService downloadService;
    /**
     * Becomes true only when the connection callback fires, so onStop unbinds only a connection
     * that was actually made.
     */
    public boolean serviceBound;
    public Intent serviceIntent;
    /**
     * Lets onPause unregister only a receiver that onResume registered; unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    public boolean receiverRegistered = false;
    /**
     * Set when an action goes to the service and cleared only in refreshDownloads, so further
     * button taps are ignored until the service broadcasts back or the screen resumes.
     */
    public boolean actionPending = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        boxStore = AppController.getInstance().getBoxStore();
        downloadBox = boxStore.boxFor(DownloadTable.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("garletor", "onCreateView");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.download_fragment, container, false);
        rootView.setTag(TAG);

        RecyclerView download_recyler = rootView.findViewById(R.id.downloads_recyler);
        RelativeLayout toolbar_layout = rootView.findViewById(R.id.toolbar_layout);
        empty_layout = rootView.findViewById(R.id.empty_layout);
        settings_badge = rootView.findViewById(R.id.settings_badge);

        // The badge is hidden only when both the start and the stop time are -1; if either one is
        // set, the badge shows.
        if (sessionManager.getStopTime() == -1 && sessionManager.getStartTime() == -1)
            settings_badge.setVisibility(View.GONE);
        else
            settings_badge.setVisibility(View.VISIBLE);


        rootView.findViewById(R.id.menu_schedule_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRangePickerDialog cdd = new TimeRangePickerDialog(contextRef.get(),R.style.MYAppTheme);
                cdd.setOnTimePickedListener(new OnTimePickedListener() {
                    @Override
                    public void onTimeSet(long start_time, long final_time) {
                        // Existing alarms are cancelled first, so the new times replace the old
                        // schedule rather than add to it. A zero leaves that end unset. For
                        // example, start 0 with a non-zero stop sets only the stop time and shows
                        // the badge, while 0 and 0 cancels everything and hides the badge.
                        AppController.getInstance().cancelAllAlarms();
                        boolean sched = false;

                        if (start_time != 0) {
                            sched = true;
                            AppController.getInstance().setDownloadStartTime(start_time);
                            settings_badge.setVisibility(View.VISIBLE);
                        }

                        if (final_time != 0) {
                            sched = true;
                            AppController.getInstance().setDownloadStopTime(final_time);
                            settings_badge.setVisibility(View.VISIBLE);
                        }

                        if (!sched)
                            settings_badge.setVisibility(View.GONE);

                    }
                });
                cdd.show();
            }
        });

        rootView.findViewById(R.id.menu_settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((contextRef.get() instanceof MainActivity)) {

                    // The fade is set as this fragment's exit transition just before settings is
                    // pushed, so it plays while this screen leaves.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Fade fade = new Fade();
                        fade.setDuration(300);
                        setExitTransition(fade);
                    }

                    ((MainActivity)contextRef.get()).pushFragment(new SettingsFragment());
                }
            }
        });




        // After this point the list is only cleared and refilled, never reassigned, and each
        // refill is followed by a notify to the adapter.
        downloads = new ArrayList<>();
        downloadAdapter = new DownloadRecyclerAdapter(contextRef, downloads, new MyDownloadListListener() {
            @Override
            public void onRedBtnClick(final int position) {
                // Positions are range-checked because the list can be refilled between the time a
                // row is bound and the time it is tapped.
                if (position >= 0 && position < downloads.size()) {

                    // Cancel is sent only for status 2, 5 or 4, and other rows ignore the red
                    // button. actionPending is set before the call, so a second tap is dropped
                    // until refreshDownloads clears it.
                    if (downloads.get(position).status == 2 || downloads.get(position).status == 5 || downloads.get(position).status == 4)  {
                        if (downloadService != null && !actionPending) {
                            actionPending = true;
                            downloadService.cancelDownload(downloads.get(position).id);
                        }
                    }
                }
            }

            @Override
            public void onBlueBtnClick(int position) {
                if (position >= 0 && position < downloads.size()) {

                    // Resume is sent only for status 3 or 1. The second argument is always false
                    // from this screen.
                    if (downloads.get(position).status == 3 || downloads.get(position).status == 1) {
                        if (downloadService != null && !actionPending) {
                            actionPending = true;
                            downloadService.resumeDownload(downloads.get(position).id, false);
                        }
                    }

                }
            }

            @Override
            public void onGrayBtnClick(int position) {
                if (position >= 0 && position < downloads.size()) {
                    final long downloadId = downloads.get(position).id;
                    final CancelDownloadDialog cdd = new CancelDownloadDialog(contextRef.get(), R.style.MYAppTheme, position);
                    // The dialog gets a translucent dark backdrop and closes on an outside touch,
                    // which sends no request.
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9e000000")));
                    cdd.setCanceledOnTouchOutside(true);
                    cdd.setOnSubtitleDeleteClicked(new OnSubtitleDeleteClicked() {
                        @Override
                        public void onDelete(int position) {
                            // The dialog passes back the position it was built with. The list may
                            // have been refreshed while the dialog was open, so the download is
                            // the one kept when it opened. The dialog stays open when the position
                            // is out of range.
                            if (position >= 0 && position < downloads.size()) {
                                if (downloadService != null && !actionPending) {
                                    actionPending = true;
                                    downloadService.deletePendingDownload(downloadId);
                                }

                                // Any in-range confirmation dismisses the dialog, whether or not a
                                // request went to the service.
                                cdd.dismiss();
                            }
                        }
                    });
                    cdd.show();
                }
            }

            @Override
            public void onDeleteBtnClick(int position) {
                if (position >= 0 && position < downloads.size()) {
                    // This works like the gray button, but the confirmed request is
                    // deleteFinishedDownload rather than deletePendingDownload.
                    final long downloadId = downloads.get(position).id;
                    final CancelDownloadDialog cdd = new CancelDownloadDialog(contextRef.get(), R.style.MYAppTheme, position);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9e000000")));
                    cdd.setCanceledOnTouchOutside(true);
                    cdd.setOnSubtitleDeleteClicked(new OnSubtitleDeleteClicked() {
                        @Override
                        public void onDelete(int position) {
                            if (position >= 0 && position < downloads.size()) {
                                if (downloadService != null && !actionPending)  {
                                    actionPending = true;
                                    downloadService.deleteFinishedDownload(downloadId);
                                }

                                cdd.dismiss();
                            }
                        }
                    });
                    cdd.show();
                }
            }

            @Override
            public void onShowFileBtnClick(int position) {
                if (position >= 0 && position < downloads.size()) {
                    // A post_type of "tv" looks up an episode file by post, season, episode,
                    // quality and url. Any other type is looked up as a movie. An empty path means
                    // no file was found.
                    if (downloads.get(position).post_type.equals("tv")) {
                        String path = func.findEpisodeWithUrl(contextRef.get(), downloads.get(position).post_id, downloads.get(position).season, downloads.get(position).episode, downloads.get(position).quality, downloads.get(position).url);

                        if (!path.equals("")) {
                            File file = new File(path);

                            // For episodes, the file's existence is checked before the player
                            // starts. The movie branch passes the found path straight to the
                            // player.
                            if (file.exists()) {
                                contextRef.get().startActivity(new Intent(contextRef.get(), PlayerActivity.class)
                                        .putExtra("file_path", file.getPath())
                                        .putExtra("episode", downloads.get(position).episode)
                                        .putExtra("season", downloads.get(position).season)
                                        .putExtra("movie_id", downloads.get(position).post_id));
                            }
                        }
                    } else {
                        String path = func.findMovie(contextRef.get(), downloads.get(position).post_id, downloads.get(position).quality, downloads.get(position).url);

                        if (!path.equals("")) {
                            // Movies send empty episode and season extras, so the player gets the
                            // same four keys in both branches.
                            contextRef.get().startActivity(new Intent(contextRef.get(), PlayerActivity.class)
                                    .putExtra("file_path", path)
                                    .putExtra("episode", "")
                                    .putExtra("season", "")
                                    .putExtra("movie_id", downloads.get(position).post_id));
                        } else {
                            // A short toast is shown only in the movie branch when no path was
                            // found.
                            Toast.makeText(contextRef.get(), "خطا در یافتن محل فایل دانلود شده!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onSelfClick(int position) {
                if (position >= 0 && position < downloads.size()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Fade fade = new Fade();
                        fade.setDuration(300);
                        setExitTransition(fade);
                    }

                    // The detail screen opens from the row's post id and post type, with the same
                    // fade as the settings button.
                    MovieDetailFragment df = MovieDetailFragment.newInstance(downloads.get(position).post_id, downloads.get(position).post_type);
                    ((MainActivity)contextRef.get()).pushFragment(df);
                }
            }
        });

        download_recyler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
        download_recyler.setAdapter(downloadAdapter);

        // A long press on any row opens the same confirmation as the gray button and, once
        // confirmed, requests deletePendingDownload whatever the row's status is.
        ItemClickSupport.addTo(download_recyler).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                if (position >= 0 && position < downloads.size()) {
                    final long downloadId = downloads.get(position).id;
                    final CancelDownloadDialog cdd = new CancelDownloadDialog(contextRef.get(), R.style.MYAppTheme, position);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9e000000")));
                    cdd.setCanceledOnTouchOutside(true);
                    cdd.setOnSubtitleDeleteClicked(new OnSubtitleDeleteClicked() {
                        @Override
                        public void onDelete(int position) {
                            if (position >= 0 && position < downloads.size()) {
                                if (downloadService != null && !actionPending) {
                                    actionPending = true;
                                    downloadService.deletePendingDownload(downloadId);
                                }
                                cdd.dismiss();
                            }
                        }
                    });
                    cdd.show();
                }
                return true;
            }
        });


        // On API 21 and above, this clears any fade left from an earlier navigation each time the
        // view is rebuilt, for example on return from the back stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setExitTransition(null);

        return rootView;
    }

    /** Defines callbacks for service binding, passed to bindService() */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to DownloadService; get the service instance from the binder
            serviceBound = true;
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getServerInstance();

            Log.e("garletor", "onServiceConnected");

            // The list is reloaded when the connection arrives, which can happen after onResume
            // has already run its own refresh.
            if (downloadService != null) {
                downloads.clear();
                downloads.addAll(downloadBox.query().build().find());

                downloadAdapter.notifyDataSetChanged();

                if (downloads.size() > 0)
                    empty_layout.setVisibility(View.GONE);
                else
                    empty_layout.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing both fields makes row actions do nothing and makes onStop skip unbinding
            // until a new connection arrives.
            serviceBound = false;
            downloadService = null;
            Log.e("garletor", "onServiceDisconnected");
        }
    };

    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Only the service's custom action is handled, and only while isActive() is true.
                // Any exception is printed, so a failed refresh does not escape onReceive.
                if ((intent.getAction() != null && intent.getAction().equals(DownloadService.CUSTOM_INTENT)) && isActive())
                    DownloadFragment.refreshDownloads(DownloadFragment.this, intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        Log.e("garletor", "onResume");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.CUSTOM_INTENT);
        // The priority only affects the order in which ordered broadcasts are delivered among
        // receivers.
        intentFilter.setPriority(999);

        // A null permission means any sender may deliver this action to the receiver.
        contextRef.get().registerReceiver(downloadReceiver, intentFilter, null, handler);

        receiverRegistered = true;
        // Broadcasts sent while paused were missed: the list is reloaded, and an action waiting
        // for one is no longer waited for.
        DownloadFragment.refreshDownloads(this, new Intent(DownloadService.CUSTOM_INTENT));
    }



    @Override
    public void onPause() {
        super.onPause();

        if (receiverRegistered) {
            // This unregisters in onPause to balance the registration in onResume, so no
            // broadcasts are received while the fragment is paused.
            contextRef.get().unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
        }

        Log.e("garletor", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unbound in onStop, matching the bind in onStart.
        if (serviceBound) {
            contextRef.get().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is started as well as bound, so it keeps running after onStop unbinds. A
        // BIND_AUTO_CREATE binding alone would end it when the last client unbinds. On O and
        // above, startForegroundService requires the service to call startForeground soon after it
        // starts.
        serviceIntent = new Intent(contextRef.get(), DownloadService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            contextRef.get().startForegroundService(serviceIntent);
        else
            contextRef.get().startService(serviceIntent);


        contextRef.get().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The intent's contents are never read. Any non-null intent reloads the list, and a null one
     * only clears actionPending. onResume passes a new intent, so every resume reloads.
     */
    public static void refreshDownloads(DownloadFragment fragment, Intent intent) {
        fragment.actionPending = false;

        if (intent != null) {
            fragment.downloads.clear();
            fragment.downloads.addAll(fragment.downloadBox.query().build().find());

            ((MainActivity)fragment.contextRef.get()).runOnUiThread(new RefreshDownloadsRunnable(fragment));

            // The empty layout is visible only when the box returned no records, for example after
            // the last download has been deleted.
            if (fragment.downloads.size() > 0)
                fragment.empty_layout.setVisibility(View.GONE);
            else
                fragment.empty_layout.setVisibility(View.VISIBLE);

        }
    }
}
