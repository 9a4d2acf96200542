/*
 * Plain stand-in for Fabric's Kit (io.fabric.sdk.android), a reporting service that is not rebuilt
 * here: the base type of what Fabric.with takes. Written from the app's callers.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
