/*
 * Serializable season entry holding a display title, an int season number and a selection flag.
 * Only selected can be changed through a setter.
 */
package com.garletor.android.TOs;

import java.io.Serializable;

public class SeasonListItem implements Serializable {
    public String title;
    public int seasonNumber;
    public boolean selected;

    public SeasonListItem(String title, int seasonNumber, boolean selected) {
        this.title = title;
        this.seasonNumber = seasonNumber;
        this.selected = selected;
    }


    public int getSeason_number() {
        return seasonNumber;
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
