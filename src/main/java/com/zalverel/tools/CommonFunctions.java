/*
 * Static helpers that connect the app's screens, its SQLite tables, its remote API and several ad
 * SDKs. Content methods call hasInternet and then take one of two routes. Online, they fetch
 * through ZalverelAPI and write the result into the posts, categories, pages, URLs or cache
 * tables. Offline, they read those same tables back, so the tables hold the offline copy of the
 * last fetch. getSettings downloads a JSON configuration and writes it key by key into shared
 * preferences through checkDifferenceAndPut; the ad code, the feature getters and
 * downloadPostsAndSaveToDb read those keys later and see only defaults until getSettings has run.
 * insertAd reads the stored platform name and unit ids, routes to one banner or native loader, and
 * each loader reports back through AdPlace.loadFinished.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.interfaces.IsAddedInteface;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.object.DownloadedPosts;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.PostCategory;
import com.zalverel.object.PostListItem;
import com.zalverel.object.URL;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.sqlite.UrlsTable;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.tools.ads.native_ads_list.facebook.NativeFacebookAdViewHolder;
import com.zalverel.utils.CacheUtils;
import com.zalverel.utils.IntentUtils;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonFunctions {
    /**
     * Type tags that checkDifferenceAndPut compares by equals to pick the boolean, int or string
     * getter and putter; the value passed with a tag must have the matching boxed type, or the
     * cast inside that method throws ClassCastException.
     */
    public static final String CONFIG_TYPE_BOOL = "bool";
    public static final String CONFIG_TYPE_INT = "int";
    public static final String CONFIG_TYPE_STRING = "string";
    /**
     * Passed to Handler.postDelayed in loadFacebookNativeAd, so the unit is milliseconds; the
     * retry log line divides it by 1000 to print seconds.
     */
    private static long DELAY_BETWEEN_RETRIES_FOR_FACEBOOK = 30 * 1000; // 30 seconds

    /**
     * Compared with the failure count in loadFacebookNativeAd; with 3, one placement gets its
     * first attempt plus at most three retries.
     */
    private static int MAX_RETRIES_FOR_FACEBOOK = 3;
    private static final String PDF_SUFFIX = ".pdf";
    private static final String TAG = CommonFunctions.class.getSimpleName();
    /**
     * Set true while downloadPostsAndSaveToDb runs and reset in its finally block; it is one flag
     * shared by every slug, so when downloads overlap, the first to finish sets it back to false.
     */
    public static boolean downloading = false;

    /**
     * Only the currently active network is checked; most content methods below call this to choose
     * between the remote API and the local tables, and some call it more than once, so the answer
     * can differ between calls within one method.
     */
    public static boolean hasInternet(Context c) {
        ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        // Only the exact CONNECTED state counts, because enum compareTo returns 0 solely for the
        // same constant; CONNECTING, SUSPENDED, or no active network at all (null info) all give
        // false.
        if (info == null ||
                info.getState().compareTo(NetworkInfo.State.CONNECTED) != 0)
        {
            return false;
        }
        return true;

    }

    /****
     * This function inserts into the database all the post list
     *
     * @param cpg category page structure
     * @param c   context
     ****/
    public static void storeCatPageInDb(CategoryPage cpg, Context c) {

        // A null page does nothing; otherwise each of the three tables is emptied and refilled
        // from the matching list, so the stored menu is replaced rather than merged with the old
        // one.
        if (cpg != null) {
            PagesTable ptbl = new PagesTable(c);
            CategoriesTable ctbl = new CategoriesTable(c);
            UrlsTable utbl = new UrlsTable(c);

            Iterator<Page> it_menu_pages = cpg.getList_pages().iterator();

            ptbl.open();
            ptbl.clearTable();
            while (it_menu_pages.hasNext()) {
                Page p = it_menu_pages.next();
                // Pages whose title is null or empty are dropped, so a blank entry never becomes a
                // stored menu row.
                if (p.getTitle() != null && !p.getTitle().equals(""))
                    ptbl.insertItem(p);
            }
            ptbl.close();

            Iterator<Category> it_menu_cats = cpg.getList_categories().iterator();

            ctbl.open();
            // one step, so that a tab reading its category meanwhile never finds the table empty
            ctbl.getDB().beginTransaction();
            try {
                ctbl.clearTable();
                while (it_menu_cats.hasNext())
                    ctbl.insertItem(it_menu_cats.next());
                ctbl.getDB().setTransactionSuccessful();
            } finally {
                ctbl.getDB().endTransaction();
            }
            ctbl.close();

            Iterator<URL> it_menu_urls = cpg.getList_urls().iterator();

            utbl.open();
            utbl.clearTable();
            while (it_menu_urls.hasNext()) {
                URL dp = it_menu_urls.next();
                // Because the URL table was just cleared, hasUrl only sees rows added earlier in
                // this loop, so the check drops repeats within the list itself. Example: two
                // entries sharing one url keep the first entry's title.
                if (!utbl.hasUrl(dp.url)) utbl.insertUrl(dp.url, dp.title);
            }
            utbl.close();
        }
    }

    /***
     * Inserting all posts into database
     *
     * @param c   context
     * @param ldp list of posts
     ****/
    public static void storePostInDb(Context c, List<Post> ldp, String category_slug) {

        // Each post goes through insertPostWithCheck tagged with the category slug; a null list is
        // ignored, and the slug may be null, which is what getPostsBySearch passes.
        if (ldp != null) {
            PostsTable hdb = new PostsTable(c);
            hdb.open();
            for (Post dp : ldp) {
                hdb.insertPostWithCheck(dp, category_slug);
            }
            hdb.close();
        }

    }

    /***
     * Clear database content
     *
     * @param c context
     ****/
    public static void clearPostsFromDb(Context c) {
        // Empties the whole posts table, favorite posts included; clearPostsExceptFavorites is the
        // variant that keeps the rows listed in the favorites table.
        PostsTable hdb = new PostsTable(c);
        hdb.open();
        hdb.clearTable();
        hdb.close();
    }

    /***
     * Inserting items into the download cache table
     *
     * @param context context
     * @param type    content type
     * @param id      post id
     * @param content string holding the content of the post
     ****/
    public static void storeCacheInDb(final Context context, final int type, final int id, final String content) {
        // The write runs on a new thread and this method returns at once, so the caller cannot
        // tell when or whether the row was stored; any exception is logged under the "cache" tag
        // and dropped. getPostContent and getPageContent therefore return their fetched text
        // without waiting for the cache write.
        new Thread() {
            public void run() {
                try {

                    final CacheTable ctbl = new CacheTable(context);
                    ctbl.open();
                    ctbl.insertItemWithCheck(type, id, content);
                    ctbl.close();
                } catch (Exception e) {
                    Log.e("cache", "Exception in CommonFunctions.storeCacheInDb");
                }
            }
        }.start();

    }

    /***
     * This function  performs a rest query to downloads all post list
     *
     * @param context activity context
     * @return downloaded category page structure
     * @throws IOException
     ****/
    public static DownloadedCategoryPage getAllForLeftMenuViaHttp(Context context) throws IOException {
        // The page is first filled with the fixed local entries and then handed to
        // getAllCategoriesPages, whose result replaces dcpg; the wrapper built here is overwritten
        // before it is returned.
        CategoryPage cpg = new CategoryPage();
        DownloadedCategoryPage dcpg = new DownloadedCategoryPage(cpg);

        String homeTitle = context.getResources().getString(R.string.action_home);
        String favoritesTitle = context.getResources().getString(R.string.page_title_favorites);
        String contactTitle = context.getResources().getString(R.string.menu_email);
        String settingsTitle = context.getResources().getString(R.string.action_settings);
        String logoutTitle = context.getResources().getString(R.string.action_logout);

        // The home entry is bound to Config.ALL_POSTS and added before the API call, so it is
        // already part of the page the API receives.
        Category s = new Category(homeTitle, Config.ALL_POSTS, null, Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
        cpg.list_categories.add(s);

        Page hp = new Page(Page.PAGE_ID_FAV, favoritesTitle, Page.POST_FIELDS.LIST_TYPE_MENU);
        cpg.list_pages.add(hp);

        Page p1 = new Page(Page.PAGE_ID_EMAIL, contactTitle, Page.POST_FIELDS.LIST_TYPE_MENU);

        cpg.list_pages.add(p1);

        // The settings page depends on the show_settings resource and the logout page on the
        // subscriptions resource read by getSubscriptionsEnable; both are read through the
        // application context, not the context argument.
        if (BaseApplication.getContext().getResources().getBoolean(R.bool.show_settings)) {
            Page p2 = new Page(Page.PAGE_ID_SETTINGS, settingsTitle, Page.POST_FIELDS.LIST_TYPE_MENU);
            cpg.list_pages.add(p2);
        }

        if (getSubscriptionsEnable()) {
            Page p3 = new Page(Page.PAGE_ID_LOGOUT, logoutTitle, Page.POST_FIELDS.LIST_TYPE_MENU);
            cpg.list_pages.add(p3);
        }


        ZalverelAPI mapio = new ZalverelAPI();
        dcpg = mapio.getAllCategoriesPages(context, cpg);
        // The "leftmenu_update" timer is refreshed only after the API call returns; if that call
        // throws, the method exits first and the timer keeps its old value.
        CacheUtils.refreshCacheTimer("leftmenu_update");
        return dcpg;


    }

    /***
     * Get Post from database
     * @param context activity context
     * @param post_id post id
     * @return the stored post
     **/
    public static Post getPostFromDB(Context context, int post_id) {

        // The table is opened with the application context, so the context argument does not
        // affect the result; the post comes back exactly as getPostsById returns it.
        PostsTable ptbl = new PostsTable(BaseApplication.getContext());
        ptbl.open();
        Post p = ptbl.getPostsById(post_id);
        ptbl.close();

        return p;
    }

    /***
     *This function retrieves from the database all the categories and pages displayed in the left menu
     ***/
    public static CategoryPage getAllForLeftMenuFromDB(Context context) {


        // Row counts for all three tables are taken first, then only the tables that had rows are
        // read, and the CategoryPage's own default lists remain for the rest; each table is opened
        // and closed around every step.
        CategoryPage cpg = new CategoryPage();

        PagesTable ptbl = new PagesTable(context);
        CategoriesTable ctbl = new CategoriesTable(context);
        UrlsTable utbl = new UrlsTable(context);
        int has_cats, has_pages, has_urls;
        ctbl.open();
        has_cats = ctbl.checkIfHasData(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
        ctbl.close();
        ptbl.open();
        has_pages = ptbl.checkIfHasData(Page.POST_FIELDS.LIST_TYPE_MENU);
        ptbl.close();
        utbl.open();
        has_urls = utbl.checkIfHasData();
        utbl.close();

        if (has_cats > 0) {
            ctbl.open();
            cpg.setList_categories(ctbl.getWithType(Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
            ctbl.close();
        }


        if (has_pages > 0) {
            ptbl.open();
            cpg.setList_pages(ptbl.getByType(Page.POST_FIELDS.LIST_TYPE_MENU));
            ptbl.close();
        }

        if (has_urls > 0) {
            utbl.open();
            cpg.setList_urls(utbl.getAllUrl());
            utbl.close();
        }

        // When all three counts are zero, null is returned instead of an empty page, so callers
        // can tell a never-stored menu from a short one; getAllForLeftMenu still wraps that null
        // in a DownloadedCategoryPage.
        boolean cpgIsNull = (has_cats == 0 && has_pages == 0 && has_urls == 0);
        if (cpgIsNull)
            cpg = null;

        return cpg;
    }


    /***
     * Parse the trailing digits of a string as an integer
     *
     * @param s string
     * @return the number at the end of the string
     ***/
    public static int getID(String s) {
        // Walks back from the end while the previous character is a digit, then parses the digit
        // tail. Example: "post-42" has length 7; the loop stops at i = 5 because charAt(4) is '-',
        // and substring(5) is "42", giving 42. A minus sign is never included, so "a-5" gives 5.
        // No trailing digits leave an empty tail, and Integer.parseInt then throws
        // NumberFormatException, as it does for a tail too large for an int.
        int i = s.length();
        while (i > 0 && Character.isDigit(s.charAt(i - 1)))
            i--;
        return Integer.parseInt(s.substring(i));
    }

    /***
     * download categories and pages content
     *
     * @param context context activiy
     * @throws IOException
     ***/
    public static DownloadedCategoryPage getAllForLeftMenu(Context context) throws IOException {
        DownloadedCategoryPage dcpg = null;
        // Online, the menu comes from the API, which also refreshes its cache timer; offline, it
        // comes from the stored tables, and when they are empty the returned wrapper holds null.
        // The println lines are plain console output.
        if (hasInternet(context)) {
            System.out.println("TESTING: HAS INTERNET!!!");
            dcpg = CommonFunctions.getAllForLeftMenuViaHttp(context);

        } else {
            System.out.println("TESTING: NO INTERNET!!!");
            dcpg = new DownloadedCategoryPage(getAllForLeftMenuFromDB(context));
        }

        return dcpg;
    }

    /***
     * Get all posts on a category by its slug ( internet or database)
     *
     * @param context    activity context
     * @param slug       post slug
     * @param author_id  default value null
     * @param nocache    read from the database first
     ***/
    public static DownloadedPosts getPostsByCategory(Context context, String slug, Integer author_id, boolean nocache) {
        // Paths by connectivity and nocache: offline always reads the table; online with nocache
        // false downloads at once; online with nocache true reads the table first and downloads
        // only if that read gave a null list. Connectivity is checked again in the second
        // condition, so a change between the checks changes the path.
        DownloadedPosts dnp = new DownloadedPosts();

        if (!hasInternet(context) || nocache) {
            PostsCategoriesTable ptbl = new PostsCategoriesTable(context);
            ptbl.open();
            dnp.setPostList(ptbl.getPostsForCategorySlug(slug, author_id));
            ptbl.close();

        }

        if ((hasInternet(context) && !nocache) || (hasInternet(context) && nocache && dnp.getPostList() == null)) {
            try {
                // For a non-empty slug, downloadPostsAndSaveToDb already stores posts, and this
                // call stores the returned list again under the same slug; for an empty slug, this
                // is the only store. If the download throws, dnp still refers to the earlier
                // object, either empty or the table read, and is marked failed, so callers get any
                // cached list together with the failed flag.
                dnp = downloadPostsAndSaveToDb(context, slug, author_id);
                storePostInDb(context, dnp.getPostList(), slug);


            } catch (Exception e) {
                dnp.setFailed(true);
                e.printStackTrace();
            }

        }

        return dnp;
    }

    /***
     * Get all posts from database by category
     *
     * @param context activity context
     * @param slug    post slug
     */
    public static List<Post> getPostByCategoryFromDb(Context context, String slug) {
        // Reads with a null author and always returns a fresh ArrayList, empty when the table gave
        // null, so callers never receive null and may change the list freely.
        PostsCategoriesTable ptbl = new PostsCategoriesTable(context);
        ptbl.open();
        List<Post> result = ptbl.getPostsForCategorySlug(slug, null);
        ptbl.close();

        if (result != null) {
            return new ArrayList(result);
        } else
            return new ArrayList();
    }

    /***
     * Get no of posts saved in the database
     *
     * @param context   activity context
     * @param slug      post slug
     * @param author_id
     * @param nocache   use catch instead of internet
     ***/
    public static long getNoPostsByCategory(Context context, String slug, Integer author_id, boolean nocache) {
        // The count always comes straight from the posts-categories table;
        // downloadPostsAndSaveToDb compares it with 15 to decide whether to refetch.
        PostsCategoriesTable ptbl = new PostsCategoriesTable(context);
        ptbl.open();
        long no_of_posts = ptbl.getNoPostsForCategorySlug(slug, author_id);
        ptbl.close();

        return no_of_posts;
    }

    /***
     * check if the file is an image or pdf
     *
     * @param url file url
     */
    public static boolean hasImageSuffix(String url) {
        // Lower-casing first makes the match case-insensitive, so "A.JPG" counts; only these four
        // extensions are recognized, and the test is on the very end of the string, so a URL with
        // a query string after the extension does not match.
        url = url.toLowerCase();
        return url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif");
    }

    public static boolean hasPdfSuffix(String url) {
        url = url.toLowerCase();
        // The same case-insensitive end-of-string test, here against PDF_SUFFIX.
        return url.endsWith(PDF_SUFFIX);
    }


    /***
     * This function downloads the post content
     *
     * @param context   activity context
     * @param slug      post slug
     * @param author_id
     * @throws IOException
     **/
    @Nullable
    public static DownloadedPosts downloadPostsAndSaveToDb(Context context, String slug, Integer author_id) throws IOException {
        // The flag and the start intent are set before any work and undone in finally, so an
        // IOException or runtime exception still clears the flag and sends the stop intent for the
        // same slug.
        downloading = true;
        IntentUtils.sendDownloadingStartIntent(context, slug);
        try {
            DownloadedPosts dp = new DownloadedPosts();
            ZalverelAPI md = new ZalverelAPI();
            CategoriesTable ctbl = new CategoriesTable(context);

            ctbl.open();
            Category ser_cat = ctbl.getCategoryBySlug(slug);
            ctbl.close();

            // Refetches only when online and at least one holds: the cache check on
            // "settings_update_time" with 0.5 reports it not alive, fewer than 15 posts for this
            // slug and author are stored, or author_id is null. Example: author 7 with 20 stored
            // posts and a live check takes the else branch and reads the table. Offline always
            // takes the else branch.
            if (hasInternet(context) && (!CacheUtils.isCacheAliveCall("settings_update_time", 0.5f) || getNoPostsByCategory(context, slug, author_id, true) < 15 || author_id == null)) {
                if (slug != null && !slug.isEmpty()) {
                    // The request uses the slug of the category row fetched by getCategoryBySlug
                    // before this branch, so this path expects that row to exist for the given
                    // slug.
                    dp.setPostList(md.getPostsByCategorySlug(ser_cat.getSlug(), author_id));

                    if (dp.getPostList() != null) {
                        // Every returned post is made to list the requested slug among its
                        // categories, with a PostCategory appended when missing (and a list
                        // created when there was none), so the stored post carries this category
                        // even when the server reported only others. Example: a post listing
                        // ["world"], fetched for "sports", ends with ["world", "sports"].
                        for (Post p : dp.getPostList()) {
                            boolean has_category = false;
                            if (p.list_categories != null)
                                for (PostCategory pc : p.list_categories) {
                                    if (pc.getSlug() != null && pc.getSlug().equals(slug)) {
                                        has_category = true;
                                        break;
                                    }
                                }
                            if (!has_category) {
                                if (p.list_categories == null)
                                    p.list_categories = new ArrayList<>();
                                p.list_categories.add(new PostCategory(slug));
                            }
                        }
                    }
                    storePostInDb(context, dp.getPostList(), slug);
                } else {
                    // A null or empty slug fetches all posts, and they are not stored in this
                    // method.
                    dp.setPostList(md.getAllPosts(context, author_id));
                }
            } else {
                // This branch reads the stored posts through getPostsByCategory with nocache true;
                // online, that method downloads again only when the table returns a null list.
                dp.setPostList(getPostsByCategory(context, slug, author_id, true).getPostList());
            }
            return dp;
        } finally {
            downloading = false;
            IntentUtils.sendDownloadingStopIntent(context, slug);
        }
    }


    /***
     * get post content (internet / database)
     *
     * @param context activity context
     * @param p       post
     ***/
    public static String getPostContent(Context context, Post p) {

        String strPostContent = "";

        // Online, the text is fetched, and if non-null it is cached in the background under
        // PostType and the post id; offline, the cached copy is read. A null fetch result is
        // returned as is without caching, and the initial empty string is overwritten on both
        // paths.
        if (hasInternet(context)) {
            ZalverelAPI mapio = new ZalverelAPI();
            strPostContent = mapio.getPostContent(p);

            if (strPostContent != null)
                storeCacheInDb(context, CacheTable.PostType, p.id, strPostContent);

        } else {
            CacheTable c_DB = new CacheTable(context);
            c_DB.open();
            strPostContent = c_DB.getContent(CacheTable.PostType, p.id);
            c_DB.close();
        }

        return strPostContent;
    }

    /***
     * get page content
     *
     * @param context   activity context
     * @param p         page
     * @param url       url of the page content
     ***/
    public static String getPageContent(Context context, Page p, String url) {


        String pageContent = "";

        // Same split as getPostContent, but the text comes from the given url while the cache key
        // is the page id, so calls for one page with different urls share one cache row.
        if (hasInternet(context)) {
            ZalverelAPI mapio = new ZalverelAPI();
            pageContent = mapio.getUrlContent(url);

            if (pageContent != null)
                storeCacheInDb(context, CacheTable.PageType, p.id, pageContent);

        } else {
            CacheTable c_DB = new CacheTable(context);
            c_DB.open();
            pageContent = c_DB.getContent(CacheTable.PageType, p.id);
            c_DB.close();
        }


        return pageContent;

    }

    /***
     * This function retrieve posts associated with a search query from internet
     * @param context       activivty context
     * @param searchString  search string
     * @param page          page number
     */
    public static List<Post> getPostsBySearch(Context context, String searchString, Integer page) {
        List<Post> dnp = null;

        // Search has no table fallback: offline, or when the API throws IOException, the result is
        // null. Otherwise the results are stored with a null category slug before being returned.
        if (hasInternet(context)) {


            try {
                ZalverelAPI mapio = new ZalverelAPI();
                dnp = mapio.getPostsBySearch(searchString, page);
                storePostInDb(context, dnp, null);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        return dnp;
    }

    /***
     * This function sets/unsets posts as favorites
     *
     * @param context activity context
     * @param p       post
     * @param removed whether the post is currently a favorite and should be removed
     ****/
    public static void addFavoritePost(Context context, Post p, Boolean removed) {

        // A null post does nothing. removed is unboxed, so a null Boolean throws
        // NullPointerException. The favorite event is tracked before the table changes.
        if (p != null) {
            FavoritesTable ftbl = new FavoritesTable(context);

            if (removed) {
                EventsTracker.getTracker().trackFavorite("OFF", p.url);
                ftbl.open();
                ftbl.removeFav(p.getId());
                ftbl.close();
            } else {
                EventsTracker.getTracker().trackFavorite("ON", p.url);
                ftbl.open();
                ftbl.insertFav(p.getId());
                ftbl.close();

            }


            // The post is written to the posts table in both branches, so getFavorites, which
            // loads favorite posts from that table by id, can find it, and
            // clearPostsExceptFavorites keeps it.
            PostsTable ptbl = new PostsTable(context);
            ptbl.open();
            ptbl.insertPostWithCheck(p, null);
            ptbl.close();

        }
    }

    /***
     * Clear database except the items marked as favorites
     *
     * @param context activity context
     ***/
    public static void clearPostsExceptFavorites(Context context) {

        FavoritesTable ftbl = new FavoritesTable(context);
        ftbl.open();
        List<Integer> pids = ftbl.getAllFav();
        ftbl.close();

        PostsTable ptbl = new PostsTable(context);
        ptbl.open();
        // A null favorites list means there is nothing to keep, so the whole table is cleared;
        // otherwise the rows whose ids are in pids survive.
        if (pids != null)
            ptbl.clearExceptFavorites(pids);
        else ptbl.clearTable();
        ptbl.close();
    }

    /***
     * get favorite posts
     *
     * @param c context
     * @return list of posts
     ****/
    public static List<PostListItem> getFavorites(Context c) {

        FavoritesTable ftbl = new FavoritesTable(c);
        List<Integer> pids;
        List<PostListItem> posts = null;

        ftbl.open();
        pids = ftbl.getAllFav();
        ftbl.close();

        // Returns null when getAllFav gives null, and otherwise whatever getFavoritePosts returns
        // for those ids; a favorite id whose post was never stored in the posts table cannot
        // appear.
        if (pids != null) {
            PostsTable ptbl = new PostsTable(c);
            ptbl.open();
            posts = ptbl.getFavoritePosts(pids);
            ptbl.close();
        }

        return posts;

    }


    /**
     * Reads the subscriptions boolean resource, so the answer is fixed per build, separate from
     * the "app_subscription_enabled" preference that getSettings stores from the server.
     */
    public static boolean getSubscriptionsEnable() {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.subscriptions);
    }

    /***
     * This function loggins into the Zalverel Plugin for user subscription management
     *
     * @param username username
     * @param password password
     * @return true if the login returned capabilities
     */
    public static boolean subscriptionLogin(String username, String password) {

        // Posts username and password as form fields to the plugins URL plus "/login" through
        // OkHttp; cookies go through a JavaNetCookieJar over the default CookieHandler, and
        // requests pass LoggingInterceptor. A network IOException is reported to Crashlytics and
        // returns false.
        String server = SettingsUtils.getPluginsUrl();
        String url;
        String strUser = "username";
        String strPassword = "password";
        Response response = null;

        url = server + "/login";
        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor())
                    .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()))
                    .build();

            FormBody formBody = new FormBody.Builder()
                    .add(strUser, username)
                    .add(strPassword, password)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            response = client.newCall(request).execute();

        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("subscriptions", "Error in http connection " + e.toString());
            return false;
        }

        try {
            // Success requires only a "capabilities" array in the JSON reply; its entries are not
            // inspected. On success the username and password are saved as the subscription
            // profile. A non-JSON body or a reply without that key returns false, and parse errors
            // are logged.
            JSONObject jsonObj = new JSONObject(response.body().string());
            if (jsonObj.has("capabilities")) {
                JSONArray capabilities = jsonObj.getJSONArray("capabilities");
                if (capabilities != null) {
                    int len = capabilities.length();
                    MySharedPreferences prefs = new MySharedPreferences(BaseApplication.getContext());
                    prefs.setSubscriptionProfile(username, password);
                    return true;
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("subscriptions", "Error converting result " + e.toString());
        }
        return false;
    }

    public static void subscriptionLogout() {
        // Logout only clears the stored profile by setting both fields to null; no request is
        // sent.
        MySharedPreferences prefs = new MySharedPreferences(BaseApplication.getContext());
        prefs.setSubscriptionProfile(null, null);
    }


    /**
     * @param activity          activity
     * @param context           context
     * @param adTarget          adplacer for which to insert the add
     * @param adPosition        ad position in the article, top/bottom
     * @param allowNativeAdView whether a native ad may be shown instead of a banner
     * @param isAddedInteface   tells whether the hosting fragment is still added
     */
    public static void insertAd(Activity activity, Context context, AdPlace adTarget, EventsTracker.AdPosition adPosition, boolean allowNativeAdView, IsAddedInteface isAddedInteface) {

        // Nothing is shown when the context is null or the application disables all ads.
        if (context == null || BaseApplication.shouldDisableAllKindOfAds()) {
            return;
        }

        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());

        // The platform name comes from the settings written by getSettings and defaults to AdMob's
        // name when the key is missing; the strings "null" and "NONE" switch ads off, and any name
        // outside the four platforms tested next also shows nothing.
        String adPlatform = settings.getString("advertising_platform", AdPlatform.ADMOB.getSharedPreferencesName());
        if (adPlatform.equals("null") || adPlatform.equals("NONE")) {
            return;
        }

        if (adPlatform.equals(AdPlatform.MOPUB.getSharedPreferencesName())
                || adPlatform.equals(AdPlatform.GDFP.getSharedPreferencesName())
                || adPlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName())
                || adPlatform.equals(AdPlatform.FB.getSharedPreferencesName())
                ) {

            String bannerPhone = settings.getString("android_phone_banner_unit_id",
                    "");
            String bannerTablet = settings.getString(
                    "android_tablet_banner_unit_id", "");

            String nativeAdUnitId = settings.getString("android_native_ad_article_unit_id",
                    "");

            String nativeAdSize = settings.getString("android_native_ad_article_type",
                    "");

            int nativeHeight = settings.getInt("android_native_ad_article_height", 0);

            String idBannerAd;

            // Tablets use the tablet unit id and all other devices the phone id; both read as
            // empty strings when unset, and each branch below checks the id it uses for emptiness.
            idBannerAd = bannerTablet;

            if (!Utils.isTablet(context))
                idBannerAd = bannerPhone;

            if (adPlatform.equals(AdPlatform.MOPUB.getSharedPreferencesName())) {

                if (idBannerAd.length() > 0) {

                    // MoPub uses the banner id only: the native settings and allowNativeAdView do
                    // not apply, and the banner is added inside ArticleActivity as well.
                    MoPubView mPubView = new MoPubView(activity);
                    mPubView.setAdUnitId(idBannerAd);
                    mPubView.loadAd();
                    mPubView.setBannerAdListener(new MoPubView.BannerAdListener() {

                        @Override
                        public void onBannerLoaded(MoPubView banner) {
                            adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
                        }

                        @Override
                        public void onBannerFailed(MoPubView banner,
                                                   MoPubErrorCode errorCode) {
                            adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
                        }

                        @Override
                        public void onBannerExpanded(MoPubView banner) {
                        }

                        @Override
                        public void onBannerCollapsed(MoPubView banner) {
                        }

                        @Override
                        public void onBannerClicked(MoPubView banner) {
                        }
                    });
                    adTarget.getAdContainer().addView(mPubView);
                }

            } else if (adPlatform.equals(AdPlatform.GDFP.getSharedPreferencesName())) {
                if (idBannerAd.length() > 0) {
                    // The GDFP branch needs a banner id on both its paths; with a native unit id
                    // and native allowed, a PublisherAdView is built with the banner id. Tablets
                    // offer two sizes, LEADERBOARD in landscape or FULL_BANNER otherwise, plus
                    // BANNER, while phones offer BANNER only. Landscape counts when the current
                    // configuration says so or the is_landscape resource is true.
                    if (nativeAdUnitId.length() > 0 && allowNativeAdView) {
                        PublisherAdView publisherAdView = new PublisherAdView(activity);
                        AdSize adSize;
                        if (Utils.isTablet(context)) {
                            Resources res = context.getResources();
                            boolean isLandscape = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || res.getBoolean(R.bool.is_landscape));
                            adSize = isLandscape ? AdSize.LEADERBOARD : AdSize.FULL_BANNER;
                            publisherAdView.setAdSizes(adSize, AdSize.BANNER);
                        } else {
                            publisherAdView.setAdSizes(AdSize.BANNER);
                        }

                        publisherAdView.setAdUnitId(idBannerAd);
                        publisherAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                try {
                                    adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
                            }
                        });

                        // Create an ad request. Check logcat output for the hashed device ID to
                        // get test ads on a physical device.
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                .build();
                        publisherAdView.loadAd(adRequest);
                        adTarget.getAdContainer().addView(publisherAdView);
                    } else if (!(activity instanceof ArticleActivity)) {
                        loadBanner(adPlatform, idBannerAd, adTarget, adPosition);
                    }
                }
            } else if (adPlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
                if (nativeAdUnitId.length() > 0 && allowNativeAdView) {
                    // AdMob prefers the native ad, which needs only the native unit id; a banner
                    // is the fallback.
                    loadAdmobAdvancedNativeAd(context, adTarget, nativeAdUnitId, adPosition);
                } else if (idBannerAd.length() > 0 && !(activity instanceof ArticleActivity)) {
                    loadBanner(adPlatform, idBannerAd, adTarget, adPosition);
                }
            } else if (adPlatform.equals(AdPlatform.FB.getSharedPreferencesName())) {
                if (nativeAdUnitId.length() > 0 && allowNativeAdView) {
                    // The Facebook SDK's native template height is chosen from the article native
                    // type and height settings. The matching layout is inflated and added to the
                    // container before loading starts with a retry count of 0, so the empty layout
                    // fills the container while the request runs.
                    NativeAdView.Type adViewType = getFacebookNativeHeight(nativeAdSize, nativeHeight);
                    View adView = getFacebookAdView(LayoutInflater.from(context), adViewType);
                    adTarget.getAdContainer().addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    loadFacebookNativeAd(activity, adTarget, adPosition, nativeAdUnitId, adViewType, 0, isAddedInteface);
                } else if (idBannerAd.length() > 0 && !(activity instanceof ArticleActivity)) {
                    loadBanner(adPlatform, idBannerAd, adTarget, adPosition);
                }
            }
        }
    }

    private static void loadFacebookNativeAd(final Context context, final AdPlace adTarget, final EventsTracker.AdPosition adPosition, final String nativeAdId, final NativeAdView.Type type, final int newRetries, final IsAddedInteface isAddedInteface) {
        // Each call builds a new NativeAd and view holder on the same container; retries call back
        // into this method, so each attempt has its own listener carrying its own count.
        final NativeAd nativeAd = new NativeAd(context, nativeAdId);

        final NativeFacebookAdViewHolder adViewHolder = new NativeFacebookAdViewHolder(nativeAd, type, adTarget.getAdContainer(), getFacebookNativeAdViewAttributes());
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // Once the hosting fragment is no longer added, no retry is scheduled and no
                // status is reported.
                if (!isAddedInteface.isFragmentAdded()) {
                    return;
                }

                Log.e(TAG, "Facebook native ad failed to load, error = " + adError.getErrorMessage());
                // newRetries counts earlier failures. Example: the first load passes 0, and its
                // failure gives 1, which is at most 3, so a retry is posted with 1. Failures there
                // and in the next attempt retry with 2 and 3. A failure with 3 gives 4, over the
                // limit, so no further attempt is made, making four loads in all.
                int failedToLoadRetries = newRetries + 1;
                if (failedToLoadRetries <= MAX_RETRIES_FOR_FACEBOOK) {
                    Log.i(TAG, "Retrying to load in " + DELAY_BETWEEN_RETRIES_FOR_FACEBOOK / 1000 + " seconds");
                    // new Handler() binds to the looper of the thread running onError, so that
                    // thread must have a Looper; the retry runs there after
                    // DELAY_BETWEEN_RETRIES_FOR_FACEBOOK.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "Retrying to load, failed to load tries = " + failedToLoadRetries);
                            loadFacebookNativeAd(context, adTarget, adPosition, nativeAdId, type, failedToLoadRetries, isAddedInteface);
                        }
                    }, DELAY_BETWEEN_RETRIES_FOR_FACEBOOK);
                    // FAIL is reported when a retry is scheduled, so the AdPlace may later receive
                    // SUCCESS from the retried load.
                    adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // unregisterView detaches any view previously registered for this ad before the
                // holder's initAdView sets up the view, and SUCCESS is reported only after that.
                nativeAd.unregisterView();
                adViewHolder.initAdView();

                adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks are tracked under the NATIVE format with the unit id; impressions are not
                // tracked.
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, adPosition, nativeAdId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    public static ViewGroup getFacebookAdView(LayoutInflater inflater, NativeAdView.Type adViewType) {
        int layoutId;
        // HEIGHT_400 and HEIGHT_300 use the large layout, HEIGHT_100 the small one, and any other
        // type, including HEIGHT_120 from getFacebookNativeHeight, the medium one. Inflating with
        // a null parent leaves the layout params to the caller, which insertAd supplies when
        // adding the view.
        switch (adViewType) {
            case HEIGHT_400:
            case HEIGHT_300:
                layoutId = R.layout.fb_large_ad;
                break;
            case HEIGHT_100:
                layoutId = R.layout.fb_small_ad;
                break;
            default:
                layoutId = R.layout.fb_medium_ad;
                break;
        }
        return (ViewGroup) inflater.inflate(layoutId, null, false);
    }

    public static NativeAdViewAttributes getFacebookNativeAdViewAttributes() {

        // White background and black title, while the description and button take the toolbar
        // background color and the button text takes the configured background text color, so the
        // template follows the app's theme colors.
        return new NativeAdViewAttributes()
                .setBackgroundColor(Color.WHITE)
                .setTitleTextColor(Color.BLACK)
                .setDescriptionTextColor(ToolbarUtils.getBackgroundColor(BaseApplication.getContext()))
                .setButtonColor(ToolbarUtils.getBackgroundColor(BaseApplication.getContext()))
                .setButtonBorderColor(Color.TRANSPARENT)
                .setButtonTextColor(SettingsUtils.getBackgroundTextColor(BaseApplication.getContext()));
    }

    public static AdPosition getAdPosition() {
        // Maps the article native position setting, compared case-sensitively; an empty or unknown
        // value, including the default for an unset key, gives UNDEFINED.
        String adPosition = SettingsUtils.getSettingsPreference(BaseApplication.getInstance()).getString("android_native_ad_article_position", "");
        switch (adPosition) {
            case "top":
                return AdPosition.TOP;
            case "bottom":
                return AdPosition.BOTTOM;
            case "both":
                return AdPosition.BOTH;
            default:
                return AdPosition.UNDEFINED;
        }
    }

    @NonNull
    private static AdSize getAdMobNativeAdArticleSize(String nativeAdSize, int nativeHeight) {
        // Full-width AdMob size whose height comes from getAdmobNativeHeight; a height of 0 from
        // there goes into the AdSize unchanged.
        int width = AdSize.FULL_WIDTH;
        int height = getAdmobNativeHeight(nativeAdSize, nativeHeight);
        return new AdSize(width, height);
    }

    public static int getAdmobNativeHeight(String nativeAdSize, int nativeHeight) {
        // A non-zero configured height is used as is; only a height of 0 falls back to the
        // resource default for "small", "medium" or "large". Example: ("small", 250) gives 250,
        // ("medium", 0) gives the medium_native_ad_default_height integer, and ("tiny", 0) stays
        // 0.
        int predefinedHeight = nativeHeight;
        Resources resources = BaseApplication.getContext().getResources();
        if (nativeHeight == 0) {
            if (nativeAdSize.equals("small")) {
                predefinedHeight = resources.getInteger(R.integer.small_native_ad_default_height);
            } else if (nativeAdSize.equals("medium")) {
                predefinedHeight = resources.getInteger(R.integer.medium_native_ad_default_height);
            } else if (nativeAdSize.equals("large")) {
                predefinedHeight = resources.getInteger(R.integer.large_native_ad_default_height);
            }
        }
        return predefinedHeight;
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    public static void populateAdmobContentAdView(NativeContentAd nativeContentAd,
                                                  NativeContentAdView adView) {
        // Some assets are guaranteed to be in every NativeContentAd.

        adView.setAdvertiserView(adView.findViewById(R.id.tvAdvertiser));
        // Each asset view is looked up by id in the inflated item_ad_content layout and registered
        // with the NativeContentAdView before text is set, so the ad SDK knows which view shows
        // which asset.
        adView.setCallToActionView(adView.findViewById(R.id.btnAction));
        adView.setBodyView(adView.findViewById(R.id.tvDescription));
        adView.setHeadlineView(adView.findViewById(R.id.tvHeader));
        adView.setImageView(adView.findViewById(R.id.ivImage));
        adView.setLogoView(adView.findViewById(R.id.ivLogo));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // Some aren't guaranteed, however, and should be checked.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        // With an empty image list, the image view keeps whatever the inflated layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        ImageView logoImageView = ((ImageView) adView.getLogoView());
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            logoImageView.setVisibility(View.GONE);
            // Because logo is GONE so bodyView and advertisement never been under RIGHT_OF logoImage
            // So let rearrange these views
            RelativeLayout.LayoutParams bodyViewParam = (RelativeLayout.LayoutParams) adView.getBodyView().getLayoutParams();
            // The added ALIGN_PARENT_LEFT rules stay in these views' LayoutParams, so if this
            // adView is filled again later, the body and advertiser views keep that alignment even
            // when a logo is then shown.
            bodyViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adView.getBodyView().setLayoutParams(bodyViewParam);
            RelativeLayout.LayoutParams advertisementViewParam = (RelativeLayout.LayoutParams) adView.getAdvertiserView().getLayoutParams();
            advertisementViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adView.getAdvertiserView().setLayoutParams(advertisementViewParam);
        } else {
            logoImageView.setImageDrawable(logoImage.getDrawable());
            logoImageView.setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    public static void populateAdmobInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                                  NativeAppInstallAdView adView) {
        // Same registration step as for content ads, here against the item_ad_app_install layout,
        // which adds price and store views and uses ivLogo as the icon.
        adView.setHeadlineView(adView.findViewById(R.id.tvHeader));
        adView.setCallToActionView(adView.findViewById(R.id.btnAction));
        adView.setBodyView(adView.findViewById(R.id.tvDescription));
        adView.setImageView(adView.findViewById(R.id.ivImage));
        adView.setPriceView(adView.findViewById(R.id.tvPrice));
        adView.setStoreView(adView.findViewById(R.id.tvStore));
        adView.setIconView(adView.findViewById(R.id.ivLogo));

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());
        ((ImageView) adView.getImageView()).setImageDrawable(
                nativeAppInstallAd.getImages().get(0).getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Some aren't guaranteed, however, and should be checked.
        CharSequence price = nativeAppInstallAd.getPrice();

        // A null or empty price or store hides that view; the other branch sets VISIBLE
        // explicitly, so a view hidden for an earlier ad shows again.
        if (price == null || price.toString().isEmpty()) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(price);
        }
        CharSequence store = nativeAppInstallAd.getStore();
        if (store == null || store.toString().isEmpty()) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(store);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private static void insertView(ViewGroup adContainer, View adView) {
        // Makes the container visible, removes anything already in it, such as an earlier ad, and
        // adds the new view full width, so repeated loads replace the content instead of stacking.
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public static NativeAdView.Type getFacebookNativeHeight(String nativeAdSize, int nativeHeight) {
        // Any configured height other than 0 gives HEIGHT_300; the size name matters only when the
        // height is 0. Example: ("small", 0) gives HEIGHT_100, ("small", 150) gives HEIGHT_300,
        // and ("", 0) also gives HEIGHT_300.
        if (nativeHeight == 0) {
            if (nativeAdSize.equals("small")) {
                return NativeAdView.Type.HEIGHT_100;
            } else if (nativeAdSize.equals("medium")) {
                return NativeAdView.Type.HEIGHT_120;
            } else if (nativeAdSize.equals("large")) {
                return NativeAdView.Type.HEIGHT_300;
            }
        }
        return NativeAdView.Type.HEIGHT_300;
    }

    /**
     * @param adPlatform current ad platform
     * @param idBannerAd banner id from the settings
     * @param adTarget   views where to add the banner
     * @param adPosition ad position in the application
     */
    public static void loadBanner(String adPlatform, String idBannerAd, AdPlace adTarget, EventsTracker.AdPosition adPosition) {
        // Dispatches on the platform name; MoPub and any other name reach the last branch, which
        // logs a non-fatal exception to Crashlytics and adds nothing. insertAd calls this only for
        // GDFP, AdMob and Facebook.
        if (adPlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
            loadAdMobBanner(idBannerAd, adTarget, adPosition);
        } else if (adPlatform.equals(AdPlatform.FB.getSharedPreferencesName())) {
            loadFbBanner(idBannerAd, adTarget, adPosition);
        } else if (adPlatform.equals(AdPlatform.GDFP.getSharedPreferencesName())) {
            loadGdfpBanner(idBannerAd, adTarget);
        } else {
            Crashlytics.logException(new Exception("No banner with this platform. Platform = " + adPlatform));
        }
    }

    /**
     * Loads advance native ad view, by various constant parameters
     *
     * @param context
     * @param adTarget
     */
    private static void loadAdmobAdvancedNativeAd(final Context context, final AdPlace adTarget, final String nativeAdId, final EventsTracker.AdPosition adPosition) {
        // The container is read once before the loader is built. The content and app-install
        // callbacks each inflate their own layout with the given context and replace the
        // container's contents through insertView. Load status comes through the general listener,
        // and onAdOpened is counted as a click.
        ViewGroup adContainer = adTarget.getAdContainer();
        AdLoader adLoader = new AdLoader.Builder(context, nativeAdId)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
                    }

                    @Override
                    public void onAdOpened() {
                        EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, adPosition, nativeAdId);
                    }

                    @Override
                    public void onAdLoaded() {
                        adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        // Show the content ad.
                        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
                                .inflate(R.layout.item_ad_content, null);
                        populateAdmobContentAdView(contentAd, adView);
                        insertView(adContainer, adView);
                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context)
                                .inflate(R.layout.item_ad_app_install, null);
                        populateAdmobInstallAdView(appInstallAd, adView);
                        insertView(adContainer, adView);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Insert GDFP banner to the adplace
     *
     * @param idBannerAd
     * @param adTarget
     */
    private static void loadGdfpBanner(String idBannerAd, final AdPlace adTarget) {
        // This banner uses the application context and a single size: LEADERBOARD on landscape
        // tablets, FULL_BANNER on portrait tablets, and BANNER on phones.
        PublisherAdView dfpView = new PublisherAdView(
                BaseApplication.getContext());

        AdSize startAdSize;
        if (Utils.isTablet(BaseApplication.getContext())) {
            Resources res = BaseApplication.getContext().getResources();
            boolean isLandscape = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || res.getBoolean(R.bool.is_landscape));
            startAdSize = isLandscape ? AdSize.LEADERBOARD : AdSize.FULL_BANNER;
        } else {
            startAdSize = AdSize.BANNER;
        }
        dfpView.setAdSizes(startAdSize);
        dfpView.setAdUnitId(idBannerAd);
        dfpView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded() {
                adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }
        });

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        dfpView.loadAd(adRequest);
        adTarget.getAdContainer().addView(dfpView);
    }

    /**
     * loads banner on the place
     *
     * @param idBannerAd
     * @param targetView
     * @param adPosition
     */
    public static void loadAdMobBanner(final String idBannerAd, final AdPlace targetView, final EventsTracker.AdPosition adPosition) {
        // loadBanner is public, so this repeats the global ad switch for calls that do not come
        // through insertAd.
        if (BaseApplication.shouldDisableAllKindOfAds()) return;

        AdView mAdView = new AdView(BaseApplication.getContext());
        mAdView.setAdUnitId(idBannerAd);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // SMART_BANNER fills the screen width, so the container is widened to MATCH_PARENT;
        // getLayoutParams is used without a null check, so the container must already have
        // LayoutParams.
        ViewGroup.LayoutParams oldLayoutParams = targetView.getAdContainer().getLayoutParams();
        oldLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        targetView.getAdContainer().setLayoutParams(oldLayoutParams);


        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.BANNER, adPosition, idBannerAd);
            }

            @Override
            public void onAdLoaded() {
                targetView.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                targetView.loadFinished(AdPlace.LoadStatus.FAIL);
            }
        });
        targetView.getAdContainer().addView(mAdView);
    }

    public static void loadFbBanner(final String placementId, final AdPlace adTarget, final EventsTracker.AdPosition adPosition) {
        // Tablets get the 90-high banner and phones the 50-high one; the view is added to the
        // container before loadAd, so it sits there while the request runs.
        com.facebook.ads.AdSize size = Utils.isTablet(BaseApplication.getContext()) ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(BaseApplication.getContext(), placementId, size);
        adTarget.getAdContainer().addView(adView);

        // Set a listener to get notified on changes or when the user interact with the ad.
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.BANNER, adPosition, placementId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Initiate a request to load an ad.
        adView.loadAd();
    }

    /**
     * returns whether a category filter is configured
     *
     * @param context
     */
    public static boolean isCategoryFilterSet(Context context) {
        // The filter is a string resource, so it is fixed per build; an empty string or "all"
        // means no filter.
        String categoryFilter = context.getResources().getString(R.string.category_filter);

        if(categoryFilter.length() == 0 || categoryFilter.equals("all")) {
            return false;
        }
        return true;
    }

    /**
     * returns the filter entries if categories is null, otherwise the ids of the given categories that are in the filter;
     * returns only "all" when no filter is set
     *
     * @param context
     * @param categories
     */
    public static Set<String> categoryIdsInFilter(Context context, List<Category> categories) {
        Set<String> result = new HashSet<>();
        String categoryFilter = context.getResources().getString(R.string.category_filter);

        // Without a filter the set holds just "all". With categories null, the raw comma-separated
        // entries come back untrimmed; with a list, the result holds the ids of the categories
        // that pass isCategoryInFilter. Example: with the filter "news, 12" and null, the result
        // is {"news", " 12"} with a leading space, while a category with id 12 passes through the
        // trimmed entry and contributes "12".
        if(categoryFilter.length() == 0 || categoryFilter.equals("all")) {
            result.add("all");
        } else {
            if(categories == null) {
                String[] catID_slug_Filter = categoryFilter.split(",");
                for(int i = 0; i < catID_slug_Filter.length; i ++) {
                    result.add(catID_slug_Filter[i]);
                }
            } else {
                for(int i = 0; i < categories.size(); i ++) {
                    Category c = categories.get(i);
                    if(isCategoryInFilter(context, c)) {
                        result.add(String.valueOf(c.getId()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * every category is in the filter when no filter is set, otherwise its id or slug must be listed
     * @param context
     * @param category
     */
    public static boolean isCategoryInFilter(Context context, Category category) {
        String categoryFilter = context.getResources().getString(R.string.category_filter);

        if(categoryFilter.length() == 0 || categoryFilter.equals("all")) {
            return true;
        }

        String[] catID_slug_Filter = categoryFilter.split(",");

        // Each entry is trimmed and compared with both the category id in decimal and its slug, so
        // one filter may mix ids and slugs. Example: "news, 12" accepts id 12 or slug "news".
        for(int i = 0; i < catID_slug_Filter.length; i ++) {
            if(String.valueOf(category.getId()).equals(catID_slug_Filter[i].trim())
                    || category.getSlug().equals(catID_slug_Filter[i].trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultValue) {
        // opt gives null for a missing key, which yields the default. A Boolean is used directly,
        // an Integer is true only when it is 1, and a String only when it is exactly "1", so the
        // string "true" reads as false. JSONObject.NULL, doubles and longs fall back to the
        // default.
        Object value = jsonObject.opt(key);

        if (value == null) return defaultValue;

        if (value instanceof Boolean) {
            return (boolean)value;
        } else if (value instanceof Integer ) {
            return (int)value == 1;
        } else if (value instanceof String) {
            return value.equals("1");
        }

        return defaultValue;
    }

    public static boolean getBooleanPreference(SharedPreferences settings, String key, boolean defaultValue) {
        try {
            // The typed getters of SharedPreferences throw ClassCastException when the key holds
            // another type; these three wrappers report that to Crashlytics and return the default
            // instead.
            return settings.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return defaultValue;
        }
    }

    public static int getIntPreference(SharedPreferences settings, String key, int defaultValue) {
        try {
            return settings.getInt(key, defaultValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String getStringPreference(SharedPreferences settings, String key, String defaultValue) {
        try {
            return settings.getString(key, defaultValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static boolean checkDifferenceAndPut(SharedPreferences settings, String type, String key, Object value) {

        // Writes only when the key is absent or its stored value differs, and returns whether it
        // wrote; equal values return false before apply. The stored value is read through the
        // wrappers, so a key held under another type compares against false, 0 or "". A type
        // matching none of the three constants writes nothing yet returns true. Each call applies
        // its own editor.
        SharedPreferences.Editor editor = settings.edit();
        if (type.equals(CONFIG_TYPE_BOOL)) {
            if (settings.contains(key)) {
                boolean savedVal = CommonFunctions.getBooleanPreference(settings, key, false);
                if ((boolean) value == savedVal) {
                    return false;
                }
            }

            editor.putBoolean(key, (boolean) value);
        } else if (type.equals(CONFIG_TYPE_INT)) {
            if (settings.contains(key)) {
                int savedVal = CommonFunctions.getIntPreference(settings, key, 0);
                if ((int) value == savedVal) {
                    return false;
                }
            }

            editor.putInt(key, (int) value);
        } else if (type.equals(CONFIG_TYPE_STRING)) {
            if (settings.contains(key)) {
                if (value.equals(CommonFunctions.getStringPreference(settings, key, ""))) {
                    return false;
                }
            }

            editor.putString(key, (String) value);
        }

        editor.apply();

        return true;
    }

    public static boolean getSettings(Context context) {
        boolean settingsChanged = false;
        JSONObject jsonObj = null;

        String output = null;
        InputStream input = null;
        URLConnection urlConnection = null;
        String strUrl = SettingsUtils.getConfigUrl();
        try {
            // Fetches the configuration with HttpURLConnection; a non-200 response still has its
            // error stream read and parsed, so any body that parses as JSON goes through. Any
            // failure in connecting, reading or parsing is reported to Crashlytics and returns
            // false, leaving stored settings untouched.
            urlConnection = new java.net.URL(strUrl).openConnection();
            final HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = httpConnection.getInputStream();
            } else {
                input = httpConnection.getErrorStream();
            }
            if (input != null) {
                output = readStream(input);
            }
            if (output != null) {
                jsonObj = new JSONObject(output);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        if (jsonObj == null) {
            return settingsChanged;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "ZalverelPreferences", android.content.Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();

            // "are_settings_loaded" is written first, so areSettingsLoaded turns true as soon as a
            // body has parsed, even if a later step throws; it counts as a change only the first
            // time.
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "are_settings_loaded", true);
            // LOAD PLUGIN VERSION
            final String rootUrl = CommonFunctions.getStringPreference(settings, "root_url", BaseApplication.getContext().getString(R.string.root_url));
            final String pluginsVersionUrl = rootUrl + SettingsUtils.getPluginUrl();
            ZalverelAPI api = new ZalverelAPI();
            final String pluginVersion = api.getPluginVersion(pluginsVersionUrl);
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "plugin_version", pluginVersion);

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "enable_dates", getBooleanValue(jsonObj, "enable_dates", false));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "enable_featured_images", getBooleanValue(jsonObj, "enable_featured_images", false));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "enable_hierarchical_pages", getBooleanValue(jsonObj, "enable_hierarchical_pages", false));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "original_size_image_list", getBooleanValue(jsonObj, "original_size_image_list", false));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "original_size_featured_image", getBooleanValue(jsonObj, "original_size_featured_image", false));

            String homepageTypeString = jsonObj.optString("home_page_type");
            // home_page_type is stored as the enum identifier: "page" gives 1, "url" gives 2, and
            // anything else, including a missing key, gives LIST's 0;
            // HomePageType.identifierToHomepageType turns it back into the enum.
            HomePageType homePageType = HomePageType.LIST;
            if (homepageTypeString.equals("page")) {
                homePageType = HomePageType.PAGE;
            } else if (homepageTypeString.equals("url")) {
                homePageType = HomePageType.URL;
            }
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "home_page_type", homePageType.getIdentifier());

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "home_page_full", getBooleanValue(jsonObj, "home_page_full", false));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_article_list_menu_item", getBooleanValue(jsonObj,"show_article_list_menu_item", false));

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "welcome_screen_url", jsonObj.optString("welcome_screen_url"));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "home_page_url", jsonObj.optString("home_page_url"));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "home_page_id", jsonObj.optInt("home_page_id"));

            String articleListMenuItemTitle = jsonObj.optString("article_list_menu_item_title");
            // optString gives "" for a missing key, and an empty title falls back to
            // Config.ARTICLES, so this key is never stored blank.
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "article_list_menu_item_title", articleListMenuItemTitle.length() == 0 ? Config.ARTICLES : articleListMenuItemTitle);

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_favorites", getBooleanValue(jsonObj, "show_favorites", false));

            // These keys go through this method's own editor without comparison, so they never
            // count as a change. "settings_update_time" is the same key name that
            // downloadPostsAndSaveToDb passes to CacheUtils.isCacheAliveCall. activateAnalytics
            // runs after this editor is saved, so the values just written are already in
            // preferences when it runs.
            editor.putString("quantcast_api_key", jsonObj.optString("quantcast_api_key", ""));
            editor.putString("google-tracking-id", jsonObj.optString("google-tracking-id"));

            String comscore_c2 = jsonObj.optString("comscore_c2", "");
            String comscore_secret = jsonObj.optString("comscore_secret", "");

            editor.putString("comscore_c2", comscore_c2);
            editor.putString("comscore_secret", comscore_secret);

            editor.putBoolean("rtl_text_enable", getBooleanValue(jsonObj, "rtl_text_enable", false));
            editor.putLong("settings_update_time", Calendar.getInstance().getTimeInMillis());
            editor.apply();
            editor.commit();
            EventsTracker.getTracker().activateAnalytics();
            // show-android-cat-tabs defaults to true when the key is absent, unlike most booleans
            // here.
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show-android-cat-tabs", getBooleanValue(jsonObj, "show-android-cat-tabs", true));

            JSONObject interfaceColors = jsonObj.optJSONObject("interface_colors");
            // Color and logo keys are updated only when their nested objects are present, so a
            // reply without them keeps the previously stored values.
            if (interfaceColors != null) {
                settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "navigation_bar_background", interfaceColors.optString("navigation_bar_background", ""));
                settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "navigation_bar_text", interfaceColors.optString("navigation_bar_text", ""));
                settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "navigation_bar_button_text", interfaceColors.optString("navigation_bar_button_text", ""));
            }

            JSONObject interfaceImages = jsonObj.optJSONObject("interface_images");
            if (interfaceImages != null) {
                settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "navigation_bar_logo", interfaceImages.optString("navigation_bar_logo", ""));
            }

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "privacy_policy_url", jsonObj.optString("privacy_policy_url"));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_admob_app_id", jsonObj.optString("android_admob_app_id"));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "advertising_platform", jsonObj.optString("advertising_platform"));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_phone_banner_unit_id", jsonObj.optString("android_phone_banner_unit_id"));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_tablet_banner_unit_id", jsonObj.optString("android_tablet_banner_unit_id"));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_banner_position", jsonObj.optString("android_banner_position"));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_interstitial_unit_id", jsonObj.optString("android_interstitial_unit_id"));
            // optInt with a default of 0 gives 0 for a missing or non-numeric value, which is then
            // stored like any other int.
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "android_interstitial_interval", jsonObj.optInt("android_interstitial_interval", 0));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_unit_id", jsonObj.optString("android_native_ad_unit_id",""));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "android_native_ad_interval", jsonObj.optInt("android_native_ad_interval", 0));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_type", jsonObj.optString("android_native_ad_type",""));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "android_native_ad_height", jsonObj.optInt("android_native_ad_height", 0));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_article_unit_id", jsonObj.optString("android_native_ad_article_unit_id",""));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_article_position", jsonObj.optString("android_native_ad_article_position", ""));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_article_type", jsonObj.optString("android_native_ad_article_type",""));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "android_native_ad_article_height", jsonObj.optInt("android_native_ad_article_height", 0));
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_banner_position", jsonObj.optString("android_banner_position"));

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_excerpts", getBooleanValue(jsonObj, "show_excerpts", false));

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_custom_field", getBooleanValue(jsonObj, "show_custom_field", false));

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_comments_count", getBooleanValue(jsonObj, "show_comments_count", true));

            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "copyright_string", jsonObj.optString("copyright_string"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "contact_email", jsonObj.optString("contact_email"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_contact_email", getBooleanValue(jsonObj, "show_contact_email", true));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_name", jsonObj.optString("app_name"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "comments_system", jsonObj.optString("comments_system"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "datetype", jsonObj.optString("datetype"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "dateformat", jsonObj.optString("dateformat"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "timezone", jsonObj.optString("timezone"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "disqus_shortname", jsonObj.optString("disqus_shortname"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "list_format", jsonObj.optString("list_format"));

            checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "followimagelinks", getBooleanValue(jsonObj, "followimagelinks", true));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "webview_js", jsonObj.optString("webview_js"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "webview_css", jsonObj.optString("webview_css"));

            // These defaults come from resources, so a missing key sets the preference to the
            // build's value rather than false or 0.
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "AlignCompactImageTop", getBooleanValue(jsonObj, "AlignCompactImageTop", context.getResources().getBoolean(R.bool.AlignCompactImageTop))); //boolean

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_rating_prompt", getBooleanValue(jsonObj, "show_rating_prompt", context.getResources().getBoolean(R.bool.show_rate_me))); //boolean

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "days_interval_rating_prompt", jsonObj.optInt("days_interval_rating_prompt", context.getResources().getInteger(R.integer.rateme_launches_initial))); //int

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "app_subscription_enabled", getBooleanValue(jsonObj, "app_subscription_enabled", context.getResources().getBoolean(R.bool.default_app_subscription_enabled))); //boolean
            // getString throws JSONException when this key is missing; the outer catch then skips
            // every key after it. The keys before it stay written, because each call applied its
            // own editor, and the return value reflects only those.
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_android_in_app_purchase_id", jsonObj.getString("app_subscription_android_in_app_purchase_id")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_logo", jsonObj.optString("app_subscription_logo")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_background_color", jsonObj.optString("app_subscription_background_color")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_title", jsonObj.optString("app_subscription_title")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_description", jsonObj.optString("app_subscription_description")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_call_to_action_color", jsonObj.optString("app_subscription_call_to_action_color")); //String

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_btn_title", jsonObj.optString("app_subscription_btn_title")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_btn_description", jsonObj.optString("app_subscription_btn_description")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_btn_text_color", jsonObj.optString("app_subscription_btn_text_color")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_btn_background_color", jsonObj.optString("app_subscription_btn_background_color")); //String

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_small_description", jsonObj.optString("app_subscription_small_description")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_small_description_color", jsonObj.optString("app_subscription_small_description_color")); //String

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_close_btn_color", jsonObj.optString("app_subscription_close_btn_color")); //String

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_trial_btn_title", jsonObj.optString("app_subscription_trial_btn_title")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_trial_btn_description", jsonObj.optString("app_subscription_trial_btn_description")); //String

            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscriptions_subscribe_link_text", jsonObj.optString("app_subscriptions_subscribe_link_text")); //String
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscriptions_manage_subscription_link_text", jsonObj.optString("app_subscriptions_manage_subscription_link_text")); //String

            // These five flags are what the isShow getters below read.
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_interstitial_app_subscription_show", getBooleanValue(jsonObj, "android_interstitial_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_interstitial_ads))); //boolean
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_native_ad_app_subscription_show", getBooleanValue(jsonObj, "android_native_ad_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_native_list_ads))); //boolean
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_native_ad_article_app_subscription_show", getBooleanValue(jsonObj, "android_native_ad_article_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads))); //boolean
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_phone_banner_app_subscription_show", getBooleanValue(jsonObj, "android_phone_banner_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads))); //boolean
            settingsChanged |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_tablet_banner_app_subscription_show", getBooleanValue(jsonObj, "android_tablet_banner_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads))); //boolean
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True when at least one tracked key was written; false after a failed fetch or when no
        // tracked key changed.
        return settingsChanged;
    }

    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            // Lines are appended without separators, so the caller receives the body as one joined
            // line in the platform's default charset. An IOException part way through returns what
            // was read so far.
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static boolean areSettingsLoaded() {
        // Stays false until getSettings has parsed a configuration once.
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("are_settings_loaded", false);
    }

    public static String getWelcomeScreenUrl() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getString("welcome_screen_url", "");
    }

    public static boolean isShowNativeAdsInList() {
        // Each of these reads a flag stored by getSettings and gives false before the first
        // successful load.
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_native_ad_app_subscription_show", false);
    }

    public static boolean isShowNativeAdsInArticle() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_native_ad_article_app_subscription_show", false);
    }

    public static boolean isShowNotTabletBannerAdsInArticle() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_phone_banner_app_subscription_show", false);
    }

    public static boolean isShowTabletBannerAdsInArticle() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_tablet_banner_app_subscription_show", false);
    }

    public static boolean isShowInterstitialAds() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_interstitial_app_subscription_show", false); //boolean
    }

    public static boolean shouldUpdatePostList() {
        long lastUpdateTime = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getLong("last_post_list_update_time", 0);
        // True when more than 600000 ms, ten minutes, separate now from the time saved by
        // saveLastPostListUpdateTime. The default of 0 makes a fresh install true, and Math.abs
        // also treats a clock set back by more than ten minutes as stale.
        return  Math.abs(System.currentTimeMillis() - lastUpdateTime) > 600000L;
    }

    public static void saveLastPostListUpdateTime() {
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit().putLong("last_post_list_update_time", System.currentTimeMillis()).apply();
    }

    public static void setOneSignalToDefaultNotificationSettings() {
        // Sends the tag "all" with the value "all" to OneSignal for this device.
        OneSignal.sendTag("all", "all");
    }

    public static boolean isSubscribed() {
        // Always false, whatever subscription profile is stored.
        return false;
    }

    /**
     * Local to this class and separate from EventsTracker.AdPosition, which the ad loaders take;
     * getAdPosition returns this one.
     */
    public enum AdPosition {
        TOP, BOTTOM, BOTH, UNDEFINED
    }

    /**
     * The identifiers are the ints getSettings stores under "home_page_type", so stored values
     * depend on them.
     */
    public enum HomePageType {
        LIST(0),
        PAGE(1),
        URL(2);

        private int identifier;

        public static HomePageType identifierToHomepageType(int identifier) {
            HomePageType homePageType = null;
            // Scans every value; an identifier matching none throws IllegalArgumentException
            // instead of returning null. Example: 2 gives URL, and 5 throws.
            for (HomePageType t : HomePageType.values()) {
                if (t.identifier == identifier) {
                    homePageType = t;
                }
            }

            if (homePageType == null) {
                throw new IllegalArgumentException("Not registered identifier passed");
            }

            return homePageType;
        }

        HomePageType(int identifier) {
            this.identifier = identifier;
        }

        public int getIdentifier() {
            return identifier;
        }
    }

    /**
     * Reloads a WebView on a fixed period. Each instance owns its own Timer, and a TimerTask can
     * be scheduled only once, so one instance serves one schedule.
     */
    protected static class ReloadWebView extends TimerTask {


        Activity context;
        WebView wv;
        Timer timer;

        public ReloadWebView(Activity context, int after_seconds,
                             WebView wv) {
            super();
            this.context = context;
            this.wv = wv;
            timer = new Timer();
            // The first reload comes after after_seconds, then one every after_seconds. Example:
            // 60 gives a delay and period of 60000 ms. A value of 0 or less gives a period
            // Timer.schedule rejects with IllegalArgumentException, and the multiplication is in
            // int, so values above 2147483 seconds overflow.
            timer.schedule(this, after_seconds * 1000, after_seconds * 1000);
        }

        @Override
        public void run() {
            // This runs on the timer thread, so the reload is posted to the UI thread; once the
            // activity is null or finishing, the timer is cancelled and reloads stop.
            if (context != null && !context.isFinishing()) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        wv.reload();
                    }
                });
            } else {
                timer.cancel();
            }
        }

    }
}
