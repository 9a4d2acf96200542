/*
 * Receives the grabbed trailer url together with the post_id it belongs to.
 */
package com.garletor.android.Interfaces;

public interface OnTrailerUrlGrabFinishedListener {
    void onTrailerGrabFinished(String url, int post_id);
}
