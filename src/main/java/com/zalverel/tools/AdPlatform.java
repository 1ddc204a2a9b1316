/*
 * Enumerates the ad networks the app knows, each tied to a fixed lowercase key that
 * getSharedPreferencesName returns for matching against stored settings.
 */
package com.zalverel.tools;

public enum AdPlatform {
    ADMOB("admob"),
    FB("facebook"),
    GDFP("gdfp"),
    MOPUB("mopub");

    private final String sharedPreferencesName;

    AdPlatform(String sharedPreferencesName) {
        this.sharedPreferencesName = sharedPreferencesName;
    }

    // the value of "advertising_platform" in the site config
    public String getSharedPreferencesName() {
        return sharedPreferencesName;
    }
}
