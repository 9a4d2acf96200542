/*
 * Plays titles through PlayerActivity as the app starts it. Most tests log in a VIP user, open the
 * detail screen and press play. The intent the detail screen started is then used to build the
 * player activity with Robolectric, and the test checks the media source the player was given and
 * the chooser panels it opens, each found by its fragment tag. The subtitle tests search and
 * download through the server's routes, then check the saved file and the text the player's
 * subtitle view shows as the playback position and looper clock move. The built controller is kept
 * in a field so the after-step can close the player whichever test ran.
 */
package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.view.Activity.PlayerActivity;
import com.garletor.android.view.Fragment.DarkQualityChooserFragment;
import com.garletor.android.view.Fragment.MovieDetailFragment;
import com.garletor.android.view.Fragment.PrivacyPolicyFragment;
import com.garletor.android.view.Fragment.SeriesPickerFragment;
import com.garletor.android.view.Fragment.TextAdjusterFragment;
import com.garletor.android.view.Fragment.VitrinFragment;
import com.garletor.android.view.Fragment.VoiceChooserFragment;
import com.garletor.android.view.Fragment.YeksubFragment;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class PlayerTest extends AppTestBase {

    /**
     * Set by playFromDetail and left null in tests that never start the player.
     */
    private ActivityController<PlayerActivity> playerController;
    private PlayerActivity player;

    @After
    public void closePlayer() {
        // Runs the player through pause, stop and destroy so it does not outlive its test.
        if (playerController != null) playerController.pause().stop().destroy();
    }

    /** Registers a new user through the server's routes, makes it VIP, logs in and starts the app. */
    private void startAppAsVip() throws Exception {
        String email = registerUser();
        server.grantVip(email, 30);
        // The login cookie is fetched through the server's route and placed in the session
        // directly, without the app's login screen.
        session.setLoginCookie(loginCookie(email, PASSWORD));
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // The VIP days must reach the session before play is pressed, or the please-buy dialog
        // would appear first.
        waitUntil("the VIP days from the profile", () -> session.getVipDays() == 30);
    }

    /** Opens the detail screen, presses play and starts the player with the very intent the app started. */
    private Intent playFromDetail(int postId, String type) throws Exception {
        startAppAsVip();
        waitForTheHomeLists();
        MovieDetailFragment detail = MovieDetailFragment.newInstance(postId, type);
        activity.pushFragment(detail);
        // Waits for a non-empty summary and a hidden progress bar, not only for a movie object,
        // before the play button is pressed.
        waitUntil("the details", () -> detail.movie != null && !detail.movie.getSummary().equals("")
                && detail.mainProgress.getVisibility() == View.GONE);
        detail.getView().findViewById(R.id.btn_layout).performClick();
        // The recorded intent has not launched anything under Robolectric, so the player is built
        // from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the player was not started", intent);
        playerController = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = playerController.get();
        // The player's first posted work runs before the caller checks it.
        idle();
        return intent;
    }

    private String source() {
        // Throws if the player has no source yet or a source of another kind; callers use it only
        // after playback was chosen.
        return ((ExtractorMediaSource) player.player.getMediaSource()).getUri().toString();
    }

    /** Taps the row, as a finger would; a list not laid out yet is laid out on a phone-sized screen first. */
    private static void tapRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            row = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("row " + position + " is not on screen", row);
        row.itemView.performClick();
    }

    /** A swipe along a one-item-wide picker list, ending on the given item. */
    private static void swipeTo(RecyclerView list, int position) {
        // The smooth scroll moves on the main looper's clock, which is moved a full second so the
        // scroll can finish.
        list.smoothScrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private TextView subtitleText() {
        // The player's subtitle text is the first child of the player view's subtitle view.
        return (TextView) player.playerView.getSubtitleView().getChildAt(0);
    }

    /** Lets the player's subtitle clock tick, as time passing on the device would. */
    private void tick() {
        // 600 ms lets the subtitle clock run, so the text follows a seek made just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void playFromMovieDetailPlaysTheMoviesLinkFromTheServer() throws Exception {
        Intent intent = playFromDetail(101, "movie");
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("movie_id", 0));
        // Without a choice the player gets the 1080p link of the movie.
        assertEquals(server.apiUrl() + "media/m101-1080p.mp4?k=1", source());
        assertTrue(player.player.getPlayWhenReady());
        // The title shows the movie's name with the playing quality in parentheses.
        assertEquals("The Silent Harbor (1080p)", player.titleText.getText().toString());
    }

    @Test
    public void qualityChooserSwitchesTheSourceAndKeepsThePosition() throws Exception {
        playFromDetail(101, "movie");
        // Position 42000 ms must survive the quality switch.
        player.player.seekTo(42000);
        player.findViewById(R.id.player_quality_btn).performClick();
        idle();
        DarkQualityChooserFragment chooser = (DarkQualityChooserFragment) player.getSupportFragmentManager()
                .findFragmentByTag(DarkQualityChooserFragment.TAG);
        // Three qualities are offered; row 1 is the 720p link.
        assertEquals(3, chooser.qualityRecycler.getAdapter().getItemCount());
        tapRow(chooser.qualityRecycler, 1);
        idle();
        assertEquals(server.apiUrl() + "media/m101-720p.mp4?k=1", source());
        assertEquals(42000, player.player.getCurrentPosition());
        // Choosing a row closes the chooser.
        assertNull(player.getSupportFragmentManager().findFragmentByTag(DarkQualityChooserFragment.TAG));
    }

    @Test
    public void voiceChooserOffersTheMoviesLanguagesAndPersianSwitchesToTheDubbedLink() throws Exception {
        playFromDetail(101, "movie");
        player.findViewById(R.id.player_voice_btn).performClick();
        idle();
        VoiceChooserFragment chooser = (VoiceChooserFragment) player.getSupportFragmentManager()
                .findFragmentByTag(VoiceChooserFragment.TAG);
        // The voice chooser lists the movie's languages in order; row 1 is Persian, which selects
        // the dubbed link.
        assertEquals(java.util.List.of("en", "fa"), chooser.languages);
        tapRow(chooser.recyclerView, 1);
        idle();
        assertEquals(server.apiUrl() + "media/m101-720p-dub.mp4?k=1", source());
        assertNull(player.getSupportFragmentManager().findFragmentByTag(VoiceChooserFragment.TAG));
    }

    @Test
    public void seriesPickerOpensAtOnceAndPlaysTheChosenEpisode() throws Exception {
        Intent intent = playFromDetail(201, "tv");
        // For a series the intent asks for the picker, which is open as soon as the player starts,
        // and no source is set until an episode is chosen.
        assertTrue(intent.getBooleanExtra("show_picker", false));
        SeriesPickerFragment picker = (SeriesPickerFragment) player.getSupportFragmentManager()
                .findFragmentByTag(SeriesPickerFragment.TAG);
        assertNotNull("the picker is not open", picker);
        assertNull(player.player.getMediaSource());

        // Item 1 of the seasons list is Season 2; item 1 of the episodes list is episode 02.
        swipeTo(picker.seasonsScroll, 1);
        assertEquals("Season 2", ((TextView) picker.seasonsScroll.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.title)).getText().toString());
        swipeTo(picker.episodesScroll, 1);
        // The go frame plays the chosen episode in the same activity, titled with the series name,
        // season, episode and quality.
        picker.goFrame.performClick();
        idle();
        assertEquals(server.apiUrl() + "media/s201-s2e02-720p.mkv?k=1", source());
        assertFalse(player.isFinishing());
        assertEquals("Stone Valley - فصل 2 قسمت 02 (720p)", player.titleText.getText().toString());
    }

    @Test
    public void seriesPickerListsTheSeasonsThePostHas() throws Exception {
        // With seasons 2 and 3, item 1 of the picker is Season 3, and going on without swiping the
        // episodes plays its first episode.
        playFromDetail(202, "tv"); // its seasons are 2 and 3
        SeriesPickerFragment picker = (SeriesPickerFragment) player.getSupportFragmentManager()
                .findFragmentByTag(SeriesPickerFragment.TAG);
        swipeTo(picker.seasonsScroll, 1);
        assertEquals("Season 3", ((TextView) picker.seasonsScroll.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.title)).getText().toString());
        picker.goFrame.performClick();
        idle();
        assertEquals(server.apiUrl() + "media/s202-s3e01-720p.mp4?k=1", source());
    }

    @Test
    public void subtitleStyleIsSavedOnSubmitOnlyAndAppliedToThePlayer() throws Exception {
        playFromDetail(101, "movie");
        player.findViewById(R.id.player_subtitle_style_btn).performClick();
        idle();
        TextAdjusterFragment adjuster = (TextAdjusterFragment) player.getSupportFragmentManager()
                .findFragmentByTag(TextAdjusterFragment.TAG);
        // Size 30 is set, then both colors are read back from the sliders after their bar
        // positions are set, as the expected values.
        adjuster.sizeSlider.setProgress(30);
        adjuster.foregroundSlider.setColorBarPosition(20);
        adjuster.backgroundSlider.setColorBarPosition(60);
        int foreground = adjuster.foregroundSlider.getColor(true);
        int background = adjuster.backgroundSlider.getColor(true);
        adjuster.getView().findViewById(R.id.submit_btn).performClick();
        idle();

        // Submitting closes the adjuster, saves size and colors to the session and applies them to
        // the subtitle text.
        assertNull(player.getSupportFragmentManager().findFragmentByTag(TextAdjusterFragment.TAG));
        assertEquals(30, session.getTextSize());
        assertEquals(foreground, session.getForegroundColor());
        assertEquals(background, session.getBackgroundColor());
        TextView text = subtitleText();
        // The saved size is in sp, so the expected pixel size is converted with the player's
        // display metrics and compared within 0.01.
        float px30 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, player.getResources().getDisplayMetrics());
        assertEquals(px30, text.getTextSize(), 0.01f);
        assertEquals(foreground, text.getCurrentTextColor());
        assertEquals(background, ((ColorDrawable) text.getBackground()).getColor());

        // closing without submit drops the change
        player.findViewById(R.id.player_subtitle_style_btn).performClick();
        idle();
        adjuster = (TextAdjusterFragment) player.getSupportFragmentManager().findFragmentByTag(TextAdjusterFragment.TAG);
        // The reopened adjuster starts from the saved foreground color.
        assertEquals(foreground, adjuster.foregroundSlider.getColor(true));
        adjuster.sizeSlider.setProgress(60);
        // Closing without submit keeps size 30 in the session and on the subtitle text, though the
        // slider was moved to 60.
        adjuster.getView().findViewById(R.id.close_episodes_btn).performClick();
        idle();
        assertEquals(30, session.getTextSize());
        assertEquals(px30, subtitleText().getTextSize(), 0.01f);
    }

    private YeksubFragment openSubtitleSearch() {
        player.findViewById(R.id.player_subtitle_search_btn).performClick();
        idle();
        YeksubFragment panel = (YeksubFragment) player.getSupportFragmentManager().findFragmentByTag(YeksubFragment.TAG);
        assertNotNull("the subtitle search is not open", panel);
        return panel;
    }

    private void download(YeksubFragment panel, String name) {
        // Waits for the search results, checks the first title, taps that row and waits for the
        // panel to close, which the download does when it is over.
        waitUntil("the subtitle list", () -> panel.subtitleItems.size() > 0);
        assertEquals(name, panel.subtitleItems.get(0).getTitle());
        tapRow((RecyclerView) panel.getView().findViewById(R.id.subtitles_recycler), 0);
        waitUntil("the download to close the panel",
                () -> player.getSupportFragmentManager().findFragmentByTag(YeksubFragment.TAG) == null);
    }

    @Test
    public void subtitleSearchDownloadsIntoTheMovieFolderAndThePlayerShowsIt() throws Exception {
        playFromDetail(101, "movie");
        // Route counts are taken first, so exactly one search and one download are expected.
        int searches = server.requestCount("app/yeksub/search.php");
        int downloads = server.requestCount("app/yeksub/download.php");
        download(openSubtitleSearch(), "The.Silent.Harbor.2019.1080p.BluRay.Persian.srt");
        assertEquals(searches + 1, server.requestCount("app/yeksub/search.php"));
        assertEquals(downloads + 1, server.requestCount("app/yeksub/download.php"));

        // The subtitle is saved as subtitle.srt in the post id's folder of the default storage.
        File file = new File(session.getDefaultStorage() + "/101/subtitle.srt");
        assertTrue(file.isFile());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("نامه را پیدا کردم."));
        // At 2000 ms a cue is showing; at 3500 ms there is none and the subtitle text is hidden.
        player.player.seekTo(2000);
        tick();
        assertEquals("سلام، به بندر خوش آمدید.", subtitleText().getText().toString());
        player.player.seekTo(3500);
        tick();
        assertEquals(View.GONE, subtitleText().getVisibility());
    }

    @Test
    public void aSecondSubtitleReplacesTheFirst() throws Exception {
        playFromDetail(101, "movie");
        YeksubFragment panel = openSubtitleSearch();
        waitUntil("the first search", () -> panel.subtitleItems.size() > 0);
        // The language selector runs a new search, waited for until an English title comes back.
        panel.languageSelector.performClick();
        waitUntil("the English search", () -> panel.subtitleItems.size() > 0 && panel.subtitleItems.get(0).getTitle().contains("English"));
        download(panel, "The.Silent.Harbor.2019.1080p.BluRay.English.srt");
        player.player.seekTo(2000);
        tick();
        assertEquals("Hello, welcome to the harbor.", subtitleText().getText().toString());

        // The second download overwrites subtitle.srt, so the player shows the Persian cue and the
        // English text is gone from the file.
        download(openSubtitleSearch(), "The.Silent.Harbor.2019.1080p.BluRay.Persian.srt");
        tick();
        assertEquals("سلام، به بندر خوش آمدید.", subtitleText().getText().toString());
        String saved = new String(Files.readAllBytes(new File(session.getDefaultStorage() + "/101/subtitle.srt").toPath()), StandardCharsets.UTF_8);
        assertFalse(saved.contains("Hello"));
    }

    @Test
    public void theSearchButtonSearchesTheTypedText() throws Exception {
        playFromDetail(101, "movie");
        YeksubFragment panel = openSubtitleSearch();
        waitUntil("the first search", () -> panel.subtitleItems.size() > 0);
        // The search button uses the typed text as the query, so the first result is the series'
        // subtitle.
        panel.searchEditText.setText("stone valley");
        panel.getView().findViewById(R.id.search_btn).performClick();
        waitUntil("the typed search", () -> panel.subtitleItems.size() > 0);
        assertEquals("Stone.Valley.S01E01.720p.WEB-DL.Persian.srt", panel.subtitleItems.get(0).getTitle());
    }

    @Test
    public void privacyPageOpensFromTheHomeToolbarAndItsBackButtonReturns() {
        // No login is needed here; with the security question marked answered the app opens on its
        // home.
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        activity.findViewById(R.id.privacyPolicy).performClick();
        idle();
        assertTrue(activity.fragNavController.getCurrentFrag() instanceof PrivacyPolicyFragment);

        activity.findViewById(R.id.menu_btn_back).performClick();
        idle();
        assertTrue(activity.fragNavController.getCurrentFrag() instanceof VitrinFragment);
        // The back button returns to the home fragment without closing the activity.
        assertFalse(activity.isFinishing());
    }
}
