package com.zalverel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.zalverel.android.amn.R;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.URL;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.ZalverelChromeClient;

public abstract class DrawerFragmentActivity extends BaseFragmentActivity implements ZalverelChromeClient.ValueCallbackSettable {

    protected NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ValueCallback<Uri[]> valueCallback;

    // Builds Utils.menu from the stored left-menu data; it stays null while nothing is stored.
    static void buildMenu(Context context) {
        CategoryPage categoryPage = CommonFunctions.getAllForLeftMenuFromDB(context);
        if (categoryPage == null) {
            Utils.menu = null;
            return;
        }
        Context app = context.getApplicationContext();
        Menu menu = new MenuBuilder(app);
        for (Category category : categoryPage.getList_categories()) {
            Intent intent = Config.ALL_POSTS.equals(category.getSlug())
                    ? homeIntent(app)
                    : new Intent(app, CategoryActivity.class).putExtra(CategoryActivity.EXTRA_SLUG, category.getSlug());
            menu.add(category.getName()).setIntent(intent);
        }
        for (Page page : categoryPage.getList_pages()) {
            Intent intent;
            switch (page.id) {
                case Page.PAGE_ID_FAV:
                    if (!CommonFunctions.getBooleanPreference(SettingsUtils.getSettingsPreference(app), "show_favorites", true)) {
                        continue;
                    }
                    intent = homeIntent(app).putExtra(HomepageActivity.EXTRA_FAVORITES, true);
                    break;
                case Page.PAGE_ID_EMAIL:
                    if (!SettingsUtils.showContactEmail() || SettingsUtils.getContactEmail().isEmpty()) {
                        continue;
                    }
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SettingsUtils.getContactEmail()));
                    break;
                case Page.PAGE_ID_SETTINGS:
                    intent = new Intent(app, PushSettingsActivity.class);
                    break;
                case Page.PAGE_ID_LOGOUT:
                    intent = homeIntent(app).putExtra(HomepageActivity.EXTRA_LOGOUT, true);
                    break;
                default:
                    intent = new Intent(app, PageActivity.class).putExtra(PageActivity.EXTRA_ID, page.id);
            }
            menu.add(page.getTitle()).setIntent(intent);
        }
        for (URL url : categoryPage.getList_urls()) {
            menu.add(url.title).setIntent(new Intent(app, BrowserActivity.class).putExtra(WebActivity.EXTRA_URL, url.url));
        }
        Utils.menu = menu;
    }

    private static Intent homeIntent(Context context) {
        return new Intent(context, HomepageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.menu == null) {
            buildMenu(this);
        }
    }

    // subclasses set their content view and navigationView in onCreate, so the drawer is wired here
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (drawerLayout != null && toolbar != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            toggle.getDrawerArrowDrawable().setColor(SettingsUtils.getBackgroundTextColor(this));
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawers();
                    }
                    // not handled here, so the menu starts the item's own Intent
                    return false;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setValueCallback(ValueCallback<Uri[]> callback) {
        valueCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ZalverelChromeClient.FILE_CHOOSER_REQUEST && valueCallback != null) {
            valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            valueCallback = null;
        }
    }
}
