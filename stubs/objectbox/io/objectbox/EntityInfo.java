/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.EntityInfo), written from the app's callers: every generated X_
 * class implements it, and the store reads an entity's properties, cursor factory and id getter through it.
 */
package io.objectbox;

import java.io.Serializable;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/** Metadata of one entity class. */
public interface EntityInfo<T> extends Serializable {

    String getEntityName();

    String getDbName();

    Class<T> getEntityClass();

    int getEntityId();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
