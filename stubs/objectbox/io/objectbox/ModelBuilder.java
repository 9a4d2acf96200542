/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.ModelBuilder), written from the app's callers: MyObjectBox.builder()
 * declares every entity and property with its model id, type and flags, and build() turns that into the bytes
 * BoxStoreBuilder takes. The bytes here are this stand-in's own encoding, read back by BoxStore.
 */
package io.objectbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Collects the data model (entities, properties, ids, flags) and serializes it. */
public class ModelBuilder {

    private static final int FORMAT = 1;

    private final List<ModelEntity> entities = new ArrayList<>();
    private EntityBuilder current;
    private int lastEntityId;
    private int lastIndexId;
    private int lastRelationId;

    public ModelBuilder() {
    }

    public EntityBuilder entity(String name) {
        if (current != null) {
            throw new IllegalStateException("Entity " + current.entity.name + " is not finished with entityDone()");
        }
        current = new EntityBuilder(name);
        return current;
    }

    /**
     * The uid argument is ignored in this stub, while ObjectBox records each id together with its
     * uid in the model it builds; lastIndexId and lastRelationId below drop their uid the same
     * way.
     */
    public ModelBuilder lastEntityId(int id, long uid) {
        lastEntityId = id;
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        lastIndexId = id;
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        lastRelationId = id;
        return this;
    }

    /** Serializes the model; entity and index ids must not exceed the declared last ids. */
    public byte[] build() {
        if (current != null) {
            throw new IllegalStateException("Entity " + current.entity.name + " is not finished with entityDone()");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(FORMAT);
            out.writeInt(lastEntityId);
            out.writeInt(lastIndexId);
            out.writeInt(lastRelationId);
            out.writeInt(entities.size());
            for (ModelEntity entity : entities) {
                if (entity.id > lastEntityId) {
                    throw new IllegalStateException("Entity " + entity.name + " has ID " + entity.id
                            + ", above the last entity ID " + lastEntityId);
                }
                out.writeUTF(entity.name);
                out.writeInt(entity.id);
                out.writeInt(entity.flags);
                out.writeInt(entity.properties.size());
                for (ModelProperty property : entity.properties.values()) {
                    if (property.indexId > lastIndexId) {
                        throw new IllegalStateException("Property " + entity.name + "." + property.name
                                + " has index ID " + property.indexId + ", above the last index ID " + lastIndexId);
                    }
                    out.writeUTF(property.name);
                    out.writeInt(property.type);
                    out.writeInt(property.id);
                    out.writeInt(property.flags);
                    out.writeInt(property.indexId);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the bytes written by build(): entity name -> entity. */
    static Map<String, ModelEntity> parse(byte[] model) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(model));
            if (in.readInt() != FORMAT) {
                throw new IllegalArgumentException("Not a model built by ModelBuilder");
            }
            in.readInt();
            in.readInt();
            in.readInt();
            Map<String, ModelEntity> result = new LinkedHashMap<>();
            int entityCount = in.readInt();
            for (int i = 0; i < entityCount; i++) {
                ModelEntity entity = new ModelEntity(in.readUTF());
                entity.id = in.readInt();
                entity.flags = in.readInt();
                int propertyCount = in.readInt();
                for (int j = 0; j < propertyCount; j++) {
                    ModelProperty property = new ModelProperty(in.readUTF(), in.readInt());
                    property.id = in.readInt();
                    property.flags = in.readInt();
                    property.indexId = in.readInt();
                    entity.properties.put(property.id, property);
                }
                result.put(entity.name, entity);
            }
            return result;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a model built by ModelBuilder", e);
        }
    }

    public class EntityBuilder {
        final ModelEntity entity;
        private final List<ModelProperty> properties = new ArrayList<>();
        private int lastPropertyId;

        EntityBuilder(String name) {
            entity = new ModelEntity(name);
        }

        /**
         * As with the last ids, only the entity id is kept here and its uid is dropped, unlike
         * ObjectBox, which stores both; lastPropertyId also ignores its uid.
         */
        public EntityBuilder id(int id, long uid) {
            entity.id = id;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            lastPropertyId = id;
            return this;
        }

        public EntityBuilder flags(int flags) {
            entity.flags = flags;
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            ModelProperty property = new ModelProperty(name, type);
            properties.add(property);
            return new PropertyBuilder(property);
        }

        /** Checks the entity's ids (each property has a unique id not above lastPropertyId) and adds it. */
        public ModelBuilder entityDone() {
            if (entity.id <= 0) {
                throw new IllegalStateException("Entity " + entity.name + " has no ID");
            }
            Set<String> names = new HashSet<>();
            for (ModelProperty property : properties) {
                String where = entity.name + "." + property.name;
                if (property.id <= 0) {
                    throw new IllegalStateException("Property " + where + " has no ID");
                }
                if (property.id > lastPropertyId) {
                    throw new IllegalStateException("Property " + where + " has ID " + property.id
                            + ", above the entity's last property ID " + lastPropertyId);
                }
                if (entity.properties.put(property.id, property) != null || !names.add(property.name)) {
                    throw new IllegalStateException("Property " + where + " repeats an ID or a name");
                }
            }
            for (ModelEntity other : entities) {
                if (other.id == entity.id || other.name.equals(entity.name)) {
                    throw new IllegalStateException("Entity " + entity.name + " repeats an ID or a name");
                }
            }
            entities.add(entity);
            current = null;
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        private final ModelProperty property;

        PropertyBuilder(ModelProperty property) {
            this.property = property;
        }

        /**
         * Property and index ids keep no uid in this stub, whereas ObjectBox writes the uid beside
         * each id into the model.
         */
        public PropertyBuilder id(int id, long uid) {
            property.id = id;
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            property.indexId = id;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            property.flags = flags;
            return this;
        }
    }

    /** One entity of the model. */
    static final class ModelEntity {
        final String name;
        int id;
        int flags;
        /** Property id -> property. */
        final Map<Integer, ModelProperty> properties = new LinkedHashMap<>();

        ModelEntity(String name) {
            this.name = name;
        }
    }

    /** One property of the model. */
    static final class ModelProperty {
        final String name;
        final int type;
        int id;
        int flags;
        int indexId;

        ModelProperty(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }
}
