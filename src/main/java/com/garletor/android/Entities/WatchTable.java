/*
 * ObjectBox entity that maps a post_id to a type string, with a store-assigned long id and plain
 * getters and setters.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Unique;

@Entity
public class WatchTable {

    @Id
    public long id;

    /**
     * ObjectBox rejects storing two objects with the same post_id.
     */
    @Unique
    public int post_id;

    public String type = "";

    public long getId() {
        return id;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
