/*
 * Defers showing an interstitial ad at a given position inside a Runnable, the form
 * BillingManager.startServiceConnection takes for its callbacks.
 */
package com.zalverel.subscription;

import android.app.Activity;

import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;

public class ShowInterstitialOnFailRunnable implements Runnable {

    private final Activity mActivity;
    private final BillingManager mBillingManager;
    private final EventsTracker.AdPosition mAdPosition;

    public ShowInterstitialOnFailRunnable(Activity activity, BillingManager billingManager, EventsTracker.AdPosition adPosition) {
        mActivity = activity;
        mBillingManager = billingManager;
        mAdPosition = adPosition;
    }

    @Override
    public void run() {
        // without billing nobody can be subscribed, so the interstitial is shown as when subscriptions are off
        if (!mBillingManager.isDestroyed() && !mActivity.isFinishing()) {
            // Checked when run, since the callback can fire well after creation; a destroyed
            // manager or a finishing activity means nothing is shown.
            InterstitialAdsController.getInstance().showInterstitial(mActivity, mAdPosition, true);
        }
    }
}
