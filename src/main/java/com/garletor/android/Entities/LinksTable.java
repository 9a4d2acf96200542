/*
 * Holds one link row for ObjectBox. Every String defaults to an empty string, the two ints default
 * to 0 and selected defaults to false. The full constructor sets every field except id, which
 * ObjectBox fills when the row is stored.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class LinksTable {

    @Id
    public long id;

    public String link = "";
    public String quality = "";
    public String format = "";
    public String decoder = "";
    public String encoder = "";
    public String size = "";
    public String screenshot = "";
    public String pass_phrase = "";
    public int type = 0;
    public int movie_id = 0;

    public boolean selected = false;


    /**
     * movie_id comes first, and type and selected come before pass_phrase, so the parameter order
     * does not follow the field order.
     */
    public LinksTable(int movie_id, String link, String quality, String format, String decoder, String encoder, String size, String screenshot, int type, boolean selected, String pass_phrase) {
        this.link = link;
        this.quality = quality;
        this.format = format;
        this.decoder = decoder;
        this.encoder = encoder;
        this.size = size;
        this.screenshot = screenshot;
        this.type = type;
        this.pass_phrase = pass_phrase;
        this.selected = selected;
        this.movie_id = movie_id;
    }

    public LinksTable() {

    }

}
