/*
 * Forwards changes of the wrapped content adapter to the adapter that mixes ads into it. Only a
 * change of item contents is mapped to exact wrapper positions. Every structural change refreshes
 * the whole wrapper. The position mapping reads the fetcher's current count of created ads through
 * the shared calculator.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.v7.widget.RecyclerView;

// passes the source adapter's changes on to the wrapper, at the wrapper's positions
public class AdapterWrapperObserver extends RecyclerView.AdapterDataObserver {

    private final RecyclerView.Adapter wrapper;
    private final FacebookAdapterCalculator calculator;
    private final FacebookAdsFetcher fetcher;

    public AdapterWrapperObserver(RecyclerView.Adapter wrapper, FacebookAdapterCalculator calculator, FacebookAdsFetcher fetcher) {
        this.wrapper = wrapper;
        this.calculator = calculator;
        this.fetcher = fetcher;
    }

    @Override
    public void onChanged() {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        // Example with the first ad at 2, three items between ads and enough ads: source items 0
        // to 5 map to wrapper positions 0 to 7, so the range of eight also repaints the ads at 2
        // and 6.
        int first = toWrapperPosition(positionStart);
        int last = toWrapperPosition(positionStart + itemCount - 1);
        wrapper.notifyItemRangeChanged(first, last - first + 1);
    }

    // insertions, removals and moves shift the ads too
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    private int toWrapperPosition(int sourcePosition) {
        // Adds the number of ads published among source items 0 to sourcePosition, so an ad placed
        // just before this item is counted.
        return sourcePosition + calculator.getAdsCountToPublish(fetcher.getFetchingAdsCount(), sourcePosition + 1);
    }
}
