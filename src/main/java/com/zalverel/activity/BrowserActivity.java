package com.zalverel.activity;

public class BrowserActivity extends WebActivity {

    private static final String EXTRA_OPEN_LINKS = "OPENLINKS";

    @Override
    protected boolean overrideUrlLoading(String url) {
        if (getIntent().getBooleanExtra(EXTRA_OPEN_LINKS, false)) {
            return super.overrideUrlLoading(url);
        }
        openExternal(url);
        return true;
    }
}
