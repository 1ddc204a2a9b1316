/*
 * Checks which analytics services the shared events tracker starts from the site config, and which
 * events reach them. Before each test the static sharedTracker is cleared, so getTracker builds a
 * new tracker from that test's config. held reads the tracker's private fields by reflection. The
 * results are read from ShadowLog tags for Firebase, Quantcast, comScore and the tracker itself.
 */
package com.zalverel.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.quantcast.measurement.service.QuantcastClient;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.CategoryActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.push.PushBotsNotificationOpenedHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTrackerTest extends ConfiguredSiteTestBase {

    @Before
    public void newTracker() throws Exception {
        // Static field, so the target is null; the next getTracker call builds a new tracker.
        field(EventsTracker.class, "sharedTracker").set(null, null);
    }

    private static Object held(String name) {
        try {
            // Reads a private instance field of the tracker that getTracker returns.
            return field(EventsTracker.class, name).get(EventsTracker.getTracker());
        } catch (ReflectiveOperationException e) {
            // An unchecked error, so the helper can be used inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    private static String logs(String tag) {
        // The log list is joined into one string, so contains matches any part of any message.
        return ShadowLog.getLogsForTag(tag).toString();
    }

    private static void openPage() {
        Robolectric.buildActivity(PageActivity.class, new Intent().putExtra(PageActivity.EXTRA_ID, 40)).setup();
        // The page event being logged shows the page screen has finished loading.
        waitFor(() -> logs("FirebaseAnalytics").contains("Event page"));
    }

    @Test
    public void settingsLoadStartsTheConfiguredServicesAndOpenedPostsAndFavouritesReachThem() throws Exception {
        // Arguments are key/value pairs; this sets Google Analytics, Quantcast and both comScore
        // keys.
        useSiteWithConfig("google-tracking-id", "UA-7-1", "quantcast_api_key", "qc-7", "comscore_c2", "c2-7", "comscore_secret", "secret-7");
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // the tabs come once the whole config is stored and every configured service started
        waitFor(() -> held("googleAnalyticsTracker") != null && ((TabLayout) home.findViewById(R.id.home_tabs)).getTabCount() > 0);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 105)).setup().get();
        waitFor(() -> logs("FirebaseAnalytics").contains("Event post Bundle[{post=Market square reopens after renovation}]"));
        shadowOf(article).clickMenuItem(R.id.action_favorite);

        Tracker ga = (Tracker) held("googleAnalyticsTracker");
        // The Google Analytics tracker holds the configured tracking id under &tid, and the post's
        // path as the screen name under &cd.
        assertEquals("UA-7-1", ga.get("&tid"));
        assertTrue(ga.get("&cd").endsWith("/2026/10/market-square-reopens/"));
        assertTrue(logs("events_tracker").contains("favorite (ON)") && logs("FirebaseAnalytics").contains("Event favorite"));
        assertTrue(logs("Quantcast").contains("Event post") && logs("Quantcast").contains("Event favorite"));
        // comScore lines are prefixed by the configured c2 value and carry the event as
        // ns_category.
        assertTrue(logs("comScore").contains("c2-7: {ns_category=post}") && logs("comScore").contains("c2-7: {ns_category=favorite}"));
    }

    @Test
    public void pageOpensPushOpensAndAdClicksReachAnalytics() throws Exception {
        useSiteWithConfig("google-tracking-id", "UA-7-2", "advertising_platform", "admob", "android_phone_banner_unit_id", "banner-unit",
                "android_banner_position", "top");
        loadSettings();
        openPage();

        Bundle push = new Bundle();
        push.putString("post_id", "105");
        // onReceive is called directly instead of sending a broadcast, so the event is logged
        // before the assertion below.
        new PushBotsNotificationOpenedHandler().onReceive(context(), new Intent("com.pushbots.MSG_OPEN").putExtra("com.pushbots.MSG_OPEN", push));
        assertTrue(logs("FirebaseAnalytics").contains("Event notificationOpened Bundle[{post_id=105}]"));

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra(CategoryActivity.EXTRA_SLUG, "news")).setup().get();
        ((AdView) ((ViewGroup) category.findViewById(R.id.top_ad)).getChildAt(0)).getAdListener().onAdOpened();
        assertTrue(logs("FirebaseAnalytics").contains("unit_id=banner-unit"));
        // The label is built from the ad platform, the banner type, the screen and the configured
        // position.
        assertTrue(logs("events_tracker").contains("ad_clicked (admob`s_banner_clicked_in_homepage_top)"));
    }

    @Test
    public void unconfiguredServicesAreLeftAlone() throws Exception {
        QuantcastClient.enableLogging(true);
        // Quantcast is started here with no keys, so its log is on but the site config never gives
        // it a key.
        QuantcastClient.startQuantcast(BaseApplication.getInstance(), null, null, null);
        // Only c2 is set, with no comscore_secret, so comScore must not be started.
        useSiteWithConfig("comscore_c2", "c2-half");
        loadSettings();
        openPage();

        assertFalse(logs("Quantcast").contains("Event page"));
        assertFalse(logs("comScore").contains("c2-half"));
        // The config never names Facebook, so no Facebook tracker is created.
        assertNull(held("facebookTracker"));
    }
}
