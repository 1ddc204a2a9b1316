/*
 * Shows articles in a swipeable pager, either a single article or every post of a category
 * positioned at the requested one. onCreate reads an article id and an optional category slug from
 * the intent and gets the post from the local database, or else fetches it remotely, before
 * building the adapter in configureViewPagerAdapter. The action bar items are built by updateMenu,
 * which needs both the inflated menu and the adapter. Each page change reloads that page's post,
 * stops scripts on the previous page and refreshes comments, share and favourite state. Billing
 * callbacks then decide whether the subscription button and an interstitial are shown.
 */
package com.zalverel.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.Post;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.subscription.BillingManager;
import com.zalverel.subscription.ShowInterstitialOnFailRunnable;
import com.zalverel.tasks.LoadPostAsyncTask;
import com.zalverel.tasks.LoadPostTaskResultCallback;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.PostUpdateListener;
import com.zalverel.tools.RateMeMaybe;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.ArticleViewPager;
import com.zalverel.views.ZalverelChromeClient;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Lifecycle callbacks, the pager listener and the billing callbacks all share this state.
 * mViewPagerAdapter stays null until configureViewPagerAdapter runs, which can happen after an
 * asynchronous remote load, so menu code checks it first.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ArticleActivity extends DrawerFragmentActivity implements ShareActionProvider.OnShareTargetSelectedListener,
		ViewPager.OnPageChangeListener, PostUpdateListener, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {
	
	/**
	 * Intent extra keys read in onCreate. A missing article id reads as -1, which means no single
	 * article was requested.
	 */
	public static String EXTRA_ARTICLE_ID = "ARTICLE_ID";
	public static String EXTRA_CATEGORY_SLUG = "CATEGORY_SLUG";
	
	/**
	 * Favourite state of the page now shown. updateMenu and onPageSelected reload it from
	 * FavoritesTable, and onOptionsItemSelected toggles it.
	 */
	boolean mIsFavorite = false;
    /**
     * Created only in updateMenu, so onPageSelected skips the favourite lookup until the menu has
     * been built once.
     */
    private FavoritesTable mFavoritesTable;
    private ArticleViewPager mViewPager;
	private ArticlePagerAdapter mViewPagerAdapter;
	/**
	 * Kept from onCreateOptionsMenu so postUpdated can rebuild the items later.
	 */
	private Menu mMenu;
	/**
	 * Page for which a billing response last made its ad decision. onSkuDetailsResponse compares
	 * the current page to it so the same page does not trigger an interstitial twice. The start
	 * value -1 makes the first response differ.
	 */
	private int lastPageIndex = -1;
	ZalverelChromeClient mWebChromeClient = null; // set by FullScreenChromeClient while a video is full screen

	private MenuItem mItemComments;
	private TextView mTextComments;
	private MenuItem mItemShare;
	private MenuItem mFavouriteItem;
	private MenuItem mItemSubscription;

	/**
	 * Null when subscriptions are disabled. Every use checks for null, and that check decides
	 * whether ads are shown directly or only after billing answers.
	 */
	private BillingManager mBillingManager;

	private InterstitialAdsController adsController;

	private MaterialProgressBar loadingProgressBar;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		// The interstitial is requested here, ahead of every showInterstitial call in this
		// activity.
		adsController = InterstitialAdsController.getInstance();
		adsController.loadInterstitial();
		if (SettingsUtils.isSubscriptionEnabled()) {
			mBillingManager = new BillingManager(this, this, this);
		}

		loadingProgressBar = findViewById(R.id.article_loading);

        mViewPager = (ArticleViewPager) findViewById(R.id.pager);
        navigationView = findViewById(R.id.navigationView);

		// When a shared Utils.menu exists, its items replace the drawer menu so the drawer matches
		// it. Only group, id, order, title and intent are copied.
		Menu menuNavigation = navigationView.getMenu();
        if (Utils.menu != null) {
            menuNavigation.clear();
            for (int i=0; i<Utils.menu.size(); i++) {
                MenuItem menuItemOld = Utils.menu.getItem(i);
                MenuItem menuItemNew = menuNavigation.add(menuItemOld.getGroupId(), menuItemOld.getItemId(), menuItemOld.getOrder(), menuItemOld.getTitle());
                menuItemNew.setIntent(menuItemOld.getIntent());
            }
        }
		// Defaults to -1 when the extra is absent, which selects the slug-only branch below.
		final int articleId = getIntent().getIntExtra(EXTRA_ARTICLE_ID, -1);
		final String categorySlug = getIntent().getStringExtra(EXTRA_CATEGORY_SLUG);

		// The table is closed either in the remote-load callbacks or in the configured block
		// below, depending on the path taken.
		final CategoriesTable categoryTable = new CategoriesTable(this);
		categoryTable.open();

		Category category = null;
		boolean configured = false;

		// Three cases. If the post is cached in the database, configure at once, using the
		// category when a slug is given. If it is not cached, fetch it remotely and configure in
		// the callback. If there is no id, build the pager from the category slug alone.
		if (articleId != -1) {
			Post post = CommonFunctions.getPostFromDB(BaseApplication.getContext(), articleId);
			if (post == null) {
				Integer[] params = new Integer[]{articleId};
				new LoadPostAsyncTask(new LoadPostTaskResultCallback() {
					@Override
					public void onPostReceived(Post post, int code) {
						// The category pager is used only for post-type entries; anything else
						// gets a single-article adapter.
						if (categorySlug != null && post.isPostType()) {
							configureViewPagerAdapter(articleId, categoryTable.getCategoryBySlug(categorySlug));
						} else {
							configureViewPagerAdapter(articleId, null);
						}
						categoryTable.close();

						// The spinner is hidden only once the remote post arrives; the cached
						// branch hides it immediately.
						loadingProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onPostFailed(int errorCode, LoadPostAsyncTask.Type taskType) {
						categoryTable.close();
						// Nothing can be displayed, so the user is told and the activity closes.
						Toast.makeText(getBaseContext(), getResources().getString(R.string.toast_failed_to_open_post_from_notification), Toast.LENGTH_LONG).show();
						finish();
					}
				}, LoadPostAsyncTask.Type.REMOTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				// Configuration waits until after the branch so the categories table is closed
				// before the adapter is built.
				configured = true;
				loadingProgressBar.setVisibility(View.GONE);

				if (categorySlug != null) {
					category = categoryTable.getCategoryBySlug(categorySlug);
				}
			}
		} else {
			if (categorySlug != null) {
				category = categoryTable.getCategoryBySlug(categorySlug);
				configured = true;
			}
		}

		// Also reached from the slug-only branch, with articleId still -1 for the position search.
		if (configured) {
			categoryTable.close();
			configureViewPagerAdapter(articleId, category);
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setUpActionBar(toolbar);

		// Without billing, the interstitial is requested right away. With billing, there is no
		// success action here and a ShowInterstitialOnFailRunnable is passed for the other case.
		// The purchase query that feeds onPurchasesUpdated is started from onServiceConnected.
		if (mBillingManager == null) {
			adsController.showInterstitial(this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
		} else {
			mBillingManager.startServiceConnection(null, new ShowInterstitialOnFailRunnable(this, mBillingManager, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE));
		}
		
		tryToShowRatingPrompt();
	}

	@Override
	protected void onDestroy() {
		// Releases the billing connection before the activity goes away.
		if (mBillingManager != null) {
			mBillingManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Hides the title and shows the up arrow, which onOptionsItemSelected handles by finishing.
	 */
	public void setUpActionBar(Toolbar toolbar) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		ToolbarUtils.setBackgroundColor(this, toolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_article, menu);
		// The menu can be created before or after the adapter. If the adapter does not exist yet,
		// the items stay as inflated until postUpdated calls updateMenu.
		this.mMenu = menu;
		// Initialize menu if viewPager is prepared
		if (mViewPagerAdapter != null) {
			return updateMenu(mMenu);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed and removed in onPause, so postUpdated is not delivered to
		// a paused activity.
		PostNetworkStatusCommunicator.addListener(this);
		if (mBillingManager != null) {
			// When connected, purchases are queried, which leads to onPurchasesUpdated. Otherwise
			// the subscription item is hidden and disabled, if it exists yet.
			mBillingManager.startServiceConnection(new Runnable() {
				@Override
				public void run() {
					mBillingManager.queryPurchases();
				}
			}, new Runnable() {
				@Override
				public void run() {
					if (mItemSubscription != null) {
						mItemSubscription.setVisible(false);
						mItemSubscription.setEnabled(false);
					}
				}
			});
			mBillingManager.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mBillingManager != null) {
			mBillingManager.onPause();
		}
		PostNetworkStatusCommunicator.removeListener(this);
	}

	@Override
	public void postUpdated(Post mPost, int index) {
		// A null post drops the page at that index from the adapter. A non-null post refreshes the
		// menu for the current page.
		if (mPost == null) {
			mViewPagerAdapter.removePost(index);
		} else {
			if (mMenu != null && mViewPagerAdapter != null) {
				updateMenu(mMenu);
			}
		}
	}

	@Override
	public void onPurchasesUpdated(final List<Purchase> lines) {

		MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
		// Order ids from the received purchases are stored in preferences before the SKU query.
		mySharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(lines);

		final List<String> skusList = new ArrayList<>();
		skusList.add(SettingsUtils.getPurchaseId());

		mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skusList, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

				// Read up front so that the lastPageIndex update at the end records the page this
				// response handled, whatever the response code.
				int currentPage = mViewPager.getCurrentItem();

				if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
					SkuDetails selectedSkuDetail = null;
					boolean activeSubscriptionExists = false;

					for (SkuDetails skuDetails : skuDetailsList) {
						if (skuDetails.getSku().equals(SettingsUtils.getPurchaseId())) {
							selectedSkuDetail = skuDetails;

							// The subscription counts as active if CommonFunctions reports one or
							// if any received purchase has the configured SKU.
							activeSubscriptionExists = CommonFunctions.isSubscribed();

							for (final Purchase purchase : lines) {
								if (purchase.getSku().equals(SettingsUtils.getPurchaseId())) {
									activeSubscriptionExists = true;
								}
							}

							if (mItemSubscription != null) {
								// For non-subscribers, the action view button is styled as an
								// outline: a transparent fill and a stroke in the text color. It
								// opens SubscriptionActivity when tapped.
								if (!activeSubscriptionExists) {
									SettingsUtils.getSettingsPreference(BaseApplication.getContext());
									Button subButton = (Button) mItemSubscription.getActionView();

									int buttonTextColor = SettingsUtils.getBackgroundTextColor(getApplicationContext());

									subButton.setBackground(customDrawable(0, buttonTextColor));
									subButton.setText(SettingsUtils.getMenuArticleSubscribeBtnText());
									subButton.setTextColor(buttonTextColor);
									subButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(ArticleActivity.this, SubscriptionActivity.class);
											startActivity(intent);
										}
									});


									mItemSubscription.setVisible(true);
									mItemSubscription.setEnabled(true);
								} else {
									mItemSubscription.setVisible(false);
									mItemSubscription.setEnabled(false);
								}
							}

							// Runs only for a page not yet handled. The ad shows for
							// non-subscribers, or for subscribers when isShowInterstitialAds is
							// true. Example: subscribed with the flag false gives no ad; not
							// subscribed always gives an ad.
							if (currentPage != lastPageIndex) {
								boolean showInterstitialAds = CommonFunctions.isShowInterstitialAds();
								boolean showInterstitialAdsAtThisTime = (!activeSubscriptionExists || showInterstitialAds);

								if (showInterstitialAdsAtThisTime) {
									adsController.showInterstitial(ArticleActivity.this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
								}
							}
						}
					}
					// If the configured SKU was not among the details, the subscription item is
					// hidden. An ad is shown for a new page, but only when the item exists.
					if (selectedSkuDetail == null) {
						if (mItemSubscription != null) {
							if (currentPage != lastPageIndex) {
								adsController.showInterstitial(ArticleActivity.this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
							}
							mItemSubscription.setVisible(false);
							mItemSubscription.setEnabled(false);
						}
					}
				}
				// Updated even when the response is not OK, so a failed query still marks the page
				// as handled.
				lastPageIndex = currentPage;
			}
		});

	}

	@Override
	public void onBillingClientSetupFinished() {

	}

	@Override
	public void onServiceConnected() {
		// Purchases are queried as soon as the billing service connects; the result arrives in
		// onPurchasesUpdated.
		mBillingManager.queryPurchases();
	}

	/**
	 * Builds a rectangle with 2dp corners and a 1dp stroke. Passing 0 as the background gives a
	 * fully transparent ARGB fill.
	 */
	private GradientDrawable customDrawable(int background, int stroke) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(Utils.dpToPx(getBaseContext(),2));
		gradientDrawable.setColor(background);
		gradientDrawable.setStroke(Utils.dpToPx(getBaseContext(),1), stroke);
		return gradientDrawable;
	}

	private void tryToShowRatingPrompt() {
		SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
		// The stored preference overrides the resource default for whether the prompt is enabled.
		boolean showRatePrompt = preferences.getBoolean("show_rating_prompt", getResources().getBoolean(R.bool.show_rate_me));
		if (showRatePrompt) {
			int numberLaunchesInitial = BaseApplication.getContext().getResources().getInteger(R.integer.rateme_launches_initial);
			int numberLaunchesAfter = BaseApplication.getContext().getResources().getInteger(R.integer.rateme_launches_after);
			int daysLaunchesInitial = preferences.getInt("days_interval_rating_prompt", getResources().getInteger(R.integer.rateme_days_initial));
			int daysLaunchesAfter = preferences.getInt("days_interval_rating_prompt", getResources().getInteger(R.integer.rateme_days_initial));

			RateMeMaybe rateMeMaybe = new RateMeMaybe(this);
			// Minimum launches and days for the first prompt and for later prompts. RateMeMaybe
			// itself decides whether these are reached.
			rateMeMaybe.setPromptMinimums(numberLaunchesInitial, daysLaunchesInitial, numberLaunchesAfter, daysLaunchesAfter);

			rateMeMaybe.setDialogMessage(BaseApplication.getContext().getResources().getString(R.string.rate_me_message));
			rateMeMaybe.setDialogTitle(BaseApplication.getContext().getResources().getString(R.string.rate_me_title));
			rateMeMaybe.setPositiveBtn(BaseApplication.getContext().getResources().getString(R.string.rate_me_positive));
			rateMeMaybe.setNeutralBtn(BaseApplication.getContext().getResources().getString(R.string.rate_me_neutral));
			rateMeMaybe.setNegativeBtn(BaseApplication.getContext().getResources().getString(R.string.rate_me_negative));

			rateMeMaybe.run();
		}
	}
	
	/**
	 * Does nothing until updateMenu has found the share item. The icon is tinted gray when the bar
	 * text is dark. The click reads the current page at tap time, so reinstalling the listener on
	 * each page change keeps it correct.
	 */
	private void configureShareItem() {
		if (mItemShare != null) {
			ImageButton button = (ImageButton) mItemShare.getActionView().findViewById(com.facebook.R.id.button);
			Drawable icon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_share_white_24dp));
			if (SettingsUtils.isActionBarTextDark()) {
				setTint(icon, Color.GRAY);
			}
			button.setImageDrawable(icon);
			((TextView) mItemShare.getActionView().findViewById(R.id.label)).setTextColor(SettingsUtils.getBackgroundTextColor(this));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Share via default share menu
                    Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
                    ShareUtils.sharePost(ArticleActivity.this, post);
				}
			});
		}
		
	}
	
	@Override
	public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
		// Records the target app's package and the EXTRA_URL string extra, then starts the chosen
		// intent.
		EventsTracker.getTracker().trackShare(intent.getComponent().getPackageName(), intent.getStringExtra("EXTRA_URL"));
		startActivity(intent);
		return true;
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        int id = item.getItemId();
        
        if(id == android.R.id.home){
        	finish();
            return true;
        }

		// The comment item is consumed without acting; comments open from the listener on its
		// action view button, set in updateMenu.
		if (id == R.id.action_comment) {
			return true;
		}
        
        if(id == R.id.action_favorite) {
			Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
			// The state from before the toggle is passed, then it is flipped and the icon redrawn.
			// Example: true is passed, mIsFavorite becomes false, and the star switches to off.
			CommonFunctions.addFavoritePost(getApplicationContext(), post, mIsFavorite);
			mIsFavorite = !mIsFavorite;
			changeIcFav();
			return true;
		}
        
		// Every other item is reported as handled too.
		return true;
	}

	public void openDisqusComment(Post post) {
		MySharedPreferences mySharedPreferences = new MySharedPreferences(getApplicationContext());
		mySharedPreferences.getUserPreferences();
		String url = SettingsUtils.getDisqusUrl();

		// The post id is appended with "&", which assumes the configured URL already has a query
		// part.
		url = url + "&post_id=" + post.getId();

		Intent i = new Intent(getApplicationContext(), DisscusCommentsActivity.class);
		i.putExtra(WebActivity.EXTRA_URL, url);
		startActivity(i);
	}

	public void openFacebookComment(Post post) {
		// open Facebook comments for the article url
		String url = post.getURL();
		Intent i = new Intent(getApplicationContext(), FacebookCommentsActivity.class);
		i.putExtra(WebActivity.EXTRA_URL, url);
		startActivity(i);
	}

	public void openWpComment(Post post) {
		// open ZalveRel Comment
		Intent i = new Intent(getApplicationContext(), CommentActivity.class);
		i.putExtra("post", post.getId());
		startActivity(i);
	}

	public void openComments() {
		final Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());

		if (CommonFunctions.hasInternet(getApplicationContext())) {

			// Only these three values open anything; any other value silently does nothing.
			switch (SettingsUtils.getCommentSystem()) {
				case "wordpress":
					openWpComment(post);
					break;
				case "disqus":
					openDisqusComment(post);
					break;
				case "facebook":
					openFacebookComment(post);
					break;
			}

		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
		}
	}

    @Override
    public void onBackPressed() {
		// While a video is full screen, Back leaves full screen in both the chrome client and the
		// current page's fragment instead of closing the activity.
		if (mWebChromeClient != null) {
			mWebChromeClient.onHideCustomView();
            mViewPagerAdapter.getItem(mViewPager.getCurrentItem()).onHideCustomView();
		} else {
			super.onBackPressed();
		}
    }

	/**
	* change state of favorite icon
	* */
	public void changeIcFav() {
		// mFavouriteItem is null until updateMenu runs. The icon follows mIsFavorite: ic_star_on
		// when set, otherwise a dark or white star chosen by the bar text color.
		if (mFavouriteItem != null) {
			Drawable mDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_star_white_24dp));

			if (mIsFavorite)
				mDrawable = getResources().getDrawable(R.drawable.ic_star_on);
			else {
				if (SettingsUtils.isActionBarTextDark()) {
					mDrawable = getResources().getDrawable(R.drawable.ic_star_dark);
				} else {
					mDrawable = getResources().getDrawable(R.drawable.ic_star_white_24dp);
				}
			}
			mFavouriteItem.setIcon(mDrawable);
		}
	}

	/**
	 * SRC_IN replaces the drawable's colors with the given color and keeps its alpha.
	 */
	private void setTint(Drawable drawable , int color) {
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Page whose scripts are stopped when another page is selected. It is set by
	 * configureViewPagerAdapter and onPageSelected, and is separate from lastPageIndex, which
	 * billing uses.
	 */
	private int mLastPage = -1;
	// Methods from OnPageChangeListener
	@Override
	public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
	
	}

	@Override
	public void onPageSelected(int page) {
		Post currentPost = mViewPagerAdapter.getPost(page);
		
		// A page with no post changes nothing: no load, no menu refresh and no ad.
		if (currentPost != null) {
			// Loads the new page before stopping JavaScript on the one just left.
			mViewPagerAdapter.getFragment(page).loadPost(currentPost.getId());
			if (mLastPage != -1) {
				mViewPagerAdapter.getItem(mLastPage).stopJS();
			}
			mLastPage = page;
			
			updateCommentsCount(currentPost.getComments_count());
			
			configureShareItem();
			
			// Skipped until updateMenu has created the table; changeIcFav still redraws with the
			// previous state.
			if(mFavoritesTable != null) {
				mFavoritesTable.open();
				mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(currentPost.getId());
				mFavoritesTable.close();
			}
			changeIcFav();

			// Uses the same ad gating as onCreate, but a successful connection queries purchases.
			// onPurchasesUpdated then sees a new current page and applies its ad rule.
			if (mBillingManager == null) {
				adsController.showInterstitial(this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
			} else {
				mBillingManager.startServiceConnection(new Runnable() {
					@Override
					public void run() {
						mBillingManager.queryPurchases();
					}
				}, new ShowInterstitialOnFailRunnable(this, mBillingManager, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE));
			}

		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * Disqus and Facebook counts are never shown. For other systems a count shows only when
	 * positive, so 3 gives "3" and 0 gives an empty label.
	 */
	private void updateCommentsCount(int count) {
		if (mItemSubscription != null && mTextComments != null) {

			switch (SettingsUtils.getCommentSystem()) {
				case "disqus":
					mTextComments.setText("");
					break;
				case "facebook":
					mTextComments.setText("");
					break;
				default:
					if (count > 0) {
						mTextComments.setText("" + count);
					} else {
						mTextComments.setText("");
					}

			}

		}
	}
	
	/**
	 * Callers call this only once the adapter exists. It fills every action item for the post on
	 * the current page and always returns true. A null post leaves the menu untouched.
	 */
	private boolean updateMenu(Menu menu) {
		
		Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
		
		if (post != null) {
			
			mItemSubscription = menu.findItem(R.id.action_subscription);

			if (mBillingManager != null) {
				// Purchases are queried only when the billing client already reports OK; otherwise
				// the connection started in onResume handles it.
				if (mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
					mBillingManager.queryPurchases();
				}
			}

			// Initialize comments icon if comments are enabled
			mItemComments = menu.findItem(R.id.action_comment);
			// The comment item shows only when the comment system is not "disabled" and the entry
			// is a post type.
			if (!SettingsUtils.getCommentSystem().equals("disabled")) {
				if (post.isPostType()) {
					ImageButton button = (ImageButton) mItemComments.getActionView().findViewById(com.facebook.R.id.button);
					
					Drawable icon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mode_comment_white_24dp));
					if (SettingsUtils.isActionBarTextDark()) {
						setTint(icon, Color.GRAY);
					}
					button.setImageDrawable(icon);
					
					button.setOnClickListener(new View.OnClickListener() {
                    
						@Override
						public void onClick(View v) {
							openComments();
						}
					});
					
					
					mTextComments = (TextView) mItemComments.getActionView().findViewById(R.id.comments);
					// The count text takes the toolbar background color, while the label uses the
					// background text color.
					mTextComments.setTextColor(ToolbarUtils.getBackgroundColor(this));
					((TextView) mItemComments.getActionView().findViewById(R.id.label)).setTextColor(SettingsUtils.getBackgroundTextColor(this));
					
					// update comments count as it is known (wordpress comments only)
					updateCommentsCount(post.getComments_count());
					
					mItemComments.setVisible(true);
				} else {
					mItemComments.setVisible(false);
				}

			} else {
				mItemComments.setVisible(false);
			}

			mItemShare = menu.findItem(R.id.action_share);

			// A resource flag hides the share item entirely; otherwise its button is configured.
			if (BaseApplication.getContext().getResources().getBoolean(R.bool.show_share)) {
				configureShareItem();
			} else {
				mItemShare.setVisible(false);
			}
			
			mFavouriteItem = menu.findItem(R.id.action_favorite);
			// Creating the table here is what later enables the favourite lookup in
			// onPageSelected.
			mFavoritesTable = new FavoritesTable(getApplicationContext());
			mFavoritesTable.open();
			
			mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(post.getId());
			
			mFavoritesTable.close();

			// The favourite item needs the "show_favorites" setting (default true) and a post-type
			// entry.
			if (CommonFunctions.getBooleanPreference(SettingsUtils.getSettingsPreference(ArticleActivity.this), "show_favorites", true) && post.isPostType()) {
				mFavouriteItem.setVisible(true);
				changeIcFav();
			} else {
				mFavouriteItem.setVisible(false);
			}
			
		}
		
		return true;
	}

	/**
	 * With a category, the pager gets every post id for its slug and starts at the article's
	 * index. Example: ids [10, 42, 7] and articleId 42 give categoryPos 1. An id not in the list,
	 * or a null list, leaves position 0. Without a category, the adapter holds just the one
	 * article.
	 */
	private void configureViewPagerAdapter(int articleId, Category category) {
		int categoryPos = 0;
		if (category != null) {
			// check for global position in category
			PostsCategoriesTable postsCategoriesTable = new PostsCategoriesTable(this);		
			postsCategoriesTable.open();
			List<Integer> ids = postsCategoriesTable.getPostIdsForCategorySlug(category.getSlug());
			postsCategoriesTable.close();
		
			if (ids != null) {
				for (int i = 0; i < ids.size(); i++) {
					int id = ids.get(i);
					if ( id == articleId ) {
						categoryPos = i;
						break;
					}
				}
			}
			
			mViewPagerAdapter = new ArticlePagerAdapter(ids, this);
		} else {
			mViewPagerAdapter = new ArticlePagerAdapter(articleId, this);
		}
		
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(categoryPos);
		
		// Records the starting page so that the first onPageSelected stops its scripts.
		mLastPage = categoryPos;
		
	}
}
