/*
 * RadioGroup that ignores every touch in a strip along its top edge. dispatchTouchEvent drops any
 * event whose local y is below disableHeight, so neither the group nor its buttons see it. The
 * strip height starts at 20, is replaced by index 0 of the CustomRelativeLayout styleable during
 * construction, and can be changed later through setDisableHeight.
 */
package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;

public class CustomRadioGroup extends RadioGroup {

  int disableHeight = 20;

  public CustomRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    readStyleAttributes(attrs);
  }

  public CustomRadioGroup(Context context) {
    this(context, null);
  }

  private void readStyleAttributes(AttributeSet attrs) {
    TypedArray a =
        getContext().obtainStyledAttributes(attrs, R.styleable.CustomRelativeLayout, 0, 0);
    // getDimension returns pixels as a float and the cast truncates it; when the attribute is
    // absent the default of 20 is used.
    disableHeight = (int) a.getDimension(0, 20);
    a.recycle();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    int y = (int) event.getY();
    // The event y is in this view's own coordinates, so the blocked strip is measured from the
    // view's top edge.
    if (y < disableHeight) {
      // Returning false drops the event entirely: with disableHeight 20, a touch at y 12 is
      // discarded while one at y 25 reaches the children.
      return false;
    }
    return super.dispatchTouchEvent(event);
  }

  public void setDisableHeight(int disableHeight) {
    this.disableHeight = disableHeight;
  }
}
