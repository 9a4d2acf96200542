package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor used to access the database.
 */
public final class NotificationTableCursor extends Cursor<NotificationTable> {
	/**
	 * Column IDs are cached once from NotificationTable_; they match property IDs 2, 3 and 4 in
	 * MyObjectBox.
	 */
	public final static NotificationTable_.NotificationTableIdGetter idGetter = NotificationTable_.__ID_GETTER;
	public final static int statusId = NotificationTable_.status.id;
	public final static int textId = NotificationTable_.text.id;
	public final static int isReadId = NotificationTable_.is_read.id;
@Internal
	public static final class NotificationTableCursorFactory implements CursorFactory<NotificationTable> {
		@Override
		public Cursor<NotificationTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			return new NotificationTableCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}

	/** Internal usage only: called by the cursor factory. */
	public NotificationTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, NotificationTable_.__INSTANCE, boxStore);
	}

	@Override
	public final long getId(NotificationTable entity) {
		return idGetter.getId(entity);
	}

	/** Puts an object into its database. */
	@Override
	public final long put(NotificationTable entity) {
		// A null string is passed with property ID 0, so that column is not written for this put.
		String status = entity.status;
		int __id1 = status != null ? statusId : 0;

		String text = entity.text;
		int __id2 = text != null ? textId : 0;

		// One call writes both strings and the boolean; the zero or null slots are unused, and the
		// Both flags mark the call as the single write for this object.
		long __assignedIds = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, 
			__id1, status, __id2, text, 0, null, 0, null, 
			isReadId, entity.is_read ? 1L : 0L, 0, 0L, 0, 0L,
			0, 0, 0, 0, 0, 0, 
			0, 0.0F, 0, 0.0);
		// Stores the ID returned by the put, so an object inserted with id 0 carries its new ID
		// afterward.
		entity.id = __assignedIds;
		return entity.id;
	}
}
