/*
 * Receives the outcome of LoadPostAsyncTask: the post with its id, or the id and load mode on
 * failure.
 */
package com.zalverel.tasks;

import com.zalverel.object.Post;

public interface LoadPostTaskResultCallback {
    void onPostReceived(Post remotePost, int postId);
    void onPostFailed(int postId, LoadPostAsyncTask.Type type);
}
