package com.zalverel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalverel.android.amn.R;
import com.zalverel.config.Config;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.interfaces.AllDataLoadingCallback;
import com.zalverel.interfaces.HomePageFirstLoad;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.push.NotificationManager;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.push.PushBotsNotificationOpenedHandler;
import com.zalverel.tasks.DataLoadingTask;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.CacheUtils;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.HomePageViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomepageActivity extends DrawerFragmentActivity implements HomePageFirstLoad, AllDataLoadingCallback,
        OneSignalNotificationOpenedHandler.OpenedFromPushListener {

    public static final String EXTRA_FAVORITES = "EXTRA_FAVORITES";
    public static final String EXTRA_LOGOUT = "EXTRA_LOGOUT";

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private HomePageViewPager viewPager;
    private View listContainer;
    private SearchView searchView;
    private MyFragmentPagerAdapter pagerAdapter;
    private Boolean firstLoad = true;
    private boolean staticHomePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.restartedRegistered = false;
        setContentView(R.layout.activity_homepage);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);

        navigationView = findViewById(R.id.navigationView);
        viewPager = findViewById(R.id.homepage_pager);
        listContainer = findViewById(R.id.home_list);
        tabLayout = findViewById(R.id.home_tabs);
        int textColor = SettingsUtils.getBackgroundTextColor(this);
        tabLayout.setTabTextColors(textColor, textColor);
        tabLayout.setSelectedTabIndicatorColor(textColor);
        if (ToolbarUtils.getBackgroundColor(this) != 0) {
            tabLayout.setBackgroundColor(ToolbarUtils.getBackgroundColor(this));
        }

        searchView = findViewById(R.id.home_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                showTabs();
                return true;
            }
        });

        showMenu();
        staticHomePending = savedInstanceState == null;
        if (CommonFunctions.areSettingsLoaded()) {
            openStaticHome();
        }
        new DataLoadingTask(DataLoadingTask.LoadingType.ALL, this).execute();

        NotificationManager.setNotificationOpenedListener(this);
        // a notification tapped while the app was closed is stored before this screen listens
        onOpenedFromPush(OneSignalNotificationOpenedHandler.getOnesignal_post_id(), OneSignalNotificationOpenedHandler.getOnesignal_post_url());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        OneSignalNotificationOpenedHandler.removeListener(this);
        PushBotsNotificationOpenedHandler.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (listContainer.getVisibility() == View.VISIBLE || !searchView.isIconified()) {
            showTabs();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadedSuccessfully() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        CacheUtils.refreshCacheTimer("settings_update_time");
        buildMenu(this);
        showMenu();
        if (pagerAdapter == null) {
            Toast.makeText(this, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
        openStaticHome();
    }

    @Override
    public void onOpenedFromPush(int postId, String url) {
        OneSignalNotificationOpenedHandler.postIdToDefaultValue();
        OneSignalNotificationOpenedHandler.postUrlToDefaultValue();
        if (postId > 0) {
            // ArticleActivity fetches the post from the site when it is not stored yet
            startActivity(new Intent(this, ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postId));
        } else if (url != null && !url.isEmpty()) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra(WebActivity.EXTRA_URL, url));
        }
    }

    @Override
    public Boolean getFirstLoad() {
        return firstLoad;
    }

    @Override
    public void setFirstLoad(Boolean value) {
        firstLoad = value;
    }

    // the drawer's Home, Favorites and Logout entries come back to this screen
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_LOGOUT, false)) {
            intent.removeExtra(EXTRA_LOGOUT);
            CommonFunctions.subscriptionLogout();
            Toast.makeText(this, R.string.logged_out, Toast.LENGTH_SHORT).show();
        } else if (intent.getBooleanExtra(EXTRA_FAVORITES, false)) {
            intent.removeExtra(EXTRA_FAVORITES);
            showList(R.string.favorites_empty).loadPosts(CommonFunctions.getFavorites(this), null);
            ToolbarUtils.setTitle(this, toolbar, R.string.page_title_favorites);
        } else {
            showTabs();
        }
    }

    // fills the drawer and, once the categories are stored, the tabs
    private void showMenu() {
        Menu menu = navigationView.getMenu();
        menu.clear();
        if (Utils.menu != null) {
            for (int i = 0; i < Utils.menu.size(); i++) {
                MenuItem item = Utils.menu.getItem(i);
                menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle()).setIntent(item.getIntent());
            }
        }
        if (pagerAdapter != null) {
            return;
        }
        CategoryPage categoryPage = CommonFunctions.getAllForLeftMenuFromDB(this);
        if (categoryPage == null) {
            return;
        }
        boolean isRTL = CommonFunctions.getBooleanPreference(SettingsUtils.getSettingsPreference(this), "rtl_text_enable", false);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), categoryPage, isRTL, this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(pagerAdapter.getPositionBySlug(Config.ALL_POSTS));
    }

    private void openStaticHome() {
        if (!staticHomePending) {
            return;
        }
        staticHomePending = false;
        SharedPreferences settings = SettingsUtils.getSettingsPreference(this);
        CommonFunctions.HomePageType type = CommonFunctions.HomePageType.identifierToHomepageType(settings.getInt("home_page_type", 0));
        if (type == CommonFunctions.HomePageType.PAGE) {
            int id = settings.getInt("home_page_id", 0);
            startActivity(new Intent(this, PageActivity.class)
                    .putExtra(PageActivity.EXTRA_ID, id)
                    .putExtra(PageActivity.EXTRA_URL, SettingsUtils.getPageUrl() + id)
                    .putExtra(PageActivity.EXTRA_IS_FROM_MENU, false));
        } else if (type == CommonFunctions.HomePageType.URL) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra(WebActivity.EXTRA_URL, settings.getString("home_page_url", "")));
        }
    }

    // a single list over the tabs, for favorites and search results
    private ListPostFragment showList(@StringRes int nothingText) {
        ListPostFragment fragment = new ListPostFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.home_list, fragment).commitNow();
        fragment.disablePull();
        fragment.setNothingText(getString(nothingText));
        listContainer.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        return fragment;
    }

    private void showTabs() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_list);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        listContainer.setVisibility(View.GONE);
        tabLayout.setVisibility(SettingsUtils.willUseAndroidTab(this) ? View.VISIBLE : View.GONE);
        searchView.onActionViewCollapsed();
        ToolbarUtils.setTitle(this, toolbar, R.string.app_name);
    }

    private void search(final String query) {
        final ListPostFragment fragment = showList(R.string.search_no_results);
        fragment.displayLoading();
        new AsyncTask<Void, Void, List<PostListItem>>() {
            @Override
            protected List<PostListItem> doInBackground(Void... params) {
                List<Post> posts = CommonFunctions.getPostsBySearch(getApplicationContext(), query, null);
                if (posts == null) {
                    return null;
                }
                List<PostListItem> items = new ArrayList<>();
                for (Post post : posts) {
                    items.add(new PostListItem(post));
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<PostListItem> items) {
                if (fragment.isAdded()) {
                    fragment.loadPosts(items, query);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
