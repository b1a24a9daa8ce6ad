/*
 * Horizontal scroller that takes over touch gestures from its children only when more than four
 * child titles have been reported. With four or fewer, onInterceptTouchEvent always returns false,
 * so children keep every event.
 */
package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 交易页面内的水平滚动ScrollView
 * 子标题数不超过4个时不拦截水平滑动事件
 */

public class PbTradeHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Starts at 0, so nothing is intercepted until setChildTitleCounts is called with a larger
	 * value.
	 */
	private int childTitleCount;

	public PbTradeHorizontalScrollView(Context context) {
		super(context);
		initialize();
	}

	public PbTradeHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PbTradeHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initialize() {
	}

	public void setChildTitleCounts(int childTitleCount) {
		this.childTitleCount = childTitleCount;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Example: with 5 titles the scroller can claim a horizontal drag; with 4 the children
		// receive the whole gesture.
		if (childTitleCount > 4) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}
}
