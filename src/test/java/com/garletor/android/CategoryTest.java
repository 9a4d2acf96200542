/*
 * Robolectric tests for CategoryFragment, reached by tapping a genre in the home genre row of the
 * launched app. Each test opens a genre and waits for the first page. It then drives scrolling,
 * the filter, language, quality and genre lists, the view-type button, tabs and retry controls.
 * Checks cover the fragment's public fields, its panels and the server's request counts. Lists are
 * compared only after scrolling until reachedEnd, so each asserted list is the full run of pages.
 */
package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Adapter.GenreRecyclerAdapter;
import com.garletor.android.view.Fragment.CategoryFragment;
import com.garletor.android.view.Fragment.MovieDetailFragment;
import com.garletor.android.view.Fragment.VitrinFragment;
import com.garletor.android.view.ViewHolders.SearchViewHolder;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** The category list (CategoryFragment) opened from the home genres, with its pages, filters, genre strip and panels. */
public class CategoryTest extends AppTestBase {

    /**
     * Depth-first search of the view tree for the first shown RecyclerView that has a
     * GenreRecyclerAdapter and at least one child. It returns null while none exists yet, which
     * openGenre's wait polls for.
     */
    private static RecyclerView homeGenres(View root) {
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof GenreRecyclerAdapter
                && root.isShown() && ((RecyclerView) root).getChildCount() > 0) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = homeGenres(((ViewGroup) root).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private Fragment current() {
        return activity.fragNavController.getCurrentFrag();
    }

    /** Taps a genre of the home genre row, as the user opens a category. */
    private CategoryFragment openGenre(String slug) {
        waitUntil("the home genres", () -> homeGenres(activity.getWindow().getDecorView()) != null);
        RecyclerView genres = homeGenres(activity.getWindow().getDecorView());
        List<com.garletor.android.Entities.GenresTable> list = ((GenreRecyclerAdapter) genres.getAdapter()).genres;
        // The genre is found by its slug in the adapter's list and tapped at that position, which
        // pushes the category.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).slug.equals(slug)) clickItem(genres, i);
        }
        assertTrue(current() instanceof CategoryFragment);
        return (CategoryFragment) current();
    }

    /** Scrolls the list down until the server's empty page ends the paging. */
    private void scrollToEnd(CategoryFragment category) {
        // Each poll scrolls another 3000 pixels, which pulls in the next page, until the fragment
        // sets reachedEnd after an empty page.
        waitUntil("the last page", () -> {
            category.movieRecycler.scrollBy(0, 3000);
            return category.reachedEnd;
        });
    }

    private void waitForFirstPage(CategoryFragment category) {
        // The first page counts as loaded once the loading panel is hidden and the adapter's
        // loading flag is cleared.
        waitUntil("the first page", () -> !shown(category.loadingLayout) && !category.movieAdapter.loading);
    }

    @Test
    public void genreFromHomeListsItsMoviesPageByPageAndOpensTheTappedOne() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // Counted before the genre opens, so the home screen's requests are excluded from the
        // difference.
        int before = server.requestCount("wp-json/v1/movies");

        CategoryFragment category = openGenre("drama");
        assertEquals("movie", category.type);
        assertEquals("drama", category.genre);
        scrollToEnd(category);
        assertEquals(List.of(101, 103, 104), ids(category.movies));
        // pages 1 and 2, then the empty page 3; scrolling on asks for nothing more
        assertEquals(3, server.requestCount("wp-json/v1/movies") - before);
        // Scrolling back up and down again after the end must not request more pages, so the count
        // stays at 3.
        category.movieRecycler.scrollBy(0, -3000);
        category.movieRecycler.scrollBy(0, 3000);
        idle();
        assertEquals(3, server.requestCount("wp-json/v1/movies") - before);

        // Position 2 holds the third movie, 104, whose id and type must reach the detail's
        // arguments.
        clickItem(category.movieRecycler, 2);
        assertTrue(current() instanceof MovieDetailFragment);
        assertEquals(104, current().getArguments().getInt("post_id"));
        assertEquals("movie", current().getArguments().getString("post_type"));
    }

    @Test
    public void filtersNarrowTheListUntilClearedAndBackClosesThePanelFirst() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        CategoryFragment category = openGenre("drama");
        waitForFirstPage(category);

        category.filterFab.performClick();
        idle();
        assertTrue(shown(category.filterLayout));
        // Back first closes the open filter panel and leaves the category on top.
        activity.onBackPressed();
        idle();
        assertFalse(shown(category.filterLayout));
        assertSame(category, current());

        // English only, IMDb 7 to 10: the French drama (8.2) and the Persian one stay out
        category.filterFab.performClick();
        idle();
        clickItem(category.langsRecycler, 0);
        category.imdbRangeBar.setRangePinsByValue(7, 10);
        category.applyFilterButton.performClick();
        waitForFirstPage(category);
        scrollToEnd(category);
        assertEquals(List.of(101), ids(category.movies));
        // The 3 matches the chosen language, the IMDb range and the drama genre from the home tap.
        assertEquals("3", category.clearBadge.getText().toString());

        // then Persian in 1080p: only the Persian drama
        category.filterFab.performClick();
        idle();
        // Tapping row 0 again deselects English, then Persian at row 1 and quality row 1 (1080p)
        // are picked.
        clickItem(category.langsRecycler, 0);
        clickItem(category.langsRecycler, 1);
        clickItem(category.qualitiesRecycler, 1);
        category.applyFilterButton.performClick();
        waitForFirstPage(category);
        scrollToEnd(category);
        assertEquals(List.of(104), ids(category.movies));
        // The quality filter adds one to the previous count of 3.
        assertEquals("4", category.clearBadge.getText().toString());

        // a language no title has: the no-results panel
        category.filterFab.performClick();
        idle();
        clickItem(category.langsRecycler, 1);
        // Persian is deselected and language row 6 is chosen, the one no title has.
        clickItem(category.langsRecycler, 6);
        category.applyFilterButton.performClick();
        waitUntil("the no-results panel", () -> shown(category.noResLayout));
        assertTrue(category.movies.isEmpty());

        // Clearing empties the language, quality, rating range and genre and reloads. Because the
        // genre is cleared too, 102, which is not a drama result, comes back.
        category.clearButton.performClick();
        waitForFirstPage(category);
        assertFalse(shown(category.noResLayout));
        assertFalse(shown(category.clearBadge));
        assertEquals("", category.langs + category.quality + category.ratingRange + category.genre);
        scrollToEnd(category);
        assertEquals(List.of(101, 102, 103, 104), ids(category.movies));

        // Back now leaves the category for the home VitrinFragment.
        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof VitrinFragment);
    }

    @Test
    public void genreStripTakesThreeGenresAndAnswersAFourthWithARotatingMessage() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        CategoryFragment category = openGenre("drama");
        waitForFirstPage(category);
        // strip: action, drama, comedy, sci-fi, then "all"
        clickItem(category.genresRecycler, 0);
        clickItem(category.genresRecycler, 2);
        assertEquals("action,drama,comedy", category.genre);
        scrollToEnd(category);
        assertEquals(List.of(101, 102, 103, 104), ids(category.movies));
        assertEquals("3", category.clearBadge.getText().toString());

        // A fourth genre, sci-fi, is refused. Its item stays unselected, the genre string is
        // unchanged, and the no-more card shows the first message.
        clickItem(category.genresRecycler, 3);
        assertFalse(category.genreItems.get(3).isSelected());
        assertEquals("action,drama,comedy", category.genre);
        assertTrue(shown(category.noMoreCard));
        assertEquals(category.errorMessages[0], category.maximumErrorText.getText().toString());
        // the card slides in, stays two seconds and slides out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shown(category.noMoreCard));
        // A second refusal shows the next entry of errorMessages, so the text changes with each
        // attempt.
        clickItem(category.genresRecycler, 3);
        assertTrue(shown(category.noMoreCard));
        assertEquals(category.errorMessages[1], category.maximumErrorText.getText().toString());

        // back to drama alone, then "all" lists every movie again
        clickItem(category.genresRecycler, 0);
        clickItem(category.genresRecycler, 2);
        scrollToEnd(category);
        assertEquals(List.of(101, 103, 104), ids(category.movies));
        // Item 4 is "all". It clears the genre string and every genre selection, and lists every
        // movie.
        clickItem(category.genresRecycler, 4);
        assertEquals("", category.genre);
        assertFalse(category.genreItems.get(0).isSelected() || category.genreItems.get(1).isSelected()
                || category.genreItems.get(2).isSelected());
        assertTrue(category.genreItems.get(4).isSelected());
        scrollToEnd(category);
        assertEquals(List.of(101, 102, 103, 104), ids(category.movies));
    }

    @Test
    public void smallCardsAreRememberedAndTheSeriesTabListsSeries() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        CategoryFragment category = openGenre("drama");
        waitForFirstPage(category);
        // The button switches to small cards. The session now stores view type 8, which later
        // categories reuse.
        activity.findViewById(R.id.cat_btn_change_view_type).performClick();
        idle();
        assertEquals(8, session.getListViewType());
        assertTrue(category.movieRecycler.findViewHolderForAdapterPosition(0) instanceof SearchViewHolder);

        // series tab (tab 0)
        ((ViewGroup) category.tabLayout).getChildAt(0).performClick();
        waitForFirstPage(category);
        scrollToEnd(category);
        assertEquals("tv", category.type);
        // Series 201 is the only drama series listed.
        assertEquals(List.of(201), ids(category.movies));
        clickItem(category.movieRecycler, 0);
        assertTrue(current() instanceof MovieDetailFragment);
        assertEquals("tv", current().getArguments().getString("post_type"));

        // Two backs return from the detail to the home, so the action category opens fresh and
        // must take the stored view type.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        CategoryFragment next = openGenre("action");
        waitForFirstPage(next);
        assertEquals(8, next.movieAdapter.viewType);
        assertTrue(next.movieRecycler.findViewHolderForAdapterPosition(0) instanceof SearchViewHolder);
    }

    @Test
    public void aFailedLoadShowsTheNoInternetPanelAndItsRetryLoadsTheList() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        waitUntil("the home genres", () -> homeGenres(activity.getWindow().getDecorView()) != null);
        // The server goes down only after the home has loaded, so only the category's own request
        // fails.
        server.setDown(true);
        CategoryFragment category = openGenre("comedy");
        waitUntil("the no-internet panel", () -> shown(category.noInternetLayout));
        assertFalse(shown(category.loadingLayout));
        assertTrue(category.movies.isEmpty());

        server.setDown(false);
        // Counted after the failure, so only the retry's requests enter the difference.
        int before = server.requestCount("wp-json/v1/movies");
        category.getView().findViewById(R.id.retry_layout).performClick();
        waitForFirstPage(category);
        assertFalse(shown(category.noInternetLayout));
        assertEquals(List.of(103), ids(category.movies));
        // the retry asks for page 1, and the empty page 2 then ends the list
        scrollToEnd(category);
        assertEquals(2, server.requestCount("wp-json/v1/movies") - before);
    }

    @Test
    public void anAnswerThatIsNoListShowsTheNoInternetPanelAndItsRetryLoadsTheList() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        waitUntil("the home genres", () -> homeGenres(activity.getWindow().getDecorView()) != null);
        // In captive-portal mode the answer is not a movie list, and the category reacts with the
        // no-internet panel just as for a failed load.
        server.setCaptivePortal(true);
        CategoryFragment category = openGenre("comedy");
        waitUntil("the no-internet panel", () -> shown(category.noInternetLayout));

        server.setCaptivePortal(false);
        // With normal answers again, the retry lists comedy's only movie, 103.
        category.getView().findViewById(R.id.retry_layout).performClick();
        waitForFirstPage(category);
        assertEquals(List.of(103), ids(category.movies));
    }
}
