/*
 * Singleton that reads the interstitial network from the settings key "advertising_platform" and
 * preloads or shows ads for it. AdMob and Facebook ads are preloaded by loadInterstitial into
 * lazily created, reused instances, shown by showInterstitial once ready, and reloaded from their
 * close or dismiss callbacks. MoPub and GDFP ads are instead created, loaded and shown on the spot
 * inside showInterstitial. A static counter throttles showInterstitial, so only every Nth counted
 * call reaches the network code, N being "android_interstitial_interval". For AdMob and Facebook,
 * the position passed in is kept in shownAdPosition so that later click callbacks can tag it.
 */
package com.zalverel.tools.ads.interstitial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.AdPlatform;
import com.zalverel.tools.EventsTracker;
import com.zalverel.utils.SettingsUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialAdsController {


    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static final InterstitialAdsController ourInstance = new InterstitialAdsController();

    /**
     * Shared by all calls; it counts the showInterstitial requests that asked to be counted and is
     * compared modulo the configured interval.
     */
    private static int interstitialCounter = 0;

    /**
     * Current MoPub interstitial, replaced on each MoPub show request and destroyed by
     * destroyInterstitial.
     */
    private MoPubInterstitial gMopubInter;
    /**
     * Current GDFP interstitial; a new one is built on each GDFP show request.
     */
    private PublisherInterstitialAd gGDFSInter;
    private String INTERSTITIAL_ADS_CONTROLLER_TAG = "controller_tag";

    private InterstitialAd adMobInterstitialAdInstance;
    private FacebookInterstitialDecorator facebookInterstitialAdInstance;
    /**
     * Position of the ad last shown through AdMob or Facebook, read by their click callbacks,
     * which fire after show returns.
     */
    private EventsTracker.AdPosition shownAdPosition;


    private InterstitialAdsController() {
    }

    public static InterstitialAdsController getInstance() {
        return ourInstance;
    }

    /**
     * Builds the AdMob interstitial once, on the application context with the configured ad unit
     * id, and reuses it afterwards. The unit id is read only at creation.
     */
    private com.google.android.gms.ads.InterstitialAd getAdmobInterstitialAdInstance() {
        if (adMobInterstitialAdInstance == null) {
            adMobInterstitialAdInstance = new com.google.android.gms.ads.InterstitialAd(BaseApplication.getContext());
            adMobInterstitialAdInstance.setAdUnitId(SettingsUtils.getInterstitialAdUnitId());
            adMobInterstitialAdInstance.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdClosed() {
                    // Starts loading the next ad as soon as the current one closes, so one is
                    // ready for the next show.
                    loadInterstitial();
                }

                @Override
                public void onAdLeftApplication() {
                    // Leaving the app from a shown ad is tracked as a click, tagged with the
                    // position stored at show time.
                    EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, shownAdPosition, SettingsUtils.getInterstitialAdUnitId());
                }
            });

        }
        return adMobInterstitialAdInstance;
    }


    /**
     * Built lazily like the AdMob instance, but destroyFacebookAd drops it, so the next call
     * builds a fresh wrapper.
     */
    private FacebookInterstitialDecorator getFacebookInterstitialAdInstance() {
        if (facebookInterstitialAdInstance == null) {
            facebookInterstitialAdInstance = new FacebookInterstitialDecorator(new com.facebook.ads.InterstitialAd(BaseApplication.getContext(), SettingsUtils.getInterstitialAdUnitId()));
            facebookInterstitialAdInstance.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Marking dismissed before reloading lets canLoad pass, so loadInterstitial
                    // can request the next ad.
                    facebookInterstitialAdInstance.setAdDismissed(true);
                    loadInterstitial();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Re-enables loading after a failed request; no reload starts here, so the
                    // next loadInterstitial call does that.
                    facebookInterstitialAdInstance.setAdDismissed(true);
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, shownAdPosition, SettingsUtils.getInterstitialAdUnitId());
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }

        return facebookInterstitialAdInstance;
    }

    /**
     * Tears down only the Facebook and MoPub ads; the AdMob and GDFP instances are left as they
     * are.
     */
    public void destroyInterstitial() {
        if (facebookInterstitialAdInstance != null) {
            destroyFacebookAd();
        }
        if (gMopubInter != null) {
            gMopubInter.destroy();
            gMopubInter = null;
        }
    }

    private void destroyFacebookAd() {
        facebookInterstitialAdInstance.destroy();
        facebookInterstitialAdInstance = null;
    }


    /**
     * Example with interval 3 and counting on: calls 1 and 2 return early, and call 3 reaches the
     * network code because 3 % 3 == 0. With increaseCounter false the counter is unchanged, so the
     * outcome depends on the last counted value.
     */
    public void showInterstitial(final Activity context, final EventsTracker.AdPosition adPosition, boolean increaseCounter) {
        if (increaseCounter) {
            interstitialCounter++;
        }

        SharedPreferences pref = SettingsUtils.getSettingsPreference(context);

        int intervalOfInterstitial = pref.getInt("android_interstitial_interval", 0);
        // An interval of 0, which is also the default when the key is missing, turns interstitials
        // off and avoids a modulo by zero.
        if (intervalOfInterstitial == 0) return;

        if (interstitialCounter % intervalOfInterstitial != 0) {
            return;
        }

        String advertisingPlatform = pref.getString("advertising_platform", "");

        // MoPub and GDFP load and show on demand here, and only when an ad unit id is configured.
        if (advertisingPlatform.equals(AdPlatform.MOPUB.getSharedPreferencesName())
                || advertisingPlatform.equals(AdPlatform.GDFP.getSharedPreferencesName())) {
            if (SettingsUtils.getInterstitialAdUnitId().length() > 0) {
                if (advertisingPlatform.equals(AdPlatform.MOPUB.getSharedPreferencesName())) {
                    if (null != gMopubInter) {
                        // The previous MoPub instance is destroyed before the field is replaced.
                        gMopubInter.destroy();
                    }
                    gMopubInter = new MoPubInterstitial(context, SettingsUtils.getInterstitialAdUnitId());

                    // Loading starts before the listener is set; the listener shows the ad when
                    // onInterstitialLoaded reports it ready.
                    gMopubInter.load();

                    gMopubInter.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                            if (gMopubInter.isReady()) {
                                gMopubInter.show();
                            }
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                            moPubInterstitial.forceRefresh();
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                            // Tracks the click with the position passed to this call, captured by
                            // the listener, rather than with shownAdPosition.
                            EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, adPosition, SettingsUtils.getInterstitialAdUnitId());
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                            // The dismissed instance is destroyed, while gMopubInter keeps its
                            // reference until the next MoPub request or destroyInterstitial.
                            moPubInterstitial.destroy();
                        }
                    });
                } else {
                    // A new GDFP ad is built per request on the application context and shown as
                    // soon as it loads.
                    gGDFSInter = new PublisherInterstitialAd(context.getApplicationContext());
                    gGDFSInter.setAdUnitId(SettingsUtils.getInterstitialAdUnitId());
                    final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    gGDFSInter.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // show is wrapped so an exception is logged to Crashlytics instead of
                            // escaping the SDK callback.
                            try {
                                gGDFSInter.show();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, adPosition, SettingsUtils.getInterstitialAdUnitId());
                        }
                    });
                    // Loading starts only after the listener is attached, so onAdLoaded cannot
                    // arrive unobserved.
                    gGDFSInter.loadAd(adRequest);
                }

            }
        } else if (advertisingPlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
            // AdMob and Facebook only show an ad that loadInterstitial already preloaded; if none
            // is ready the call does nothing and starts no load.
            if (adMobInterstitialAdInstance != null && adMobInterstitialAdInstance.isLoaded()) {
                // Stored before show, so the click callbacks tag the right position.
                shownAdPosition = adPosition;
                adMobInterstitialAdInstance.show();
            }
        } else if (advertisingPlatform.equals(AdPlatform.FB.getSharedPreferencesName())) {
            if (facebookInterstitialAdInstance != null && facebookInterstitialAdInstance.isAdLoaded()) {
                try {
                    shownAdPosition = adPosition;
                    facebookInterstitialAdInstance.show();
                } catch (Exception e) {
                    destroyFacebookAd();
                    InterstitialAdsController.getInstance().loadInterstitial();
                    Crashlytics.logException(new Exception("When displaying facebook interstitial add", e));
                    Log.e(INTERSTITIAL_ADS_CONTROLLER_TAG, "When displaying facebook interstitial add", e);
                }
            }
        }
    }

    /**
     * Preloads only for AdMob or Facebook with a non-empty ad unit id, and does nothing when the
     * application disables all ads. The close and dismiss callbacks also call it to refill.
     */
    public void loadInterstitial() {

        if (BaseApplication.shouldDisableAllKindOfAds()) {
            return;
        }
        SharedPreferences pref = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        String advertisingPlatform = pref.getString("advertising_platform", "");

        if (advertisingPlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName()) && !TextUtils.isEmpty(SettingsUtils.getInterstitialAdUnitId())) {

            InterstitialAd mInterstitialAd = getAdmobInterstitialAdInstance();
            // Skips the request when an ad is already loaded and waiting.
            if (!mInterstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        } else if (advertisingPlatform.equals(AdPlatform.FB.getSharedPreferencesName()) && !TextUtils.isEmpty(SettingsUtils.getInterstitialAdUnitId())) {
            FacebookInterstitialDecorator mFacebookInterstitialAd = getFacebookInterstitialAdInstance();
            // canLoad blocks a new request while an ad is loaded or a load is still in flight.
            if (mFacebookInterstitialAd.canLoad()) {
                mFacebookInterstitialAd.loadAd();
            }
        }
    }
}
