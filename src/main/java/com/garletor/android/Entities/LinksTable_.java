/*
 * Describes the LinksTable entity to the ObjectBox store: a Property constant for each stored
 * field, the entity's name and model id, the factory that makes its cursors, and how to read an
 * object's id. The static block builds every Property on the shared __INSTANCE and then gathers
 * them in __ALL_PROPERTIES. Each EntityInfo getter only hands back one of these constants.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class LinksTable_ implements EntityInfo<LinksTable> {

    public static final Property<LinksTable>[] __ALL_PROPERTIES;
    /**
     * The static block below passes this instance to every Property constructor. Java runs static
     * initializers in textual order, so this line has to stay above the block.
     */
    public static final LinksTable_ __INSTANCE = new LinksTable_();
    public static final Property<LinksTable> selected;
    public static final Property<LinksTable> id;
    public static final Property<LinksTable> movie_id;
    public static final Property<LinksTable> link;
    public static final Property<LinksTable> decoder;
    public static final Property<LinksTable> type;
    public static final Property<LinksTable> format;
    public static final Property<LinksTable> encoder;
    public static final Property<LinksTable> quality;
    public static final Property<LinksTable> screenshot;
    public static final Property<LinksTable> size;
    public static final Property<LinksTable> pass_phrase;
    public static final Property<LinksTable> __ID_PROPERTY;
    public static final String __DB_NAME = "LinksTable";
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "LinksTable";
    public static final Class<LinksTable> __ENTITY_CLASS = LinksTable.class;
    /**
     * The store gets cursors for LinksTable from this factory, which getCursorFactory returns.
     */
    public static final CursorFactory<LinksTable> __CURSOR_FACTORY = new LinksTableCursor.LinksTableCursorFactory();
    @Internal
    public static final LinksTableIdGetter __ID_GETTER = new LinksTableIdGetter();

    static {
        // The arguments are the owning entity, the position in __ALL_PROPERTIES, the model
        // property id, the Java type and the name, and true marks the id property. Positions run 0
        // to 11 in array order, but ids need not match them: pass_phrase sits at position 8 with
        // id 12, and the ids 1 to 12 each occur exactly once.
        id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        link = new Property<>(__INSTANCE, 1, 2, String.class, "link");
        quality = new Property<>(__INSTANCE, 2, 3, String.class, "quality");
        format = new Property<>(__INSTANCE, 3, 4, String.class, "format");
        decoder = new Property<>(__INSTANCE, 4, 5, String.class, "decoder");
        encoder = new Property<>(__INSTANCE, 5, 6, String.class, "encoder");
        size = new Property<>(__INSTANCE, 6, 7, String.class, "size");
        screenshot = new Property<>(__INSTANCE, 7, 8, String.class, "screenshot");
        pass_phrase = new Property<>(__INSTANCE, 8, 12, String.class, "pass_phrase");
        type = new Property<>(__INSTANCE, 9, 9, int.class, "type");
        movie_id = new Property<>(__INSTANCE, 10, 10, int.class, "movie_id");
        selected = new Property<>(__INSTANCE, 11, 11, boolean.class, "selected");
        __ALL_PROPERTIES = new Property[]{
                id,
                link,
                quality,
                format,
                decoder,
                encoder,
                size,
                screenshot,
                pass_phrase,
                type,
                movie_id,
                selected
        };
        __ID_PROPERTY = id;
    }

    @Override
    public Property<LinksTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<LinksTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<LinksTable> getEntityClass() {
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
    public IdGetter<LinksTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<LinksTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Internal
    public static final class LinksTableIdGetter implements IdGetter<LinksTable> {
        @Override
        public long getId(LinksTable object) {
            // Reads the public id field directly rather than through a getter, so an object that
            // has never been stored reports 0.
            return object.id;
        }
    }
}
