/*
 * Adapts the AdMob recycler wrapper to ListPostAdapterWrapper. It answers ad-row and post-index
 * questions through the wrapper's position calculator, which needs the current count of fetched
 * ads, and releases by destroying the ads.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;

public class AdmobListPostAdapterWrapper extends ListPostAdapterWrapper<AdmobRecyclerAdapterWrapper> {

    public AdmobListPostAdapterWrapper(AdmobRecyclerAdapterWrapper mAdapter) {
        super(mAdapter);
    }

    @Override
    public boolean isAdPosition(int position) {
        return getmAdapter().getAdapterCalculator().canShowAdAtPosition(position, getmAdapter().getFetchingAdsCount());
    }

    @Override
    public int getOriginalContentPosition(int position) {
        // Maps a list position back to its index in the inner post adapter, using the fetched-ad
        // count and the inner item count.
        return getmAdapter().getAdapterCalculator().getOriginalContentPosition(position, getmAdapter().getFetchingAdsCount(), getmAdapter().getAdapter().getItemCount());

    }

    @Override
    public void release() {
        getmAdapter().destroyAds();
    }
}
