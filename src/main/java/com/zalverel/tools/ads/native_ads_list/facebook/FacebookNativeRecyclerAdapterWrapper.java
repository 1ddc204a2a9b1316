package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.clockbyte.admobadapter.NativeHolder;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.zalverel.tools.CommonFunctions;

/**
 * Wraps a source adapter and inserts native ads into its list at positions chosen by
 * AdapterCalculator. It listens to its own fetcher so that it can refresh rows when an ad loads or
 * fails, or when the ad count changes.
 */
public class FacebookNativeRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FacebookAdsFetcherBase.FacebookListener {

    private static final NativeAdView.Type DEFAULT_AD_TYPE = NativeAdView.Type.HEIGHT_120;
    private static final int DEFAULT_LIMIT_OF_ADS = 3;
    private static final int DEFAULT_NO_OF_DATA_BETWEEN_ADS = 10;
    private static final int VIEW_TYPE_AD_NATIVE = 0;
    private static final int DEFAULT_VIEWTYPE_SOURCE_MAX = 0;

    private final String TAG = FacebookNativeRecyclerAdapterWrapper.class.getCanonicalName();

    private Context mContext;

    private FacebookAdapterCalculator AdapterCalculator = new FacebookAdapterCalculator();
    private FacebookAdsFetcher adFetcher;
    private AdViewWrappingStrategyBase AdViewWrappingStrategy = new AdViewWrappingStrategy();

    private NativeAdView.Type mNativeAdViewType = DEFAULT_AD_TYPE;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    private int viewTypeBiggestSource; // viewType biggest value of source adapter

    private String unitId;

    private FacebookNativeRecyclerAdapterWrapper() {
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    public FacebookAdapterCalculator getAdapterCalculator() {
        return AdapterCalculator;
    }

    public int getFetchedAdsCount() {
        return adFetcher.getFetchedAdsCount();
    }

    public int getFetchingAdsCount() {
        return adFetcher.getFetchingAdsCount();
    }

    /**
     * <p>
     *     Instead of returning only {@link FacebookNativeRecyclerAdapterWrapper#VIEW_TYPE_AD_NATIVE} value,
     *     we will return {@link FacebookNativeRecyclerAdapterWrapper#getViewTypeBiggestSource() } + {@link FacebookNativeRecyclerAdapterWrapper#VIEW_TYPE_AD_NATIVE} + 1
     *     so that it does not conflict with the source adapter view types (source adapter use view type--> 0,1,2...)
     * </p>
     * @return the view type used for native ads
     */
    private int getViewTypeAdNative() {
        // For example, if the source uses view types 0..3 and setViewTypeBiggestSource(3) was
        // called, ads get type 4. If it is left at 0, ads get type 1, which clashes with any
        // source view type of 1.
        return DEFAULT_VIEWTYPE_SOURCE_MAX + getViewTypeBiggestSource() + VIEW_TYPE_AD_NATIVE + 1;
    }

    public int getViewTypeBiggestSource() {
        return viewTypeBiggestSource;
    }

    /**
     *  Call this method to set the biggest view type number of source adapter. We will then calculate viewtype for native ads to prevent conflict type
     * @param viewType
     */
    public void setViewTypeBiggestSource(int viewType) {
        this.viewTypeBiggestSource = viewType;
    }

    public static FacebookNativeRecyclerAdapterWrapper.Builder builder(@NonNull Context context) {
        FacebookNativeRecyclerAdapterWrapper wrapper = new FacebookNativeRecyclerAdapterWrapper();
        // Builder is an inner class, so every setter writes straight into this wrapper, and
        // build() returns this same instance.
        return wrapper.new Builder(context);
    }

    public class Builder {

        private Builder(Context context) {
            mContext = context;
            viewTypeBiggestSource = DEFAULT_VIEWTYPE_SOURCE_MAX;
            AdapterCalculator.setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS);
            AdapterCalculator.setLimitOfAds(DEFAULT_LIMIT_OF_ADS);
            adFetcher = new FacebookAdsFetcher(mContext);
            adFetcher.addListener(FacebookNativeRecyclerAdapterWrapper.this); // add self to listener to process when ad loades
        }

        public Builder setNativeAdViewType(NativeAdView.Type type) {
            FacebookNativeRecyclerAdapterWrapper.this.mNativeAdViewType = type;
            return this;
        }

        /**
         * Set the index of original data source for the ad will be placed.
         * @param index the data index will be placed ads,count from 0
         * @return this builder
         */
        public Builder setFirstAdIndex(int index) {
            FacebookNativeRecyclerAdapterWrapper.this.AdapterCalculator.setFirstAdIndex(index);
            return this;
        }

        public Builder setLimitOfAds(int num) {
            FacebookNativeRecyclerAdapterWrapper.this.AdapterCalculator.setLimitOfAds(num);
            return this;
        }

        public Builder setNoOfDataBetweenAds(int num) {
            FacebookNativeRecyclerAdapterWrapper.this.AdapterCalculator.setNoOfDataBetweenAds(num);
            return this;
        }

        public Builder setViewTypeBiggestSource(int viewType) {
            FacebookNativeRecyclerAdapterWrapper.this.viewTypeBiggestSource = viewType;
            return this;
        }

        public Builder setTestDeviceIds(@NonNull String[] testDeviceIds) {
            // replace any previously set ids
            FacebookNativeRecyclerAdapterWrapper.this.adFetcher.getTestDeviceIds().clear();
            for (String testDeviceId : testDeviceIds) {
                FacebookNativeRecyclerAdapterWrapper.this.adFetcher.addTestDeviceId(testDeviceId);
            }
            return this;
        }

        public Builder setSingleAdUnitId(@NonNull String singleAdUnitId) {
            FacebookNativeRecyclerAdapterWrapper.this.unitId = singleAdUnitId;
            return this;
        }

        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator AdapterCalculator) {
            // Replacing the calculator resets the spacing and the ad limit to the defaults, but
            // the first ad index is not reset. Call this before setAdapter, because the observer
            // registered there keeps the calculator instance that exists at that moment.
            FacebookNativeRecyclerAdapterWrapper.this.AdapterCalculator = AdapterCalculator;
            return setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS)
                    .setLimitOfAds(DEFAULT_LIMIT_OF_ADS);
        }

        public Builder setAdViewWrappingStrategy(@NonNull AdViewWrappingStrategyBase adViewWrappingStrategy) {
            FacebookNativeRecyclerAdapterWrapper.this.AdViewWrappingStrategy = adViewWrappingStrategy;
            return this;
        }

        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator AdapterCalculator, int noOfDataBetweenAds, int limitOfAds, int indexOfFirstAd) {
            FacebookNativeRecyclerAdapterWrapper.this.AdapterCalculator = AdapterCalculator;
            return setNoOfDataBetweenAds(noOfDataBetweenAds)
                    .setLimitOfAds(limitOfAds)
                    .setFirstAdIndex(indexOfFirstAd);
        }

        public Builder setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            mAdapter = adapter;
            // The observer receives the current AdapterCalculator and adFetcher objects, so a
            // calculator set after this call is not the one the observer uses.
            mAdapter.registerAdapterDataObserver(new AdapterWrapperObserver(FacebookNativeRecyclerAdapterWrapper.this, AdapterCalculator, adFetcher));
            notifyDataSetChanged();
            return this;
        }

        public FacebookNativeRecyclerAdapterWrapper build() {
            // Every NativeAd is built with unitId, so setSingleAdUnitId must be called before
            // build().
            prefetchAds(2); //fetch ads initial when build
            return FacebookNativeRecyclerAdapterWrapper.this;
        }

    }

    /**
     * This function will fetch no of ad passed in argument
     * @param numberOfAdsRequest no of ad want to fetch
     * @return the last holder created, or null if none was requested
     */
    private NativeFacebookAdViewHolder prefetchAds(int numberOfAdsRequest) {
        // Each holder is registered with the fetcher right away, but its fetch is posted to the
        // main looper with a delay of index * 50 ms. For two ads, the fetches run at 0 ms and 50
        // ms. The method returns null when the count is zero or less.
        NativeFacebookAdViewHolder nativeAdViewHolder = null;
        int fetchedAdIndex = 0;
        for (fetchedAdIndex = 0; fetchedAdIndex < numberOfAdsRequest; fetchedAdIndex++ ) {
            final NativeAd ad = new NativeAd(mContext, unitId);
            ViewGroup nativeAdView = CommonFunctions.getFacebookAdView(LayoutInflater.from(mContext), mNativeAdViewType);
            final NativeFacebookAdViewHolder item = new NativeFacebookAdViewHolder(ad, mNativeAdViewType, nativeAdView, CommonFunctions.getFacebookNativeAdViewAttributes());
            nativeAdViewHolder = item;
            adFetcher.setupAd(item);

            // stagger the requests, each one 50 ms after the previous
            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adFetcher.fetchAd(item);
                }
            }, fetchedAdIndex * 50);

        }

        return nativeAdViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;

        if (holder.getItemViewType() != getViewTypeAdNative()) {
            // Converts the wrapper position to a source position by removing the ad slots that
            // come before it.
            int originalDataPosition = AdapterCalculator.getOriginalContentPosition(position, adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            mAdapter.onBindViewHolder(holder, originalDataPosition);
            return;
        }

        // Rows of the ad view type are always NativeHolder instances, because onCreateViewHolder
        // creates them that way.
        ViewGroup adViewWrapper = ((NativeHolder) holder).getAdViewWrapper();
        final int adIndex = AdapterCalculator.getAdIndex(position);
        NativeFacebookAdViewHolder nativeAds = adFetcher.getAdForIndex(adIndex);
        if (nativeAds == null) {
            // new ad comes late, we need to fetch it.
            nativeAds = prefetchAds(1);
        }
        ViewGroup adViewContainer = nativeAds.getAdViewContainer();
        AdViewWrappingStrategy.recycleAdViewWrapper(adViewWrapper, adViewContainer); // if nativeAdView is used in another ViewWrapper, then detach first.

        //this is required (removing the adWiewContainer from old parent (view wrapper) in case the adViewContent is reused (attached to a new view wrapper).
        if (adViewContainer.getParent() != null)
            ((ViewGroup)adViewContainer.getParent()).removeView(adViewContainer);

        AdViewWrappingStrategy.addAdViewToWrapper(adViewWrapper, adViewContainer);

        // Visibility is only ever raised to VISIBLE here. An ad that has not loaded keeps whatever
        // visibility it already had.
        boolean isAdLoaded = nativeAds.getAd().isAdLoaded();
        if (isAdLoaded) {
            changeAdVisibility(nativeAds, View.VISIBLE);
        }
    }

    @Override
    final public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == getViewTypeAdNative()) {
            ViewGroup adViewWrapper = AdViewWrappingStrategy.getAdViewWrapper(parent);
            return new NativeHolder(adViewWrapper);
        } else {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        if (mAdapter != null) {
            int adsExposingCount = 0;
            adsExposingCount = AdapterCalculator.getAdsCountToPublish(adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            // An empty source shows no ads at all, even when ads have been fetched.
            return (mAdapter.getItemCount() > 0) ? mAdapter.getItemCount() + adsExposingCount : 0; //returns source count and ads count;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // use for auto fetch more ads when scrolled.
        checkNeedFetchAd(position);

        if (AdapterCalculator.canShowAdAtPosition(position, adFetcher.getFetchingAdsCount())) {
            return getViewTypeAdNative();
        } else {
            // translate the position without the ads influenced
            int originPosition = AdapterCalculator.getOriginalContentPosition(position, adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            return mAdapter.getItemViewType(originPosition);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void checkNeedFetchAd(int position) {
        if (AdapterCalculator.hasToFetchAd(position, adFetcher.getFetchingAdsCount())) {
            prefetchAds(1);
        }
    }

    /**
     * Throws away all fetched ads, starts two new fetches, and redraws the whole list.
     */
    public void reinitialize() {
        adFetcher.destroyAllAds();
        prefetchAds(2);
        notifyDataSetChanged();

    }

    public void release() {
        adFetcher.release();
    }

    /**
     * Shows the loaded ad and refreshes the wrapper item next to it.
     *
     * @param position the position which the ad loaded for
     * @param item the loaded {@link NativeFacebookAdViewHolder}
     */
    @Override
    public void onAdLoaded(int position, Object item) {
        // Refreshes the row just before the ad's wrapper position, or row 1 when the ad is at
        // position 0. For example, an ad at wrapper position 10 causes notifyItemChanged(9).
        int wrapperPosition = this.getAdapterCalculator().translateAdToWrapperPosition(position);

        NativeFacebookAdViewHolder holder = (NativeFacebookAdViewHolder) item;
        changeAdVisibility(holder, View.VISIBLE);

        if (wrapperPosition != 0) {
            int afterPos = Math.max(0, wrapperPosition - 1);
            notifyItemChanged(afterPos);
        } else {
            notifyItemChanged(1);
        }
    }

    @Override
    public void onAdsCountChanged() {
        // check if we have to show more ads(e.g. new items loaded in source adapter,
        // new ads were fetched somewhere in this class..
        notifyDataSetChanged();
    }

    @Override
    public void onAdFailed(int position, int error, Object item) {
        NativeFacebookAdViewHolder holder = (NativeFacebookAdViewHolder) item;
        changeAdVisibility(holder, View.GONE);

        // A negative position is clamped to 0. The 15 rows starting at the ad's wrapper position
        // are then refreshed so that the hidden ad and the rows around it are laid out again.
        int wrapperPos = getAdapterCalculator().translateAdToWrapperPosition(Math.max(position, 0));
        notifyItemRangeChanged(wrapperPos, 15);
    }

    /**
     * Sets the visibility of the topmost ancestor of the ad container below the RecyclerView,
     * or of the ad container itself when it has no such ancestor.
     */
    private void changeAdVisibility(NativeFacebookAdViewHolder item, int visibility) {
        // A null item is ignored. The loop climbs to the ancestor directly under the RecyclerView,
        // which is the row's item view, so View.GONE hides the whole row and not only the ad
        // content.
        if (item != null) {
            ViewParent parentView = item.getAdViewContainer().getParent();
            if (parentView != null && !(parentView instanceof RecyclerView)) {
                while (parentView.getParent() != null && !(parentView.getParent() instanceof RecyclerView)) {
                    parentView = parentView.getParent();
                }
                ((View) parentView).setVisibility(visibility);
            } else {
                item.getAdViewContainer().setVisibility(visibility);
            }

        }
    }
}
