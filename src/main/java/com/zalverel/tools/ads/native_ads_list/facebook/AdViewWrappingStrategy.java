/*
 * Supplies the row container that holds an ad view in a RecyclerView list. The methods create a
 * FrameLayout row, strip every ad view other than the given one, and add the ad at full width.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdViewWrappingStrategy extends AdViewWrappingStrategyBase {

    /**
     * The wrapper gets RecyclerView layout params because it is itself the item view of a list
     * row: full width, with its height following the ad.
     */
    @Override
    public ViewGroup getAdViewWrapper(ViewGroup parent) {
        FrameLayout wrapper = new FrameLayout(parent.getContext());
        wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return wrapper;
    }

    // drops the ad the wrapper showed before, unless it is this one
    @Override
    public void recycleAdViewWrapper(ViewGroup wrapper, ViewGroup adView) {
        // Walking from the last child down keeps the indices of children not yet visited unchanged
        // when one is removed.
        for (int i = wrapper.getChildCount() - 1; i >= 0; i--) {
            if (wrapper.getChildAt(i) != adView) {
                wrapper.removeViewAt(i);
            }
        }
    }

    @Override
    public void addAdViewToWrapper(ViewGroup wrapper, ViewGroup adView) {
        wrapper.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
