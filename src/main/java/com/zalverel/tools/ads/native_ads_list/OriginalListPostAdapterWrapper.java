/*
 * Pass-through wrapper used when ads are off or not configured: no position is an ad, positions
 * map to themselves, and release has nothing to free.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.zalverel.adapter.ListPostsAdapter;

public class OriginalListPostAdapterWrapper extends ListPostAdapterWrapper<ListPostsAdapter> {

    public OriginalListPostAdapterWrapper(ListPostsAdapter ad) {
        super(ad);
    }

    @Override
    public boolean isAdPosition(int position) {
        return false;
    }

    @Override
    public int getOriginalContentPosition(int position) {
        return position;
    }

    @Override
    public void release() {
    }
}
