/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.query.QueryBuilder), written from the app's callers: Box.query()
 * followed by equal/notEqual conditions, and()/or(), build(). Conditions combine as in ObjectBox: a condition
 * placed right after and()/or() is combined with the condition just before it (which may already be a
 * combination), so the chain reads left to right (a.and().b.or().c is (a AND b) OR c); conditions written one
 * after another without and()/or() must all hold (a.b.or().c is a AND (b OR c)). equal(Property, String) ignores
 * the case of ASCII letters, the default of ObjectBox 2.x.
 */
package io.objectbox.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.model.PropertyType;

/** Collects the conditions of a query. */
public class QueryBuilder<T> {

    private enum Operator { NONE, AND, OR }

    private final Box<T> box;
    /** Top-level conditions, all of which must hold; the last one is the one and()/or() combines with. */
    private final List<Box.RowFilter> conditions = new ArrayList<>();
    private Operator combineNextWith = Operator.NONE;
    private boolean built;

    @Internal
    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(final Property<T> property, final long value) {
        checkWholeNumber(property);
        return add(new Box.RowFilter() {
            @Override
            public boolean matches(Map<Integer, Object> values) {
                Object stored = values.get(property.id);
                return stored instanceof Long && (Long) stored == value;
            }
        });
    }

    public QueryBuilder<T> notEqual(final Property<T> property, final long value) {
        checkWholeNumber(property);
        return add(new Box.RowFilter() {
            @Override
            public boolean matches(Map<Integer, Object> values) {
                Object stored = values.get(property.id);
                return stored instanceof Long && (Long) stored != value;
            }
        });
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return equal(property, value ? 1L : 0L);
    }

    /** Matches a stored string equal to value, ignoring the case of ASCII letters. */
    public QueryBuilder<T> equal(final Property<T> property, final String value) {
        checkBuilding();
        if (box.internalPropertyType(property) != PropertyType.String) {
            throw new IllegalArgumentException(property + " is not a String property");
        }
        if (value == null) {
            throw new IllegalArgumentException("The value for " + property + " may not be null");
        }
        return add(new Box.RowFilter() {
            @Override
            public boolean matches(Map<Integer, Object> values) {
                Object stored = values.get(property.id);
                return stored instanceof String && equalsIgnoreAsciiCase((String) stored, value);
            }
        });
    }

    /** The next condition is combined with the previous one by AND. */
    public QueryBuilder<T> and() {
        return combineNext(Operator.AND);
    }

    /** The next condition is combined with the previous one by OR. */
    public QueryBuilder<T> or() {
        return combineNext(Operator.OR);
    }

    public Query<T> build() {
        checkBuilding();
        if (combineNextWith != Operator.NONE) {
            throw new IllegalStateException("Incomplete logic condition: and()/or() must stand between two conditions");
        }
        built = true;
        final Box.RowFilter[] all = conditions.toArray(new Box.RowFilter[0]);
        return new Query<>(box, new Box.RowFilter() {
            @Override
            public boolean matches(Map<Integer, Object> values) {
                for (Box.RowFilter condition : all) {
                    if (!condition.matches(values)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private QueryBuilder<T> combineNext(Operator operator) {
        checkBuilding();
        if (conditions.isEmpty()) {
            throw new IllegalStateException("No previous condition: use and()/or() only between two conditions");
        }
        if (combineNextWith != Operator.NONE) {
            throw new IllegalStateException("Another operator is pending: use and()/or() only between two conditions");
        }
        combineNextWith = operator;
        return this;
    }

    private QueryBuilder<T> add(final Box.RowFilter condition) {
        if (combineNextWith == Operator.NONE) {
            conditions.add(condition);
            return this;
        }
        final Box.RowFilter previous = conditions.remove(conditions.size() - 1);
        final boolean or = combineNextWith == Operator.OR;
        combineNextWith = Operator.NONE;
        conditions.add(new Box.RowFilter() {
            @Override
            public boolean matches(Map<Integer, Object> values) {
                return or ? previous.matches(values) || condition.matches(values)
                        : previous.matches(values) && condition.matches(values);
            }
        });
        return this;
    }

    private void checkBuilding() {
        if (built) {
            throw new IllegalStateException("This QueryBuilder has already been built; use a new one");
        }
    }

    /** Long conditions apply to whole-number and boolean properties (and the id). */
    private void checkWholeNumber(Property<T> property) {
        checkBuilding();
        int type = box.internalPropertyType(property);
        // Date and Relation properties are refused here, unlike ObjectBox, which also accepts long
        // conditions on them (dates as milliseconds, relations as target ids).
        if (type != PropertyType.Bool && type != PropertyType.Byte && type != PropertyType.Short
                && type != PropertyType.Char && type != PropertyType.Int && type != PropertyType.Long) {
            throw new IllegalArgumentException(property + " is not a whole-number or boolean property");
        }
    }

    static boolean equalsIgnoreAsciiCase(String a, String b) {
        if (a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            if (lowerAscii(a.charAt(i)) != lowerAscii(b.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    static char lowerAscii(char c) {
        return c >= 'A' && c <= 'Z' ? (char) (c + ('a' - 'A')) : c;
    }
}
