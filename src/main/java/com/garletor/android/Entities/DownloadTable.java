/*
 * ObjectBox entity for one download entry. It holds the post it belongs to, the status and
 * download id, the sizes, speed and percent done, the season and episode, and display data such as
 * title, genres, rate and image.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DownloadTable {
    @Id
    public long id;
    public int post_id = 0;
    public String post_type = "";
    public int status = 0;
    public int download_id = 0;
    public String title = "";
    public String genres = "";
    public String rate = "";
    public String file_size = "";
    public String dled_size = "";
    public String dl_speed = "";
    public int season = 0;
    public String episode = "";
    public String pass_phrase = "";
    public String image = "";
    public double percent = 0;
    /**
     * url and quality have no default, so they stay null when the no-argument constructor is used.
     */
    public String url;
    public String quality;

    /**
     * The parameters follow a different order from the fields. url and quality come fifth and
     * sixth, dl_speed comes after percent, and pass_phrase comes last, so positional calls must
     * follow this list.
     */
    public DownloadTable(int post_id, String post_type, int status, int download_id, String url, String quality, String title, String genres, String rate, String file_size, String dled_size, int season, String episode, String image, double percent, String dl_speed, String pass_phrase) {
        this.post_id = post_id;
        this.post_type = post_type;
        this.status = status;
        this.download_id = download_id;
        this.pass_phrase = pass_phrase;
        this.url = url;
        this.quality = quality;
        this.title = title;
        this.genres = genres;
        this.rate = rate;
        this.file_size = file_size;
        this.dled_size = dled_size;
        this.season = season;
        this.episode = episode;
        this.image = image;
        this.percent = percent;
        this.dl_speed = dl_speed;
    }

    public DownloadTable() {
    }
}
