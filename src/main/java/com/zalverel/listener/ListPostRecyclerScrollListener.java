/*
 * Triggers infinite scroll for a category post list. When the grid reaches its bottom while
 * online, it starts a LoadMoreListItems task for the category at the current offset, cancelling
 * any earlier task first. The offset is never advanced here; the owner updates it through
 * setOffset.
 */
package com.zalverel.listener;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zalverel.object.Category;
import com.zalverel.tasks.LoadMoreListItems;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.UiLocker;

public class ListPostRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final Context mContext;
    private final StaggeredGridLayoutManager mLayoutManager;
    private final Category mCurrentCat;
    private final View loading_more;
    private int offset;
    private LoadMoreListItems loadSomeMoreItems;

    private UiLocker uiLocker;

    /**
     * The UiLocker given here is passed to every load task this listener starts.
     */
    public ListPostRecyclerScrollListener(Context context, StaggeredGridLayoutManager layoutManager, Category category, View loadingMoreView, @NonNull UiLocker uiLocker) {
        this.mContext = context;
        this.mLayoutManager = layoutManager;
        this.mCurrentCat = category;
        this.loading_more = loadingMoreView;
        this.uiLocker = uiLocker;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (CommonFunctions.hasInternet(mContext)) {
            // findFirstVisibleItemPositions fills one slot per span, so this array is sized for
            // two spans.
            int[] firstVisibleItems = new int[2];
            int[] visibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
            // Loads only at the bottom edge, and not when the first span's first visible item is
            // position 0, so a short list that shows its first item never triggers loading.
            if (!recyclerView.canScrollVertically(1) && visibleItems[0] != 0) {
                // StaggeredGridLayoutManager returns one position per span; only the first span is checked
                if (loadSomeMoreItems != null && !loadSomeMoreItems.isCancelled())
                    loadSomeMoreItems.cancel(true);

                loadSomeMoreItems = new LoadMoreListItems(mCurrentCat, mContext, loading_more, null, false, uiLocker);
                loadSomeMoreItems.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset);
            }
        }
    }

    public void setOffset(int newOffset) {
        this.offset = newOffset;
    }
}
