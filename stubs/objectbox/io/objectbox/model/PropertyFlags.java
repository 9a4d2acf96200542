/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.model.PropertyFlags), written from the app's callers: the flag bits
 * MyObjectBox passes to PropertyBuilder.flags() (1 = id, 4 = not null, 44 = not null + indexed + unique).
 */
package io.objectbox.model;

/** Bits of a property's flags in the model. */
public final class PropertyFlags {

    private PropertyFlags() {
    }

    public static final int ID = 1;
    public static final int NOT_NULL = 4;
    public static final int INDEXED = 8;
    public static final int UNIQUE = 32;
}
