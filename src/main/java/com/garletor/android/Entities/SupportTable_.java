/*
 * Describes the SupportTable entity to ObjectBox through constants and a shared __INSTANCE that
 * MyObjectBox registers. Each getter returns one of these constants. SupportTableCursor reads the
 * property ids and id getter from here, so they must match the ids declared for SupportTable in
 * the model.
 */
package com.garletor.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SupportTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SupportTable_ implements EntityInfo<SupportTable> {

// Leading underscores for static constants to avoid  clashes with property names

	public static final String __ENTITY_NAME = "SupportTable";

	public static final String __DB_NAME = "SupportTable";

	/**
	 * Must equal entity id 8, the id MyObjectBox gives SupportTable.
	 */
	public static final int __ENTITY_ID = 8;

	public static final Class<SupportTable> __ENTITY_CLASS = SupportTable.class;

	public static final CursorFactory<SupportTable> __CURSOR_FACTORY = new SupportTableCursor.SupportTableCursorFactory();

	@Internal
	public static final SupportTableIdGetter __ID_GETTER = new SupportTableIdGetter();

	/**
	 * Has to come before the Property fields that pass it to their constructors; static
	 * initialization runs top to bottom, so placing it later would leave null in them.
	 */
	public final static SupportTable_ __INSTANCE = new SupportTable_();

	public final static Property<SupportTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public final static Property<SupportTable> content = new Property<>(__INSTANCE, 1, 2, String.class, "content");

	/**
	 * sender is position 2 in __ALL_PROPERTIES with property id 3. SupportTableCursor uses that id
	 * to tag the int it writes.
	 */
	public final static Property<SupportTable> sender = new Property<>(__INSTANCE, 2, 3, int.class, "sender");

	public final static Property<SupportTable>[] __ALL_PROPERTIES = new Property[]{
		id,
		content,
		sender
	};

	public final static Property<SupportTable> __ID_PROPERTY = id;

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
	public Class<SupportTable> getEntityClass() {
		return __ENTITY_CLASS;
	}

	@Override
	public CursorFactory<SupportTable> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	@Override
	public Property<SupportTable>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public Property<SupportTable> getIdProperty() {
		return __ID_PROPERTY;
	}

	@Override
	public IdGetter<SupportTable> getIdGetter() {
		return __ID_GETTER;
	}

	/**
	 * Reads the public id field; SupportTableCursor's getId goes through this getter.
	 */
	@Internal
	public static final class SupportTableIdGetter implements IdGetter<SupportTable> {

		@Override
		public long getId(SupportTable object) {
			return object.id;
		}
	}

}
