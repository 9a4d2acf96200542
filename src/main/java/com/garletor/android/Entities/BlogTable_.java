/*
 * Describes the BlogTable entity to ObjectBox: its database name, its numeric entity id, one
 * Property per field, the cursor factory and the id getter. The store reads this through the
 * EntityInfo methods, and query code uses the static Property fields to name fields in conditions.
 * The ordinal of a Property (its first number) follows the order in __ALL_PROPERTIES, while its
 * property id (the second number) is what BlogTableCursor sends to the store. These two do not
 * line up, for example date has ordinal 3 but property id 6, so any change must keep each id with
 * its field, not with its position. __INSTANCE is built first because each Property refers to it
 * during static initialisation.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "BlogTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class BlogTable_ implements EntityInfo<BlogTable> {

    public static final String __DB_NAME = "BlogTable";

    // Must be created before the properties, which reference it
    public final static BlogTable_ __INSTANCE = new BlogTable_();

    public final static Property<BlogTable> id = new Property<>(BlogTable_.__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<BlogTable> content = new Property<>(BlogTable_.__INSTANCE, 1, 2, String.class, "content");

    public final static Property<BlogTable> title = new Property<>(BlogTable_.__INSTANCE, 2, 3, String.class, "title");

    /**
     * Ordinal 3 in the list, but property id 6. The cursor's __ID_date reads the 6.
     */
    public final static Property<BlogTable> date = new Property<>(BlogTable_.__INSTANCE, 3, 6, String.class, "date");

    /**
     * Ordinal 4 with property id 4; image and post_id keep their ids even though date was placed
     * before them.
     */
    public final static Property<BlogTable> image = new Property<>(BlogTable_.__INSTANCE, 4, 4, String.class, "image");

    public final static Property<BlogTable> post_id = new Property<>(BlogTable_.__INSTANCE, 5, 5, int.class, "post_id");

    public final static Property<BlogTable> is_read = new Property<>(BlogTable_.__INSTANCE, 6, 7, boolean.class, "is_read");

    /**
     * Ordinals 0 to 6 in this listed order.
     */
    @SuppressWarnings("unchecked")
    public final static Property<BlogTable>[] __ALL_PROPERTIES = new Property[]{
        id,
        content,
        title,
        date,
        image,
        post_id,
        is_read,
    };

    public final static Property<BlogTable> __ID_PROPERTY = id;

    /**
     * Numeric id of this entity in the store's model, returned by getEntityId.
     */
    public static final int __ENTITY_ID = 11;
    public static final String __ENTITY_NAME = "BlogTable";
    public static final Class<BlogTable> __ENTITY_CLASS = BlogTable.class;

    /**
     * Used by the store to create a BlogTableCursor for each transaction.
     */
    public static final CursorFactory<BlogTable> __CURSOR_FACTORY = new BlogTableCursor.Factory();

    @Internal
    public static final BlogTableIdGetter __ID_GETTER = new BlogTableIdGetter();

    @Override
    public Property<BlogTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BlogTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<BlogTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<BlogTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter<BlogTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    public static final class BlogTableIdGetter implements IdGetter<BlogTable> {
        @Override
        public long getId(BlogTable object) {
            return object.id;
        }
    }

}
