/*
 * Auto-complete text field whose right compound drawable acts as a clear button. On ACTION_UP, if
 * a right drawable exists and the lift point lies inside its horizontal band, the text is set to
 * empty. Every other event goes to the superclass. An empty setOnTouchListener override discards
 * any touch listener set from outside, so only onTouchEvent handles touches.
 */
package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrero.pbmobile.customui.PbAutoCompleteTextView;

/** 支持清除输入按钮 */
public class PbClearableTextView extends PbAutoCompleteTextView {

  public PbClearableTextView(Context context) {
    this(context, null);
  }

  public PbClearableTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public PbClearableTextView(
      Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    // The one- and two-argument constructors both end here, with defStyleAttr -1 when none is
    // given.
    super(context, attrs, defStyleAttr);
  }

  // 屏蔽外部设置的触摸监听
  @Override
  public void setOnTouchListener(View.OnTouchListener l) {}

  /**
   * 抬起时若右侧有清除图标且抬起点在清除区域内，则清空文本
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = true;
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        // normal edittext ignore drawLeft, drawTop, drawBottom
        if (getCompoundDrawables()[2] != null) {
          // View-local coordinates are compared with the clear icon area.
          // The text is cleared only when both checks pass.
          boolean isInnerHorizontalRange = event.getX() > getWidth() - getTotalPaddingRight()
              && event.getX() < getWidth() - getPaddingRight();
          // Any y from 0 to the view height counts, so in practice only the horizontal band
          // decides.
          boolean isInnerVerticalRange = event.getY() >= 0 && event.getY() <= getHeight();
          // Example: width 400, total right padding 60 and right padding 10 give a clear band of
          // 340 < x < 390, so a lift at x 360 clears the text and one at x 395 is passed on.
          if (!(isInnerHorizontalRange && isInnerVerticalRange)) { // 如果抬起的点不在 该区域
            result = super.onTouchEvent(event);
          } else {
            // The clearing ACTION_UP is consumed with result still true, and the superclass never
            // receives it.
            setText("");
          }
        } else {
          result = super.onTouchEvent(event);
        }
        break;
      default:
        // Down, move and cancel always reach the superclass, so focus and cursor handling work as
        // usual.
        result = super.onTouchEvent(event);
        break;
    }
    return result;
  }
}
