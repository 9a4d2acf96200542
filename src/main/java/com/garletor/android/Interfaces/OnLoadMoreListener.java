/*
 * Called with no arguments when more items should be loaded.
 */
package com.garletor.android.Interfaces;

public interface OnLoadMoreListener {
    void OnLoadMore();
}
