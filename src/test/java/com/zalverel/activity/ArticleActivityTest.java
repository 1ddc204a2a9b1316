/*
 * Robolectric tests of the article screen against the site server started by SiteTestBase. They
 * cover opening articles from the home list, paging within a category, retrying and caching
 * content, favourites, sharing, full-screen video, file choosing and the rating prompt. Most tests
 * use open, which starts ArticleActivity for a post id and waits for its HTML. waitFor runs the
 * main looper until background loading meets a condition. The static helpers read the toolbar and
 * drawer menus and the web view of the current page.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalverel.SiteTestBase;
import com.zalverel.android.amn.R;
import com.zalverel.object.Post;
import com.zalverel.sqlite.*;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.MLWebView;
import com.zalverel.views.MLWebViewWithLoading;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.zalverel.fragment.ListPostFragmentTest.list;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ArticleActivityTest extends SiteTestBase {

    @Before
    public void noFavourites() {
        FavoritesTable favourites = new FavoritesTable(context());
        favourites.open();
        List<Integer> ids = favourites.getAllFav();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            favourites.removeFav(ids.get(i));
        }
        favourites.close();
    }

    @Test
    public void tappedRowOpensItsArticleAndSwipeLoadsTheNextOfTheCategory() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // both tabs have stored their posts and the first row is laid out
        waitFor(() -> titles(list(home, 1)).size() == 15 && titles(list(home, 0)).size() == 15 && list(home, 0).getChildCount() > 0);
        // a post stored again, as an opened article does, keeps its place in the category
        PostsTable posts = new PostsTable(context());
        // Post 119 is read back and stored again before the tap; the first row of the first tab
        // must still open post 120 afterwards.
        posts.open();
        posts.insertPostWithCheck(CommonFunctions.getPostFromDB(context(), 119), null);
        posts.close();
        RecyclerView list = list(home, 0);
        // The tap goes through the list's own touch dispatch, and the started intent must carry
        // the post id.
        tap(list, list.getChildAt(0));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(120, intent.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        waitFor(() -> shows(activity, "Harbour plan: first cranes arrive"));
        ViewPager pager = activity.findViewById(R.id.pager);
        // Moving one page to the right must load the next post of the same category; the article
        // opened from the list sits on page 0.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> shows(activity, "Road works on Main Street until January"));
    }

    @Test
    public void unknownPostShowsTheFailedToastAndCloses() {
        // Loading post 999 fails; waiting for isFinishing lets the background request end before
        // the toast is read.
        ArticleActivity activity = start(999);
        waitFor(activity::isFinishing);
        assertEquals("The post could not be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryReloadsTheFullContentAndCachesItOfflineItWarns() {
        ArticleActivity activity = open(120);
        MLWebView web = webView(activity);
        View retry = web.getRootView().findViewById(R.id.btn_retry_connection);
        retry.performClick();
        // The reload counts as done once the web view's last loadDataWithBaseURL used the site's
        // root URL as base, so relative links in the article resolve against the site.
        waitFor(() -> SettingsUtils.getRootUrl().equals(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl));
        assertTrue(html(activity).contains("first cranes arrive"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        CacheTable cache = new CacheTable(context());
        cache.open();
        // The cache write runs in the background, so the test waits for its row before reading the
        // content.
        waitFor(() -> cache.checkIfInTable(CacheTable.PostType, 120));
        assertTrue(cache.getContent(CacheTable.PostType, 120).contains("first cranes arrive"));
        cache.close();

        // Offline, the same retry must show the no-connection toast.
        goOffline();
        retry.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starAddsAndRemovesFavouritesListedNewestFirstAlsoOffline() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // The home screen is built first and waited on until its drawer offers Favorites, which
        // favourites() later taps.
        waitFor(() -> drawerItem(home, "Favorites") != null);
        ArticleActivity older = open(101);
        star(older);
        ArticleActivity activity = open(120);
        star(activity);
        goOffline();
        // Going offline first shows that the favourites list comes from local storage; post 120,
        // starred last, is listed first.
        assertEquals(Arrays.asList("Harbour plan: first cranes arrive", "City council approves new harbour plan"), titles(favourites(home).findViewById(R.id.gridViewArticles)));
        // Starring again removes each post, and with none left the list shows its empty message.
        star(activity);
        star(older);
        TextView empty = favourites(home).findViewById(R.id.txt_no_result);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No favorites yet", empty.getText().toString());
    }

    @Test
    public void starringAStickyPostKeepsItSticky() {
        open(120);
        Post post = CommonFunctions.getPostFromDB(context(), 120);
        // The stored copy of post 120 is marked sticky and saved again before the article is
        // reopened and starred.
        post.sticky = true;
        PostsTable posts = new PostsTable(context());
        posts.open();
        posts.insertPostWithCheck(post, null);
        posts.close();
        star(open(120));
        // Index 0 is the only favourite, since each test starts with none.
        assertTrue(CommonFunctions.getFavorites(context()).get(0).sticky);
    }

    @Test
    public void starIsHiddenWhenTheSiteTurnsFavouritesOff() {
        // The preference is set before open, so the toolbar menu built for this article already
        // sees it.
        SettingsUtils.getSettingsPreference(context()).edit().putBoolean("show_favorites", false).commit();
        assertFalse(menu(open(120)).findItem(R.id.action_favorite).isVisible());
    }

    @Test
    public void shareButtonOffersTheTitleAndPermalink() {
        ArticleActivity activity = open(120);
        // The share item uses an action view, so its inner button is clicked rather than the menu
        // item.
        menu(activity).findItem(R.id.action_share).getActionView().findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a colon, a line break and the post's permalink on the
        // site.
        assertEquals("Harbour plan: first cranes arrive:\n" + site.url() + "/2026/12/harbour-plan-first-cranes-arrive/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backLeavesFullScreenVideoAndShowsTheArticleAgain() {
        ArticleActivity activity = open(106);
        MLWebView web = webView(activity);
        View video = new FrameLayout(activity);
        boolean[] hidden = {false};
        // The runnable passed as the callback records whether the activity tells the page to leave
        // full screen.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // While in full screen, the video view sits in the content frame and the web view is gone.
        assertSame(activity.findViewById(android.R.id.content), video.getParent());
        assertEquals(View.GONE, web.getVisibility());
        // The first back only leaves full screen; the activity finishes only on the second.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserInAnArticleIsHandedToTheActivity() {
        ArticleActivity activity = open(120);
        MLWebView web = webView(activity);
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // True means the chrome client took charge of the callback; the lambda ignores the result,
        // since no picker returns here.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        }));
        // The very intent from createIntent must be the one started for a result, not a copy.
        assertSame(pick, shadowOf(activity).getNextStartedActivityForResult().intent);
    }

    @Test
    public void ratingPromptShowsOnceTheLaunchAndDayMinimumsAreMet() {
        // Ten launches with no time passed must not prompt.
        for (int i = 1; i <= 10; i++) {
            Robolectric.buildActivity(ArticleActivity.class).create();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // a week passes
        context().getSharedPreferences("RateMeMaybe", 0).edit().putLong("first_launch", System.currentTimeMillis() - 7 * 86400000L).commit();
        // With the first launch moved back seven days (7 × 86,400,000 ms), the eleventh launch
        // shows the prompt.
        Robolectric.buildActivity(ArticleActivity.class).create();
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void noRatingPromptWhenTheSiteTurnsItOff() {
        SettingsUtils.getSettingsPreference(context()).edit().putBoolean("show_rating_prompt", false).commit();
        // A first launch of 0 lies far in the past, so only the site setting can keep the prompt
        // away over these ten launches.
        context().getSharedPreferences("RateMeMaybe", 0).edit().putLong("first_launch", 0).commit();
        for (int i = 0; i < 10; i++) {
            Robolectric.buildActivity(ArticleActivity.class).create();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static Menu menu(Activity activity) {
        // The toolbar's menu holds the article actions, such as favourite and share.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static MenuItem drawerItem(Activity activity, String title) {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            // contentEquals compares the title CharSequence by its characters; null is returned
            // while the drawer has no such item, which lets callers wait on it.
            if (title.contentEquals(drawer.getItem(i).getTitle())) {
                return drawer.getItem(i);
            }
        }
        return null;
    }

    /** Taps the drawer's Favorites item and opens the screen it starts. */
    static View favourites(Activity activity) {
        MenuItem item = drawerItem(activity, "Favorites");
        ((MenuBuilder) ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu()).performItemAction(item, 0);
        // Robolectric only records the started intent, so a HomepageActivity is built by hand from
        // a copy of it.
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, new Intent(shadowOf(activity).getNextStartedActivity())).setup().get();
        return home.findViewById(R.id.home_list);
    }

    static ArticleActivity start(int id) {
        // start returns as soon as the activity is set up, while open below also waits for the
        // page HTML.
        Intent intent = new Intent(context(), ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, id);
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    public static ArticleActivity open(int id) {
        ArticleActivity activity = start(id);
        // The HTML arrives after background loading, so open returns only once the web view has
        // data.
        waitFor(() -> html(activity) != null);
        return activity;
    }

    static void star(ArticleActivity activity) {
        // The favourite action toggles, so a second call on the same article removes the
        // favourite.
        menu(activity).performIdentifierAction(R.id.action_favorite, 0);
    }

    static void tap(View parent, View child) {
        // Five pixels inside the child's top-left corner, in the parent's coordinates, since
        // getLeft and getTop are relative to it.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point, well short of a long press, so a gesture
        // detector sees a single tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The web view of the article the pager shows; null while the pager has no adapter or the page no view. */
    public static MLWebView webView(ArticleActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        if (pager.getAdapter() == null) {
            return null;
        }
        // getItem gives the page's fragment, whose view is null until it has been created.
        View view = ((ArticlePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return view == null ? null : ((MLWebViewWithLoading) view.findViewById(R.id.txt_descr_art)).getWebView();
    }

    static String html(ArticleActivity activity) {
        MLWebView web = webView(activity);
        // The data of the last loadDataWithBaseURL call, or null before the page has loaded any.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Whether the page the pager shows holds the article of this title. */
    static boolean shows(ArticleActivity activity, String title) {
        String html = html(activity);
        // Matches the exact h1 heading, so a title only mentioned in the body does not count.
        return html != null && html.contains("<h1>" + title + "</h1>");
    }
}
