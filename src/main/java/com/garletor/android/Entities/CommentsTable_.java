/*
 * Describes the CommentsTable entity to ObjectBox: its database name, its numeric entity id, a
 * Property for each of the four fields, the cursor factory and the id getter. The store uses the
 * EntityInfo methods to map stored records to CommentsTable objects, and query code names fields
 * with the static Property fields, for example filtering comments by CommentsTable_.post_id.
 * CommentsTableCursor takes its __ID_ constants from these properties, so the ids here and the
 * collect call there must agree. __INSTANCE is built first because every Property refers to it
 * during static initialisation.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CommentsTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CommentsTable_ implements EntityInfo<CommentsTable> {

    public static final String __DB_NAME = "CommentsTable";

    // Must be created before the properties, which reference it
    public final static CommentsTable_ __INSTANCE = new CommentsTable_();

    public final static Property<CommentsTable> id = new Property<>(CommentsTable_.__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinal 1 but property id 4, while name and comment keep ids 2 and 3. The cursor sends the
     * 4.
     */
    public final static Property<CommentsTable> post_id = new Property<>(CommentsTable_.__INSTANCE, 1, 4, int.class, "post_id");

    public final static Property<CommentsTable> name = new Property<>(CommentsTable_.__INSTANCE, 2, 2, String.class, "name");

    public final static Property<CommentsTable> comment = new Property<>(CommentsTable_.__INSTANCE, 3, 3, String.class, "comment");

    /**
     * Listed in ordinal order 0 to 3.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CommentsTable>[] __ALL_PROPERTIES = new Property[]{
        id,
        post_id,
        name,
        comment,
    };

    public final static Property<CommentsTable> __ID_PROPERTY = id;

    /**
     * Numeric id of this entity in the store's model, returned by getEntityId.
     */
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "CommentsTable";
    public static final Class<CommentsTable> __ENTITY_CLASS = CommentsTable.class;

    /**
     * Used by the store to create a CommentsTableCursor per transaction.
     */
    public static final CursorFactory<CommentsTable> __CURSOR_FACTORY = new CommentsTableCursor.Factory();

    @Internal
    public static final CommentsTableIdGetter __ID_GETTER = new CommentsTableIdGetter();

    @Override
    public Property<CommentsTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CommentsTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<CommentsTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<CommentsTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter<CommentsTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    public static final class CommentsTableIdGetter implements IdGetter<CommentsTable> {
        @Override
        public long getId(CommentsTable object) {
            return object.id;
        }
    }

}
