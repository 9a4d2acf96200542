/*
 * Writes GenresTable objects into ObjectBox. put gathers the name, slug and image strings with
 * their column ids from GenresTable_ and sends them in one collect call that both opens and
 * completes the put. It then copies the returned id back into the entity. The nested factory lets
 * ObjectBox create this cursor per transaction.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class GenresTableCursor extends Cursor<GenresTable> {
    public final static GenresTable_.GenresTableIdGetter idGetter = GenresTable_.idGetter;

    public final static int nameColumn = GenresTable_.name.id;
    public final static int slugColumn = GenresTable_.slug.id;
    public final static int imageColumn = GenresTable_.image.id;

    public GenresTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GenresTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GenresTable entity) {
        return idGetter.getId(entity);
    }

    /**
     * @return The ID of the inserted entity.
     */
    @Override
    public final long put(GenresTable entity) {
        String name = entity.name;
        // A null string gets column id 0, so that slot is skipped and the value is absent from the
        // stored record.
        int __id2 = name != null ? nameColumn : 0;
        String slug = entity.slug;
        int __id3 = slug != null ? slugColumn : 0;
        String image = entity.image;
        int __id4 = image != null ? imageColumn : 0;

        // A single call is enough because the three strings fit the three string slots. Combining
        // PUT_FLAG_FIRST and PUT_FLAG_COMPLETE opens and closes the put at once, and every numeric
        // slot is passed as 0.
        long __id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id2, name, __id3, slug,
                __id4, image, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Copying the id back lets the same object be put again onto its own record.
        entity.id = __id;
        return __id;
    }

    @Internal
    public static final class GenresTableCursorFactory implements CursorFactory<GenresTable> {
        @Override
        public Cursor<GenresTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new GenresTableCursor(tx, cursor, boxStore);
        }
    }
}
