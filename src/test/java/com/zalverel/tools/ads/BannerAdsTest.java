/*
 * Builds screens under site configs that name an advertising platform and a banner unit, then
 * checks which banner view the app places. categoryTopAd sets a top banner for a given platform
 * and loads the settings. It then builds CategoryActivity for "news" and returns its top_ad
 * container. Tests cast that container's first child to each platform's banner class and compare
 * unit ids. Facebook and MoPub containers end up GONE, and "NONE" leaves the container empty. The
 * article test checks native ads placed both above and below, with the banner at the bottom.
 */
package com.zalverel.tools.ads;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.MoPubView;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.CategoryActivity;
import com.zalverel.android.amn.R;
import com.zalverel.tools.ConfiguredSiteTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BannerAdsTest extends ConfiguredSiteTestBase {

    /**
     * The config is set and loaded before the activity is built, so the screen is created under
     * this platform's settings. Each call builds a new activity, so one test can compare several
     * platforms.
     */
    private ViewGroup categoryTopAd(String platform) throws Exception {
        useSiteWithConfig("advertising_platform", platform, "android_phone_banner_unit_id", "banner-unit", "android_banner_position", "top");
        loadSettings();
        return Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra(CategoryActivity.EXTRA_SLUG, "news"))
                .setup().get().findViewById(R.id.top_ad);
    }

    @Test
    public void categoryScreenPlacesTheBannerAndHidesItWhenItFailsToLoad() throws Exception {
        ViewGroup top = categoryTopAd("facebook");
        assertEquals("banner-unit", ((com.facebook.ads.AdView) top.getChildAt(0)).getPlacementId());
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void eachPlatformPlacesItsOwnBannerAndNoPlatformNothing() throws Exception {
        assertEquals("banner-unit", ((AdView) categoryTopAd("admob").getChildAt(0)).getAdUnitId());
        assertEquals("banner-unit", ((PublisherAdView) categoryTopAd("gdfp").getChildAt(0)).getAdUnitId());
        ViewGroup mopub = categoryTopAd("mopub");
        assertEquals("banner-unit", ((MoPubView) mopub.getChildAt(0)).getAdUnitId());
        assertEquals(View.GONE, mopub.getVisibility());
        assertEquals(0, categoryTopAd("NONE").getChildCount());
    }

    @Test
    public void articlePlacesTheNativeAdsAndTheBanner() throws Exception {
        // Position "both" must put a native ad container in top_ad and bottom_ad. The banner still
        // goes to the separate bottom_ad_banner slot.
        useSiteWithConfig("advertising_platform", "facebook", "android_phone_banner_unit_id", "banner-unit", "android_banner_position", "bottom",
                "android_native_ad_article_unit_id", "native-unit", "android_native_ad_article_position", "both");
        loadSettings();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 105)).setup().get();
        // The bottom banner slot may not exist right after setup, so the test waits for it before
        // checking any of the three slots.
        waitFor(() -> article.findViewById(R.id.bottom_ad_banner) != null);
        assertNotNull(article.findViewById(R.id.top_ad).findViewById(R.id.fb_native_ad_container));
        assertNotNull(article.findViewById(R.id.bottom_ad).findViewById(R.id.fb_native_ad_container));
        assertTrue(((ViewGroup) article.findViewById(R.id.bottom_ad_banner)).getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
