/*
 * Static helpers for the trade detail pages: null-safe emptiness checks, number and price
 * formatting, day differences between yyyy-MM-dd dates, side, offset and price labels read from
 * JSON order records keyed by numeric strings, contract lookups in the quote name tables, and
 * BigDecimal profit sums. The DecimalFormat cache and the date format are static, lazily created
 * objects shared by every caller. Several formatters return placeholders such as "----", "--" or
 * "-" when their input cannot be used.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public final class PbTradeDetailUtils {





    public static final int INVALID_VALUE_A = -555;


    public static final int INVALID_VALUE_B = -666;

    private PbTradeDetailUtils() {

    }

    /**
     * Null or size 0 counts as empty. The array overload does the same for varargs callers such as
     * TradeDetailHandler.
     */
    public static boolean isEmpty(List list) {
        return list == null || list.size() < 1;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 判断此合约是否是组合合约
     */
    public static boolean isGroupCode(String tcMarket,String tcCode){

        PbNameTableItem pbNameTableItem = new PbNameTableItem();
        StringBuffer contractID = new StringBuffer();

        // Turns the trade market and code into a quote market ID, written contract ID into
        // contractID, then reads that contract's item from the market's name table and tests its
        // GroupFlag. Returns false when no name table is loaded for the market.
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tcMarket, tcCode, contractID, null);

        PbNameTable pbNameTable = PbHQDataManager.getInstance().getNameTable((short) market);

        if(pbNameTable != null) {
            pbNameTable.getItemData(pbNameTableItem,market,contractID.toString());
            return PbDataTools.isGroup201(market,pbNameTableItem.GroupFlag);
        }
        return false;
    }



    /**
     * 格式化数字到指定位数
     */
    public static String formatNumber(String value, int place) {
        // Null or empty input gives "". A negative place or a non-numeric value is returned
        // unchanged. Any value that parses to zero becomes "0.00", whatever the place. Otherwise
        // place 0 truncates through getIntegerPart ("3.79" gives "3") and a positive place formats
        // with a cached pattern ("3.14159" with 2 gives "3.14"). If formatting throws, the input
        // is returned as it came in.
        String result = "";
        if (TextUtils.isEmpty(value)) {
            result = "";
        } else {
            result = value;
            if (place >= 0 && isNumeric(value) && !result.equalsIgnoreCase("null")) {
                float fValue = PbSTD.StringToValue(result);
                if (fValue == 0) {
                    result = "0.00";
                    return result;
                }

                try {
                    if (place == 0) {
                        result = getIntegerPart(value);
                    } else {
                        DecimalFormat df = getDecimalFormat(place);
                        result = df.format(PbSTD.StringToDouble(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Keyed by decimal places, so each pattern is built once and then reused.
     */
    static SparseArray<DecimalFormat> decimalFormatCache;

    private static DecimalFormat getDecimalFormat(int place) {
        if (decimalFormatCache == null) {
            decimalFormatCache = new SparseArray<>();
        }

        DecimalFormat df = decimalFormatCache.get(place);

        if (df == null) {
            // The pattern is "0." plus one zero per place, so place 3 gives "0.000": at least one
            // integer digit and exactly three decimals.
            StringBuilder builder = new StringBuilder("0.");
            for (int i = 0; i < place; i++) {
                builder.append("0");
            }

            df = new DecimalFormat(builder.toString());

            decimalFormatCache.put(place, df);
        }
        return df;
    }


    /**
     * Delegates to PbDataTools with key "116" as the primary and key "66" as the secondary sort
     * key.
     */
    public static void sortByDefault(JSONArray array) {
        sortByKeys(array, "116", "66");

    }

    private static void sortByKeys(JSONArray array, String primaryKey, String secondaryKey) {

        PbDataTools.sortByKeys(array, primaryKey, secondaryKey);

    }


    private static void sortArray(JSONArray array, Comparator<Object> comparator) {
        Collections.sort(array, comparator);

    }


    private static SimpleDateFormat dateFormat;

    /**
     * 计算两个日期之间相差的天数（第一个日期减第二个日期）
     *
     * @return 相差天数，解析失败时返回 -1
     */
    public static int getDaysBetween(String smdate, String bdate) {

        int betweenDays = -1;
        try {
            ensureDateFormat();
            Date smDate = dateFormat.parse(smdate);
            Date beDate = dateFormat.parse(bdate);

            // The dates have no time part, so the millisecond gap, divided down to seconds and
            // then by 86400, gives whole days. Integer division drops any leftover hours.
            long between = (beDate.getTime() - smDate.getTime()) / 1000;//除以1000是为了转换成秒
            betweenDays = (int) (between / (24 * 3600));

            // If bdate is three days after smdate, the gap is 3 and the method returns -3.
            betweenDays = -betweenDays;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return betweenDays;
    }

    public static int getDaysToToday(String date) {
        ensureDateFormat();

        // Today is formatted with the same pattern, which drops the time of day, so the result is
        // date minus today: a date five days ago gives -5 and a future date gives a positive
        // count.
        String tempDate = dateFormat.format(new Date());
        return getDaysBetween(date, tempDate);
    }

    private static void ensureDateFormat() {
        if(dateFormat == null) {
            // Created once and then shared; every parse and format in this class goes through this
            // one instance.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
    }

    public static boolean isNumeric(String str) {
        if(TextUtils.isEmpty(str)) {
            return false;
        }
        // Needs only an optional minus sign and at least one leading digit, because '.' and '.*'
        // match any characters: "12.5" and "12ab" pass, while ".5" and "abc" fail.
        Pattern pattern = Pattern.compile("-?[0-9]+.*[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 金额千位分隔
     */
    public static String formatThousands(String num) {
        String formatNum;
        // Groups thousands and keeps up to two decimals, dropping trailing zeros: "1234567.891"
        // gives "1,234,567.89" and "1000.50" gives "1,000.5".
        DecimalFormat df = new DecimalFormat("#,###.##");

        formatNum = df.format(PbSTD.StringToDouble(num));
        return formatNum;
    }

    public static void hideKeyboard(EditText editText, Activity mContext) {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            //隐藏软键盘
            imm.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }


    /**
     * Reads the contract from key "63" and the trade market from key "54", lets PbTradeData fill
     * both buffers, and returns the quote market ID. If either buffer is null, it returns 0
     * without reading the item.
     */
    public static int getMarketAndCode(JSONObject item, StringBuffer marketBuffer, StringBuffer codeBuffer) {
        int market = 0;

        if (marketBuffer != null && codeBuffer != null) {
            String contractId = item.getAsString("63");
            String tpMarketId = item.getAsString("54");

            market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tpMarketId, contractId, marketBuffer, codeBuffer);

        }

        return market;
    }

    /**
     * Flags "0", "1" and "2" map to the open, close and close-today labels. Any other value, null
     * included, gives "", so only the side label shows.
     */
    public static String getOffsetText(String offset) {
        String offsetText = "";
        if (String.valueOf('0').equalsIgnoreCase(offset)) {
            offsetText = "开";


        } else if (String.valueOf('1').equalsIgnoreCase(offset)) {
            offsetText = "平";


        } else if (String.valueOf('2').equalsIgnoreCase(offset)) {
            offsetText = "平今";

        }
        return offsetText;
    }



    public static void bindSideText(TextView textView, JSONObject jsonObject) {
        if (textView != null && jsonObject != null) {
            textView.setText(buildSideSpan(jsonObject, textView.getContext()));
        }
    }


    /**
     * The side comes from key "112": "0" means buy and anything else, null included, means sell.
     * The offset label from key "117" is appended, and the whole text is colored pb_color2 for
     * buys or pb_color3 for sells. For example, flags "0" and "1" give the buy label plus the
     * close label, all in pb_color2.
     */
    public static CharSequence buildSideSpan(JSONObject jsonObject, Context context) {
        String sideText;
        String bsFlag = jsonObject.getAsString("112");
        String offsetFlag = jsonObject.getAsString("117");

        String offsetText = getOffsetText(offsetFlag);

        boolean isBuy = false;
        if (String.valueOf('0').equalsIgnoreCase(bsFlag)) {
            sideText = "买";


            isBuy = true;

        } else {
            sideText = "卖";

        }

        // Despite the name, this holds a resolved color value, not a resource ID, and that is what
        // ForegroundColorSpan takes.
        int colorId = isBuy ? context.getResources().getColor(R.color.pb_color2) : context.getResources().getColor(R.color.pb_color3);


        String source = sideText + offsetText;

        SpannableString spannableString = new SpannableString(source);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorId);
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;

    }


    /**
     * Same text as buildSideSpan, with no color.
     */
    public static String getSideText(JSONObject jsonObject) {
        String sideText;
        String bsFlag = jsonObject.getAsString("112");
        String offsetFlag = jsonObject.getAsString("117");

        String offsetText = getOffsetText(offsetFlag);

        if (String.valueOf('0').equalsIgnoreCase(bsFlag)) {
            sideText = "买";

        } else {
            sideText = "卖";

        }

        return sideText + offsetText;
    }

    /**
     * Returns a color resource ID, not a resolved color, so callers resolve it themselves. -1
     * means the builder was null and nothing was appended.
     */
    @ColorRes
    public static int appendSideText(JSONObject jsonObject, StringBuilder result) {
        String sideText;

        if (result == null) {
            return -1;
        }

        String bsFlag = jsonObject.getAsString("112");
        String offsetFlag = jsonObject.getAsString("117");

        String offsetText = getOffsetText(offsetFlag);

        boolean isBuy = false;
        if (String.valueOf('0').equalsIgnoreCase(bsFlag)) {
            sideText = "买";

            isBuy = true;

        } else {
            sideText = "卖";

        }

        @ColorRes
        int colorId = isBuy ? R.color.pb_color2 : R.color.pb_color3;

        result.append(sideText).append(offsetText);

        return colorId;

    }



    /**
     * Scans the market's name table linearly for the first item with a matching market and
     * contract ID. Returns 0 when no table is loaded or nothing matches.
     */
    public static int getPriceDecimal(int market, String contractId) {
        PbNameTable pbNameTable = PbHQDataManager.getInstance().getNameTable((short) market);

        if (pbNameTable != null) {

            for (int i = 0; i < pbNameTable.mCodeTableList.size(); i++) {
                PbNameTableItem item = pbNameTable.mCodeTableList.get(i);

                if (item.MarketID == market && item.ContractID.equals(contractId)) {
                    return item.PriceDecimal;
                }
            }


        }

        return 0;
    }

    public static String getPriceText(JSONObject jsonObject, int priceDecimal) {
        if (jsonObject == null) {
            return "----";
        }
        // Key "129" holds the price and key "40" the price flag. The price is formatted only when
        // priceDecimal is 0 or more.
        String priceFlag = jsonObject.getAsString("40");
        String price = jsonObject.getAsString("129");

        if (priceDecimal > -1) {
            price = PbTradeDetailUtils.formatNumber(price, priceDecimal);
        }

        if (!TextUtils.isEmpty(priceFlag)) {
            
            String validType = jsonObject.getAsString("41");
            String volumeType = jsonObject.getAsString("42");

            // Any non-empty flag other than "2" replaces the number with the market-price label.
            // With flag "2", IOC timing (key "41") plus the all-volume condition (key "42")
            // appends " FOK", and IOC plus the any-volume condition appends " FAK". Any other
            // combination leaves the price as it is.
            if (!priceFlag.equalsIgnoreCase(String.valueOf('2'))) {
                price = "市价";
            } else {

                boolean validFlag = String.valueOf(PbJYDefine.TIME_CONDITION_IOC).equalsIgnoreCase(validType);
                boolean allVolume = String.valueOf(PbJYDefine.VOLUME_CONDITION_ALL).equalsIgnoreCase(volumeType);
                if(validFlag && allVolume) {
                    price = price + " FOK";
                } else {
                    boolean anyVolume = String.valueOf(PbJYDefine.VOLUME_CONDITION_ANY).equalsIgnoreCase(volumeType);

                    if(validFlag && anyVolume) {
                        price = price + " FAK";
                    }
                }
            }

        }
        return price;
    }




    /**
     * Truncates rather than rounds: "12.79" gives "12" and "-3.5" gives "-3". Empty or non-numeric
     * input gives "----".
     */
    public static String getIntegerPart(String value) {
        if(TextUtils.isEmpty(value) || !PbTradeDetailUtils.isNumeric(value)) {
            return "----";
        } else {
            if(value.indexOf(".") > 0) {
                value = value.split("\\.")[0];
            }
        }
        return value;
    }

    /**
     * Any exception, such as from a null or non-numeric argument, yields "--". The gap is open
     * minus new when isBuy is true and new minus open otherwise, times volume and multiplier. For
     * example, isBuy false, open "100", new "105", volume "2" and multiplier "10" give
     * (105-100)*2*10 = "100".
     */
    public static String calcProfit(boolean isBuy, String openPrice, String newPrice, String volume, String contractMultiple) {
        String result = "--";

        try {

            BigDecimal openPriceB = new BigDecimal(openPrice);
            BigDecimal newPriceB = new BigDecimal(newPrice);

            BigDecimal volumeB = new BigDecimal(volume);
            BigDecimal contractMultipleB = new BigDecimal(contractMultiple);

            BigDecimal bigDecimal = isBuy ? openPriceB.subtract(newPriceB) : newPriceB.subtract(openPriceB);

            BigDecimal bigDecimalResult = bigDecimal.multiply(volumeB).multiply(contractMultipleB);
            result = bigDecimalResult.toPlainString();

        } catch (Exception e) {

        }


        return result;
    }



    /**
     * Same calculation with an int volume but no catch, so a null or non-numeric price or
     * multiplier throws to the caller.
     */
    public static String calcProfitWithVolume(boolean isBuy, String openPrice, String newPrice, int volume, String contractMultiple) {
        String result;


        BigDecimal openPriceB = new BigDecimal(openPrice);
        BigDecimal newPriceB = new BigDecimal(newPrice);

        BigDecimal volumeB = new BigDecimal(volume);
        BigDecimal contractMultipleB = new BigDecimal(contractMultiple);

        BigDecimal bigDecimal = isBuy ? openPriceB.subtract(newPriceB) : newPriceB.subtract(openPriceB);

        BigDecimal bigDecimalResult = bigDecimal.multiply(volumeB).multiply(contractMultipleB);
        result = bigDecimalResult.toPlainString();



        return result;
    }


    /**
     * Returns "-" for a zero new price, before the open price is parsed. The gap times 100 is
     * divided by the new price and rounded half-up to two places: isBuy false, open "100" and new
     * "105" give 500/105 = "4.76". Unparseable input throws.
     */
    public static String calcProfitRate(boolean isBuy, String openPrice, String newPrice) {
        String result = "-";

        BigDecimal newPriceB = new BigDecimal(newPrice);

        if(newPriceB.signum() == 0) {
            return result;
        }

        BigDecimal openPriceB = new BigDecimal(openPrice);

        BigDecimal bigDecimal = isBuy ? openPriceB.subtract(newPriceB) : newPriceB.subtract(openPriceB);


        BigDecimal bigDecimalResult = bigDecimal.multiply(new BigDecimal(100)).divide(newPriceB, 2, BigDecimal.ROUND_HALF_UP);

        result = bigDecimalResult.toPlainString();

        return result;
    }
}
