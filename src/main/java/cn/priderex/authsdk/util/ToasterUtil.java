package cn.priderex.authsdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToasterUtil {
    /** Shows the message, after its title when one is given. */
    public static void showMessage(Context context, String title, String message) {
        Toast.makeText(context, title == null ? message : title + ": " + message, Toast.LENGTH_SHORT).show();
    }
}
