/*
 * Serializable link holding a url and title, built from plain values, from a JSON object with url
 * and title keys, or from a cursor whose columns 0 and 1 hold them.
 */
package com.zalverel.object;

import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class URL implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -1001017399191169282L;

    public static class URL_FIELDS {

        public static String URL = "url";
        public static String TITLE = "title";
    }

    public String url;
    public String title;

    public URL() {
    }

    public URL(String url, String title) {
        this.url = url;
        this.title = title;
    }

    // {"url":"http...","title":"Title"}
    public URL(JSONObject json) throws JSONException {
        // getString throws JSONException when either key is missing, and the caller must handle
        // it.
        url = json.getString(URL_FIELDS.URL);
        title = json.getString(URL_FIELDS.TITLE);
    }

    // Cursor columns: url, title
    public URL(Cursor crs) {
        url = crs.getString(0);
        title = crs.getString(1);
        Log.i("PARSING_CAT_FROM_CURSOR", "Parsing category. Name: " + url);
    }

    @Override
    public String toString() {
        return "Url [url=" + url + ", title=" + title + "]";
    }
}
