/*
 * Loads one post by id, either from the remote API or from the local database, and reports it to a
 * callback. In REMOTE mode a successful response is written to the posts table, or the stored post
 * is removed when the response carries no post; a failed response changes nothing locally. The
 * post and its id reach onPostExecute in a LoadPostAsyncTaskResult. There a non-null post goes to
 * onPostReceived, and a null one goes to onPostFailed together with the mode used.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.application.BaseApplication;
import com.zalverel.network.GetPostResult;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Post;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;

public class LoadPostAsyncTask extends AsyncTask<Integer, Void, LoadPostAsyncTaskResult> {

    private LoadPostTaskResultCallback mCallback;
    private Type type;
    private ZalverelAPI api;

    public LoadPostAsyncTask(LoadPostTaskResultCallback callback, Type type) {
        mCallback = callback;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        // The API client is created on the UI thread before doInBackground, which uses it in
        // REMOTE mode.
        api = new ZalverelAPI();
    }

    @Override
    protected LoadPostAsyncTaskResult doInBackground(Integer... params) {
        LoadPostAsyncTaskResult result = null;
        // params[0] must hold the post id.
        Integer postId = params[0];

        // A task cancelled before it starts skips all work and yields a null post for the id.
        if (!isCancelled()) {
            if (type == Type.REMOTE) {
                GetPostResult remoteResult = api.getPostResult(postId);
                if (remoteResult.isSuccess()) {
                    result = new LoadPostAsyncTaskResult(remoteResult.getPost(), postId);

                    Post remotePost = result.getResult();
                    PostsTable postsTable = new PostsTable(BaseApplication.getContext());
                    postsTable.open();
                    // A successful response with no post removes the stored copy, so the table
                    // matches what the server returned.
                    if (remotePost != null) {
                        postsTable.insertPostWithCheck(remotePost, null);
                    } else {
                        postsTable.removePost(postId);
                    }
                    postsTable.close();
                } else {
                    result = new LoadPostAsyncTaskResult(null, postId);
                }
            } else {
                Post dbPost = CommonFunctions.getPostFromDB(BaseApplication.getContext(), postId);
                result = new LoadPostAsyncTaskResult(dbPost, postId);
            }
        } else {
            result = new LoadPostAsyncTaskResult(null, postId);
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoadPostAsyncTaskResult result) {
        // Nothing is reported after cancellation; the inner check repeats this guard.
        if (!isCancelled()) {
            int postId = result.getParam();
            Post remotePost = result.getResult();
            if (remotePost != null) {
                if (!isCancelled()) {
                    mCallback.onPostReceived(remotePost, postId);
                }
            } else {
                // The mode is passed along so a failed remote fetch can be told apart from a post
                // missing in the database.
                mCallback.onPostFailed(postId, type);
            }
        }
    }

    public enum Type {
        REMOTE, LOCAL
    }
}
