package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor used to access the database.
 */
public final class SupportTableCursor extends Cursor<SupportTable> {
	/**
	 * Column IDs must match property IDs 2 and 3 of SupportTable in MyObjectBox.
	 */
	public final static SupportTable_.SupportTableIdGetter idGetter = SupportTable_.__ID_GETTER;
	public final static int contentId = SupportTable_.content.id;
	public final static int senderId = SupportTable_.sender.id;
@Internal
	public static final class SupportTableCursorFactory implements CursorFactory<SupportTable> {
		@Override
		public Cursor<SupportTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			return new SupportTableCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}

	/** Internal usage only: called by the cursor factory. */
	public SupportTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, SupportTable_.__INSTANCE, boxStore);
	}

	@Override
	public final long getId(SupportTable entity) {
		return idGetter.getId(entity);
	}

	/** Puts an object into its database. */
	@Override
	public final long put(SupportTable entity) {
		String content = entity.content;
		// When content is null the ID is 0, so that column is skipped.
		int __id1 = content != null ? contentId : 0;

		// Writes the string and the int sender in one call; the two flags mark it as the only write
		// for this object.
		long __assignedIds = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, 
			__id1, content, 0, null, 0, null, 0, null, 
			senderId, entity.sender, 0, 0L, 0, 0L,
			0, 0, 0, 0, 0, 0, 
			0, 0.0F, 0, 0.0);
		// The returned ID replaces entity.id, so a new object keeps the ID it was given.
		entity.id = __assignedIds;
		return entity.id;
	}
}
