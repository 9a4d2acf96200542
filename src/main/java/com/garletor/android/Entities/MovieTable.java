/*
 * Holds one movie record as stored by ObjectBox. Text fields default to empty strings, counters to
 * 0, and id to 0 until MovieTableCursor.put writes the record and assigns the stored id back.
 * MovieTable_ describes these fields to the store, and MovieTableCursor reads them through the
 * getters when saving, so a getter that changed its value would change what is stored. post_id is
 * kept unique across stored records, while id is the store's own key.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Unique;

@Entity
public class MovieTable {

    @Id
    public long id;

    /**
     * Because every string starts as "", a text field is null only when null is passed to the
     * constructor or a setter. In that case the cursor skips the property instead of writing it.
     */
    public String type = "";
    public String title = "";
    public String cover_url = "";
    public String trailer_url = "";
    public String rate = "";
    public String votes = "";
    public String year = "";
    public String quality = "";
    public String genre = "";
    public String lang = "";
    public String likes = "";
    public String summary = "";
    public String cast = "";
    public String director = "";
    public String writer = "";
    public String composer = "";
    public int imdb_awards_won = 0;
    public int imdb_awards_nominee = 0;
    public int imdb_awards_golden_globe_won = 0;
    public int imdb_awards_golden_globe_nominee = 0;
    public int imdb_awards_oscar_won = 0;
    public int imdb_awards_oscar_nominee = 0;
    public int imdb_top250 = 0;
    public long saved_position = 0;
    public boolean bookmarked = false;
    @Unique
    public int post_id;

    /**
     * The store uses this to create objects when reading. Every field keeps its initializer, so
     * strings are "", numbers are 0 and bookmarked is false.
     */
    public MovieTable() {

    }


    /**
     * Parameter order differs from assignment order: type and trailer_url come last. Summary,
     * cast, director, writer, composer, every award count, imdb_top250, saved_position and
     * bookmarked keep their defaults, and id stays 0, so the first put inserts a new record. A
     * null argument is stored as an absent property, not as an empty string.
     */
    public MovieTable(int post_id, String title, String cover_url, String rate, String votes, String year, String quality, String genre, String lang, String likes, String type , String trailer_url) {
        this.post_id = post_id;
        this.title = title;
        this.cover_url = cover_url;
        this.rate = rate;
        this.votes = votes;
        this.year = year;
        this.quality = quality;
        this.genre = genre;
        this.trailer_url = trailer_url;
        this.type = type;
        this.lang = lang;
        this.likes = likes;
    }

    public String getCast() {
        return cast;
    }

    public String getComposer() {
        return composer;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getDirector() {
        return director;
    }

    public String getGenre() {
        return genre;
    }

    /**
     * MovieTableCursor does not call this for the id; MovieTable_'s id getter reads the field
     * directly.
     */
    public long getId() {
        return id;
    }

    public int getImdb_awards_golden_globe_nominee() {
        return imdb_awards_golden_globe_nominee;
    }

    public int getImdb_awards_golden_globe_won() {
        return imdb_awards_golden_globe_won;
    }

    public int getImdb_awards_nominee() {
        return imdb_awards_nominee;
    }

    public int getImdb_awards_oscar_nominee() {
        return imdb_awards_oscar_nominee;
    }

    public int getImdb_awards_oscar_won() {
        return imdb_awards_oscar_won;
    }

    public int getImdb_awards_won() {
        return imdb_awards_won;
    }

    public int getImdb_top250() {
        return imdb_top250;
    }

    public String getLang() {
        return lang;
    }

    public String getLikes() {
        return likes;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getQuality() {
        return quality;
    }

    public String getRate() {
        return rate;
    }

    public long getSaved_position() {
        return saved_position;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getTrailer_url() {
        return trailer_url;
    }

    public String getType() {
        return type;
    }

    public String getVotes() {
        return votes;
    }

    public String getWriter() {
        return writer;
    }

    public String getYear() {
        return year;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Whatever value this sets is the record key the next put hands to the store.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setImdb_awards_golden_globe_nominee(int imdb_awards_golden_globe_nominee) {
        this.imdb_awards_golden_globe_nominee = imdb_awards_golden_globe_nominee;
    }

    public void setImdb_awards_golden_globe_won(int imdb_awards_golden_globe_won) {
        this.imdb_awards_golden_globe_won = imdb_awards_golden_globe_won;
    }

    public void setImdb_awards_nominee(int imdb_awards_nominee) {
        this.imdb_awards_nominee = imdb_awards_nominee;
    }

    public void setImdb_awards_oscar_nominee(int imdb_awards_oscar_nominee) {
        this.imdb_awards_oscar_nominee = imdb_awards_oscar_nominee;
    }

    public void setImdb_awards_oscar_won(int imdb_awards_oscar_won) {
        this.imdb_awards_oscar_won = imdb_awards_oscar_won;
    }

    public void setImdb_awards_won(int imdb_awards_won) {
        this.imdb_awards_won = imdb_awards_won;
    }

    public void setImdb_top250(int imdb_top250) {
        this.imdb_top250 = imdb_top250;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setSaved_position(long saved_position) {
        this.saved_position = saved_position;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrailer_url(String trailer_url) {
        this.trailer_url = trailer_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
