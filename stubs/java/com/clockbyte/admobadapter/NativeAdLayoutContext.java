// Stand-in for clockbyte's admobadapter NativeAdLayoutContext (not served): the layout an AdMob native ad is shown in and how it is filled.
package com.clockbyte.admobadapter;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;

public abstract class NativeAdLayoutContext {

    private int adLayoutId;

    public void setAdLayoutId(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    public abstract void bind(NativeAdView nativeAdView, NativeAd nativeAd);
}
