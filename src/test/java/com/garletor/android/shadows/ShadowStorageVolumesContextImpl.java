package com.garletor.android.shadows;

import android.os.Environment;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric's ContextImpl.getExternalFilesDirs answers only the primary app folder and leaves out the storage
 * volumes a test adds with ShadowEnvironment.addExternalDir (a removable card). As on a device, each added volume
 * then gets its app folder after the primary one. With no added volume nothing changes.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowStorageVolumesContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        // Robolectric's primary folder stays first, so index 0 is still the primary volume and
        // each added volume follows it.
        List<File> dirs = new ArrayList<>(Arrays.asList(super.getExternalFilesDirs(type)));
        for (File volume : new Environment.UserEnvironment(UserHandle.myUserId()).getExternalDirs()) {
            File dir = new File(volume, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName());
            // With a type, the folder is Android/data/<package>/<type>; a null type gives the app
            // folder itself.
            if (type != null) dir = new File(dir, type);
            dir.mkdirs();
            dirs.add(dir);
        }
        return dirs.toArray(new File[0]);
    }
}
