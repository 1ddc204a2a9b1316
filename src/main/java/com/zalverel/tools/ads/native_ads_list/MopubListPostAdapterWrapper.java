/*
 * Adapts MoPub's recycler adapter. Ad rows are recognised by a non-zero view type, positions map
 * back through MoPub's own lookup, and release destroys the MoPub adapter.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.mopub.nativeads.MoPubRecyclerAdapter;

public class MopubListPostAdapterWrapper extends ListPostAdapterWrapper<MoPubRecyclerAdapter> {

    public MopubListPostAdapterWrapper(MoPubRecyclerAdapter mAdapter) {
        super(mAdapter);
    }

    @Override
    public boolean isAdPosition(int position) {
        // Any non-zero view type counts as an ad, so post rows must report view type 0.
        return getmAdapter().getItemViewType(position) != 0;
    }

    @Override
    public int getOriginalContentPosition(int position) {
        return getmAdapter().getOriginalPosition(position);
    }

    @Override
    public void release() {
        getmAdapter().destroy();
    }
}
