/*
 * Checks how a Google Play subscription changes which ads the app shows. Two site servers are
 * started once for the whole class from the site data file, with subscriptions and AdMob list ads
 * on. They differ only in whether interstitials and list ads stay for subscribers. Before each
 * test, purchases are cleared and the app is pointed at the plain paywall site with its config
 * loaded; a test may then add a purchase and call expect. expect opens the home screen, an article
 * and a page, and asserts the list ads, the Subscribe action and the interstitial requests.
 * Because menus and delayed work need time to pass, waitWithClock and settle move the main looper
 * clock.
 */
package com.zalverel.subscription;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalverel.SiteTestBase;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SubscriptionActivity;
import com.zalverel.android.amn.R;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.SettingsUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BillingManagerTest extends SiteTestBase {

    /**
     * Only a purchase with this product id counts; purchaseOfAnotherSkuDoesNotCount buys another
     * product and still sees every ad.
     */
    private static final String SKU = "harbourtown.monthly";

    /**
     * Shared by all tests; both are started in startPaywallSites and stopped in stopPaywallSites.
     */
    private static SiteServer paywall;
    private static SiteServer paywallWithAdsForSubscribers;

    /** Google Play without billing: the connection fails. */
    @Implements(BillingClient.class)
    public static class UnavailableBilling {
        @Implementation
        protected void startConnection(final BillingClientStateListener listener) {
            // The failure is posted to the main looper rather than reported inside
            // startConnection, so the app gets it later, as from a real connection.
            new Handler(Looper.getMainLooper()).post(() -> listener.onBillingSetupFinished(BillingClient.BillingResponse.SERVICE_DISCONNECTED));
        }
    }

    @BeforeClass
    public static void startPaywallSites() throws Exception {
        paywall = site(false);
        paywallWithAdsForSubscribers = site(true);
    }

    @AfterClass
    public static void stopPaywallSites() {
        paywall.stop();
        paywallWithAdsForSubscribers.stop();
    }

    @Before
    public void unpaidOnThePaywallSite() {
        // Drops purchases added by an earlier test, so each test starts unpaid.
        BillingClient.clearPurchasesForTest();
        use(paywall);
    }

    @Test
    public void unpaidKeepsAdsAndTheSubscribeActionOpensTheSubscriptionScreen() throws Exception {
        // Unpaid: list ads wrapped, Subscribe shown, and both the article and the page ask for an
        // interstitial.
        ArticleActivity article = expect(true, true, true, true);
        Button button = (Button) subscribeAction(article).getActionView();
        // The button text comes from app_subscriptions_subscribe_link_text in the site config.
        assertEquals("Go ad-free", button.getText().toString());
        button.performClick();
        Intent started = shadowOf(article).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());

        // the stand-in's purchase flow buys nothing, so the screen stays
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, started).setup().get();
        // Settling lets the billing setup finish before the button is clicked.
        settle();
        subscription.findViewById(R.id.subscription_button).performClick();
        settle();
        assertFalse(subscription.isFinishing());
    }

    @Test
    public void purchaseOfTheSkuStoresItsOrderIdAndHidesAds() throws Exception {
        buy(SKU, "GPA.3344-1");
        expect(false, false, false, false);
        // The order id is saved as a one-element string set under subscription_order_ids in
        // MyPreferences.
        assertEquals(Collections.singleton("GPA.3344-1"),
                context().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getStringSet("subscription_order_ids", null));
    }

    @Test
    public void showFlagsKeepAdsForSubscribers() throws Exception {
        use(paywallWithAdsForSubscribers);
        buy(SKU, "GPA.3344-2");
        // With both show flags on, list ads and interstitials stay, but Subscribe is hidden
        // because the reader has already subscribed.
        expect(true, false, true, true);
    }

    @Test
    public void purchaseOfAnotherSkuDoesNotCount() throws Exception {
        buy("harbourtown.yearly", "GPA.3344-3");
        expect(true, true, true, true);
    }

    @Test
    @Config(shadows = UnavailableBilling.class, instrumentedPackages = "com.android.billingclient.api")
    public void billingUnavailableShowsTheInterstitialAndKeepsAds() throws Exception {
        // When the connection fails, ads stay but Subscribe is hidden, since nothing can be
        // bought.
        expect(true, false, true, true);
    }

    /** Opens home, the newest post (as a list tap) and "About us" (as the drawer): list ads, Subscribe, interstitials asked. */
    private static ArticleActivity expect(boolean listAds, boolean subscribe, boolean articleInterstitial, boolean pageInterstitial) throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.homepage_pager);
        // The list has titles only once the posts have loaded and its adapter is in place.
        waitFor(() -> !titles(pager.findViewById(R.id.gridViewArticles)).isEmpty());
        RecyclerView.Adapter list = ((RecyclerView) pager.findViewById(R.id.gridViewArticles)).getAdapter();
        // The list has ads exactly when its adapter is the AdMob wrapper.
        assertEquals(listAds, list instanceof AdmobRecyclerAdapterWrapper);

        // The counter is taken before the article opens, so the later comparison shows whether
        // this screen asked for an interstitial.
        int interstitials = interstitials();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, new Intent(context(), ArticleActivity.class)
                .putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 120).putExtra(ArticleActivity.EXTRA_CATEGORY_SLUG, "allposts")).setup().get();
        MenuItem action = subscribeAction(article);
        // Waiting only makes sense for a visible item; for an item expected hidden, settle gives
        // the app time and the assert below checks both cases.
        if (subscribe) {
            waitWithClock(action::isVisible);
        }
        settle();
        assertEquals(subscribe, action.isVisible());
        assertEquals(articleInterstitial, interstitials() > interstitials);

        interstitials = interstitials();
        Robolectric.buildActivity(PageActivity.class, new Intent(context(), PageActivity.class).putExtra(PageActivity.EXTRA_ID, 40)).setup();
        settle();
        assertEquals(pageInterstitial, interstitials() > interstitials);
        return article;
    }

    private static SiteServer site(boolean adsForSubscribers) throws Exception {
        // The whole data file is parsed, changed in its config object, and written back to a temp
        // file that the new server serves.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/site-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject config = data.getAsJsonObject("config");
        config.addProperty("app_subscription_enabled", true);
        config.addProperty("app_subscriptions_subscribe_link_text", "Go ad-free");
        config.addProperty("advertising_platform", "admob");
        config.addProperty("android_native_ad_unit_id", "list-unit");
        config.addProperty("android_native_ad_type", "small");
        config.addProperty("android_native_ad_interval", 5);
        // These two flags are the only difference between the two servers.
        config.addProperty("android_interstitial_app_subscription_show", adsForSubscribers);
        config.addProperty("android_native_ad_app_subscription_show", adsForSubscribers);
        File file = File.createTempFile("site", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return SiteServer.start(0, file.getPath());
    }

    /** The app on the site with its config loaded, as after an earlier start (the stored lists outlive a test). */
    private static void use(SiteServer site) {
        // commit writes at once, so getSettings below already sees the new URLs.
        SettingsUtils.getSettingsPreference(context()).edit()
                .putString(SettingsUtils.ROOT_URL, site.url())
                .putString(SettingsUtils.PLUGIN_URL, site.url() + "/ml-api/v1")
                .commit();
        // Loads and stores the site's config, as an earlier start of the app would have.
        CommonFunctions.getSettings(context());
    }

    private static void buy(String sku, String orderId) throws Exception {
        // A purchase whose JSON holds only orderId and productId, filed under subscriptions.
        BillingClient.addPurchaseForTest(BillingClient.SkuType.SUBS, new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\"}", "signature"));
    }

    private static MenuItem subscribeAction(ArticleActivity article) {
        Toolbar toolbar = article.findViewById(R.id.toolbar);
        // The subscription item exists only after the toolbar menu has been built.
        waitWithClock(() -> toolbar.getMenu().findItem(R.id.action_subscription) != null);
        return toolbar.getMenu().findItem(R.id.action_subscription);
    }

    /** How often a screen has asked for an interstitial (none fills under test). */
    private static int interstitials() throws Exception {
        // interstitialCounter is static, hence getInt(null).
        Field counter = InterstitialAdsController.class.getDeclaredField("interstitialCounter");
        counter.setAccessible(true);
        return counter.getInt(null);
    }

    /** Like waitFor, with the main looper clock moving, as toolbar menus are built on animation frames. */
    private static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check first moves the looper clock 20 ms and runs what became due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static void settle() {
        // 20 steps of 50 ms move the main looper clock one second, running any tasks posted or
        // delayed within that second.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
