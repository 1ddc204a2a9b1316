package com.zalverel.activity;

public class BrowserActivity extends WebActivity {
}
