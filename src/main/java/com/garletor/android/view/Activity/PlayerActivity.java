/*
 * Reads the movie id, season, episode and an optional file path from the intent, picks a stored
 * link or the local file, and plays it in an ExoPlayer, resuming a movie from its saved position.
 * The panels opened from the control buttons call back into setMovie, setSeries and
 * setVoiceLanguage, which replace the source and keep the position when the same title continues.
 * Subtitles are parsed from an SRT file into cues, and a main-thread tick shows the cue that
 * covers the current position. On pause the position is written to the movie row; on destroy the
 * player is released.
 */
package com.garletor.android.view.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.garletor.android.Entities.EpisodesTable;
import com.garletor.android.Entities.EpisodesTable_;
import com.garletor.android.Entities.LinksTable;
import com.garletor.android.Entities.LinksTable_;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Entities.WatchTable;
import com.garletor.android.Entities.WatchTable_;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Fragment.BaseDialogFragment;
import com.garletor.android.view.Fragment.DarkQualityChooserFragment;
import com.garletor.android.view.Fragment.SeriesPickerFragment;
import com.garletor.android.view.Fragment.TextAdjusterFragment;
import com.garletor.android.view.Fragment.VoiceChooserFragment;
import com.garletor.android.view.Fragment.YeksubFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays a movie link, a series episode or a downloaded file, and hosts the in-player panels:
 * quality, episodes, audio language, subtitle style and subtitle search. Subtitles come from
 * "subtitle.srt" in the movie's folder, where the subtitle search downloads them.
 */
public class PlayerActivity extends AppCompatActivity {
    public static String TAG = PlayerActivity.class.getSimpleName();

    public SimpleExoPlayer player;
    public PlayerView playerView;
    public TextView titleText, playButton;
    public DefaultDataSourceFactory dataSourceFactory;
    public SessionManager sessionManager;
    public Box<MovieTable> movieBox;
    public Box<LinksTable> linksBox;
    public Box<EpisodesTable> episodesBox;
    public MovieTable movie;

    /**
     * season stays 0 when the extra is missing or not numeric; together with episode it decides
     * type.
     */
    public int movieId, season;
    /**
     * type is "movie" or "tv". filePath is non-empty only for a downloaded file and is cleared
     * whenever a stored link replaces it.
     */
    public String type = "movie", episode = "", filePath = "", title = "";
    public String link = "", quality = "", passPhrase = "", voiceLanguage = "";
    /**
     * Set by play once any source is prepared. It decides whether the next setMovie keeps the
     * position, whether dismissing the picker closes the activity, and whether onPause saves the
     * position.
     */
    public boolean hasSource = false;

    /**
     * Parsed cues in file order; showCueAt shows the first one whose range covers the position.
     */
    public final List<SrtCue> subtitles = new ArrayList<>();
    /**
     * The text last handed to the subtitle view, so an unchanged cue is not set again.
     */
    public String shownCue = "";
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 500 ms on the main looper, so a cue appears at most about half a second
     * late. onResume starts it; onPause and onDestroy remove it.
     */
    public final Runnable subtitleTick = new Runnable() {
        @Override
        public void run() {
            showCueAt(player != null ? player.getCurrentPosition() : 0);
            handler.postDelayed(this, 500);
        }
    };

    /** One SRT entry: shown from start to end (ms). */
    public static class SrtCue {
        /**
         * Both ends count as inside the cue in showCueAt.
         */
        public final long start, end;
        public final String text;

        public SrtCue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen, and the screen stays on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        sessionManager = AppController.getInstance().getSessionManager();
        BoxStore boxStore = AppController.getInstance().getBoxStore();
        movieBox = boxStore.boxFor(MovieTable.class);
        linksBox = boxStore.boxFor(LinksTable.class);
        episodesBox = boxStore.boxFor(EpisodesTable.class);

        // season arrives as an int, or as "" from a downloaded movie, so it is read untyped.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // 0 when absent; the watch row and the position save only happen for an id above 0.
        movieId = extras.getInt("movie_id", 0);
        Object s = extras.get("season");
        // Example: "3" or " 3 " gives 3; "" or "S3" leaves season at 0.
        if (s instanceof Integer) season = (Integer) s;
        else if (s instanceof String && ((String) s).trim().matches("\\d+")) season = Integer.parseInt(((String) s).trim());
        episode = extras.getString("episode") != null ? extras.getString("episode") : "";
        filePath = extras.getString("file_path") != null ? extras.getString("file_path") : "";
        // Example: season 0 and episode "" from a downloaded movie give "movie"; season 2 or any
        // non-empty episode gives "tv".
        type = (season > 0 || !episode.equals("")) ? "tv" : "movie";
        movie = movieBox.query().equal(MovieTable_.post_id, movieId).build().findFirst();
        // An explicit title extra wins over the stored movie title; with neither, the title is
        // empty.
        title = extras.getString("title") != null ? extras.getString("title") : (movie != null ? movie.getTitle() : "");

        playerView = findViewById(R.id.player_view);
        titleText = findViewById(R.id.player_title);
        playButton = findViewById(R.id.player_play_btn);
        dataSourceFactory = new DefaultDataSourceFactory(this, "garletor");
        // The track selector adapts between tracks using measured bandwidth, and playback starts
        // as soon as a source is ready.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        // Style and cues are set up before any source, so the first frames already use them.
        applySubtitleStyle();
        loadSubtitles();
        bindControls();
        updateTitle();

        // A watch row is added once per post id; an existing row is left untouched.
        if (movieId > 0 && watchBox().query().equal(WatchTable_.post_id, movieId).build().findFirst() == null) {
            WatchTable watch = new WatchTable();
            watch.setPost_id(movieId);
            watch.setType(type);
            watchBox().put(watch);
        }

        if (extras.getBoolean("show_picker", false) && filePath.equals("")) {
            // The episode is chosen first; closing the picker without a choice leaves the player.
            SeriesPickerFragment picker = SeriesPickerFragment.newInstance(movieId, Math.max(season, 1), episode);
            picker.setMyDissmisser(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!hasSource) finish();
                }
            });
            picker.show(getSupportFragmentManager(), SeriesPickerFragment.TAG);
        } else {
            startSource();
        }
    }

    public Box<WatchTable> watchBox() {
        return AppController.getInstance().getBoxStore().boxFor(WatchTable.class);
    }

    /** The downloaded file if given, else the stored link of the movie or of the episode. */
    public final void startSource() {
        if (!filePath.equals("")) {
            play(Uri.fromFile(new File(filePath)), true);
        } else if (type.equals("movie")) {
            LinksTable chosen = null;
            // Keeps the first link until a primary one (type 1 or 4) comes, then lets a later
            // selected primary replace it. Example: types 2, 1, then 4 selected give the type 4
            // link; with no primary link the first link stays.
            for (LinksTable l : linksBox.query().equal(LinksTable_.movie_id, movieId).build().find()) {
                boolean primary = l.type == 1 || l.type == 4;
                if (chosen == null || (primary && (l.selected || !(chosen.type == 1 || chosen.type == 4)))) chosen = l;
            }
            if (chosen != null) setMovie(chosen.link, chosen.quality, chosen.pass_phrase);
        } else {
            List<EpisodesTable> rows = episodesBox.query().equal(EpisodesTable_.post_id, movieId)
                    .equal(EpisodesTable_.season_number, season).equal(EpisodesTable_.episode_number, episode).build().find();
            EpisodesTable chosen = null;
            // The first row is kept unless a selected row follows, so the last selected row wins.
            for (EpisodesTable e : rows) if (chosen == null || e.selected) chosen = e;
            if (chosen != null) setSeries(episode, season, chosen.link, chosen.quality, chosen.pass_phrase);
        }
        if (!hasSource) Toast.makeText(this, "لینک پخش پیدا نشد", Toast.LENGTH_SHORT).show();
        else if (type.equals("movie") && movie != null && movie.getSaved_position() > 0) player.seekTo(movie.getSaved_position());
    }

    /** Prepares a new source; playWhenReady stays as it was. */
    public final void play(Uri uri, boolean resetPosition) {
        // Captured before prepare, which would reset the position when resetPosition is true.
        long position = player.getCurrentPosition();
        boolean playWhenReady = player.getPlayWhenReady();
        // With resetPosition, both position and state are reset; otherwise the seek below restores
        // the old position. Example: a quality switch at 600000 ms seeks the new link to 600000.
        player.prepare(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri), resetPosition, resetPosition);
        if (!resetPosition) player.seekTo(position);
        player.setPlayWhenReady(playWhenReady);
        hasSource = true;
    }

    /** Called by the quality chooser: another quality of the same movie, from the same position. */
    public void setMovie(String link, String quality, String pass_phrase) {
        // False only for the activity's first source, so the first call starts at 0 and later
        // quality changes continue from the current position.
        boolean sameMovie = hasSource;
        this.link = link;
        this.quality = quality;
        this.passPhrase = pass_phrase;
        filePath = "";
        play(Uri.parse(link), !sameMovie);
        updateTitle();
    }

    /** Called by the quality chooser and the episode picker. A new episode starts from 0. */
    public void setSeries(String episode, int season, String link, String quality, String pass_phrase) {
        // The position is kept only when a source is playing and both season and episode match,
        // for example a quality change of the current episode.
        boolean sameEpisode = hasSource && episode.equals(this.episode) && season == this.season;
        this.episode = episode;
        this.season = season;
        this.link = link;
        this.quality = quality;
        this.passPhrase = pass_phrase;
        filePath = "";
        play(Uri.parse(link), !sameEpisode);
        updateTitle();
    }

    /** Called by the voice chooser. "fa" switches a movie to its dubbed link, others to the original. */
    public void setVoiceLanguage(String language) {
        voiceLanguage = language;
        // Only a streamed movie switches links; for a series or a downloaded file, only the title
        // and the toast change.
        if (type.equals("movie") && filePath.equals("")) {
            // A movie whose original language is already "fa" never looks for a dubbed link.
            boolean dubbed = language.equals("fa") && !originalLanguage().equals("fa");
            LinksTable target = null;
            for (LinksTable l : linksBox.query().equal(LinksTable_.movie_id, movieId).build().find()) {
                // Type 2 links count as dubbed, every other type as original.
                if ((l.type == 2) != dubbed) continue;
                // If the current link is already of the wanted kind, nothing is switched, even
                // when another candidate came before it.
                if (l.link.equals(link)) {
                    target = null;
                    break;
                }
                // Otherwise the first link of the wanted kind is taken.
                if (target == null) target = l;
            }
            if (target != null) setMovie(target.link, target.quality, target.pass_phrase);
        }
        updateTitle();
        Toast.makeText(this, "زبان صدا: " + language, Toast.LENGTH_SHORT).show();
    }

    public final String originalLanguage() {
        // Lowercased, each run of non-letters turned into one hyphen, and hyphens at the edges
        // trimmed. Example: "Persian / English" gives "persian-english"; an empty or all-symbol
        // value gives "en".
        String lang = movie != null ? movie.getLang().toLowerCase(Locale.US).replaceAll("[^a-z]+", "-").replaceAll("^-+|-+$", "") : "";
        return lang.equals("") ? "en" : lang;
    }

    public final void updateTitle() {
        String text = title;
        // Appends season and episode for a series, then the quality in parentheses and the voice
        // language in brackets, each only when set.
        if (type.equals("tv") && !episode.equals("")) text += " - فصل " + season + " قسمت " + episode;
        if (!quality.equals("")) text += " (" + quality + ")";
        if (!voiceLanguage.equals("")) text += " [" + voiceLanguage + "]";
        titleText.setText(text);
    }

    public final void bindControls() {
        // Every control shares controlClick, which branches on the view id.
        int[] ids = {R.id.player_back_btn, R.id.player_play_btn, R.id.player_quality_btn, R.id.player_episodes_btn,
                R.id.player_voice_btn, R.id.player_subtitle_style_btn, R.id.player_subtitle_search_btn};
        for (int id : ids) findViewById(id).setOnClickListener(controlClick);
        // Hidden for movies; type is fixed in onCreate, so the visibility never changes
        // afterwards.
        findViewById(R.id.player_episodes_btn).setVisibility(type.equals("tv") ? View.VISIBLE : View.GONE);
    }

    public final View.OnClickListener controlClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.player_back_btn) {
                onBackPressed();
            } else if (id == R.id.player_play_btn) {
                // Toggles play and pause; the button label follows the new state.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                playButton.setText(player.getPlayWhenReady() ? "توقف" : "پخش");
            } else if (id == R.id.player_quality_btn) {
                // A series asks for the qualities of the current season and episode; a movie asks
                // for all of its links.
                showDialog(type.equals("tv") ? DarkQualityChooserFragment.newInstance(movieId, "tv", season, episode)
                        : DarkQualityChooserFragment.newInstance(movieId, "movie"), DarkQualityChooserFragment.TAG);
            } else if (id == R.id.player_episodes_btn) {
                showDialog(SeriesPickerFragment.newInstance(movieId, Math.max(season, 1), episode), SeriesPickerFragment.TAG);
            } else if (id == R.id.player_voice_btn) {
                // The chooser gets the original language plus "-fa" when dubbed (type 2) links
                // exist, for example "en-fa".
                String languages = originalLanguage();
                if (linksBox.query().equal(LinksTable_.movie_id, movieId).equal(LinksTable_.type, 2).build().count() > 0) languages += "-fa";
                showDialog(VoiceChooserFragment.newInstance(languages), VoiceChooserFragment.TAG);
            } else if (id == R.id.player_subtitle_style_btn) {
                TextAdjusterFragment adjuster = new TextAdjusterFragment();
                // However it closes (submit, close, or reset then back), the saved style is applied again.
                adjuster.setMyDissmisser(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        applySubtitleStyle();
                    }
                });
                showDialog(adjuster, TextAdjusterFragment.TAG);
            } else if (id == R.id.player_subtitle_search_btn) {
                // Added only when the panel container is empty, so repeated taps never stack a
                // second search panel.
                if (getSupportFragmentManager().findFragmentById(R.id.player_panel_container) == null)
                    getSupportFragmentManager().beginTransaction().add(R.id.player_panel_container,
                            YeksubFragment.newInstance(title, movieId), YeksubFragment.TAG).commit();
            }
        }
    };

    /**
     * A dialog already shown under tag is not shown again, and none is shown while the activity is
     * finishing.
     */
    public final void showDialog(BaseDialogFragment dialog, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null && !isFinishing())
            dialog.show(getSupportFragmentManager(), tag);
    }

    public final void applySubtitleStyle() {
        Typeface typeface;
        try {
            // A missing or unreadable font asset falls back to the default typeface.
            typeface = Typeface.createFromAsset(getAssets(), "iranyekan.ttf");
        } catch (Exception e) {
            typeface = Typeface.DEFAULT;
        }
        // Colors come from the saved settings. Window color, edge type and edge color are 0, which
        // gives a transparent window and no outline.
        playerView.getSubtitleView().setStyle(new CaptionStyleCompat(sessionManager.getForegroundColor(),
                sessionManager.getBackgroundColor(), 0, 0, 0, typeface));
        // A fixed size in sp from the settings, so the text does not scale with the view.
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, sessionManager.getTextSize());
    }

    /** The folder the subtitle search downloads into: the movie's folder, else "<default storage>/<id>". */
    public final File subtitleFile() {
        // When the lookup returns no folder, the path is built under the default storage; if no
        // file is there, loadSubtitles just finds nothing.
        List<String> folders = func.findMoviefolder(this, movieId);
        String folder = folders != null && folders.size() > 0 ? folders.get(0) : sessionManager.getDefaultStorage() + "/" + movieId;
        return new File(folder + "/subtitle.srt");
    }

    /** Reads "index / hh:mm:ss,mmm --> hh:mm:ss,mmm / text lines / blank" entries. */
    public final void loadSubtitles() {
        subtitles.clear();
        // null rather than "", because no text equals null, so the showCueAt at the end always
        // pushes cues and clears text left from an earlier file.
        shownCue = null;
        File file = subtitleFile();
        // With no file the cue list stays empty.
        if (!file.isFile()) return;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            long start = -1, end = -1;
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // The byte order mark is removed so the first lines parse.
                line = line.replace("\uFEFF", "").trim();
                // A timing line starts a cue and drops any text collected so far. Index lines are
                // ignored, because start is -1 until a timing line is read.
                if (line.contains("-->")) {
                    String[] times = line.split("-->");
                    start = srtTime(times[0]);
                    end = srtTime(times[1]);
                    text.setLength(0);
                } else if (line.equals("")) {
                    // A blank line closes the cue only if it has text; start is reset either way.
                    if (start >= 0 && text.length() > 0) subtitles.add(new SrtCue(start, end, text.toString()));
                    start = -1;
                } else if (start >= 0) {
                    // Several text lines of one cue are joined with newlines.
                    text.append(text.length() > 0 ? "\n" : "").append(line);
                }
            }
            // A last cue without a trailing blank line is kept too.
            if (start >= 0 && text.length() > 0) subtitles.add(new SrtCue(start, end, text.toString()));
            reader.close();
        } catch (Exception e) {
            // A parse error keeps the cues read before it.
            e.printStackTrace();
        }
        showCueAt(player != null ? player.getCurrentPosition() : 0);
    }

    public static long srtTime(String time) {
        // Drops anything after the time and accepts "." as the millisecond separator. Example:
        // "00:01:02,500" gives ((0*60+1)*60+2)*1000+500 = 62500 ms; with no millisecond part it
        // adds 0.
        String[] parts = time.trim().split("\\s+")[0].replace('.', ',').split("[:,]");
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
                + (parts.length > 3 ? Long.parseLong(parts[3]) : 0);
    }

    public final void showCueAt(long position) {
        String text = "";
        for (SrtCue cue : subtitles) {
            // When cues overlap, the earlier one in the file wins.
            if (position >= cue.start && position <= cue.end) {
                text = cue.text;
                break;
            }
        }
        // Skips setCues while the text stays the same, as on most ticks.
        if (text.equals(shownCue)) return;
        shownCue = text;
        List<Cue> cues = new ArrayList<>();
        // Empty text clears the view with an empty cue list.
        if (!text.equals("")) cues.add(new Cue(text));
        playerView.getSubtitleView().setCues(cues);
    }

    /** Closes the subtitle style panel or the subtitle search first; otherwise leaves the player. */
    @Override
    public void onBackPressed() {
        Fragment adjuster = getSupportFragmentManager().findFragmentByTag(TextAdjusterFragment.TAG);
        // The style panel is closed without a state check, and the saved style is applied here as
        // well.
        if (adjuster instanceof DialogFragment) {
            ((DialogFragment) adjuster).dismissAllowingStateLoss();
            applySubtitleStyle();
            return;
        }
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.player_panel_container);
        if (panel != null) {
            getSupportFragmentManager().beginTransaction().remove(panel).commitAllowingStateLoss();
            // The search panel may have downloaded a new subtitle.srt, so the file is parsed
            // again.
            loadSubtitles();
            return;
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting here and removing in onPause keeps at most one tick running.
        handler.post(subtitleTick);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(subtitleTick);
        if (hasSource && movieId > 0) {
            // The row is read again before the position is stored. Series store their position in
            // the same movie row, keyed by post id.
            MovieTable row = movieBox.query().equal(MovieTable_.post_id, movieId).build().findFirst();
            if (row != null) {
                row.saved_position = player.getCurrentPosition();
                movieBox.put(row);
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(subtitleTick);
        // Frees the player's resources; nothing uses the player after this.
        player.release();
        super.onDestroy();
    }
}
