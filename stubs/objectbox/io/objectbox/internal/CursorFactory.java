/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.internal.CursorFactory), written from the app's callers: the
 * generated XCursor classes nest an implementation that the store uses to open a cursor for each put.
 */
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/** Creates the entity's cursor for a transaction and cursor handle. */
public interface CursorFactory<T> {

    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore);
}
