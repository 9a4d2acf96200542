/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.exception.ConstraintViolationException), written from the app's
 * callers: the parent of UniqueViolationException, as in the real library.
 */
package io.objectbox.exception;

/** A put broke a constraint of the model. */
public class ConstraintViolationException extends DbException {

    public ConstraintViolationException(String message) {
        super(message);
    }
}
