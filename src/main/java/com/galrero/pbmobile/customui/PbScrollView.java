/*
 * Reports each scroll position change to an optional listener: onScrollChanged lets ScrollView do
 * its own handling first, then passes the new and old offsets to the listener set through
 * setOnScrollchangedListener, and skips the call when none is set.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PbScrollView extends ScrollView
{

	public PbScrollView(Context context)
	{
		super(context);
	}
	
	public PbScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public PbScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private onScrollchangedListener scrollListener;

	public void setOnScrollchangedListener(onScrollchangedListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		if (null != scrollListener) {
			scrollListener.onScrolled(x, y, oldx, oldy);
		}
	}

	public interface onScrollchangedListener {
		void onScrolled(int x, int y, int oldx, int oldy);
	}

}
