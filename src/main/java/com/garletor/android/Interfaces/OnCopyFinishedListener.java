/*
 * Notified with no arguments once a copy has finished.
 */
package com.garletor.android.Interfaces;

public interface OnCopyFinishedListener {
    void copyFinished();
}
