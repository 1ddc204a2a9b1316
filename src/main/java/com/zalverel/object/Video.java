/*
 * YouTube video reference whose full_url is a video code appended to a fixed watch-URL prefix.
 * decodeForSQLite turns stored text, the bracketed, comma-separated toString of a List<Video>,
 * back into objects.
 */
package com.zalverel.object;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Video {

    public String video_code;
    public String url = "http://www.youtube.com/watch?feature=player_embedded&v=";
    public String full_url;

    /**
     * Leaves url at the default prefix and video_code and full_url null until the setters or Gson
     * fill them.
     */
    public Video() {
    }

    public Video(String vid_code) {
        video_code = vid_code;
        Log.i("PARSING_VIDEO", "Parsing video. Code: " + video_code);
        full_url = url + video_code;
    }

    // Format in cursor (list of toString() values):
    // [video_code=...; url=...; full_url=..., ...]
    public static List<Video> decodeForSQLite(String string) {
        // Strips the enclosing brackets; "[]" leaves "" and the loop guard then returns an empty
        // list. The input must be non-null and at least two characters long.
        string = string.substring(1, string.length() - 1);
        // Values must not contain ", " or "; ", since those separators split items and fields.
        String[] parts = string.split(", ");
        List<Video> to_return = new ArrayList<Video>();
        for (int i = 0; i < parts.length && !string.isEmpty(); i++) {
            Video v = new Video();
            String[] param_parts = parts[i].split("; ");
            for (int j = 0; j < param_parts.length; j++) {
                // The limit of 2 keeps any '=' inside the value, so a url such as the default
                // prefix ending in "v=" survives intact.
                String[] kv = param_parts[j].split("=", 2);
                if (kv[0].equals("video_code"))
                    v.setVideo_code(kv[1]);
                else if (kv[0].equals("url"))
                    v.setUrl(kv[1]);
                if (kv[0].equals("full_url"))
                    v.setFull_url(kv[1]);
            }
            to_return.add(v);
        }
        return to_return;
    }

    public String getVideo_code() {
        return video_code;
    }

    public void setVideo_code(String video_code) {
        this.video_code = video_code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFull_url() {
        return full_url;
    }

    public void setFull_url(String full_url) {
        this.full_url = full_url;
    }

    @Override
    public String toString() {
        return "video_code=" + video_code + "; url=" + url + "; full_url=" + full_url;
    }
}
