/*
 * Describes the AdsTable entity to ObjectBox: its name, its numeric entity id, one Property object
 * per field, the cursor factory and the id getter. The store reads these through the EntityInfo
 * methods, and query code uses the static Property fields, for example AdsTable_.url, to name
 * fields in conditions. AdsTableCursor takes its __ID_ constants from the id of each Property
 * here, so the property ids must stay in step with the cursor's collect call. __INSTANCE has to
 * exist before the Property fields, because each one is built with a reference to it and static
 * fields initialise in textual order.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "AdsTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AdsTable_ implements EntityInfo<AdsTable> {

    public static final String __DB_NAME = "AdsTable";

    // Must be created before the properties, which reference it
    public final static AdsTable_ __INSTANCE = new AdsTable_();

    /**
     * The arguments are the ordinal (0), the property id used by the cursor (1), the Java type,
     * the field name, the id flag (true) and the database name.
     */
    public final static Property<AdsTable> id = new Property<>(AdsTable_.__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<AdsTable> url = new Property<>(AdsTable_.__INSTANCE, 1, 2, String.class, "url");

    public final static Property<AdsTable> link = new Property<>(AdsTable_.__INSTANCE, 2, 3, String.class, "link");

    public final static Property<AdsTable> banner = new Property<>(AdsTable_.__INSTANCE, 3, 4, String.class, "banner");

    public final static Property<AdsTable> duration = new Property<>(AdsTable_.__INSTANCE, 4, 5, int.class, "duration");

    public final static Property<AdsTable> is_played = new Property<>(AdsTable_.__INSTANCE, 5, 6, boolean.class, "is_played");

    /**
     * Listed in ordinal order 0 to 5, matching each Property's second constructor argument.
     */
    @SuppressWarnings("unchecked")
    public final static Property<AdsTable>[] __ALL_PROPERTIES = new Property[]{
        id,
        url,
        link,
        banner,
        duration,
        is_played,
    };

    public final static Property<AdsTable> __ID_PROPERTY = id;

    /**
     * The numeric id of this entity in the store's model, returned by getEntityId.
     */
    public static final int __ENTITY_ID = 9;
    public static final String __ENTITY_NAME = "AdsTable";
    public static final Class<AdsTable> __ENTITY_CLASS = AdsTable.class;

    /**
     * The store calls this factory to create an AdsTableCursor for each transaction that reads or
     * writes ads.
     */
    public static final CursorFactory<AdsTable> __CURSOR_FACTORY = new AdsTableCursor.Factory();

    @Internal
    public static final AdsTableIdGetter __ID_GETTER = new AdsTableIdGetter();

    @Override
    public Property<AdsTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<AdsTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<AdsTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<AdsTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter<AdsTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    public static final class AdsTableIdGetter implements IdGetter<AdsTable> {
        @Override
        public long getId(AdsTable object) {
            return object.id;
        }
    }

}
