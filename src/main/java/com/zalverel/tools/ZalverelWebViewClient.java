/*
 * Routes the links a WebView tries to follow: intent links, non-web schemes and PDFs go to other
 * apps, links on the site's own host open the matching category, page or article screen, and the
 * rest go to BrowserActivity, an external browser or the WebView itself. handleUrlLoad makes the
 * choice and returns true when it handled the link, or false to let the WebView load it. Setters
 * adjust that choice, and page start and finish are reported to an optional progress listener.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.CategoryActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.utils.IntentUtils;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;

public class ZalverelWebViewClient extends WebViewClient {

    private final Activity activity;
    private final WebView webView;
    /**
     * When false, links that would open in the browser screen return false instead and load in
     * this WebView.
     */
    private boolean allowOpenBrowserActivity = true;
    /**
     * One-shot: the next URL is let through to the WebView and the flag is cleared.
     */
    private boolean ignoreFirstUrl;
    /**
     * Also one-shot; handleUrlLoad reads and clears it on every call, whether or not it matters.
     */
    private boolean fromImagePager;
    private View childView;
    private ProgressLoadListener progressLoadListener;

    public ZalverelWebViewClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setAllowOpenBrowserActivity(boolean allowOpenBrowserActivity) {
        this.allowOpenBrowserActivity = allowOpenBrowserActivity;
    }

    public void setIgnoreFirstUrl(boolean ignoreFirstUrl) {
        this.ignoreFirstUrl = ignoreFirstUrl;
    }

    public void setFromImagePager(boolean fromImagePager) {
        this.fromImagePager = fromImagePager;
    }

    public void setChildView(View childView) {
        this.childView = childView;
    }

    public void setProgressLoadListener(ProgressLoadListener progressLoadListener) {
        this.progressLoadListener = progressLoadListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrlLoad(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressLoadListener != null) {
            progressLoadListener.onProgressChanged(ProgressLoadListener.PROGRESS_START);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (childView != null) {
            childView.setVisibility(View.VISIBLE);
        }
        if (progressLoadListener != null) {
            progressLoadListener.onProgressChanged(ProgressLoadListener.PROGRESS_DONE);
        }
    }

    public boolean handleUrlLoad(String url) {
        // Read and cleared before the ignoreFirstUrl check, so it applies only to the very next
        // link.
        boolean imageTapped = fromImagePager;
        fromImagePager = false;
        if (ignoreFirstUrl) {
            ignoreFirstUrl = false;
            return false;
        }
        // the tapped image is already shown by the image viewer
        if (imageTapped && CommonFunctions.hasImageSuffix(url)) {
            return true;
        }
        if (url.startsWith(IntentUtils.INTENT_URI_SCHEME)) {
            String fallbackUrl = IntentUtils.handleIntentFromUrlScheme(activity, url);
            // A fallback URL from the intent handler is opened in the browser screen or, if that
            // is not allowed, in this WebView.
            if (fallbackUrl != null) {
                open(fallbackUrl);
            }
            return true;
        }
        // The "http" prefix also covers https, so only other schemes such as mailto or tel, plus
        // PDF links, go to other apps here.
        if (!url.startsWith("http") || CommonFunctions.hasPdfSuffix(url)) {
            openExternal(url);
            return true;
        }
        // Category, page and permalink routing runs only when internal-link detection is on and
        // the host matches the site root.
        if (SettingsUtils.willDetectInternalLink() && isInternal(url)) {
            if (LinkUtil.isCategory(url)) {
                Intent intent = new Intent(activity, CategoryActivity.class);
                intent.putExtra(CategoryActivity.EXTRA_SLUG, LinkUtil.getCategorySlugFromUrl(url));
                activity.startActivity(intent);
            } else if (LinkUtil.isPage(url)) {
                String pageId = Uri.parse(url).getQueryParameter("page_id");
                Intent intent = new Intent(activity, PageActivity.class);
                // A page URL without page_id is passed on with id 0, along with the URL itself.
                intent.putExtra(PageActivity.EXTRA_ID, TextUtils.isEmpty(pageId) ? 0 : Integer.parseInt(pageId));
                intent.putExtra(PageActivity.EXTRA_URL, url);
                intent.putExtra(PageActivity.EXTRA_IS_FROM_MENU, false);
                activity.startActivity(intent);
            } else if (LinkUtil.isTag(url) || CommonFunctions.hasImageSuffix(url)) {
                return openInBrowser(url);
            } else {
                // Any other internal link is resolved in the background; true is returned at once,
                // so the WebView does not load it meanwhile.
                new LoadPermalinkTask(url).execute();
            }
            return true;
        }
        // A link that some installed app can open goes to that app before the browser screen is
        // tried.
        if (ShareUtils.isUrlOpenableWithExternalApp(activity, url) != null) {
            openExternal(url);
            return true;
        }
        return openInBrowser(url);
    }

    private boolean isInternal(String url) {
        String host = Uri.parse(url).getHost();
        String rootHost = Uri.parse(SettingsUtils.getRootUrl()).getHost();
        return host != null && rootHost != null
                && host.replaceFirst("^www\\.", "").equalsIgnoreCase(rootHost.replaceFirst("^www\\.", ""));
    }

    private boolean openInBrowser(String url) {
        if (!allowOpenBrowserActivity) {
            // Returning false hands the link back to the WebView to load itself.
            return false;
        }
        if (SettingsUtils.isInternalBrowserDisabled()) {
            openExternal(url);
        } else {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("OPENLINKS", true);
            activity.startActivity(intent);
        }
        return true;
    }

    private void open(String url) {
        if (!openInBrowser(url)) {
            // Used for fallbacks that did not come through shouldOverrideUrlLoading, so when the
            // browser screen is not allowed the URL is loaded here directly.
            webView.loadUrl(url);
        }
    }

    private void openExternal(String url) {
        try {
            IntentUtils.handleIntentFromUri(activity, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // A link no app can handle is only logged, and the caller still treats it as handled.
            e.printStackTrace();
        }
    }

    private class LoadPermalinkTask extends AsyncTask<Void, Void, ZalverelAPI.permalinkResponse> {

        private final String url;

        LoadPermalinkTask(String url) {
            this.url = url;
        }

        @Override
        protected ZalverelAPI.permalinkResponse doInBackground(Void... params) {
            return new ZalverelAPI().getPostFromUrlRetrofit(url);
        }

        @Override
        protected void onPostExecute(ZalverelAPI.permalinkResponse response) {
            // A response with posts opens the article by its ID; a null response or one without
            // posts opens the URL as a normal link.
            if (response != null && response.posts.size() > 0) {
                Intent intent = new Intent(activity, ArticleActivity.class);
                intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, response.ID);
                activity.startActivity(intent);
            } else {
                open(url);
            }
        }
    }
}
