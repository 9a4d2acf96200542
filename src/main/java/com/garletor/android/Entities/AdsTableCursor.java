/*
 * ObjectBox cursor that writes AdsTable objects into the native store. Its property id constants
 * come from AdsTable_, its Factory is what AdsTable_ hands the store to open a cursor inside a
 * transaction, and put sends every field in a single collect call. The id that call returns is
 * written back into the entity, so the caller's object knows its stored id afterwards.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "AdsTable". Generated code to insert, query, update and delete entity data.
 */
@SuppressWarnings("unused") public final class AdsTableCursor extends Cursor<AdsTable> {
    public static final int __ID_is_played = AdsTable_.is_played.id;
    public static final int __ID_link = AdsTable_.link.id;
    public static final int __ID_banner = AdsTable_.banner.id;
    public static final int __ID_url = AdsTable_.url.id;
    public static final int __ID_duration = AdsTable_.duration.id;

    @Internal
    public static final class Factory implements CursorFactory<AdsTable> {
        @Override
        public Cursor<AdsTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AdsTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public static final AdsTable_.AdsTableIdGetter ID_GETTER = AdsTable_.__ID_GETTER;

    @Override
    public final long getId(AdsTable entity) {
        return ID_GETTER.getId(entity);
    }

    public AdsTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AdsTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(AdsTable entity) {
        // A null string passes property id 0, which makes the store skip that slot, so the
        // property is left absent instead of being stored as an empty string.
        int prop_url = entity.url != null ? __ID_url : 0;
        int prop_link = entity.link != null ? __ID_link : 0;
        int prop_banner = entity.banner != null ? __ID_banner : 0;

        // PUT_FLAG_FIRST and PUT_FLAG_COMPLETE together mean that one call carries the whole
        // object. The boolean is sent as 1 or 0, and the trailing zeros fill unused slots. An
        // entity id of 0 gets a new id; any other id overwrites that row.
        entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                prop_url, entity.url, prop_link, entity.link, prop_banner, entity.banner, 0, null,
                __ID_duration, entity.duration,
                __ID_is_played, entity.is_played ? 1 : 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        return entity.id;
    }
}
