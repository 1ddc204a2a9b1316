package com.zalverel.network;

import com.zalverel.object.Post;

import java.util.List;

public class GetPostsResult {

    private final boolean success;
    private final List<Post> posts;

    public GetPostsResult(boolean success, List<Post> posts) {
        this.success = success;
        this.posts = posts;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
