/*
 * Writes a MovieTable into the store as one record built from a series of native collect calls,
 * each carrying a group of properties, and returns the record id. The __ID_* constants copy the
 * property ids from MovieTable_ once at class load. put reads every value through MovieTable's
 * getters and sends each string with either its property id or 0. The store creates these cursors
 * through the nested Factory, each bound to a transaction and a native cursor handle, and
 * MovieTable_ names that Factory as the entity's cursor factory.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class MovieTableCursor extends Cursor<MovieTable> {

    /**
     * This is the same getter MovieTable_ exposes, so getId here reads the public id field, not
     * MovieTable.getId.
     */
    public static final MovieTable_.MovieTableIdGetter ID_GETTER = MovieTable_.__ID_GETTER;
    /**
     * Each constant is the model id of a property, not its position: __ID_type is 25 and
     * __ID_saved_position is 27, both read from MovieTable_ when this class is initialized.
     */
    public static final int __ID_type = MovieTable_.type.id;
    public static final int __ID_title = MovieTable_.title.id;
    public static final int __ID_cover_url = MovieTable_.cover_url.id;
    public static final int __ID_trailer_url = MovieTable_.trailer_url.id;
    public static final int __ID_rate = MovieTable_.rate.id;
    public static final int __ID_votes = MovieTable_.votes.id;
    public static final int __ID_year = MovieTable_.year.id;
    public static final int __ID_quality = MovieTable_.quality.id;
    public static final int __ID_genre = MovieTable_.genre.id;
    public static final int __ID_lang = MovieTable_.lang.id;
    public static final int __ID_likes = MovieTable_.likes.id;
    public static final int __ID_summary = MovieTable_.summary.id;
    public static final int __ID_cast = MovieTable_.cast.id;
    public static final int __ID_director = MovieTable_.director.id;
    public static final int __ID_writer = MovieTable_.writer.id;
    public static final int __ID_composer = MovieTable_.composer.id;
    public static final int __ID_imdb_awards_won = MovieTable_.imdb_awards_won.id;
    public static final int __ID_imdb_awards_nominee = MovieTable_.imdb_awards_nominee.id;
    public static final int __ID_imdb_awards_golden_globe_won = MovieTable_.imdb_awards_golden_globe_won.id;
    public static final int __ID_imdb_awards_golden_globe_nominee = MovieTable_.imdb_awards_golden_globe_nominee.id;
    public static final int __ID_imdb_awards_oscar_won = MovieTable_.imdb_awards_oscar_won.id;
    public static final int __ID_imdb_awards_oscar_nominee = MovieTable_.imdb_awards_oscar_nominee.id;
    public static final int __ID_imdb_top250 = MovieTable_.imdb_top250.id;
    public static final int __ID_saved_position = MovieTable_.saved_position.id;
    public static final int __ID_bookmarked = MovieTable_.bookmarked.id;
    public static final int __ID_post_id = MovieTable_.post_id.id;

    /**
     * tx and cursor come from the store. The MovieTable_ instance tells the base Cursor which
     * entity's properties this handle writes.
     */
    public MovieTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MovieTable_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(MovieTable entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(MovieTable entity) {
        String type = entity.getType();
        // A null string gets id 0, so its slot is empty and nothing is written for that property.
        // For example, with summary null, __id12 is 0, while "" keeps __ID_summary (12) and stores
        // an empty string. The local names carry the model id, so __id25 belongs to type.
        int __id25 = type != null ? __ID_type : 0;
        String title = entity.getTitle();
        int __id3 = title != null ? __ID_title : 0;
        String cover_url = entity.getCover_url();
        int __id4 = cover_url != null ? __ID_cover_url : 0;
        String trailer_url = entity.getTrailer_url();
        int __id26 = trailer_url != null ? __ID_trailer_url : 0;
        String rate = entity.getRate();
        int __id5 = rate != null ? __ID_rate : 0;
        String votes = entity.getVotes();
        int __id6 = votes != null ? __ID_votes : 0;
        String year = entity.getYear();
        int __id7 = year != null ? __ID_year : 0;
        String quality = entity.getQuality();
        int __id8 = quality != null ? __ID_quality : 0;
        String genre = entity.getGenre();
        int __id9 = genre != null ? __ID_genre : 0;
        String lang = entity.getLang();
        int __id10 = lang != null ? __ID_lang : 0;
        String likes = entity.getLikes();
        int __id11 = likes != null ? __ID_likes : 0;
        String summary = entity.getSummary();
        int __id12 = summary != null ? __ID_summary : 0;
        String cast = entity.getCast();
        int __id13 = cast != null ? __ID_cast : 0;
        String director = entity.getDirector();
        int __id14 = director != null ? __ID_director : 0;
        String writer = entity.getWriter();
        int __id15 = writer != null ? __ID_writer : 0;
        String composer = entity.getComposer();
        int __id16 = composer != null ? __ID_composer : 0;
        // The first collect call passes PUT_FLAG_FIRST to begin a new record; the following calls
        // pass 0 to add to the same one. Four strings fit per collect400000 call, so the 16 text
        // properties need four calls.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST, __id25, type, __id3, title, __id4, cover_url, __id26, trailer_url);
        collect400000(this.cursor, 0, 0, __id5, rate, __id6, votes, __id7, year, __id8, quality);
        collect400000(this.cursor, 0, 0, __id9, genre, __id10, lang, __id11, likes, __id12, summary);
        collect400000(this.cursor, 0, 0, __id13, cast, __id14, director, __id15, writer, __id16, composer);
        // Only the six numeric pairs in the middle carry values. The four leading 0/null pairs and
        // the two trailing 0/0 pairs fill slots that this call has but put does not use, and their
        // id of 0 keeps them from writing anything.
        collect313311(this.cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_saved_position, entity.getSaved_position(), __ID_post_id, entity.getPost_id(), __ID_imdb_awards_won, entity.getImdb_awards_won(), __ID_imdb_awards_nominee, entity.getImdb_awards_nominee(), __ID_imdb_awards_golden_globe_won, entity.getImdb_awards_golden_globe_won(), __ID_imdb_awards_golden_globe_nominee, entity.getImdb_awards_golden_globe_nominee(), 0, 0, 0, 0);
        // Final call passes entity.id (0 inserts, nonzero updates) and PUT_FLAG_COMPLETE to finish
        // the record, and returns the stored id. The boolean is sent as 1 or 0 through an int slot.
        long __assignedId = collect004000(this.cursor, entity.id, PUT_FLAG_COMPLETE, __ID_imdb_awards_oscar_won, entity.getImdb_awards_oscar_won(), __ID_imdb_awards_oscar_nominee, entity.getImdb_awards_oscar_nominee(), __ID_imdb_top250, entity.getImdb_top250(), __ID_bookmarked, entity.isBookmarked() ? 1 : 0);
        // Writing the id back means a later put of the same object carries a nonzero id, so it
        // updates this record rather than adding a new one.
        entity.id = __assignedId;
        return __assignedId;
    }

    @Internal
    public static final class Factory implements CursorFactory<MovieTable> {
        @Override
        public Cursor<MovieTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            // Creates the cursor the store requests through MovieTable_.__CURSOR_FACTORY.
            return new MovieTableCursor(tx, cursor, boxStore);
        }
    }
}
