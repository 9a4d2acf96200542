/*
 * Holds one episode row for ObjectBox. The @Id field receives its value when the row is stored,
 * every String defaults to an empty string and the ints to 0. The full-argument constructor sets
 * every data field except selected, which stays false until setSelected or a direct assignment
 * changes it.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class EpisodesTable {

    @Id
    public long id;

    public int post_id = 0;

    public int season_number = 0;
    public String episode_number = "";

    public String type = "";
    public String quality = "";
    public String codec = "";
    public String format = "";
    public String link = "";
    public String pass_phrase = "";

    public boolean selected = false;

    /**
     * The parameter order differs from the order of the assignments, so match callers against the
     * signature.
     */
    public EpisodesTable(int post_id, int season_number, String episode_number, String type, String quality, String codec, String format, String link, String pass_phrase) {
        this.post_id = post_id;
        this.season_number = season_number;
        this.type = type;
        this.quality = quality;
        this.pass_phrase = pass_phrase;
        this.codec = codec;
        this.episode_number = episode_number;
        this.format = format;
        this.link = link;
    }

    public EpisodesTable() {

    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
