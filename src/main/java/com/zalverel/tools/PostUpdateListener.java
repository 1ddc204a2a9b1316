package com.zalverel.tools;

import com.zalverel.object.Post;

/**
 * Called through PostNetworkStatusCommunicator.updatePost for each registered listener.
 */
public interface PostUpdateListener {
    // post is null when the post with that id no longer exists
    void postUpdated(Post post, int postId);
}
