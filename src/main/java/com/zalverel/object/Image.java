/*
 * Holds the size variants of one image as Gson maps them from JSON keys such as "thumb", "full"
 * and "big-thumb"; each variant has a url, a width and a height. getLargestThumb picks the big
 * thumb, then the thumb. getLargestImageUrl prefers the full image over that pick. matchesUrl and
 * toString look only at the full, big-thumb and thumb variants.
 */
package com.zalverel.object;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("thumb")
    public ImageStructure thumb_url;

    @SerializedName("full")
    public ImageStructure full;

    @SerializedName("big-thumb")
    public ImageStructure big_thumb_url;

    @SerializedName("large")
    public ImageStructure large;

    @SerializedName("thumbnail")
    public ImageStructure thumbnail;

    @SerializedName("medium")
    public ImageStructure medium;

    @SerializedName("medium_large")
    public ImageStructure mediumLarge;

    public Image() {

    }

    /**
     * Fills only the big-thumb variant, which getLargestThumb checks first.
     */
    public Image(String url, int width, int height) {
        ImageStructure imageStructure = new ImageStructure();
        imageStructure.url = url;
        imageStructure.width = width;
        imageStructure.height = height;
        big_thumb_url = imageStructure;
    }

    /**
     * Reads the same field as getBig_thumb_url; getThumb and getThumb_url likewise share
     * thumb_url.
     */
    public ImageStructure getBig_thumb() {
        return big_thumb_url;
    }

    public void setBig_thumb(ImageStructure big_thumb_url) {
        this.big_thumb_url = big_thumb_url;
    }

    public ImageStructure getFull() {
        return full;
    }

    public void setFull(ImageStructure full) {
        this.full = full;
    }

    public ImageStructure getThumb() {
        return thumb_url;
    }

    public void setThumb(ImageStructure thumb_url) {
        this.thumb_url = thumb_url;
    }

    public ImageStructure getBig_thumb_url() {
        return big_thumb_url;
    }

    public void setBig_thumb_url(ImageStructure big_thumb_url) {
        this.big_thumb_url = big_thumb_url;
    }

    public ImageStructure getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(ImageStructure thumb_url) {
        this.thumb_url = thumb_url;
    }

    public ImageStructure getMedium() {
        return medium;
    }

    public void setMedium(ImageStructure medium) {
        this.medium = medium;
    }

    public ImageStructure getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImageStructure thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ImageStructure getMediumLarge() {
        return mediumLarge;
    }

    public void setMediumLarge(ImageStructure mediumLarge) {
        this.mediumLarge = mediumLarge;
    }

    public ImageStructure getLarge() {
        return large;
    }

    public void setLarge(ImageStructure large) {
        this.large = large;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("big_thumb_url").append("=").append(big_thumb_url).append("; ");
        result.append("full").append("=").append(full).append("; ");
        result.append("thumb_url").append("=").append(thumb_url);

        return result.toString();
    }

    @Nullable
    public String getLargestImageUrl() {
        String largestImageUrl = null;

        // Takes the full variant only when its url is non-empty. Otherwise it falls back to
        // getLargestThumb, which gives an empty string when no thumb qualifies.
        if (full != null && full.url.length() > 0) {
            largestImageUrl = full.url;
        } else {
            largestImageUrl = getLargestThumb().url;
        }

        return largestImageUrl;
    }

    @NonNull
    public ImageStructure getLargestThumb() {
        ImageStructure thumb = null;

        // A variant counts only if it is present and its url is non-empty. A big thumb with url ""
        // and a thumb with url "t.jpg" give the thumb.
        if (big_thumb_url != null && big_thumb_url.url != null && big_thumb_url.url.length() > 0) {
            thumb = big_thumb_url;
        } else if (thumb_url != null && thumb_url.url != null && thumb_url.url.length() > 0) {
            thumb = thumb_url;
        } else {
            // A fresh structure with url "" and zero size keeps the result non-null.
            thumb = new ImageStructure();
        }

        return thumb;
    }

    public boolean matchesUrl(String url) {
        // TextUtils.equals treats two nulls as equal, so a null url matches whenever one of these
        // three variants is missing or has a null url.
        return TextUtils.equals(url, full != null ? full.url : null)
                || TextUtils.equals(url, big_thumb_url != null ? big_thumb_url.url : null)
                || TextUtils.equals(url, thumb_url != null ? thumb_url.url : null);
    }

    public static class ImageStructure {
        /**
         * Starts empty, so an unfilled structure reports "" rather than null.
         */
        public String url = "";

        public int width;

        public int height;

        public boolean featured;
    }
}
