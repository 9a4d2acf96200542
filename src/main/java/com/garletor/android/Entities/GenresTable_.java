/*
 * Describes the GenresTable entity to ObjectBox: database name, entity id 4, the four properties
 * id, name, slug and image, plus the id property, the cursor factory and the id getter. Each
 * property id is its ordinal plus one, for example name at ordinal 1 has id 2. GenresTableCursor
 * takes its column ids from these ids.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "GenresTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GenresTable_ implements EntityInfo<GenresTable> {

    public static final String __DB_NAME = "GenresTable";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "GenresTable";

    public static final Class<GenresTable> __ENTITY_CLASS = GenresTable.class;

    /**
     * Instantiated once at class load and returned by every getCursorFactory call.
     */
    public static final CursorFactory<GenresTable> __CURSOR_FACTORY = new GenresTableCursor.GenresTableCursorFactory();

    @Internal
    public static final GenresTableIdGetter idGetter = new GenresTableIdGetter();

    /**
     * Has to be assigned before the Property fields below, since each takes it as owner and static
     * fields initialise in textual order.
     */
    public final static GenresTable_ __INSTANCE = new GenresTable_();

    /**
     * The true flag and trailing name mark id as the id property. Its ordinal is 0 and its
     * property id is 1.
     */
    public final static Property<GenresTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<GenresTable> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<GenresTable> slug = new Property<>(__INSTANCE, 2, 3, String.class, "slug");

    public final static Property<GenresTable> image = new Property<>(__INSTANCE, 3, 4, String.class, "image");

    @SuppressWarnings("unchecked")
    public final static Property<GenresTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            name,
            slug,
            image
    };

    public final static Property<GenresTable> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Property<GenresTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GenresTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<GenresTable> getEntityClass() {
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
    public CursorFactory<GenresTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<GenresTable> getIdGetter() {
        return idGetter;
    }

    @Internal
    public static final class GenresTableIdGetter implements IdGetter<GenresTable> {
        @Override
        public long getId(GenresTable entity) {
            // Reads the id field that GenresTableCursor.put writes after a store.
            return entity.id;
        }
    }
}
