/*
 * Exercises the home screen's post lists against a stub site: the category tabs, pull-to-refresh,
 * paging at the end of a list, search with its own list, offline loading from the local database,
 * and image sizes taken from the served image. Lists are found through the ViewPager's fragment
 * tags or the search fragment. Their titles are read with the test base's titles helper, and
 * waitFor polls until the background loads settle. Several tests use reflection to reach private
 * fields holding the running load task, the refresh listener or the scroll listeners. The public
 * helpers siteWithNewPost, useSite and list are shared with other tests.
 */
package com.zalverel.fragment;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalverel.SiteTestBase;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.android.amn.R;
import com.zalverel.listener.SearchPostRecyclerScrollListener;
import com.zalverel.object.PostListItem;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListPostFragmentTest extends SiteTestBase {

    /**
     * Title of the extra post that siteWithNewPost adds; other tests expect it at the top of the
     * first tab.
     */
    public static final String NEW_POST = "Ice rink opens";

    @Test
    public void homeTabsListTheirCategoryNewestFirst() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        waitFor(() -> titles(list(home, 0)).size() == 15);
        assertEquals("Harbour plan: first cranes arrive", titles(list(home, 0)).get(0));
        assertTrue(titles(list(home, 0)).contains("A new app to report broken street lamps"));
        RecyclerView.Adapter adapter = list(home, 0).getAdapter();
        // The first row is created and bound by hand so its date, comment count, excerpt and image
        // can be read from its views.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("December 10, 2026", text(row.itemView, R.id.txt_date_art));
        assertEquals("2", text(row.itemView, R.id.text_comments));
        assertTrue(text(row.itemView, R.id.txt_excerpt).startsWith("Two cranes arrived by barge"));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_art).getVisibility());

        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(2).select();
        waitFor(() -> titles(list(home, 2)).size() == 7);
        assertEquals("Citizen scientists count the harbour seals", titles(list(home, 2)).get(0));
        assertEquals("Solar panels on every school roof by 2028", titles(list(home, 2)).get(6));
    }

    @Test
    public void pullToRefreshCancelsTheRunningLoadAndReloadsFromTheStart() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        waitFor(() -> titles(list(home, 0)).size() == 15);
        useSite(siteWithNewPost());
        // Reflection reaches the refresh listener set on the SwipeRefreshLayout and the fragment's
        // running load task.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        Field running = ListPostFragment.class.getDeclaredField("loadMoreItemsThread");
        listener.setAccessible(true);
        running.setAccessible(true);
        // The RecyclerView's parent is the SwipeRefreshLayout that holds the listener.
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(list(home, 0).getParent());

        // Two refreshes in a row: the task started by the first must be cancelled once the second
        // begins.
        pull.onRefresh();
        AsyncTask first = (AsyncTask) running.get(fragment(home, 0));
        pull.onRefresh();
        assertTrue(first.isCancelled());
        // After the reload the new post heads the list and the page still holds fifteen, so one
        // older post drops off the first page.
        waitFor(() -> titles(list(home, 0)).size() == 15 && titles(list(home, 0)).contains(NEW_POST));
        assertEquals(NEW_POST, titles(list(home, 0)).get(0));
        assertEquals(15, titles(list(home, 0)).size());
    }

    @Test
    public void reachingTheEndAppendsTheOlderPostsOnlyOnline() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        waitFor(() -> titles(list(home, 1)).size() == 15);
        RecyclerView news = list(home, 1);
        View loadingMore = fragment(home, 1).getView().findViewById(R.id.loading_more);
        ConnectivityManager manager = context().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after goOffline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        goOffline();
        // Scrolling far past the end while offline must not show the loading-more view.
        news.scrollBy(0, 100000);
        assertEquals(View.GONE, loadingMore.getVisibility());

        // Back online. The short scroll up moves the list off its end, so the next scroll reaches
        // the end again.
        shadowOf(manager).setActiveNetworkInfo(network);
        news.scrollBy(0, -100);
        news.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, loadingMore.getVisibility());
        // The next page of the News tab adds two older posts, for 17 in all.
        waitFor(() -> titles(news).size() == 17);
        assertEquals("Solar panels on every school roof by 2028", titles(news).get(15));
        assertEquals("City council approves new harbour plan", titles(news).get(16));
    }

    @Test
    public void searchListsTheMatchesLoadsMoreAndShowsTheNothingText() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        SearchView search = home.findViewById(R.id.home_search);
        // Submitting a query fills the separate search list; "ferry" matches two posts.
        search.setQuery("ferry", true);
        waitFor(() -> titles(searchList(home)).size() == 2);
        assertEquals("Ferry timetable for the winter season", titles(searchList(home)).get(0));

        search.setQuery("the", true);
        waitFor(() -> titles(searchList(home)).size() == 15);
        // A broad query fills a first page of fifteen, and scrolling to its end loads four more.
        searchList(home).scrollBy(0, 100000);
        waitFor(() -> titles(searchList(home)).size() == 19);

        search.setQuery("zebra", true);
        // The no-result text sits in the search fragment's layout, not in a pager tab.
        TextView nothing = home.findViewById(R.id.home_list).findViewById(R.id.txt_no_result);
        waitFor(() -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.search_no_results), nothing.getText().toString());
    }

    @Test
    public void searchAgainKeepsOneLoadMoreAndAScrollDuringALoadSkipsNoPage() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        ((SearchView) home.findViewById(R.id.home_search)).setQuery("the", true);
        waitFor(() -> titles(searchList(home)).size() == 15);
        // The search fragment lives in R.id.home_list, not in the pager.
        ListPostFragment fragment = (ListPostFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_list);
        Field posts = ListPostFragment.class.getDeclaredField("list_posts");
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        posts.setAccessible(true);
        listeners.setAccessible(true);
        // Loading the current posts again for another term on the same fragment must leave exactly
        // one search scroll listener on the list, as counted below.
        fragment.loadPosts(new ArrayList<>((List<PostListItem>) posts.get(fragment)), "e");
        RecyclerView list = searchList(home);
        assertEquals(1, ((List<?>) listeners.get(list)).stream().filter(l -> l instanceof SearchPostRecyclerScrollListener).count());

        // Down to the end, back a little, and down again while a load may still be running; the
        // list must still reach 20 titles.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> titles(list).size() == 20);
    }

    @Test
    public void offlineTheMenuAndListsComeFromTheDatabase() throws Exception {
        // A dedicated server, so stopping it below leaves the shared site running.
        SiteServer own = SiteServer.start(0, "stubs/site-data.json");
        useSite(own);
        ActivityController<HomepageActivity> first = Robolectric.buildActivity(HomepageActivity.class).setup();
        // Both tabs load once while online, so their posts and the menu are stored in the
        // database.
        waitFor(() -> titles(list(first.get(), 1)).size() == 15 && titles(list(first.get(), 0)).size() == 15);
        first.pause().stop().destroy();
        own.stop();
        goOffline();
        // The stored update time is removed; the next screen writes it again, and the wait below
        // uses that as the sign that settings were handled.
        SettingsUtils.getSettingsPreference(context()).edit().remove("settings_update_time").commit();

        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        waitFor(() -> SettingsUtils.getSettingsPreference(context()).contains("settings_update_time"));
        // The site is down, so the third tab's name can only come from stored data.
        assertEquals("Tech & Science", ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(2).getText().toString());
        waitFor(() -> titles(list(home, 1)).size() == 15 && titles(list(home, 0)).size() == 15);
    }

    @Test
    public void listImagesWithoutSizeGetTheSizeOfTheServedImage() {
        ActivityController<HomepageActivity> first = Robolectric.buildActivity(HomepageActivity.class).setup();
        waitFor(() -> titles(list(first.get(), 0)).size() == 15);
        first.pause().stop().destroy();
        // Post 115 gets a made-up 10×10 size and post 109 a zero size; only the zero size is
        // expected to be replaced by the served image's size.
        PostsTable posts = new PostsTable(context());
        posts.open();
        posts.updateImageSize(115, 10, 10);
        posts.updateImageSize(109, 0, 0);
        posts.close();

        ActivityController<HomepageActivity> home = Robolectric.buildActivity(HomepageActivity.class).setup();
        // counted, not bound: a bound row takes a default image size
        waitFor(() -> list(home.get(), 0) != null && list(home.get(), 0).getAdapter() != null && list(home.get(), 0).getAdapter().getItemCount() == 15);
        // After a pause and resume, post 109 must end up with the 768×576 size of its served
        // image, while post 115 keeps its 10×10.
        home.pause().resume();
        waitFor(() -> stored(109).image_width == 768 && stored(109).image_height == 576);
        // the preload leaves its bitmap to Glide, which hands it to the next load of the same image
        String url = stored(109).image_url.startsWith("/") ? SettingsUtils.getRootUrl() + stored(109).image_url : stored(109).image_url;
        Bitmap[] again = new Bitmap[1];
        // Loading the same image through Glide with the same disk cache strategy must hand back a
        // bitmap that is not recycled.
        Glide.with(context()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                again[0] = bitmap;
            }
        });
        waitFor(() -> again[0] != null);
        assertFalse(again[0].isRecycled());
        assertEquals(10, stored(115).image_width);
    }

    /**
     * Reads one post back from the database through the "allposts" category; throws
     * NoSuchElementException if the id is missing.
     */
    private static PostListItem stored(int postId) {
        PostsCategoriesTable table = new PostsCategoriesTable(context());
        table.open();
        List<PostListItem> items = table.getPostsForFragmentCategorySlug("allposts");
        table.close();
        return items.stream().filter(item -> item.id == postId).findFirst().get();
    }

    /** A stand-in whose data holds one more News post, the newest. */
    public static SiteServer siteWithNewPost() throws Exception {
        // The new post is spliced in by text replacement at each opening of a posts array in the
        // stub, in a temp file deleted when the JVM exits.
        Path file = Files.createTempFile("site-data", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, Files.readString(Paths.get("stubs/site-data.json")).replace("\"posts\": [", "\"posts\": [{\"post_id\": 121, "
                + "\"date\": \"2026-12-12 08:00:00\", \"author\": 1, \"categories\": [\"news\"], \"title\": \"" + NEW_POST + "\", "
                + "\"slug\": \"ice-rink\", \"content\": \"<p>Skates for rent.</p>\"},"));
        return SiteServer.start(0, file.toString());
    }

    public static void useSite(SiteServer other) {
        // Points the app at another server, with the root URL and the plugin API under /ml-api/v1,
        // committed synchronously.
        SettingsUtils.getSettingsPreference(context()).edit().putString(SettingsUtils.ROOT_URL, other.url())
                .putString(SettingsUtils.PLUGIN_URL, other.url() + "/ml-api/v1").commit();
    }

    private static Fragment fragment(FragmentActivity activity, int tab) {
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>"; the
        // result is null until the pager has created that tab.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.homepage_pager + ":" + tab);
    }

    /** The post list of a home tab. */
    public static RecyclerView list(FragmentActivity activity, int tab) {
        return list(fragment(activity, tab));
    }

    public static RecyclerView list(Fragment fragment) {
        // Null while the fragment or its view does not exist yet, so waitFor conditions can poll
        // before the tab is built.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.gridViewArticles);
    }

    private static RecyclerView searchList(FragmentActivity activity) {
        return list(activity.getSupportFragmentManager().findFragmentById(R.id.home_list));
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns null for a view that is not visible, so an assertion on a hidden field fails
        // instead of reading its text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
