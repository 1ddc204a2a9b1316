/*
 * Starts the app's outside SDKs in one call. Mobile ads start with the app id stored in
 * preferences, Crashlytics starts through Fabric, and Firebase Analytics starts with collection
 * turned on. The push notification manager is set up and switched to the caller's enabled flag.
 * The Facebook SDK and its event tracking start only when the facebook_appid string resource is
 * non-empty.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalverel.android.amn.R;
import com.zalverel.push.NotificationManager;
import com.zalverel.tools.EventsTracker;

import io.fabric.sdk.android.Fabric;

public class SdkInitializer {

    public static void init(Context context, boolean notificationsEnabled) {

        SharedPreferences preferences = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        // An empty app id is passed when no id has been stored in the preferences yet.
        String adMobAppId = preferences.getString("android_admob_app_id", "");
        MobileAds.initialize(context, adMobAppId);

        Fabric.with(context, new Crashlytics());
        FirebaseAnalytics.getInstance(context.getApplicationContext()).setAnalyticsCollectionEnabled(true);

        NotificationManager.init(context.getApplicationContext());
        NotificationManager.toggleNotifications(notificationsEnabled);

        String fbid = context.getString(R.string.facebook_appid);
        if ((fbid != null) && (!fbid.isEmpty())) {
            // The app id is set before sdkInitialize so that setup uses it, and the same id is
            // then passed to the events tracker.
            FacebookSdk.setApplicationId(fbid);
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            EventsTracker.getTracker().setFacebookId(fbid);
        }
    }
}
