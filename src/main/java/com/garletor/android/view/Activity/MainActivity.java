/*
 * Hosts the app's five tabbed screens: a bottom TabLayout drives a FragNavController that keeps
 * one fragment stack per tab, while FragmentHistory records the order of visited tabs so back
 * presses can return through them. The isResumed flag, set in onCreate and onResume and cleared in
 * onPause, gates nearly every navigation and dialog method, so calls that arrive while paused are
 * dropped rather than queued. Startup picks a download directory, fetches the profile, push token
 * and an update descriptor, and then routes the launch intent. Launch and new intents open a link,
 * a detail screen or a tab, and a broadcast receiver shows a support-message sheet. Bottom sheets
 * give short messages that close themselves after three seconds.
 */
package com.garletor.android.view.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garletor.android.Async.getProfileInfoAsync;
import com.garletor.android.Interfaces.OnSubtitleDeleteClicked;
import com.garletor.android.R;
import com.garletor.android.Services.MyFireBaseMessagingService;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.utils.FragNavController;
import com.garletor.android.utils.FragNavTransactionOptions;
import com.garletor.android.utils.FragmentHistory;
import com.garletor.android.view.Dialogs.LogOutDialog;
import com.garletor.android.view.Fragment.BaseFragment;
import com.garletor.android.view.Fragment.BlogFragment;
import com.garletor.android.view.Fragment.CategoryFragment;
import com.garletor.android.view.Fragment.DownloadFragment;
import com.garletor.android.view.Fragment.MovieDetailFragment;
import com.garletor.android.view.Fragment.ProfileFragment;
import com.garletor.android.view.Fragment.SearchFragment;
import com.garletor.android.view.Fragment.SingleBlogFragment;
import com.garletor.android.view.Fragment.SupportFragment;
import com.garletor.android.view.Fragment.VitrinFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestHelper;

/**
 * Acts as the navigation host for its fragments, the transaction listener of the controller, and
 * the source of the five root fragments the controller asks for by index.
 */
public class MainActivity extends AppCompatActivity
        implements BaseFragment.FragmentNavigation, FragNavController.TransactionListener, FragNavController.RootFragmentListener {

    /**
     * Built in onCreate with one tab per entry of tabTitles; updateTabColors reads its tabs by
     * index, so it must be set up before any tab switch.
     */
    public TabLayout tabLayout;
    /**
     * Holds one fragment stack per tab; resetController replaces it with a fresh instance, so
     * other code must read it through this field rather than keep a copy.
     */
    public FragNavController fragNavController;
    /**
     * Records tab positions as the user moves between tabs; handleBackNavigation pops it when the
     * current tab's stack is at its root.
     */
    public FragmentHistory fragmentHistory;
    /**
     * Taken from AppController in onCreate, with a locally built instance used if that lookup
     * fails or gives null.
     */
    public SessionManager sessionManager;

    /**
     * Created while the activity is constructed on the main thread, so the receiver's onReceive,
     * which registerReceiver posts through this handler, runs on the main thread and may touch
     * views.
     */
    public final Handler handler = new Handler();
    /**
     * Set by onResume and cleared by onPause, so unregisterReceiver only runs for a registered
     * receiver; unregistering one that is not registered throws IllegalArgumentException.
     */
    public boolean receiverRegistered = false;

    /**
     * Reacts only to the messaging service's custom action, and shows the new-message sheet unless
     * the support screen is already on top; any exception is printed and swallowed so a bad
     * broadcast cannot crash the activity.
     */
    public final BroadcastReceiver customIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction() != null && intent.getAction().equals(MyFireBaseMessagingService.MY_CUSTOM_INTENT)) {
                    if (fragNavController != null) {

                        if (fragNavController.getCurrentFrag() instanceof SupportFragment) {
                            //do nothing
                        } else {
                            MainActivity.this.showNewSupportMessage();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Starts true in onCreate because selectTab and handleLaunchIntent run there before onResume
     * and would otherwise return at once.
     */
    public boolean isResumed;
    // True while updateTabColors moves the tab bar's own selection to the shown tab, so the tab
    // listener does not take it for a tap.
    public boolean syncingTabBar = false;

    /**
     * Wraps the base context with ViewPump so that every layout this activity inflates passes
     * through its inflation interceptors.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Called by the controller for each of the five tabs given in rootFragmentListener; positions
     * 0 to 4 match the order of tabIcons and tabTitles, and any other index throws.
     */
    @Override
    public Fragment getRootFragment(int index) {
        switch (index) {
            case 0:
                return new BlogFragment();
            case 1:
                return new DownloadFragment();
            case 2:
                return new SearchFragment();
            case 3:
                return new ProfileFragment();
            case 4:
                return new VitrinFragment();


        }
        throw new IllegalStateException("Need to send an index that we know");
    }

    /**
     * Hides the keyboard first, then lets a movie-detail or category screen close its own dialog;
     * back navigation continues only when closeDialog returns true, and when it returns false
     * nothing more happens.
     */
    @Override
    public void onBackPressed() {
        func.hideKeyboard(MainActivity.this);
        // The tag test is case-sensitive for "MovieDetail" and case-insensitive for "category"; a
        // fragment whose tag matches must really be of the cast type, or the cast throws.
        if ((fragNavController.getCurrentFrag() != null) && (fragNavController.getCurrentFrag().getTag() != null)
                && (fragNavController.getCurrentFrag().getTag().contains("MovieDetail"))) {
            if (((MovieDetailFragment) fragNavController.getCurrentFrag()).closeDialog()) {
                handleBackNavigation();
            }
        } else if ((fragNavController.getCurrentFrag() != null) && (fragNavController.getCurrentFrag().getTag() != null) &&
                (fragNavController.getCurrentFrag().getTag().toLowerCase().contains("category"))) {

            if (((CategoryFragment) fragNavController.getCurrentFrag()).closeDialog()) {

                handleBackNavigation();
            }
        } else {
            handleBackNavigation();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order below matters: the controller must exist before the tab listener and
        // selectTab, and the session manager before the storage and version steps.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabLayout = findViewById(R.id.bottom_tab_layout);
        // Set here because onResume has not run yet, and selectTab and pushFragment return early
        // while this flag is false.
        isResumed = true;
        try {
            sessionManager = AppController.getInstance().getSessionManager();
            // An interval of zero is taken as never set and is replaced by 1800; any other stored
            // value is left alone.
            if (sessionManager.getAdInterval() == 0) {
                sessionManager.setAdInterval(1800);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback for when the AppController lookup threw or returned null, so the code below can
        // call the session manager without a null check.
        if (sessionManager == null) {
            sessionManager = new SessionManager(new WeakReference<>(MainActivity.this));
        }
        //check security question:
        //show Tab bar if question already has answer;
        if (sessionManager.hasAnsweredSecurityQuestion()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        //initialize
        fragmentHistory = new FragmentHistory();
        // FragNavController
        fragNavController = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.mainContainer)
                .transactionListener(this)
                .rootFragmentListener(this, 5)
                .build();

        if (tabLayout != null) {
            // One tab per title; tabIcons is indexed by the same i, so it needs at least as many
            // entries as tabTitles. Both arrays are instance fields whose initializers run before
            // onCreate, so they are filled here even though they are declared further down.
            for (int i = 0; i < tabTitles.length; i++) {
                tabLayout.addTab(tabLayout.newTab());

                TabLayout.Tab tab = tabLayout.getTabAt(i);

                if (tab != null) {
                    // Inflated with no parent, so the tab takes the layout's own views as its
                    // custom view; updateTabColors later finds the icon and title inside it by id.
                    View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
                    ImageView imageView = view.findViewById(R.id.tab_icon);
                    AutofitTextView textView = view.findViewById(R.id.tab_title);
                    // Render icon and title into the views
                    imageView.setImageDrawable(VectorDrawableCompat
                            .create(getResources(), tabIcons[i], null));
                    textView.setText(tabTitles[i]);

                    // Set custom view to tab
                    tab.setCustomView(view);
                }
            }
        }
        // A tap pushes the tab onto the history and then switches, and a tap on the tab already
        // shown clears that tab's stack back to its root fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // TabLayout calls this listener synchronously from select(), so without this check
                // updateTabColors would push a second history entry and switch tabs twice.
                if (syncingTabBar) {
                    return;
                }
                fragmentHistory.push(tab.getPosition());
                MainActivity.switchToTab(MainActivity.this, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (syncingTabBar) {
                    return;
                }
                // clearStack acts on the current tab, which is the reselected one, before the
                // switch to that same position.
                fragNavController.clearStack();
                MainActivity.switchToTab(MainActivity.this, tab.getPosition());
            }
        });
        // Tab 4 is the start tab; a recreated activity keeps the tab it showed. Back navigation
        // also falls back to tab 4 when the history runs out.
        selectTab(fragNavController.getCurrentTab() < 0 ? 4 : fragNavController.getCurrentTab());

        // A recreated activity has handled its launch intent already.
        if (savedInstanceState == null) {
            // Runs after the first selectTab so that a link or tab request from the intent lands
            // on top of the start tab.
            this.handleLaunchIntent(getIntent());
        }
        try {
            // An empty stored path means none has been chosen yet. getExternalFilesDirs gives one
            // entry per storage volume, with null for a volume that is not available; with exactly
            // two entries the second volume is preferred, so [primary, null] gives the primary
            // path. Any other count leaves the path empty for the fallback below.
            if (sessionManager.getDefaultStorage().equals("")) {
                File[] files = ContextCompat.getExternalFilesDirs(this, null);
                if (files.length == 2) {
                    if (files[1] != null) {
                        sessionManager.setDefaultStorage(files[1].getPath());
                    } else if (files[0] != null) {
                        sessionManager.setDefaultStorage(files[0].getPath());
                    }
                } else if ((files.length == 1) && (files[0] != null)) {
                    sessionManager.setDefaultStorage(files[0].getPath());
                }

                try {
                    // Last resort when no volume entry was usable: the primary app-specific
                    // external directory, when it exists.
                    if (sessionManager.getDefaultStorage().equals("") && (getExternalFilesDir(null) != null)) {
                        sessionManager.setDefaultStorage(getExternalFilesDir(null).getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Creates the chosen directory if it is missing; a failed mkdirs is not checked, and an
        // empty path skips this step.
        if (!sessionManager.getDefaultStorage().equals("")) {
            File destDir = new File(sessionManager.getDefaultStorage());
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }
        //get profile info

        if (sessionManager.isLoggedIn()) {
            // The profile fetch only runs for a logged-in session.
            getProfileInfoAsync getProfileInfoAsync = new getProfileInfoAsync(sessionManager);
            getProfileInfoAsync.execute();
        }
        //get push token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // A failed token task returns at once and leaves whatever push id the session
                    // already holds.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    sessionManager.setFcmId(token);
                });

        //get app version
        String versionUrl = "";
        try {
            // The random query value makes each URL distinct, so a cached copy keyed on the URL is
            // not served in place of a fresh descriptor.
            versionUrl = sessionManager.getKey_api_url() + "app/update.json"
                    + "?x=" + (new Random()).nextInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest get_version_req = new StringRequest(Request.Method.GET,
                versionUrl,
                response -> {
                    // The body's encoding is fixed before parsing. A missing key stores 0 or an
                    // empty string, and a version of 0 triggers neither update path in
                    // checkAppVersion.
                    String arabic_return_response = func.fixEncoding(response);
                    try {
                        JSONObject jsonObject = new JSONObject(arabic_return_response);

                        // Values are stored before checkAppVersion runs because it reads them back
                        // from the session manager, not from this JSON.
                        sessionManager.setMinimumVersion(jsonObject.optInt("min_version", 0));
                        sessionManager.setLatestVersion(jsonObject.optInt("latest_version", 0));
                        sessionManager.setNewFeatures(jsonObject.optString("features", ""));
                        sessionManager.setForceUpdateMessage(jsonObject.optString("force_update_message", ""));
                        sessionManager.setOptionalUpdateMessage(jsonObject.optString("optional_update_message", ""));
                        sessionManager.setSiteUrl(jsonObject.optString("site_url", ""));
                        checkAppVersion();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // On a network error the check still runs, using the versions stored by an
                    // earlier successful fetch; on a JSON parse failure it does not run at all.
                    checkAppVersion();
                }

        );

        // Adding request to request queue
        RequestHelper.withRetryPolicy(15000, -1, 1f, get_version_req)
                .addToRequestQueue(get_version_req, "get_update_info");
    }

    @Override
    public void onDestroy() {
        // Uses the app-wide session manager rather than the field, and sets both first-time flags
        // back to true so the next activity instance starts with them set.
        SessionManager sessionManager = AppController.getInstance().getSessionManager();
        sessionManager.setMovieFirstTime(true);
        sessionManager.setTvFirstTime(true);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The 300 ms delay lets the activity finish resuming; onNewIntent can arrive before
        // onResume, while isResumed is still false, and handleLaunchIntent's tab and fragment
        // calls would then be dropped.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.forwardIntent(MainActivity.this, intent);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        // Clearing isResumed first makes later navigation and dialog calls return without effect
        // until onResume runs again.
        super.onPause();
        isResumed = false;
        // Paired with the registration in onResume, so the receiver is only active while the
        // activity is in the foreground.
        if (receiverRegistered) {
            unregisterReceiver(customIntentReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On API 26 and later this opens the install-unknown-apps settings page for this package
        // with request code 58, whatever the request code or grant results were.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //go for settings:
            startActivityForResult(new Intent(
                    android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:"
                    + "com.garletor.android")), 58);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        isResumed = true;
        // The priority only matters for ordered broadcasts, where it places this receiver ahead of
        // lower-priority ones; the handler argument makes onReceive run on the main thread.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyFireBaseMessagingService.MY_CUSTOM_INTENT);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);

        registerReceiver(customIntentReceiver, filter, null, handler);
        receiverRegistered = true;

        // Sets the navigation bar to white on API 21 and later, where window bar colors can be
        // changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.WHITE);

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the controller's state here is what lets the newBuilder call in onCreate rebuild
        // every tab's stack.
        if (fragNavController != null) {
            fragNavController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Asks for a garbage collection only when memory is critical; lower trim levels are passed
        // to the superclass alone.
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            System.gc();
        }
    }

    @Override
    public void pushFragment(Fragment fragment) {
        // A fragment pushed while paused is discarded, not queued for later.
        if (!isResumed) {
            return;
        }
        if (fragNavController != null) {
            fragNavController.pushFragment(fragment);
        }
    }

    public void replaceFragment(Fragment fragment) {
        if (!isResumed) {
            return;
        }
        if (fragNavController != null) {
            fragNavController.replaceFragment(fragment);
        }
    }

    public void requestPermission() {
        // Request code 100 comes back to onRequestPermissionsResult; nothing is requested when the
        // permission is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Builds a controller from null state, so every tab's stack starts again from its root
     * fragment, and then shows tab 4; fragmentHistory is left unchanged.
     */
    public void resetController() {
        if (!isResumed) {
            return;
        }
        fragNavController = FragNavController.newBuilder(null, getSupportFragmentManager(), R.id.mainContainer)
                .transactionListener(this)
                .rootFragmentListener(this, 5)
                .build();
        selectTab(4);

    }

    public void scanMedia(File destFilePath) {
        try {
            // FileProvider only maps files that lie under the paths configured for the authority;
            // for any other file getUriForFile throws, and the catch below then skips every later
            // step.
            Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.garletor.android" + ".provider",
                    destFilePath);
            // On API 19 and later the file and the public Movies directory are announced with scan
            // requests; older releases get MEDIA_MOUNTED broadcasts instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //API 19+
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);

                Intent mediaScanIntentDir = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntentDir.setData(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)));
                this.sendBroadcast(mediaScanIntentDir);

            } else {
                //API 18 and lower
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, contentUri));
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES))));
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(destFilePath));
            this.sendBroadcast(mediaScanIntent);

            Intent mediaScanIntentDir = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntentDir.setData(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)));
            this.sendBroadcast(mediaScanIntentDir);


            // MEDIA_MOUNTED is a protected broadcast from API 19 on: sending it there throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                MainActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES))));
            }
            //make all possible updates:
            MediaScannerConnection.scanFile(this,
                    new String[]{destFilePath.getPath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            MediaScannerConnection.scanFile(this,
                    new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });


            // Inserts a media row stamped with the current time whose data column points at the
            // public Movies directory; an exception here or in any step above ends in the catch.
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
            MainActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon must be a vector drawable resource id, because it is loaded with
     * VectorDrawableCompat.create.
     */
    public void showBottomSheet(int icon, String text) {
        if (!isResumed) {
            return;
        }
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.AppBottomSheetDialogTheme);
            View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.bottom_simple_message, null);
            ImageView imageView = contentView.findViewById(R.id.sheet_icon);
            AutofitTextView textView = contentView.findViewById(R.id.sheet_title);
            imageView.setImageDrawable(VectorDrawableCompat
                    .create(getResources(), icon, null));
            textView.setText(text);
            dialog.setContentView(contentView);
            dialog.show();

            // Closes the sheet after 3 s; if the activity is paused at that moment the dismiss is
            // skipped and the sheet stays open.
            new Handler().postDelayed(() -> {
                if (!isResumed) {
                    return;
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showDownloadStarted() {
        if (!isResumed) {
            return;
        }
        try {

            final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.DownloadBottomSheetTheme);
            View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.bottom_simple_message_no_shadow, null);
            ImageView imageView = contentView.findViewById(R.id.sheet_icon);
            AutofitTextView textView = contentView.findViewById(R.id.sheet_title);
            imageView.setImageDrawable(VectorDrawableCompat
                    .create(getResources(), R.drawable.yek_download_icon, null));
            textView.setText("دانلود شروع شد");
            // A tap on the sheet records tab 1 in the history, switches to it and closes the
            // sheet, but only while resumed.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isResumed) {
                        fragmentHistory.push(1);
                        MainActivity.switchToTab(MainActivity.this, 1);
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(contentView);
            dialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed) {
                        return;
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other sheets it has no timer, so it stays open until its button or a normal sheet
     * dismissal closes it.
     */
    public void showFilePathBottmSheet(String filePath) {
        if (!isResumed) {
            return;
        }
        try {

            final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.DownloadBottomSheetTheme);
            View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.file_path_dialog, null);
            TextView textView = contentView.findViewById(R.id.path_text);
            contentView.findViewById(R.id.okk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            textView.setText(filePath);
            dialog.setContentView(contentView);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showNewSupportMessage() {
        if (!isResumed) {
            return;
        }
        try {

            final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.DownloadBottomSheetTheme);
            View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.bottom_simple_message_no_shadow, null);
            ImageView imageView = contentView.findViewById(R.id.sheet_icon);
            AutofitTextView textView = contentView.findViewById(R.id.sheet_title);
            imageView.setImageDrawable(VectorDrawableCompat
                    .create(getResources(), R.drawable.yek_notif_icon, null));

            textView.setText("یک پیام جدید از پشتیبانی دریافت کردید");
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The switch comes before pushFragment so that the support screen is pushed
                    // onto tab 3's stack and not onto the tab shown before.
                    if (isResumed) {
                        fragmentHistory.push(3);
                        MainActivity.switchToTab(MainActivity.this, 3);
                        pushFragment(new SupportFragment());
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(contentView);
            dialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed) {
                        return;
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showNotEnoughSpace() {
        if (!isResumed) {
            return;
        }
        try {

            // Shows a fixed message with no tap action and closes after 3 s, under the same paused
            // rule as the other sheets.
            final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.DownloadBottomSheetTheme);
            View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.bottom_simple_message_no_shadow, null);
            ImageView imageView = contentView.findViewById(R.id.sheet_icon);
            AutofitTextView textView = contentView.findViewById(R.id.sheet_title);
            imageView.setImageDrawable(VectorDrawableCompat
                    .create(getResources(), R.drawable.yek_cube_icon, null));

            textView.setText("فضای کافی برای شروع دانلود موجود نیست");
            dialog.setContentView(contentView);
            dialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed) {
                        return;
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverses the hiding done in onCreate when the security question has not been answered.
     */
    public void showTabbar() {
        if (!isResumed) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void showUpdateDialog() {
        if (!isResumed) {
            return;
        }
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.MyBigDialogTheme);

            View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.update_available_dialog, null);
            dialogView.findViewById(R.id.yes)
                    .setOnClickListener(view -> {
                        // Only a site address that starts with "http" is opened; with an empty or
                        // other stored value the tap does nothing and the dialog stays open.
                        if (!sessionManager.getSiteUrl().startsWith("http")) {
                            return;
                        }
                        dialog.dismiss();
                        //go to site
                        startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(sessionManager.getSiteUrl())));
                    });
            ((TextView) dialogView.findViewById(R.id.content_text)).setText(sessionManager.getOptionalUpdateMessage());
            dialogView.findViewById(R.id.no)
                    .setOnClickListener(view -> {
                        // Dismissal is skipped while the activity is paused.
                        if (!isResumed) {
                            return;
                        }
                        dialog.dismiss();
                    });

            dialog.setContentView(dialogView);
            dialog.show();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void show_login() {
        if (!isResumed) {
            return;
        }
        // selectTab does not touch the history, so the tab is pushed here first to make back
        // navigation return through it.
        fragmentHistory.push(3);
        selectTab(3);
        // The log-in form is the root of tab 3: screens pushed on that tab would hide it.
        fragNavController.clearStack();
    }


    /**
     * Indexed in step with tabTitles and with the positions in getRootFragment, so reordering one
     * array means reordering all three.
     */
    public int[] tabIcons = {
            R.drawable.yek_blog_icon,
            R.drawable.yek_downloads_folder_icon,
            R.drawable.yek_search_icon,
            R.drawable.yek_user_icon,
            R.drawable.yek_media_icon
    };

    /**
     * Its length sets how many tabs onCreate builds and how many updateTabColors recolors.
     */
    public String[] tabTitles = {
            "بلاگ",
            "دانلود من",
            "جستجو",
            "پروفایل",
            "ویترین"
    };

    /**
     * Static entry point used by the delayed runnable in onNewIntent to run the same routing as
     * the launch intent.
     */
    public static void forwardIntent(MainActivity mainActivity, Intent intent) {
        mainActivity.handleLaunchIntent(intent);
    }

    public static void switchToTab(MainActivity mainActivity, int position) {
        // While paused neither the fragment stack nor the tab bar changes, so both stay in step.
        if (!mainActivity.isResumed) {
            return;
        }
        mainActivity.fragNavController.switchTab(position);
        mainActivity.updateTabColors(position);
    }

    public final void checkAppVersion() {
        // Version numbers are compared with 68: a minimum above it opens the force-update screen
        // and finishes this activity, and only otherwise a latest version above it shows the
        // optional dialog. For example min 70 forces the update, min 60 with latest 70 shows the
        // dialog, and both 0 do nothing.
        if (sessionManager.getMinimumVersion() > 68) {
            startActivity(new Intent(MainActivity.this, ForceUpdateActivity.class));
            finish();

        } else if (sessionManager.getLatestVersion() > 68) {
            showUpdateDialog();
        }
    }

    @Override
    public void onTabTransaction(Fragment fragment, int index) {

    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType) {
    }

    public final void handleBackNavigation() {
        // Within the current tab, a back press first pops pushed fragments; only at the tab's root
        // does the tab history decide what happens.
        if ((!fragNavController.isRootFragment()) && isResumed) {
            fragNavController.popFragment();
        } else {
            // Fragment stack does not have enough fragments, we handle it as fragment history.
            if (!isResumed) {
                return;
            }
            // An empty history means there is nowhere left to go back to, so the user is asked to
            // confirm leaving.
            if (fragmentHistory.isEmpty()) {

                final LogOutDialog alert = new LogOutDialog(MainActivity.this, R.style.MYAppTheme, "مطمئنی میخوای بری بیرون!؟");
                alert.setOnSubtitleDeleteClicked(new OnSubtitleDeleteClicked() {
                    @Override
                    public void onDelete(int pos) {
                        // Confirming runs the default back handling, starts the finisher screen
                        // with CLEAR_TOP and finishes this activity.
                        alert.dismiss();
                        MainActivity.super.onBackPressed();
                        startActivity(new Intent(MainActivity.this, FinisherActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                });
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.dialog_bg)));
                alert.show();
            } else if (fragmentHistory.getStackSize() > 1) {
                int position = fragmentHistory.popPrevious();
                // We have fragment in stack.
                // popping from stack and switch to tab.
                selectTab(position);
                updateTabColors(position);
            } else {
                // With a single entry the user is sent to the start tab 4 and the history is
                // emptied, so the next back press at a root asks to leave.
                selectTab(4);
                updateTabColors(4);
                fragmentHistory.emptyStack();
            }
        }
    }

    /**
     * Same as pushFragment(Fragment) but passes the transaction options, such as animations, to
     * the controller.
     */
    public void pushFragment(Fragment fragment, FragNavTransactionOptions fragNavTransactionOptions) {
        if (!isResumed) {
            return;
        }

        if (fragNavController != null) {
            fragNavController.pushFragment(fragment, fragNavTransactionOptions);
        }
    }

    /**
     * Replaces the current fragment of the shown tab; dropped while paused, like the other
     * navigation calls.
     */
    public void replaceFragment(Fragment fragment, FragNavTransactionOptions fragNavTransactionOptions) {
        if (!isResumed) {
            return;
        }

        if (fragNavController != null) {
            fragNavController.replaceFragment(fragment, fragNavTransactionOptions);
        }
    }

    /**
     * Does not push to fragmentHistory; callers that need back navigation to return here push the
     * position themselves.
     */
    public final void selectTab(int tabIndex) {
        if (!isResumed) {
            return;
        }
        fragNavController.switchTab(tabIndex);
        updateTabColors(tabIndex);
    }

    public final void updateTabColors(int selectedTab) {
        // Moves the tab bar's own selection to the shown tab when it differs, under syncingTabBar
        // so the listener does not switch fragments again.
        TabLayout.Tab shownTab = tabLayout.getTabAt(selectedTab);
        if ((shownTab != null) && !shownTab.isSelected()) {
            syncingTabBar = true;
            shownTab.select();
            syncingTabBar = false;
        }

        // Every tab other than selectedTab is greyed and the selected one made black, with
        // SRC_ATOP tinting the icon's drawn pixels. An index outside 0 to 4 finds no tab to
        // select, so all five tabs turn grey.
        for (int i = 0; i < tabTitles.length; i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if ((selectedTab != i) && (tab != null) && (tab.getCustomView() != null)) {
                tab.getCustomView().setSelected(false);
                ((AutofitTextView) tab.getCustomView().findViewById(R.id.tab_title)).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.grey_400));
                ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon)).setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.grey_400), PorterDuff.Mode.SRC_ATOP);

            } else if ((tab != null) && (tab.getCustomView() != null)) {
                tab.getCustomView().setSelected(true);
                ((AutofitTextView) tab.getCustomView().findViewById(R.id.tab_title)).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon)).setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.black), PorterDuff.Mode.SRC_ATOP);

            }
        }
    }

    public final void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A "link" extra that is empty or "-" counts as no link; the "wts" extra below is still
        // checked, so one intent can both open a screen and switch tabs.
        if (intent.hasExtra("link") && (!intent.getStringExtra("link").equals("")) && (!intent.getStringExtra("link").equals("-"))) {
            String messageBody = intent.getStringExtra("link");
            if (messageBody.startsWith("http")) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(messageBody)));

            } else if (messageBody.startsWith("movie:") || (messageBody.startsWith("tv:"))) {
                try {
                    // The text after the first colon is the numeric id and the text before it the
                    // type: "movie:42" gives id 42 and type "movie". A non-numeric id throws and
                    // is caught, so nothing is pushed.
                    int movie_id = Integer.parseInt(messageBody.substring(messageBody.indexOf(":")).replace(":", ""));
                    pushFragment(MovieDetailFragment.newInstance(movie_id, messageBody.substring(0, messageBody.indexOf(":")).replace(":", "")));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (messageBody.startsWith("blog:")) {
                try {
                    // "blog:7" gives id 7; the detail screen is pushed onto whichever tab is
                    // shown.
                    int blog_id = Integer.parseInt(messageBody.replace("blog:", ""));
                    pushFragment(SingleBlogFragment.newInstance(blog_id));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        // -10 works as an absence marker, so an intent without the extra stops here; a present
        // value is then read again with any default.
        if (intent.getIntExtra("wts", -10) == -10) {
            return;
        }
        final int action = intent.getIntExtra("wts", 0);
        // Value 1 shows tab 1, value 2 shows tab 3, and value 3 shows tab 3 with the support
        // screen pushed on it; other values change nothing.
        if (action == 1) {
            //go to manager:
            fragmentHistory.push(1);
            selectTab(1);


        } else if (action == 2) {
            if (fragmentHistory != null) {
                fragmentHistory.push(3);
            }
            selectTab(3);

        } else if (action == 3) {
            if (fragmentHistory != null) {
                fragmentHistory.push(3);
            }
            selectTab(3);
            pushFragment(new SupportFragment());
        }
    }
}
