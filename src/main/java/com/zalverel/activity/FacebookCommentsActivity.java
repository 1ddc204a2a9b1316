package com.zalverel.activity;

import android.net.Uri;

public class FacebookCommentsActivity extends WebActivity {

    @Override
    protected String getStartUrl() {
        return "https://www.facebook.com/plugins/comments.php?href=" + Uri.encode(super.getStartUrl());
    }
}
