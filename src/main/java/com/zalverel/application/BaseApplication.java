/*
 * Application entry point that publishes a static context and instance for other classes, reads
 * saved subscription credentials, conditionally starts SDKs and analytics, and installs a
 * process-wide cookie handler. It registers itself for activity lifecycle callbacks and records
 * the latest callback name in a shared static string, so onTrimMemory can flag when the app was
 * trimmed after a stop.
 */
package com.zalverel.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.webkit.WebView;

import com.zalverel.android.amn.BuildConfig;
import com.zalverel.android.amn.R;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.WebkitCookieManagerProxy;
import com.zalverel.utils.CacheUtils;
import com.zalverel.utils.SdkInitializer;

import java.net.CookieHandler;
import java.net.CookiePolicy;

public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Name of the most recent lifecycle callback across all activities; onTrimMemory compares it
     * with "Stop".
     */
    public static String stateOfLifeCycle = "";
    /**
     * Set true only by onTrimMemory while the last event was a stop, and cleared whenever any
     * activity is created or destroyed.
     */
    public static boolean wasInBackground;
    public String subscriptionPassword;
    public String subscriptionUsername;
    private static Context mContext;
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    public BaseApplication() {
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Reads resources through mContext, so it only works after onCreate has run; before that
     * getContext returns null.
     */
    public static boolean shouldDisableAllKindOfAds() {
        return getContext().getResources().getBoolean(R.bool.disable_advertising);
    }

    public static void activityPaused() {
        Log.d("BaseApplication", "activityPaused");
    }

    public static void activityResumed() {
        Log.d("BaseApplication", "activityResumed");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Context and instance are set first so that code called later in this method, or anywhere
        // through getContext and getInstance, can use them.
        mContext = getApplicationContext();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
        String url = CommonFunctions.getWelcomeScreenUrl();
        subscriptionUsername = preferences.getSubscriptionUsername();
        subscriptionPassword = preferences.getSubscriptionPassword();

        if (BuildConfig.DEBUG && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // SDKs start here only when no welcome screen URL is configured or the user has already
        // confirmed it; otherwise they are not started in this method.
        if (url.isEmpty() || preferences.getPreferenceWelcomeScreenConfirmPressed()) {
            SdkInitializer.init(this, preferences.getPreferencesPush());
        }

        // Analytics are switched on only when CacheUtils reports the settings as previously
        // loaded.
        if (CacheUtils.isSettingPreviouslyLoaded()) {
            EventsTracker.getTracker().activateAnalytics();
        }

        // Every java.net connection that uses the default cookie handler now goes through this
        // proxy with an accept-all policy.
        CookieHandler.setDefault(new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL));

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        wasInBackground = false;
        BaseApplication.stateOfLifeCycle = "Create";
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BaseApplication.stateOfLifeCycle = "Start";
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BaseApplication.stateOfLifeCycle = "Resume";
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BaseApplication.stateOfLifeCycle = "Pause";
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BaseApplication.stateOfLifeCycle = "Stop";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        wasInBackground = false;
        BaseApplication.stateOfLifeCycle = "Destroy";
    }

    @Override
    public void onTrimMemory(int level) {
        // Example: the last activity stops, so the state is "Stop", and then the system trims
        // memory, so wasInBackground becomes true; if a pause or resume came last, it stays
        // unchanged.
        if (BaseApplication.stateOfLifeCycle.equals("Stop")) {
            wasInBackground = true;
        }
        super.onTrimMemory(level);
    }
}
