/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.exception.UniqueViolationException), written from the app's
 * callers: thrown by a put whose value of a @Unique property (MovieTable.post_id, WatchTable.post_id) is
 * already held by another object.
 */
package io.objectbox.exception;

/** A put would store a value of a unique property that another object already holds. */
public class UniqueViolationException extends ConstraintViolationException {

    public UniqueViolationException(String message) {
        super(message);
    }
}
