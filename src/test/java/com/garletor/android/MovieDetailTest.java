/*
 * Drives MovieDetailFragment in a Robolectric-hosted app backed by the test server. Each test
 * starts the app, and sometimes registers and logs in a user first. It then pushes the detail
 * fragment onto the activity's navigation stack and checks the fragment's views, the activities,
 * services and dialogs it starts, and what the server recorded. A listener added before each test
 * to the app's Volley queue tracks the requests that are queued and not yet finished, so settle
 * can wait until the app's network work is over before any assertion. Helpers lay out recycler
 * rows on demand, read texts out of layouts and compare icons by drawing both drawables into
 * bitmaps.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.garletor.android.Entities.LinksTable;
import com.garletor.android.TOs.EpisodesListItem;
import com.garletor.android.app.AppController;
import com.garletor.android.view.Activity.PlayerActivity;
import com.garletor.android.view.Dialogs.PleaseBuyDialog;
import com.garletor.android.view.Dialogs.VipDialog;
import com.garletor.android.view.Fragment.BuyPackageFragment;
import com.garletor.android.view.Fragment.LightQualityChooserFragment;
import com.garletor.android.view.Fragment.MovieDetailFragment;
import com.garletor.android.view.Fragment.ProfileFragment;
import com.garletor.android.Services.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Movie and series detail (MovieDetailFragment), opened as the lists open it, against the replacement server. */
public class MovieDetailTest extends AppTestBase {

    /**
     * Route of the detail request, used to count how often the app asked the server for a post.
     */
    private static final String DETAIL = "wp-json/v1/post_detail";
    /**
     * Requests queued by the app and not yet finished; settle waits until this set is empty. A
     * concurrent set is used because Volley's events need not arrive on the test thread.
     */
    private final Set<Request<?>> pending = ConcurrentHashMap.newKeySet();

    @Before
    public void watchRequests() {
        session.setHasAnsweredSecurityQuestion(true);
        // Registered before each test, so only requests queued from here on are tracked; a request
        // leaves the set only on its finished event.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.add(request);
            else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.remove(request);
        });
    }

    // ------------------------------------------------------------------------------------------ jobs

    @Test
    public void aMovieShowsWhatTheServerHoldsForIt() {
        startApp();
        MovieDetailFragment f = open(101, "movie");

        assertEquals("The Silent Harbor (2019)", f.titleText.getText().toString());
        assertEquals("درام", f.genresText.getText().toString());
        assertEquals("7.8/10 (15400 votes) - EN", f.ratingText.getText().toString());
        assertEquals("A lighthouse keeper finds a letter that changes his quiet life.", f.summaryText.getText().toString().trim());
        // The right layout holds a heading followed by one line per actor; the left layout holds
        // heading and name pairs, so a name listed under two roles appears twice.
        assertEquals(List.of("بازیگران", "Anna Berg", "Tomas Lind"), texts(f.rightLinear));
        assertEquals(List.of("کارگردان", "Mira Holt", "نویسندگان", "Mira Holt", "آهنگساز", "Jon Sand"), texts(f.leftLinear));
        assertEquals("برنده 2 جایزه، نامزد 3 جایزه", f.awardsText.getText().toString());
        // For a movie the rank line stays hidden; the series test below expects it filled in
        // instead.
        assertEquals(View.GONE, f.imdbText.getVisibility());
        assertEquals(2, f.commentsRecycler.getAdapter().getItemCount());
        assertEquals(View.GONE, f.noCommentLayout.getVisibility());
        // The summary, play button and comment box are checked only after the main looper's clock
        // has moved 400 ms, as they are not shown at once.
        later(400);
        assertTrue(shown(f.summaryText) && shown(f.buttonLayout) && shown(f.newCommentLayout));
    }

    @Test
    public void aSeriesShowsItsSeasonsAndEachSeasonsEpisodes() {
        startApp();
        MovieDetailFragment f = open(201, "tv");

        // For a series the rank line is shown, and the download button is hidden because downloads
        // go through the episode rows.
        assertEquals("رتبه 35 از 250  سریال برتر", f.imdbText.getText().toString());
        assertEquals(View.GONE, f.downloadButton.getVisibility());
        assertEquals(2, f.seasonsRecycler.getAdapter().getItemCount());
        waitUntil("episodes of the last season", () -> f.episodes.size() == 2);
        // With seasons 1 and 2 the last one is selected by default and its episodes are loaded
        // first.
        assertEquals(2, f.selectedSeason);
        assertEquals(List.of("Episode 01 720p", "Episode 02 720p"), episodes(f));

        // Tapping the first season row makes the fragment load that season's episodes in place of
        // the current ones.
        clickRow(f.seasonsRecycler, 0);
        waitUntil("episodes of season 1", () -> f.selectedSeason == 1 && f.episodes.size() == 2);
        // An episode offered in two qualities shows them joined by ", ", as in "Episode 01 720p,
        // 720p".
        assertEquals(List.of("Episode 01 720p, 720p", "Episode 02 720p"), episodes(f));

        // a series whose seasons are 2 and 3
        activity.onBackPressed();
        // Post 202 has two season rows, but the selected season is 3, the number of the last
        // season and not the row count.
        MovieDetailFragment g = open(202, "tv");
        waitUntil("episodes of the last season", () -> g.episodes.size() > 0);
        assertEquals(3, g.selectedSeason);
        assertEquals(List.of("Episode 01 720p"), episodes(g));
    }

    @Test
    public void aCachedMovieShowsAtOnceAndRefreshesFromTheServer() {
        String email = registerUser();
        String cookie = logIn(email);
        startApp();
        // A user id other than 0 shows that the profile request has come back, so the session is
        // complete before the detail is opened.
        waitUntil("the profile refresh", () -> session.getUserId() != 0);
        // The first visit stores post 102 locally; the later visit reads that stored row first.
        open(102, "movie");
        activity.onBackPressed();
        idle();
        // bookmarked elsewhere (as a long press on a list does), so the next answer differs from the stored row
        serverGet("wp-json/v1/bookmark?action=toggle_bookmark&post_id=102&cookie=" + enc(cookie));

        MovieDetailFragment f;
        // The detail request count is taken before the second visit, so exactly one more request
        // is expected after it.
        int asked = server.requestCount(DETAIL);
        // While the server is locked, whatever the fragment shows can only come from the stored
        // row.
        synchronized (server) { // the server answers no route while the test holds it
            activity.pushFragment(MovieDetailFragment.newInstance(102, "movie"));
            idle();
            f = current();
            assertEquals("Red Horizon (2021)", f.titleText.getText().toString());
            assertEquals(List.of("بازیگران", "Leo Brant", "Kia Moss"), texts(f.rightLinear));
            // The stored row predates the server-side toggle, so it still says not bookmarked, and
            // with stored data on hand no loading layout is shown.
            assertFalse(f.movie.isBookmarked());
            assertFalse(shown(f.loadingLayout));
        }
        // Releasing the lock lets the refresh request be answered; settle then waits for the app
        // to handle it.
        settle();
        assertEquals(asked + 1, server.requestCount(DETAIL));
        // The refreshed answer carries the bookmark set on the server, and the button's icon
        // follows it.
        assertTrue(f.movie.isBookmarked());
        assertTrue(showsIcon(f.bookmarkButton, R.drawable.yek_bookmark_checked_icon));
    }

    @Test
    public void bookmarkIsToggledOnTheServerAndTheIconFlips() {
        String email = registerUser();
        logIn(email);
        startApp();
        MovieDetailFragment f = open(103, "movie");
        assertTrue(showsIcon(f.bookmarkButton, R.drawable.yek_bookmark_icon));

        f.bookmarkButton.performClick();
        settle();
        // The toggle is checked on the server's side as well as on the icon.
        assertTrue(server.isBookmarked(email, 103));
        assertTrue(showsIcon(f.bookmarkButton, R.drawable.yek_bookmark_checked_icon));
        // Checking both icons makes the test fail if the checked and unchecked drawables happen to
        // draw the same pixels.
        assertFalse(showsIcon(f.bookmarkButton, R.drawable.yek_bookmark_icon));
    }

    @Test
    public void aCommentIsRefusedWhenEmptyAndOtherwiseHeldForModeration() {
        String email = registerUser();
        logIn(email);
        startApp();
        MovieDetailFragment f = open(104, "movie");
        // The comment request count before any send, so it can be shown that the empty comment
        // sent nothing.
        int sent = server.requestCount("api/user/post_comment");

        // A comment of spaces only counts as empty and is refused with a toast, without a request.
        f.commentEditText.setText("   ");
        f.commentSendButton.performClick();
        settle();
        assertEquals("نظر خالی که نمیشه!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requestCount("api/user/post_comment"));

        // The user's email makes the text unique, so heldComment finds this test's comment and no
        // other.
        String text = "A quiet film " + email;
        f.commentEditText.setText(text);
        f.commentSendButton.performClick();
        settle();
        assertTrue(heldComment(104, text));
        // After a successful send the comment box is cleared and the user is told the comment
        // awaits approval.
        assertEquals("", f.commentEditText.getText().toString());
        assertEquals("نظر شما ثبت شد و پس از تایید نمایش داده می شود", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWritesTheCoverCardAndSharesItThroughTheAppsFileProvider() throws Exception {
        startApp();
        MovieDetailFragment f = open(101, "movie");

        f.shareButton.performClick();
        // One-element array as a holder the lambda can write to; the waited-for intent is kept in
        // it.
        Intent[] chooser = new Intent[1];
        waitUntil("the share chooser", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the actual send intent, which carries a PNG stream and a text
        // beginning with the title.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The Silent Harbor (2019)"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garletor.android.provider", uri.getAuthority());
        // The card is written as share.png in the app's external files folder and shared through
        // the provider's content URI.
        assertTrue(new File(activity.getExternalFilesDir(null), "share.png").isFile());
        // Reading back through the content resolver checks that the URI resolves to the written
        // file, a 1200 by 1200 picture.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap card = BitmapFactory.decodeStream(in);
            assertEquals(1200, card.getWidth());
            assertEquals(1200, card.getHeight());
        }
    }

    @Test
    public void aUserWithoutVipDaysIsAskedToBuyButStillPlaysAndGetsNoDownload() {
        String email = registerUser();
        logIn(email);
        startApp();
        MovieDetailFragment f = open(101, "movie");

        // Without VIP days, play first shows the please-buy dialog.
        f.buttonLayout.performClick();
        Dialog buy = latestDialog(PleaseBuyDialog.class);
        // The dialog's submit card closes it and opens the package purchase screen; back returns
        // to the very same detail fragment.
        buy.findViewById(R.id.submit_card).performClick();
        idle();
        assertFalse(buy.isShowing());
        assertTrue(activity.fragNavController.getCurrentFrag() instanceof BuyPackageFragment);
        activity.onBackPressed();
        idle();
        assertSame(f, current());

        f.buttonLayout.performClick();
        // Dismissing the dialog still starts the player for this movie, without a file_path extra,
        // so it is not playing a downloaded file.
        latestDialog(PleaseBuyDialog.class).findViewById(R.id.dismissClick).performClick();
        idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("movie_id", 0));
        assertFalse(play.hasExtra("file_path"));

        // Choosing a quality and starting a download opens the VIP dialog instead, closes the
        // quality chooser and starts no service.
        f.downloadButton.performClick();
        clickRow(f.qualityRecycler, 0);
        f.startDownloadText.performClick();
        idle();
        latestDialog(VipDialog.class);
        assertEquals(View.GONE, f.qualityChooserLayout.getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aVipUserDownloadsTheLinkChosenInTheQualityChooserOfThisMovieOnly() {
        String email = registerUser();
        // The server gives the user 30 VIP days, and the test waits until the profile brings them
        // into the session.
        server.grantVip(email, 30);
        logIn(email);
        startApp();
        waitUntil("VIP days from the profile", () -> session.getVipDays() == 30);
        // Post 102 is opened first so that stored links of another post exist; the chooser of 101
        // must still list only 101's links.
        open(102, "movie"); // stores 102's links, among them one of type 4
        activity.onBackPressed();
        idle();
        MovieDetailFragment f = open(101, "movie");

        f.downloadButton.performClick();
        assertEquals(View.VISIBLE, f.qualityChooserLayout.getVisibility());
        // Each link is shown as its quality and file name, and the tabs switch between the dubbed
        // link and the two others.
        assertEquals(List.of("1080p m101-1080p.mp4", "720p m101-720p.mp4"), links(f.links));
        f.qualityTabLayout.getChildAt(0).performClick();
        assertEquals(List.of("720p m101-720p-dub.mp4"), links(f.links));
        f.qualityTabLayout.getChildAt(1).performClick();
        assertEquals(List.of("1080p m101-1080p.mp4", "720p m101-720p.mp4"), links(f.links));

        f.qualityTabLayout.getChildAt(0).performClick();
        // With the first tab selected, row 0 is the dubbed 720p link, which the download must use.
        clickRow(f.qualityRecycler, 0);
        f.startDownloadText.performClick();
        Intent dl = nextService();
        assertEquals(DownloadService.class.getName(), dl.getComponent().getClassName());
        assertEquals(101, dl.getIntExtra("post_id", 0));
        assertEquals("movie", dl.getStringExtra("post_type"));
        // The service gets the link's full URL built on the server's API address, including its
        // query.
        assertEquals(server.apiUrl() + "media/m101-720p-dub.mp4?k=1", dl.getStringExtra("url"));
        assertEquals("720p", dl.getStringExtra("quality"));
        assertEquals("The Silent Harbor", dl.getStringExtra("title"));
        // For a movie the season is 0, and the episode and pass phrase are empty.
        assertEquals(0, dl.getIntExtra("season", -1));
        assertEquals("", dl.getStringExtra("episode"));
        assertEquals("", dl.getStringExtra("pass_phrase"));
        assertEquals(View.GONE, f.qualityChooserLayout.getVisibility());
    }

    @Test
    public void aVipUserPlaysAndDownloadsAnEpisodeWithTheEpisodesOwnValues() {
        String email = registerUser();
        server.grantVip(email, 30);
        logIn(email);
        startApp();
        waitUntil("VIP days from the profile", () -> session.getVipDays() == 30);
        MovieDetailFragment f = open(201, "tv");
        waitUntil("episodes", () -> f.episodes.size() == 2);

        // Row 0 of the episodes list, taken after the default season 2 has loaded.
        RecyclerView.ViewHolder row = row(f.episodesRecycler, 0);
        row.itemView.findViewById(R.id.play).performClick();
        idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(201, play.getIntExtra("movie_id", 0));
        // The player intent carries the selected season and the episode's own number as text.
        assertEquals(2, play.getIntExtra("season", 0));
        assertEquals("01", play.getStringExtra("episode"));

        row.itemView.findViewById(R.id.download).performClick();
        idle();
        // Downloading an episode opens the light quality chooser as a fragment under this tag
        // instead of the detail's own chooser.
        LightQualityChooserFragment chooser = (LightQualityChooserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("quality_chooser_fragment");
        assertNotNull(chooser);
        // Picking a quality in that chooser starts the download at once, without a separate start
        // button.
        clickRow(chooser.qualityRecycler, 0);
        Intent dl = nextService();
        assertEquals(201, dl.getIntExtra("post_id", 0));
        assertEquals("tv", dl.getStringExtra("post_type"));
        assertEquals(server.apiUrl() + "media/s201-s2e01-720p.mkv?k=1", dl.getStringExtra("url"));
        assertEquals("720p", dl.getStringExtra("quality"));
        assertEquals(2, dl.getIntExtra("season", 0));
        assertEquals("01", dl.getStringExtra("episode"));
        // The episode's own pass phrase is passed to the service; for a movie it was empty.
        assertEquals("sv-s2e01", dl.getStringExtra("pass_phrase"));
    }

    // ----------------------------------------------------------------------------- rules and errors

    @Test
    public void aDownloadThatDoesNotFitTheStorageIsNotStarted() {
        String email = registerUser();
        server.grantVip(email, 30);
        logIn(email);
        startApp();
        MovieDetailFragment f = open(104, "movie");
        // The counts are registered for the default storage path the download would write to, so
        // the free-space check sees them.
        ShadowStatFs.registerStats(session.getDefaultStorage(), 100, 1, 1); // 4 KB free, the file is 256 KB

        f.downloadButton.performClick();
        clickRow(f.qualityRecycler, 0);
        f.startDownloadText.performClick();
        // The refusal comes as a bottom sheet whose title says there is not enough space, and no
        // download service is started.
        waitUntil("the not-enough-space sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        TextView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_title);
        assertEquals("فضای کافی برای شروع دانلود موجود نیست", sheet.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void withoutAValidSessionBookmarkPlayAndCommentSendToLogIn() {
        startApp();
        open(101, "movie");
        // With no session, bookmark, play and comment send each open the profile (login) screen.
        for (int button : new int[]{R.id.menu_btn_bookmark, R.id.btn_layout, R.id.comment_send_btn}) {
            click(button);
            assertTrue(activity.fragNavController.getCurrentFrag() instanceof ProfileFragment);
            // Tab 4 is selected again so that current() is the detail screen for the next click
            // and for the final checks.
            activity.selectTab(4);
            settle();
        }
        // None of the three buttons started the player.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a cookie the server does not know: its answer logs the user out and asks for a login
        for (int button : new int[]{R.id.menu_btn_bookmark, R.id.comment_send_btn}) {
            // A cookie and email are set by hand so the app believes it is logged in until the
            // server's answer says otherwise.
            session.setLoginCookie("expired-cookie");
            session.setEmail("someone@example.com");
            click(button);
            assertFalse(session.isLoggedIn());
            // That answer clears the login state and the cookie before the profile screen is
            // opened.
            assertEquals("", session.getCOOKIE());
            assertTrue(activity.fragNavController.getCurrentFrag() instanceof ProfileFragment);
            activity.selectTab(4);
            settle();
        }
        // Neither the bookmark nor the comment reached the server's state.
        assertFalse(current().movie.isBookmarked());
        assertTrue(server.heldComments().stream().noneMatch(c -> c.get("content").equals("hello")));
    }

    /** Clicks a button of the detail screen now shown, with some comment text typed. */
    private void click(int id) {
        MovieDetailFragment f = current();
        // Text is typed first so the comment send button is not stopped by the empty-comment rule.
        f.commentEditText.setText("hello");
        f.getView().findViewById(id).performClick();
        settle();
    }

    // ---------------------------------------------------------------------------------------- helpers

    /** Opens the detail screen as a tap on a home list does, once the home has loaded. */
    private MovieDetailFragment open(int id, String type) {
        // Earlier requests are settled first, and the home lists are loaded, so the detail screen
        // opens as it would after a tap on a list.
        settle();
        waitForTheHomeLists();
        activity.pushFragment(MovieDetailFragment.newInstance(id, type));
        idle();
        MovieDetailFragment f = current();
        settle();
        // The fragment must have both a movie and its laid-out view, or the opening failed.
        assertTrue("detail of " + id + " shown", f.layoutShown && f.movie != null);
        return f;
    }

    private MovieDetailFragment current() {
        // Casts whatever fragment the navigation shows; callers use it only while the detail
        // screen is on top.
        return (MovieDetailFragment) activity.fragNavController.getCurrentFrag();
    }

    /** Waits until every Volley request the app queued has been answered and handled. */
    private void settle() {
        // Waits for the tracked Volley requests to finish, then runs what their handlers posted to
        // the main looper.
        waitUntil("the app's requests", pending::isEmpty);
        idle();
    }

    private void later(long ms) {
        // Moves the main looper's clock forward, so posts delayed by up to ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextService() {
        Intent[] started = new Intent[1];
        // The service may be started by a callback that comes after the click, so it is waited
        // for.
        waitUntil("a started service", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return started[0];
    }

    private Dialog latestDialog(Class<? extends Dialog> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be of the given type and still showing; the test fails otherwise.
        assertTrue("a " + type.getSimpleName() + " is shown", type.isInstance(d) && d.isShowing());
        return d;
    }

    /**
     * A RecyclerView that was never laid out has no view holders, so it is measured 1080 wide and
     * up to 1920 high, then laid out at its measured height.
     */
    private RecyclerView.ViewHolder row(RecyclerView recycler, int position) {
        if (recycler.findViewHolderForAdapterPosition(position) == null) {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        }
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    private void clickRow(RecyclerView recycler, int position) {
        row(recycler, position).itemView.performClick();
        idle();
    }

    /**
     * Each child must be a TextView, or the cast throws; texts are trimmed before they are
     * compared.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString().trim());
        return out;
    }

    /**
     * Joins each episode's title and quality with a space, as in "Episode 01 720p".
     */
    private static List<String> episodes(MovieDetailFragment f) {
        List<String> out = new ArrayList<>();
        for (EpisodesListItem e : f.episodes) out.add(e.title + " " + e.getQuality());
        return out;
    }

    /**
     * Keeps only the file name of each link: for ".../media/m101-720p.mp4?k=1" it gives
     * "m101-720p.mp4". A link without a '?' after its last '/' makes substring throw.
     */
    private static List<String> links(List<LinksTable> links) {
        List<String> out = new ArrayList<>();
        for (LinksTable l : links) out.add(l.quality + " " + l.link.substring(l.link.lastIndexOf('/') + 1, l.link.indexOf('?')));
        return out;
    }

    /**
     * Draws both drawables at their intrinsic sizes and compares the bitmaps, so the check is on
     * the drawn pixels.
     */
    private static boolean showsIcon(ImageView view, int icon) {
        return pixels(view.getDrawable()).sameAs(pixels(VectorDrawableCompat.create(view.getResources(), icon, null)));
    }

    /**
     * A drawable without an intrinsic size, such as a plain color, gives a width or height of -1,
     * and createBitmap throws.
     */
    private static Bitmap pixels(Drawable d) {
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    /**
     * Searches the server's held comments for one with this post id, compared as text, and exactly
     * this content.
     */
    private boolean heldComment(int postId, String text) {
        for (java.util.Map<String, String> c : server.heldComments()) {
            if (c.get("post_id").equals(String.valueOf(postId)) && c.get("content").equals(text)) return true;
        }
        return false;
    }
}
