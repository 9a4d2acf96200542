/*
 * Writes VitrinTable objects into the store. put spreads the five strings and two ints over two
 * native collect calls. The first, flagged PUT_FLAG_FIRST, carries four strings; the second
 * completes the object with items and both ints. Property ids are read once from VitrinTable_ into
 * static constants.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor used to access the database.
 */
public final class VitrinTableCursor extends Cursor<VitrinTable> {
	public final static VitrinTable_.VitrinTableIdGetter idGetter = VitrinTable_.__ID_GETTER;
	public final static int vitrinTypeId = VitrinTable_.vitrin_type.id;
	public final static int vitrinIdId = VitrinTable_.vitrin_id.id;
	public final static int titleId = VitrinTable_.title.id;
	public final static int typeId = VitrinTable_.type.id;
	public final static int urlId = VitrinTable_.url.id;
	public final static int linktoId = VitrinTable_.linkto.id;
	public final static int itemsId = VitrinTable_.items.id;
@Internal
	public static final class VitrinTableCursorFactory implements CursorFactory<VitrinTable> {
		@Override
		public Cursor<VitrinTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			return new VitrinTableCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}

	/** Internal usage only: called by the cursor factory. */
	public VitrinTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, VitrinTable_.__INSTANCE, boxStore);
	}

	@Override
	public final long getId(VitrinTable entity) {
		return idGetter.getId(entity);
	}

	/** Puts an object into its database. */
	@Override
	public final long put(VitrinTable entity) {
		// A null string is sent with property id 0, the same value as an unused slot. The items
		// field, left null by VitrinTable's six-argument constructor, takes this path.
		String title = entity.title;
		int __id3 = title != null ? titleId : 0;

		String type = entity.type;
		int __id4 = type != null ? typeId : 0;

		String url = entity.url;
		int __id5 = url != null ? urlId : 0;

		String linkto = entity.linkto;
		int __id6 = linkto != null ? linktoId : 0;

		// This first call passes entity id 0 and has four string slots, so it carries title, type,
		// url and linkto. The object is finished only by the call below.
		collect400000(cursor, 0, PUT_FLAG_FIRST, 
			__id3, title, __id4, type, 
			__id5, url, __id6, linkto);

		String items = entity.items;
		int __id7 = items != null ? itemsId : 0;

		// Final call, flagged PUT_FLAG_COMPLETE, sends items and both ints with the entity ID and
		// returns the assigned ID.
		long __assignedIds = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, 
			__id7, items, 0, null, 0, null, 0, null, 
			vitrinTypeId, entity.vitrin_type, vitrinIdId, entity.vitrin_id, 0, 0L,
			0, 0, 0, 0, 0, 0, 
			0, 0.0F, 0, 0.0);
		// The id returned by the final call is stored on the entity, so the object holds the id
		// the store returned.
		entity.id = __assignedIds;
		return entity.id;
	}
}
