/*
 * Checks the navigation drawer that several screens share. After loadSite stores the site menu,
 * each screen type should show the same titles in the same order. Each item should start the
 * screen, page, mail intent or browser its title names. drawer reads the titles from the
 * NavigationView menu. tap finds an item's index by title and fires it through
 * MenuBuilder.performItemAction, then returns the intent the screen started. Utils.menu is a
 * static cache, so tests set it to null to force a rebuild from storage.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;

import com.zalverel.SiteTestBase;
import com.zalverel.android.amn.R;
import com.zalverel.views.MLWebViewWithLoading;
import com.zalverel.object.Page;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DrawerFragmentActivityTest extends SiteTestBase {

    private static List<String> drawer(Activity screen) {
        MenuBuilder menu = (MenuBuilder) ((NavigationView) screen.findViewById(R.id.navigationView)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    /** Selects the item as its drawer row does; returns the screen the app starts. */
    private static Intent tap(Activity screen, String title) {
        MenuBuilder menu = (MenuBuilder) ((NavigationView) screen.findViewById(R.id.navigationView)).getMenu();
        // The title must exist in the drawer, because indexOf gives -1 for an unknown title.
        menu.performItemAction(menu.getItem(drawer(screen).indexOf(title)), 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // setClass sets the intent's target, so intents built empty or returned by tap can be
        // started as the given type.
        return Robolectric.buildActivity(type, intent.setClass(context(), type)).setup().get();
    }

    @Test
    public void everyDrawerScreenShowsTheStoredMenu() {
        CommentActivityTest.loadSite();
        Utils.menu = null; // as after a restart: the first drawer screen builds it from the stored menu
        // Besides categories, the expected list holds pages, favorites, contact, settings and a
        // link entry, in stored order.
        List<String> menu = Arrays.asList("Home", "News", "Tech & Science", "About us", "Privacy policy",
                "Favorites", "Contact us", "Settings", "The harbour plan");
        assertEquals(menu, drawer(start(CategoryActivity.class, new Intent().putExtra(CategoryActivity.EXTRA_SLUG, "news"))));
        assertEquals(menu, drawer(PageActivityTest.open(40)));
        assertEquals(menu, drawer(start(ArticleActivity.class, new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 120))));
        // The comment screen is opened only after the article screen has stored post 120 locally.
        waitFor(() -> CommonFunctions.getPostFromDB(context(), 120) != null);
        assertEquals(menu, drawer(start(CommentActivity.class, new Intent().putExtra("post", 120))));
        assertEquals(menu, drawer(start(HomepageActivity.class, new Intent())));
    }

    @Test
    public void eachDrawerItemOpensWhatItNames() {
        CommentActivityTest.loadSite();
        Activity screen = PageActivityTest.open(42);
        assertEquals(HomepageActivity.class.getName(), tap(screen, "Home").getComponent().getClassName());
        Intent category = tap(screen, "News");
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("news", category.getStringExtra(CategoryActivity.EXTRA_SLUG));
        // A page item carries its page id in EXTRA_ID. The default of 0 makes a missing extra fail
        // the check.
        assertEquals(40, tap(screen, "About us").getIntExtra(PageActivity.EXTRA_ID, 0));
        Intent mail = tap(screen, "Contact us");
        // Contact us builds a SENDTO intent with a mailto address instead of starting an app
        // screen.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:newsroom@example.org", mail.getDataString());
        assertEquals(PushSettingsActivity.class.getName(), tap(screen, "Settings").getComponent().getClassName());

        // The link item opens BrowserActivity, which loads the linked post's URL into its web
        // view.
        Activity browser = start(BrowserActivity.class, tap(screen, "The harbour plan"));
        assertEquals(site.url() + "/2026/09/city-council-approves-new-harbour-plan/",
                shadowOf(((MLWebViewWithLoading) browser.findViewById(R.id.web_view)).getWebView()).getLastLoadedUrl());
        Activity favorites = start(HomepageActivity.class, tap(screen, "Favorites"));
        // Favorites reuses the home screen, which then shows one list and hides the tabs.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.home_list).getVisibility());
        assertEquals(View.GONE, favorites.findViewById(R.id.home_tabs).getVisibility());
    }

    @Test
    public void logoutItemLogsTheReaderOut() {
        CommentActivityTest.loadSite();
        // the item the menu download stores when subscriptions are on, and a reader who logged in
        PagesTable pages = new PagesTable(context());
        pages.open();
        pages.insertItem(new Page(Page.PAGE_ID_LOGOUT, context().getString(R.string.action_logout), Page.POST_FIELDS.LIST_TYPE_MENU));
        pages.close();
        // A stored subscription profile gives the logout something to clear.
        new MySharedPreferences(context()).setSubscriptionProfile("reader", "harbour-2026");
        // This reset makes the next drawer build include the logout row inserted above.
        Utils.menu = null;
        try {
            start(HomepageActivity.class, tap(PageActivityTest.open(42), "Log out"));
            assertEquals("", new MySharedPreferences(context()).getSubscriptionUsername());
            assertEquals(context().getString(R.string.logged_out), ShadowToast.getTextOfLatestToast());
        } finally {
            // The cache is reset again so the logout row built here does not carry into later
            // tests through the static field.
            Utils.menu = null;
        }
    }
}
