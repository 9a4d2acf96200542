/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.model.PropertyType), written from the app's callers: the type
 * numbers MyObjectBox passes to EntityBuilder.property(name, type). A value is stored as its model type.
 */
package io.objectbox.model;

/** Type of a property in the model. */
public final class PropertyType {

    private PropertyType() {
    }

    public static final short Bool = 1;
    public static final short Byte = 2;
    public static final short Short = 3;
    public static final short Char = 4;
    public static final short Int = 5;
    public static final short Long = 6;
    public static final short Float = 7;
    public static final short Double = 8;
    public static final short String = 9;
    public static final short ByteVector = 23;
}
