/*
 * Row callbacks for a download list, each passed the tapped row position.
 */
package com.garletor.android.Interfaces;

public interface MyDownloadListListener {
    void onDeleteBtnClick(int pos);
    void onShowFileBtnClick(int pos);
    void onSelfClick(int pos);
    void onBlueBtnClick(int pos);
    void onRedBtnClick(int pos);
    void onGrayBtnClick(int pos);
}
