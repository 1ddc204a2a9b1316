/*
 * Declares the three steps an adapter uses to host ad views in list rows: create a wrapper, clear
 * it, and add the ad.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.view.ViewGroup;

public abstract class AdViewWrappingStrategyBase {

    public abstract ViewGroup getAdViewWrapper(ViewGroup parent);

    public abstract void recycleAdViewWrapper(ViewGroup wrapper, ViewGroup adView);

    public abstract void addAdViewToWrapper(ViewGroup wrapper, ViewGroup adView);
}
