/*
 * A WebView that, once setup() installs a ZalverelWebViewClient and its settings, loads article or
 * page HTML and handles image taps itself. Article content is fetched on a background thread and
 * page content on a delayed callback. Both go through the overridden loadDataWithBaseURL, which
 * sets a dir attribute from the RTL preference. Client-backed methods need setup() first: some
 * skip a null client, while handleUrlLoad and setChildView would throw.
 */
package com.zalverel.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalverel.application.BaseApplication;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelWebViewClient;
import com.zalverel.utils.SettingsUtils;

import java.util.Locale;

public class MLWebView extends WebView {

	ImageClickListener imageListener = null;
	ZalverelWebViewClient mClient;
	private View errorView = null;
	private Context context = null;
	private Post articlePost = null;
	private Page currPage = null;
	private String pageURL = null;
	Activity activity;
	private boolean focusFix;
	/**
	 * Time of the last ACTION_DOWN seen by the image touch listener, reset to 0 after a long press
	 * saves an image.
	 */
	private long lastDown = 0;
	public boolean canHandleOwnLinks;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On each press a scroll change is reported with old and new positions both equal to the
		// current scroll, before WebView handles the event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	public MLWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLWebView(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setup(Activity activity, ZalverelWebViewClient client) {
		this.activity = activity;
		// A null client means a default ZalverelWebViewClient bound to this view and the given
		// activity.
		if (client == null) {
			mClient = new ZalverelWebViewClient(activity, this);
		} else {
			this.mClient = client;
		}
		setWebViewClient(mClient);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(false);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(false);
		}
		String languageTag = Locale.getDefault().getLanguage();
		// With a French default locale the user agent ends in " Zalverel Language/fr".
		String languageTagSection = languageTag != null ? "Language/" + languageTag : "";
		getSettings().setUserAgentString(getSettings().getUserAgentString() + " Zalverel " + languageTagSection);
	}

	public void setAllowOpenBrowserActivity(boolean allow) {
		if (mClient != null) {
			mClient.setAllowOpenBrowserActivity(allow);
		}
	}

	public void setIgnoreFirstUrl(boolean ignore) {
		if (mClient != null) {
			mClient.setIgnoreFirstUrl(ignore);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setImageTouchListener(ImageClickListener listener) {
		this.imageListener = listener;
		setOnTouchListener(new OnTouchListener() {

			private float oldX;
			private float oldY;
			private float newX;
			private float newY;
			private final static int FINGER_UNDEFINED = 3;
			private final static int FINGER_RELEASED = 0;
			private final static int FINGER_TOUCHED = 1;
			private final static int FINGER_DRAGGING = 2;
			// Only ACTION_UP resets this to released, and ACTION_DOWN records a start point only
			// from released, so a gesture after a cancel or pointer action is never marked as a
			// drag and ends as a tap on release.
			private int fingerState = FINGER_RELEASED;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch clears the flag that MLWebViewWithLoading reads when a child asks for
				// focus.
				focusFix = false;
				float distance;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (fingerState == FINGER_RELEASED) {
						fingerState = FINGER_TOUCHED;
						oldX = event.getX();
						oldY = event.getY();
					}

					lastDown = System.currentTimeMillis();

					break;

				case MotionEvent.ACTION_UP:
					/**
					 * Check if this was just a click or a drag event. We check
					 * the URL only when this check tells us it was not a
					 * drag. First check for dragging because it is se frequent
					 * case.
					 */
					if (fingerState == FINGER_DRAGGING) {
						fingerState = FINGER_RELEASED;
					} else {
						fingerState = FINGER_RELEASED;

						/**
						 * Great only in case that it was just a click we want
						 * to deal with the URL
						 */
						HitTestResult hr = getHitTestResult();
					    if (hr != null)
					    {
					        int type = hr.getType();
					        // Only images qualify, and those whose URL contains
					        // zoomradar_weather_map are left to WebView's normal handling.
					        if ((type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && !hr.getExtra().contains("zoomradar_weather_map")) {
                                if (lastDown != 0) {
                                    // A press held at least 1000 ms saves the image and consumes
                                    // the event; down at t and up at t+1200 ms saves, up at t+400
                                    // ms opens or follows instead.
                                    if (System.currentTimeMillis() - lastDown >= 1000) {
                                        lastDown = 0;
                                        imageListener.saveImage(hr.getExtra());
                                        return true;
                                    }
                                }
                                // With image-link following off, the tap opens the image viewer,
                                // marks the client as coming from the image pager and is consumed;
                                // with it on, false lets WebView follow the link.
                                if (!SettingsUtils.isFollowImageLinks()){
                                    imageListener.launchImages(hr.getExtra());
                                    mClient.setFromImagePager(true);
                                }

                                return !SettingsUtils.isFollowImageLinks();

					        }
					    }
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (fingerState == FINGER_TOUCHED) {
						newX = event.getX();
						newY = event.getY();
						distance = (float) Math.sqrt(((newX - oldX) * (newX - oldX))
								+ ((newY - oldY) * (newY - oldY)));
						// Movement over 10 px makes it a drag: an offset of (6, 8) is exactly 10
						// and stays a tap, (9, 9) is about 12.7 and becomes a drag.
						if (distance > 10.0f)
							fingerState = FINGER_DRAGGING;
					} else if (fingerState != FINGER_DRAGGING) {
						fingerState = FINGER_UNDEFINED;
					}

					break;
				default:
					fingerState = FINGER_UNDEFINED;
					break;
				}

				// Returning false lets WebView process every event except the consumed image taps.
				return false;
			}
		});
	}




	public boolean handleUrlLoad(String url) {
		return mClient.handleUrlLoad(url);
	}

	public void loadHomepage(String url) {
		// Clears the cache, disk files included, so the homepage is fetched fresh.
		clearCache(true);
		loadUrl(url);
	}

	public void setChildView(View childView) {
		mClient.setChildView(childView);
	}

	@SuppressLint("DefaultLocale")
	public void reloadArticle(Context context, Post post, View errorView) {
		// The arguments are kept in fields that the background task reads when it runs; reloadPage
		// writes the same context and error view fields.
		this.errorView = errorView;
		articlePost = post;
		this.context = context;
		new LoadArticleData().execute();
	}

	public boolean getFocusFix() {
		return focusFix;
	}

	public void setFocusFix(boolean focusFix) {
		this.focusFix = focusFix;
	}

	private class LoadArticleData extends AsyncTask<Void, Void, Void> {

		String data = null;

		@Override
		protected Void doInBackground(Void... params) {
			data = CommonFunctions.getPostContent(context, articlePost);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the main thread: a null result shows the error view, otherwise the HTML
			// loads against the site root so relative links resolve there.
			if (data == null) {
				errorView.setVisibility(View.VISIBLE);
			} else {
				MLWebView.this.loadDataWithBaseURL(SettingsUtils.getRootUrl(),
						data, "text/html", "utf-8", "");
			}
		}
	}

	public void reloadPage(Context context, Page currentPage,
			String fragmentPageURL, View fragmentErrorView) {
		this.context = context;
		this.errorView = fragmentErrorView;
		this.currPage = currentPage;
		this.pageURL = fragmentPageURL;
		// The Handler binds to the calling thread's Looper, so the page content is fetched 25 ms
		// later on that same thread, not in the background.
		new Handler().postDelayed(mPageReload, 25L);
	}

	private Runnable mPageReload = new Runnable() {
		public void run() {
			String html = CommonFunctions.getPageContent(context, currPage,
					pageURL);
			if (html == null) {
				errorView.setVisibility(View.VISIBLE);
			} else {
				MLWebView.this.loadDataWithBaseURL(SettingsUtils.getRootUrl(),
						html, "text/html", "utf-8", "");
			}
		}
	};

	public void setProgressLoadListener(ProgressLoadListener progressListener) {
		if (mClient != null) {
			mClient.setProgressLoadListener(progressListener);
		}
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
									String historyUrl) {
		// Removes the first dir attribute anywhere in the document; data must not be null.
		String html = data.replaceFirst("dir=\"[^\"]*\"", "");
		String result = html;
		String textDirectionAttr = "";
		String engFirst = "<html";
		int enIndex = html.indexOf(engFirst);

		int index = enIndex + engFirst.length();

		if (enIndex >= 0) {
			SharedPreferences settings = BaseApplication.getContext()
					.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
			boolean isRTL = CommonFunctions.getBooleanPreference(settings, "rtl_text_enable", false);
			// E.g. "<html lang=\"en\">" with RTL off becomes "<html dir=\"ltr\" lang=\"en\">";
			// documents without "<html" load with no dir attribute.
			textDirectionAttr = " dir=\"" + (isRTL ? "rtl" : "ltr") + "\"";
			StringBuilder newHTML = new StringBuilder(html);
			result = newHTML.insert(index, textDirectionAttr).toString();
		}

		super.loadDataWithBaseURL(baseUrl, result, mimeType, encoding, historyUrl);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Reporting a text editor lets input methods attach, so the soft keyboard can type into
		// page fields.
		return true;
	}
}
