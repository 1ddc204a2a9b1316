package com.zalverel.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalverel.views.ZalverelChromeClient;

public class FullScreenChromeClient extends ZalverelChromeClient {

    private final WebView webView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public FullScreenChromeClient(Activity activity, WebView webView, ValueCallbackSettable valueCallbackSettable) {
        super(activity, valueCallbackSettable);
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        view.setBackgroundColor(Color.BLACK);
        getContent().addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
        if (activity instanceof ArticleActivity) {
            ((ArticleActivity) activity).mWebChromeClient = this;
        }
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        getContent().removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        customViewCallback.onCustomViewHidden();
        if (activity instanceof ArticleActivity) {
            ((ArticleActivity) activity).mWebChromeClient = null;
        }
    }

    private ViewGroup getContent() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
