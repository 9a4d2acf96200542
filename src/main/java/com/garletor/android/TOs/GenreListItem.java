/*
 * Serializable genre entry with a title, slug, image and a mutable selection flag; only selected
 * has a setter.
 */
package com.garletor.android.TOs;

import java.io.Serializable;

public class GenreListItem implements Serializable {
    public String title;
    public String slug, image;
    public boolean selected;

    /**
     * The image comes before the slug in this parameter list, which is the reverse of the field
     * declaration order, so callers must pass them in this order.
     */
    public GenreListItem(String title, String image, String slug, boolean selected) {
        this.title = title;
        this.slug = slug;
        this.image = image;

        this.selected = selected;
    }

    public String getImage() {
        return image;
    }

    public String getSlug() {
        return slug;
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
