/*
 * ObjectBox entity for one ad, holding its url, link, banner, duration and a played flag, plus a
 * no-argument constructor ObjectBox uses to build instances when reading.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class AdsTable {
    /**
     * Zero means not yet stored; ObjectBox assigns the id on the first put.
     */
    @Id
    public long id;
    public String url = "";
    public String link = "";
    public String banner = "";
    public int duration = 0;
    public boolean is_played = false;

    public AdsTable(String url, String link, String banner, int duration,boolean is_played) {
        this.url = url;
        this.link = link;
        this.banner = banner;
        this.duration = duration;
        this.is_played = is_played;
    }

    public AdsTable() { }

}
