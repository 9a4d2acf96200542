/*
 * Receives the populated list of EpisodesListItem entries in one callback.
 */
package com.garletor.android.Interfaces;

import com.garletor.android.TOs.EpisodesListItem;

import java.util.List;

public interface OnSeriesPopulatedListener {
    void onPopulated(List<EpisodesListItem> data);
}
