/*
 * Shows one article in a scrollable screen: a header image, a WebView filled with the post's HTML,
 * and ad slots whose visibility depends on how the ads loaded and on the user's subscription. A
 * post arrives through onPostReceived, from a local load task or from the remote task it falls
 * back to, and refreshPost then renders both the header and the HTML. When billing is enabled,
 * each ad slot's finished-loading callback connects to billing and queries purchases, and
 * onPurchasesUpdated decides which ad containers stay visible. onPause saves the scroll offset and
 * onResume restores it.
 */
package com.zalverel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.zalverel.activity.FullScreenChromeClient;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.interfaces.IsAddedInteface;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Image;
import com.zalverel.object.Post;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.LoadPostAsyncTask;
import com.zalverel.tasks.LoadPostAsyncTaskResult;
import com.zalverel.tasks.LoadPostTaskResultCallback;
import com.zalverel.tools.AdPlatform;
import com.zalverel.tools.ArticleJavascriptInterface;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CropTransformation;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ZalverelWebViewClient;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.MLWebViewWithLoading;
import com.zalverel.views.ZalverelChromeClient;

import java.util.List;

/**
 * Acts as its own progress listener, post-load callback and billing listener, so load tasks, the
 * WebView wrapper and BillingManager all report back into this instance.
 */
public class ArticleFragment extends Fragment implements ProgressLoadListener, IsAddedInteface, LoadPostTaskResultCallback, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

	/**
	 * Bundle key for the article id; onCreate rejects arguments without it.
	 */
	public static String ARG_ARTICLE_ID = "articleId";

	private Post mPost;

	private boolean originalSize = false;
	private int maxHeight = 0;

    private SharedPreferences settings;

    private MLWebViewWithLoading webView;
    private ImageView headerImage;
	private FullScreenChromeClient mWebChromeClient;

	/**
	 * Root view inflated in onCreateView; views are looked up from it once.
	 */
	private View	layout	 = null;
	private ScrollView scroll;
	private AsyncTask<Integer, Void, LoadPostAsyncTaskResult> loadPostTask;
	/**
	 * One-time guard for WebView configuration; once true, loadDataToTheWebview does nothing.
	 */
	private boolean isWebViewDataLoaded;
	private boolean showImages;

	/**
	 * Scroll offset restored by focusFix; overwritten with the real offset in every onPause.
	 */
	private int		scrollY	  = 200;

	/**
	 * Used when the billing connection fails: each ad container is shown only if its ad loaded
	 * with SUCCESS, so no subscription state is applied.
	 */
	private Runnable	mFailedConnectCallback = new Runnable() {
		@Override
		public void run() {

			if (mTopNativeAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
				mTopNativeAd.getAdContainer().setVisibility(View.VISIBLE);
			} else {
				mTopNativeAd.getAdContainer().setVisibility(View.GONE);
			}

			if (mBottomNativeAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
				mBottomNativeAd.getAdContainer().setVisibility(View.VISIBLE);
			} else {
				mBottomNativeAd.getAdContainer().setVisibility(View.GONE);
			}
			if (mBannerAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
				mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
			} else {
				mBannerAd.getAdContainer().setVisibility(View.GONE);
			}
		}
	};
	private AdPlace			mTopNativeAd;
	private AdPlace			mBottomNativeAd;
	private BillingManager	mBillingManager;
	private String			platform;
	private String			nativeAdId;
	private AdView			adView;
	private String			bannerId;
	private AdPlace			mBannerAd;
	/**
	 * Set in onAttach when the host activity implements the interface, and passed to the
	 * full-screen chrome client; stays null otherwise.
	 */
	private ZalverelChromeClient.ValueCallbackSettable	valueCallbackSettable;

	/**
	 * Stores the id in the arguments so it survives fragment recreation.
	 */
	public static ArticleFragment newInstance(int articleId) {
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_ARTICLE_ID, articleId);

		ArticleFragment fragment = new ArticleFragment();

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Private app preferences that hold the image and ad settings read here and in
		// onCreateView.
		settings	 = getActivity().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
		showImages = CommonFunctions.getBooleanPreference(settings, "enable_featured_images", false);

		// Fails fast when the article id is missing, since -1 is the marker for an absent key.
		if (getArguments().getInt(ARG_ARTICLE_ID, -1) == -1) {
			throw new IllegalArgumentException("ARG_ARTICLE_ID was not passed");
		}

		// mBillingManager stays null when subscriptions are off, and every billing path below
		// checks for that.
		if (SettingsUtils.isSubscriptionEnabled()) {
			mBillingManager = new BillingManager(getActivity(), this, this);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// onAttach runs before onCreateView, so the callback is set before the chrome client is
		// built.
		if (context instanceof ZalverelChromeClient.ValueCallbackSettable) {
			valueCallbackSettable = (ZalverelChromeClient.ValueCallbackSettable) context;
		}
	}

	@Override
	public void onDestroy() {
		if (mBillingManager != null) {
			mBillingManager.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The display width can change on rotation, so the header image is sized again.
		refreshHeaderImage();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.layout_web, container, false);

		scroll			= (ScrollView) layout.findViewById(R.id.scroll_view);
		headerImage		= (ImageView) layout.findViewById(R.id.article_img);
		webView			= (MLWebViewWithLoading) layout.findViewById(R.id.txt_descr_art);
		final RelativeLayout layout_error = (RelativeLayout) layout.findViewById(R.id.layout_error);

		Button retry	= (Button) layout.findViewById(R.id.btn_retry_connection);
		retry.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline taps only show a toast and leave the error layout visible.
				if (CommonFunctions.hasInternet(getActivity())) {
					layout_error.setVisibility(View.GONE);
					webView.reloadArticle(getActivity(), mPost, layout_error);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Runs before the ad setup, so the WebView is configured even if ad setup fails.
		loadDataToTheWebview();

		platform		= settings.getString("advertising_platform", "");
		nativeAdId	 = settings.getString("android_native_ad_article_unit_id", "");

		// Shadows the field with the general settings store, which holds the banner unit ids.
		SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());

		if (Utils.isTablet(getActivity())) {
			bannerId = settings.getString("android_tablet_banner_unit_id", "");
		} else {
			bannerId = settings.getString("android_phone_banner_unit_id", "");
		}

		mTopNativeAd	 = new AdPlace((RelativeLayout) layout.findViewById(R.id.top_ad));
		mBottomNativeAd	= new AdPlace((RelativeLayout) layout.findViewById(R.id.bottom_ad));

		// The banner uses a single container, at the top or at the bottom depending on settings;
		// the same flag picks the tracking position in setupBanners.
		if (SettingsUtils.isBannerAtBottom()) {
			mBannerAd = new AdPlace((ViewGroup) layout.findViewById(R.id.bottom_ad_banner));
		} else {
			mBannerAd = new AdPlace((ViewGroup) layout.findViewById(R.id.top_ad_banner));
		}

		// With billing, whichever ad finishes loading triggers a purchase query, so visibility is
		// settled in onPurchasesUpdated, or in mFailedConnectCallback if the connection fails.
		if (mBillingManager != null) {
			AdPlace.FinishedLoadingListener queryPurchase = new AdPlace.FinishedLoadingListener() {
				@Override
				public void onFinish() {
					if (!mBillingManager.isDestroyed()) {
						// Skipped after destroy so a late ad callback does not reconnect a
						// released billing client.
						mBillingManager.startServiceConnection(new Runnable() {
							@Override
							public void run() {
								mBillingManager.queryPurchases();
							}
						}, mFailedConnectCallback);
					}
				}
			};

			mTopNativeAd.setFinishedLoadingListener(queryPurchase);
			mBottomNativeAd.setFinishedLoadingListener(queryPurchase);
			mBannerAd.setFinishedLoadingListener(queryPurchase);
		} else {
			// Without billing, only the banner gets visibility handling: it is hidden when its
			// status is UNDETERMINED or FAIL.
			mBannerAd.setFinishedLoadingListener(new AdPlace.FinishedLoadingListener() {
				@Override
				public void onFinish() {
					AdPlace.LoadStatus status = mBannerAd.getLoadStatus();
					if (status == AdPlace.LoadStatus.UNDETERMINED || status == AdPlace.LoadStatus.FAIL) {
						mBannerAd.getAdContainer().setVisibility(View.GONE);
					} else {
						mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
					}
				}
			});
		}

		setupBanners();

		// Empties both native containers before setupNativeAds inserts new ads.
		mTopNativeAd.getAdContainer().removeAllViews();

		mBottomNativeAd.getAdContainer().removeAllViews();

		setupNativeAds();

		return layout;
	}

	@Override
	public void onProgressChanged(int progress) {
		// Once loading is done the listener is detached, so later progress events no longer reach
		// this fragment.
		if (progress == PROGRESS_DONE) {
			webView.setProgressLoadListener(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		webView.getWebView().onResume();

		// Restores the scroll position saved in onPause, or the initial offset on first show.
		focusFix();

		// Queries purchases on every resume so the ad visibility follows subscription changes made
		// elsewhere.
		if (mBillingManager != null) {
			mBillingManager.startServiceConnection(new Runnable() {
				@Override
				public void run() {
					mBillingManager.queryPurchases();
				}
			}, mFailedConnectCallback);
			mBillingManager.onResume();
		}
	}

	@Override
	public boolean isFragmentAdded() {
		return this.isAdded();
	}

	@Override
	public void onPause() {
		super.onPause();

		// loadPostTask only ever holds the remote task, so a pending local load is not cancelled
		// here.
		if (loadPostTask != null) {
			loadPostTask.cancel(true);
		}

		webView.getWebView().onPause();
		// Saved so that onResume can restore the reader's position.
		scrollY = scroll.getScrollY();

		if (mBillingManager != null) {
			mBillingManager.onPause();
		}
	}

	@Override
	public void onPostReceived(Post post, int requestedId) {
		mPost = post;
		// The shared status holder is updated even when the fragment is detached; only the
		// rendering waits for isAdded.
		PostNetworkStatusCommunicator.updatePost(mPost, requestedId);

		// Rendering needs the activity and views, so a detached fragment only keeps the post.
		if (isAdded()) {
			refreshPost();
		}
	}

	@Override
	public void onPostFailed(int requestedId, LoadPostAsyncTask.Type type) {
		// A local miss falls back to the network; a failed remote load ends with no further
		// action.
		if (type == LoadPostAsyncTask.Type.LOCAL) {
			loadRemotePost(requestedId);
		}
	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		if (isAdded()) {
			MySharedPreferences sp = new MySharedPreferences(getContext());

			// Stores the order ids before the subscription check, so CommonFunctions.isSubscribed
			// can reflect them.
			sp.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

			// The user counts as subscribed if the stored state says so or if any purchase matches
			// the configured purchase id.
			boolean isSubscribed = CommonFunctions.isSubscribed();

			for(Purchase purchase : purchases) {
				if (purchase.getSku().equals(SettingsUtils.getPurchaseId())) {
					isSubscribed = true;
				}
			}

			final boolean show_native_ads_in_article = CommonFunctions.isShowNativeAdsInArticle();
			boolean show_banner_ads_in_article;
			if (Utils.isTablet(getContext())) {
				show_banner_ads_in_article = CommonFunctions.isShowTabletBannerAdsInArticle();
			} else {
				show_banner_ads_in_article = CommonFunctions.isShowNotTabletBannerAdsInArticle();
			}

			int topNativeAdVisibility = View.VISIBLE;
			int bottomNativeAdVisibility = View.VISIBLE;
			int bannerAdVisibility = View.VISIBLE;
			// Subscribers lose only the ad kinds not configured to appear in articles. For
			// example, a subscriber with native ads switched off but banners on loses both native
			// slots and keeps the banner.
			if (isSubscribed) {

				if (!show_native_ads_in_article) {
					topNativeAdVisibility = View.GONE;
					bottomNativeAdVisibility = View.GONE;
				}
				if (!show_banner_ads_in_article) {
					bannerAdVisibility = View.GONE;
				}
			}

			AdPlace.LoadStatus topLoadStatus = mTopNativeAd.getLoadStatus();
			AdPlace.LoadStatus bottomLoadStatus = mBottomNativeAd.getLoadStatus();
			AdPlace.LoadStatus bannerLoadStatus = mBannerAd.getLoadStatus();

			// Load status overrides everything: a slot whose ad never resolved or failed is hidden
			// even for non-subscribers.
			if (topLoadStatus == AdPlace.LoadStatus.UNDETERMINED || topLoadStatus == AdPlace.LoadStatus.FAIL) {
				topNativeAdVisibility = View.GONE;
			}
			if (bottomLoadStatus == AdPlace.LoadStatus.UNDETERMINED || bottomLoadStatus == AdPlace.LoadStatus.FAIL) {
				bottomNativeAdVisibility = View.GONE;
			}
			if (bannerLoadStatus == AdPlace.LoadStatus.UNDETERMINED || bannerLoadStatus == AdPlace.LoadStatus.FAIL) {
				bannerAdVisibility = View.GONE;
			}

			mTopNativeAd.getAdContainer().setVisibility(topNativeAdVisibility);
			mBottomNativeAd.getAdContainer().setVisibility(bottomNativeAdVisibility);
			mBannerAd.getAdContainer().setVisibility(bannerAdVisibility);
		}
	}

	/**
	 * Runs when billing reconnects on its own, so purchases are queried again.
	 */
	@Override
	public void onServiceConnected() {
		mBillingManager.queryPurchases();
	}

	@Override
	public void onBillingClientSetupFinished() {
		//ignore call
	}

	public void loadPost(int postId) {
		// Starts the local load on the thread pool; it is not stored in loadPostTask, and a miss
		// leads to loadRemotePost.
		new LoadPostAsyncTask(this, LoadPostAsyncTask.Type.LOCAL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId);
	}

	public Post getPost() {
		return mPost;
	}

	public void onHideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	private void setupNativeAds() {

		// Native ads are only inserted for the three supported platforms and a non-empty unit id;
		// otherwise both containers stay empty.
		if ((platform.equals(AdPlatform.ADMOB.getSharedPreferencesName()) ||
				platform.equals(AdPlatform.FB.getSharedPreferencesName()) ||
				platform.equals(AdPlatform.GDFP.getSharedPreferencesName())) &&
				nativeAdId.length() > 0) {

			// The configured position picks the slot: TOP or BOTTOM fills one container, BOTH
			// fills the two.
			switch (CommonFunctions.getAdPosition()) {
				case TOP:
					CommonFunctions.insertAd(getActivity(), getContext(), mTopNativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_TOP, true, this);
					break;
				case BOTTOM:
					CommonFunctions.insertAd(getActivity(), getContext(), mBottomNativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_BOTTOM, true, this);
					break;
				case BOTH:
					CommonFunctions.insertAd(getActivity(), getContext(), mTopNativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_TOP, true, this);
					CommonFunctions.insertAd(getActivity(), getContext(), mBottomNativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_BOTTOM, true, this);
					break;
			}
		}
	}

	private void setupBanners() {
		// Tracking position follows the same bottom-or-top setting that chose mBannerAd's
		// container.
		EventsTracker.AdPosition bannerPosition = SettingsUtils.isBannerAtBottom() ? EventsTracker.AdPosition.BANNER_ARTICLE_BOTTOM : EventsTracker.AdPosition.BANNER_ARTICLE_TOP;

		// An empty unit id skips loading, and the banner then keeps its initial status.
		if (bannerId.length() > 0) {
			CommonFunctions.loadBanner(platform, bannerId, mBannerAd, bannerPosition);
		}
	}

	private void loadRemotePost(int postId) {
		// A new remote load starts only when none exists, the last one finished, or a running one
		// was cancelled; a pending or active load is left alone, which avoids duplicate requests.
		if (loadPostTask == null || loadPostTask.getStatus() == AsyncTask.Status.FINISHED ||
			(loadPostTask.getStatus() == AsyncTask.Status.RUNNING && loadPostTask.isCancelled())) {
			loadPostTask = new LoadPostAsyncTask(this, LoadPostAsyncTask.Type.REMOTE);
			loadPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId);
		}
	}

	private void loadDataToTheWebview() {
		// Configuration runs once per fragment instance; later calls return right away.
		if (!isWebViewDataLoaded) {
			mWebChromeClient = new FullScreenChromeClient(getActivity(), webView.getWebView(), valueCallbackSettable);
			webView.setWebChromeClient(mWebChromeClient);
			webView.setParent(this);

			// Tags the view with the post id only when a post is already present.
			if (mPost != null) {webView.setTag(mPost.getId()); }
			webView.setup(getActivity(), new ZalverelWebViewClient(getActivity(), webView.getWebView()));
			webView.setProgressLoadListener(this);
			webView.setImageTouchListener(new ImageSaveListener(getActivity(), webView.getWebView()));

			webView.setDrawingCacheEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.getWebView().setHorizontalScrollBarEnabled(false);

            webView.getSettings().setSupportMultipleWindows(false);
		    webView.getSettings().setLoadWithOverviewMode(true);
		    webView.getSettings().setUseWideViewPort(true);
		    webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowContentAccess(true);

			// setMixedContentMode exists only from API 21, so older devices keep their default
			// mixed-content handling.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				webView.getWebView().getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setBlockNetworkLoads(false);
            webView.getSettings().setLoadsImagesAutomatically(true);

            // The same settings are also set on the inner WebView that the wrapper exposes.
            webView.getWebView().getSettings().setJavaScriptEnabled(true);
            webView.getWebView().getSettings().setSupportMultipleWindows(false);
            webView.getWebView().getSettings().setLoadWithOverviewMode(true);
            webView.getWebView().getSettings().setUseWideViewPort(true);
            webView.getWebView().getSettings().setAllowContentAccess(true);
            webView.getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getWebView().getSettings().setDomStorageEnabled(true);

            webView.getWebView().getSettings().setBlockNetworkImage(false);
            webView.getWebView().getSettings().setBlockNetworkLoads(false);
            webView.getWebView().getSettings().setLoadsImagesAutomatically(true);

            // Renders at once if a post already arrived; otherwise onPostReceived renders it
            // later.
            refreshPost();

			// Set only after setup and the first render, so a throw above leaves the guard false.
			isWebViewDataLoaded = true;
		}
	}

	private void refreshHeaderImage() {
		List<Image> list_images = null;
		final Image.ImageStructure imgStr;
		if (mPost != null) {
			list_images = mPost.getList_images();
		}
		if (webView != null && list_images != null && showImages && !list_images.isEmpty()){
			Image img = list_images.get(0);
			Context context = BaseApplication.getContext();
			SharedPreferences settings = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
			Image.ImageStructure imageStructure = null;
			// The big thumbnail is preferred when it has a non-empty URL, and it is centered
			// unscaled; otherwise the medium image is used.
			if (img.getBig_thumb() != null && img.getBig_thumb().url != null && img.getBig_thumb().url.length() > 0) {
				headerImage.setScaleType(ImageView.ScaleType.CENTER);
				imageStructure = img.getBig_thumb();
				// A root-relative URL is made absolute in place, so the stored structure keeps the
				// full URL and later calls do not prefix it again.
				if (imageStructure.url.startsWith("/"))
					imageStructure.url = SettingsUtils.getRootUrl() + imageStructure.url;
			} else {
				if (showImages) {
					String list_format = settings.getString("list_format","extended");
					boolean isExtended = list_format.equals("extended");
					try {
						imageStructure = (isExtended ? img.getMedium() : img.getMedium());
					} catch (Exception ex) {
						Crashlytics.logException(ex);
					}
				}
			}

			// With no usable image structure the header keeps its current visibility and click
			// handler.
			if (imageStructure != null) {
				originalSize = settings.getBoolean("original_size_featured_image",false);
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				// The height cap comes from a resource, so it can differ by screen configuration.
				maxHeight = getResources().getInteger(R.integer.header_img_height);

				if (imageStructure.height > 0 && imageStructure.width > 0) {
					DrawableRequestBuilder<String> loadImage = Glide.with(this)
							.load(imageStructure.url)
							.dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.ALL);

					// Keeps the aspect ratio at full screen width; multiplying before dividing
					// avoids truncation. A 600x400 image on a 1080-pixel screen gives 400*1080/600
					// = 720.
					int height = imageStructure.height * width / imageStructure.width;
					headerImage.setMaxHeight(height);
					loadImage.override(width, height);
					// Heights above the cap are cropped from the top, keeping the upper part of
					// the image.
					if(height > maxHeight) {
						// Limit height, if too long
						loadImage.bitmapTransform(new CropTransformation(getActivity(), width, maxHeight, CropTransformation.CropType.TOP));
						headerImage.setMaxHeight(maxHeight);
					} else {
						loadImage.bitmapTransform(new CropTransformation(getActivity(), width, height, CropTransformation.CropType.TOP));
					}
					loadImage.into(headerImage);
				} else {
					headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

					// Image size unknown: load the bitmap first to measure it, then size the header
					final DrawableRequestBuilder<String> imageProcFinal = Glide.with(this).load(imageStructure.url);
					// Without stored dimensions the bitmap is fetched first so its real size can
					// be measured.
					Glide.with(this).load(imageStructure.url).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

							if (resource == null) {
								return;
							}
							final int wBitmap = resource.getWidth();
							final int hBitmap = resource.getHeight();
							if (wBitmap>0 && hBitmap>0){
								// Same width scaling as the known-size branch, using the measured
								// bitmap size.
								final int newHeight = width * hBitmap / wBitmap;
								imageProcFinal.override(width, newHeight);
								if (newHeight > maxHeight) {
									imageProcFinal.bitmapTransform(new CropTransformation(getActivity(), width, maxHeight, CropTransformation.CropType.TOP));
									headerImage.setMaxHeight(maxHeight);
								} else {
									headerImage.setMaxHeight(newHeight);
								}
								headerImage.setMaxWidth(width);
							}
							// Runs even when a dimension is zero, loading without the size
							// override.
							imageProcFinal.into(headerImage);
						}
					});
				}

				headerImage.setVisibility(View.VISIBLE);
				headerImage.setBaselineAlignBottom(false);
				// Final copy so the click listener can read the chosen URL.
				imgStr = imageStructure;
				headerImage.setOnClickListener(new View.OnClickListener() {
				ImageClickListener imageSaveListener = new ImageSaveListener(getActivity(), webView.getWebView());

					@Override
					public void onClick(View v) {
						imageSaveListener.launchImages(imgStr.url);
					}
				});
			}
		}
	}

	private void refreshPost() {
		if (mPost != null) {
			refreshHeaderImage();

            String base_content = mPost.getContent();
            // The post URL is the base URL, so relative links and images in the content resolve
            // against the article's address.
            webView.loadDataWithBaseURL(mPost.getURL(), base_content, "text/html", "UTF-8", null);
			// Exposes the post's image list to page scripts under the name jsInterface.
			webView.addJavascriptInterface(new ArticleJavascriptInterface(getActivity(), mPost != null ? mPost.getList_images() : null, webView.getWebView()), "jsInterface");

			System.out.println(mPost.getId());
			System.out.println(base_content);

			// Counts an open only when the fragment is the visible page, so preloaded fragments
			// are not tracked.
			if (getUserVisibleHint()) {
				EventsTracker.getTracker().trackPostOpen(mPost);
			}
		}
	}

	public void focusFix(){
		// Vertical position only; horizontal scroll is always reset to 0.
		scroll.scrollTo(0, scrollY);
	}

	public void stopJS(){
		if (webView!=null  && webView.getWebView() != null){
			// Blanking the page stops running scripts and media; the following call only
			// reconfigures the view while isWebViewDataLoaded is false.
			webView.getWebView().loadUrl("about:blank");
			loadDataToTheWebview();
		}
	}

}
