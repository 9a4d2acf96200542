/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.query.PropertyQuery), written from the app's callers:
 * query.property(X_.prop).distinct().count(), the number of seasons of a series.
 */
package io.objectbox.query;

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

    /** count() then counts each value once (strings ignoring the case of ASCII letters). */
    public PropertyQuery distinct() {
        distinct = true;
        return this;
    }

    /** Number of non-null values of the property among the matching objects. */
    public long count() {
        List<Object> values = query.values(property);
        if (!distinct) {
            return values.size();
        }
        Set<Object> seen = new HashSet<>();
        for (Object value : values) {
            if (value instanceof String) {
                StringBuilder folded = new StringBuilder();
                for (char c : ((String) value).toCharArray()) {
                    folded.append(QueryBuilder.lowerAscii(c));
                }
                value = folded.toString();
            }
            seen.add(value);
        }
        return seen.size();
    }
}
