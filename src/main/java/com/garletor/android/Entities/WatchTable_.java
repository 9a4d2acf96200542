/*
 * Describes the WatchTable entity to ObjectBox: its names, entity id 13, class, three property
 * descriptors, id getter and the factory that creates WatchTableCursor. Every value is a static
 * constant, and each override returns one of them. WatchTableCursor reads the post_id and type
 * property ids from here when it writes, so the two files must agree.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class WatchTable_ implements EntityInfo<WatchTable> {

    public static final String __DB_NAME = "WatchTable";
    public static final int __ENTITY_ID = 13;
    public static final String __ENTITY_NAME = "WatchTable";
    public static final Class<WatchTable> __ENTITY_CLASS = WatchTable.class;
    public static final CursorFactory<WatchTable> __CURSOR_FACTORY = new WatchTableCursor.Factory();
    @Internal
    public static final WatchTableIdGetter __ID_GETTER = new WatchTableIdGetter();
    public static final WatchTable_ __INSTANCE = new WatchTable_();
    // Properties must come after __INSTANCE so that they get a non-null entity info.
    public static final Property<WatchTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * Arguments are entity info, ordinal (index in __ALL_PROPERTIES), model property id, Java type
     * and name; post_id has model id 2.
     */
    public static final Property<WatchTable> post_id = new Property<>(__INSTANCE, 1, 2, int.class, "post_id");
    /**
     * type has ordinal 2 but model id 4; the id, not the ordinal, is what WatchTableCursor passes
     * to the store when it writes type.
     */
    public static final Property<WatchTable> type = new Property<>(__INSTANCE, 2, 4, String.class, "type");
    public static final Property<WatchTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            post_id,
            type
    };
    public static final Property<WatchTable> __ID_PROPERTY = id;
    @Internal
    public static final class WatchTableIdGetter implements IdGetter<WatchTable> {
        @Override
        public long getId(WatchTable object) {
            return object.id;
        }
    }
    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<WatchTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WatchTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WatchTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WatchTable> getCursorFactory() {
        return __CURSOR_FACTORY;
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
    public Class<WatchTable> getEntityClass() {
        return __ENTITY_CLASS;
    }
}
