/*
 * Masks a real name for display, keeping its first character.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import android.text.TextUtils;

public class StringUtils {
    private StringUtils() {
    }

    public static String maskName(String realName) {
        if (TextUtils.isEmpty(realName)) return "";
        String prefix = "***";
        String mask;
        if (realName.length() > 6) {
            mask = "*****";
        } else {
            mask = prefix;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(realName.substring(0, 1));
        sb.append(mask);
        // Skips as many characters as the mask is long, capped at the name's length. "Anna" gives
        // "A***a" and "Li" gives "L***". A nine-letter name gives its first letter, five stars,
        // then its last four letters.
        sb.append(realName.substring(Math.min(mask.length(), realName.length()),realName.length()));
        return sb.toString();
    }
}
