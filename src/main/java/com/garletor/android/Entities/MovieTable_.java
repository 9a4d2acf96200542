/*
 * Describes MovieTable to the ObjectBox store: a Property constant for each of its 27 stored
 * fields, the entity's name and model id, its cursor factory, and how to read an object's id. The
 * static block creates every Property on the shared __INSTANCE and collects them in
 * __ALL_PROPERTIES, and the EntityInfo getters only return these constants. MovieTableCursor reads
 * each Property's id from here to label the values it writes.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MovieTable_ implements EntityInfo<MovieTable> {

    public static final Property<MovieTable>[] __ALL_PROPERTIES;
    /**
     * The static block passes this instance to every Property constructor. Java runs static
     * initializers in textual order, so this line must stay above the block.
     */
    public static final MovieTable_ __INSTANCE = new MovieTable_();
    public static final Property<MovieTable> type;
    public static final Property<MovieTable> title;
    public static final Property<MovieTable> cover_url;
    public static final Property<MovieTable> trailer_url;
    public static final Property<MovieTable> rate;
    public static final Property<MovieTable> votes;
    public static final Property<MovieTable> year;
    public static final Property<MovieTable> quality;
    public static final Property<MovieTable> genre;
    public static final Property<MovieTable> lang;
    public static final Property<MovieTable> likes;
    public static final Property<MovieTable> summary;
    public static final Property<MovieTable> cast;
    public static final Property<MovieTable> director;
    public static final Property<MovieTable> writer;
    public static final Property<MovieTable> composer;
    public static final Property<MovieTable> imdb_awards_won;
    public static final Property<MovieTable> imdb_awards_nominee;
    public static final Property<MovieTable> imdb_awards_golden_globe_won;
    public static final Property<MovieTable> imdb_awards_golden_globe_nominee;
    public static final Property<MovieTable> imdb_awards_oscar_won;
    public static final Property<MovieTable> imdb_awards_oscar_nominee;
    public static final Property<MovieTable> imdb_top250;
    public static final Property<MovieTable> saved_position;
    public static final Property<MovieTable> bookmarked;
    public static final Property<MovieTable> post_id;
    public static final Property<MovieTable> __ID_PROPERTY;
    public static final String __DB_NAME = "MovieTable";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "MovieTable";
    public static final Class<MovieTable> __ENTITY_CLASS = MovieTable.class;
    /**
     * The store gets MovieTable cursors from this factory through getCursorFactory, so they are
     * MovieTableCursor objects.
     */
    public static final CursorFactory<MovieTable> __CURSOR_FACTORY = new MovieTableCursor.Factory();
    @Internal
    public static final MovieTableIdGetter __ID_GETTER = new MovieTableIdGetter();
    /**
     * Declared after the other constants but, like them, assigned in the static block;
     * __ID_PROPERTY is set to this same object.
     */
    public static final Property<MovieTable> id;

    static {
        // The arguments are the owner, the position in __ALL_PROPERTIES, the model property id,
        // the Java type and the name, and true marks the id property. Positions run 0 to 26 in
        // array order, while the ids 1 to 27 each occur once in a different order. For example,
        // type sits at position 2 with id 25, and saved_position sits at 25 with id 27.
        id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        post_id = new Property<>(__INSTANCE, 1, 2, int.class, "post_id");
        type = new Property<>(__INSTANCE, 2, 25, String.class, "type");
        title = new Property<>(__INSTANCE, 3, 3, String.class, "title");
        cover_url = new Property<>(__INSTANCE, 4, 4, String.class, "cover_url");
        trailer_url = new Property<>(__INSTANCE, 5, 26, String.class, "trailer_url");
        rate = new Property<>(__INSTANCE, 6, 5, String.class, "rate");
        votes = new Property<>(__INSTANCE, 7, 6, String.class, "votes");
        year = new Property<>(__INSTANCE, 8, 7, String.class, "year");
        quality = new Property<>(__INSTANCE, 9, 8, String.class, "quality");
        genre = new Property<>(__INSTANCE, 10, 9, String.class, "genre");
        lang = new Property<>(__INSTANCE, 11, 10, String.class, "lang");
        likes = new Property<>(__INSTANCE, 12, 11, String.class, "likes");
        summary = new Property<>(__INSTANCE, 13, 12, String.class, "summary");
        cast = new Property<>(__INSTANCE, 14, 13, String.class, "cast");
        director = new Property<>(__INSTANCE, 15, 14, String.class, "director");
        writer = new Property<>(__INSTANCE, 16, 15, String.class, "writer");
        composer = new Property<>(__INSTANCE, 17, 16, String.class, "composer");
        imdb_awards_won = new Property<>(__INSTANCE, 18, 17, int.class, "imdb_awards_won");
        imdb_awards_nominee = new Property<>(__INSTANCE, 19, 18, int.class, "imdb_awards_nominee");
        imdb_awards_golden_globe_won = new Property<>(__INSTANCE, 20, 19, int.class, "imdb_awards_golden_globe_won");
        imdb_awards_golden_globe_nominee = new Property<>(__INSTANCE, 21, 20, int.class, "imdb_awards_golden_globe_nominee");
        imdb_awards_oscar_won = new Property<>(__INSTANCE, 22, 21, int.class, "imdb_awards_oscar_won");
        imdb_awards_oscar_nominee = new Property<>(__INSTANCE, 23, 22, int.class, "imdb_awards_oscar_nominee");
        imdb_top250 = new Property<>(__INSTANCE, 24, 23, int.class, "imdb_top250");
        saved_position = new Property<>(__INSTANCE, 25, 27, long.class, "saved_position");
        bookmarked = new Property<>(__INSTANCE, 26, 24, boolean.class, "bookmarked");
        // The order here must match each Property's second constructor argument, because that
        // argument is its position in this array. A new property needs both an entry here and an
        // id that no other property uses.
        __ALL_PROPERTIES = new Property[]{
                id,
                post_id,
                type,
                title,
                cover_url,
                trailer_url,
                rate,
                votes,
                year,
                quality,
                genre,
                lang,
                likes,
                summary,
                cast,
                director,
                writer,
                composer,
                imdb_awards_won,
                imdb_awards_nominee,
                imdb_awards_golden_globe_won,
                imdb_awards_golden_globe_nominee,
                imdb_awards_oscar_won,
                imdb_awards_oscar_nominee,
                imdb_top250,
                saved_position,
                bookmarked
        };
        // getIdProperty hands this back; it is the same object as entry 0 of __ALL_PROPERTIES.
        __ID_PROPERTY = id;
    }

    @Override
    public Property<MovieTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<MovieTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<MovieTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        // 2 is MovieTable's id in the store's model; LinksTable_ uses 3.
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public IdGetter<MovieTable> getIdGetter() {
        // Returns the getter below, which MovieTableCursor also uses for getId.
        return __ID_GETTER;
    }

    @Override
    public Property<MovieTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Internal
    public static final class MovieTableIdGetter implements IdGetter<MovieTable> {
        @Override
        public long getId(MovieTable object) {
            // Reads the public field directly, so an object not yet put reports 0.
            return object.id;
        }
    }
}
