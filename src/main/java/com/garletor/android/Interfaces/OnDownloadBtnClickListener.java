/*
 * Two button callbacks, download and copy, each given a list position.
 */
package com.garletor.android.Interfaces;

public interface OnDownloadBtnClickListener {
    void onDownloadBtnClicked(int pos);
    void onCopyBtnClicked(int pos);
}
