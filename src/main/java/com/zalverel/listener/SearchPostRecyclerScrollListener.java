/*
 * Triggers infinite scroll for search results. At the bottom of the grid while online, it starts a
 * LoadMoreSearchItems task for the search string, sharing the result list and adapter with it,
 * then moves its own offset forward. Unlike the category listener it never cancels a task; a
 * bottom hit is ignored while the earlier task is unfinished.
 */
package com.zalverel.listener;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zalverel.object.PostListItem;
import com.zalverel.tasks.LoadMoreSearchItems;
import com.zalverel.tools.CommonFunctions;

import java.util.List;

public class SearchPostRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final Context mContext;
    private final StaggeredGridLayoutManager mLayoutManager;
    private final View loading_more;
    private String mSearchString;
    private int offset;
    private LoadMoreSearchItems loadSomeMoreItems;
    private List<PostListItem> list_posts;
    private RecyclerView.Adapter listAdapter;

    public SearchPostRecyclerScrollListener(Context context, StaggeredGridLayoutManager layoutManager, String searchString, View loading_more, int offset, List<PostListItem> list_posts, RecyclerView.Adapter listAdapter) {
        this.mContext = context;
        this.mLayoutManager = layoutManager;
        this.mSearchString = searchString;
        this.loading_more = loading_more;
        this.offset = offset;
        this.list_posts = list_posts;
        this.listAdapter = listAdapter;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (CommonFunctions.hasInternet(mContext)) {
            int[] firstVisibleItems = new int[2];
            // One slot per span, sized for two spans; only the first span's position is checked.
            int[] visibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
            if (!recyclerView.canScrollVertically(1) && visibleItems[0] != 0) {
                // A task that is pending or running makes this scroll event do nothing, so at most
                // one search page loads at a time.
                if (loadSomeMoreItems != null && loadSomeMoreItems.getStatus() != AsyncTask.Status.FINISHED)
                    return;

                loadSomeMoreItems = new LoadMoreSearchItems(mSearchString, mContext, loading_more, null, list_posts, listAdapter);
                loadSomeMoreItems.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset);
                // The offset advances right after launch, e.g. 0 then 15 then 30, so the next
                // bottom hit asks for the following batch even before this one returns.
                offset += 15;
            }
        }
    }

    /**
     * Replaces the counter; the next load starts from the new value.
     */
    public void setOffset(int newOffset) {
        this.offset = newOffset;
    }
}
