/*
 * Wraps an MLWebView and a progress bar inflated from one layout, forwarding most calls straight
 * to the web view. Load progress from the web view's client drives the bar and resets scroll
 * positions to the top. A focusFix flag starts true, is handed to the web view, and is cleared
 * there by any touch through the image listener; requestChildFocus reads it back to decide whether
 * to scroll the enclosing view to the top.
 */
package com.zalverel.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalverel.android.amn.R;
import com.zalverel.fragment.ArticleFragment;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.tools.ZalverelWebViewClient;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MLWebViewWithLoading extends RelativeLayout {

	private Context mContext;
	private MLWebView webView;
	private MaterialProgressBar progressBar;
	private ArticleFragment mParent;
	private boolean focusFix = true;

	@Override
	public void requestChildFocus(final View child, final View focused) {
		// mParent is declared as ArticleFragment, so this test passes only while no fragment has
		// been set through setParent.
		if (!(mParent instanceof ArticleFragment)) {
			super.requestChildFocus(child, focused);

			focusFix = webView.getFocusFix();
			if (mParent != null && focusFix) {
				mParent.focusFix();
			}

			// While the web view has seen no touch yet, the grandparent view is scrolled to (0,
			// 0); the flag is then cleared locally.
			if (getParent() != null && focusFix
					&& getParent().getParent() != null) {
				focusFix = false;
				((View) getParent().getParent()).scrollTo(0, 0);
			}
		}
	}
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public MLWebViewWithLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	public MLWebViewWithLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	public MLWebViewWithLoading(Context context) {
		super(context);
		mContext = context;
		initViews();
	}
	
	private void initViews() {
		// The layout must hold progress_for_component as a MaterialProgressBar and
		// webview_for_component as an MLWebView, otherwise the casts or the setFocusFix call fail.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ml_webview_with_loading, this, true);
		this.progressBar = (MaterialProgressBar) this.findViewById(R.id.progress_for_component);
		this.webView = (MLWebView) findViewById(R.id.webview_for_component);
		// Initially true, so focus requests before the first touch keep the page scrolled to the
		// top.
		this.webView.setFocusFix(focusFix);
		this.progressBar.setFocusable(false);
	}
	
	public void setParent(ArticleFragment fragment) {
		mParent = fragment;
	}
	
	public void enableProgress(boolean enable) {
		if (enable) {
			// Each progress update moves the bar and, when the web view's grandparent is a
			// LinearLayout or RelativeLayout, scrolls it back to the top and drops the web view's
			// focus from its parent.
			this.webView.setProgressLoadListener(new ProgressLoadListener() {
				@Override
				public void onProgressChanged(int progress) {
					handleProgress(progress);

					if (webView.getParent().getParent() != null)
					{
						if (webView.getParent().getParent() instanceof LinearLayout)
						{
							((LinearLayout)webView.getParent().getParent()).setScrollY(0);
						}
						else if (webView.getParent().getParent() instanceof RelativeLayout)
						{
							((RelativeLayout)webView.getParent().getParent()).setScrollY(0);
						}
						webView.getParent().clearChildFocus(webView);
					}
				}
			});
			this.progressBar.setVisibility(View.VISIBLE);
		} else {
			this.progressBar.setVisibility(View.GONE);
			// Disabling hides the bar and detaches the listener, so later progress no longer
			// reaches this wrapper.
			this.webView.setProgressLoadListener(null);
		}
	}
	
	private void handleProgress(int progress) {
		// PROGRESS_DONE scrolls this wrapper to the top and hides and zeroes the bar; any other
		// value shows the bar at that value.
		if (progress == ProgressLoadListener.PROGRESS_DONE)
		{
			scrollTo(0, 0);
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
			focusFix = false;
			if (mParent != null && focusFix) {
				mParent.focusFix();
			}
		}
		else
		{
			progressBar.setVisibility(View.VISIBLE);
			progressBar.clearFocus();
			clearFocus();
			progressBar.setProgress(progress);
		}
	}
	
	public void setProgress(int progress) {
		handleProgress(progress);
	}
	
	public MLWebView getWebView() {
		return webView;
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setup(Activity activity, ZalverelWebViewClient client) {
		webView.setup(activity, client);
	}
	
	public void setWebChromeClient(WebChromeClient client) {
		webView.setWebChromeClient(client);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public void setAllowOpenBrowserActivity(boolean allow) {
		webView.setAllowOpenBrowserActivity(allow);
	}

	public void setIgnoreFirstUrl(boolean ignore) {
		webView.setIgnoreFirstUrl(ignore);
	}

	public void loadHomepage(String url) {
		webView.loadHomepage(url);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public WebSettings getSettings() {
		return webView.getSettings();
	}

	public void loadData(String data, String mimeType, String encoding) {
		webView.loadData(data, mimeType, encoding);
	}

	public void setImageTouchListener(ImageClickListener imageClickListener) {
		webView.setImageTouchListener(imageClickListener);
	}

	public void reloadArticle(Context context, Post post, View errorView) {
		webView.reloadArticle(context, post, errorView);
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void reloadPage(Context context, Page currentPage, String fragmentPageURL, View fragmentErrorView) {
		webView.reloadPage(context, currentPage, fragmentPageURL, fragmentErrorView);
	}

	public void setProgressLoadListener(ProgressLoadListener progressListener) {
		webView.setProgressLoadListener(progressListener);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
								String historyUrl) {
		// Goes through MLWebView's override, so the RTL preference sets the document's dir
		// attribute here too.
		webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void setChildView(View childView) {
		webView.setChildView(childView);
	}

}
