/*
 * ListView meant to sit inside a ScrollView: it measures itself as tall as all of its rows, so the
 * outer view does the scrolling.
 */
package com.garlavel.changxue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的列表：高度为全部内容的高度，不自己滚动
 */
public class DescriptionListView extends ListView {

	public DescriptionListView(Context context) {
		super(context);
	}

	public DescriptionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DescriptionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size
		// the spec can carry; with AT_MOST, ListView measures every row and takes their total
		// height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
