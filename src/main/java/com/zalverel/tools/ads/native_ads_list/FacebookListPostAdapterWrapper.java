/*
 * Adapts the Facebook native recycler wrapper to ListPostAdapterWrapper. Ad rows and post indexes
 * come from the wrapper's position calculator, given the number of fetched ads, and release is
 * delegated to the wrapper.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;

public class FacebookListPostAdapterWrapper extends ListPostAdapterWrapper<FacebookNativeRecyclerAdapterWrapper> {

    public FacebookListPostAdapterWrapper(FacebookNativeRecyclerAdapterWrapper mAdapter) {
        super(mAdapter);
    }

    @Override
    public boolean isAdPosition(int position) {
        return getmAdapter().getAdapterCalculator().canShowAdAtPosition(position, getmAdapter().getFetchingAdsCount());
    }

    @Override
    public int getOriginalContentPosition(int position) {
        // Converts a list position to the post adapter index, accounting for the fetched ads
        // placed before it.
        return getmAdapter().getAdapterCalculator().getOriginalContentPosition(position, getmAdapter().getFetchingAdsCount(), getmAdapter().getAdapter().getItemCount());

    }

    @Override
    public void release() {
        getmAdapter().release();
    }
}
