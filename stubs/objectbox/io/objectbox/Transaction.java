/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.Transaction), written from the app's callers: the generated cursors
 * only take it as a constructor parameter. Here every Box call runs as one transaction under the store's lock.
 */
package io.objectbox;

/** The transaction a cursor belongs to. */
public class Transaction {

    private final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }
}
