/*
 * Reads the stored posts for one category slug from the database off the UI thread and puts them
 * into a list that an adapter shows. Before the read it hides an empty recycler and detaches its
 * scroll listeners. Afterwards the caller's list is replaced only when the query found posts. The
 * recycler or the empty-state view is then shown depending on the list size, and the paging scroll
 * listener is attached again with its offset set to the number of items now shown. The caller owns
 * postList, and this task changes that list in place.
 */
package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.zalverel.listener.ListPostRecyclerScrollListener;
import com.zalverel.object.PostListItem;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.tools.CommonFunctions;

import java.util.List;

public class ListPostLoaderTask extends AsyncTask<String, Void, List<PostListItem>> {

    private final Context mContext;
    private final List<PostListItem> postList;
    private final RecyclerView.Adapter mAdapter;
    private final RecyclerView mRecycler;
    private final View mTextNothing;
    private final ListPostRecyclerScrollListener mScrollListener;

    public ListPostLoaderTask(
            Context context,
            List<PostListItem> postList,
            RecyclerView.Adapter adapter,
            RecyclerView recycler,
            View textNothing,
            ListPostRecyclerScrollListener scrollListener
    ) {
        mContext = context;
        this.postList = postList;
        mAdapter = adapter;
        mRecycler = recycler;
        mTextNothing = textNothing;
        mScrollListener = scrollListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        long preTime = System.currentTimeMillis();
        // With nothing shown yet, the recycler is hidden so no blank list is visible during the
        // read.
        if (postList.size() == 0) {
            if (mRecycler != null) {
                mRecycler.setVisibility(View.GONE);
            }
        }
        if (mRecycler != null) {
            // Scroll events cannot reach any listener while the list is being replaced; the given
            // listener is added back in onPostExecute.
            mRecycler.clearOnScrollListeners();
        }
        Log.d("LOADING", "Pre Took: " + (System.currentTimeMillis() - preTime));
    }

    @Override
    protected List<PostListItem> doInBackground(String... params) {
        List<PostListItem> result = null;
        // Only params[0] is read, as the category slug. An empty query result becomes null, so
        // onPostExecute leaves the current list as it is.
        if (params != null) {
            long backgroundTime = System.currentTimeMillis();
            PostsCategoriesTable table = new PostsCategoriesTable(mContext);
            table.open();
            List<PostListItem> listPost = table.getPostsForFragmentCategorySlug(params[0]);
            table.close();
            if (listPost != null && listPost.size() > 0) {
                result = listPost;
            }
            Log.d("LOADING", "Background Took: " + (System.currentTimeMillis() - backgroundTime));
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<PostListItem> postListItems) {
        super.onPostExecute(postListItems);
        long postTime = System.currentTimeMillis();
        if ((mAdapter != null)
                && (postListItems != null)
                && (postList != null)) {
            // The caller's list object is refilled in place, since the field is final and the
            // adapter is only told to refresh.
            postList.clear();
            postList.addAll(postListItems);
            mAdapter.notifyDataSetChanged();
            Log.d("LOADING", "Refreshed list: ");
        }

        if (postList != null) {
            if (postList.size() > 0) {
                if (mRecycler != null) {
                    mRecycler.setVisibility(View.VISIBLE);
                }
                if (mTextNothing != null) {
                    mTextNothing.setVisibility(View.GONE);
                }
            } else {
                if (mRecycler != null) {
                    mRecycler.setVisibility(View.GONE);
                }
                // The empty-state text stays hidden while CommonFunctions.downloading is set, so a
                // download still running does not show it early.
                if (mTextNothing != null && !CommonFunctions.downloading) {
                    mTextNothing.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mRecycler != null) {
                mRecycler.setVisibility(View.GONE);
            }
            if (mTextNothing != null) {
                if (!CommonFunctions.downloading) {
                    mTextNothing.setVisibility(View.VISIBLE);
                }
            }
        }
        if (mRecycler != null
                && mScrollListener != null) {
            // The offset is the current item count, e.g. 20 shown posts gives an offset of 20.
            if (postList != null) {
                mScrollListener.setOffset(postList.size());
            } else {
                mScrollListener.setOffset(0);
            }
            mRecycler.addOnScrollListener(mScrollListener);
        }
        Log.d("LOADING", "Post Took: " + (System.currentTimeMillis() - postTime));
    }
}
