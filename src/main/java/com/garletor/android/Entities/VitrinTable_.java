/*
 * Describes the VitrinTable entity to ObjectBox: its store and entity names, entity id, Java
 * class, eight property descriptors, how to read an object's id, and which factory builds its
 * cursors. Every field is a static constant built once when the class loads, and each override
 * simply returns one of them, so ObjectBox and any query code share the same instances. Queries
 * name columns through these Property fields, for example VitrinTable_.title.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class VitrinTable_ implements EntityInfo<VitrinTable> {

    public static final String __DB_NAME = "VitrinTable";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "VitrinTable";
    public static final Class<VitrinTable> __ENTITY_CLASS = VitrinTable.class;
    public static final CursorFactory<VitrinTable> __CURSOR_FACTORY = new VitrinTableCursor.VitrinTableCursorFactory();
    @Internal
    public static final VitrinTableIdGetter __ID_GETTER = new VitrinTableIdGetter();
    public static final VitrinTable_ __INSTANCE = new VitrinTable_();
    // Properties must come after __INSTANCE so that they get a non-null entity info.
    public static final Property<VitrinTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * The model id 8 does not follow the ordinal 1; the id is what identifies the property in the
     * stored model, so changing it points at a different stored property.
     */
    public static final Property<VitrinTable> vitrin_type = new Property<>(__INSTANCE, 1, 8, int.class, "vitrin_type");
    public static final Property<VitrinTable> vitrin_id = new Property<>(__INSTANCE, 2, 2, int.class, "vitrin_id");
    public static final Property<VitrinTable> title = new Property<>(__INSTANCE, 3, 3, String.class, "title");
    public static final Property<VitrinTable> type = new Property<>(__INSTANCE, 4, 4, String.class, "type");
    public static final Property<VitrinTable> url = new Property<>(__INSTANCE, 5, 5, String.class, "url");
    public static final Property<VitrinTable> linkto = new Property<>(__INSTANCE, 6, 6, String.class, "linkto");
    public static final Property<VitrinTable> items = new Property<>(__INSTANCE, 7, 7, String.class, "items");
    public static final Property<VitrinTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            vitrin_type,
            vitrin_id,
            title,
            type,
            url,
            linkto,
            items
    };
    public static final Property<VitrinTable> __ID_PROPERTY = id;
    @Internal
    public static final class VitrinTableIdGetter implements IdGetter<VitrinTable> {
        @Override
        public long getId(VitrinTable object) {
            return object.id;
        }
    }
    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<VitrinTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<VitrinTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<VitrinTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<VitrinTable> getCursorFactory() {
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
    public Class<VitrinTable> getEntityClass() {
        return __ENTITY_CLASS;
    }
}
