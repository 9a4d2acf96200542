/*
 * ObjectBox entity for a blog post, with content, title, date, image, post id and read flag, all
 * starting empty, zero or false.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class BlogTable {
    @Id
    public long id;
    public String content = "";
    public String title = "";
    public String date = "";
    public String image = "";
    public int post_id = 0;
    public boolean is_read = false;

}
