/*
 * Exercises the search tab and the long-press previews through the live activity. Searches go
 * through the fragment's own field and button, and results waits by scrolling the list until the
 * fragment reports that paging has ended. A preview is driven by a long click on a card, followed
 * by synthetic move and up events placed over the preview's buttons; that is how play, share and
 * bookmark are chosen. findList walks the view tree to pick a shown, filled RecyclerView by its
 * adapter type. The bookmark tests prepare an account and its cookie on the server before start,
 * then check both the server's state and the toast.
 */
package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Adapter.GenreRecyclerAdapter;
import com.garletor.android.Adapter.MovieSmallRecyclerAdapter;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.app.AppController;
import com.garletor.android.view.Fragment.CategoryFragment;
import com.garletor.android.view.Fragment.MovieDetailFragment;
import com.garletor.android.view.Fragment.ProfileFragment;
import com.garletor.android.view.Fragment.SearchFragment;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.material.tabs.TabLayout;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

import io.objectbox.Box;

/** Search (SearchFragment) and the long-press preview (PeekAndPop) of the search, category and home lists. */
public class SearchAndPeekTest extends AppTestBase {

    /**
     * Searches depth-first in child order. A RecyclerView that is shown, has at least one child
     * and passes the predicate is returned at once. Any other view group has its children
     * searched, and null comes back when nothing matches.
     */
    private static RecyclerView findList(View root, Predicate<RecyclerView> which) {
        if (root instanceof RecyclerView && root.isShown() && ((RecyclerView) root).getChildCount() > 0
                && which.test((RecyclerView) root)) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) root).getChildAt(i), which);
                if (r != null) return r;
            }
        }
        return null;
    }

    private Fragment current() {
        return activity.fragNavController.getCurrentFrag();
    }

    /**
     * Uses select rather than a click; index 2 is the search tab here, and index 4 is used only to
     * leave it.
     */
    private void selectTab(int index) {
        ((TabLayout) activity.findViewById(R.id.bottom_tab_layout)).getTabAt(index).select();
    }

    /**
     * The cast assumes the fragment on top is the search screen once the tab change has settled.
     */
    private SearchFragment openSearch() {
        selectTab(2);
        idle();
        return (SearchFragment) current();
    }

    /**
     * There is no idle after the click: callers wait for the answer through results or waitUntil.
     */
    private void search(SearchFragment search, String query) {
        search.searchEditText.setText(query);
        search.getView().findViewById(R.id.menu_btn_search).performClick();
    }

    /** Waits for the answer and scrolls on until an empty page ends the paging. */
    private RecyclerView results(SearchFragment search) {
        RecyclerView list = search.getView().findViewById(R.id.search_recycler);
        // Each poll scrolls 3000 pixels down so the list reaches its bottom and asks for the next
        // page; the wait ends when reachedEnd is set, for example after two full pages and an
        // empty third.
        waitUntil("the last page", () -> {
            list.scrollBy(0, 3000);
            return search.reachedEnd;
        });
        return list;
    }

    /** The finger that long-pressed `pressed` moves to (or lifts over) the middle of `over`. */
    private void touch(View pressed, int action, View over) {
        // The point is the centre of over on screen; for example, a 100-wide view at x 40 gives x
        // 90. The event goes to the pressed view, which owns the gesture that began with the long
        // press.
        int[] at = new int[2];
        over.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + over.getWidth() / 2f, at[1] + over.getHeight() / 2f, 0);
        pressed.dispatchTouchEvent(event);
        // recycle returns the event to the pool once it has been dispatched, so it must not be
        // used afterwards.
        event.recycle();
        idle();
    }

    /** Long-presses the card, then moves onto the preview's bookmark and releases there. */
    private void releaseOnBookmark(View card, View peek) {
        // The long click must be handled, or no preview opens and the moves reach nothing.
        assertTrue(card.performLongClick());
        idle();
        // The move comes before the up so the preview marks the bookmark as targeted, as a finger
        // passing over it would.
        touch(card, MotionEvent.ACTION_MOVE, peek.findViewById(R.id.peek_bookmark));
        touch(card, MotionEvent.ACTION_UP, peek.findViewById(R.id.peek_bookmark));
    }

    private static String text(View peek, int id) {
        return ((TextView) peek.findViewById(id)).getText().toString();
    }

    @Test
    public void aQueryListsItsTitlesPageByPageAndATapOpensTheOne() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // Counted before the tab opens, so the difference below counts only this query's pages.
        int before = server.requestCount("wp-json/v1/search_movies_post");
        SearchFragment search = openSearch();
        search(search, "o");
        RecyclerView list = results(search);
        // The ids come in list order; 201 is third, so clickItem at index 2 opens it, with tv as
        // its post_type.
        assertEquals(List.of(101, 102, 201), ids(search.movies));
        // two pages and the empty third
        assertEquals(3, server.requestCount("wp-json/v1/search_movies_post") - before);

        clickItem(list, 2);
        assertTrue(current() instanceof MovieDetailFragment);
        assertEquals(201, current().getArguments().getInt("post_id"));
        assertEquals("tv", current().getArguments().getString("post_type"));
    }

    @Test
    public void wordsAreFoundTogetherAndTheNoResultsAndNoInternetPanelsShow() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        SearchFragment search = openSearch();
        // A two-word query lists only titles that hold both words, here 102.
        search(search, "red horizon");
        results(search);
        assertEquals(List.of(102), ids(search.movies));
        // the keyboard's search key: a new query pages from the start again
        search.searchEditText.setText("o");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results(search);
        assertEquals(List.of(101, 102, 201), ids(search.movies));

        // Words that no single title holds give an empty list: the no-results panel shows and
        // loading is hidden.
        search(search, "horizon harbor");
        waitUntil("the no-results panel", () -> shown(search.noResultsLayout));
        assertTrue(search.movies.isEmpty());
        assertFalse(shown(search.loadingLayout));

        // With the server down, the no-internet panel shows instead. Retry, once the server is
        // back, runs the last query again and gives 101 for harbor.
        server.setDown(true);
        search(search, "harbor");
        waitUntil("the no-internet panel", () -> shown(search.noInternetLayout));
        assertFalse(shown(search.noResultsLayout));
        server.setDown(false);
        search.getView().findViewById(R.id.retry_layout).performClick();
        results(search);
        assertFalse(shown(search.noInternetLayout));
        assertEquals(List.of(101), ids(search.movies));
    }

    @Test
    public void historyIsSavedShownDeletedAndATapOnItSearchesAnewFromAnEmptyList() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        SearchFragment search = openSearch();
        // A fresh session has no history panel before its first search.
        assertFalse(shown(search.historyLayout));
        search(search, "red horizon");
        results(search);

        // a new query, and away and back to the tab before its answer comes: the screen is rebuilt
        // with the saved history while the answer then fills the list
        search(search, "o");
        selectTab(4);
        selectTab(2);
        // The rebuilt screen lists both queries in the order they were made.
        assertTrue(shown(search.historyLayout));
        assertEquals(List.of("red horizon", "o"), search.searchHistory);
        results(search);
        assertEquals(List.of(101, 102, 201), ids(search.movies));

        RecyclerView history = search.historyRecycler;
        // Deleting row 1 removes "o". A tap on row 0's title then puts its query in the field and
        // searches from an empty list, which hides the history.
        history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        idle();
        assertEquals(List.of("red horizon"), search.searchHistory);
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title).performClick();
        assertEquals("red horizon", search.searchEditText.getText().toString());
        results(search);
        assertEquals(List.of(102), ids(search.movies));
        assertFalse(shown(search.historyLayout));

        // saved when the app goes away, shown when it starts again
        controller.pause().stop().destroy();
        startApp();
        SearchFragment again = openSearch();
        assertTrue(shown(again.historyLayout));
        assertEquals(List.of("red horizon"), again.searchHistory);
        again.historyRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title).performClick();
        results(again);
        assertEquals(List.of(102), ids(again.movies));

        // rebuilt while its results show, the screen still keeps the older history when a new query is saved
        selectTab(4);
        selectTab(2);
        search(again, "harbor");
        results(again);
        // After pause, the session holds the history joined by '@' with the older query first: red
        // horizon@harbor.
        controller.pause();
        assertEquals("red horizon@harbor", session.getSearchHistory());
    }

    @Test
    public void peekShowsTheMoviePlaysItsTrailerWhileHeldAndSharesItsCoverOnRelease() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        SearchFragment search = openSearch();
        search(search, "harbor");
        RecyclerView list = results(search);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The preview view belongs to the adapter's PeekAndPop, so it is fetched once and checked
        // after each step.
        PeekAndPop peekAndPop = search.searchAdapter.peekAndPop;
        View peek = peekAndPop.getPeekView();

        assertTrue(row.performLongClick());
        idle();
        assertTrue(shown(peek));
        assertEquals("The Silent Harbor", text(peek, R.id.title));
        assertEquals("درام", text(peek, R.id.genre));
        assertEquals("7.8/10 (15400 votes) - EN", text(peek, R.id.detail));

        // Hovering over play shows the player and loads the trailer URL with playWhenReady set, so
        // it plays while the finger is held.
        touch(row, MotionEvent.ACTION_MOVE, peek.findViewById(R.id.peek_play));
        assertTrue(shown(peek.findViewById(R.id.exoPlayer)));
        assertEquals(server.apiUrl() + "media/trailer-101.mp4?k=1",
                ((ExtractorMediaSource) search.searchAdapter.player.getMediaSource()).getUri().toString());
        assertTrue(search.searchAdapter.player.getPlayWhenReady());

        touch(row, MotionEvent.ACTION_MOVE, peek.findViewById(R.id.peek_share));
        assertTrue(shown(peek.findViewById(R.id.peek_share_hint)));
        // Releasing over share closes the preview and clears the player's source. The chooser
        // starts later, so the test polls for it.
        touch(row, MotionEvent.ACTION_UP, peek.findViewById(R.id.peek_share));
        assertFalse(shown(peek));
        assertNull(search.searchAdapter.player.getMediaSource());
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the started intent back out of the wait.
        waitUntil("the share chooser", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri card = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The cover is shared as a PNG through a content URI of the app's provider authority, with
        // the title and year leading the text.
        assertEquals("com.garletor.android.provider", card.getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("The Silent Harbor (2019)"));
    }

    @Test
    public void releaseOnBookmarkAddsItForALoggedInUserAndSendsOthersToLogIn() throws Exception {
        // logged in with a cookie of the server's own: small cards of the home collection
        String email = registerUser();
        logIn(email);
        session.setHasAnsweredSecurityQuestion(true);
        startApp();

        // Waits for a filled list of small cards on the home screen; the wait keeps no result, so
        // the list is looked up again.
        waitUntil("the home collection", () -> findList(activity.getWindow().getDecorView(),
                r -> r.getAdapter() instanceof MovieSmallRecyclerAdapter) != null);
        RecyclerView small = findList(activity.getWindow().getDecorView(), r -> r.getAdapter() instanceof MovieSmallRecyclerAdapter);
        MovieSmallRecyclerAdapter adapter = (MovieSmallRecyclerAdapter) small.getAdapter();
        // The post id comes from the adapter's first movie so the server check targets the card
        // being pressed.
        int postId = adapter.movies.get(0).getPost_id();
        View item = small.findViewHolderForAdapterPosition(0).itemView;
        View peek = adapter.peekAndPop.getPeekView();
        assertTrue(item.performLongClick());
        idle();
        assertEquals(adapter.movies.get(0).getTitle(), text(peek, R.id.title));
        touch(item, MotionEvent.ACTION_MOVE, peek.findViewById(R.id.peek_bookmark));
        // The bookmark hint shows while the finger is over the bookmark button.
        assertTrue(shown(peek.findViewById(R.id.peek_bookmark_hint)));
        touch(item, MotionEvent.ACTION_UP, peek.findViewById(R.id.peek_bookmark));
        waitUntil("the bookmark", () -> server.isBookmarked(email, postId));
        waitUntil("the toast", () -> "به علاقه مندی ها افزوده شد".equals(ShadowToast.getTextOfLatestToast()));
        // the card now shows it bookmarked: a second release asks nothing and keeps it
        int toggles = server.requestCount("wp-json/v1/bookmark");
        releaseOnBookmark(item, peek);
        assertEquals(toggles, server.requestCount("wp-json/v1/bookmark"));
        assertEquals("در لیست علاقه مندی ها موجود است", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isBookmarked(email, postId));

        // logged out: big cards of a category, off to the log-in tab, nothing asked of the server
        session.logOutUser();
        // Taps the first genre to open a category, whose list uses the big cards.
        RecyclerView genres = findList(activity.getWindow().getDecorView(), r -> r.getAdapter() instanceof GenreRecyclerAdapter);
        genres.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        CategoryFragment category = (CategoryFragment) current();
        waitUntil("the category list", () -> category.movieRecycler.getChildCount() > 0);
        int bookmarkRequests = server.requestCount("wp-json/v1/bookmark");
        View card = category.movieRecycler.findViewHolderForAdapterPosition(0).itemView;
        peek = category.movieAdapter.peekAndPop.getPeekView();
        releaseOnBookmark(card, peek);
        // A logged-out release on bookmark opens the profile fragment and sends no bookmark
        // request.
        assertTrue(current() instanceof ProfileFragment);
        assertEquals(bookmarkRequests, server.requestCount("wp-json/v1/bookmark"));
    }

    @Test
    public void releaseOnBookmarkOfASearchRowBookmarkedBeforeKeepsTheBookmark() {
        String email = registerUser();
        // Bookmarked on the server before start through the bookmark endpoint, with the account's
        // cookie URL-encoded by enc.
        serverGet("wp-json/v1/bookmark?action=toggle_bookmark&post_id=101&cookie=" + enc(logIn(email)));
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // The query below expects a stored row for post 101 once the home lists have loaded; on a
        // null result setBookmarked would throw.
        waitForTheHomeLists();
        // stored bookmarked, as its detail page keeps it
        Box<MovieTable> box = AppController.getInstance().getBoxStore().boxFor(MovieTable.class);
        MovieTable stored = box.query().equal(MovieTable_.post_id, 101).build().findFirst();
        stored.setBookmarked(true);
        box.put(stored);

        SearchFragment search = openSearch();
        search(search, "harbor");
        View row = results(search).findViewHolderForAdapterPosition(0).itemView;
        View peek = search.searchAdapter.peekAndPop.getPeekView();
        // Releasing on bookmark must not toggle it off: no request is sent, the already-in-list
        // toast shows, and the server keeps the bookmark.
        int toggles = server.requestCount("wp-json/v1/bookmark");
        releaseOnBookmark(row, peek);
        assertEquals(toggles, server.requestCount("wp-json/v1/bookmark"));
        assertEquals("در لیست علاقه مندی ها موجود است", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isBookmarked(email, 101));
    }
}
