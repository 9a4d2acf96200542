/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.Box), written from the app's callers: put of one object or a list,
 * remove, and query(). A put runs the entity's generated cursor; a read builds a new object with the no-arg
 * constructor and sets each field named by the entity's properties, so objects read are never shared and a change
 * to one is stored only by a put. All calls hold the store's lock and write the store file after a change.
 */
package io.objectbox;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

/** Stores and reads the objects of one entity class. */
public class Box<T> {

    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final BoxStore.Table table;
    private Constructor<T> constructor;
    private Field[] fields;

    Box(BoxStore store, EntityInfo<T> entityInfo, BoxStore.Table table) {
        this.store = store;
        this.entityInfo = entityInfo;
        this.table = table;
    }

    /** Inserts (id 0) or replaces the object, sets its id and returns it. */
    public long put(T entity) {
        synchronized (store) {
            store.checkOpen();
            long handle = BoxStore.openCursor(table);
            try {
                long id = createCursor(handle).put(entity);
                // Every single put rewrites the whole store file, unlike ObjectBox, which writes
                // only the changed data.
                store.persist();
                return id;
            } finally {
                BoxStore.closeCursor(handle);
            }
        }
    }

    /** Puts all objects in one transaction: if one fails, none is stored. */
    public void put(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        synchronized (store) {
            store.checkOpen();
            Object[] snapshot = table.snapshot();
            long handle = BoxStore.openCursor(table);
            try {
                Cursor<T> cursor = createCursor(handle);
                for (T entity : entities) {
                    cursor.put(entity);
                }
            } catch (RuntimeException e) {
                table.restore(snapshot);
                throw e;
            } finally {
                BoxStore.closeCursor(handle);
            }
            store.persist();
        }
    }

    /** The object with this id, or null. */
    public T get(long id) {
        // Reads take the same lock as writes, so a read waits for a running put; in ObjectBox
        // readers do not wait for writers.
        synchronized (store) {
            store.checkOpen();
            HashMap<Integer, Object> row = table.rows().get(id);
            return row == null ? null : read(id, row);
        }
    }

    public List<T> getAll() {
        return internalFind(null, false);
    }

    public long count() {
        return internalCount(null);
    }

    /** Removes the object with this id; false if there was none. */
    public boolean remove(long id) {
        synchronized (store) {
            store.checkOpen();
            boolean removed = table.rows().remove(id) != null;
            if (removed) {
                store.persist();
            }
            return removed;
        }
    }

    /** Removes the stored object with this object's id; false if there was none. */
    public boolean remove(T entity) {
        return remove(entityInfo.getIdGetter().getId(entity));
    }

    public QueryBuilder<T> query() {
        synchronized (store) {
            store.checkOpen();
        }
        return new QueryBuilder<>(this);
    }

    private Cursor<T> createCursor(long handle) {
        return entityInfo.getCursorFactory().createCursor(new Transaction(store), handle, store);
    }

    // Used by queries (io.objectbox.query). A filter sees an object's values by model property id, its id included.

    /** Tests the values of one stored object. */
    @Internal
    public interface RowFilter {
        boolean matches(Map<Integer, Object> values);
    }

    /** Model type (io.objectbox.model.PropertyType) of a property of this entity. */
    @Internal
    public int internalPropertyType(Property<T> property) {
        synchronized (store) {
            return table.property(property.id).type;
        }
    }

    /** Matching objects in id order; a null filter matches all. */
    @Internal
    public List<T> internalFind(RowFilter filter, boolean firstOnly) {
        synchronized (store) {
            store.checkOpen();
            List<T> result = new ArrayList<>();
            for (Map.Entry<Long, HashMap<Integer, Object>> row : table.rows().entrySet()) {
                if (filter == null || filter.matches(values(row.getKey(), row.getValue()))) {
                    result.add(read(row.getKey(), row.getValue()));
                    if (firstOnly) {
                        break;
                    }
                }
            }
            return result;
        }
    }

    @Internal
    public long internalCount(RowFilter filter) {
        synchronized (store) {
            store.checkOpen();
            long count = 0;
            for (Map.Entry<Long, HashMap<Integer, Object>> row : table.rows().entrySet()) {
                if (filter == null || filter.matches(values(row.getKey(), row.getValue()))) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Removes the matching objects and returns how many. */
    @Internal
    public long internalRemove(RowFilter filter) {
        synchronized (store) {
            store.checkOpen();
            long count = 0;
            Iterator<Map.Entry<Long, HashMap<Integer, Object>>> rows = table.rows().entrySet().iterator();
            while (rows.hasNext()) {
                Map.Entry<Long, HashMap<Integer, Object>> row = rows.next();
                if (filter == null || filter.matches(values(row.getKey(), row.getValue()))) {
                    rows.remove();
                    count++;
                }
            }
            if (count > 0) {
                store.persist();
            }
            return count;
        }
    }

    /** The non-null values of one property of the matching objects, in id order. */
    @Internal
    public List<Object> internalValues(RowFilter filter, Property<T> property) {
        synchronized (store) {
            store.checkOpen();
            table.property(property.id);
            List<Object> result = new ArrayList<>();
            for (Map.Entry<Long, HashMap<Integer, Object>> row : table.rows().entrySet()) {
                Map<Integer, Object> values = values(row.getKey(), row.getValue());
                if (filter == null || filter.matches(values)) {
                    Object value = values.get(property.id);
                    if (value != null) {
                        result.add(value);
                    }
                }
            }
            return result;
        }
    }

    private Map<Integer, Object> values(long id, HashMap<Integer, Object> row) {
        Map<Integer, Object> values = new HashMap<>(row);
        values.put(table.idPropertyId, id);
        return values;
    }

    /** A new object with the stored values; a property without a value gets null, 0 or false. */
    private T read(long id, HashMap<Integer, Object> row) {
        Property<T>[] properties = entityInfo.getAllProperties();
        try {
            if (constructor == null) {
                // Reading needs a no-argument constructor and a field for each property name;
                // ObjectBox can also use a constructor that takes all properties.
                Constructor<T> noArg = entityInfo.getEntityClass().getDeclaredConstructor();
                noArg.setAccessible(true);
                Field[] found = new Field[properties.length];
                for (int i = 0; i < properties.length; i++) {
                    found[i] = field(entityInfo.getEntityClass(), properties[i].name);
                }
                fields = found;
                constructor = noArg;
            }
            T entity = constructor.newInstance();
            for (int i = 0; i < properties.length; i++) {
                Object value = properties[i].id == table.idPropertyId ? (Object) id : row.get(properties[i].id);
                setField(fields[i], entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException("Could not create a " + entityInfo.getEntityName() + " from stored values", e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /** Sets a field of the types the entities use: long, int, boolean, double, float, String. */
    private static void setField(Field field, Object entity, Object value) throws IllegalAccessException {
        Class<?> type = field.getType();
        Number number = value instanceof Number ? (Number) value : 0L;
        if (type == long.class) {
            field.setLong(entity, number.longValue());
        } else if (type == int.class) {
            field.setInt(entity, number.intValue());
        } else if (type == boolean.class) {
            field.setBoolean(entity, number.longValue() != 0);
        } else if (type == double.class) {
            field.setDouble(entity, number.doubleValue());
        } else if (type == float.class) {
            field.setFloat(entity, number.floatValue());
        } else {
            field.set(entity, value);
        }
    }
}
