/*
 * Receives the result of a free-space check for one chosen episode link and either starts
 * DownloadService for that episode or shows the out-of-space message. The fields hold what the
 * caller knew when the episode was chosen. finished reads the rest (post id, movie data, episodes
 * box, context) from the fragment when the check ends. The episode's quality is looked up among
 * the stored episode rows before the service intent is built.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.garletor.android.Entities.EpisodesTable;
import com.garletor.android.Entities.EpisodesTable_;
import com.garletor.android.Interfaces.OnHasEnoughMemoryFinishedListener;
import com.garletor.android.Services.DownloadService;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Fragment.MovieDetailFragment;

/**
 * After the free-space check for one episode link, starts its download in DownloadService (the
 * episode twin of the movie download in MovieDetailFragment), or tells the user there is not
 * enough space.
 */
public class SeriesChosenCallback implements OnHasEnoughMemoryFinishedListener {
    public final MovieDetailFragment fragment;
    /**
     * Passed to the service unchanged as the pass_phrase extra.
     */
    public final String passPhrase;
    public final int season;
    public final String link;
    public final String episodeNum;

    public SeriesChosenCallback(MovieDetailFragment fragment, String passPhrase, int season, String link, String episodeNum) {
        this.fragment = fragment;
        this.passPhrase = passPhrase;
        this.season = season;
        this.link = link;
        this.episodeNum = episodeNum;
    }

    @Override
    public void finished(boolean hasEnoughSpace) {
        // The check can finish after the screen has gone or while no movie is held. In both cases
        // nothing is shown or started, not even the out-of-space message.
        if (!fragment.isActive() || fragment.movie == null)
            return;
        if (!hasEnoughSpace) {
            if (fragment.contextRef.get() instanceof MainActivity) {
                ((MainActivity) fragment.contextRef.get()).showNotEnoughSpace();
            }
            return;
        }

        // The quality is the chosen episode row's, found by its link.
        EpisodesTable episode = fragment.episodesBox.query().equal(EpisodesTable_.post_id, fragment.postId)
                .equal(EpisodesTable_.link, link).build().findFirst();
        // If no row matches both the post id and the link, the quality extra is the empty string
        // rather than null.
        String quality = episode != null ? episode.quality : "";

        Answers.getInstance().logCustom(new CustomEvent("download_episode").putCustomAttribute("title", fragment.movie.getTitle())
                .putCustomAttribute("season", season).putCustomAttribute("episode", episodeNum));
        Intent intent = new Intent(fragment.contextRef.get(), DownloadService.class);
        // post_type is always tv because this path only downloads episodes. season goes in as an
        // int extra, while episode stays the string it was chosen as.
        intent.putExtra("post_id", fragment.postId).putExtra("post_type", "tv")
                .putExtra("url", link).putExtra("quality", quality)
                .putExtra("title", fragment.movie.getTitle())
                .putExtra("genres", fragment.movie.getGenre())
                .putExtra("rate", fragment.movie.getRate()).putExtra("season", season).putExtra("episode", episodeNum)
                .putExtra("image", fragment.movie.getCover_url())
                .putExtra("pass_phrase", passPhrase);

        // From API 26 (Android 8), starting a service from the background must go through
        // startForegroundService. Older versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fragment.contextRef.get().startForegroundService(intent);
        } else {
            fragment.contextRef.get().startService(intent);
        }
        // The download has already been started. The confirmation appears only when the context is
        // a MainActivity.
        if (fragment.contextRef.get() instanceof MainActivity) {
            ((MainActivity) fragment.contextRef.get()).showDownloadStarted();
        }
    }
}
