/*
 * Static helpers for the eligibility package that close dialogs and check string flags and
 * collection emptiness. The private constructor prevents instances.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Dialog;
import android.text.TextUtils;

import com.galrero.pbmobile.customui.PbAlertDialog;

import java.util.Collection;
import java.util.Map;

public class Utils {
    private Utils() {
    }

    public static void dismissDialog(Object object) {
        if (null == object) {
            return;
        }
        // A Dialog is dismissed only while it is showing, and a PbAlertDialog is dismissed
        // unconditionally. Null and other types are ignored.
        if (object instanceof Dialog) {
            if (((Dialog) object).isShowing()) {
                ((Dialog) object).dismiss();
            }
        } else if (object instanceof PbAlertDialog) {
            ((PbAlertDialog) object).dismiss();
        }
    }

    /**
     * Returns true only for exactly "1". Null and empty strings return false.
     */
    public static boolean isFlagSet(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.equals("1");
    }

    /**
     * Gives the same result as isFlagSet: true only for exactly "1".
     */
    public static boolean isEnabledFlag(String status) {
        return !TextUtils.isEmpty(status) && !"0".equals(status) && "1".equals(status);
    }

    /**
     * Null and a Collection or Map of size zero count as empty; for example, an empty JSONArray
     * returns true.
     */
    public static boolean isNullOrEmpty(Object object) {
        if (null != object) {
            if (object instanceof Collection) {
                return ((Collection) object).size() < 1;
            } else if (object instanceof Map) {
                return ((Map) object).size() < 1;
            }
        }
        return true;
    }

}
