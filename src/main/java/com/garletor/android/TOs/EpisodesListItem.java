/*
 * Serializable row model for an episode list: title, episode number, quality, file path and a
 * mutable selection flag. The getters use snake_case names over camelCase public fields.
 */
package com.garletor.android.TOs;

import java.io.Serializable;

public class EpisodesListItem implements Serializable {
    public String title;
    public String episodeNumber;
    public String quality;
    public String filePath;
    public boolean selected;

    /**
     * Sets the file path and leaves selected false.
     */
    public EpisodesListItem(String title, String episodeNumber, String quality, String filePath) {
        this.title = title;
        this.episodeNumber = episodeNumber;
        this.quality = quality;
        this.filePath = filePath;
    }


    public String getEpisode_number() {
        return episodeNumber;
    }

    public String getFile_path() {
        return filePath;
    }

    public String getQuality() {
        return quality;
    }



    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFile_path(String filePath) {
        this.filePath = filePath;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Sets the selection state and leaves filePath null until setFile_path is called.
     */
    public EpisodesListItem(String title, String episodeNumber, String quality, boolean selected) {
        this.title = title;
        this.episodeNumber = episodeNumber;
        this.quality = quality;
        this.selected = selected;
    }

}
