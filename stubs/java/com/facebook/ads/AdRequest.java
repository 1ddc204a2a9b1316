// Stand-in for Audience Network's ad requests (not served): with no network behind them they end in no fill.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class AdRequest {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Ad ad;

    AdRequest(Ad ad) {
        this.ad = ad;
    }

    void start(final AdListener listener) {
        cancel();
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, AdError.NO_FILL);
            }
        });
    }

    void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
