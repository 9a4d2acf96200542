/*
 * Exercises the app's downloads screen and its DownloadService under Robolectric, against the
 * inherited test server that serves media files with an adjustable delay and an optional missing
 * length. Each test clears external storage, resets the stored download settings, builds a single
 * DownloadService and registers its binder, so the activity's binds and started intents reach the
 * same object. Started intents pile up in the shadow application until runStartedServices hands
 * them to that instance, and until() does this on every poll after moving the main looper's clock
 * forward. The row helpers lay out the window at a fixed size before reading the list, because
 * RecyclerView binds only rows it has laid out. Teardown resets the server's throttling, cancels
 * every download and logs the user out, so the next test starts from an empty queue.
 */
package com.garletor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.garletor.android.Services.DownloadService;
import com.garletor.android.view.Activity.PlayerActivity;
import com.garletor.android.view.Fragment.MovieDetailFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The server, session, activity, controller and the waiting and visibility helpers used here are
 * all inherited from AppTestBase.
 */
public class DownloadsTest extends AppTestBase {

    /**
     * 256 × 1024 = 262144 bytes, the length every finished file is checked against; the first test
     * expects the list to show this total as "/256kB".
     */
    private static final int MEDIA_SIZE = 256 * 1024;
    /**
     * Compared with the row's status_txt text; because status() returns "" for a hidden status,
     * none of these match a row that shows no status.
     */
    private static final String DOWNLOADING = "در حال دانلود";
    private static final String STOPPED = "متوقف شده";
    private static final String QUEUED = "در صف دانلود";

    private Application app;
    /**
     * Held as a field so that runStartedServices, the tests and teardown all drive the same
     * instance that the binder came from.
     */
    private ServiceController<DownloadService> service;
    /**
     * JUnit builds a new test object for each test, so this count starts at 0 every time.
     */
    private int startId;

    /** Robolectric runs no service by itself: one DownloadService instance stands for the system's, bound and started as asked. */
    @Before
    public void runDownloadServiceAsTheSystemDoes() {
        app = RuntimeEnvironment.getApplication();
        // A device's layout: the public folders and the app's folder on the one external storage, empty as on a fresh install
        File storage = Environment.getExternalStorageDirectory();
        // Points the public folders, Movies among them, at the same root, so the copy test's
        // target lies under storage and is wiped with it.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // Empties the root but keeps it, so files left by an earlier test cannot satisfy a later
        // file check.
        deleteContents(storage);
        forgetDownloadSettings();
        // create() runs only onCreate; the service does no work until an intent is delivered to
        // it.
        service = Robolectric.buildService(DownloadService.class).create();
        // The binder from this instance's onBind is registered for the service's component, so a
        // bindService call from the app connects to the object that startCommand drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(new Intent(app, DownloadService.class)));
    }

    @After
    public void stopDownloads() {
        // These server settings would otherwise carry over to the next test and slow it down or
        // hide its lengths.
        server.setMediaChunkDelay(0);
        server.setMediaLengthHidden(false);
        // Running transfers are cancelled so that no download thread goes on writing into storage
        // after the next setup clears it.
        service.get().downloadManager.cancelAll();
        forgetDownloadSettings();
        session.logOutUser();
    }

    /** The app's settings outlive a test in this JVM (SecurePreferences keeps one instance): these start as on a new install. */
    private void forgetDownloadSettings() {
        // The schedule test reads -1 back as the cleared start and stop time, so these values
        // match the state with no schedule set.
        session.setDefaultStorage("");
        session.setPendingDlId(-1);
        session.setStartTime(-1);
        session.setStopTime(-1);
    }

    /**
     * Depth-first, because File.delete fails on a directory that still has entries; listFiles
     * returns null for a plain file, and that ends the recursion.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            deleteContents(f);
            f.delete();
        }
    }

    private void runStartedServices() {
        // Each intent is removed from the shadow's queue as it is read, so a later call delivers
        // only the intents started since the previous one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents aimed at other services are taken off the queue and dropped.
            if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                // The pre-increment gives start ids 1, 2, 3… in the order the intents were sent,
                // which is what a device would give.
                service.withIntent(i).startCommand(0, ++startId);
            }
        }
    }

    /** waitUntil, while the started services run as they would on a device and the screen's clock moves on. */
    private void until(String what, BooleanSupplier condition) {
        // The looper runs first so that UI work posted since the last poll reaches the views
        // before the condition reads them. Intents started during that time, for example by the
        // service itself, are delivered in the same poll.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            return condition.getAsBoolean();
        });
    }

    private static byte[] served(String file) throws IOException {
        // Uses the same "?k=1" query the download links carry and reads the whole response, so a
        // finished file can be compared with it byte for byte.
        try (InputStream in = new URL(server.apiUrl() + "media/" + file + "?k=1").openStream()) {
            return in.readAllBytes();
        }
    }

    /** A new user registered on the server, holding VIP days only through the server's own test call; the app keeps its cookie. */
    private String logInUser(int vipDays) throws Exception {
        String email = registerUser();
        // A value of 0 skips the grant and leaves the user without VIP days.
        if (vipDays > 0) server.grantVip(email, vipDays);
        // only the cookie: the tests wait for the profile refresh to store the e-mail
        session.setLoginCookie(loginCookie(email, PASSWORD));
        return email;
    }

    private void startAppPastTheQuestion() {
        // Set before startApp, so the app opens straight past the security question.
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
    }

    /** Sends the DownloadService intent with the extras MovieDetailFragment puts, the way it sends it. */
    private void startDownload(int postId, String quality, String file) {
        startDownloadFrom(postId, quality, server.apiUrl() + "media/" + file + "?k=1");
    }

    private void startDownloadFrom(int postId, String quality, String url) {
        // On Robolectric, startForegroundService only queues the intent; the runStartedServices
        // call right after delivers it at once instead of at the next poll.
        activity.startForegroundService(new Intent(activity, DownloadService.class)
                .putExtra("post_id", postId).putExtra("post_type", "movie")
                .putExtra("url", url).putExtra("quality", quality)
                .putExtra("title", "Movie " + postId).putExtra("genres", "Drama").putExtra("rate", "7.5")
                .putExtra("season", 0).putExtra("episode", "").putExtra("image", server.apiUrl() + "img/cover-" + postId + ".png")
                .putExtra("pass_phrase", ""));
        runStartedServices();
    }

    private void openDownloadsTab() {
        ((TabLayout) activity.findViewById(R.id.bottom_tab_layout)).getTabAt(1).view.performClick();
        until("the download list", () -> shown(activity.findViewById(R.id.downloads_recyler)));
    }

    private void layout(View root) {
        // Robolectric lays out nothing by itself. An exact 1080 × 1920 measure and layout gives
        // the RecyclerView a size, so it creates and binds its row views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /** The list row at position, laid out as shown, or null. */
    private View row(int position) {
        // The window is laid out again on every lookup so that adapter changes since the last call
        // are bound. findViewHolderForAdapterPosition returns null for a position that is not laid
        // out, and row passes that null on.
        layout(activity.getWindow().getDecorView());
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.downloads_recyler))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private int rows() {
        // Counts adapter items, so rows that fall outside the laid-out area are counted too.
        return ((RecyclerView) activity.findViewById(R.id.downloads_recyler)).getAdapter().getItemCount();
    }

    private String status(int position) {
        View row = row(position);
        // A missing row and a hidden status both give "", so an equality check on the status
        // simply fails and until keeps polling.
        if (row == null || row.findViewById(R.id.status_txt).getVisibility() != View.VISIBLE) return "";
        return String.valueOf(((TextView) row.findViewById(R.id.status_txt)).getText());
    }

    private String text(int position, int id) {
        View row = row(position);
        return row == null ? "" : String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private boolean finished(int position) {
        View row = row(position);
        // A visible downloaded_layout is how these tests recognise a completed row.
        return row != null && row.findViewById(R.id.downloaded_layout).getVisibility() == View.VISIBLE;
    }

    private void click(int position, int id) {
        // Throws NullPointerException if the row is not laid out, so callers use it only after
        // until has seen the row.
        row(position).findViewById(id).performClick();
        idle();
    }

    /** Opens the row's more menu and taps the item, in the popup's own list. */
    private void chooseFromMenu(int position, int itemId) {
        click(position, R.id.more_btn);
        // The popup menu sits in its own window, not under the activity's decor view, so every
        // window root is searched; when several contain a list, the last match is kept.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = null;
        for (View w : windows) {
            ListView found = findList(w);
            if (found != null) menu = found;
        }
        assertNotNull("the row's menu", menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by menu id, not by position, so the order of the menu's items does
            // not matter.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Passes the item's view, its position, and the position again as the id, which
                // runs the popup's item listener as a tap would.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        // Reached when the menu has no item with this id, for example a menu built for a row in
        // another state.
        throw new AssertionError("no such menu item");
    }

    private static ListView findList(View v) {
        // Depth-first in child order, so the first ListView found under the root is returned.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Confirms the CancelDownloadDialog that is showing. */
    private void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // submit_card is the dialog's confirm button; a dialog that is not showing fails the check
        // above before anything is clicked.
        dialog.findViewById(R.id.submit_card).performClick();
        idle();
    }

    /** Opens the movie's detail screen, as the app's lists do, and asks for its first quality through the download button. */
    private void downloadFromTheDetailScreen(int postId) {
        activity.pushFragment(MovieDetailFragment.newInstance(postId, "movie"));
        until("the detail screen", () -> shown(activity.findViewById(R.id.menu_download_btn)));
        activity.findViewById(R.id.menu_download_btn).performClick();
        RecyclerView qualities = activity.findViewById(R.id.quality_chooser_recycler);
        // The quality list fills in the background. Each poll lays out the window, because
        // getChildCount counts only views the RecyclerView has already laid out.
        until("the quality list", () -> {
            layout(activity.getWindow().getDecorView());
            return qualities.getChildCount() > 0;
        });
        // The first child is the first quality offered; start_dl_text then sends the download
        // request.
        qualities.getChildAt(0).performClick();
        activity.findViewById(R.id.start_dl_text).performClick();
    }

    @Test
    public void aDownloadStartedFromTheDetailScreenShowsProgressAndEndsAsAFileThatOpensInThePlayer() throws Exception {
        String email = logInUser(30);
        startAppPastTheQuestion();
        // The download begins only once the refreshed profile, with its e-mail and VIP days, is
        // stored in the session.
        until("VIP days from the profile refresh", () -> email.equals(session.getEMAIL()) && session.getVipDays() > 0);
        // 150 ms between chunks stretches the 256 KiB transfer long enough for the list to be seen
        // while the download is still running.
        server.setMediaChunkDelay(150);

        downloadFromTheDetailScreen(102);
        // The quality chooser closing is taken as the sign that the detail screen sent the
        // download intent.
        until("the detail screen to hand the download on", () -> !shown(activity.findViewById(R.id.quality_chooser_layout)));

        openDownloadsTab();
        until("progress, speed and size in the list", () -> DOWNLOADING.equals(status(0))
                && text(0, R.id.speed_txt).endsWith("/s") && text(0, R.id.size_txt).endsWith("/256kB"));
        until("the finished row", () -> finished(0));

        // A finished download is stored at <storage>/<post id>/<quality>.mp4; for post 102 the
        // first quality listed is 720p.
        File file = new File(session.getDefaultStorage() + "/102/720p.mp4");
        assertArrayEquals(served("m102-720p.mp4"), Files.readAllBytes(file.toPath()));

        // Tapping the finished part of the row should open PlayerActivity with the file's path and
        // the movie's id.
        click(0, R.id.downloaded_layout);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(file.getPath(), player.getStringExtra("file_path"));
        assertEquals(102, player.getIntExtra("movie_id", 0));
    }

    @Test
    public void pauseStopsTheDownloadAndResumeCompletesItEvenAfterTheScreenWasPausedAndResumed() throws Exception {
        startAppPastTheQuestion();
        server.setMediaChunkDelay(200);
        openDownloadsTab();
        startDownload(101, "1080p", "m101-1080p.mp4");
        until("the running download", () -> DOWNLOADING.equals(status(0)));

        // The activity goes through pause and resume before the tap, so the row's button must
        // still reach the service after the screen's lifecycle has run.
        controller.pause().resume();
        idle();
        // retry_btn toggles the download: on a running row it pauses, and on a stopped row it
        // resumes, as the second tap below shows.
        click(0, R.id.retry_btn);
        until("the paused row", () -> STOPPED.equals(status(0)));
        // While paused, the data so far stays in a .tmp file next to the final name.
        File partial = new File(session.getDefaultStorage() + "/101/1080p.mp4.tmp");
        long kept = partial.length();
        // The transfer runs on a real thread, so the wait has to be real time; idling the looper
        // would not show whether the file keeps growing.
        Thread.sleep(700);
        assertEquals(kept, partial.length());
        // A size above 0 and below 262144 bytes proves that the pause came in the middle of the
        // transfer.
        assertTrue(kept > 0 && kept < MEDIA_SIZE);

        click(0, R.id.retry_btn);
        until("the resumed download to finish", () -> finished(0));
        // The file after resuming matches the served bytes exactly, so the transfer went on from
        // the partial file without a gap or a doubled chunk.
        assertArrayEquals(served("m101-1080p.mp4"), Files.readAllBytes(new File(session.getDefaultStorage() + "/101/1080p.mp4").toPath()));
    }

    @Test
    public void aSecondDownloadWaitsInTheQueueAndTheCancelDialogDeletesAPendingOne() throws Exception {
        startAppPastTheQuestion();
        // 250 ms per chunk keeps the first download running while the next two are added behind
        // it.
        server.setMediaChunkDelay(250);
        openDownloadsTab();
        startDownload(101, "720p", "m101-720p.mp4");
        startDownload(103, "480p", "m103-480p.mp4");
        startDownload(104, "1080p", "m104-1080p.mp4");
        // Only one download runs at a time, so the rows at positions 1 and 2 show the queued
        // status.
        until("three rows", () -> rows() == 3 && QUEUED.equals(status(1)) && QUEUED.equals(status(2)));

        click(1, R.id.cancel_btn);
        confirmDialog();
        until("the deleted row gone", () -> rows() == 2);
        // After post 103's row is removed, post 101 is still running at position 0, and post 104
        // has moved up to position 1, still queued.
        assertFalse(finished(0));
        assertEquals(QUEUED, status(1));

        until("both downloads finished", () -> finished(0) && finished(1));
        assertEquals(MEDIA_SIZE, new File(session.getDefaultStorage() + "/101/720p.mp4").length());
        assertEquals(MEDIA_SIZE, new File(session.getDefaultStorage() + "/104/1080p.mp4").length());
        // A download cancelled while queued never writes its final file.
        assertFalse(new File(session.getDefaultStorage() + "/103/480p.mp4").exists());
    }

    @Test
    public void aCancelDialogOpenedBeforeTheListCaughtUpDeletesTheDownloadItWasOpenedFor() {
        startAppPastTheQuestion();
        server.setMediaChunkDelay(250);
        openDownloadsTab();
        startDownload(101, "720p", "m101-720p.mp4");
        startDownload(103, "480p", "m103-480p.mp4");
        startDownload(104, "1080p", "m104-1080p.mp4");
        startDownload(102, "720p", "m102-720p.mp4");
        until("four rows", () -> rows() == 4);
        // Taken before anything is removed, so this button belongs to post 104's row even after
        // the list shifts.
        View next = row(2).findViewById(R.id.cancel_btn);
        click(1, R.id.cancel_btn);
        // Confirmed without idling, so the list has not yet dropped post 103's row when the next
        // cancel is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_card).performClick();
        // the next row's cancel, tapped before the list drops the first
        next.performClick();
        idle();
        confirmDialog();
        until("two rows", () -> rows() == 2);
        // Only posts 101 and 102 remain, which shows that the second dialog deleted post 104 and
        // not whatever row had moved into position 2.
        assertEquals("Movie 102", text(1, R.id.title));
    }

    @Test
    public void aPauseAnsweredWhileTheScreenWasPausedShowsOnResumeAndTheButtonsStillWork() {
        startAppPastTheQuestion();
        server.setMediaChunkDelay(200);
        openDownloadsTab();
        startDownload(101, "1080p", "m101-1080p.mp4");
        until("the running download", () -> DOWNLOADING.equals(status(0)));
        // The tap is not followed by idle, so the service's answer arrives while the activity is
        // paused, and the resumed screen must still show it.
        row(0).findViewById(R.id.retry_btn).performClick();
        controller.pause();
        idle();
        controller.resume();
        until("the paused row", () -> STOPPED.equals(status(0)));
        click(0, R.id.retry_btn);
        until("the resumed download to finish", () -> finished(0));
    }

    @Test
    public void aQueuedDownloadStartsWhenTheOneBeforeItFails() {
        startAppPastTheQuestion();
        server.setMediaChunkDelay(100);
        openDownloadsTab();
        startDownload(101, "720p", "m101-720p.mp4");
        // The download of this link is expected to fail; its row should stay in the stopped status
        // while the queue moves on to post 104.
        startDownload(103, "480p", "m103-gone.mp4");
        startDownload(104, "1080p", "m104-1080p.mp4");
        // rows() == 3 shows that the failed row stays in the list instead of being removed.
        until("the download queued after the failed one", () -> rows() == 3 && finished(2));
        assertEquals(STOPPED, status(1));
    }

    @Test
    public void aDownloadOfUnknownSizeShowsAnIndeterminateProgressAndFinishes() {
        startAppPastTheQuestion();
        server.setMediaChunkDelay(150);
        // With the length hidden, the size text is expected to read "<downloaded>/0" and the
        // percentage to stay at 0.0%.
        server.setMediaLengthHidden(true);
        openDownloadsTab();
        startDownload(103, "480p", "m103-480p.mp4");
        until("progress of unknown size", () -> text(0, R.id.size_txt).matches("[1-9].*/0"));
        assertEquals("0.0%", text(0, R.id.percent_txt));
        // Reads the notification posted under id 123456 and checks that its progress bar is
        // indeterminate.
        assertTrue(shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(123456)).isIndeterminate());
        until("the finished row", () -> finished(0));
        assertEquals(MEDIA_SIZE, new File(session.getDefaultStorage() + "/103/480p.mp4").length());
    }

    @Test
    public void aFinishedRowsMenuShowsThePathCopiesToMoviesOpensTheDetailAndDeletesTheFile() throws Exception {
        startAppPastTheQuestion();
        openDownloadsTab();
        startDownload(101, "720p", "m101-720p.mp4");
        until("the finished row", () -> finished(0));
        File file = new File(session.getDefaultStorage() + "/101/720p.mp4");

        chooseFromMenu(0, R.id.menu_go_to_file);
        assertEquals(file.getPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.path_text)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Registers a StatFs reading for Movies of 100000 blocks, of which 50000 are free and
        // 50000 available, so the copy has a free-space figure to check against.
        ShadowStatFs.registerStats(movies, 100000, 50000, 50000);
        // The copy's name is the title followed directly by the quality and extension, with no
        // separator: "Movie 101" + "720p.mp4".
        File copy = new File(movies, "Movie 101720p.mp4");
        // Without the permission, the first attempt only asks for WRITE_EXTERNAL_STORAGE and
        // copies nothing.
        chooseFromMenu(0, R.id.menu_copy_file);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(copy.exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFromMenu(0, R.id.menu_copy_file);
        // The media scanner broadcast for the copy's file Uri is taken as the end of the copy, and
        // only then are the bytes compared.
        until("the copy and its media scan", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(copy).equals(i.getData())));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));

        // menu_send_comment opens the detail screen of the row's own post, which the next check
        // finds as a resumed fragment with postId 101.
        chooseFromMenu(0, R.id.menu_send_comment);
        until("the detail screen of the row's movie", () -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof MovieDetailFragment && f.isResumed() && ((MovieDetailFragment) f).postId == 101));
        activity.onBackPressed();
        until("the list again", () -> finished(0));

        // Deleting a finished row removes both the row and its file, and the empty layout then
        // appears.
        chooseFromMenu(0, R.id.menu_delete_file);
        confirmDialog();
        until("the row gone", () -> rows() == 0);
        assertFalse(file.exists());
        assertTrue(shown(activity.findViewById(R.id.empty_layout)));
    }

    @Test
    public void aLinkWithoutAQueryDownloadsAndTheRowsMenuFindsItsFile() {
        startAppPastTheQuestion();
        openDownloadsTab();
        // The link has no query at all, yet the file is still named from its path, as
        // 101/720p.mp4.
        startDownloadFrom(101, "720p", server.apiUrl() + "media/m101-720p.mp4");
        until("the finished row", () -> finished(0));
        chooseFromMenu(0, R.id.menu_go_to_file);
        assertEquals(session.getDefaultStorage() + "/101/720p.mp4",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.path_text)).getText().toString());
    }

    @Test
    public void aDownloadKeptForResumeWhenTheAppWasSwipedAwayAndThenDeletedLeavesTheNextStartWorking() {
        startAppPastTheQuestion();
        server.setMediaChunkDelay(150);
        openDownloadsTab();
        startDownload(102, "720p", "m102-720p.mp4");
        until("the running download", () -> DOWNLOADING.equals(status(0)));
        // Calls onTaskRemoved directly, as the system does when the app is swiped away; the
        // download is still expected to finish afterwards.
        service.get().onTaskRemoved(new Intent(activity, activity.getClass()));
        until("the finished row", () -> finished(0));
        chooseFromMenu(0, R.id.menu_delete_file);
        confirmDialog();
        until("the row gone", () -> rows() == 0);

        // A full stop and restart of the activity. The next download must start and finish even
        // though the one kept for resume has been deleted.
        controller.pause().stop().start().resume();
        until("the list shown again", () -> shown(activity.findViewById(R.id.empty_layout)));
        startDownload(104, "1080p", "m104-1080p.mp4");
        until("the next download", () -> finished(0));
    }

    /** Touches the time line of the open TimeRangePickerDialog at the given fraction of its width. */
    private void pick(Dialog dialog, float fraction) {
        View line = dialog.findViewById(R.id.time_picker);
        // The x position is a fraction of the line's laid-out width. A down and an up event at the
        // same time and place make a tap.
        float x = line.getWidth() * fraction;
        long now = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarmAt(long millis) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Matches the exact trigger time, because the tests look alarms up by the times stored
            // in the session.
            if (a.triggerAtTime == millis) return a;
        }
        throw new AssertionError("no alarm at " + millis);
    }

    private Dialog openSchedule() {
        activity.findViewById(R.id.menu_schedule_btn).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog has its own window; laying it out gives time_picker the width that pick()
        // needs.
        layout(dialog.getWindow().getDecorView());
        return dialog;
    }

    @Test
    public void scheduledTimesSetTwoDailyAlarmsThatStopAndStartTheDownloads() throws Exception {
        startAppPastTheQuestion();
        server.setMediaChunkDelay(200);
        openDownloadsTab();
        Dialog dialog = openSchedule();
        // The assertions below expect 0.1 of the width to fall before 06:00 and 0.9 after 18:00,
        // as on a line spanning one day (0.1 × 24 = 2.4 h, 0.9 × 24 = 21.6 h).
        pick(dialog, 0.1f);
        // stop_label switches the picker, so the next touch sets the stop time instead of the
        // start time.
        dialog.findViewById(R.id.stop_label).performClick();
        pick(dialog, 0.9f);
        dialog.findViewById(R.id.apply).performClick();
        idle();

        long start = session.getStartTime(), stop = session.getStopTime();
        Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
        s.setTimeInMillis(start);
        e.setTimeInMillis(stop);
        assertTrue(s.get(Calendar.HOUR_OF_DAY) < 6 && e.get(Calendar.HOUR_OF_DAY) > 18);
        // Exactly two alarms, one for each time, each of them an RTC_WAKEUP alarm repeating once a
        // day.
        assertEquals(2, alarms().getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
        }
        assertTrue(shown(activity.findViewById(R.id.settings_badge)));

        startDownload(101, "1080p", "m101-1080p.mp4");
        until("the running download", () -> DOWNLOADING.equals(status(0)));
        // Firing the stop alarm must pause the download and stop the service by itself, leaving
        // only a partial .tmp file behind.
        alarms().fireAlarm(alarmAt(stop));
        until("the stop time to stop it", () -> STOPPED.equals(status(0)));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(new File(session.getDefaultStorage() + "/101/1080p.mp4.tmp").length() < MEDIA_SIZE);

        // The start alarm resumes the same download and runs it to the full 262144 bytes.
        alarms().fireAlarm(alarmAt(start));
        until("the start time to run it to the end", () -> finished(0));
        assertEquals(MEDIA_SIZE, new File(session.getDefaultStorage() + "/101/1080p.mp4").length());
    }

    @Test
    public void aReopenedScheduleKeepsANewStartTimeAndCancellingClearsTheTimesAndBothAlarms() {
        startAppPastTheQuestion();
        openDownloadsTab();
        Dialog dialog = openSchedule();
        pick(dialog, 0.3f);
        dialog.findViewById(R.id.stop_label).performClick();
        pick(dialog, 0.6f);
        dialog.findViewById(R.id.apply).performClick();
        idle();
        assertEquals(2, alarms().getScheduledAlarms().size());

        // a new start time picked before switching to the stop field is what is saved
        dialog = openSchedule();
        pick(dialog, 0.1f);
        dialog.findViewById(R.id.stop_label).performClick();
        dialog.findViewById(R.id.apply).performClick();
        idle();
        Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
        s.setTimeInMillis(session.getStartTime());
        e.setTimeInMillis(session.getStopTime());
        // The start time comes from the new 0.1 pick, and the stop time is kept from the earlier
        // 0.6 pick (0.6 × 24 = 14.4 h, after 12:00).
        assertTrue(s.get(Calendar.HOUR_OF_DAY) < 6 && e.get(Calendar.HOUR_OF_DAY) > 12);

        dialog = openSchedule();
        // Cancelling resets both times to -1, removes both alarms and hides the settings badge.
        dialog.findViewById(R.id.cancel).performClick();
        idle();
        assertEquals(-1, session.getStartTime());
        assertEquals(-1, session.getStopTime());
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertFalse(shown(activity.findViewById(R.id.settings_badge)));

        // a start time alone leaves the stop time unset
        dialog = openSchedule();
        // Only a start time is picked here, so the stop time stays -1 and the reopened dialog
        // hides its stop clock.
        pick(dialog, 0.3f);
        dialog.findViewById(R.id.apply).performClick();
        idle();
        assertEquals(-1, session.getStopTime());
        assertFalse(shown(openSchedule().findViewById(R.id.stop_clock)));
    }

    @Test
    public void storageSettingsShowBothRootsAndSwitchWhereDownloadsGo() {
        // Adds a second external directory, so getExternalFilesDirs returns two roots; the app is
        // expected to choose the second root by default.
        ShadowEnvironment.addExternalDir("sdcard");
        startAppPastTheQuestion();
        File[] roots = app.getExternalFilesDirs(null);
        assertEquals(2, roots.length);
        assertEquals(roots[1].getPath(), session.getDefaultStorage());

        openDownloadsTab();
        activity.findViewById(R.id.menu_settings_btn).performClick();
        until("the storage settings", () -> shown(activity.findViewById(R.id.internalCard)));
        // Each triple holds the free-space text id, the usage bar id and the index of the matching
        // root in roots.
        for (int[] ids : new int[][]{{R.id.internalfreeSpaceTxt, R.id.internalProgress, 0}, {R.id.externalfreeSpaceTxt, R.id.externalProgress, 1}}) {
            String free = ((TextView) activity.findViewById(ids[0])).getText().toString();
            // The free-space text must begin with the screen's fixed label and end with its unit.
            assertTrue(free, free.startsWith("فضای آزاد: ") && free.endsWith("مگابایت"));
            RoundCornerProgressBar used = activity.findViewById(ids[1]);
            File root = roots[ids[2]];
            // The bar's maximum is the root's total space and its progress is the used space; the
            // tolerance of 0.1 % of the total allows for the bar storing floats.
            assertEquals(root.getTotalSpace(), used.getMax(), root.getTotalSpace() / 1000f);
            assertEquals(root.getTotalSpace() - root.getFreeSpace(), used.getProgress(), root.getTotalSpace() / 1000f);
        }
        assertTrue(shown(activity.findViewById(R.id.ic_check_external)));
        assertFalse(shown(activity.findViewById(R.id.ic_check_internal)));

        // Tapping the internal card switches the session's storage to roots[0] and moves the check
        // mark to that card.
        activity.findViewById(R.id.internalCard).performClick();
        idle();
        assertEquals(roots[0].getPath(), session.getDefaultStorage());
        assertTrue(shown(activity.findViewById(R.id.ic_check_internal)));
        assertFalse(shown(activity.findViewById(R.id.ic_check_external)));

        startDownload(104, "1080p", "m104-1080p.mp4");
        File file = new File(roots[0], "104/1080p.mp4");
        // The next download must land under the newly chosen root, and nothing may be created
        // under the root used before.
        until("the download on the chosen root", file::exists);
        assertFalse(new File(roots[1], "104").exists());
    }
}
