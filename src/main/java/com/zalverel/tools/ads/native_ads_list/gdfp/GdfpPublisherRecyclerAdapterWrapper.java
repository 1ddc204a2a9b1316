/*
 * Interleaves DFP banners with the rows of another RecyclerView adapter. The shared calculator
 * decides which wrapper positions hold ads. getItemViewType requests a new banner when the list
 * nears the next free slot; fetchAd creates and loads it and posts a full refresh on the main
 * thread. The load callback then repaints that banner's row, which onBindViewHolder shows only
 * once loaded. Content positions are translated to source positions before the wrapped adapter is
 * asked. Until setAdapter is called the list is empty, and release ends all ad work.
 */
package com.zalverel.tools.ads.native_ads_list.gdfp;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.clockbyte.admobadapter.AdPreset;
import com.clockbyte.admobadapter.NativeHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalverel.tools.ads.native_ads_list.facebook.AdViewWrappingStrategy;
import com.zalverel.tools.ads.native_ads_list.facebook.AdViewWrappingStrategyBase;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookAdapterCalculator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// places DFP banners between the items of the wrapped adapter; a banner's row stays hidden until it loads
public class GdfpPublisherRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // beyond any view type of the wrapped adapter
    private static final int VIEW_TYPE_AD = Integer.MAX_VALUE;

    private final Context mContext;
    private final List<AdPreset> mAdPresets;
    private final FacebookAdapterCalculator mAdapterCalculator = new FacebookAdapterCalculator();
    private final AdViewWrappingStrategyBase mWrappingStrategy = new AdViewWrappingStrategy();
    /**
     * Banners in creation order; a banner's index here is its ad index, and rows exist for all of
     * them, loaded or not.
     */
    private final List<PublisherAdView> mAds = new ArrayList<>();
    /**
     * Banners whose first load succeeded; only their rows are made visible.
     */
    private final Set<PublisherAdView> mLoadedAds = new HashSet<>();
    private final Handler mHandler;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    /**
     * A full refresh, since adding a banner can change the item count and shift every later
     * content row.
     */
    private final Runnable mNotifyAdsCountChanged = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    private final RecyclerView.AdapterDataObserver mSourceObserver = new RecyclerView.AdapterDataObserver() {
        // any change of the source may move the ads, so the whole list is refreshed
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public GdfpPublisherRecyclerAdapterWrapper(Context context, List<AdPreset> adPresets) {
        mContext = context;
        mAdPresets = adPresets;
        // Main-looper handler, so the refresh posted from fetchAd runs on the UI thread.
        mHandler = new Handler(context.getMainLooper());
    }

    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // The observer leaves the old adapter, so that adapter's later changes no longer refresh
        // this list.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mSourceObserver);
        }
        mAdapter = adapter;
        // The new adapter must not be null; from here on its changes refresh this list.
        mAdapter.registerAdapterDataObserver(mSourceObserver);
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    /**
     * The layout setters change only the calculator and do not notify the list; they take effect
     * at the next refresh, such as the one setAdapter triggers.
     */
    public void setLimitOfAds(int limitOfAds) {
        mAdapterCalculator.setLimitOfAds(limitOfAds);
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        mAdapterCalculator.setNoOfDataBetweenAds(noOfDataBetweenAds);
    }

    public void setFirstAdIndex(int firstAdIndex) {
        mAdapterCalculator.setFirstAdIndex(firstAdIndex);
    }

    /**
     * Returns the instance this adapter uses, so changes made through it apply here as well.
     */
    public FacebookAdapterCalculator getAdapterCalculator() {
        return mAdapterCalculator;
    }

    public int getFetchedAdsCount() {
        return mLoadedAds.size();
    }

    public int getFetchingAdsCount() {
        return mAds.size();
    }

    @Override
    public int getItemCount() {
        // An empty source shows no ads at all. Otherwise ads are counted by created banners, not
        // loaded ones, so a pending banner already has its hidden row.
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            return 0;
        }
        return mAdapter.getItemCount() + mAdapterCalculator.getAdsCountToPublish(mAds.size(), mAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Asking for a view type may create and start loading the next banner. Example with the
        // first ad at 2, three items between ads and a limit above one: the first call creates
        // banner 0, and banner 1 follows once a position of 3 or more is queried.
        if (mAdapterCalculator.hasToFetchAd(position, mAds.size())) {
            fetchAd();
        }
        if (mAdapterCalculator.canShowAdAtPosition(position, mAds.size())) {
            return VIEW_TYPE_AD;
        }
        // Positions that are not ad slots, or whose banner does not exist yet, belong to the
        // wrapped adapter.
        return mAdapter.getItemViewType(toSourcePosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            // NativeHolder wraps the empty row container from the wrapping strategy; the banner
            // itself is attached on bind.
            return new NativeHolder(mWrappingStrategy.getAdViewWrapper(parent));
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != VIEW_TYPE_AD) {
            // Holders of other types came from the wrapped adapter, so it binds them at the
            // translated position.
            mAdapter.onBindViewHolder(holder, toSourcePosition(position));
            return;
        }
        ViewGroup wrapper = ((NativeHolder) holder).getAdViewWrapper();
        // The list binds an ad holder only where the view type was the ad type, so getAdIndex
        // gives the index of an existing banner here.
        PublisherAdView adView = mAds.get(mAdapterCalculator.getAdIndex(position));
        mWrappingStrategy.recycleAdViewWrapper(wrapper, adView);
        // A view can have only one parent, so the banner is detached from whichever row held it
        // before, possibly this one, and then added here.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        mWrappingStrategy.addAdViewToWrapper(wrapper, adView);
        // Rows of banners still loading, or that never loaded, collapse to nothing.
        wrapper.setVisibility(mLoadedAds.contains(adView) ? View.VISIBLE : View.GONE);
    }

    public void release() {
        // The pending refresh is dropped and the source observer removed before the banners are
        // destroyed; once mAds is cleared, late load callbacks are ignored.
        mHandler.removeCallbacks(mNotifyAdsCountChanged);
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mSourceObserver);
        }
        for (PublisherAdView adView : mAds) {
            adView.destroy();
        }
        mAds.clear();
        mLoadedAds.clear();
    }

    private int toSourcePosition(int position) {
        // Uses the created-banner count, as getItemCount does, so both agree on how many ads
        // precede a row.
        return mAdapterCalculator.getOriginalContentPosition(position, mAds.size(), mAdapter.getItemCount());
    }

    private void fetchAd() {
        final int adIndex = mAds.size();
        // Presets are used in turn: with three presets, banner 4 uses preset 1. An empty preset
        // list makes this modulo throw ArithmeticException.
        AdPreset preset = mAdPresets.get(adIndex % mAdPresets.size());
        final PublisherAdView adView = new PublisherAdView(mContext);
        adView.setAdSizes(preset.getAdSize());
        adView.setAdUnitId(preset.getAdUnitId());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // adIndex was captured when the banner was created, so the callback still knows
                // the banner's slot.
                int position = mAdapterCalculator.translateAdToWrapperPosition(adIndex);
                // The set's add is true only on the first load, so later loads of the same banner
                // do not repaint; the position check skips banners whose slot is not yet
                // published.
                if (mAds.contains(adView) && mLoadedAds.add(adView) && position < getItemCount()) {
                    notifyItemChanged(position);
                }
            }
        });
        // The banner is counted before its request starts, so the next hasToFetchAd check already
        // looks at the following slot.
        mAds.add(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
        // the list may be laying out now, so it hears of the new row afterwards
        mHandler.removeCallbacks(mNotifyAdsCountChanged);
        mHandler.post(mNotifyAdsCountChanged);
    }
}
