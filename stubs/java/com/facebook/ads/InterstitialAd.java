// Stand-in for Audience Network's InterstitialAd (not served): requests never fill, so there is nothing to show.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class InterstitialAd implements Ad {

    private final String placementId;
    private final AdRequest request = new AdRequest(this);
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        request.start(listener);
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        request.start(listener);
    }

    public void loadAdFromBid(String bidPayload) {
        request.start(listener);
    }

    public void loadAdFromBid(EnumSet<CacheFlag> cacheFlags, String bidPayload) {
        request.start(listener);
    }

    public boolean isAdLoaded() {
        // no request is ever filled
        return false;
    }

    public boolean show() {
        return isAdLoaded();
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        request.cancel();
        listener = null;
    }
}
