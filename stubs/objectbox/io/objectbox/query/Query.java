/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.query.Query), written from the app's callers: find(), findFirst(),
 * count(), remove() and property(). A query may be kept and run again; each run sees the data stored at that time.
 * Results come in id order.
 */
package io.objectbox.query;

import java.util.List;

import io.objectbox.Box;
import io.objectbox.Property;

/** A built query over one entity. */
public class Query<T> {

    private final Box<T> box;
    private final Box.RowFilter filter;

    Query(Box<T> box, Box.RowFilter filter) {
        this.box = box;
        this.filter = filter;
    }

    /** All matching objects, in id order. */
    public List<T> find() {
        return box.internalFind(filter, false);
    }

    /** The matching object with the lowest id, or null. */
    public T findFirst() {
        List<T> first = box.internalFind(filter, true);
        return first.isEmpty() ? null : first.get(0);
    }

    public long count() {
        return box.internalCount(filter);
    }

    /** Removes all matching objects and returns how many were removed. */
    public long remove() {
        return box.internalRemove(filter);
    }

    /** Values of one property of the matching objects. */
    public PropertyQuery property(Property<T> property) {
        box.internalPropertyType(property);
        return new PropertyQuery(this, property);
    }

    @SuppressWarnings("unchecked")
    List<Object> values(Property<?> property) {
        return box.internalValues(filter, (Property<T>) property);
    }
}
