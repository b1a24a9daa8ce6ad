/*
 * Static helpers that classify markets and contracts by market ID and group flag, pick reference
 * prices, split contract names, match code variants, and map trade type codes to labels. They also
 * sort JSON arrays by a time key. Most predicates are pure checks on their integer arguments. The
 * two market-list checks read lists held by the PbGlobalData singleton, so their answers follow
 * whatever that singleton currently holds. getSpecialCode and the
 * isTradeType7Market/isTradeType8Market pair are built from the smaller predicates, so changing
 * one predicate's values also shifts their results.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Holds no instance state, and every member is static, so callers use it without creating an
 * instance.
 */
public class PbDataTools {
    /*期权类型A*/
    public static boolean isOptionTypeA(int marketID) {
        // isOptionTypeB accepts the same four IDs. getSpecialCode tests this before any group
        // flag, so these markets map to "6" whatever their group.
        return marketID == 1020 || marketID == 1021 || marketID == 1090 || marketID == 1091;
    }

    /*是否为13000-13015市场*/
    public static boolean isWarrantType(int marketID) {
        // Inclusive at both ends: 13000 and 13015 return true, while 13016 returns false.
        return (marketID >= 13000 && marketID <= 13015);
    }

    /*是否为10.120分类*/
    public static boolean isGroup10Or120(int marketID, int groupFlag) {
        // Only groupFlag decides the result; marketID is accepted but not read.
        if (groupFlag == 10 || groupFlag == 120) {
            return true;
        } else {
            return false;
        }
    }
    /*
     * 是否为40分类
     * */
    public static boolean isGroup40(int marketID, int groupFlag) {
        if (groupFlag == 40) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 是否为20、30-33，202，205分类
     * */
    public static boolean isGroup20To33Or202Or205(int marketID, int groupFlag) {
        // Checks seven separate values, not a range, so 34 or 203, for example, return false.
        if (groupFlag == 20 || groupFlag == 30 || groupFlag == 31 || groupFlag == 32 || groupFlag == 33 || groupFlag == 202 || groupFlag == 205){
            return true;
        } else {
            return false;
        }
    }

    /*
     * 是否为XHGP规则市场或204分类
     * */
    public static boolean isXHGPMarketOrGroup204(int marketID, int groupFlag) {
        // Both checks run before they are combined, so the singleton's market list is scanned even
        // when the group flag alone would already give true.
        boolean xHGPMarket = isXHGPRuleMarket(marketID);
        boolean isGroup204 = isGroup204(marketID, groupFlag);
        if (xHGPMarket || isGroup204) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isXHGPRuleMarket(int marketId) {
        boolean isXHGPMarket = false;
        // Reads the rule-market list from the global singleton on each call, so results change if
        // that list is replaced or edited.
        ArrayList<Integer> marketList = PbGlobalData.getInstance().getXHGPRuluesMarkets();
        for (int i = 0; i < marketList.size(); i++) {
            // The list holds Integer objects, and comparing one with an int unboxes it. Values are
            // therefore compared numerically, not by object identity.
            if (marketList.get(i) == marketId) {
                isXHGPMarket = true;
                break;
            }
        }
        return isXHGPMarket;
    }

    /*
     * 是否为204分类
     * */
    public static boolean isGroup204(int marketID, int groupFlag) {
        if (groupFlag == 204) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 是否为201分类
     * */
    public static boolean isGroup201(int marketID, int groupFlag) {
        if (groupFlag == 201) {
            return true;
        } else {
            return false;
        }
    }
    /*
     * 是否为100 - 102分类
     * */
    public static boolean isGroup100To102(int marketID, int groupFlag) {
        // Exact match against three flag values; 103, for example, returns false.
        if (groupFlag == 100 || groupFlag == 101 || groupFlag == 102) {
            return true;
        } else {
            return false;
        }
    }
    /*
     * 是否为110或qqhq市场
     * */
    public static boolean isGroup110OrQQHQMarket(int marketID, int groupFlag) {
        // The flag test runs first, and the configured market list is scanned only when the flag
        // is not 110.
        if (groupFlag == 110 || isQHQQHQMarket(marketID)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 是否为不出报价的分类
     * */
    public static boolean isDisabledGroup(int marketID, int groupFlag) {
        // Returns false for every input, so callers never exclude a group through this check.
        return false;
    }
    /*
     * 是否为11000市场或者200分类
     * */
    public static boolean isSpecialMarketOrGroup200(int marketID, int groupFlag) {
        // Either condition alone is enough: market 11000 with any flag, or flag 200 in any market.
        if (marketID == 11000 || groupFlag == 200) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 是否为基金的Record
     * */
    public static boolean isFundRecord(PbStockRecord record) {
        boolean ret = false;
        // A null record yields false rather than an exception.
        if (record != null) {
            if (record.GroupFlag == 10 || record.GroupFlag == 40 || record.GroupFlag == 101)
                ret = true;
        }
        return ret;
    }

    /*
     * 是否为指数的Record
     * */
    public static boolean isIndexRecord(PbStockRecord record) {
        // The market ID lives on HQRecord, so both the record and its HQRecord must be present; if
        // either is null the result is false.
        if (record == null || record.HQRecord == null) {
            return false;
        } else {
            return isIndexMarket(record.HQRecord.MarketID);
        }
    }

    /*
     * 是否为指数的Market
     * */
    public static boolean isIndexMarket(int marketID) {
        // Only the two IDs 1000 and 1001 count, and isIndexRecord relies on this for its answer.
        if (marketID == 1000 || marketID == 1001) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 是否为3000市场的201分类
     * */
    public static boolean isMarket3000Group201(int marketID, int groupFlag) {
        if (marketID == 3000 && groupFlag == 201) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 是否为3000市场的100分类
     * */
    public static boolean isMarket3000Group100(int marketID, int groupFlag) {
        if (marketID == 3000 && groupFlag == 100) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 是否为A股基金
     *
     * @param item
     * @return
     */
    public static boolean isFundItem(PbNameTableItem item) {
        // The contract-prefix rule is tried first. The market-1001 rule decides only when the
        // prefix rule fails.
        if (null == item) {
            return false;
        }
        boolean isFundCode = false;
        // 按合约代码前缀
        isFundCode = isFund1000Group205(item.MarketID, item.GroupFlag, item.ContractID);
        // 券商方式
        if (!isFundCode) {
            isFundCode = isMarket1001Group205(item.MarketID, item.GroupFlag);
        }
        return isFundCode;
    }

    /**
     * A股基金
     *
     * @param codeInfo
     * @return
     */
    public static boolean isFundCode(PbCodeInfo codeInfo) {
        // Applies the same two-rule sequence as isFundItem to a PbCodeInfo; a null argument gives
        // false.
        if (null != codeInfo) {
            // 按合约代码前缀
            boolean isFundCode = isFund1000Group205(codeInfo.MarketID, codeInfo.GroupFlag, codeInfo.ContractID);
            // 券商方式
            if (!isFundCode) {
                isFundCode = isMarket1001Group205(codeInfo.MarketID, codeInfo.GroupFlag);
            }
            return isFundCode;
        }
        return false;
    }

    /**
     * Package-private prefix that isFund1000Group205 requires at the start of the contract ID.
     */
    static final String CONTRACT_PREFIX = "204";

    /**
     * A股基金，按合约代码前缀
     *
     * @return
     */
    public static boolean isFund1000Group205(int marketId, int groupFlag, String contractId) {
        // The && chain short-circuits, so contractId is examined only when the market is 1000 and
        // the flag is 205.
        return marketId == 1000 && groupFlag == 205 && contractId.startsWith(CONTRACT_PREFIX);
    }

    /**
     * A股基金，券商方式
     *
     * @param marketId
     * @return
     */
    public static boolean isMarket1001Group205(int marketId, int groupFlag) {
        return marketId == 1001 && groupFlag == 205;
    }

    /**
     * 获取Record对应的结算价
     *
     * @param stockRecord
     * @return
     */
    public static int getLastClearOrClose(PbStockRecord stockRecord) {
        // Stays 0 when the record or its HQRecord is null, and also when both candidate prices are
        // 0.
        int clearPrice = 0;
        if (stockRecord != null && stockRecord.HQRecord != null) {
            // 先取昨结算
            if (usesLastClearPrice(stockRecord.HQRecord.MarketID, stockRecord.GroupFlag)) {
                clearPrice = stockRecord.HQRecord.nLastClear;
                if (clearPrice == 0) {
                    clearPrice = stockRecord.HQRecord.nLastClose;
                }
            } else {
                // 先取昨收
                clearPrice = stockRecord.HQRecord.nLastClose;
                if (clearPrice == 0) {
                    clearPrice = stockRecord.HQRecord.nLastClear;
                }
            }
        }
        return clearPrice;
    }

    /**
     * 获取 k线记录数据对应的结算价
     *
     * @param stockRecord
     * @param kLineRecord
     * @return
     */
    public static int getClearPrice(PbStockRecord stockRecord, PbKLineRecord kLineRecord) {
        // Returns 0 if any of the three objects is missing. The market and flag come from the
        // stock record, while the prices come from the K-line bar.
        int clearPrice = 0;
        if (stockRecord != null && stockRecord.HQRecord != null && kLineRecord != null) {
            // 先取结算价
            if (usesLastClearPrice(stockRecord.HQRecord.MarketID, stockRecord.GroupFlag)) {
                clearPrice = kLineRecord.clearPrice;
                if (clearPrice == 0) {
                    clearPrice = kLineRecord.close;
                }
            } else {
                // 先取收盘
                clearPrice = kLineRecord.close;
                if (clearPrice == 0) {
                    clearPrice = kLineRecord.clearPrice;
                }
            }
        }
        return clearPrice;
    }

    public static boolean usesLastClearPrice(int marketId, int groupFlag) {
        // Only groupFlag matters: 100 to 199 except 130, plus 204. For example, 101 and 199 give
        // true, 130 and 200 give false, and 204 gives true.
        return (groupFlag >= 100 && groupFlag < 200 && 130 != groupFlag) || (204 == groupFlag);
    }

    /**
     * 是否禁用的市场A
     *
     * @param marketID
     * @return
     */
    public static boolean isDisabledMarketA(int marketID) {
        // Returns false for every market ID.
        return false;
    }

    /**
     * 是否禁用的市场B
     *
     * @param marketID
     * @return
     */
    public static boolean isDisabledMarketB(int marketID) {
        // Returns false for every market ID.
        return false;
    }

    /**
     * 是否不是特殊的交易类别
     *
     * @param tradeType
     * @return
     */
    public static boolean isNotSpecialTradeType(String tradeType) {
        boolean ret = true;
        // String.format("%c", ch) yields the one-character string, so this compares against "3",
        // "5", "4" and "e". A null tradeType counts as not special and returns true.
        if (tradeType != null && (tradeType.equals(String.format("%c", '3')) || tradeType.equals(String.format("%c", '5')) || tradeType.equals(String.format("%c", '4')) || tradeType.equals(String.format("%c", 'e')))) {
            ret = false;
        }
        return ret;
    }

    /**
     * 是否为特殊的交易类别A
     *
     * @param tradeType
     * @return
     */
    public static boolean isSpecialTradeTypeA(String tradeType) {
        boolean ret = false;
        if (tradeType != null) {
            // Matches only the single-character codes "2", "3", "5" and "7"; null gives false.
            if (tradeType.equals(String.format("%c", '2')) || tradeType.equals(String.format("%c", '3')) || tradeType.equals(String.format("%c", '5')) || tradeType.equals(String.format("%c", '7'))) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 是否为交易类别3
     *
     * @param tradeType
     * @return
     */
    public static boolean isTradeType3(String tradeType) {
        boolean ret = false;
        if (tradeType != null) {
            // Null gives false, as does any string other than exactly "3", including longer
            // strings that start with 3.
            if (tradeType.equals(String.format("%c", '3'))) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 是否为交易类别1或2
     *
     * @param tradeType
     * @return
     */
    public static boolean isTradeType12(String tradeType) {
        boolean ret = false;
        if (tradeType != null) {
            // Exact match against "1" or "2"; null gives false.
            if (tradeType.equals(String.format("%c", '1')) || tradeType.equals(String.format("%c", '2'))) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 是否为交易类别3或4
     *
     * @param tradeType
     * @return
     */
    public static boolean isTradeType34(String tradeType) {
        boolean ret = false;
        if (tradeType != null) {
            // Exact match against "3" or "4"; null gives false.
            if (tradeType.equals(String.format("%c", '3')) || tradeType.equals(String.format("%c", '4'))) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 是否安装了指定包名的应用
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Flag 0 requests basic package info only; the list covers the packages the package
        // manager exposes to this app.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        // The names are copied into a list so the lookup becomes a plain string-equality check
        // through contains.
        List<String> packageNames = new ArrayList<>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                packageNames.add(packageInfo.packageName);
            }
        }
        if (packageNames.contains(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据subName切分出来后两部分，失败时返回false
     *
     * @param subName
     * @param result
     * @return
     */
    public static boolean splitCallPut(String subName, ArrayList<String> result) {
        boolean ret = false;
        // With a null or empty name, or a null result list, the list is left untouched and false
        // is returned.
        if (subName != null && !subName.isEmpty() && result != null) {
            // The list is cleared before parsing, so a failed split with valid arguments leaves
            // the caller an empty list rather than stale entries.
            result.clear();
            int index = -1;
            // Markers are tried in priority order, so "-C-" wins over a bare "C" elsewhere in the
            // name. Only the first occurrence of the chosen marker is used.
            if (subName.contains("-C-")) {
                index = subName.indexOf("-C-");
            } else if (subName.contains("-P-")) {
                index = subName.indexOf("-P-");
            } else if (subName.contains("C")) {
                index = subName.indexOf("C");
            } else if (subName.contains("P")) {
                index = subName.indexOf("P");
            }
            if (index >= 0 && index < subName.length()) {
                String str1, str2;
                // The marker begins the second part. Example: "m2109-C-3000" splits into "m2109"
                // and "-C-3000".
                str1 = subName.substring(0, index);
                str2 = subName.substring(index);
                // A marker at position 0 leaves the first part empty, so the split is rejected.
                if (str1.length() > 0 && str2.length() > 0) {
                    result.add(str1);
                    result.add(str2);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 获取合约名称中"月"之后的月份字母(A-M)
     *
     * @param subName
     * @return
     */
    public static String parseMonthLetter(String subName) {
        String ret = "";
        if (subName != null && !subName.isEmpty()) {
            int index = -1;
            // Only the first "月" is used; if the name has none, the result is "".
            index = subName.indexOf("月");
            if (index >= 0) {
                // Skips the "月" and the one character after it before scanning begins.
                index += 2;
                // The loop does not stop at a match, so the last letter from A to M wins. Example:
                // "X月-AB" starts scanning at "A" and returns "B". Lowercase letters and letters
                // after M are ignored.
                for (; index < subName.length(); index++) {
                    char c = subName.charAt(index);
                    if (c >= 'A' && c <= 'M')
                        ret = String.valueOf(c);
                }
            }
        }
        return ret;
    }

    /**
     * 根据合约名称切分，并且成功切割满足条件，失败时返回false
     *
     * @param subName
     * @param result
     * @return
     */
    public static boolean splitContractName(String subName, ArrayList<String> result) {
        // Starts as true and is set to false on each failure path, so only a split with two
        // non-empty parts keeps it true.
        boolean ret = true;
        if (subName != null && !subName.isEmpty() && result != null) {
            result.clear();
            int index = -1;
            int flag = -1;
            String str1, str2;
            str1 = null;
            str2 = null;


            // Search order: the Chinese call and put characters first, then "-C-", "-P-", bare
            // "C", bare "P", then the buy and sell characters. flag records which splitting style
            // applies.
            if (subName.contains("购")) {
                index = subName.indexOf("购");
                flag = 0;
            } else if (subName.contains("沽")) {
                index = subName.indexOf("沽");
                flag = 0;
            } else if (subName.contains("-C-")) {
                index = subName.indexOf("-C-");
                flag = 1;
            } else if (subName.contains("-P-")) {
                index = subName.indexOf("-P-");
                flag = 1;
            } else if (subName.contains("C")) {
                index = subName.indexOf("C");
                flag = 1;
            } else if (subName.contains("P")) {
                index = subName.indexOf("P");
                flag = 1;
            } else if (subName.contains("买")) {
                index = subName.indexOf("买");
                flag = 2;
            } else if (subName.contains("卖")) {
                index = subName.indexOf("卖");
                flag = 2;
            }


            if (index >= 0 && index < subName.length()) {
                // Flag 0 keeps the marker character at the end of the first part: "50ETF购9月" gives
                // "50ETF购" and "9月". Flags 1 and 2 put the marker at the start of the second part,
                // as splitCallPut does.
                if (flag == 0) {
                    str1 = subName.substring(0, index + 1);
                    str2 = subName.substring(index + 1);
                } else if (flag == 1 || flag == 2) {
                    str1 = subName.substring(0, index);
                    str2 = subName.substring(index);
                }
                // Under flag 0, a marker at the end leaves the second part empty; under flags 1
                // and 2, a marker at position 0 leaves the first part empty. Either way the split
                // fails, with the list already cleared.
                if (str1 != null && !str1.isEmpty() && str2 != null && !str2.isEmpty()) {
                    result.add(str1);
                    result.add(str2);
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }

        } else {
            // Null or empty input, or a null list, fails without clearing the list.
            ret = false;
        }
        return ret;
    }

    /**
     * 是否为期权类型B
     *
     * @param market
     * @return
     */
    public static boolean isOptionTypeB(int market) {
        // Accepts exactly the same four IDs as isOptionTypeA.
        return market == 1020 || market == 1021 || market == 1090 || market == 1091;
    }

    /**
     * 是否为qhqq行情市场
     *
     * @param marketId
     * @return
     */
    public static boolean isQHQQHQMarket(int marketId) {
        boolean result = false;
        // Market IDs come from the main configuration as strings and are converted with
        // PbSTD.StringToInt on every comparison; a null list gives false.
        ArrayList<String> markets = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (markets != null) {
            for (int i = 0; i < markets.size(); i++) {
                if (marketId == PbSTD.StringToInt(markets.get(i))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static String getSpecialCode(int marketId, int groupFlag) {
        String specialCode = "";

        // Checks run in a fixed priority, and the first matching case decides. The pairs that give
        // "7" and "8" here are the same pairs for which isTradeType7Market and isTradeType8Market
        // test true.
        if (PbDataTools.isOptionTypeA(marketId)) {
            specialCode = "6";
        } else {
            if (PbDataTools.isMarket3000Group100(marketId, groupFlag) || PbDataTools.isMarket3000Group201(marketId, groupFlag)) {
                specialCode = "7";
            } else if (PbDataTools.isGroup100To102(marketId, groupFlag) || PbDataTools.isGroup110OrQQHQMarket(marketId, groupFlag)) {
                specialCode = "8";
            } else if (PbDataTools.isXHGPMarketOrGroup204(marketId, groupFlag)) {
                specialCode = "10";
            } else if (PbDataTools.isGroup20To33Or202Or205(marketId, groupFlag)) {
                specialCode = "0";
            } else {
                // Any pair that matches none of the earlier tests ends here with "9".
                boolean isOptionTypeA = PbDataTools.isOptionTypeA(marketId);
                boolean isGroup100To102 = PbDataTools.isGroup100To102(marketId, groupFlag);
                boolean isGroup20To33Or202Or205 = PbDataTools.isGroup20To33Or202Or205(marketId, groupFlag);
                if (isOptionTypeA || isGroup100To102 || isGroup20To33Or202Or205) {
                    //走默认市场
                } else {
                    specialCode = "9";
                }
            }
        }
        return specialCode;
    }


    /**
     * Tries each variant ID in list order, stops at the first rule that matches, and skips unknown
     * IDs. A null list, or a list where no rule matches, gives false.
     */
    public static boolean matchCodeVariants(String codeA, String codeB, ArrayList<String> variantIds) {
        boolean result = false;
        if (null != variantIds) {
            String variant;
            for (int i = 0; i < variantIds.size(); i++) {
                variant = variantIds.get(i);
                int variantId = PbSTD.StringToInt(variant);
                switch (variantId) {
                    // Rule 0 is exact, case-sensitive equality. Rules 1 to 4 first remove dashes
                    // and then compare ignoring case.
                    case 0: {
                        //两个都相等
                        if (codeA.equals(codeB)) {
                            result = true;
                        }
                        break;
                    }
                    case 1: {
                        // Rules 1 and 2 allow the longer code to carry one or two extra characters
                        // right after its letter prefix.
                        result = matchCodeWithOffset(codeA, codeB, 0, 1, true);
                        break;
                    }
                    case 2: {
                        result = matchCodeWithOffset(codeA, codeB, 0, 2, true);
                        break;
                    }
                    case 3: {
                        // Rules 3 and 4 drop one or two characters near the end of the longer
                        // code, counted from the end.
                        result = matchCodeByDigits(codeA, codeB, 4, 3);
                        break;
                    }
                    case 4: {
                        result = matchCodeByDigits(codeA, codeB, 4, 2);
                        break;
                    }
                    default:
                        break;
                }
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * startPos  对比截取的起始位置
     * endPos   对比截取的结束位置
     */
    private static boolean matchCodeWithOffset(String codeA, String codeB, int startPos, int endPos, boolean canMixed) {
        boolean ret = false;
        if (codeA != null && codeB != null) {
            // Dashes are removed first, so "IF-2109" and "IF2109" are treated alike.
            String name1 = codeA.replace("-", "");
            String name2 = codeB.replace("-", "");
            // After dash removal the lengths must differ by exactly endPos. Any other difference
            // returns false, including equal lengths when endPos is nonzero.
            if (name1.length() == name2.length() + endPos || name1.length() + endPos == name2.length()) {
                String less = name1;
                String more = name2;
                int length1 = name1.length();
                int length2 = name2.length();
                int leftLen = 0;
                if (length1 > length2) {
                    less = name2;
                    more = name1;
                }
                int maxLength = more.length();
                int minLength = less.length();
                if (canMixed) {
                    int moreLeftLen = 0;
                    // Counts the leading non-digit characters of the shorter code (moreLeftLen),
                    // then of the longer code (leftLen). The two letter prefixes must have the
                    // same length.
                    for (leftLen = 0; leftLen < minLength; leftLen++) {
                        char c = less.charAt(leftLen);
                        if (c >= '0' && c <= '9') {
                            break;
                        }
                        moreLeftLen++;
                    }
                    leftLen = 0;
                    for (leftLen = 0; leftLen < maxLength; leftLen++) {
                        char c = more.charAt(leftLen);
                        if (c >= '0' && c <= '9') {
                            break;
                        }
                    }
                    if (moreLeftLen != leftLen) {
                        return ret;
                    }
                }
                // Rebuilds the longer code without the endPos characters that follow its prefix.
                // Example with endPos 1: "IF2109" against "IF109" keeps "IF", drops "2" and
                // appends "109", so it matches "IF109".
                StringBuffer sb = new StringBuffer();
                sb.append(more.substring(0, leftLen));
                sb.append(more.substring(leftLen + startPos + endPos, maxLength));
                ret = less.equalsIgnoreCase(sb.toString());
            }
        }
        return ret;
    }

    /**
     * 去掉较长代码中倒数第posEnd位到倒数第posStart位之间的字符后，与较短代码比较
     */
    private static boolean matchCodeByDigits(String codeA, String codeB, int posEnd, int posStart) {
        boolean ret = false;
        if (codeA != null && codeB != null) {
            String name1 = codeA.replace("-", "");
            String name2 = codeB.replace("-", "");
            // The lengths must differ by exactly posEnd minus posStart: a difference of 1 for rule
            // 3 and 2 for rule 4.
            if (name1.length() == name2.length() + posEnd - posStart || name1.length() + posEnd - posStart == name2.length()) {
                String less = name1;
                String more = name2;
                if (name1.length() > name2.length()) {
                    less = name2;
                    more = name1;
                }
                int index = more.length();
                StringBuffer sb = new StringBuffer();
                // Keeps everything before the posEnd-th character from the end, plus the last
                // posStart characters. Example for rule 3: "SR2109" against "SR109" keeps "SR" and
                // "109", drops "2", and matches.
                sb.append(more.substring(0, index - posEnd));
                sb.append(more.substring(index - posStart, index));
                ret = less.equalsIgnoreCase(sb.toString());
            }
        }
        return ret;
    }

    public static int calcWeightedValue(int sellTotlVal, int quoteOrderTotal, float quoteWeight, float orderBayWeight) {
        int value = sellTotlVal;
        // Without a positive order total and a positive quote weight, the sell value is returned
        // unchanged. Example: 100, 50, 0.6 and 0.4 give 60 + 20 = 80, and the cast truncates any
        // fraction.
        if (quoteOrderTotal > 0 && quoteWeight > 0) {
            value = (int) (sellTotlVal * quoteWeight + quoteOrderTotal * orderBayWeight);
        }
        return value;
    }

    /**
     * 获取交易类别名称
     *
     * @param code 流水类别
     * @return
     */
    public static String getTradeTypeName(char code) {
        // Codes not listed below leave the result as the empty string.
        String result = "";
        switch (code) {
            case '0': {
                result = "买入";
                break;
            }
            case '1': {
                result = "卖出";
                break;
            }
            case '2': {
                result = "ETF申购";
                break;
            }
            case '3': {
                result = "ETF赎回";
                break;
            }
            case '4': {
                result = "场内基金申购";
                break;
            }
            case '5': {
                result = "场内基金赎回";
                break;
            }
            case '6': {
                result = "场内基金认购";
                break;
            }
            case '7': {
                result = "基金拆分";
                break;
            }
            case '8': {
                result = "基金合并";
                break;
            }
            case '9': {
                result = "基金转换";
                break;
            }
            case 'a': {
                result = "融资买入";
                break;
            }
            case 'b': {
                result = "融券卖出";
                break;
            }
            case 'c': {
                result = "买券还券";
                break;
            }
            case 'd': {
                result = "卖券还款";
                break;
            }
            case 'e': {
                result = "直接还券";
                break;
            }
            case 'f': {
                result = "直接还款";
                break;
            }
            case 'g': {
                result = "信用买入";
                break;
            }
            case 'h': {
                result = "信用卖出";
                break;
            }
            case 'i': {
                result = "担保物转入";
                break;
            }
            case 'j': {
                result = "担保物转出";
                break;
            }
            case 'A': {
                result = "ETF现金认购";
                break;
            }
            case 'B': {
                result = "ETF股票认购";
                break;
            }
            case 'C': {
                result = "正回购";
                break;
            }
            case 'D': {
                result = "逆回购";
                break;
            }
            case 'E': {
                result = "新股申购";
                break;
            }
        }
        return result;
    }

    /**
     * 构建trade type名称参数arr[0]和 图标参数arr[1]
     *
     * @param type
     * @param trade
     * @return
     */
    public static Object[] buildTradeTypeArgs(char type, Object trade) {
        // arr[1] stays null unless the code is one of the six cases below; the trade argument is
        // not read.
        Object[] arr = new Object[2];

        // Uses the same label table as getTradeTypeName, so an unknown code gives an empty label.
        arr[0] = getTradeTypeName(type);

        switch (type) {
            case '0': {
                // Each listed case stores the boxed Integer 0.
                arr[1] = 0;
                break;
            }
            case 'c': {
                arr[1] = 0;
                break;
            }
            case 'g': {
                arr[1] = 0;
                break;
            }
            case 'a': {
                arr[1] = 0;
                break;
            }
            case 'e': {
                arr[1] = 0;
                break;
            }
            case 'i': {
                arr[1] = 0;
                break;
            }
            default:
                break;
        }

        return arr;
    }

    // 按sKey中的时间(时:分:秒)降序排列，20点及以后的排在20点之前的后面；时间相同时按subKey降序
    public static void sortByKeys(JSONArray fundArr, final String sKey, final String subKey) {
        // Sorts the array in place, since JSONArray is a List. Values under sKey are expected as
        // "H:M:S" strings.
        Collections.sort(fundArr, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Starts at -1, which is also the result if parsing throws, for example on a
                // missing key or a time without three parts.
                int ret = -1;
                JSONObject obj1 = (JSONObject) o1;
                JSONObject obj2 = (JSONObject) o2;
                try {
                    String v1 = obj1.getAsString(sKey);
                    String v2 = obj2.getAsString(sKey);
                    // Identical time strings fall back to subKey, larger values first: 5 sorts
                    // before 3 because plr2 - plr1 is then negative.
                    if (v1.equals(v2)) {
                        int plr1 = PbSTD.StringToInt(obj1.getAsString(subKey));
                        int plr2 = PbSTD.StringToInt(obj2.getAsString(subKey));
                        ret = plr2 - plr1;
                    } else {
                        String split1[] = v1.split(":");
                        String split2[] = v2.split(":");

                        int n1_1 = Integer.parseInt(split1[0]);
                        int n2_1 = Integer.parseInt(split1[1]);
                        int n3_1 = Integer.parseInt(split1[2]);

                        int n1_2 = Integer.parseInt(split2[0]);
                        int n2_2 = Integer.parseInt(split2[1]);
                        int n3_2 = Integer.parseInt(split2[2]);

                        // Hour 20 or later always sorts after earlier hours. Example: "21:00:00"
                        // against "09:30:00" gives 1, so 21:00 comes second.
                        if ((n1_1 >= 20 && n1_2 < 20))
                            ret = 1;
                        else if ((n1_1 < 20 && n1_2 >= 20)) {
                            ret = -1;
                        } else {
                            // On the same side of 20:00, later times come first: "10:00:00"
                            // against "09:30:00" gives 9 - 10 = -1, so 10:00 sorts ahead.
                            if (n1_1 - n1_2 != 0) {
                                ret = n1_2 - n1_1;
                            } else if (n2_1 - n2_2 != 0) {
                                ret = n2_2 - n2_1;
                            } else {
                                ret = n3_2 - n3_1;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }
        });
    }

    /**
     * 是否为黄金交易所(3000市场)的合约，对应交易登录类型"7"
     */
    public static boolean isTradeType7Market(int marketID, int groupFlag) {
        // Same test that yields "7" in getSpecialCode, although there the option-market check runs
        // first.
        return isMarket3000Group100(marketID, groupFlag) || isMarket3000Group201(marketID, groupFlag);
    }

    /**
     * 是否为期货或期货期权合约，对应交易登录类型"8"
     */
    public static boolean isTradeType8Market(int marketID, int groupFlag) {
        // Same test that yields "8" in getSpecialCode, where the option-market and market-3000
        // checks run first. It may scan the configured QHQQHQ market list.
        return isGroup100To102(marketID, groupFlag) || isGroup110OrQQHQMarket(marketID, groupFlag);
    }

    /**
     * 按调整基数和步长换算价格(行情字段1019/1020，调整模式2)：价格×步长+基数，仍按priceRate放大。
     * 价格0(无数据)不调整。
     */
    public static int adjustPrice(int price, int priceRate, float adjustBase, float adjustStep) {
        // A zero price is returned unchanged, and a zero priceRate is caught before it can be used
        // as a divisor.
        if (price == 0 || priceRate == 0) {
            return price;
        }
        // Divides out priceRate, applies the step and base, then scales back and rounds. Example:
        // price 1050 with priceRate 100, step 2 and base 1 gives 10.5 × 2 + 1 = 22, returned as
        // 2200.
        double value = (double) price / priceRate * adjustStep + adjustBase;
        return (int) Math.round(value * priceRate);
    }
}
