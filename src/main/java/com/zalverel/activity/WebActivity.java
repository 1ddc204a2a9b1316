package com.zalverel.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zalverel.android.amn.R;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.views.MLWebViewWithLoading;

public class WebActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "URL";

    private MLWebViewWithLoading webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);

        webView = findViewById(R.id.web_view);
        webView.setup(this, null);
        webView.enableProgress(true);
        // links stay in this screen unless the caller says otherwise
        webView.setAllowOpenBrowserActivity(!getIntent().getBooleanExtra("OPENLINKS", true));
        webView.setIgnoreFirstUrl(true);
        webView.loadUrl(getStartUrl());
    }

    protected String getStartUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
