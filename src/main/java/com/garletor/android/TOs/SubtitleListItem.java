package com.garletor.android.TOs;

import java.io.Serializable;

/**
 * One subtitle search result: the shown title, the download link, the search language it came
 * from and the local file path once downloaded ("" until then).
 */
public class SubtitleListItem implements Serializable {
    /**
     * Serializable: every field has to stay serializable, as String is, for an item to be written
     * out whole.
     */
    public String title;
    public String link;
    public String language;
    public String filePath;

    public SubtitleListItem(String title, String link, String language, String filePath) {
        this.title = title;
        this.link = link;
        this.language = language;
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
