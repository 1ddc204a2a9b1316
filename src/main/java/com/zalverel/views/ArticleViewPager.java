/*
 * A ViewPager whose swipes always change pages.
 */
package com.zalverel.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ArticleViewPager extends ViewPager {

	public ArticleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticleViewPager(Context context) {
		super(context);
	}

	/**
	 * Returning false means no child, such as a web view, is asked to take a horizontal drag
	 * first.
	 */
	@Override
	protected boolean canScroll(View arg0, boolean arg1, int arg2, int arg3,
			int arg4) {
		return false;
	}

}
