/*
 * Layout context for AdMob app-install native ads. The constructor records which layout to
 * inflate, and bind casts the generic ad and view to the app-install types and hands them to the
 * shared populate helper.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.clockbyte.admobadapter.NativeAdLayoutContext;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.zalverel.tools.CommonFunctions;

public class AdmobInstallAppAdLayoutContext extends NativeAdLayoutContext {

    public AdmobInstallAppAdLayoutContext(int layoutId) {
        setAdLayoutId(layoutId);
    }

    @Override
    public void bind(NativeAdView contentView, NativeAd nativeAppInstallAd) {
        // The casts expect only app-install ads and views here; any other type throws
        // ClassCastException.
        CommonFunctions.populateAdmobInstallAdView((NativeAppInstallAd) nativeAppInstallAd, (NativeAppInstallAdView) contentView);
    }
}
