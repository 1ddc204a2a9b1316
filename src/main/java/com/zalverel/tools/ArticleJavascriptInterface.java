/*
 * Exposed to a WebView's JavaScript: when an article image is tapped, fillImageArray picks the
 * best URL for it and opens that URL in BrowserActivity.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalverel.activity.BrowserActivity;
import com.zalverel.object.Image;

import java.util.Arrays;
import java.util.List;

public class ArticleJavascriptInterface {

    private final Activity activity;
    private final List<Image> images;
    private final WebView webView;

    public ArticleJavascriptInterface(Activity activity, List<Image> images, WebView webView) {
        this.activity = activity;
        this.images = images;
        this.webView = webView;
    }

    @JavascriptInterface
    public void fillImageArray(String linkHrefs, String imageSrcs, String tappedUrl) {
        // The two comma-separated lists are matched by position; srcs "s1.jpg,s2.jpg", links
        // "a.jpg,b.html" and a tap on "s2.jpg" give index 1, and "b.html" has no image suffix, so
        // the tapped URL is kept.
        String[] links = linkHrefs.split(",");
        int index = Arrays.asList(imageSrcs.split(",")).indexOf(tappedUrl);
        String url = index >= 0 && index < links.length && CommonFunctions.hasImageSuffix(links[index]) ? links[index] : tappedUrl;
        if (images != null) {
            for (Image image : images) {
                // A matching Image with a non-empty largest URL overrides both; if several match,
                // the last one wins.
                if (image.matchesUrl(tappedUrl) && !TextUtils.isEmpty(image.getLargestImageUrl())) {
                    url = image.getLargestImageUrl();
                }
            }
        }
        final Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("URL", url);
        // called on the JavaBridge thread
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
