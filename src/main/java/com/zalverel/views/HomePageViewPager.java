/*
 * ViewPager whose swiping can be switched off through the public enabled field.
 */
package com.zalverel.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HomePageViewPager extends ViewPager {

    public boolean enabled = true;

    public HomePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, both handlers return false without calling the pager, so it neither pages
        // nor takes touches from its children.
        return enabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enabled && super.onInterceptTouchEvent(event);
    }
}
