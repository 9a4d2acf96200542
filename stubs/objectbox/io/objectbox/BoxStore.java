/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.BoxStore), written from the app's callers (AppController builds it
 * through MyObjectBox.builder(), the app asks it for boxes). It keeps every entity's objects in memory as rows
 * {model property id -> value} keyed by object id, and writes them to one file in the store's directory after
 * each change; the file is read back when the store is built.
 */
package io.objectbox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import io.objectbox.exception.DbException;
import io.objectbox.exception.UniqueViolationException;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/** The database: one Box per entity class, all data under one lock and in one file. */
public class BoxStore implements Closeable {

    /**
     * The data lives only in this serialized file. The data.mdb file ObjectBox keeps in the
     * directory is neither read nor written, so objects stored by the library do not appear here.
     */
    static final String DATA_FILE = "data.ser";

    /** Directories of the stores open in this process: one directory takes one open store at a time. */
    private static final Set<String> OPEN_DIRECTORIES = new HashSet<>();
    private static final AtomicLong CURSOR_HANDLES = new AtomicLong();
    /** Cursor handle -> the put its collect calls write into. */
    private static final Map<Long, PendingPut> PENDING_PUTS = new ConcurrentHashMap<>();

    private final String directoryKey;
    private final File dataFile;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    /** Entity name -> last id given out. */
    private final HashMap<String, Long> sequences;
    /** Entity name -> rows by id. */
    private final HashMap<String, TreeMap<Long, HashMap<Integer, Object>>> rows;
    private boolean closed;

    @SuppressWarnings({"unchecked", "rawtypes"})
    BoxStore(File directory, byte[] model, List<EntityInfo<?>> entityInfos) {
        Map<String, ModelBuilder.ModelEntity> entities = ModelBuilder.parse(model);
        try {
            directoryKey = directory.getCanonicalPath();
        } catch (IOException e) {
            throw new DbException("Could not resolve the store directory " + directory, e);
        }
        synchronized (OPEN_DIRECTORIES) {
            if (OPEN_DIRECTORIES.contains(directoryKey)) {
                throw new DbException("Another BoxStore is still open for the directory " + directoryKey
                        + "; close it first or keep one store for the app's lifetime");
            }
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new DbException("Could not create the store directory " + directoryKey);
            }
            dataFile = new File(directory, DATA_FILE);
            // Every object is loaded into memory when the store is built, unlike ObjectBox, which
            // maps its file and reads objects on demand.
            Object[] data = load(dataFile);
            sequences = (HashMap<String, Long>) data[0];
            rows = (HashMap<String, TreeMap<Long, HashMap<Integer, Object>>>) data[1];
            for (EntityInfo<?> info : entityInfos) {
                ModelBuilder.ModelEntity entity = entities.get(info.getDbName());
                if (entity == null) {
                    throw new DbException("Entity " + info.getDbName() + " is registered but not in the model");
                }
                if (entity.id != info.getEntityId()) {
                    throw new DbException("Entity " + info.getDbName() + " has ID " + info.getEntityId()
                            + " in its EntityInfo but " + entity.id + " in the model");
                }
                if (!rows.containsKey(entity.name)) {
                    rows.put(entity.name, new TreeMap<Long, HashMap<Integer, Object>>());
                    sequences.put(entity.name, 0L);
                }
                boxes.put(info.getEntityClass(), new Box(this, info, new Table(entity)));
            }
            OPEN_DIRECTORIES.add(directoryKey);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity of this store");
        }
        return box;
    }

    public void close() {
        synchronized (this) {
            if (!closed) {
                closed = true;
                synchronized (OPEN_DIRECTORIES) {
                    OPEN_DIRECTORIES.remove(directoryKey);
                }
            }
        }
    }

    /** Called under the store's lock before every read or write. */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Store is closed");
        }
    }

    private static Object[] load(File file) {
        if (!file.isFile()) {
            return new Object[]{new HashMap<String, Long>(), new HashMap<String, Object>()};
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            Object sequences = in.readObject();
            Object rows = in.readObject();
            if (!(sequences instanceof HashMap) || !(rows instanceof HashMap)) {
                throw new DbException("The store file " + file + " is not valid");
            }
            return new Object[]{sequences, rows};
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new DbException("The store file " + file + " could not be read", e);
        }
    }

    /** Writes all data to a temporary file and moves it over the store file. Called under the store's lock. */
    void persist() {
        File temp = new File(dataFile.getPath() + ".tmp");
        try {
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
                out.writeObject(sequences);
                out.writeObject(rows);
            }
            Files.move(temp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new DbException("Could not write the store file " + dataFile, e);
        }
    }

    // Cursor handles: Box opens one for each put call, the generated cursor's collect calls find their put by it.

    static long openCursor(Table table) {
        long handle = CURSOR_HANDLES.incrementAndGet();
        PENDING_PUTS.put(handle, new PendingPut(table));
        return handle;
    }

    static void closeCursor(long handle) {
        PENDING_PUTS.remove(handle);
    }

    static PendingPut pendingPut(long handle) {
        PendingPut put = PENDING_PUTS.get(handle);
        if (put == null) {
            throw new IllegalStateException("Cursor " + handle + " is not open");
        }
        return put;
    }

    /** The object being collected on one cursor, between PUT_FLAG_FIRST and PUT_FLAG_COMPLETE. */
    static final class PendingPut {
        final Table table;
        HashMap<Integer, Object> values;

        PendingPut(Table table) {
            this.table = table;
        }
    }

    /** The stored objects of one entity; used under the store's lock. */
    final class Table {
        final ModelBuilder.ModelEntity model;
        final int idPropertyId;

        Table(ModelBuilder.ModelEntity model) {
            this.model = model;
            int id = 0;
            for (ModelBuilder.ModelProperty property : model.properties.values()) {
                if ((property.flags & PropertyFlags.ID) != 0) {
                    id = property.id;
                }
            }
            if (id == 0) {
                throw new DbException("Entity " + model.name + " has no ID property in the model");
            }
            idPropertyId = id;
        }

        TreeMap<Long, HashMap<Integer, Object>> rows() {
            return rows.get(model.name);
        }

        long lastId() {
            return sequences.get(model.name);
        }

        /** Copy of the rows and the id sequence, to undo a failed multi-object put. */
        Object[] snapshot() {
            return new Object[]{new TreeMap<>(rows()), lastId()};
        }

        @SuppressWarnings("unchecked")
        void restore(Object[] snapshot) {
            rows.put(model.name, (TreeMap<Long, HashMap<Integer, Object>>) snapshot[0]);
            sequences.put(model.name, (Long) snapshot[1]);
        }

        ModelBuilder.ModelProperty property(int propertyId) {
            ModelBuilder.ModelProperty property = model.properties.get(propertyId);
            if (property == null) {
                throw new DbException("Property ID " + propertyId + " is not in the model of entity " + model.name);
            }
            return property;
        }

        /**
         * Stores one collected object: each value as its model type, under the given id, or under the next id
         * when the id is 0. A value of a unique property held by another object fails the put.
         */
        long commit(long key, HashMap<Integer, Object> collected) {
            HashMap<Integer, Object> row = new HashMap<>();
            for (Map.Entry<Integer, Object> value : collected.entrySet()) {
                ModelBuilder.ModelProperty property = property(value.getKey());
                if (property.id == idPropertyId) {
                    throw new DbException("The ID property of " + model.name + " cannot be collected as a value");
                }
                row.put(property.id, toModelType(property, value.getValue()));
            }
            long lastId = lastId();
            if (key < 0) {
                throw new IllegalArgumentException("ID " + key + " of " + model.name + " is negative");
            }
            if (key > lastId) {
                throw new IllegalArgumentException("ID " + key + " of " + model.name
                        + " was never given out by this store (last: " + lastId + "); use 0 to insert new objects");
            }
            long id = key == 0 ? lastId + 1 : key;
            TreeMap<Long, HashMap<Integer, Object>> rows = rows();
            for (ModelBuilder.ModelProperty property : model.properties.values()) {
                Object value = row.get(property.id);
                if ((property.flags & PropertyFlags.UNIQUE) == 0 || value == null) {
                    continue;
                }
                for (Map.Entry<Long, HashMap<Integer, Object>> other : rows.entrySet()) {
                    if (other.getKey() != id && value.equals(other.getValue().get(property.id))) {
                        throw new UniqueViolationException("Unique constraint for " + model.name + "."
                                + property.name + " would be violated by putting value " + value
                                + ", already held by ID " + other.getKey());
                    }
                }
            }
            rows.put(id, row);
            if (id > lastId) {
                sequences.put(model.name, id);
            }
            return id;
        }

        /** Whole numbers (and booleans as 1/0) are kept as Long, floating point as Double, as the model type. */
        private Object toModelType(ModelBuilder.ModelProperty property, Object value) {
            int type = property.type;
            if (type == PropertyType.String) {
                if (value instanceof String) {
                    return value;
                }
            } else if (type == PropertyType.ByteVector) {
                if (value instanceof byte[]) {
                    return ((byte[]) value).clone();
                }
            } else if (value instanceof Number) {
                Number number = (Number) value;
                switch (type) {
                    case PropertyType.Bool:
                        return number.longValue() != 0 ? 1L : 0L;
                    case PropertyType.Byte:
                        return (long) number.byteValue();
                    case PropertyType.Short:
                        return (long) number.shortValue();
                    case PropertyType.Char:
                        return (long) (char) number.intValue();
                    case PropertyType.Int:
                        return (long) number.intValue();
                    case PropertyType.Long:
                        return number.longValue();
                    case PropertyType.Float:
                        return (double) number.floatValue();
                    case PropertyType.Double:
                        return number.doubleValue();
                    default:
                        break;
                }
            }
            // Any other model type, such as Date, fails here even when a Number arrives; ObjectBox
            // stores such properties.
            throw new DbException("Property " + model.name + "." + property.name + " (type " + type
                    + ") cannot store " + value.getClass().getSimpleName() + " " + value);
        }
    }
}
