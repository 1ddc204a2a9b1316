/*
 * Gson adapter that reads each video element as a bare code string and builds full_url from the
 * fixed YouTube prefix, while url keeps the Video default prefix.
 */
package com.zalverel.object;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class VideoDeserializer implements JsonDeserializer<Video> {
    @Override
    public Video deserialize(JsonElement json, Type type,
                                 JsonDeserializationContext context) throws JsonParseException {
        Video video = new Video();
        // A null element still returns an empty Video rather than null.
        if (json != null) {
            video.video_code = json.getAsString();
            video.full_url = "http://www.youtube.com/watch?feature=player_embedded&v="+video.video_code;
        }
        return video;
    }

}
