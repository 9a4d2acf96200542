/*
 * Notified with the position of an episode whose play was clicked.
 */
package com.garletor.android.Interfaces;

public interface OnEpisodePlayClickListener {
    void onEpisodeClicked(int pos);
}
