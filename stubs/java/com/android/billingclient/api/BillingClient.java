// Stand-in for Google Play Billing Library 1.x BillingClient: billing is available, every product asked for is on offer, nothing is bought, and only purchases added by a test are owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int DEVELOPER_ERROR = 5;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private static final Map<String, List<Purchase>> sOwnedPurchases = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static synchronized void addPurchaseForTest(String skuType, Purchase purchase) {
        List<Purchase> purchases = sOwnedPurchases.get(skuType);
        if (purchases == null) {
            purchases = new ArrayList<>();
            sOwnedPurchases.put(skuType, purchases);
        }
        purchases.add(purchase);
    }

    public static synchronized void clearPurchasesForTest() {
        sOwnedPurchases.clear();
    }

    /**
     * Reports OK on the next main-looper turn without binding to any service. The Play Billing
     * library connects to Google Play instead and can report failures or a disconnection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        mReady = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return mReady;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        synchronized (BillingClient.class) {
            List<Purchase> owned = sOwnedPurchases.get(skuType);
            return new Purchase.PurchasesResult(BillingResponse.OK, owned == null ? new ArrayList<Purchase>() : new ArrayList<>(owned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int responseCode;
        if (!mReady) {
            responseCode = BillingResponse.SERVICE_DISCONNECTED;
        } else if (TextUtils.isEmpty(params.getSkuType()) || params.getSkusList() == null) {
            responseCode = BillingResponse.DEVELOPER_ERROR;
        } else {
            responseCode = BillingResponse.OK;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (int i = 0; responseCode == BillingResponse.OK && i < params.getSkusList().size(); i++) {
            try {
                // Details are made up for every id asked for, carrying only id and type. The
                // library returns only products that Google Play actually has.
                details.add(new SkuDetails(new JSONObject().put("productId", params.getSkusList().get(i)).put("type", params.getSkuType()).toString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(responseCode, responseCode == BillingResponse.OK ? details : null);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (TextUtils.isEmpty(params.getSku()) || TextUtils.isEmpty(params.getSkuType())) {
            return BillingResponse.DEVELOPER_ERROR;
        }
        // Returns OK without showing a purchase screen and never calls the builder's listener. The
        // library opens the Play purchase flow and reports the result to that listener.
        return BillingResponse.OK;
    }

    public static final class Builder {

        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient();
        }
    }
}
