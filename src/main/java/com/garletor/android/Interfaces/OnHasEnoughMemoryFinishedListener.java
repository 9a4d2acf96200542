/*
 * Reports whether enough memory was found when the check finishes.
 */
package com.garletor.android.Interfaces;

public interface OnHasEnoughMemoryFinishedListener {
    void finished(boolean has_memory);
}
