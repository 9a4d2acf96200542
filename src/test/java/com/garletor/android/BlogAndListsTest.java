/*
 * Robolectric tests for the blog list and single post, the bookmarks list and the watched list,
 * run against the replacement server that AppTestBase prepares. Each test marks the security
 * question as answered before startApp. It then reaches a screen through a tab, a menu button, a
 * link intent or pushFragment, and waits on public fields of the fragment now on top. Rows are
 * read only after layout() has forced a measure and layout pass on the window, so the list's
 * layout manager has placed them.
 */
package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Entities.BlogTable;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Entities.WatchTable;
import com.garletor.android.app.AppController;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Fragment.BlogFragment;
import com.garletor.android.view.Fragment.BookmarksFragment;
import com.garletor.android.view.Fragment.MovieDetailFragment;
import com.garletor.android.view.Fragment.SingleBlogFragment;
import com.garletor.android.view.Fragment.WatchedFragment;

import org.junit.Test;

import java.time.Duration;

import io.objectbox.Box;

/** The blog (list and single post), the bookmarks list and the watched list. */
public class BlogAndListsTest extends AppTestBase {

    /**
     * The fragment on top of the activity's navigation stack, which each navigation step is
     * checked against.
     */
    private Fragment current() {
        return activity.fragNavController.getCurrentFrag();
    }

    /**
     * Measures and lays out the whole window at a fixed 1080 by 1920 pixels, then runs pending
     * main-thread work, so RecyclerViews bind and position their visible rows.
     */
    private void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * Returns null when the row at that position has not been laid out, for example when it falls
     * below the 1920-pixel height.
     */
    private View row(int recyclerId, int position) {
        layout();
        RecyclerView rv = activity.findViewById(recyclerId);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Box<MovieTable> movieBox() {
        return AppController.getInstance().getBoxStore().boxFor(MovieTable.class);
    }

    /**
     * Looks up a stored movie by its post id. It is null until the app has stored the movie, which
     * is what the waits below poll for.
     */
    private MovieTable movie(int postId) {
        return movieBox().query().equal(MovieTable_.post_id, postId).build().findFirst();
    }

    /**
     * Delivers a new intent carrying a link extra to the running MainActivity, then advances the
     * main looper by 400 ms so the handling, including work posted with a delay up to that time,
     * runs.
     */
    private void openLink(String link) {
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("link", link));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void blogListShowsPostsWithPersianDatesCachesThemAndOpensOne() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // Tab 0 leads to the blog, as the cast just below relies on.
        activity.tabLayout.getTabAt(0).select();
        idle();
        BlogFragment blog = (BlogFragment) current();
        waitUntil("blog posts", () -> blog.blogs.size() == 2);
        // The count of stored BlogTable rows checks that the two listed posts were also cached,
        // not just shown.
        assertEquals(2, AppController.getInstance().getBoxStore().boxFor(BlogTable.class).count());

        View first = row(R.id.blog_recycler, 0);
        assertEquals("چطور فیلم دانلود کنیم", text(first, R.id.title));
        // The post date is shown in the Persian calendar.
        assertEquals("۱۲ اردیبهشت ۱۳۹۹", text(first, R.id.date));

        row(R.id.blog_recycler, 1).performClick();
        idle();
        SingleBlogFragment post = (SingleBlogFragment) current();
        assertEquals("Subtitles in the player", post.title.getText().toString());
        assertEquals("۲۳ خرداد ۱۳۹۹", post.date.getText().toString());
        assertEquals("Pick a subtitle from the list and it is saved next to the film.", post.content.getText().toString().trim());
        waitUntil("post image", () -> post.image.getDrawable() != null);
        // The single post comes from its cached row. Zero requests to the post's own endpoint
        // proves it was not fetched again.
        assertEquals("a cached post is not fetched again", 0, server.requestCount("wp-json/wp/v2/posts/12"));
    }

    @Test
    public void blogListAndSinglePostOfferRetryWhileServerIsDown() {
        server.setDown(true);
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        activity.tabLayout.getTabAt(0).select();
        idle();
        BlogFragment blog = (BlogFragment) current();
        // With the server down, the list load ends in the no-internet panel, and retry_txt is its
        // retry control.
        waitUntil("no-internet panel", () -> shown(blog.noInternetLayout));
        server.setDown(false);
        activity.findViewById(R.id.retry_txt).performClick();
        waitUntil("blog posts after retry", () -> blog.blogs.size() == 2);
        assertFalse(shown(blog.noInternetLayout));

        // a post that is not cached (not in the app's category), opened by a push link
        server.setDown(true);
        // Post 13 is not among the cached list posts, so the detail must fetch it, which fails
        // while the server is down.
        openLink("blog:13");
        SingleBlogFragment post = (SingleBlogFragment) current();
        waitUntil("retry panel", () -> shown(post.retryLayout));
        assertFalse(shown(post.loadingLayout));
        server.setDown(false);
        post.getView().findViewById(R.id.retry_btn).performClick();
        waitUntil("fetched post", () -> "Server news".equals(post.title.getText().toString()));
        assertEquals("۳۰ تیر ۱۳۹۹", post.date.getText().toString());
        assertEquals("Not in the app's category.", post.content.getText().toString().trim());
        assertFalse(shown(post.retryLayout));
        assertFalse(shown(post.loadingLayout));
        // The two list posts plus the fetched post 13 are now stored.
        assertEquals(3, AppController.getInstance().getBoxStore().boxFor(BlogTable.class).count());
    }

    @Test
    public void bookmarksShowLocalAndServerBookmarksIncludingMoviesAlreadyStored() throws Exception {
        // Both bookmarks are toggled through the server's route with the user's cookie before the
        // app starts, so they exist only on the server.
        String cookie = logIn(registerUser("marks1@example.com", ""));
        for (int id : new int[]{101, 102}) {
            serverGet("wp-json/v1/bookmark?action=toggle_bookmark&post_id=" + id + "&cookie=" + enc(cookie));
        }
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        waitUntil("home movies stored", () -> movie(101) != null && movie(102) != null && movie(103) != null);
        // Movie 101 is stored from the home lists but not yet flagged. The bookmarks screen must
        // set the flag from the server's list.
        assertFalse(movie(101).bookmarked);
        // bookmarked on this device only (as the app's bookmark toggle stores it)
        MovieTable local = movie(103);
        local.bookmarked = true;
        // Writing the changed row back with put updates the stored entry, so the flag exists on
        // the device only.
        movieBox().put(local);

        activity.findViewById(R.id.menu_btn_bookmark).performClick();
        idle();
        BookmarksFragment marks = (BookmarksFragment) current();
        waitUntil("server bookmarks merged", () -> marks.bookmarks.size() == 3);
        waitUntil("loading panel hidden", () -> !shown(marks.loadingLayout));
        assertFalse(shown(marks.noResLayout));
        assertTrue(movie(101).bookmarked && movie(102).bookmarked);
        // Compared as a sorted set, so the order in which local and server bookmarks are merged is
        // not asserted.
        java.util.Set<Integer> ids = new java.util.TreeSet<>();
        for (MovieTable m : marks.bookmarks) ids.add(m.getPost_id());
        assertEquals("[101, 102, 103]", ids.toString());
        // Every row, including those merged from the server, must show a title.
        for (int i = 0; i < 3; i++) assertFalse(text(row(R.id.bookmarks_recycler, i), R.id.title).isEmpty());
    }

    @Test
    public void aServerBookmarkOfASeriesNotStoredYetOpensTheSeriesDetailWhichStoresItsTitle() {
        String cookie = logIn(registerUser());
        // Only post 201, a series, is bookmarked, and only on the server.
        serverGet("wp-json/v1/bookmark?action=toggle_bookmark&post_id=201&cookie=" + enc(cookie));
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        activity.findViewById(R.id.menu_btn_bookmark).performClick();
        idle();
        BookmarksFragment marks = (BookmarksFragment) current();
        waitUntil("the server bookmark merged", () -> marks.bookmarks.size() == 1);
        assertFalse(shown(marks.loadingLayout));

        row(R.id.bookmarks_recycler, 0).performClick();
        idle();
        MovieDetailFragment detail = (MovieDetailFragment) current();
        // Two season entries show that the detail fetched the series; its title is then expected
        // in the stored movie row.
        waitUntil("the seasons", () -> detail.seasonsRecycler.getAdapter() != null && detail.seasonsRecycler.getAdapter().getItemCount() == 2);
        assertEquals("Stone Valley", movie(201).getTitle());
    }

    @Test
    public void watchedListShowsMoviesStoredAsWatchedAndOpensTheDetail() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        waitUntil("home movies stored", () -> movie(101) != null && movie(102) != null);
        Box<WatchTable> watchBox = AppController.getInstance().getBoxStore().boxFor(WatchTable.class);
        // Stored in the order 102 then 101; the list is expected to show them in that order.
        for (int id : new int[]{102, 101}) {
            WatchTable w = new WatchTable();
            w.setPost_id(id);
            w.setType("movie");
            watchBox.put(w);
        }

        activity.pushFragment(new WatchedFragment());
        idle();
        WatchedFragment watched = (WatchedFragment) current();
        // Asserted right after idle, without waitUntil, so the list must come from local rows
        // alone.
        assertEquals(2, watched.movies.size());
        assertEquals(movie(102).getTitle(), text(row(R.id.bookmarks_recycler, 0), R.id.title));
        assertEquals(movie(101).getTitle(), text(row(R.id.bookmarks_recycler, 1), R.id.title));

        row(R.id.bookmarks_recycler, 1).performClick();
        idle();
        assertTrue(current() instanceof MovieDetailFragment);
        // The second row is 101, and that id must reach the detail as its post_id argument.
        assertEquals(101, current().getArguments().getInt("post_id"));
    }
}
