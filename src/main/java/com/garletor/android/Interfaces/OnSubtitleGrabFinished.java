/*
 * Receives the list of SubtitleListItem entries once grabbing finishes.
 */
package com.garletor.android.Interfaces;

import com.garletor.android.TOs.SubtitleListItem;

import java.util.List;

public interface OnSubtitleGrabFinished {
    void onFinished(List<SubtitleListItem> subtitleList);
}
