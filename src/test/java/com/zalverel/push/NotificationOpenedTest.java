/*
 * Checks what happens when a tapped push notification arrives through the PushBots receiver or the
 * OneSignal SDK: which screen is started, what that screen shows, and which analytics event is
 * logged. Before each test, the static listener lists of both handler classes are emptied and then
 * one home screen is built, so that home screen is the only one that records started activities.
 * The helpers deliver a notification and idle the main looper so the handler has run. The results
 * are then read from the home screen's started intents and from "Event notificationOpened" lines
 * under the FirebaseAnalytics log tag.
 */
package com.zalverel.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.onesignal.OneSignal;
import com.zalverel.SiteTestBase;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.ArticlePagerAdapter;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.android.amn.R;
import com.zalverel.tools.CommonFunctions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationOpenedTest extends SiteTestBase {

    /**
     * Screen the handlers start activities from; each helper reads started intents from its
     * shadow.
     */
    private HomepageActivity home;

    @Before
    public void startHome() throws Exception {
        // home screens other test classes left open stay registered; the app has one
        for (Class<?> handler : new Class<?>[]{OneSignalNotificationOpenedHandler.class, PushBotsNotificationOpenedHandler.class}) {
            // listeners is a static field, so it is read with get(null); it is cleared before the
            // home screen is built so only the new screen gets registered.
            Field listeners = handler.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        }
        home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        final TabLayout tabs = home.findViewById(R.id.home_tabs);
        // Waiting for tabs makes sure the site data has loaded before any notification is
        // delivered.
        waitFor(() -> tabs.getTabCount() > 0);
    }

    @Test
    public void pushBotsNotificationWithAPostIdOpensThePostLoadedFromTheSite() {
        // Post 101 is not stored locally at the start, so the article that shows must have been
        // loaded from the site.
        assertNull(CommonFunctions.getPostFromDB(context(), 101));
        // Robolectric only records the intent the handler started, so the article screen is built
        // from that recorded intent.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, openPushBots("101")).setup().get();
        final ViewPager pager = article.findViewById(R.id.pager);
        // The pager gets its adapter only once the post has been loaded.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("City council approves new harbour plan", ((ArticlePagerAdapter) pager.getAdapter()).getPost(0).title);
        // A list with exactly one entry also fails if the open is logged twice.
        assertEquals(Collections.singletonList("Event notificationOpened Bundle[{post_id=101}]"), openedEvents());
    }

    @Test
    public void postMissingOnTheSiteShowsAToastAndCloses() {
        // The site has no post 999, so the article screen shows a toast and finishes itself.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, openPushBots("999")).setup().get();
        waitFor(article::isFinishing);
        assertEquals(article.getString(R.string.toast_failed_to_open_post_from_notification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneSignalNotificationWithAUrlOpensThatLink() throws Exception {
        String url = site.url() + "/harbour-webcam";
        openOneSignal(new JSONObject().put(OneSignalNotificationOpenedHandler.URL, url));
        // startedBesidesHome drains every recorded intent, so a second browser start or any other
        // screen would make this list longer.
        assertEquals(Collections.singletonList(BrowserActivity.class.getName() + " " + url), startedBesidesHome());
        assertEquals(Collections.singletonList("Event notificationOpened Bundle[{url=" + url + "}]"), openedEvents());
    }

    @Test
    public void oneSignalNotificationWithoutPostOrUrlOnlyTracksTheGenericEvent() throws Exception {
        // With null, the "a" key is never added, so the logged bundle is empty.
        openOneSignal(null);
        assertEquals(Collections.emptyList(), startedBesidesHome());
        assertEquals(Collections.singletonList("Event notificationOpened Bundle[{}]"), openedEvents());
    }

    /** PushBots delivers a tapped notification to the custom handler the app registered. */
    private Intent openPushBots(String postId) {
        Bundle payload = new Bundle();
        // The PushBots payload uses the same post id key constant as the OneSignal handler.
        payload.putString(OneSignalNotificationOpenedHandler.POST_ID, postId);
        context().sendBroadcast(new Intent("com.pushbots.MSG_OPEN")
                .setClass(context(), PushBotsNotificationOpenedHandler.class)
                .putExtra("com.pushbots.MSG_OPEN", payload));
        // Idling runs the broadcast on the main looper, so the receiver has started its screen
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        // If nothing was started, next is null and this line throws instead of asserting.
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The app registers with OneSignal, which then reports the tapped notification. */
    private static void openOneSignal(JSONObject additionalData) throws Exception {
        // The OneSignal app id is set and the SDKs are started before the open is reported.
        NotificationManagerTest.nameOneSignalAppId();
        NotificationManagerTest.startSdks();
        // nanoTime gives every call a different notification id under "i".
        JSONObject custom = new JSONObject().put("i", "n-" + System.nanoTime());
        if (additionalData != null) {
            custom.put("a", additionalData);
        }
        // The custom object is put in as a JSON string, not a nested object, inside a one-element
        // array.
        JSONArray data = new JSONArray().put(new JSONObject().put("custom", custom.toString()).put("alert", "Harbour news"));
        OneSignal.handleNotificationOpen(context(), data, false, custom.getString("i"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens started, leaving out the home screen that the OneSignal SDK itself brings forward. */
    private List<String> startedBesidesHome() {
        List<String> started = new ArrayList<>();
        // Pops intents until none remain, so the queue is empty afterwards.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (!next.getComponent().getClassName().equals(HomepageActivity.class.getName())) {
                // When there is no URL extra, getStringExtra yields null and the entry ends in
                // "null".
                started.add(next.getComponent().getClassName() + " " + next.getStringExtra(WebActivity.EXTRA_URL));
            }
        }
        return started;
    }

    private static List<String> openedEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Only the notificationOpened events are kept, so events such as a post view don't
            // count.
            if (item.msg.startsWith("Event notificationOpened")) {
                events.add(item.msg);
            }
        }
        return events;
    }
}
