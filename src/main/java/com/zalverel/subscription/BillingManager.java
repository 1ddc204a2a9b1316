/*
 * Wraps the Play Billing client so callers can ask for purchases, product details or a purchase
 * flow whether or not the connection is up yet. Each request goes through startServiceConnection,
 * which runs it at once when connected, or else queues it and starts at most one connection
 * attempt. When setup finishes, each queued request runs its success or failure callback.
 * Purchases reported by the client collect in mPurchases and reach the updates listener as a copy,
 * held back while paused and delivered on onResume; after destroy, requests and client callbacks
 * are ignored.
 */
package com.zalverel.subscription;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public interface ServiceConnectedListener {
        void onServiceConnected();
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final ServiceConnectedListener mServiceConnectedListener;
    private final BillingClient mBillingClient;

    /**
     * Collected purchases; queryPurchases replaces the contents while purchase-flow updates append
     * to them.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    // requests made while the connection is being set up: {onConnected, onFailed}
    private final List<Runnable[]> mPendingRequests = new ArrayList<>();

    /**
     * Stays -1 until the first setup result arrives, then holds the latest setup response code, OK
     * or not.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private boolean mIsServiceConnected;
    private boolean mIsConnecting;
    private boolean mIsDestroyed;
    private boolean mIsPaused;
    private boolean mHasPendingUpdate;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener, ServiceConnectedListener serviceConnectedListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mServiceConnectedListener = serviceConnectedListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();

        // The first connection reports setup to the listener and then loads current subscriptions;
        // no failure callback is given, so a failed setup only records the response code.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        }, null);
    }

    public void startServiceConnection(final Runnable onConnected, final Runnable onFailed) {
        if (mIsDestroyed) {
            return;
        }
        if (mIsServiceConnected) {
            runIfSet(onConnected);
            return;
        }
        // Queued before the connecting check so that every call made during an attempt runs when
        // it finishes; two calls while connecting give one startConnection and two callbacks.
        mPendingRequests.add(new Runnable[]{onConnected, onFailed});
        if (mIsConnecting) {
            return;
        }
        mIsConnecting = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Cleared first so that a failure callback calling startServiceConnection again
                // starts a new attempt instead of only queuing.
                mIsConnecting = false;
                if (mIsDestroyed) {
                    return;
                }
                mBillingClientResponseCode = responseCode;
                mIsServiceConnected = responseCode == BillingResponse.OK;
                if (mIsServiceConnected && mServiceConnectedListener != null) {
                    mServiceConnectedListener.onServiceConnected();
                }
                // The queue is copied and cleared before running, because a callback may call
                // startServiceConnection again and add to the list during the loop; such calls
                // land in the fresh queue.
                List<Runnable[]> requests = new ArrayList<>(mPendingRequests);
                mPendingRequests.clear();
                for (Runnable[] request : requests) {
                    runIfSet(mIsServiceConnected ? request[0] : request[1]);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag drops; the next request goes through startServiceConnection and
                // reconnects.
                mIsServiceConnected = false;
            }
        });
    }

    public void queryPurchases() {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (result.getResponseCode() == BillingResponse.OK) {
                    // Cleared because onPurchasesUpdated appends and this result is the whole
                    // current list; a failed query leaves the old list in place.
                    mPurchases.clear();
                    onPurchasesUpdated(BillingResponse.OK, result.getPurchasesList());
                }
            }
        }, null);
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        }, null);
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        }, null);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any code other than OK is dropped without notifying the listener; OK with a null list
        // still delivers what is already held.
        if (mIsDestroyed || responseCode != BillingResponse.OK) {
            return;
        }
        if (purchases != null) {
            mPurchases.addAll(purchases);
        }
        deliverPurchases();
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    // updates that arrive while paused are delivered on resume
    public void onResume() {
        mIsPaused = false;
        if (mHasPendingUpdate) {
            deliverPurchases();
        }
    }

    public void onPause() {
        mIsPaused = true;
    }

    public void destroy() {
        mIsDestroyed = true;
        mIsServiceConnected = false;
        mPendingRequests.clear();
        // Pending requests are discarded before the connection ends, so their callbacks never run.
        mBillingClient.endConnection();
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    private void deliverPurchases() {
        // While paused only a flag is set; onResume delivers the list as it then stands, so
        // several updates during a pause give one call.
        if (mIsPaused) {
            mHasPendingUpdate = true;
            return;
        }
        mHasPendingUpdate = false;
        // The listener gets a copy, so later changes to mPurchases do not reach a list it keeps.
        mBillingUpdatesListener.onPurchasesUpdated(new ArrayList<>(mPurchases));
    }

    private static void runIfSet(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
