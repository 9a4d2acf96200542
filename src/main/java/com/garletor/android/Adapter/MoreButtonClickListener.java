/*
 * On a tap of a row's more button, builds a popup anchored to that button from download_item_menu
 * and routes selections to a new MenuItemClickListener, which reads the adapter and the bind-time
 * position kept here.
 */
package com.garletor.android.Adapter;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.garletor.android.R;

public class MoreButtonClickListener implements View.OnClickListener {
    public final DownloadRecyclerAdapter adapter;
    /**
     * Fixed when the row was bound, and later used to index adapter.items.
     */
    public final int position;
    public final DownloadRecyclerAdapter.ViewHolder holder;

    public MoreButtonClickListener(DownloadRecyclerAdapter adapter,DownloadRecyclerAdapter.ViewHolder holder, int position) {
        this.adapter=adapter;
        this.position = position;
        this.holder =holder;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.contextRef.get(),holder.more_btn);
        popupMenu.inflate(R.menu.download_item_menu);
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.show();
    }
}
