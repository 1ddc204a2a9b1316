/*
 * Light list-row view of a post, built either from a cursor with ten columns in the order of the
 * fields below, or from a full Post, from which it keeps only one chosen size of the first image.
 */
package com.zalverel.object;

import android.content.Context;
import android.database.Cursor;

import com.zalverel.application.BaseApplication;

import java.util.Date;
import java.util.List;

public class PostListItem {

    public int id;
    public String title;
    public int comments_count;
    public String custom1;
    public String excerpt;
    public Date date;
    public String image_url;
    public int image_width;
    public int image_height;
    public boolean sticky;

    public PostListItem(Cursor crs){
        id = crs.getInt(0);
        title = crs.getString(1);
        comments_count = crs.getInt(2);
        custom1 = crs.getString(3);
        excerpt = crs.getString(4);
        // A malformed date text yields null here, as in Post.
        date = Post.getDateFromRawValue(crs.getString(5));
        image_url = crs.getString(6);
        image_width = crs.getInt(7);
        image_height = crs.getInt(8);
        // Only the stored value 1 counts as sticky.
        sticky = crs.getInt(9) == 1;
    }

    public PostListItem(Post post) {
        id = post.getId();
        title = post.getTitle();
        comments_count = post.getComments_count();
        custom1 = post.getCustom1();
        excerpt = post.getExcerpt();
        date = post.getDate();

        if (post.getList_images() != null) {
            List<Image> images = post.getList_images();
            if (!images.isEmpty()) {
                Image img = images.get(0);
                Image.ImageStructure structure = null;
                // Picks the largest thumb when its url is non-empty. Otherwise it takes
                // medium-large when the "list_format" preference is "extended", which is the
                // default when unset, else medium. If none applies, image_url stays null and the
                // sizes stay 0. getLargestThumb() must return a structure with a non-null url.
                if (!img.getLargestThumb().url.isEmpty()) {
                    structure = img.getLargestThumb();
                } else if (BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE).getString("list_format", "extended").equals("extended") && img.getMediumLarge() != null) {

                    structure = img.getMediumLarge();
                } else if (img.getMedium() != null) {

                    structure = img.getMedium();
                }
                if (structure != null) {
                    image_url = structure.url;
                    image_width = structure.width;
                    image_height = structure.height;
                }
            }
        }

        sticky = post.sticky;
    }
}
