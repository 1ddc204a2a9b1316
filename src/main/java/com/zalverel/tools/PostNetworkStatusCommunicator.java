/*
 * A static registry that passes post updates to every registered PostUpdateListener; listeners
 * stay referenced until removeListener is called.
 */
package com.zalverel.tools;

import com.zalverel.object.Post;

import java.util.ArrayList;
import java.util.List;

public class PostNetworkStatusCommunicator {

    private static final List<PostUpdateListener> listeners = new ArrayList<>();

    public static void addListener(PostUpdateListener listener) {
        // Adding the same listener twice keeps one entry, so it is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PostUpdateListener listener) {
        listeners.remove(listener);
    }

    public static void updatePost(Post post, int postId) {
        // Iterating over a copy lets a listener add or remove listeners from inside postUpdated.
        for (PostUpdateListener listener : new ArrayList<>(listeners)) {
            listener.postUpdated(post, postId);
        }
    }
}
