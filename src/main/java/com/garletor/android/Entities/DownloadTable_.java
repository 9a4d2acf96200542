/*
 * Describes the DownloadTable entity to ObjectBox: its database name and entity id 7, the eighteen
 * Property objects used by queries and cursors, the id property, the cursor factory and the id
 * getter. ObjectBox reads these through the EntityInfo getters. DownloadTableCursor takes its
 * column ids and its id getter from the static fields here, so the two classes must stay in step.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DownloadTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DownloadTable_ implements EntityInfo<DownloadTable> {

    public static final String __DB_NAME = "DownloadTable";

    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "DownloadTable";

    public static final Class<DownloadTable> __ENTITY_CLASS = DownloadTable.class;

    /**
     * Built once when the class loads, so every getCursorFactory call returns the same factory
     * instance.
     */
    public static final CursorFactory<DownloadTable> __CURSOR_FACTORY = new DownloadTableCursor.DownloadTableCursorFactory();

    @Internal
    public static final DownloadTableIdGetter idGetter = new DownloadTableIdGetter();

    /**
     * Java runs static initialisers in textual order. __INSTANCE must therefore be assigned before
     * the Property fields below, each of which takes it as its owner. Moved below them, they would
     * receive null.
     */
    public final static DownloadTable_ __INSTANCE = new DownloadTable_();

    /**
     * The arguments are ordinal, property id, Java type and name. For id, the extra true marks it
     * as the id property and the last string is its database name.
     */
    public final static Property<DownloadTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DownloadTable> post_id = new Property<>(__INSTANCE, 1, 2, int.class, "post_id");

    public final static Property<DownloadTable> post_type = new Property<>(__INSTANCE, 2, 3, String.class, "post_type");

    public final static Property<DownloadTable> status = new Property<>(__INSTANCE, 3, 4, int.class, "status");

    public final static Property<DownloadTable> download_id = new Property<>(__INSTANCE, 4, 5, int.class, "download_id");

    public final static Property<DownloadTable> url = new Property<>(__INSTANCE, 5, 6, String.class, "url");

    public final static Property<DownloadTable> quality = new Property<>(__INSTANCE, 6, 7, String.class, "quality");

    public final static Property<DownloadTable> title = new Property<>(__INSTANCE, 7, 8, String.class, "title");

    public final static Property<DownloadTable> genres = new Property<>(__INSTANCE, 8, 9, String.class, "genres");

    public final static Property<DownloadTable> rate = new Property<>(__INSTANCE, 9, 10, String.class, "rate");

    public final static Property<DownloadTable> file_size = new Property<>(__INSTANCE, 10, 11, String.class, "file_size");

    public final static Property<DownloadTable> dled_size = new Property<>(__INSTANCE, 11, 12, String.class, "dled_size");

    /**
     * Property ids are not in ordinal order. dl_speed has ordinal 12 but id 18, and pass_phrase
     * has ordinal 15 but id 19, while season, episode, image and percent take ids 13 to 16. The
     * cursor's columns follow these ids.
     */
    public final static Property<DownloadTable> dl_speed = new Property<>(__INSTANCE, 12, 18, String.class, "dl_speed");

    public final static Property<DownloadTable> season = new Property<>(__INSTANCE, 13, 13, int.class, "season");

    public final static Property<DownloadTable> episode = new Property<>(__INSTANCE, 14, 14, String.class, "episode");

    public final static Property<DownloadTable> pass_phrase = new Property<>(__INSTANCE, 15, 19, String.class, "pass_phrase");

    public final static Property<DownloadTable> image = new Property<>(__INSTANCE, 16, 15, String.class, "image");

    /**
     * percent is the only double property; DownloadTableCursor.put sends it through the double
     * slot of its final collect call.
     */
    public final static Property<DownloadTable> percent = new Property<>(__INSTANCE, 17, 16, double.class, "percent");

    @SuppressWarnings("unchecked")
    public final static Property<DownloadTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            post_id,
            post_type,
            status,
            download_id,
            url,
            quality,
            title,
            genres,
            rate,
            file_size,
            dled_size,
            dl_speed,
            season,
            episode,
            pass_phrase,
            image,
            percent
    };

    /**
     * The same object as id, returned by getIdProperty.
     */
    public final static Property<DownloadTable> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Property<DownloadTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DownloadTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<DownloadTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public CursorFactory<DownloadTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<DownloadTable> getIdGetter() {
        return idGetter;
    }

    @Internal
    public static final class DownloadTableIdGetter implements IdGetter<DownloadTable> {
        @Override
        public long getId(DownloadTable entity) {
            // Reads the public id field directly. This is the same field that
            // DownloadTableCursor.put writes the stored id into.
            return entity.id;
        }
    }
}
