package com.zalverel.activity;

public class DisscusCommentsActivity extends WebActivity {
}
