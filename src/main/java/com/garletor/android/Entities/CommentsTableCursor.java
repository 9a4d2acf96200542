/*
 * ObjectBox cursor that writes CommentsTable objects into the native store, using the property ids
 * from CommentsTable_. The two strings and the post id fit into one collect call, so put sends
 * everything at once and stores the returned id back into the entity. The Factory lets
 * CommentsTable_ give the store a way to open this cursor inside a transaction.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "CommentsTable". Generated code to insert, query, update and delete entity data.
 */
@SuppressWarnings("unused") public final class CommentsTableCursor extends Cursor<CommentsTable> {
    public static final int __ID_post_id = CommentsTable_.post_id.id;
    public static final int __ID_comment = CommentsTable_.comment.id;
    public static final int __ID_name = CommentsTable_.name.id;

    @Internal
    public static final class Factory implements CursorFactory<CommentsTable> {
        @Override
        public Cursor<CommentsTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CommentsTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public static final CommentsTable_.CommentsTableIdGetter ID_GETTER = CommentsTable_.__ID_GETTER;

    @Override
    public final long getId(CommentsTable entity) {
        return ID_GETTER.getId(entity);
    }

    public CommentsTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CommentsTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(CommentsTable entity) {
        // A null name or comment passes property id 0, so that slot is skipped and nothing is
        // stored for it.
        int prop_name = entity.name != null ? __ID_name : 0;
        int prop_comment = entity.comment != null ? __ID_comment : 0;

        // One call carries the whole object: two string slots are used and two are left empty, and
        // post_id goes in the first int slot. An entity id of 0 gets a newly assigned id.
        entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                prop_name, entity.name, prop_comment, entity.comment, 0, null,
                0, null, __ID_post_id, entity.post_id,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        return entity.id;
    }
}
