/*
 * Static helpers that parse numbers from text, split delimited fields, format scaled prices, dates
 * and hhmm times, and copy or clear arrays. The string-to-number conversions share leadingNumber,
 * which cuts the numeric prefix out of the trimmed text so the parse calls never see trailing
 * characters. Integer overflow falls back to a double parse and a narrowing cast. The hhmm helpers
 * work in minutes from midnight through toMinutes.
 */
package com.galrero.commutils.strbuf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String and number helpers used by every layer. Conversions read the leading number of the
 * text, as atoi/atof do, and give 0 (or "") for null or text that holds no number.
 */
public final class PbSTD {

    /** Scale of the integer prices and indicator values when no rate is given. */
    private static final int DEFAULT_RATE = 10000;

    private PbSTD() {
    }

    /**
     * The leading number of s: optional sign and digits, and with withFraction also a fraction
     * and an exponent. "" when s starts with no number.
     */
    private static String leadingNumber(String s, boolean withFraction) {
        if (s == null) {
            return "";
        }
        // Outer blanks are dropped first, so " 12abc" reads as 12.
        String t = s.trim();
        int n = t.length();
        int i = 0;
        // At most one sign is taken; a lone sign has no digits and yields "".
        if (i < n && (t.charAt(i) == '+' || t.charAt(i) == '-')) {
            i++;
        }
        int digitsStart = i;
        while (i < n && Character.isDigit(t.charAt(i))) {
            i++;
        }
        // Integer and fraction digits are counted together, so ".5" and "5." count as numbers
        // while "." alone does not.
        int digits = i - digitsStart;
        if (withFraction && i < n && t.charAt(i) == '.') {
            int j = i + 1;
            while (j < n && Character.isDigit(t.charAt(j))) {
                j++;
            }
            digits += j - i - 1;
            i = j;
        }
        // Checked before the exponent, so text such as "e5" is not a number.
        if (digits == 0) {
            return "";
        }
        if (withFraction && i < n && (t.charAt(i) == 'e' || t.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < n && (t.charAt(j) == '+' || t.charAt(j) == '-')) {
                j++;
            }
            int expStart = j;
            while (j < n && Character.isDigit(t.charAt(j))) {
                j++;
            }
            // An exponent with no digits is left off: "1.5e" returns "1.5", while "2e+3x" returns
            // "2e+3".
            if (j > expStart) {
                i = j;
            }
        }
        return t.substring(0, i);
    }

    public static int StringToInt(String s) {
        String num = leadingNumber(s, false);
        if (num.isEmpty()) {
            return 0;
        }
        // Example: "3000000000" fails parseInt, parses as the double 3.0E9, and the int cast
        // clamps it to Integer.MAX_VALUE.
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return (int) Double.parseDouble(num);
        }
    }

    public static long StringToLong(String s) {
        String num = leadingNumber(s, false);
        if (num.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException e) {
            // Digits beyond the long range parse as a double, and the cast clamps them to
            // Long.MIN_VALUE or Long.MAX_VALUE.
            return (long) Double.parseDouble(num);
        }
    }

    public static double StringToDouble(String s) {
        String num = leadingNumber(s, true);
        if (num.isEmpty()) {
            return 0;
        }
        // leadingNumber only returns text that parseDouble accepts, so no exception is caught
        // here.
        return Double.parseDouble(num);
    }

    public static float StringToValue(String s) {
        // Narrowed to float, so values with more precision than a float holds lose digits.
        return (float) StringToDouble(s);
    }

    public static String IntToString(int value) {
        return String.valueOf(value);
    }

    public static String LongtoString(long value) {
        return String.valueOf(value);
    }

    /**
     * The index-th field (from 1) of s split at separator; "" when there is no such field.
     */
    public static String GetValue(String s, int index, char separator) {
        // Fields count from 1; an index of 0 or below gives "".
        if (s == null || index < 1) {
            return "";
        }
        int start = 0;
        // Example: GetValue("a|b|c", 2, '|') finds the first separator at 1, so start becomes 2
        // and the result is "b"; with index 4 the third search fails and the result is "".
        for (int field = 1; field < index; field++) {
            int pos = s.indexOf(separator, start);
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        int end = s.indexOf(separator, start);
        // The last field runs to the end of s; an empty field between two separators comes back as
        // "".
        return end < 0 ? s.substring(start) : s.substring(start, end);
    }

    /**
     * An integer-scaled value as text with the given decimals: value divided by rate, or by
     * 10000 when rate is 0 or less (indicators are kept at that scale).
     */
    public static String DataToString(double value, int decimals, int rate) {
        // NaN and infinity cannot become a BigDecimal, so they give "".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        // Example: value 123456, decimals 2 and rate 0 use divisor 10000, so 12.3456 rounds
        // half-up to "12.35".
        int divisor = rate > 0 ? rate : DEFAULT_RATE;
        // Negative decimals are treated as 0, and toPlainString keeps exponent notation out of the
        // result.
        return BigDecimal.valueOf(value)
                .divide(BigDecimal.valueOf(divisor), Math.max(decimals, 0), RoundingMode.HALF_UP)
                .toPlainString();
    }

    /** A yyyymmdd date number as its 8-digit text. */
    public static String getDateSringyyyymmdd(int date) {
        // The number's digits are returned as they are, with no padding or separators added.
        return String.valueOf(date);
    }

    /** An hhmm time number as "hh:mm"; times past 2400 (night sessions) wrap to the next day. */
    public static String getTimeSringhhmm(int time) {
        // A negative time is shown as 00:00.
        if (time < 0) {
            time = 0;
        }
        // Example: 2530 gives hour 25 % 24 = 1 and minute 30, shown as "01:30"; minute values
        // above 59 are not carried into the hour.
        return String.format("%02d:%02d", (time / 100) % 24, time % 100);
    }

    private static int toMinutes(int hhmm) {
        // Example: 2130 becomes 21 * 60 + 30 = 1290 minutes; an input of 2530 becomes 1530, which
        // is past one day.
        return hhmm / 100 * 60 + hhmm % 100;
    }

    /** Minutes from start to end, both hhmm; an end before the start lies on the next day. */
    public static int getMinutes(int start, int end) {
        int minutes = toMinutes(end) - toMinutes(start);
        // Example: start 2100 and end 230 give 150 - 1260 = -1110, plus 1440 = 330; equal times
        // give 0, not a full day.
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        return minutes;
    }

    /** The hhmm time minutes after start (hhmm); not wrapped, so it compares with session ends past 2400. */
    public static int getTimeWithAdd(int start, int minutes) {
        int total = toMinutes(start) + minutes;
        // Example: start 2330 plus 90 minutes is 1410 + 90 = 1500 minutes, which returns 2500.
        return total / 60 * 100 + total % 60;
    }

    public static void memcpy(short[] target, short[] source, int length) {
        if (target == null || source == null) {
            return;
        }
        // Copies from index 0, clipped to the shorter array and to length; a zero or negative
        // length copies nothing.
        int n = Math.min(length, Math.min(target.length, source.length));
        if (n > 0) {
            System.arraycopy(source, 0, target, 0, n);
        }
    }

    public static void memset(int[] data) {
        if (data != null) {
            // Clears the array in place; null is ignored.
            java.util.Arrays.fill(data, 0);
        }
    }

    /** Index of s in items, or -1. */
    public static int IsHave(String[] items, String s) {
        if (items == null || s == null) {
            return -1;
        }
        for (int i = 0; i < items.length; i++) {
            // Calling s.equals tolerates null entries in items; when s occurs more than once, the
            // first index wins.
            if (s.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    /** A decimal text without trailing zeros after the point, and without a trailing point. */
    public static String subZeroAndDot(String s) {
        if (s == null) {
            return "";
        }
        // Only text with a point is trimmed, so "100" keeps its zeros while "1.500" becomes "1.5"
        // and "2.000" becomes "2".
        if (s.indexOf('.') >= 0) {
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /** The text in bytes[offset, offset+length), up to the first NUL. */
    public static String getStringFromBytes(byte[] bytes, int offset, int length) {
        if (bytes == null || offset < 0 || offset >= bytes.length) {
            return "";
        }
        // The range is clipped to the array end; a negative length reads nothing.
        int end = Math.min(bytes.length, offset + Math.max(length, 0));
        int i = offset;
        // Stops at the first 0 byte, so the NUL and everything after it are left out.
        while (i < end && bytes[i] != 0) {
            i++;
        }
        try {
            // Decoded as UTF-8; the fallback uses the platform default charset.
            return new String(bytes, offset, i - offset, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes, offset, i - offset);
        }
    }

    /** The current local date and time as the number yyyyMMddHHmmss. */
    public static long getCurDataTime() {
        // Formatted in the default time zone; the 14-digit result fits in a long.
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    }
}
