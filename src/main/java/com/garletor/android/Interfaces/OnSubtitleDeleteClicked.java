/*
 * Notified with the position of a subtitle whose delete was clicked.
 */
package com.garletor.android.Interfaces;

public interface OnSubtitleDeleteClicked {
    void onDelete(int pos);
}
