/*
 * ObjectBox entity for one comment on a post, holding the post id, the commenter's name and the
 * comment text, plus a no-argument constructor for ObjectBox.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class CommentsTable {
    @Id
    public long id;
    public int post_id = 0;
    public String name = "";
    public String comment = "";


    public CommentsTable(int post_id, String name, String comment) {
        this.name = name;
        this.comment = comment;
        this.post_id = post_id;
    }

    public CommentsTable() {
    }
}
