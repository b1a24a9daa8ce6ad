/*
 * Static helpers for the option and stock trade pages. They build price text and labels from trade
 * JSON records, map alignment text to view gravity and a value's sign to a colour resource,
 * subscribe to quote pushes for held positions, and total the floating gain over positions. Held
 * positions come from PbJYDataManager's current trade data and quotes from PbHQDataManager.
 * subscribeHoldStockHQ and calcFloatingGainTotal call checkNotMainThread first and throw when run
 * on the main looper thread. calcFloatingGainTotal gets each current price from getRecordPrice.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.WorkerThread;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.interfaces.IMappingData;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public final class OptionStockUtils {

    private OptionStockUtils() {

    }

    /**
     * Replaces the value under key in place with mapping.translate of that value. A null item is
     * ignored. A missing or empty value is left as it is, so translate never receives an empty
     * string.
     */
    public static void applyMappedField(JSONObject item, String key, IMappingData mapping) {
        if (item == null) {
            return;
        }
        String rawValue = item.getAsString(key);
        if (!TextUtils.isEmpty(rawValue)) {
            item.put(key, mapping.translate(rawValue));
        }
    }

    /**
     * Only "middle" gives CENTER and "right" gives RIGHT. Every other value, including null, falls
     * to LEFT, so the initial CENTER survives only through the "middle" branch.
     */
    public static int getGravityForAlign(String align) {
        int gravity = Gravity.CENTER;
        if ("middle".equals(align)) {
            gravity = Gravity.CENTER;
        } else if ("right".equals(align)) {
            gravity = Gravity.RIGHT;
        } else {
            gravity = Gravity.LEFT;
        }

        return gravity;
    }

    /**
     * Null, an empty Collection and an empty Map count as empty. Any other object, even an empty
     * String, counts as non-empty: "" gives false.
     */
    public static boolean isEmptyValue(Object value) {
        boolean ret = true;
        if (value != null) {
            if (value instanceof Collection) {
                ret = ((Collection) value).size() == 0;
            } else if (value instanceof Map) {
                ret = ((Map) value).size() == 0;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Chooses the colour by the sign of the parsed text: "1.2" gives pb_color2, "-0.5" gives
     * pb_color3, and a value that parses to zero gives pb_color18.
     */
    @ColorRes
    public static int getChangeColorRes(CharSequence value) {
        int textColorId;

        float num = PbSTD.StringToValue(String.valueOf(value));
        if (num > 0) {
            textColorId = R.color.pb_color2;
        } else if (num < 0) {
            textColorId = R.color.pb_color3;
        } else {
            textColorId = R.color.pb_color18;
        }

        return textColorId;
    }

    /**
     * Builds the price text for an order record from the type code under key "127" and the price
     * under key "129". The number of decimals comes from the record's quote market through
     * PbTradeDetailUtils.
     */
    public static CharSequence getPriceDisplayText(JSONObject item) {
        CharSequence displayText;
        StringBuffer hqmarket = new StringBuffer();
        StringBuffer contractid = new StringBuffer();
        short hqmarketInt = (short) PbTradeDetailUtils.getMarketAndCode(item, hqmarket, contractid);
        int priceDecimal = PbTradeDetailUtils.getPriceDecimal(hqmarketInt, hqmarket.toString());
        String revPriceType = item.getAsString("127");
        String revPrice = item.getAsString("129");
        // A type of exactly "0" skips every branch, and the price formatted to priceDecimal is
        // returned at the end.
        if (!revPriceType.equals("0")) {
            // Two single-character codes are matched case-insensitively before the generic
            // non-empty check. The first gives the fixed text 市价FOK. The second gives the
            // formatted price followed by a " FOK" suffix.
            if (String.valueOf((char) 114).equalsIgnoreCase(revPriceType)) {
                displayText = "市价FOK";
                return displayText;
            } else if (String.valueOf((char) 113).equalsIgnoreCase(revPriceType)) {
                SpannableString spTexts = new SpannableString(" FOK");
                revPrice = PbTradeDetailUtils.formatNumber(revPrice, priceDecimal);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(revPrice);
                // The AbsoluteSizeSpan covers all four suffix characters and sets them to the
                // pb_xxh_font13 size. The price part keeps the view's own text size.
                spTexts.setSpan(new AbsoluteSizeSpan(PbGlobalData.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.pb_xxh_font13)), 0, spTexts.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(spTexts);
                displayText = ssb;
                return displayText;
            } else if (!TextUtils.isEmpty(revPriceType)) {
                displayText = "市价";
                return displayText;
            } else if (!revPrice.equalsIgnoreCase("0")) {
                displayText = PbTradeDetailUtils.formatNumber(revPrice, priceDecimal);
                return displayText;
            }
        }
        displayText = PbTradeDetailUtils.formatNumber(revPrice, priceDecimal);
        return displayText;
    }

    /**
     * Reads the same two keys as getPriceDisplayText but maps them differently, and adds no span.
     * A type of "0" or an empty type gives the formatted price. The codes built from chars 100 and
     * 99 give 市价FOK and 市价FAK. Any other type gives 市价.
     */
    public static CharSequence getMarketPriceLabel(JSONObject item) {
        CharSequence displayText;
        StringBuffer hqmarket = new StringBuffer();
        StringBuffer contractid = new StringBuffer();
        short hqmarketInt = (short) PbTradeDetailUtils.getMarketAndCode(item, hqmarket, contractid);
        int priceDecimal = PbTradeDetailUtils.getPriceDecimal(hqmarketInt, hqmarket.toString());
        String revPriceType = item.getAsString("127");
        String revPrice = item.getAsString("129");
        if (revPriceType.equalsIgnoreCase("0") || revPriceType.isEmpty()) {
            displayText = PbTradeDetailUtils.formatNumber(revPrice, priceDecimal);
        } else if (String.valueOf((char) 100).equalsIgnoreCase(revPriceType)) {
            displayText = "市价FOK";
        } else if (String.valueOf((char) 99).equalsIgnoreCase(revPriceType)) {
            displayText = "市价FAK";
        } else {
            displayText = "市价";
        }

        return displayText;
    }

    /**
     * Collects the distinct quote market and contract pairs of all held positions and subscribes
     * to them in one HQSubscribe call. Returns -9 when the service is null; otherwise returns the
     * request id that HQSubscribe gives back.
     */
    @WorkerThread
    public static int subscribeHoldStockHQ(PbHQService mHQService, int mCurUnitNo, int mCurPageNo) {
        checkNotMainThread("requestPositionHQPushData can not be called from main thread");
        int nReqID = 0;
        if (mHQService == null) {
            return -9;
        }
        ArrayList<PbCodeInfo> codeList = new ArrayList<PbCodeInfo>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject pbdata = tradeData.GetHoldStock();
        if (pbdata != null) {
            JSONArray data = (JSONArray) pbdata.get("data");
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject item = (JSONObject) data.get(i);
                    String markettype = item.getAsString("54");
                    String code = item.getAsString("63");
                    StringBuffer hqmarket = new StringBuffer();
                    // The trade market type (key "54") and code (key "63") are converted to a
                    // quote market id. The hqmarket buffer receives the text that is stored below
                    // as ContractID.
                    int hqmarketInt = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(markettype, code, hqmarket, null);
                    boolean newcode = true;
                    int j = 0;
                    // A linear scan on market id plus a case-insensitive contract id. Two
                    // positions in the same contract therefore add one entry, at a cost that grows
                    // with the square of the position count.
                    for (j = 0; j < codeList.size(); j++) {
                        if (hqmarketInt == codeList.get(j).MarketID
                                && hqmarket.toString().equalsIgnoreCase(codeList.get(j).ContractID)) {
                            newcode = false;
                            break;
                        }
                    }
                    if (newcode) {
                        PbCodeInfo ciOption = new PbCodeInfo((short) hqmarketInt, hqmarket.toString());
                        codeList.add(ciOption);
                    }
                }
            }
        }

        // build the subscription request from the collected codes
        PbJSONArray codeArray = new PbJSONArray();
        for (int i = 0; i < codeList.size(); i++) {
            PbCodeInfo codeInfo = codeList.get(i);
            PbJSONObject codeObject = new PbJSONObject();
            // Each entry carries the market id as text under "2" and the contract id under "3".
            // The array goes under "1". With no positions, an empty array is still sent.
            codeObject.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            codeObject.put("3", codeInfo.ContractID, false);
            codeArray.add(codeObject.getString());
        }
        PbJSONObject request = new PbJSONObject();
        request.put("1", codeArray.getString(), true);

        nReqID = mHQService.HQSubscribe(mCurUnitNo, mCurPageNo, 0, request.toJSONString());

        return nReqID;
    }

    /**
     * Throws a RuntimeException carrying the given text when the current thread is the main
     * looper's thread; on any other thread it does nothing.
     */
    public static void checkNotMainThread(String exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Returns "----" for an empty list. Otherwise it sums (current price − cost under "139") ×
     * quantity under "135" over the records. A cost or quantity that fails to parse counts as
     * zero. Records with no name-table item or no quote data are skipped.
     */
    @WorkerThread
    public static String calcFloatingGainTotal(JSONArray mDataJSONList) {
        checkNotMainThread("calStockFloatingGainTotal can not be called in mainthread");
        String floating_gain = "----";
        BigDecimal floatingGainTotal = BigDecimal.ZERO;
        if (!PbTradeDetailUtils.isEmpty(mDataJSONList)) {
            // Starts at 3 and is overwritten by every record whose name-table item is found, even
            // one later skipped for missing quotes. The total is therefore formatted with the last
            // such record's precision.
            short decimal = 3;
            for (JSONObject item : (Iterable<JSONObject>) (Iterable) mDataJSONList) {
                String code = item.getAsString("63");
                String markettype = item.getAsString("54");
                PbNameTableItem nameTableItem = PbTradeData.GetNameTableItemFromTradeMarketAndCode(markettype, code);
                if (nameTableItem != null) {
                    decimal = nameTableItem.PriceDecimal;
                }
                PbStockRecord record = new PbStockRecord();
                if (nameTableItem == null
                        || !PbHQDataManager.getInstance().getHQData_Other().getData(record,
                        nameTableItem.MarketID, nameTableItem.ContractID, false)) {
                    continue;
                }
                BigDecimal currentPrice = getRecordPrice(record);
                BigDecimal costPrice;
                try {
                    costPrice = new BigDecimal(item.getAsString("139"));
                } catch (Exception e) {
                    costPrice = BigDecimal.ZERO;
                    e.printStackTrace();
                }

                BigDecimal exerciseQuantity;
                try {
                    exerciseQuantity = new BigDecimal(item.getAsString("135"));
                } catch (Exception e) {
                    exerciseQuantity = BigDecimal.ZERO;
                    e.printStackTrace();
                }

                // Example: price 1.25, cost 1.10, quantity 1000 gives 0.15 × 1000 = 150. Two such
                // positions total 300 before formatting.
                BigDecimal pandingGain = (currentPrice.subtract(costPrice)).multiply(exerciseQuantity);
                floatingGainTotal = floatingGainTotal.add(pandingGain);
            }
            floating_gain = PbTradeDetailUtils.formatNumber(floatingGainTotal.toPlainString(), decimal);
        }

        return floating_gain;
    }

    /**
     * Reads field 5 as text. When that text is not numeric or is not above zero, it uses
     * getLastClearOrClose instead, formatted with the record's PriceDecimal and PriceRate. Any
     * exception yields zero, so a "0" field never reaches the sum as is.
     */
    public static BigDecimal getRecordPrice(PbStockRecord record) {
        BigDecimal currentPrice;
        try {
            String zxjStr = PbViewTools.getStringByFieldID(record, 5);
            if (!PbTradeDetailUtils.isNumeric(zxjStr) || PbSTD.StringToDouble(zxjStr) <= 0) {
                int zxj = PbDataTools.getLastClearOrClose(record);
                zxjStr = PbViewTools.formatPrice(zxj, zxj, record.PriceDecimal, record.PriceRate);
            }

            currentPrice = new BigDecimal(zxjStr);
        } catch (Exception e) {
            currentPrice = BigDecimal.ZERO;
            e.printStackTrace();
        }

        return currentPrice;
    }

    /**
     * Uses the same check on field 5 but has no fallback: non-numeric or non-positive text returns
     * "--". A BigDecimal parse failure returns "0".
     */
    public static String getRecordPriceText(PbStockRecord record) {
        BigDecimal currentPrice;
        try {
            String zxjStr = PbViewTools.getStringByFieldID(record, 5);
            if (!PbTradeDetailUtils.isNumeric(zxjStr) || PbSTD.StringToDouble(zxjStr) <= 0) {
                return "--";
            }

            currentPrice = new BigDecimal(zxjStr);
        } catch (Exception e) {
            currentPrice = BigDecimal.ZERO;
            e.printStackTrace();
        }

        return currentPrice.toString();
    }
}
