/*
 * Describes the NotificationTable entity to ObjectBox: its names, numeric id, class, cursor
 * factory, id getter and one Property object per field. All of these are reachable through the
 * shared __INSTANCE that MyObjectBox registers. The overridden getters just return these static
 * constants. NotificationTableCursor reads the property ids and the id getter from here when it
 * writes objects.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "NotificationTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class NotificationTable_ implements EntityInfo<NotificationTable> {

// Leading underscores for static constants to avoid  clashes with property names

	public static final String __ENTITY_NAME = "NotificationTable";

	public static final String __DB_NAME = "NotificationTable";

	/**
	 * Must equal the entity id 10 declared for NotificationTable in MyObjectBox's model.
	 */
	public static final int __ENTITY_ID = 10;

	public static final Class<NotificationTable> __ENTITY_CLASS = NotificationTable.class;

	public static final CursorFactory<NotificationTable> __CURSOR_FACTORY = new NotificationTableCursor.NotificationTableCursorFactory();

	@Internal
	public static final NotificationTableIdGetter __ID_GETTER = new NotificationTableIdGetter();

	/**
	 * Declared before the Property fields because they pass it to their constructors. Static
	 * fields initialize in textual order, so moving it below them would hand them null.
	 */
	public final static NotificationTable_ __INSTANCE = new NotificationTable_();

	/**
	 * After the entity, the arguments are the position in __ALL_PROPERTIES, the property id (1 to
	 * 4, matching the model), the Java type and the name. The two extra arguments appear only on
	 * id, marking it as the id property with database name id.
	 */
	public final static Property<NotificationTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public final static Property<NotificationTable> status = new Property<>(__INSTANCE, 1, 2, String.class, "status");

	public final static Property<NotificationTable> text = new Property<>(__INSTANCE, 2, 3, String.class, "text");

	public final static Property<NotificationTable> is_read = new Property<>(__INSTANCE, 3, 4, boolean.class, "is_read");

	public final static Property<NotificationTable>[] __ALL_PROPERTIES = new Property[]{
		id,
		status,
		text,
		is_read
	};

	public final static Property<NotificationTable> __ID_PROPERTY = id;

	@Override
	public String getEntityName() {
		return __ENTITY_NAME;
	}

	@Override
	public String getDbName() {
		return __DB_NAME;
	}

	@Override
	public int getEntityId() {
		return __ENTITY_ID;
	}


	@Override
	public Class<NotificationTable> getEntityClass() {
		return __ENTITY_CLASS;
	}

	@Override
	public CursorFactory<NotificationTable> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	@Override
	public Property<NotificationTable>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public Property<NotificationTable> getIdProperty() {
		return __ID_PROPERTY;
	}

	@Override
	public IdGetter<NotificationTable> getIdGetter() {
		return __ID_GETTER;
	}

	/**
	 * Reads the public id field directly; NotificationTableCursor's getId delegates to this
	 * getter.
	 */
	@Internal
	public static final class NotificationTableIdGetter implements IdGetter<NotificationTable> {

		@Override
		public long getId(NotificationTable object) {
			return object.id;
		}
	}

}
