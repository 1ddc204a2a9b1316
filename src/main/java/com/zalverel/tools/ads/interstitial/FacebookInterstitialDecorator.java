/*
 * Wraps a Facebook interstitial ad and adds a dismissed flag, so callers can tell whether a new
 * load may start. The flag starts true and is cleared when the no-argument loadAd begins a
 * request. It is set back to true by destroy, or by the owning listener through setAdDismissed.
 * canLoad combines the flag with the SDK's loaded state; the other loadAd overloads and the bid
 * loads pass straight through without touching the flag.
 */
package com.zalverel.tools.ads.interstitial;

import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.EnumSet;

class FacebookInterstitialDecorator {

    private InterstitialAd facebookInterstitialAdInstance;
    /**
     * True while no no-argument load is outstanding; together with isAdLoaded it gates canLoad.
     */
    private boolean adDismissed = true;

    public FacebookInterstitialDecorator(InterstitialAd facebookInterstitialAdInstance) {
        this.facebookInterstitialAdInstance = facebookInterstitialAdInstance;
    }

    public boolean canLoad() {
        // Example: right after loadAd the flag is false, so this returns false even before the ad
        // arrives and a second request is refused. Once a dismiss or error sets the flag, it
        // returns true provided nothing is loaded.
        return !isAdLoaded() && isAdDismissed();
    }

    public void setAdListener(InterstitialAdListener listener) {
        facebookInterstitialAdInstance.setAdListener(listener);
    }

    public void loadAd() {
        // Cleared before the SDK call, so canLoad refuses repeated loads until a dismiss, error or
        // destroy sets it again.
        adDismissed = false;
        facebookInterstitialAdInstance.loadAd();
    }

    public void loadAd(EnumSet<CacheFlag> enumSet) {
        facebookInterstitialAdInstance.loadAd(enumSet);
    }

    public void loadAdFromBid(String bidPayload) {
        facebookInterstitialAdInstance.loadAdFromBid(bidPayload);
    }

    public void loadAdFromBid(EnumSet<CacheFlag> enumSet, String bidPayload) {
        facebookInterstitialAdInstance.loadAdFromBid(enumSet, bidPayload);
    }

    public void destroy() {
        // Resetting the flag lets a fresh wrapper or a later load pass canLoad.
        adDismissed = true;
        facebookInterstitialAdInstance.destroy();
    }

    public String getPlacementId() {
        return facebookInterstitialAdInstance.getPlacementId();
    }

    public boolean isAdLoaded() {
        return facebookInterstitialAdInstance.isAdLoaded();
    }

    public boolean show() {
        return facebookInterstitialAdInstance.show();
    }

    public void setAdDismissed(boolean adDismissed) {
        this.adDismissed = adDismissed;
    }

    public InterstitialAd getFacebookInterstitialAdInstance() {
        return facebookInterstitialAdInstance;
    }

    public boolean isAdDismissed() {
        return adDismissed;
    }

    public void setFacebookInterstitialAdInstance(InterstitialAd facebookInterstitialAdInstance) {
        this.facebookInterstitialAdInstance = facebookInterstitialAdInstance;
    }
}
