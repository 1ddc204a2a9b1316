/*
 * Adapts the GDFP recycler wrapper to ListPostAdapterWrapper. Position questions go to its
 * calculator together with the fetched-ad count, and release is delegated to the wrapper.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.zalverel.tools.ads.native_ads_list.gdfp.GdfpPublisherRecyclerAdapterWrapper;

public class GdfpListPostAdapterWrapper extends ListPostAdapterWrapper<GdfpPublisherRecyclerAdapterWrapper> {
    public GdfpListPostAdapterWrapper(GdfpPublisherRecyclerAdapterWrapper mAdapter) {
        super(mAdapter);
    }

    @Override
    public boolean isAdPosition(int position) {
        return getmAdapter().getAdapterCalculator().canShowAdAtPosition(position, getmAdapter().getFetchingAdsCount());
    }

    @Override
    public int getOriginalContentPosition(int position) {
        // Converts a list position to the post adapter index, based on fetched ads and the inner
        // adapter's item count.
        return getmAdapter().getAdapterCalculator().getOriginalContentPosition(position, getmAdapter().getFetchingAdsCount(), getmAdapter().getAdapter().getItemCount());

    }

    @Override
    public void release() {
        getmAdapter().release();
    }
}
