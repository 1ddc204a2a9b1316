/*
 * Gson target for a response whose "posts" array maps to Post objects.
 */
package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostsResponseObject {

    @SerializedName("posts")
    public List<Post> postList;

}
