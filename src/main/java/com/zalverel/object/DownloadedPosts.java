/*
 * Pairs a list of posts with whatever state it inherits from Failible, exposed through a plain
 * getter and setter.
 */
package com.zalverel.object;

import java.util.List;

public class DownloadedPosts extends Failible {
    private List<Post> postList;

    public List<Post> getPostList() {
        return postList;
    }

    public void setPostList(List<Post> postList) {
        this.postList = postList;
    }
}
