/*
 * Checks the task that downloads a site's menu, pages, config and posts into SQLite tables and the
 * settings preferences. The cases are a full home load, a config with a key removed, an
 * unreachable plugin URL, an untitled page, counting past a page offset and reading dates in the
 * site time zone. The tests use served copies of the site data file and the loadSettings helper
 * from the base class.
 */
package com.zalverel.tasks;

import android.support.design.widget.TabLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.android.amn.R;
import com.zalverel.fragment.ListPostFragmentTest;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.Page;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ConfiguredSiteTestBase;
import com.zalverel.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataLoadingTaskTest extends ConfiguredSiteTestBase {

    @Test
    public void homeStoresTheSiteMenuAndConfig() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // Three tabs appear once the menu has been stored, one for each stored category.
        waitFor(() -> ((TabLayout) home.findViewById(R.id.home_tabs)).getTabCount() == 3);

        CategoriesTable categories = new CategoriesTable(context());
        categories.open();
        List<String> slugs = categories.getAll().stream().map(Category::getSlug).collect(Collectors.toList());
        categories.close();
        // The categories are stored in site order, with allposts first.
        assertEquals(Arrays.asList("allposts", "news", "tech-science"), slugs);
        PagesTable pages = new PagesTable(context());
        pages.open();
        List<String> titles = pages.getByType(Page.POST_FIELDS.LIST_TYPE_MENU).stream().map(Page::getTitle).collect(Collectors.toList());
        pages.close();
        // containsAll checks only that these pages are present, not their order or what else is
        // there.
        assertTrue(titles.containsAll(Arrays.asList("About us", "Privacy policy")));
        assertEquals("wordpress", SettingsUtils.getSettingsPreference(context()).getString("comments_system", null));
        assertEquals("extended", SettingsUtils.getSettingsPreference(context()).getString("list_format", null));
    }

    @Test
    public void configWithoutASubscriptionTextStillStoresTheSettingsAfterIt() throws Exception {
        // A null value removes app_subscription_logo from the config; the banner flag set after it
        // must still be stored.
        useSiteWithConfig("app_subscription_logo", null, "android_phone_banner_app_subscription_show", true);
        loadSettings();
        assertTrue(CommonFunctions.isShowNotTabletBannerAdsInArticle());
    }

    @Test
    public void anUnreachableSiteLeavesSettingsUnloadedAndEndsThePostDownload() throws Exception {
        // The plugin URL points at a path the site doesn't serve, so every settings request fails.
        SettingsUtils.getSettingsPreference(context()).edit().putString(SettingsUtils.PLUGIN_URL, site.url() + "/missing").commit();
        loadSettings();
        assertFalse(CommonFunctions.areSettingsLoaded());

        // A one-element array lets the callback lambda change the flag.
        final boolean[] loaded = {false};
        new DataLoadingTask(DataLoadingTask.LoadingType.POSTS, () -> loaded[0] = true).execute();
        waitFor(() -> loaded[0]);
        // Even after the failed load, the task must reset the shared downloading flag.
        assertFalse(CommonFunctions.downloading);
    }

    @Test
    public void storedPostsAreCountedFromALaterPageToo() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // 15 posts are shown once the home list has loaded.
        waitFor(() -> titles(ListPostFragmentTest.list(home, 0)).size() == 15);

        // With 15 stored posts and 10 passed, 5 is expected: the posts beyond the first 10.
        assertEquals(5, CommonFunctions.getNoPostsByCategory(context(), "allposts", 10, true));
    }

    @Test
    public void untitledSitePageIsLeftOutAndTheOthersStayBeforeTheAppItems() throws Exception {
        JsonObject data = new JsonParser().parse(new FileReader("stubs/site-data.json")).getAsJsonObject();
        // Blanks the title of the first site page only.
        data.getAsJsonArray("pages").get(0).getAsJsonObject().addProperty("title", "");
        File file = File.createTempFile("site-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        SiteServer untitled = SiteServer.start(0, file.getPath());
        try {
            SettingsUtils.getSettingsPreference(context()).edit().putString(SettingsUtils.PLUGIN_URL, untitled.url() + "/ml-api/v1").commit();
            List<String> titles = CommonFunctions.getAllForLeftMenuViaHttp(context()).getCategoryPage().getList_pages()
                    .stream().map(Page::getTitle).collect(Collectors.toList());
            // The untitled page is missing from the list, and the remaining site page comes before
            // Favorites, Contact us and Settings.
            assertEquals(Arrays.asList("Privacy policy", "Favorites", "Contact us", "Settings"), titles);
        } finally {
            untitled.stop();
        }
    }

    @Test
    public void postDatesAreReadInTheSiteTimeZone() {
        // The timezone is stored as an hour offset string. +5.5 gives 02:00Z and -3.5 gives
        // 11:00Z, both 07:30 in site time and 9 hours apart.
        SettingsUtils.getSettingsPreference(context()).edit().putString("timezone", "5.5").commit();
        assertEquals(Instant.parse("2026-09-02T02:00:00Z"), new ZalverelAPI().getPostResult(101).getPost().date.toInstant());
        SettingsUtils.getSettingsPreference(context()).edit().putString("timezone", "-3.5").commit();
        assertEquals(Instant.parse("2026-09-02T11:00:00Z"), new ZalverelAPI().getPostResult(101).getPost().date.toInstant());
    }
}
