/*
 * Keeps the listeners and test device ids shared by ad fetchers, and delivers load, failure and
 * count-change events to every registered listener. Subclasses call the protected notify methods.
 * release clears only the listeners; the test device ids stay.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class FacebookAdsFetcherBase {

    public interface FacebookListener {
        void onAdLoaded(int position, Object item);

        void onAdsCountChanged();

        void onAdFailed(int position, int errorCode, Object item);
    }

    /**
     * Listeners are kept in order of registration, and a listener added twice is called twice.
     */
    private final List<FacebookListener> mListeners = new ArrayList<>();
    private final List<String> mTestDeviceIds = new ArrayList<>();

    public void addListener(FacebookListener listener) {
        mListeners.add(listener);
    }

    public List<String> getTestDeviceIds() {
        // Callers get the stored list itself, not a copy, so ids added later are seen when it is
        // read again.
        return mTestDeviceIds;
    }

    public void addTestDeviceId(String testDeviceId) {
        mTestDeviceIds.add(testDeviceId);
    }

    public void release() {
        mListeners.clear();
    }

    protected void notifyAdLoaded(int adIndex, Object item) {
        // Iterating over a copy lets a listener add listeners or call release during the callback
        // without a ConcurrentModificationException; such changes take effect from the next event.
        for (FacebookListener listener : new ArrayList<>(mListeners)) {
            listener.onAdLoaded(adIndex, item);
        }
    }

    protected void notifyAdsCountChanged() {
        for (FacebookListener listener : new ArrayList<>(mListeners)) {
            listener.onAdsCountChanged();
        }
    }

    protected void notifyAdFailed(int adIndex, int errorCode, Object item) {
        for (FacebookListener listener : new ArrayList<>(mListeners)) {
            listener.onAdFailed(adIndex, errorCode, item);
        }
    }
}
