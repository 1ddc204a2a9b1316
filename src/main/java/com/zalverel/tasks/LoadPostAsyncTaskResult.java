/*
 * Pairs a loaded post, which may be null, with the id it was requested for, so an outcome can be
 * reported even when no post came back.
 */
package com.zalverel.tasks;

import com.zalverel.object.Post;

public class LoadPostAsyncTaskResult {

    private Post result;
    private int param;

    public LoadPostAsyncTaskResult(Post result, int param) {
        this.result = result;
        this.param = param;
    }

    public Post getResult(){
        return result;
    }

    public int getParam(){
        return param;
    }
}
