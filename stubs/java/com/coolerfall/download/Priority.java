/*
 * Stand-in for Android-Http-Download-Manager's Priority (com.coolerfall.download), written from the
 * app's callers: a queued request with a higher priority runs before lower ones; equal priorities run
 * in the order they were added.
 */
package com.coolerfall.download;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
