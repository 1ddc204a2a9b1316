/*
 * Fetches one page of search results for a query in the background and appends them to the
 * caller's list. The loading indicator is shown before the request and hidden afterwards, the
 * adapter is notified and any swipe refresh is ended. A null query or a null result adds nothing,
 * but the adapter is still notified and the indicators are still reset.
 */
package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.CommonFunctions;

import java.util.List;

public class LoadMoreSearchItems extends AsyncTask<Integer, Void, List<Post>> {

    private String mSearchString;
    private Context context;
    private View loadingMore;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private Integer offset;
    private List<PostListItem> list_posts;
    private RecyclerView.Adapter listAdapter;

    public LoadMoreSearchItems(String searchString, Context context, View loadingMore, SwipeRefreshLayout layout, List<PostListItem> list_posts, RecyclerView.Adapter listAdapter) {
        this.mSearchString = searchString;
        this.context = context;
        this.loadingMore = loadingMore;
        this.mSwipeRefreshLayout = layout;
        this.list_posts = list_posts;
        this.listAdapter = listAdapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (loadingMore != null) {
            loadingMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<Post> doInBackground(Integer... params) {
        // params[0] is the result offset for paging; without it the offset stays null.
        if (params != null && params.length > 0) {
            offset = params[0];
        }
        List<Post> result = null;

        if (mSearchString != null) {
            result = CommonFunctions.getPostsBySearch(context, mSearchString, offset);
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<Post> posts) {
        super.onPostExecute(posts);
        if (posts != null) {
            for (Post post : posts) {
                // Results are appended rather than replacing the list, so each call extends it,
                // e.g. 10 shown items plus a page of 10 gives 20.
                list_posts.add(new PostListItem(post));
            }
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if(loadingMore!=null){
            loadingMore.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
