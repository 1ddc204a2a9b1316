/*
 * Callback with one hook for when all data has loaded successfully.
 */
package com.zalverel.interfaces;

public interface AllDataLoadingCallback {
    void onLoadedSuccessfully();
}
