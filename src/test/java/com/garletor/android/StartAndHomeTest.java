/*
 * Robolectric tests that start MainActivity against the test server and check what the user sees
 * first: the security-question gate, the five bottom tabs and their back history, the home
 * showcase rows for movies and series, the watched row, the no-internet panel, the update checks,
 * launch intents, the exit dialog, and tab stacks across recreation. The tests use the `activity`,
 * `controller`, `session` and `server` fields inherited from AppTestBase. `startApp` or
 * `startWith` sets those fields, and every helper here then reads the current `activity`. The
 * `layout` helper must run before reading list items, because a RecyclerView only creates item
 * views while it is laid out.
 */
package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Entities.GenresTable;
import com.garletor.android.Entities.VitrinTable;
import com.garletor.android.Entities.VitrinTable_;
import com.garletor.android.Entities.WatchTable;
import com.garletor.android.Services.DownloadService;
import com.garletor.android.Services.MyFireBaseMessagingService;
import com.garletor.android.app.AppController;
import com.garletor.android.view.Activity.FinisherActivity;
import com.garletor.android.view.Activity.ForceUpdateActivity;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Dialogs.LogOutDialog;
import com.garletor.android.view.Fragment.BlogFragment;
import com.garletor.android.view.Fragment.CategoryFragment;
import com.garletor.android.view.Fragment.DownloadFragment;
import com.garletor.android.view.Fragment.MovieDetailFragment;
import com.garletor.android.view.Fragment.NotificationFragment;
import com.garletor.android.view.Fragment.ProfileFragment;
import com.garletor.android.view.Fragment.SearchFragment;
import com.garletor.android.view.Fragment.SingleBlogFragment;
import com.garletor.android.view.Fragment.SupportFragment;
import com.garletor.android.view.Fragment.VitrinFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.objectbox.Box;

public class StartAndHomeTest extends AppTestBase {

    /**
     * Types the answer into the security field and taps submit. It then idles so the click's
     * effects have settled before the caller asserts on them.
     */
    private void answer(String text) {
        ((EditText) activity.findViewById(R.id.security_et)).setText(text);
        activity.findViewById(R.id.security_submit).performClick();
        idle();
    }

    /**
     * Builds MainActivity with the given intent and runs it through setup, which covers create,
     * start, resume and visible. It stores both `controller` and `activity` so every later helper
     * targets this new instance.
     */
    private MainActivity startWith(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Destroys the running activity before starting a new one, so the next start builds its home
     * again from what is stored at that moment.
     */
    private void restartApp() {
        controller.pause().stop().destroy();
        startApp();
    }

    private Fragment shown() {
        // Returns the fragment on top of the selected tab's stack, which is what the user
        // currently sees.
        return activity.fragNavController.getCurrentFrag();
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.bottom_tab_layout);
    }

    private void tapTab(int position) {
        // Clicks the tab's own view instead of selecting it in code, so the tap goes through the
        // same listener a user's touch would.
        tabs().getTabAt(position).view.performClick();
        idle();
    }

    private void layout() {
        // RecyclerView creates item views only during layout, so `findViewByPosition` returns null
        // for every position until the decor view has been measured and laid out at this 1080x1920
        // size.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private VitrinFragment home() {
        // Throws ClassCastException if anything other than the home is on top. Callers use it only
        // while the home is shown.
        return (VitrinFragment) shown();
    }

    /** The home's row views (children of main_vitrin_layout). */
    private ViewGroup rows() {
        return home().mainVitrinLayout;
    }

    private static TextView findText(View view, String text) {
        // Depth-first search that checks a view before its children, and children in index order.
        // It returns the first TextView whose text equals `text` exactly, or null if none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<RecyclerView> rowLists() {
        List<RecyclerView> lists = new ArrayList<>();
        // Keeps only the RecyclerView children, in order. Headers and the banner image are
        // skipped, so index 0 is the first list row, not the first child.
        for (int i = 0; i < rows().getChildCount(); i++) {
            if (rows().getChildAt(i) instanceof RecyclerView) lists.add((RecyclerView) rows().getChildAt(i));
        }
        return lists;
    }

    private void waitForRow(String title) {
        // The `instanceof` check comes first so `rows()` is only reached when its cast to
        // VitrinFragment cannot fail.
        waitUntil("the row " + title, () -> shown() instanceof VitrinFragment && findText(rows(), title) != null);
    }

    private Dialog latestShownDialog() {
        // The latest dialog stays recorded even after it is dismissed, so a dialog that is no
        // longer showing is reported as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void tapItem(RecyclerView list, int position) {
        // Without this layout pass, `findViewByPosition` returns null and the click below throws
        // NullPointerException.
        layout();
        list.getLayoutManager().findViewByPosition(position).performClick();
        idle();
    }

    @Test
    public void startSetsUpTheAppAndShowsFiveTabsWithTheHomeFirst() {
        // The flag is set before start so the security gate is skipped and the tabs are usable at
        // once.
        session.setHasAnsweredSecurityQuestion(true);
        startApp();

        AppController app = AppController.getInstance();
        assertSame(app, activity.getApplication());
        // The app leaves the default locale's language as English after start.
        assertEquals("en", Locale.getDefault().getLanguage());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(app.boxStore);
        assertNotNull(app.downloadManager);
        assertSame(MainActivity.class, CustomActivityOnCrash.getConfig().getRestartActivityClass());

        // Titles are listed in tab index order. The home, "ویترین", is index 4, and that is the
        // tab selected at start.
        String[] titles = {"بلاگ", "دانلود من", "جستجو", "پروفایل", "ویترین"};
        assertEquals(5, tabs().getTabCount());
        for (int i = 0; i < 5; i++) {
            View tab = tabs().getTabAt(i).getCustomView();
            TextView title = tab.findViewById(R.id.tab_title);
            assertEquals(titles[i], title.getText().toString());
            assertNotNull(((ImageView) tab.findViewById(R.id.tab_icon)).getDrawable());
            assertSame(TypefaceUtils.load(activity.getAssets(), "iranyekan.ttf"), title.getTypeface());
        }
        assertTrue(shown() instanceof VitrinFragment);
        assertEquals(4, tabs().getSelectedTabPosition());

        // Builds the history home → blog → search, which the back presses below unwind one step at
        // a time.
        tapTab(0);
        assertTrue(shown() instanceof BlogFragment);
        tapTab(2);
        assertTrue(shown() instanceof SearchFragment);

        // back walks the tab history, and the tab bar follows
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof BlogFragment);
        assertEquals(0, tabs().getSelectedTabPosition());
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof VitrinFragment);
        assertEquals(4, tabs().getSelectedTabPosition());
        // After walking back to the home, selecting search again still switches to it.
        tapTab(2);
        assertTrue(shown() instanceof SearchFragment);
    }

    @Test
    public void securityQuestionKeepsTheAppClosedUntilAnsweredWithTheExpectedWord() {
        // Without the stored flag, the question layout is shown and the tab bar is GONE until a
        // correct answer is given.
        startApp();
        View tabs = activity.findViewById(R.id.bottom_tab_layout);
        View question = activity.findViewById(R.id.security_layout);
        assertEquals(View.GONE, tabs.getVisibility());
        assertTrue(shown(question));

        // Neither an empty nor a wrong answer opens the app or sets the session flag.
        answer("");
        answer("Yalda");
        assertTrue(shown(question));
        assertFalse(session.hasAnsweredSecurityQuestion());

        // The expected word padded with spaces is still accepted, so the surrounding whitespace is
        // not compared.
        answer("  Norooz ");
        assertFalse(shown(question));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(session.hasAnsweredSecurityQuestion());
    }

    @Test
    public void homeShowsTheServersShowcaseForMoviesAndSeriesAndOpensWhatIsTapped() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        waitForRow("برترین‌ها");
        Box<VitrinTable> vitrinBox = AppController.getInstance().getBoxStore().boxFor(VitrinTable.class);
        // Movie showcase sections are stored with `vitrin_type` 100. Four of them are expected
        // here, against three of type 200 for series below.
        assertEquals(4, vitrinBox.query().equal(VitrinTable_.vitrin_type, 100).build().count());
        // the genres section follows "برترین‌ها" and is stored without movie ids of its own
        assertEquals("", vitrinBox.query().equal(VitrinTable_.vitrin_type, 100).equal(VitrinTable_.type, "genres").build().findFirst().items);
        assertNotNull(findText(rows(), "جدیدترین فیلم‌ها"));
        assertNotNull(findText(rows(), "ژانرها"));
        List<RecyclerView> lists = rowLists();
        // Three lists are expected: the first section's movies (4 items), a second movie row, and
        // the genres row, whose size matches the stored GenresTable count.
        assertEquals(3, lists.size());
        assertEquals(4, lists.get(0).getAdapter().getItemCount());
        assertEquals(AppController.getInstance().getBoxStore().boxFor(GenresTable.class).count(),
                lists.get(2).getAdapter().getItemCount());
        assertTrue(lists.get(2).getAdapter().getItemCount() > 0);
        // a quality of one word once "BluRay " is dropped (103: "BluRay 720p") shows that word
        layout();
        assertEquals("720p", ((TextView) lists.get(1).getLayoutManager().findViewByPosition(0).findViewById(R.id.quality)).getText().toString());

        // the banner links to movie 101
        assertTrue(rows().getChildAt(1) instanceof ImageView);
        rows().getChildAt(1).performClick();
        idle();
        // The fragment opened by the banner carries the movie's id in its "post_id" argument.
        assertEquals(101, shown().getArguments().getInt("post_id"));
        activity.onBackPressed();
        idle();

        // The first item of the first list row is movie 104, so the list keeps the order the
        // section lists its ids in.
        tapItem(rowLists().get(0), 0);
        assertTrue(shown() instanceof MovieDetailFragment);
        assertEquals(104, shown().getArguments().getInt("post_id"));
        activity.onBackPressed();
        idle();

        ((View) findText(rows(), "برترین‌ها").getParent()).findViewById(R.id.all_txt).performClick();
        idle();
        assertTrue(shown() instanceof CategoryFragment);
        // The "all" link of a section passes the section's stored ids as one '-'-joined string,
        // here "103-101".
        assertEquals("103-101", shown().getArguments().getString("movie_ids"));
        activity.onBackPressed();
        idle();

        // the series tab loads its own showcase
        home().tabLayout.getChildAt(0).performClick();
        // `idleFor` advances the main looper's clock by 300 ms, so delayed work posted by the tab
        // switch runs too. A plain idle only runs work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForRow("سریال‌های جدید");
        assertEquals(3, vitrinBox.query().equal(VitrinTable_.vitrin_type, 200).build().count());
        // The movie rows are removed when the series showcase replaces them.
        assertNull(findText(rows(), "برترین‌ها"));
        tapItem(rowLists().get(0), 0);
        assertEquals(201, shown().getArguments().getInt("post_id"));
        // Series items open the detail screen with "post_type" set to "tv" as well as their id.
        assertEquals("tv", shown().getArguments().getString("post_type"));
    }

    @Test
    public void watchedRowNeedsFiveWatchedTitlesOfTheShownType() {
        session.setHasAnsweredSecurityQuestion(true);
        Box<WatchTable> watchBox = AppController.getInstance().getBoxStore().boxFor(WatchTable.class);
        // Ids above 200 are stored as "tv", so this gives four watched movies and one watched
        // series. That is not enough for the movie row.
        for (int id : new int[]{101, 102, 103, 104, 201}) {
            WatchTable watch = new WatchTable();
            watch.setPost_id(id);
            watch.setType(id > 200 ? "tv" : "movie");
            watchBox.put(watch);
        }
        startApp();
        waitForRow("برترین‌ها");
        assertNull(findText(rows(), "قبلا دیدی"));

        // a fifth watched movie (no longer stored here, so it is left out of the row)
        WatchTable watch = new WatchTable();
        // A fifth watched movie makes five of the shown type, which brings the row in.
        watch.setPost_id(105);
        watch.setType("movie");
        watchBox.put(watch);
        // Restarting is needed because the rows are built when the home starts, not when the watch
        // box changes.
        restartApp();
        waitForRow("برترین‌ها");
        TextView header = findText(rows(), "قبلا دیدی");
        assertNotNull(header);
        // The header sits at child 5 and its list at child 7 of the row container.
        assertEquals(5, rows().indexOfChild((View) header.getParent()));
        RecyclerView watched = (RecyclerView) rows().getChildAt(7);
        // The number of watched titles decides whether the row appears, while the list holds only
        // titles found in storage: five watched, four shown.
        assertEquals(4, watched.getAdapter().getItemCount());
        tapItem(watched, 0);
        // The first item is 101, the first of the watched ids put into the box.
        assertEquals(101, shown().getArguments().getInt("post_id"));
    }

    @Test
    public void homeShowsTheNoInternetPanelWhileTheServerIsDownAndRetryLoadsIt() {
        session.setHasAnsweredSecurityQuestion(true);
        // The server is down before the first request, so the home's load fails from the start.
        server.setDown(true);
        startApp();
        View panel = activity.findViewById(R.id.no_internet_layout);
        waitUntil("the no-internet panel", () -> shown(panel));
        assertNull(findText(rows(), "برترین‌ها"));

        server.setDown(false);
        // Retry sends the request again once the server is back, and the rows replace the panel.
        activity.findViewById(R.id.retry_txt).performClick();
        waitForRow("برترین‌ها");
        assertFalse(shown(panel));
    }

    @Test
    public void updateCheckOffersANewerVersionAndForcesAMinimumAboveThisOne() {
        // With these versions the app offers an optional update. It keeps running and the dialog's
        // "yes" opens the server's URL in a browser.
        server.setVersions(68, 70);
        startApp();
        waitUntil("the update dialog", () -> latestShownDialog() != null
                && latestShownDialog().findViewById(R.id.content_text) != null);
        Dialog dialog = latestShownDialog();
        assertEquals("نسخه جدید برنامه آماده است.", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(server.apiUrl(), site.getDataString());
        assertFalse(activity.isFinishing());
        // The first activity is destroyed before the second start, so only the new one reacts to
        // the forced versions.
        controller.pause().stop().destroy();

        server.setVersions(70, 70);
        startApp();
        // With these versions the update is forced: the activity finishes and starts
        // ForceUpdateActivity.
        waitUntil("the forced update", activity::isFinishing);
        assertEquals(ForceUpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushedForceUpdateClosesTheAppAtTheNextStartWhenTheServerCannotAnswer() {
        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com")
                .addData("status", "force_update").addData("min_version", "70").build());
        // With the server down, the stored push is the only source of the minimum version, and it
        // alone forces the update at start.
        server.setDown(true);
        startApp();
        waitUntil("the forced update", activity::isFinishing);
        assertEquals(ForceUpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startRefreshesTheProfileOfALoggedInUser() throws Exception {
        // A nanoTime suffix gives each run a new address, so registration does not clash with
        // accounts from earlier runs.
        String email = registerUser("start" + System.nanoTime() + "@example.com", "Nasrin");
        server.grantVip(email, 12);
        // Only the login cookie is stored before start. VIP status, email and display name must
        // all come from the refresh that start performs.
        session.setLoginCookie(loginCookie(email, PASSWORD));

        startApp();
        waitUntil("the profile", () -> session.getVipDays() == 12);
        assertTrue(session.isVip());
        assertEquals(email, session.getEMAIL());
        assertEquals("Nasrin", session.getDisplayName());
    }

    @Test
    public void launchIntentsOpenTheirScreens() throws Exception {
        session.setHasAnsweredSecurityQuestion(true);
        // Each case copies this base intent, so extras from one case never carry into the next.
        Intent main = new Intent(Intent.ACTION_MAIN);

        // A "movie:" link opens the detail screen for that id with "post_type" "movie".
        startWith(new Intent(main).putExtra("link", "movie:102"));
        assertTrue(shown() instanceof MovieDetailFragment);
        assertEquals(102, shown().getArguments().getInt("post_id"));
        assertEquals("movie", shown().getArguments().getString("post_type"));
        // a recreated screen keeps the one detail screen the link opened
        controller.recreate();
        activity = controller.get();
        idle();
        // One back press from the detail screen reaches the home, so the link added a single
        // screen on top of it.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof VitrinFragment);

        // a notification tapped while the app runs
        controller.newIntent(new Intent(main).putExtra("link", "blog:7"));
        // A new intent to the running activity is handled through posted work, so the clock is
        // advanced instead of only idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shown() instanceof SingleBlogFragment);
        assertEquals(7, shown().getArguments().getInt("post_id"));
        controller.pause().stop().destroy();

        // A link that is a web address is handed to a browser through ACTION_VIEW instead of
        // opening a screen.
        startWith(new Intent(main).putExtra("link", "https://example.com/news"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.com/news"), web.getData());
        controller.pause().stop().destroy();

        // the platform's part in binding: DownloadFragment gets the running DownloadService's own binder
        DownloadService downloads = Robolectric.setupService(DownloadService.class);
        // Binding to DownloadService through the application now returns the running service's
        // binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity.getApplication(), DownloadService.class), downloads.onBind(new Intent()));
        // "wts" 1 opens the downloads screen on tab index 1, and "wts" 2 opens the profile on tab
        // index 3.
        startWith(new Intent(main).putExtra("wts", 1));
        assertTrue(shown() instanceof DownloadFragment);
        assertEquals(1, tabs().getSelectedTabPosition());
        controller.pause().stop().destroy();

        startWith(new Intent(main).putExtra("wts", 2));
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals(3, tabs().getSelectedTabPosition());
        controller.pause().stop().destroy();

        // support is for a logged-in user (others are sent on to feedback)
        session.setLoginCookie(loginCookie("demo@example.com", "demo1234"));
        startWith(new Intent(main).putExtra("wts", 3));
        assertTrue(shown() instanceof SupportFragment);
        assertEquals(3, tabs().getSelectedTabPosition());
        // Support sits on the profile tab's stack, so back returns to the profile.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof ProfileFragment);
    }

    @Test
    public void backAtARootWithNoHistoryAsksBeforeLeaving() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();

        // At the home root with no history, back shows LogOutDialog instead of finishing.
        activity.onBackPressed();
        idle();
        Dialog ask = latestShownDialog();
        assertTrue(ask instanceof LogOutDialog);
        // The dismiss control closes the dialog and leaves the activity running.
        ask.findViewById(R.id.dismissClick).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        ask = latestShownDialog();
        // Confirming starts FinisherActivity with CLEAR_TOP set and finishes this activity.
        ask.findViewById(R.id.submit_card).performClick();
        idle();
        Intent finisher = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinisherActivity.class.getName(), finisher.getComponent().getClassName());
        assertTrue((finisher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabStacksSurviveTheActivityBeingRecreated() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // The notifications button pushes its screen onto the home's stack, so back below returns
        // to the home.
        activity.findViewById(R.id.menu_btn_notif).performClick();
        idle();
        assertTrue(shown() instanceof NotificationFragment);

        // Recreating the activity must restore both the selected tab and its stack of fragments.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(shown() instanceof NotificationFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof VitrinFragment);
        activity.onBackPressed();
        idle();
        assertTrue(latestShownDialog() instanceof LogOutDialog);

        // The exit dialog is dismissed in code so the tab below can be tapped.
        latestShownDialog().dismiss();
        tapTab(2);
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(shown() instanceof SearchFragment);
        assertTrue(tabs().getTabAt(2).isSelected());
    }
}
