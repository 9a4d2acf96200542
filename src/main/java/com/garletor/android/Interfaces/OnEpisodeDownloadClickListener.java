/*
 * Notified with the position of an episode whose download was clicked.
 */
package com.garletor.android.Interfaces;

public interface OnEpisodeDownloadClickListener {
    void onEpisodeClicked(int pos);
}
