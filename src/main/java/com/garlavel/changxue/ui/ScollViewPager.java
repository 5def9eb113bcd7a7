/*
 * A ViewPager whose touch handling depends on a flag: while isScrollable is false it neither
 * intercepts nor consumes touch events, so the user cannot swipe between pages.
 */
package com.garlavel.changxue.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScollViewPager extends ViewPager {
	// 是否滚动
	private boolean isScrollable = false;

	public ScollViewPager(Context context) {
		super(context);
	}

	public ScollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isScrollable) {
			return super.onTouchEvent(ev);
		} else {
			// Returning false here and in onInterceptTouchEvent leaves the touch to child views
			// and parents.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isScrollable) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}
}
