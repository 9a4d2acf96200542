/*
 * Stand-in for ObjectBox 2.9.1 (io.objectbox.BoxStoreBuilder), written from the app's callers: MyObjectBox.builder()
 * creates it from the model bytes and registers each entity's EntityInfo, AppController gives it the Application
 * and builds the store. With a context the store lives in <files dir>/objectbox/objectbox, otherwise in ./objectbox.
 */
package io.objectbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/** Configures and opens a BoxStore. */
public class BoxStoreBuilder {

    public static final String DEFAULT_NAME = "objectbox";

    private final byte[] model;
    private final List<EntityInfo<?>> entityInfos = new ArrayList<>();
    private File baseDirectory;

    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("Model may not be null");
        }
        this.model = model;
    }

    /** Places the store under the app's files directory; context must be an android.content.Context. */
    public BoxStoreBuilder androidContext(Object context) {
        if (!(context instanceof Context)) {
            throw new IllegalArgumentException("Given context object is not an android.content.Context: " + context);
        }
        File filesDir = ((Context) context).getFilesDir();
        if (filesDir == null) {
            throw new IllegalStateException("The Android files directory is not available");
        }
        baseDirectory = new File(filesDir, DEFAULT_NAME);
        return this;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entityInfos.add(entityInfo);
    }

    public BoxStore build() {
        return new BoxStore(new File(baseDirectory, DEFAULT_NAME), model, entityInfos);
    }
}
