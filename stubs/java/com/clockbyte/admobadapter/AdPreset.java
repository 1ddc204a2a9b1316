// Stand-in for clockbyte's admobadapter AdPreset (not served): an ad unit id with its ad size.
package com.clockbyte.admobadapter;

import com.google.android.gms.ads.AdSize;

public class AdPreset {

    private final String adUnitId;
    private final AdSize adSize;

    public AdPreset(String adUnitId, AdSize adSize) {
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
