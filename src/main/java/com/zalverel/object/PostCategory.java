/*
 * Category reference with a slug and numeric id, filled by Gson from the slug and cat_id keys or
 * from column 1 of a cursor row; category_id stays 0 unless Gson sets it.
 */
package com.zalverel.object;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class PostCategory {

    @SerializedName("slug")
    public String slug;

    @SerializedName("cat_id")
    public int category_id = 0;

    public PostCategory(Cursor crs) {
        slug = crs.getString(1);
    }

    public PostCategory(String slug) {
        this.slug = slug;
    }

    @Override
    public String toString() {
        return "PostCategory{" +
                "slug='" + slug + '\'' +
                ", category_id=" + category_id +
                '}';
    }

    public String getSlug() {
        return slug;
    }
}
