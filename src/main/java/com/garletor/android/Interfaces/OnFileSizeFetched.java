/*
 * Receives a fetched file size as a long once it is known.
 */
package com.garletor.android.Interfaces;

public interface OnFileSizeFetched {
    void onFileSizeFetched(long size);
}
