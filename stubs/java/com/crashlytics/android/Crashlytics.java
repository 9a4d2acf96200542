/*
 * Plain stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service that is not
 * rebuilt here: a Kit for Fabric.with that reports nothing. Written from the app's callers.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
