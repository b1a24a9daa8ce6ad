/*
 * RelativeLayout that, while clickable, treats touches in a strip of disableHeight pixels along
 * its bottom edge as unavailable. Those touches neither show the pressed state nor fire a click.
 * The strip height is read the same way as in CustomRadioGroup and can be changed through
 * setDisableHeight. A layout that is not clickable gets plain RelativeLayout touch handling.
 */
package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

public class CustomRelativeLayout extends RelativeLayout {

  int disableHeight = 20;

  public void setDisableHeight(int disableHeight) {
    this.disableHeight = disableHeight;
  }

  public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readStyleAttributes(attrs);
  }

  public CustomRelativeLayout(Context context) {
    this(context, null);
  }

  public CustomRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  private void readStyleAttributes(AttributeSet attrs) {
    TypedArray a =
        getContext().obtainStyledAttributes(attrs, R.styleable.CustomRelativeLayout, 0, 0);
    // Index 0 of the CustomRelativeLayout styleable in pixels, truncated to int, with 20 as the
    // default when unset.
    disableHeight = (int) a.getDimension(0, 20);
    a.recycle();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = true;
    // Non-clickable layouts skip the strip logic entirely.
    if (!isClickable()) {
      result = super.onTouchEvent(event);
    } else {
      // getHeight() and getY() are both local. For example, with height 300 and
      // disableHeight 20, a touch is available only while y <= 280.
      boolean available = (((int) event.getY()) <= (getHeight() - disableHeight));
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          if (available) {
            setPressed(true);
          } else {
            setPressed(false);
          }
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          if (available) {
            setPressed(true);
          } else {
            setPressed(false);
          }
          break;
        }
        case MotionEvent.ACTION_UP: {
          // Pressed state is cleared on every ACTION_UP, so a gesture that ends inside the strip
          // does not leave the layout pressed.
          setPressed(false);
          if (available) {
            performClick();
            // The click is performed here and super is not called for this ACTION_UP, so the
            // superclass does not handle the click a second time.
            return result;
          } else {
            // A lift inside the strip is reported as unhandled and fires no click.
            return false;
          }
        }
        case MotionEvent.ACTION_CANCEL:
          break;
      }
      // For ACTION_DOWN, ACTION_MOVE, ACTION_CANCEL and other actions, super runs only when
      // available; inside the strip the && short-circuits and false is returned. Returning false
      // on ACTION_DOWN means the rest of that gesture is not delivered to this view.
      result = available && super.onTouchEvent(event);
    }
    return result;
  }
}
