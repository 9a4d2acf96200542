/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.Property), written from the app's callers: the generated X_ classes
 * create one per stored field, the cursors read its model id, and queries name the property they test.
 */
package io.objectbox;

import java.io.Serializable;

/** Describes one stored property of an entity: its position, model id, Java type and field name. */
public class Property<ENTITY> implements Serializable {

    public final EntityInfo<ENTITY> entity;
    /** Position in the entity's property array. */
    public final int ordinal;
    /** Model property id; stored values are keyed by it. */
    public final int id;
    public final Class<?> type;
    /** Name of the entity's Java field. */
    public final String name;
    public final boolean isId;
    public final String dbName;

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isId,
                    String dbName) {
        this.entity = entity;
        this.ordinal = ordinal;
        this.id = id;
        this.type = type;
        this.name = name;
        this.isId = isId;
        this.dbName = dbName;
    }

    @Override
    public String toString() {
        return "Property \"" + name + "\" (ID: " + id + ")";
    }
}
