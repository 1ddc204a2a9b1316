/*
 * Checks when InterstitialAdsController requests a Google Ad Manager interstitial for a given view
 * interval. Before each test, reflection resets the controller's static counter and the
 * singleton's stored ad. requested() reads that stored ad to see whether one was created. With
 * interval 2, the first article view creates none, and a following page view creates one with the
 * configured unit; a further article view keeps that same object. Interval 0 creates none. With
 * interval 1, the ad's listener logs an ad_clicked analytics event only after onAdLeftApplication.
 */
package com.zalverel.tools.ads;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.tools.ConfiguredSiteTestBase;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class InterstitialAdsControllerTest extends ConfiguredSiteTestBase {

    @Before
    public void noViewsCountedYet() throws Exception {
        // interstitialCounter is static and gGDFSInter lives on the singleton, so both outlive a
        // test. Without this reset, views from an earlier test would shift which view triggers a
        // request.
        field(InterstitialAdsController.class, "interstitialCounter").set(null, 0);
        field(InterstitialAdsController.class, "gGDFSInter").set(InterstitialAdsController.getInstance(), null);
    }

    private static Object requested() throws Exception {
        return field(InterstitialAdsController.class, "gGDFSInter").get(InterstitialAdsController.getInstance());
    }

    private void openArticleWithInterval(int interval) throws Exception {
        useSiteWithConfig("advertising_platform", "gdfp", "android_interstitial_unit_id", "inter-unit", "android_interstitial_interval", interval);
        loadSettings();
        Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 105)).setup();
    }

    @Test
    public void everySecondArticleOrPageViewRequestsThePlatformsInterstitial() throws Exception {
        openArticleWithInterval(2);
        assertNull(requested());
        Robolectric.buildActivity(PageActivity.class, new Intent().putExtra(PageActivity.EXTRA_ID, 40)).setup();
        Object interstitial = requested();
        assertEquals("inter-unit", ((PublisherInterstitialAd) interstitial).getAdUnitId());
        Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 104)).setup();
        // assertSame checks identity, so the third view must not replace the ad created on the
        // second.
        assertSame(interstitial, requested());
    }

    @Test
    public void intervalZeroNeverRequestsOne() throws Exception {
        openArticleWithInterval(0);
        assertNull(requested());
    }

    @Test
    public void aShownInterstitialCountsAsClickedOnlyWhenTapped() throws Exception {
        openArticleWithInterval(1);
        AdListener listener = ((PublisherInterstitialAd) requested()).getAdListener();
        listener.onAdLoaded();
        // ShadowLog captures Log output, so the event text under the FirebaseAnalytics tag shows
        // whether the click was logged. A loaded ad alone must not log it.
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("Event ad_clicked"));
        listener.onAdLeftApplication();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("Event ad_clicked"));
    }
}
