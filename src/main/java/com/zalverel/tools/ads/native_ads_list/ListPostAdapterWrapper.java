/*
 * Chooses and builds the adapter that places native ads into the post list, hiding the chosen ad
 * network behind one small interface. factory picks MoPub, AdMob, Facebook, GDFP or a plain
 * pass-through from the platform name and the ad settings. The create helpers set up each
 * network's recycler adapter around the post adapter. Callers use the returned wrapper to attach
 * to the list, tell ad rows from posts, map list positions back to post indexes, and release ad
 * resources.
 */
package com.zalverel.tools.ads.native_ads_list;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.clockbyte.admobadapter.AdPreset;
import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdSize;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.AdPlatform;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ads.AdmobContentAdLayoutContext;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.gdfp.GdfpPublisherRecyclerAdapterWrapper;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.Arrays;

public abstract class ListPostAdapterWrapper<A extends RecyclerView.Adapter> {

    /**
     * Decision order: with ads switched off it returns the plain wrapper. MoPub is checked first
     * and needs only an ad unit id and a gap above 1, with no height. AdMob, Facebook and GDFP
     * each need an ad unit id, a gap of at least 1 and a non-empty height string. Example:
     * platform MoPub with noOfDataBetweenAds 1 fails the MoPub check, matches no other platform
     * and falls back to the plain wrapper.
     */
    public static ListPostAdapterWrapper factory(String advertisingPlatform, Activity context, final ListPostsAdapter adapter, String adUnitId, String nativeAdHeight, int noOfDataBetweenAds, int nativeHeightDp, Boolean gridModeOn, int limitOfAds, int listContentHorizontalPadding, boolean adsDisplayingDecision) {

        if (adsDisplayingDecision) {

            boolean mediatorsCanBeUsed = adUnitId.length() > 0 && noOfDataBetweenAds > 0;
            boolean canReturnMopub = advertisingPlatform.equals(AdPlatform.MOPUB.getSharedPreferencesName()) && adUnitId.length() > 0 && noOfDataBetweenAds > 1;

            if (canReturnMopub) {
                return createMopubAd(adapter, adUnitId, context);
            }
            boolean heightSet = nativeAdHeight.length() > 0;
            boolean canReturnOtherAds = advertisingPlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName()) && mediatorsCanBeUsed && heightSet;


            if (canReturnOtherAds) {
                // Screen metrics are needed only to compute the AdMob ad width.
                Resources res = context.getResources();
                DisplayMetrics metrics = res.getDisplayMetrics();
                return createAdmobAdapter(adapter, adUnitId, nativeAdHeight, noOfDataBetweenAds, nativeHeightDp, gridModeOn, limitOfAds, metrics, listContentHorizontalPadding);
            } else if (advertisingPlatform.equals(AdPlatform.FB.getSharedPreferencesName()) && mediatorsCanBeUsed && heightSet) {
                return createFacebookAdapter(adapter, adUnitId, nativeAdHeight, noOfDataBetweenAds, nativeHeightDp, limitOfAds);
            } else if (advertisingPlatform.equals(AdPlatform.GDFP.getSharedPreferencesName()) && mediatorsCanBeUsed && heightSet) {
                return createGdfpAdapter(adapter, adUnitId, nativeAdHeight, noOfDataBetweenAds, limitOfAds);
            } else {
                return new OriginalListPostAdapterWrapper(adapter);
            }
        } else {
            return new OriginalListPostAdapterWrapper(adapter);
        }
    }

    /**
     * The adapter to attach to the list; for ad networks it wraps the post adapter and adds ad
     * rows.
     */
    private A mAdapter;

    public ListPostAdapterWrapper(A mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * True when the list position holds an ad rather than a post.
     */
    public abstract boolean isAdPosition(int position);

    /**
     * Converts a list position to the matching index in the post adapter.
     */
    public abstract int getOriginalContentPosition(int position);

    public abstract void release();

    /**
     * For ad-network adapters the count includes ad rows as well as posts.
     */
    public int getItemCount(){
        return getmAdapter().getItemCount();
    }

    public void notifyDataSetChanged(){
        mAdapter.notifyDataSetChanged();
    }

    public A getmAdapter() {
        return mAdapter;
    }


    private static FacebookListPostAdapterWrapper createFacebookAdapter(ListPostsAdapter adapter, String adUnitId, String nativeAdHeight, int noOfDataBetweenAds, int nativeHeightDp, int limitOfAds) {
        // Maps the height setting and dp value to a Facebook native view type.
        NativeAdView.Type type = CommonFunctions.getFacebookNativeHeight(nativeAdHeight, nativeHeightDp);
        // The first ad index equals the gap, ads repeat every noOfDataBetweenAds posts up to
        // limitOfAds, and the application context is used rather than the activity.
        FacebookNativeRecyclerAdapterWrapper facebookNativeRecyclerAdapterWrapper = FacebookNativeRecyclerAdapterWrapper.builder(BaseApplication.getContext())
                .setAdapter(adapter)
                .setLimitOfAds(limitOfAds)
                .setNoOfDataBetweenAds(noOfDataBetweenAds)
                .setFirstAdIndex(noOfDataBetweenAds)
                .setNativeAdViewType(type)
                .setSingleAdUnitId(adUnitId)
                .build();
        return new FacebookListPostAdapterWrapper(facebookNativeRecyclerAdapterWrapper);
    }

    private static MopubListPostAdapterWrapper createMopubAd(ListPostsAdapter adapter, String adUnitId, Activity context) {
        // Binds MoPub native ads to native_ad_layout. Positions come from MoPub server
        // positioning, so noOfDataBetweenAds only decides whether MoPub is chosen.
        ViewBinder binder = new ViewBinder.Builder(R.layout.native_ad_layout)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_ad_cta_text)
                .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                .build();

        MoPubNativeAdPositioning.MoPubServerPositioning positioning = MoPubNativeAdPositioning.serverPositioning();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(binder);

        MoPubRecyclerAdapter mopubAdapter = new MoPubRecyclerAdapter(context, adapter, positioning);
        mopubAdapter.registerAdRenderer(adRenderer);
        // The renderer is registered before loading starts, so fetched ads can be rendered.
        mopubAdapter.loadAds(adUnitId);
        return new MopubListPostAdapterWrapper(mopubAdapter);
    }

    private static AdmobListPostAdapterWrapper createAdmobAdapter(ListPostsAdapter adapter, String adUnitId, final String nativeAdHeight, final int noOfDataBetweenAds, final int nativeHeightDp, Boolean gridModeOn, final int limitOfAds, DisplayMetrics metrics, int listContentHorizontalPadding) {
        int height = CommonFunctions.getAdmobNativeHeight(nativeAdHeight, nativeHeightDp);

        double density = metrics.density;
        // Width in dp is the screen pixels minus the padding, halved in grid mode, then divided by
        // density. Example: 1080 px, 40 px padding, grid on and density 2.625 give 1040 / 2 = 520,
        // and 520 / 2.625 gives 198 dp after truncation.
        int width = (int) ((metrics.widthPixels - listContentHorizontalPadding) / (gridModeOn ? 2 : 1) / density);
        AdSize adSize = new AdSize(width, height);


        AdmobRecyclerAdapterWrapper admobRecyclerAdapterWrapper = new AdmobRecyclerAdapterWrapper(BaseApplication.getContext(), adUnitId);
        // Content ads and app-install ads use separate layouts.
        admobRecyclerAdapterWrapper.setContentAdsLayoutContext(new AdmobContentAdLayoutContext(R.layout.item_ad_content));
        admobRecyclerAdapterWrapper.setInstallAdsLayoutContext(new AdmobInstallAppAdLayoutContext(R.layout.item_ad_app_install));
        admobRecyclerAdapterWrapper.setAdapter(adapter);
        admobRecyclerAdapterWrapper.setLimitOfAds(limitOfAds);
        admobRecyclerAdapterWrapper.setNoOfDataBetweenAds(noOfDataBetweenAds);
        admobRecyclerAdapterWrapper.setFirstAdIndex(noOfDataBetweenAds);
        return new AdmobListPostAdapterWrapper(admobRecyclerAdapterWrapper);
    }

    private static GdfpListPostAdapterWrapper createGdfpAdapter(final ListPostsAdapter adapter, String adUnitId, final String nativeAdHeight, final int noOfDataBetweenAds, final int limitOfAds) {
        // A single preset: the given unit id at the fixed LARGE_BANNER size.
        AdPreset[] presets = new AdPreset[]{
                new AdPreset(adUnitId, AdSize.LARGE_BANNER)
        };

        GdfpPublisherRecyclerAdapterWrapper adWrapper = new GdfpPublisherRecyclerAdapterWrapper(BaseApplication.getContext(), Arrays.asList(presets));
        adWrapper.setAdapter(adapter);
        adWrapper.setLimitOfAds(limitOfAds);
        adWrapper.setNoOfDataBetweenAds(noOfDataBetweenAds);
        // As with the other networks, the first ad index equals the gap between ads.
        adWrapper.setFirstAdIndex(noOfDataBetweenAds);

        return new GdfpListPostAdapterWrapper(adWrapper);
    }
}
