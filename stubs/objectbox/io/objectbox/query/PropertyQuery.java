/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.query.PropertyQuery), written from the app's callers:
 * query.property(X_.prop).distinct().findInts(), the season numbers of a series.
 */
package io.objectbox.query;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.objectbox.Property;

/** Reads one property of the objects a query matches. */
public class PropertyQuery {

    private final Query<?> query;
    private final Property<?> property;
    private boolean distinct;

    PropertyQuery(Query<?> query, Property<?> property) {
        this.query = query;
        this.property = property;
    }

    /** findInts() then gives each value once. */
    public PropertyQuery distinct() {
        distinct = true;
        return this;
    }

    /** The non-null values of an int property among the matching objects, each once after distinct(). */
    public int[] findInts() {
        List<Object> values = query.values(property);
        Set<Object> seen = new HashSet<>();
        int[] out = new int[values.size()];
        int n = 0;
        for (Object value : values) {
            if (!distinct || seen.add(value)) {
                out[n++] = ((Number) value).intValue();
            }
        }
        return Arrays.copyOf(out, n);
    }
}
