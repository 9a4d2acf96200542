/*
 * Serializable menu entry pairing a title with an int image resource and a selection flag. Only
 * the flag has a setter, although all fields are public.
 */
package com.garletor.android.TOs;

import java.io.Serializable;

public class MenuListItem implements Serializable {
    public String title;
    public int imageResource;
    public boolean selected;

    public MenuListItem(String title, int imageResource, boolean selected) {
        this.title = title;
        this.imageResource = imageResource;
        this.selected = selected;
    }

    public int getImage_resource() {
        return imageResource;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
