/*
 * Shows one tab per locally stored category in a pager, each tab a post-list fragment filled from
 * the local posts-by-category table, and opens on the tab whose slug matches the launch intent.
 * onCreate rebuilds the drawer menu from a shared static menu, sets up the toolbar and a banner
 * ad, loads the categories from the database, then calls displayView. displayView either shows the
 * error layout with a retry button or builds the pager. Retry runs LoadCategory off the main
 * thread, which fetches the category page and sets nothing_to_display when the result is null,
 * then calls displayView again. The categories list is shared by the adapter, the page listener
 * and the slug lookup, so it must be loaded before displayView runs.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.HomePageViewPager;
import com.zalverel.views.MLWebViewWithLoading;

import java.io.IOException;
import java.util.List;

public class CategoryActivity extends DrawerFragmentActivity {



	/**
	 * Also used as the prefix of the extra keys below, so they differ from extras of other
	 * classes.
	 */
	private static final String TAG = CategoryActivity.class.getSimpleName();
	public static final String EXTRA_ID = TAG + ".extra_id";
	public static final String EXTRA_SLUG = TAG + ".extra_slug";
	public static final String EXTRA_URL = TAG + ".extra_url";
	public static final String EXTRA_CONTENT = TAG + ".extra_content";

	private LinearLayout layout_content, layout_error;
	private Toolbar toolbar;
	private ActionBar actionBar;
	/**
	 * Carries the previous response text between screens. onCreate reads it only when the intent
	 * has EXTRA_CONTENT, and onDestroy sets it to null.
	 */
	public static String EXTRA_CONTENT_VALUE = "";
	public static String EXTRA_TAB_SELECTED = "TAB_SELECTED";
	private HomePageViewPager mViewPager;
	private List<Category> categories;
	/**
	 * Set only by LoadCategory when the fetched page is null. Read by displayView and written to
	 * the saved state.
	 */
	private boolean nothing_to_display = false;
	private Button btn_retry_connection;
	private String categorySlug;
	private String prevResponse;
	private MLWebViewWithLoading homeWebView;
	private Boolean firstLoad = true;
	private MyFragmentPagerAdapter pagerAdapter;
	private boolean pagesGot = false;
	private boolean homeShowing = false;
	private int categoryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits all operations for the main thread's StrictMode policy, so disk and network
		// calls made there, such as the table reads in getItem, are not flagged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.activity_category);

		navigationView = findViewById(R.id.navigationView);
		Menu menu = navigationView.getMenu();
		// Copies the shared menu's group, id, order, title and intent into this drawer. Clearing
		// first drops the items the layout's own menu brought.
		if (Utils.menu != null) {
			menu.clear();
			for (int i = 0; i < Utils.menu.size(); i++) {
				MenuItem item = Utils.menu.getItem(i);
				menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle()).setIntent(item.getIntent());
			}
		}

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		ToolbarUtils.setBackgroundColor(this, toolbar);
		Intent intent = getIntent();

		// Only the presence of the extra is checked. The text itself comes from the static field.
		if (intent.hasExtra(CategoryActivity.EXTRA_CONTENT)) {
			prevResponse = EXTRA_CONTENT_VALUE;
		}

		// Read synchronously before displayView, because the adapter's getCount and getItem read
		// this list.
		CategoriesTable module = new CategoriesTable(this);
		module.open();
		categories = module.getAll();
		module.close();

		if (intent.hasExtra(CategoryActivity.EXTRA_SLUG)) {

			categorySlug = intent.getStringExtra(CategoryActivity.EXTRA_SLUG);
		}


		// The banner goes into the bottom or top slot according to the setting, and the tracked ad
		// position below is chosen to match.
		RelativeLayout topAd = SettingsUtils.isBannerAtBottom() ? (RelativeLayout) findViewById(R.id.bottom_ad) : (RelativeLayout)findViewById(R.id.top_ad);

		AdPlace adPlace = new AdPlace(topAd);
		adPlace.getAdContainer().setVisibility(View.VISIBLE);

		CommonFunctions.insertAd(this, this, adPlace, (SettingsUtils.isBannerAtBottom() ? EventsTracker.AdPosition.BANNER_HOMEPAGE_BOTTOM : EventsTracker.AdPosition.BANNER_HOMEPAGE_TOP), false, null);

		btn_retry_connection = (Button) findViewById(R.id.btn_retry_connection);
		layout_error = (LinearLayout) this.findViewById(R.id.layout_error);
		layout_content = (LinearLayout) this.findViewById(R.id.layout_content);

		// Only a warning. The pager is still built from the local tables.
		if (!CommonFunctions.hasInternet(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
		}
		// Must run before the slug loop below, since mViewPager is assigned in setUpActionBar.
		displayView();

		// Selects the tab whose slug equals the intent slug. For example, slugs [news, sport] with
		// slug "sport" select index 1. A null slug matches nothing, so tab 0 stays selected and
		// categoryId stays 0.
		if(categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				Category category = categories.get(i);
				if (category != null && category.getSlug().equals(categorySlug)) {
					categoryId = category.getId();
					mViewPager.setCurrentItem(i);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		BaseApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.activityPaused();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the home web view's history only while it is showing and has history;
		// otherwise the activity handles it normally.
		if (homeShowing && homeWebView != null && homeWebView.canGoBack()) {
			homeWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			finish();
		}
		// Every item is reported as handled, but only the home button finishes the activity.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("catIndex", 0);
		outState.putBoolean("nothingToDisplay", nothing_to_display);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the error layout when there is nothing to display, otherwise the posts
	 * */
	private void displayView() {

		// When the flag is set, the retry button starts LoadCategory if there is a connection and
		// shows a toast if there is not.
		if (nothing_to_display) { // It overrides the rest of the work.
			layout_error.setVisibility(View.VISIBLE);
			layout_content.setVisibility(View.GONE);

			btn_retry_connection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommonFunctions.hasInternet(getApplicationContext())) {
						new LoadCategory().execute();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			displayViewPost();
		}

	}

	/**
	 * Sets up the category pager
	 */
	public void setUpActionBar() {
		Log.i(TAG, "setUpActionBar: is main thread: " + (Thread.currentThread().getId() == 1L));
		if (getIntent().hasExtra(CategoryActivity.EXTRA_TAB_SELECTED)) {
			Log.i("action bar", "has extra for category");
			final int extra_tab_selected = getIntent().getIntExtra(CategoryActivity.EXTRA_TAB_SELECTED, 0);
		}
		mViewPager = findViewById(R.id.homepage_pager);
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);
		pagerAdapter = new MyFragmentPagerAdapter();
		mViewPager.setAdapter(pagerAdapter);
		// Each call builds a new adapter, so calling displayView again replaces the previous pager
		// contents.
		pagerAdapter.notifyDataSetChanged();

		mViewPager.enabled = false;
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The title comes from the same list the adapter pages over, so a position maps to
				// the category at that index.
				ToolbarUtils.setTitle(CategoryActivity.this, toolbar, categories.get(position).getName());
			}
		});
	}

	public void displayViewPost() {
		layout_content.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
		setUpActionBar();
	}

	/**
	 *
	 *Get articles of selected category
	 *
	 */
	private class LoadCategory extends AsyncTask<Void, Void, Void>{

		public LoadCategory(){

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_error.setVisibility(View.GONE);
			layout_content.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ZalverelAPI api = new ZalverelAPI();
			CategoryPage categoryPage = new CategoryPage();

			// With no previous response, the page is requested by categoryId. Otherwise it is
			// built from the previous response text.
			if(TextUtils.isEmpty(prevResponse)) {
				try {
					categoryPage = api.getCategory(CategoryActivity.this, categoryId, categoryPage);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				categoryPage = api.getCategory(getApplicationContext(), prevResponse, categoryPage);
			}


			// If getCategory throws IOException, the empty page created above remains, so only a
			// null return sets the flag.
			if (categoryPage == null) {
				Log.e("posts", "nothing in posts");
				nothing_to_display = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Shows the error layout or rebuilds the pager according to the flag set in
			// doInBackground.
			displayView();
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EXTRA_CONTENT_VALUE = null;
	}

	public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public MyFragmentPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			// No categories means zero tabs.
			return categories != null ? categories.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {

			// Each time a page is created, that category's posts are read from the local table by
			// slug and attached to the Category before it is serialized into the fragment
			// arguments.
			Category category = categories.get(position);
			PostsCategoriesTable dataStore = new PostsCategoriesTable(CategoryActivity.this);
			dataStore.open();
			category.setList_articles(dataStore.getPostsForCategorySlug(category.getSlug(), 0));
			dataStore.close();
			ListPostFragment fragment = new ListPostFragment();
			Bundle args = new Bundle();

			args.putSerializable(ListPostFragment.SERIALIZATION, category);
			// firstLoad is never changed in this class, so every fragment receives true.
			args.putSerializable(ListPostFragment.FIRST_LOAD, firstLoad);
			fragment.setArguments(args);
			return fragment;
		}

	}
}
