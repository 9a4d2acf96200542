/*
 * Serializable list entry holding just a title and a selection flag. It is the only list-item type
 * here whose title has a setter.
 */
package com.garletor.android.TOs;

import java.io.Serializable;

public class SimpleListItem implements Serializable {
    public String title;
    public boolean selected;

    public SimpleListItem(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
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
    public void setTitle(String title) {
        this.title = title;
    }
}
