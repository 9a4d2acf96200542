/*
 * Plain stand-in for Fabric (io.fabric.sdk.android), a reporting service that is not rebuilt here:
 * with(Context, Kit...) only notes the kits in the log so the app's start-up call runs. Written from
 * the app's callers.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            Log.d("Fabric", "stand-in: " + kit.getClass().getSimpleName() + " not started (no reporting service here)");
        }
        return singleton;
    }
}
