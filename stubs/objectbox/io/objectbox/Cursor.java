/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.Cursor), written from the app's callers: each generated XCursor
 * extends it, and its put(entity) hands the object's values to the static collect calls below as
 * (model property id, value) pairs, in one or more calls from PUT_FLAG_FIRST to PUT_FLAG_COMPLETE. The call that
 * completes stores the object under keyIfComplete (0 = a new id) and returns its id, which the cursor writes
 * back into the object. A property id of 0 skips that slot (a null string, an unused slot).
 */
package io.objectbox;

import java.util.HashMap;

/** Writes objects of one entity; the cursor handle ties the collect calls to the put in progress. */
public abstract class Cursor<T> {

    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * Plain Java here, unlike the native collect calls of ObjectBox: values gather in a map keyed
     * by property id, so a repeated id keeps the later value.
     */
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA, byte[] valueBA,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3,
                                        int idInt1, int valueInt1, int idInt2, int valueInt2,
                                        int idInt3, int valueInt3,
                                        int idFloat, float valueFloat, int idDouble, double valueDouble) {
        BoxStore.PendingPut put = begin(cursor, flags);
        add(put, idStr1, valueStr1);
        add(put, idStr2, valueStr2);
        add(put, idStr3, valueStr3);
        add(put, idBA, valueBA);
        add(put, idLong1, valueLong1);
        add(put, idLong2, valueLong2);
        add(put, idLong3, valueLong3);
        add(put, idInt1, valueInt1);
        add(put, idInt2, valueInt2);
        add(put, idInt3, valueInt3);
        add(put, idFloat, valueFloat);
        add(put, idDouble, valueDouble);
        return end(put, keyIfComplete, flags);
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        BoxStore.PendingPut put = begin(cursor, flags);
        add(put, idStr1, valueStr1);
        add(put, idStr2, valueStr2);
        add(put, idStr3, valueStr3);
        add(put, idStr4, valueStr4);
        return end(put, keyIfComplete, flags);
    }

    protected static long collect004000(long cursor, long keyIfComplete, int flags,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idLong4, long valueLong4) {
        BoxStore.PendingPut put = begin(cursor, flags);
        add(put, idLong1, valueLong1);
        add(put, idLong2, valueLong2);
        add(put, idLong3, valueLong3);
        add(put, idLong4, valueLong4);
        return end(put, keyIfComplete, flags);
    }

    private static BoxStore.PendingPut begin(long cursor, int flags) {
        BoxStore.PendingPut put = BoxStore.pendingPut(cursor);
        if ((flags & PUT_FLAG_FIRST) != 0) {
            put.values = new HashMap<>();
        } else if (put.values == null) {
            throw new IllegalStateException("A put must start with PUT_FLAG_FIRST");
        }
        return put;
    }

    private static void add(BoxStore.PendingPut put, int propertyId, Object value) {
        if (propertyId != 0 && value != null) {
            put.values.put(propertyId, value);
        }
    }

    private static long end(BoxStore.PendingPut put, long keyIfComplete, int flags) {
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        HashMap<Integer, Object> values = put.values;
        put.values = null;
        return put.table.commit(keyIfComplete, values);
    }
}
