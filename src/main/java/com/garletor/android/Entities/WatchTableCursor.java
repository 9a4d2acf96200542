/*
 * Writes WatchTable objects into ObjectBox: put hands each field to the native collect call
 * together with its property id, then copies the assigned id back onto the object.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class WatchTableCursor extends Cursor<WatchTable> {
    public static final WatchTable_.WatchTableIdGetter ID_GETTER = WatchTable_.__ID_GETTER;

    public final static int __ID_post_id = WatchTable_.post_id.id;
    public final static int __ID_type = WatchTable_.type.id;


    public WatchTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WatchTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(WatchTable entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(WatchTable entity) {
        String type = entity.getType();
        // A property id of 0 marks a slot as unused, so a null type is not written.
        int __id3 = type != null ? __ID_type : 0;

        // A single call writes the whole object, hence FIRST and COMPLETE together; an entity.id
        // of 0 makes the store assign a new id.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id3, type, 0, null, 0, null, 0, null, __ID_post_id, entity.getPost_id(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Storing the id back means a later put of the same object updates that record instead of
        // inserting another.
        entity.id = __assignedId;
        return __assignedId;
    }


    @Internal
    public static final class Factory implements CursorFactory<WatchTable> {
        @Override
        public Cursor<WatchTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WatchTableCursor(tx, cursor, boxStore);
        }
    }

}
