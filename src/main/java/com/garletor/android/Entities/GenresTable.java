package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A genre of the showcase (name, slug for the category filter, picture). Model: entity id 4, uid
 * 1083050412207269940; properties id 1, name 2, slug 3, image 4 (see MyObjectBox and GenresTable_).
 */
@Entity
public class GenresTable {
    @Id
    public long id;
    public String name = "";
    public String slug = "";
    public String image = "";

    public GenresTable(String name, String slug, String image) {
        this.name = name;
        this.slug = slug;
        this.image = image;
    }

    /**
     * No-argument constructor for ObjectBox, which builds rows through it; every field then keeps
     * its "" default until set.
     */
    public GenresTable() {
    }
}
