/*
 * Turns PbStockRecord quote data into display texts, numbers and colours chosen by numeric field
 * id, and also converts screen units and draws labels on a canvas. Prices are scaled integers:
 * they are divided by PriceRate and shown with PriceDecimal places. getStringByFieldID is the hub.
 * It answers code and name first, then requires HQRecord, then handles quote fields, and sends the
 * rest to getOptionFieldString. getFloatByFieldID reads price fields directly and parses other
 * fields back from their text. Change and price colours compare against the base from
 * PbDataTools.getLastClearOrClose. The class holds no state apart from globalParamValue.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Texts, colours and drawing of quote fields for the screens.
 * Field ids: 0 turnover rate, 1 previous close/settlement, 2 open, 3 high, 4 low, 5 last,
 * 6 volume, 7 amount, 8 current volume, 10 code, 14 volume ratio, 15 turnover rate, 16 P/E,
 * 17/23/32 change, 18 average, 22 name, 24 change rate, 25 amplitude, 26 P/B, 31 settlement,
 * 40 order ratio, 41 order difference, 42/43/44 rising/flat/falling members, 60/61 bid/ask volume,
 * 62 inner volume, 70/71 upper/lower limit, 72/73 bid/ask, 75 outer volume, 80 total capital,
 * 83 flow value, 85 total value, 163 previous settlement; options (with the underlying):
 * 300 days left, 301 leverage, 302 intrinsic value, 303 time value, 304 premium rate,
 * 305 open interest, 306 open-interest change, 307 real leverage, 308 expiry date, 309 in/out of
 * the money, 311 strike, 314 delta, 315 gamma, 316 theta, 317 vega, 318 rho, 319 historical
 * volatility, 320 implied volatility.
 */
public class PbViewTools {
    /**
     * Every no-data path returns this placeholder, so callers can't tell a missing record from a
     * missing field.
     */
    private static final String EMPTY = PbHQDefine.PLACEHOLDER_DASHES;

    /** Global quote parameter (function 999, field "1" / 100). */
    public static float globalParamValue;

    // ---- field texts ----

    public static String getStringByFieldID(PbStockRecord record, int fieldId) {
        // These overloads pass null for the underlying and/or base info. Fields that need base
        // info (0, 15, 16, 26, 80, 83, 85) then give EMPTY, and option fields that need the
        // underlying give EMPTY.
        return getStringByFieldID(record, fieldId, null, null);
    }

    public static String getStringByFieldID(PbStockRecord record, int fieldId, PbStockRecord underlying) {
        return getStringByFieldID(record, fieldId, underlying, null);
    }

    public static String getBaseInfoFieldString(PbStockRecord record, PbStockBaseInfoRecord baseInfo, int fieldId) {
        return getStringByFieldID(record, fieldId, null, baseInfo);
    }

    public static String getStringByFieldID(PbStockRecord record, int fieldId, PbStockRecord underlying,
                                            PbStockBaseInfoRecord baseInfo) {
        if (record == null) {
            return EMPTY;
        }
        // Code and name are answered before the HQRecord check, so they show even before a quote
        // arrives.
        if (fieldId == 10) {
            return record.ExchContractID != null && !record.ExchContractID.isEmpty() ? record.ExchContractID : record.ContractID;
        }
        if (fieldId == 22) {
            return record.ContractName;
        }
        PbHQRecord hq = record.HQRecord;
        if (hq == null) {
            return EMPTY;
        }
        int dec = record.PriceDecimal;
        int rate = record.PriceRate;
        int base = PbDataTools.getLastClearOrClose(record);
        // A VolUnit of 0 or below is treated as 1, so the volume divisions below never divide by
        // zero.
        int volUnit = record.VolUnit > 0 ? record.VolUnit : 1;
        switch (fieldId) {
            case 1:
                // Passing the price as its own reference makes a price of 0 print as "--".
                return formatPrice(base, base, dec, rate);
            case 2:
                return formatPrice(hq.nOpenPrice, hq.nOpenPrice, dec, rate);
            case 3:
                return formatPrice(hq.nHighPrice, hq.nHighPrice, dec, rate);
            case 4:
                return formatPrice(hq.nLowPrice, hq.nLowPrice, dec, rate);
            case 5:
                return formatPrice(hq.nLastPrice, hq.nLastPrice, dec, rate);
            case 6:
                // Volume is divided by volUnit here, so formatVolume gets a unit of 1. With
                // maxLength 6, 1234567 becomes "123.46万" and 123456 stays as digits.
                return formatVolume((long) (hq.volume / volUnit), record.MarketID, 1, 6, false, false);
            case 7:
                // amount = true shortens from 10000 on, so 25000 prints "2.50万".
                return formatVolume((long) hq.amount, record.MarketID, 1, 6, false, true);
            case 8:
                return formatVolume(hq.nCurrentVolume / volUnit, record.MarketID, 1, 6, false, false);
            case 14:
                // Volume ratio is volume divided by the 5-day average: 3000 / 2000 gives "1.50".
                // It is "--" while no average is known.
                return hq.Avg5Volume > 0 ? formatNumber(hq.volume / hq.Avg5Volume, 2) : EMPTY;
            case 0:
            case 15:
                // Turnover is volume × 100 / FlowCapital: 500000 against 10000000 gives "5.00%".
                return baseInfo != null ? formatTurnoverRate(hq.volume, baseInfo.FlowCapital, true) : EMPTY;
            case 16:
                return baseInfo != null && baseInfo.LastAvgProfit != 0 && rate != 0
                        ? formatNumber((double) hq.nLastPrice / rate / baseInfo.LastAvgProfit, 2) : EMPTY;
            case 26:
                return baseInfo != null && baseInfo.AvgNetAssets != 0 && rate != 0
                        ? formatNumber((double) hq.nLastPrice / rate / baseInfo.AvgNetAssets, 2) : EMPTY;
            case 80:
                return baseInfo != null ? formatAmountUnit(baseInfo.TotalCapital) : EMPTY;
            case 83:
                // Flow and total values are capital × last / rate, shortened with 万/亿; a value of
                // 0 shows "--".
                return baseInfo != null && rate != 0 ? formatAmountUnit(baseInfo.FlowCapital * hq.nLastPrice / rate) : EMPTY;
            case 85:
                return baseInfo != null && rate != 0 ? formatAmountUnit(baseInfo.TotalCapital * hq.nLastPrice / rate) : EMPTY;
            case 17:
            case 32:
                // A change needs both a last price and a base, otherwise "--".
                if (hq.nLastPrice == 0 || base == 0) {
                    return EMPTY;
                }
                // A reference of 1 keeps a zero difference as "0.00" instead of "--". Only a rise
                // gets "+", and a fall already carries "-". Last 1050, base 1000, rate 100, dec 2
                // gives "+0.50".
                return (hq.nLastPrice > base ? "+" : "") + formatPrice(hq.nLastPrice - base, 1, dec, rate);
            case 23:
            case 24:
                // Fields 23 and 24 give the same signed percent: last 1050 against base 1000 gives
                // "+5.00%".
                return formatChangeRate(hq.nLastPrice - base, base, hq.nLastPrice, true, true);
            case 25:
                // Amplitude is (high − low) / base, without a sign; passing high as current gives
                // "--" when there is no high yet.
                return formatChangeRate(hq.nHighPrice - hq.nLowPrice, base, hq.nHighPrice, false, true);
            case 18:
                return formatPrice(hq.nAveragePrice, hq.nAveragePrice, dec, rate);
            case 31:
                return formatPrice(hq.nClearPrice, hq.nClearPrice, dec, rate);
            case 163:
                return formatPrice(hq.nLastClear, hq.nLastClear, dec, rate);
            case 40: {
                // Only positive levels count in sum. Bid 300 and ask 100 give (200 / 400) × 100 =
                // "50.00%".
                long diff = sum(hq.buyVolume) - sum(hq.sellVolume);
                long total = sum(hq.buyVolume) + sum(hq.sellVolume);
                return total > 0 ? formatNumber(diff * 100.0 / total, 2) + "%" : EMPTY;
            }
            case 41:
                // Order difference is not shortened with 万, and the integer division by volUnit
                // drops any remainder.
                return String.valueOf((sum(hq.buyVolume) - sum(hq.sellVolume)) / volUnit);
            case 42:
            case 43:
            case 44:
                if (record.IndexRecord == null) {
                    return EMPTY;
                }
                if (fieldId == 42) {
                    return String.valueOf(record.IndexRecord.RaiseNum);
                }
                if (fieldId == 44) {
                    return String.valueOf(record.IndexRecord.DownNum);
                }
                // Flat members are whatever is left of CalcNum after the rising and falling
                // counts.
                return String.valueOf(record.IndexRecord.CalcNum - record.IndexRecord.RaiseNum - record.IndexRecord.DownNum);
            case 60:
                return formatVolume(hq.buyVolume[0] / volUnit, record.MarketID, 1, 6, false, false);
            case 61:
                return formatVolume(hq.sellVolume[0] / volUnit, record.MarketID, 1, 6, false, false);
            case 62:
                // Inner volume is total volume minus dWPL; field 75 shows dWPL itself as outer
                // volume.
                return formatVolume((long) ((hq.volume - hq.dWPL) / volUnit), record.MarketID, 1, 6, false, false);
            case 75:
                return formatVolume((long) (hq.dWPL / volUnit), record.MarketID, 1, 6, false, false);
            case 70:
                return formatPrice(hq.nUpperLimit, hq.nUpperLimit, dec, rate);
            case 71:
                return formatPrice(hq.nLowerLimit, hq.nLowerLimit, dec, rate);
            case 72:
                return formatPrice(hq.buyPrice[0], hq.buyPrice[0], dec, rate);
            case 73:
                return formatPrice(hq.sellPrice[0], hq.sellPrice[0], dec, rate);
            case 305:
                return formatVolume((long) hq.dOpenInterest, record.MarketID, 1, 6, false, false);
            case 306:
                // The open-interest change may be negative; formatVolume shortens by absolute size
                // and keeps the sign.
                return formatVolume((long) (hq.dOpenInterest - hq.dLastOpenInterest), record.MarketID, 1, 6, false, false);
            default:
                // Every id not listed here, including 300 to 320, goes to the option helper, which
                // returns EMPTY for unknown ids.
                return getOptionFieldString(record, fieldId, underlying);
        }
    }

    private static String getOptionFieldString(PbStockRecord record, int fieldId, PbStockRecord underlying) {
        // Non-option records give EMPTY for every remaining id.
        if (record.OptionRecord == null) {
            return EMPTY;
        }
        float strike = record.OptionRecord.StrikePrice;
        float price = convertPrice(record.HQRecord.nLastPrice, record.PriceDecimal, record.PriceRate);
        float underlyingPrice = underlying != null && underlying.HQRecord != null
                ? convertPrice(underlying.HQRecord.nLastPrice, underlying.PriceDecimal, underlying.PriceRate) : 0;
        boolean call = record.OptionRecord.OptionCP == 0;
        // OptionCP 0 is treated as a call. The intrinsic value is max(0, S − K) for a call and
        // max(0, K − S) for a put. For example, a call with S 3.2 and K 3.0 gives 0.2, and a put
        // gives 0.
        float intrinsic = underlyingPrice <= 0 ? 0 : Math.max(0, call ? underlyingPrice - strike : strike - underlyingPrice);
        switch (fieldId) {
            case 300:
                return String.valueOf(getRemainingDays(record.OptionRecord.StrikeDate));
            case 301:
                // Leverage is S / option price: 3.2 / 0.25 gives "12.80".
                return price > 0 && underlyingPrice > 0 ? formatNumber(underlyingPrice / price, 2) : EMPTY;
            case 302:
                return underlyingPrice > 0 ? formatNumber(intrinsic, record.PriceDecimal) : EMPTY;
            case 303:
                // Time value is price minus intrinsic: 0.25 − 0.2 gives 0.05, shown with
                // PriceDecimal places.
                return underlyingPrice > 0 && price > 0 ? formatNumber(price - intrinsic, record.PriceDecimal) : EMPTY;
            case 304:
                return underlyingPrice > 0 && price > 0 ? formatNumber(getPremiumRate(price, record, underlying), 2) + "%" : EMPTY;
            case 307:
                return price > 0 && underlyingPrice > 0
                        ? formatNumber(Math.abs(record.OptionRecord.Delta) * underlyingPrice / price, 2) : EMPTY;
            case 308:
                return formatDate(String.valueOf(record.OptionRecord.StrikeDate));
            case 309: {
                if (underlyingPrice <= 0) {
                    return EMPTY;
                }
                float virtual = getVirtualValue(record, underlying);
                // getVirtualValue is negative for in the money, positive for out of the money and
                // 0 at the money; each sign maps to one label.
                return virtual < 0 ? "实值" : (virtual > 0 ? "虚值" : "平值");
            }
            case 311:
                return formatNumber(strike, record.PriceDecimal);
            case 314:
                return formatNumber(record.OptionRecord.Delta, 4);
            case 315:
                return formatNumber(record.OptionRecord.Gamma, 4);
            case 316:
                return formatNumber(record.OptionRecord.Theta, 4);
            case 317:
                return formatNumber(record.OptionRecord.Vega, 4);
            case 318:
                return formatNumber(record.OptionRecord.Rho, 4);
            case 319:
                // Volatilities are stored as fractions and shown as percent: 0.235 gives "23.50%".
                return formatNumber(record.OptionRecord.HisVolatility * 100, 2) + "%";
            case 320:
                return formatNumber(record.OptionRecord.ImpliedVolatility * 100, 2) + "%";
            default:
                return EMPTY;
        }
    }

    /** Amounts of F10 fields (80, 83, 85) in 万/亿 when unitSuffix is set, else plain. */
    public static String getBaseInfoAmountString(PbStockRecord record, PbStockBaseInfoRecord baseInfo, int fieldId,
                                                 boolean unitSuffix) {
        // With unitSuffix the normal text path is used, with 万/亿 shortening and "--" for 0.
        if (unitSuffix) {
            return getStringByFieldID(record, fieldId, null, baseInfo);
        }
        if (baseInfo == null || record == null || record.HQRecord == null || record.PriceRate == 0) {
            return EMPTY;
        }
        // The price here is not rounded to PriceDecimal before multiplying, and the results are
        // printed as whole numbers without units.
        double price = (double) record.HQRecord.nLastPrice / record.PriceRate;
        switch (fieldId) {
            case 80:
                return formatNumber(baseInfo.TotalCapital, 0);
            case 83:
                return formatNumber(baseInfo.FlowCapital * price, 0);
            case 85:
                return formatNumber(baseInfo.TotalCapital * price, 0);
            default:
                return getStringByFieldID(record, fieldId, null, baseInfo);
        }
    }

    /** Numeric value of a field; prices are divided by PriceRate. */
    public static float getFloatByFieldID(int fieldId, PbStockRecord record) {
        if (record == null || record.HQRecord == null) {
            return 0;
        }
        PbHQRecord hq = record.HQRecord;
        int price;
        switch (fieldId) {
            case 1:
                price = PbDataTools.getLastClearOrClose(record);
                break;
            case 2:
                price = hq.nOpenPrice;
                break;
            case 3:
                price = hq.nHighPrice;
                break;
            case 4:
                price = hq.nLowPrice;
                break;
            case 5:
                price = hq.nLastPrice;
                break;
            case 18:
                price = hq.nAveragePrice;
                break;
            case 31:
                price = hq.nClearPrice;
                break;
            case 70:
                price = hq.nUpperLimit;
                break;
            case 71:
                price = hq.nLowerLimit;
                break;
            case 72:
                price = hq.buyPrice[0];
                break;
            case 73:
                price = hq.sellPrice[0];
                break;
            case 163:
                price = hq.nLastClear;
                break;
            default:
                // Non-price fields are parsed from their text after removing "%", "+" and the
                // unit. "+5.00%" gives 5.0, and "123.46万" gives 123.46 × 10000.
                String text = getStringByFieldID(record, fieldId).replace("%", "").replace("+", "");
                float unit = text.endsWith("亿") ? 100000000f : (text.endsWith("万") ? 10000f : 1f);
                return com.galrero.commutils.strbuf.PbSTD.StringToValue(
                        text.replace("亿", "").replace("万", "")) * unit;
        }
        // convertPrice rounds to PriceDecimal: 1234 at rate 100 with 1 decimal gives 12.3.
        return convertPrice(price, record.PriceDecimal, record.PriceRate);
    }

    /** Colour of a field: prices against the previous close/settlement, changes by sign. */
    public static int getColorByFieldID(PbStockRecord record, int fieldId) {
        if (record == null || record.HQRecord == null) {
            return PbColorConstants.DEFAULT_TEXT_COLOR;
        }
        PbHQRecord hq = record.HQRecord;
        int base = PbDataTools.getLastClearOrClose(record);
        switch (fieldId) {
            case 2:
                return getPriceColor(hq.nOpenPrice, base);
            case 3:
                return getPriceColor(hq.nHighPrice, base);
            case 4:
                return getPriceColor(hq.nLowPrice, base);
            // Change fields take the colour of the last price against the base, so they always
            // match the last price's colour.
            case 5:
            case 17:
            case 23:
            case 24:
            case 32:
                return getPriceColor(hq.nLastPrice, base);
            case 18:
                return getPriceColor(hq.nAveragePrice, base);
            case 31:
                return getPriceColor(hq.nClearPrice, base);
            case 70:
                return getPriceColor(hq.nUpperLimit, base);
            case 71:
                return getPriceColor(hq.nLowerLimit, base);
            case 72:
                return getPriceColor(hq.buyPrice[0], base);
            case 73:
                return getPriceColor(hq.sellPrice[0], base);
            // Order ratio and difference are coloured by the sign of bid sum minus ask sum, the
            // same values their texts use.
            case 40:
            case 41:
                return getColorByChange(sum(hq.buyVolume) - sum(hq.sellVolume));
            // Volumes, option fields and any other id use the default grey.
            default:
                return PbColorConstants.DEFAULT_TEXT_COLOR;
        }
    }

    // ---- number texts ----

    /** Price text of a scaled price (price / rate with decimal places); "--" for no price (0). */
    public static String formatPrice(double price, double reference, int decimal, int rate) {
        // Only a zero price with a zero reference prints "--". Callers pass the price itself as
        // reference for "0 means no price", or a non-zero reference to print a real zero.
        if (price == 0 && reference == 0) {
            return EMPTY;
        }
        if (rate == 0) {
            // A rate of 0 is treated as 1, so the price prints unscaled rather than dividing by
            // zero.
            rate = 1;
        }
        return formatNumber(price / rate, decimal);
    }

    /**
     * The reference argument is ignored; the value is only rounded to decimal places.
     */
    public static String formatFloat(double value, int reference, int decimal) {
        return formatNumber(value, decimal);
    }

    public static float convertPrice(int price, int decimal, int rate) {
        if (rate == 0) {
            // A rate of 0 returns the raw integer unscaled, matching formatPrice's treatment of 0
            // as 1.
            return price;
        }
        // HALF_UP rounding at decimal places, with negative decimals clamped to 0, then narrowed
        // to float.
        return new BigDecimal((double) price / rate).setScale(Math.max(decimal, 0), BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** diff / base in percent; "--" when base or the current price is 0. */
    public static String formatChangeRate(int diff, int base, int current, boolean sign, boolean percent) {
        if (base == 0 || current == 0) {
            return EMPTY;
        }
        // For example, diff 50 against base 1000 gives 5.00.
        double value = diff * 100.0 / base;
        String text = formatNumber(value, 2);
        // Only a positive value gets "+" when sign is set; a negative value already carries "-"
        // from the number.
        if (sign && value > 0) {
            text = "+" + text;
        }
        return percent ? text + "%" : text;
    }

    /**
     * Volume or amount text: value / volUnit, shortened with 万/亿 when longer than maxLength
     * digits (amounts always from 万 on). "--" for 0 when zeroAsDash is set.
     */
    public static String formatVolume(long value, int market, int volUnit, int maxLength, boolean zeroAsDash,
                                      boolean amount) {
        long v = volUnit > 0 ? value / volUnit : value;
        if (v == 0 && zeroAsDash) {
            return EMPTY;
        }
        long abs = Math.abs(v);
        // From 100000000 on, every value shortens to 亿: 250000000 gives "2.50亿".
        if (abs >= 100000000L) {
            return formatNumber(v / 100000000.0, 2) + "亿";
        }
        // 万 applies from 10000 on for amounts, and for volumes only when the digit count exceeds
        // maxLength. A 6-digit volume such as 123456 stays as digits at maxLength 6.
        if (abs >= 10000L && (amount || String.valueOf(abs).length() > maxLength)) {
            return formatNumber(v / 10000.0, 2) + "万";
        }
        return String.valueOf(v);
    }

    public static String formatTurnoverRate(double volume, double flowCapital, boolean percent) {
        if (flowCapital <= 0) {
            return EMPTY;
        }
        // Volume × 100 / flowCapital, rounded to 2 places; a flowCapital of 0 or below gives "--".
        String text = formatNumber(volume * 100.0 / flowCapital, 2);
        return percent ? text + "%" : text;
    }

    /** yyyyMMdd as yyyy-MM-dd; other texts are returned as they are. */
    public static String formatDate(String date) {
        // Null and any text that is not exactly eight characters are returned unchanged.
        if (date == null || date.length() != 8) {
            return date;
        }
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /** The price one step up or down, not below 0, with decimal places. */
    public static String getPriceByStep(String price, float step, boolean up, int decimal) {
        BigDecimal value = new BigDecimal(com.galrero.commutils.strbuf.PbSTD.StringToValue(price));
        // The step goes through its decimal text, so 0.01 is added exactly. The rounding at the
        // end removes the float error carried in the parsed price. For example, "10.00" one step
        // of 0.01 down with 2 decimals gives "9.99", and "0.00" down stays "0.00".
        BigDecimal delta = new BigDecimal(Float.toString(step));
        value = up ? value.add(delta) : value.subtract(delta);
        if (value.signum() < 0) {
            value = BigDecimal.ZERO;
        }
        return value.setScale(Math.max(decimal, 0), BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String formatNumber(double value, int decimal) {
        // new BigDecimal(double) keeps the exact binary value. A double stored just below a half
        // therefore rounds down, so 2.675 gives "2.67".
        return new BigDecimal(value).setScale(Math.max(decimal, 0), BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String formatAmountUnit(double value) {
        // zeroAsDash and amount are both set: 0 gives "--" and 50000 gives "5.00万".
        return formatVolume((long) value, 0, 1, 6, true, true);
    }

    private static long sum(int[] values) {
        long total = 0;
        for (int v : values) {
            // Only positive entries add to the total, so other values never reduce it.
            if (v > 0) {
                total += v;
            }
        }
        return total;
    }

    // ---- colours ----

    /** Rise/fall/no-change colour of a price against a reference; no price (0) is plain. */
    public static int getPriceColor(int price, int reference) {
        // A price of 0 counts as no price and is drawn grey, the same as an unchanged price.
        if (price == 0 || price == reference) {
            return PbColorConstants.COLOR_EQUAL;
        }
        return price > reference ? PbColorConstants.UP_COLOR : PbColorConstants.DOWN_COLOR;
    }

    public static int getColorByChange(double change) {
        if (change > 0) {
            return PbColorConstants.UP_COLOR;
        }
        if (change < 0) {
            return PbColorConstants.DOWN_COLOR;
        }
        return PbColorConstants.COLOR_EQUAL;
    }

    // ---- entrust status (field 156) ----

    public static String getEntrustStatusText(String status) {
        // Null or empty gives "". Only the first character decides the text, and an unknown
        // character returns the status unchanged.
        if (status == null || status.length() == 0) {
            return "";
        }
        switch (status.charAt(0)) {
            case '0':
                return "未报";
            case '1':
                return "已报";
            case '2':
                return "部成";
            case '3':
                return "已成";
            case '4':
                return "部撤";
            case '5':
                return "已撤";
            case '6':
                return "待撤";
            case 'e':
                return "废单";
            default:
                return status;
        }
    }

    public static int getEntrustStatusColor(String status) {
        // The checks run in this order: isTradeType3 gives red first, then a failed
        // isNotSpecialTradeType gives green, and everything else is grey.
        if (PbDataTools.isTradeType3(status)) {
            return PbColorConstants.UP_COLOR;
        }
        if (!PbDataTools.isNotSpecialTradeType(status)) {
            return PbColorConstants.DOWN_COLOR;
        }
        return PbColorConstants.DEFAULT_TEXT_COLOR;
    }

    // ---- options ----

    /** Days from today to a yyyyMMdd date (0 once it is reached). */
    public static int getRemainingDays(int date) {
        // A date of 0 or below gives 0.
        if (date <= 0) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.clear();
        // The yyyyMMdd integer is split by division; Calendar months are zero-based, hence the −
        // 1.
        day.set(date / 10000, date / 100 % 100 - 1, date % 100);
        Calendar start = Calendar.getInstance();
        start.clear();
        // Today is rebuilt at midnight so the time of day doesn't cut a day from the count. A date
        // already past gives 0, never a negative number.
        start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        long days = (day.getTimeInMillis() - start.getTimeInMillis()) / (24L * 3600 * 1000);
        return days > 0 ? (int) days : 0;
    }

    /** True while the yyyyMMdd date is today or later. */
    public static boolean isStrikeDateValid(int date) {
        Calendar today = Calendar.getInstance();
        // Today as a yyyyMMdd integer, so the dates compare numerically and today itself still
        // counts as valid.
        int now = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
        return date >= now;
    }

    public static boolean isSameRecord(PbStockRecord a, PbStockRecord b) {
        if (a == null || b == null) {
            // Two nulls match, and one null doesn't. Otherwise the market must be equal and the
            // contract code must match ignoring case; a null code on a never matches.
            return a == b;
        }
        return a.MarketID == b.MarketID && a.ContractID != null && a.ContractID.equalsIgnoreCase(b.ContractID);
    }

    /** Out-of-the-money degree in percent: (strike - underlying) / underlying for a call, the reverse for a put. */
    public static float getVirtualValue(PbStockRecord option, PbStockRecord underlying) {
        if (option == null || option.OptionRecord == null || underlying == null || underlying.HQRecord == null) {
            return 0;
        }
        float underlyingPrice = convertPrice(underlying.HQRecord.nLastPrice, underlying.PriceDecimal, underlying.PriceRate);
        if (underlyingPrice <= 0) {
            return 0;
        }
        float strike = option.OptionRecord.StrikePrice;
        // For a call the value is (K − S) / S × 100, and the reverse for a put. For example, K 3.0
        // and S 3.2 give −6.25 for a call and 6.25 for a put.
        float diff = option.OptionRecord.OptionCP == 0 ? strike - underlyingPrice : underlyingPrice - strike;
        return diff * 100 / underlyingPrice;
    }

    /** Premium rate in percent of an option bought at price: how far the underlying must move to break even. */
    public static float getPremiumRate(float price, PbStockRecord option, PbStockRecord underlying) {
        if (option == null || option.OptionRecord == null || underlying == null || underlying.HQRecord == null) {
            return 0;
        }
        float underlyingPrice = convertPrice(underlying.HQRecord.nLastPrice, underlying.PriceDecimal, underlying.PriceRate);
        if (underlyingPrice <= 0) {
            return 0;
        }
        float strike = option.OptionRecord.StrikePrice;
        // For a call the rate is (K + price − S) / S × 100: K 3.0, price 0.25 and S 3.2 give 0.05
        // / 3.2 × 100 = 1.5625.
        float breakEven = option.OptionRecord.OptionCP == 0 ? strike + price - underlyingPrice : underlyingPrice - strike + price;
        return breakEven * 100 / underlyingPrice;
    }

    // ---- screen ----

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Height of one line of text at the given size. */
    public static int getFontHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent − ascent is the full line height, rounded up.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    // ---- drawing ----

    /**
     * Draws text centred in left..right and top..bottom. A right edge not past left starts the text
     * at left; a bottom not below top puts the text's top at top.
     */
    public static void drawText(Canvas canvas, String text, int left, int right, int top, int bottom, Paint paint) {
        if (canvas == null || text == null) {
            return;
        }
        float width = paint.measureText(text);
        // With right at or before left (drawPrice passes 0), the text starts at left instead of
        // being centred.
        float x = right > left ? left + (right - left - width) / 2 : left;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline that centres the glyph box between top and bottom. Otherwise top − ascent
        // puts the text's top edge at top.
        float y = bottom > top ? (top + bottom - fm.ascent - fm.descent) / 2 : top - fm.ascent;
        canvas.drawText(text, x, y, paint);
    }

    /** Draws a price label whose text starts at x; coloured against base unless plainColour. */
    public static void drawPrice(Canvas canvas, int x, int y, int price, int current, int base, int decimal, int rate,
                                 Paint paint, boolean plainColour) {
        String text = formatPrice(price, current, decimal, rate);
        if (!plainColour) {
            // Sets the colour on the caller's paint, so the colour stays on that paint after the
            // call.
            paint.setColor(getPriceColor(price, base));
        }
        drawText(canvas, text, x, 0, y, 0, paint);
    }

    /** Same as drawPrice, with the text ending at x. */
    public static void drawPriceRightAligned(Canvas canvas, int x, int y, int price, int current, int base,
                                             int decimal, int rate, Paint paint, boolean plainColour) {
        String text = formatPrice(price, current, decimal, rate);
        if (!plainColour) {
            paint.setColor(getPriceColor(price, base));
        }
        // Right alignment subtracts the measured width from x; the width comes from the same paint
        // used to draw.
        drawText(canvas, text, x - (int) paint.measureText(text), 0, y, 0, paint);
    }

    /** Draws the change rate diff / base with the text ending at x; coloured by sign unless plainColour. */
    public static void drawRateLabel(Canvas canvas, int x, int y, int diff, int current, int base, boolean sign,
                                     boolean percent, Paint paint, boolean plainColour) {
        String text = formatChangeRate(diff, base, current, sign, percent);
        if (!plainColour) {
            // Coloured by the sign of diff, so a fall is green even when the text is "--".
            paint.setColor(getColorByChange(diff));
        }
        drawText(canvas, text, x - (int) paint.measureText(text), 0, y, 0, paint);
    }
}
