/*
 * Lets a subclass's onViewClick run only when more than CLICK_INTERVAL_MS has passed since the
 * last accepted click.
 */
package cn.priderex.authsdk.callback;

import android.view.View;

import java.util.Calendar;

/**
 * 防止按钮被快速点击而出现多次触发onClick事件的bug。
 *
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
  public static final int CLICK_INTERVAL_MS = 500;
  private long lastClickTime = 0;

  @Override
  public void onClick(final View v) {
    long currentTime = Calendar.getInstance().getTimeInMillis();
    // The test is strictly greater-than, so a click exactly 500 ms later is dropped, and dropped
    // clicks leave lastClickTime unchanged.
    if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
      lastClickTime = currentTime;
      onViewClick(v);
    }
  }

  public abstract void onViewClick(View v);
}
