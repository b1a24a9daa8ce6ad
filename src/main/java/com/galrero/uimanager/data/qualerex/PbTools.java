/*
 * Static helpers that format a second count as a Chinese duration label and check device support
 * for OpenGL ES 2.0.
 */
package com.galrero.uimanager.data.qualerex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class PbTools {

  /**
   * 格式化通话时间
   */
  public static String formatDuration(int duration) {

    // Example: 3725 gives second 5 and minute 62, then hour 1 and minute 2, so the result is
    // "1小时2分钟5秒". Zero hour and minute parts are skipped, but seconds are always written, so 0
    // gives "0秒".
    int second = duration % 60;
    int minute = duration / 60;
    int hour = minute / 60;
    minute %= 60;

    StringBuffer sb = new StringBuffer();
    if (hour > 0) {
      sb.append(hour).append("小时");
    }
    if (minute > 0) {
      sb.append(minute).append("分钟");
    }
    sb.append(second).append("秒");

    return sb.toString();
  }

  public static boolean supportsOpenGlEs2(Context c) {
    final ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    final ConfigurationInfo configInfo = am.getDeviceConfigurationInfo();
    return configInfo.reqGlEsVersion >= 0x20000;
  }

}
