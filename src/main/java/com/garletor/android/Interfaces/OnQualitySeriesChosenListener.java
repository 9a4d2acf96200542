/*
 * Receives the chosen series item's url, position, size text and title.
 */
package com.garletor.android.Interfaces;

public interface OnQualitySeriesChosenListener {
    void onSeriesChosen(String url, int pos, String size, String title);
}
