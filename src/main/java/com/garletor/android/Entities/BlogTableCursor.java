/*
 * ObjectBox cursor that writes BlogTable objects into the native store, using the property ids
 * from BlogTable_. Because the entity has four strings plus an int and a boolean, put splits the
 * write into two collect calls. The first opens the record with the strings, and the second adds
 * the numbers, finishes the write and returns the id. The Factory is what BlogTable_ gives the
 * store for opening cursors inside a transaction.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "BlogTable". Generated code to insert, query, update and delete entity data.
 */
@SuppressWarnings("unused") public final class BlogTableCursor extends Cursor<BlogTable> {
    public static final int __ID_is_read = BlogTable_.is_read.id;
    public static final int __ID_content = BlogTable_.content.id;
    public static final int __ID_title = BlogTable_.title.id;
    public static final int __ID_image = BlogTable_.image.id;
    public static final int __ID_post_id = BlogTable_.post_id.id;
    public static final int __ID_date = BlogTable_.date.id;

    @Internal
    public static final class Factory implements CursorFactory<BlogTable> {
        @Override
        public Cursor<BlogTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new BlogTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public static final BlogTable_.BlogTableIdGetter ID_GETTER = BlogTable_.__ID_GETTER;

    @Override
    public final long getId(BlogTable entity) {
        return ID_GETTER.getId(entity);
    }

    public BlogTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BlogTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(BlogTable entity) {
        // Null strings pass property id 0, so the store skips them rather than storing a value.
        int prop_content = entity.content != null ? __ID_content : 0;
        int prop_title = entity.title != null ? __ID_title : 0;
        int prop_date = entity.date != null ? __ID_date : 0;
        int prop_image = entity.image != null ? __ID_image : 0;

        // PUT_FLAG_FIRST starts the record and carries all four strings. It passes id 0 because
        // the entity id is sent with the closing call, so this call must come first.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                prop_content, entity.content, prop_title, entity.title, prop_date, entity.date, prop_image, entity.image);

        // PUT_FLAG_COMPLETE ends the record begun above and writes post_id and is_read, with the
        // boolean as 1 or 0. Its result is the stored id, new when entity.id was 0.
        entity.id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, __ID_post_id, entity.post_id, __ID_is_read, entity.is_read ? 1 : 0, 0,0, 0,0);
        return entity.id;
    }
}
