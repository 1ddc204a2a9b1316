/*
 * Sends the app's analytics events to Facebook, Firebase, Google Analytics, Quantcast and comScore
 * through one shared instance. activateAnalytics sets up Google Analytics and Firebase, and starts
 * Quantcast and comScore when their settings exist; setFacebookId sets up the Facebook logger
 * separately. Each public track method builds an event name and parameters and hands them to the
 * private senders. The Facebook, Firebase and Google Analytics senders do nothing while their
 * client field is null. The Quantcast and comScore senders call their static APIs with no such
 * check, so they rely on those SDKs already having been started.
 */
package com.zalverel.tools;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.utils.SettingsUtils;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EventsTracker {
    /**
     * Each label goes out as the ad_type parameter and is also built into the Google Analytics
     * action in trackAdClicked.
     */
    public enum AdFormat {
        BANNER("banner"),
        NATIVE("native"),
        INTERSTITIAL("interstitial");

        private String mStringRepresentation;
        AdFormat(String stringRepresentation) {
            this.mStringRepresentation = stringRepresentation;
        }

        public String getStringRepresentation() {
            return mStringRepresentation;
        }
    }

    /**
     * Labels repeat across formats: for example BANNER_ARTICLE_TOP and NATIVE_ARTICLE_TOP both
     * send "article_top". Only the ad_type sent next to the position tells a banner from a native
     * ad.
     */
    public enum AdPosition {
        BANNER_HOMEPAGE_TOP("homepage_top"),
        BANNER_HOMEPAGE_BOTTOM("homepage_bottom"),
        BANNER_ARTICLE_TOP("article_top"),
        BANNER_ARTICLE_BOTTOM("article_bottom"),
        NATIVE_LIST("list"),
        NATIVE_ARTICLE_TOP("article_top"),
        NATIVE_ARTICLE_BOTTOM("article_bottom"),
        INTERSTITIAL_ARTICLE("article"),
        INTERSTITIAL_PAGE("page");

        private String mStringRepresentation;
        AdPosition(String stringRepresentation) {
            this.mStringRepresentation = stringRepresentation;
        }

        public String getStringRepresentation() {
            return mStringRepresentation;
        }
    }

    /**
     * Created when the class is first initialised, so the constructor stores whatever
     * BaseApplication.getContext() returns at that moment.
     */
    private static EventsTracker sharedTracker =  new EventsTracker();
    /**
     * The three client fields stay null until their setters run, and events for a null client are
     * dropped without error.
     */
    private AppEventsLogger facebookTracker = null;
    private com.google.android.gms.analytics.Tracker googleAnalyticsTracker;
    private FirebaseAnalytics firebaseAnalytics;

    private Context context;

    private EventsTracker() {
        context = BaseApplication.getContext();
    }

    public static EventsTracker getTracker() {
        if (sharedTracker == null) {
            sharedTracker = new EventsTracker();
        }

        return sharedTracker;
    }

    public void setFirebaseAnalytics() {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * If the Facebook SDK is not initialised yet, the logger is left unchanged (null at first),
     * and Facebook events are dropped until a later call succeeds.
     */
    public void setFacebookId(String facebookId) {
        if (FacebookSdk.isInitialized()) {
            facebookTracker = AppEventsLogger.newLogger(context, facebookId);
        }
    }

    /**
     * Facebook and Firebase get the same name and parameters here. Google Analytics, Quantcast and
     * comScore are called separately by each public method.
     */
    private void trackEvent(String event, List<Pair<String, String>> params) {
        trackFacebookEvent(event, params);
        trackFirebaseEvent(event, params);
    }
    /**
     * Only the first call creates a tracker, so later calls with a different ID are ignored.
     */
    public void setGoogleAnalytics(String trackingId) {
        if (googleAnalyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            googleAnalyticsTracker = analytics.newTracker(trackingId);
        }
    }

    /**
     * Called only from activateAnalytics, and only when the key is non-empty.
     */
    private void setQuantcastKey(String qcKey) {
        QuantcastClient.startQuantcast(BaseApplication.getInstance(), qcKey, null, null);
        QuantcastClient.setUsingSecureConnections(true);
        QuantcastClient.enableLogging(true);
    }

    /**
     * Unlike the Facebook path, an event is still logged with an empty bundle when params is null
     * or empty. If two pairs share a key, the later value replaces the earlier one.
     */
    private void trackFirebaseEvent(String event, List<Pair<String, String>> params) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if (params != null && !params.isEmpty()) {

                for (Pair<String, String> param: params) {
                    bundle.putSerializable(param.first, param.second);
                }
            }
            firebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Registers the publisher client before calling start, so the configuration is in place when
     * comScore begins.
     */
    private void setComScoreAnalytics(String comscoreKey, String comscoreSecret) {
        PublisherConfiguration publisherConfig = new PublisherConfiguration.Builder()
                .publisherSecret(comscoreSecret)
                .publisherId(comscoreKey)
                .build();
        Analytics.getConfiguration().addClient(publisherConfig);
        Analytics.start(BaseApplication.getContext());
    }

    private void trackGoogleAnalyticsEvent(String category, String action, String label) {
        if (googleAnalyticsTracker != null) {
            googleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());

            Log.d("events_tracker", category + " (" +action +")");
        }
    }

    /**
     * A non-empty list is sent as a bundle; null or empty uses the overload without parameters.
     */
    private void trackFacebookEvent(String event, List<Pair<String, String>> params) {
        if (facebookTracker != null) {
          if (params != null && !params.isEmpty()) {
                Bundle bundle = new Bundle();
                for (Pair<String, String> param : params) {
                    bundle.putSerializable(param.first, param.second);
                }
                facebookTracker.logEvent(event, bundle);
            } else {
                facebookTracker.logEvent(event);
            }
        }
    }

    private void trackQuantcastEvent(String event) {
        QuantcastClient.logEvent(event);
    }

    /**
     * Each event is sent as a view event whose only label is ns_category, carrying the event name.
     */
    private void trackComScoreEvent(String event) {
        HashMap<String,String> labels=new HashMap<String,String>();
        labels.put("ns_category", event);

        // notifyViewEvent sends the View trigger with the specified parameters
        Analytics.notifyViewEvent(labels);
    }

    /**
     * The screen view and the "article" hit keyed by URL go only to Google Analytics, so they are
     * skipped as a block when no tracker exists. The "post" hit below checks the tracker again
     * inside trackGoogleAnalyticsEvent.
     */
    public void trackPostOpen(Post post) {
        if (googleAnalyticsTracker != null) {
            trackScreenView(post.url);
            trackGoogleAnalyticsEvent("article"
                    , " "
                    , post.url);

            Log.d("events_tracker", "article" +": "+post.url);
        }
        trackGoogleAnalyticsEvent("post"
                , "post"
                , post.title);
        trackEvent("post", Collections.singletonList(new Pair<>("post", post.title)));
        trackQuantcastEvent("post");
        trackComScoreEvent("post");

    }

    public void trackNotHomeCategoryOpen(String title) {
        trackEvent("list_category", Collections.singletonList(new Pair<>("actionName", title)));
        trackGoogleAnalyticsEvent("list_category", "actionName", title);
        trackQuantcastEvent("list_category");
        trackComScoreEvent("list_category");
    }

    public void trackHomeCategoryOpen() {
        trackEvent("list_all", Collections.singletonList(new Pair<>("actionName", "all_articles")));
        // The label is an empty string rather than null.
        trackGoogleAnalyticsEvent("list_all", "all articles", "");
        trackQuantcastEvent("list_all");
        trackComScoreEvent("list_all");
    }

    public void trackPageOpen(String title) {
        trackEvent("page", Collections.singletonList(new Pair<>("page", title)));
        trackGoogleAnalyticsEvent("page", "page", title);
        trackQuantcastEvent("page");
        trackComScoreEvent("page");
    }

    public void trackSearch(String query) {
        trackEvent("search", Collections.singletonList(new Pair<>("searchTerm", query)));
        // The search query is sent as the Google Analytics action, with an empty label.
        trackGoogleAnalyticsEvent("search", query, "");
        trackQuantcastEvent("search");
        trackComScoreEvent("search");
    }

    /**
     * eventType is both the parameter key for Facebook and Firebase and the Google Analytics
     * action, with the URL as value and label.
     */
    public void trackFavorite(String eventType, String url) {
        trackEvent("favorite", Collections.singletonList(new Pair<>(eventType, url)));
        trackGoogleAnalyticsEvent("favorite", eventType, url);
        trackQuantcastEvent("favorite");
        trackComScoreEvent("favorite");
    }

    public void trackShare(String action, String url) {
        trackGoogleAnalyticsEvent("sharing", action, url);
        trackEvent("sharing", Collections.singletonList(new Pair<>("email", url)));
        trackQuantcastEvent("sharing");
        trackComScoreEvent("sharing");
    }

    public void trackPushNotificationOpened(Integer postId, String url) {

        // postId takes precedence over url: given postId 42 and a URL, the label and parameter are
        // "42" and the URL is not sent. With neither, null params make Firebase log an empty
        // bundle and Facebook log the name alone.
        if (postId != null) {
            trackGoogleAnalyticsEvent("notificationOpened", "notification_opened_with_post_id", postId.toString());
            trackEvent("notificationOpened", Collections.singletonList(new Pair<>("post_id", postId.toString())));

        } else if (url != null) {
            trackGoogleAnalyticsEvent ("notificationOpened", "notification_opened_with_url", url);
            trackEvent("notificationOpened", Collections.singletonList(new Pair<>("url", url)));

        } else {
            trackGoogleAnalyticsEvent ("notificationOpened", "notification_opened", "");
            trackEvent("notificationOpened", null);

        }

    }

    public void trackAdClicked(AdFormat format, AdPosition position, String unitId) {
        // The platform is read from settings on every click, and a missing value defaults to "".
        String adSource = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getString("advertising_platform", "");
        String adName = null;

        if (adSource.equals(AdPlatform.GDFP.getSharedPreferencesName())) {
            adName = "gdfp";
        } else if (adSource.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
            adName = "admob";
        } else if (adSource.equals(AdPlatform.FB.getSharedPreferencesName())) {
            adName = "facebook";
        } else if (adSource.equals(AdPlatform.MOPUB.getSharedPreferencesName())) {
            adName = "mopub";
        } else {
            // An empty or unknown platform throws before anything is tracked, so the click is not
            // sent to any backend.
            throw new IllegalArgumentException("Not registered ad name, ad name \"" + adSource + "\"");
        }

        trackEvent("ad_clicked", Arrays.asList(new Pair<>("platform", adName),
                new Pair<>("ad_type", format.getStringRepresentation()),
                new Pair<>("ad_position", position.getStringRepresentation()),
                new Pair<>("unit_id", unitId)));

        // For admob, NATIVE and NATIVE_LIST, the action becomes "admob`s_native_clicked_in_list",
        // with the unit ID as label.
        trackGoogleAnalyticsEvent("ad_clicked", adName + "`s_" + format.getStringRepresentation() + "_clicked_in_" + position.getStringRepresentation(), unitId);
    }

    /**
     * Goes through getTracker(), which returns this same shared instance. Firebase and Google
     * Analytics are always set up; Quantcast and comScore depend on configuration.
     */
    public void activateAnalytics() {

        final String quantcastKey = SettingsUtils.getQuantcastAPIKey();
        SettingsUtils.ComscoreConfig comscoreConfig = SettingsUtils.getComscoreKey();
        getTracker().setGoogleAnalytics(SettingsUtils.getGoogleAnalyticsId());
        getTracker().setFirebaseAnalytics();

        if (!quantcastKey.isEmpty()) {
            getTracker().setQuantcastKey(quantcastKey);
        }
        if (comscoreConfig != null){
            getTracker().setComScoreAnalytics(comscoreConfig.getC2Code(), comscoreConfig.getSecretCode());
        }

    }

    /**
     * The screen name stays set on the tracker, so later hits from it carry this name too.
     */
    public void trackScreenView(String screenName) {
        if (googleAnalyticsTracker != null) {
            googleAnalyticsTracker.setScreenName(screenName);
            googleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


}
