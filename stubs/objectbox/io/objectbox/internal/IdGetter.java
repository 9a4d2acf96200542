/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.internal.IdGetter), written from the app's callers: the generated
 * X_ classes nest an implementation that reads an object's @Id field.
 */
package io.objectbox.internal;

/** Reads the @Id value of an object, 0 for an object never put. */
public interface IdGetter<T> {

    long getId(T object);
}
