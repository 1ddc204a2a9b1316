/*
 * Shows one stored page in a web view inside the drawer screen, with an optional list of its child
 * pages and an interstitial ad. onCreate copies the shared drawer menu and configures the web
 * view. It then finds the Page either by id from PagesTable or, for child links, by a recursive
 * search of all pages, loading EXTRA_URL directly when none is found. For a found page,
 * LoadPageData fetches its HTML off the main thread, then either loads it or shows a retry panel
 * and wires the children list. The ad decision runs last and goes through the BillingManager
 * purchase callback when subscriptions are enabled.
 */
package com.zalverel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;
import com.zalverel.adapter.PageChildAdapter;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Page;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.subscription.BillingManager;
import com.zalverel.subscription.ShowInterstitialOnFailRunnable;
import com.zalverel.tools.ArticleJavascriptInterface;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.LinearListView;
import com.zalverel.views.MLWebViewWithLoading;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PageActivity extends DrawerFragmentActivity {

    /**
     * Intent extra keys read in onCreate; a missing EXTRA_IS_FROM_MENU counts as true, and a
     * missing EXTRA_ID becomes 0.
     */
    public static String EXTRA_ID = "EXTRA_ID";
    public static String EXTRA_URL = "EXTRA_URL";
    public static String EXTRA_INDEX_PAGE = "EXTRA_INDEX_PAGE";

    public static String EXTRA_IS_FROM_MENU = "EXTRA_IS_FROM_MENU";
    private InterstitialAdsController adsController;
    RelativeLayout layout_error;
    Button btn_retry_connection;
    // MLWebView
    private MLWebViewWithLoading webview_page;
    private Page page;
    private LinearListView children;

    /**
     * Copied from the enable_hierarchical_pages preference in onCreate; it gates both the
     * recursive lookup and the children list.
     */
    private boolean showChildren;
    /**
     * Created only when subscriptions are enabled, and released in onDestroy.
     */
    private BillingManager mBillingManager;

    /**
     * Depth-first search that checks each page before its children and returns null if nothing
     * matches. Children are searched only while enable_hierarchical_pages is true (default true),
     * so with it off only the top level is scanned. For example, with pages [1 with children [5]]
     * and id 5, page 1 fails, its children are searched, and page 5 is returned.
     */
    public static Page getPage(int id, List<Page> listPages) {
        Page page;
        for (int i = 0; i < listPages.size(); ++i) {
            page = listPages.get(i);
            if (page.id == id) {
                return page;
            }
            if (CommonFunctions.getBooleanPreference(BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE), "enable_hierarchical_pages", true) && page.list_children != null && page.list_children.size() != 0) {
                Page pageInner = getPage(id, page.list_children);
                if (pageInner != null) {
                    return pageInner;
                }
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        webview_page.clearFocus();
        webview_page.getWebView().clearFocus();
        super.onResume();
        // The inner WebView is resumed here and paused again in onPause, after the activity
        // itself.
        webview_page.getWebView().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview_page.getWebView().onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        adsController = InterstitialAdsController.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        Menu menu = navigationView.getMenu();
        // When a shared menu exists, the drawer's own items are replaced by copies with the same
        // group, id, order, title and intent.
        if (Utils.menu != null) {
            menu.clear();

            MenuItem menuItem;
            for (int i = 0; i < Utils.menu.size(); i++) {
                menuItem = Utils.menu.getItem(i);

                MenuItem menuAddedItem = menu.add(menuItem.getGroupId(), menuItem.getItemId(), menuItem.getOrder(), menuItem.getTitle());
                menuAddedItem.setIntent(menuItem.getIntent());
            }
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);

        webview_page = (MLWebViewWithLoading) findViewById(R.id.txt_page);
        webview_page.setup(this, null);
        webview_page.setWebChromeClient(new FullScreenChromeClient(this,webview_page.getWebView(),this));
        webview_page.enableProgress(true);
        webview_page.setDrawingCacheEnabled(true);
        webview_page.setHorizontalScrollBarEnabled(false);
        webview_page.getWebView().setHorizontalScrollBarEnabled(false);
        // The same settings are applied through the wrapper here, and then directly on its inner
        // WebView in the block below.
        webview_page.getSettings().setSupportMultipleWindows(false);
        webview_page.getSettings().setLoadWithOverviewMode(true);
        webview_page.getSettings().setUseWideViewPort(true);
        webview_page.setImageTouchListener(new ImageSaveListener(PageActivity.this, webview_page.getWebView()));
        webview_page.getSettings().setJavaScriptEnabled(true);
        // Scripts in the page can call the ArticleJavascriptInterface under the name jsInterface;
        // it starts with an empty list.
        webview_page.addJavascriptInterface(new ArticleJavascriptInterface(PageActivity.this, new ArrayList(), webview_page.getWebView()), "jsInterface");
        webview_page.getSettings().setAllowContentAccess(true);
        // Mixed-content mode exists only from Lollipop on; with NEVER_ALLOW, secure pages will not
        // load insecure subresources.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webview_page.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webview_page.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview_page.getSettings().setDomStorageEnabled(true);
        webview_page.getSettings().setBlockNetworkImage(false);
        webview_page.getSettings().setBlockNetworkLoads(false);
        webview_page.getSettings().setLoadsImagesAutomatically(true);

        webview_page.getWebView().getSettings().setJavaScriptEnabled(true);
        webview_page.getWebView().getSettings().setSupportMultipleWindows(false);
        webview_page.getWebView().getSettings().setLoadWithOverviewMode(true);
        webview_page.getWebView().getSettings().setUseWideViewPort(true);
        webview_page.getWebView().getSettings().setAllowContentAccess(true);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webview_page.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webview_page.getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
        webview_page.getWebView().getSettings().setDomStorageEnabled(true);
        webview_page.getWebView().getSettings().setBlockNetworkImage(false);
        webview_page.getWebView().getSettings().setBlockNetworkLoads(false);
        webview_page.getWebView().getSettings().setLoadsImagesAutomatically(true);

        layout_error = (RelativeLayout) findViewById(R.id.layout_error);
        btn_retry_connection = (Button) findViewById(R.id.btn_retry_connection);

        children = (LinearListView) findViewById(R.id.childList);

        showChildren = CommonFunctions.getBooleanPreference(getSharedPreferences("ZalverelPreferences", MODE_PRIVATE), "enable_hierarchical_pages", true);
        PagesTable database;
        boolean fromMenu = getIntent().getBooleanExtra(EXTRA_IS_FROM_MENU, true);
        int id = getIntent().getIntExtra(EXTRA_ID, 0);

        // Menu pages are read directly by id. Other launches need EXTRA_ID: they either search
        // every page recursively or, with hierarchy off, load EXTRA_URL without a Page. If
        // EXTRA_ID is absent here, page stays unset and nothing is loaded.
        if (fromMenu) {
            database = new PagesTable(this);
            database.open();
            page = database.getById(id);
            database.close();
        } else {
            if (getIntent().hasExtra(EXTRA_ID)) {
                String url = getIntent().getStringExtra(EXTRA_URL);
                if (showChildren) {
                    database = new PagesTable(this);
                    database.open();
                    List<Page> listPages = database.getAll();
                    database.close();
                    page = getPage(id, listPages);
                    // The URL is only a fallback for an id not found among the stored pages.
                    if (page == null) {
                        webview_page.loadUrl(url);
                    }
                } else {
                    page = null;
                    webview_page.loadUrl(url);
                }
            }
        }
        children.setVisibility(View.GONE);
        if (page != null) {
            // Content is fetched only for a found Page; any URL fallback was already given to the
            // web view above.
            new LoadPageData().execute();
        }
        if (getResources().getBoolean(R.bool.show_page_titles) && page != null) {
            ToolbarUtils.setTitle(this, toolbar, page.getTitle());
        }

       // Runs on every creation, whether or not a page was found.
       handleShowingInterstitialAd();

    }


    @Override
    protected void onDestroy() {
        if(mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        // Every item is reported as handled, not only home.
        return true;
    }

    /**
     * Fetches the page HTML in the background, then fills the web view or shows the error panel.
     * The constructor runs on the calling thread and needs page to be set.
     */
    private class LoadPageData extends AsyncTask<Void, Void, Void> {

        private String url;
        private String[] array_url;
        String data = null;
        private final StringBuffer buffer;
        String[] url_params;

        LoadPageData() {
            // The link must contain '?' followed by a name=value pair, since array_url[1] and
            // url_params[1] are read. For "path?q=a b", buffer starts as "path" and url_params is
            // ["q", "a b"].
            this.url = page.getMl_link();

            this.array_url = url.split("\\?");

            buffer = new StringBuffer(array_url[0]);
            url_params = array_url[1].split("=");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webview_page.setProgress(ProgressLoadListener.PROGRESS_INDETERMINATE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Continuing the example, the buffer becomes "path?q=a+b". It is used only by the
                // retry button, while getPageContent below receives the unencoded link.
                buffer.append("?" + url_params[0] + "=" + URLEncoder.encode(url_params[1], "UTF-8"));

            } catch (UnsupportedEncodingException e) {

                // An encoding failure is reported, and the fetch still goes ahead.
                Crashlytics.logException(e);

                e.printStackTrace();
            }
            // A null result tells onPostExecute that the fetch failed.
            data = CommonFunctions.getPageContent(PageActivity.this, page, url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // On failure, the retry button reloads from the encoded buffer URL only when a
            // connection is available. Otherwise it shows a toast and the panel stays visible.
            if (data == null) {
                layout_error.setVisibility(View.VISIBLE);
                btn_retry_connection.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (CommonFunctions.hasInternet(getApplicationContext())) {
                            layout_error.setVisibility(View.GONE);

                            webview_page.reloadPage(PageActivity.this, page, buffer.toString(), layout_error);
                        } else
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();

                    }
                });
            } else {
                // The root URL is used as the base, so relative links and assets in the HTML
                // resolve against it.
                webview_page.loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
            }

            // The children list is wired only when hierarchy is enabled and the page has children;
            // it is handed to the web view and left hidden here.
            if (showChildren && page.list_children.size() > 0) {
                webview_page.setChildView(children);

                PageChildAdapter adapter = new PageChildAdapter(PageActivity.this, R.layout.item_page_child, page.list_children);
                children.setAdapter(adapter);
                children.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, long id) {
                        // Opening a child starts a new PageActivity with the child's id and
                        // EXTRA_IS_FROM_MENU false, so the child is found through getPage.
                        Page child = page.list_children.get(position);
                        Intent intent = new Intent(PageActivity.this, PageActivity.class);
                        intent.putExtra(EXTRA_ID, child.id);
                        intent.putExtra(EXTRA_IS_FROM_MENU, false);
                        startActivity(intent);

                        overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);

                    }
                });

                children.setVisibility(View.GONE);
            }


            // Tracks the unencoded link, whether or not the fetch succeeded.
            EventsTracker.getTracker().trackPageOpen(url);
        }

    }
    /**
     * With subscriptions enabled, the ad decision waits for the billing purchase update; without
     * them, the interstitial is shown at once.
     */
    private void handleShowingInterstitialAd() {
        if (SettingsUtils.isSubscriptionEnabled()) {
            mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {

                @Override
                public void onPurchasesUpdated(List<Purchase> purchases) {
                    // The order ids from the purchases are saved before the decision is made.
                    new MySharedPreferences(PageActivity.this)
                            .setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
                    // The user counts as subscribed if the stored state says so or any purchase
                    // has the configured SKU.
                    boolean subscribed = CommonFunctions.isSubscribed();
                    for (Purchase p : purchases) {
                        if (p.getSku().equals(SettingsUtils.getPurchaseId())) subscribed = true;
                    }
                    boolean show = CommonFunctions.isShowInterstitialAds();
                    // Equals !(subscribed && !show): the ad is skipped only for a subscriber when
                    // isShowInterstitialAds() is false. For example, subscribed=true with false
                    // gives no ad, and any other pair shows it.
                    show = subscribed && !show ? false : true;
                    if (show) {
                        adsController.showInterstitial(PageActivity.this, EventsTracker.AdPosition.INTERSTITIAL_PAGE, true);
                    }
                }

                @Override
                public void onBillingClientSetupFinished() {

                }
            }, null);
            mBillingManager.startServiceConnection(null, new ShowInterstitialOnFailRunnable(this, mBillingManager, EventsTracker.AdPosition.INTERSTITIAL_PAGE));
        } else {
            adsController.showInterstitial(this, EventsTracker.AdPosition.INTERSTITIAL_PAGE, true);
        }
    }
}
