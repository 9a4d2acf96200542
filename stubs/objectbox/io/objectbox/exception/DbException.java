/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.exception.DbException), written from the app's callers: the base of
 * the errors the store throws (a store that cannot be opened or written, a constraint violation).
 */
package io.objectbox.exception;

/** A database error. */
public class DbException extends RuntimeException {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
