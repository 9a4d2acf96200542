/*
 * Describes the EpisodesTable entity to ObjectBox: database name, entity id 6, eleven Property
 * objects, the id property, the cursor factory and the id getter. ObjectBox reaches them through
 * the EntityInfo getters. EpisodesTableCursor reads its column ids and its id getter from the
 * static fields here, so the property ids in this class decide where each field is stored.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "EpisodesTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class EpisodesTable_ implements EntityInfo<EpisodesTable> {

    public static final String __DB_NAME = "EpisodesTable";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "EpisodesTable";

    public static final Class<EpisodesTable> __ENTITY_CLASS = EpisodesTable.class;

    /**
     * Created once at class load, so getCursorFactory always returns this same instance.
     */
    public static final CursorFactory<EpisodesTable> __CURSOR_FACTORY = new EpisodesTableCursor.EpisodesTableCursorFactory();

    @Internal
    public static final EpisodesTableIdGetter idGetter = new EpisodesTableIdGetter();

    /**
     * Must stay above the Property fields. Static fields initialise in textual order, and each
     * Property receives __INSTANCE as its owner.
     */
    public final static EpisodesTable_ __INSTANCE = new EpisodesTable_();

    /**
     * Ordinal 0 and id 1. The true flag and the trailing name mark this as the id property.
     */
    public final static Property<EpisodesTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ids do not follow ordinals. post_id has ordinal 1 and id 8, episode_number has 3 and 9, and
     * pass_phrase has 9 and 11, while season_number, type, quality, codec, format and link use ids
     * 2 to 7.
     */
    public final static Property<EpisodesTable> post_id = new Property<>(__INSTANCE, 1, 8, int.class, "post_id");

    public final static Property<EpisodesTable> season_number = new Property<>(__INSTANCE, 2, 2, int.class, "season_number");

    public final static Property<EpisodesTable> episode_number = new Property<>(__INSTANCE, 3, 9, String.class, "episode_number");

    public final static Property<EpisodesTable> type = new Property<>(__INSTANCE, 4, 3, String.class, "type");

    public final static Property<EpisodesTable> quality = new Property<>(__INSTANCE, 5, 4, String.class, "quality");

    public final static Property<EpisodesTable> codec = new Property<>(__INSTANCE, 6, 5, String.class, "codec");

    public final static Property<EpisodesTable> format = new Property<>(__INSTANCE, 7, 6, String.class, "format");

    public final static Property<EpisodesTable> link = new Property<>(__INSTANCE, 8, 7, String.class, "link");

    public final static Property<EpisodesTable> pass_phrase = new Property<>(__INSTANCE, 9, 11, String.class, "pass_phrase");

    /**
     * Declared as boolean, but EpisodesTableCursor.put writes it through a long slot as 1 or 0.
     */
    public final static Property<EpisodesTable> selected = new Property<>(__INSTANCE, 10, 10, boolean.class, "selected");

    @SuppressWarnings("unchecked")
    public final static Property<EpisodesTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            post_id,
            season_number,
            episode_number,
            type,
            quality,
            codec,
            format,
            link,
            pass_phrase,
            selected
    };

    public final static Property<EpisodesTable> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Property<EpisodesTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<EpisodesTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<EpisodesTable> getEntityClass() {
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
    public CursorFactory<EpisodesTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<EpisodesTable> getIdGetter() {
        return idGetter;
    }

    @Internal
    public static final class EpisodesTableIdGetter implements IdGetter<EpisodesTable> {
        @Override
        public long getId(EpisodesTable entity) {
            // Returns the public id field that EpisodesTableCursor.put fills after storing.
            return entity.id;
        }
    }
}
