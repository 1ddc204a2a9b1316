/*
 * Creates, loads and tracks Facebook native ads for a list, each ad kept in a holder whose place
 * in the list is its ad index. setupAd must run before fetchAd, which loads only holders
 * registered that way. The SDK's load and error callbacks fill or hide the holder's view and are
 * forwarded to listeners with that index. A change in the number of holders reaches listeners
 * later, on the main thread. release destroys every ad and drops the listeners.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.zalverel.tools.EventsTracker;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdsFetcher extends FacebookAdsFetcherBase {

    // failed ads keep their place (hidden), so a slot is never fetched twice
    private final List<NativeFacebookAdViewHolder> mAds = new ArrayList<>();
    /**
     * Bound to the main looper, so the posted count notification reaches listeners on the UI
     * thread.
     */
    private final Handler mHandler;

    private final Runnable mNotifyAdsCountChanged = new Runnable() {
        @Override
        public void run() {
            notifyAdsCountChanged();
        }
    };

    public FacebookAdsFetcher(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Counts only holders whose ad has loaded, unlike getFetchingAdsCount, which also counts
     * pending and failed ones.
     */
    public int getFetchedAdsCount() {
        int count = 0;
        for (NativeFacebookAdViewHolder holder : mAds) {
            if (holder.getAd().isAdLoaded()) {
                count++;
            }
        }
        return count;
    }

    public int getFetchingAdsCount() {
        return mAds.size();
    }

    public NativeFacebookAdViewHolder getAdForIndex(int index) {
        // Null for any index outside the registered holders, negative ones included.
        return index >= 0 && index < mAds.size() ? mAds.get(index) : null;
    }

    public void setupAd(final NativeFacebookAdViewHolder holder) {
        mAds.add(holder);
        holder.getAd().setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // After destroyAllAds clears the list, indexOf gives -1 and a late SDK callback is
                // ignored.
                int index = mAds.indexOf(holder);
                if (index >= 0) {
                    holder.setFailedToLoad(true);
                    // Hiding the container collapses the failed ad's row while its slot stays
                    // taken.
                    holder.getAdViewContainer().setVisibility(View.GONE);
                    notifyAdFailed(index, adError.getErrorCode(), holder);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                int index = mAds.indexOf(holder);
                if (index >= 0) {
                    holder.setFailedToLoad(false);
                    holder.initAdView();
                    notifyAdLoaded(index, holder);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks are reported to the app's event tracker with the ad's placement id.
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, EventsTracker.AdPosition.NATIVE_LIST, ad.getPlacementId());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // impressions are reported by the SDK itself
            }
        });
        // setupAd may run while the list lays out, so the wrapper hears of the new slot afterwards
        mHandler.removeCallbacks(mNotifyAdsCountChanged);
        // Dropping any pending post just before lets several setupAd calls in one pass end in a
        // single notification.
        mHandler.post(mNotifyAdsCountChanged);
    }

    public void fetchAd(NativeFacebookAdViewHolder holder) {
        if (!mAds.contains(holder)) {
            return;
        }
        // Test device ids are registered again before every load, so ids added with
        // addTestDeviceId at any point before this call take effect.
        for (String testDeviceId : getTestDeviceIds()) {
            AdSettings.addTestDevice(testDeviceId);
        }
        holder.getAd().loadAd();
    }

    public void destroyAllAds() {
        for (NativeFacebookAdViewHolder holder : mAds) {
            holder.getAd().destroy();
        }
        mAds.clear();
    }

    @Override
    public void release() {
        // The queued count notification is dropped here so it cannot run after release; the base
        // class then clears the listeners.
        destroyAllAds();
        mHandler.removeCallbacks(mNotifyAdsCountChanged);
        super.release();
    }
}
