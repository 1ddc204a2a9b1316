/*
 * Supplies the admob adapter library with a native content ad layout id and hands view population
 * to a shared helper.
 */
package com.zalverel.tools.ads;

import com.clockbyte.admobadapter.NativeAdLayoutContext;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalverel.tools.CommonFunctions;

public class AdmobContentAdLayoutContext extends NativeAdLayoutContext {

	public AdmobContentAdLayoutContext(int adLayoutId) {
		super();
		setAdLayoutId(adLayoutId);
	}

	@Override
	public void bind(NativeAdView nativeAdViewToPopulate, NativeAd nativeAd) {
		// Both casts require a content ad and its matching view; any other native format throws
		// ClassCastException here.
		CommonFunctions.populateAdmobContentAdView((NativeContentAd) nativeAd, (NativeContentAdView) nativeAdViewToPopulate);
	}

}
