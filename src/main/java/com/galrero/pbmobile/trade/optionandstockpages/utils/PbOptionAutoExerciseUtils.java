/*
 * Constant tables and lookups for stock-option auto-exercise settings. They cover market index to
 * code and name, field type code to label, and trigger codes 100 to 107 to a label, a category and
 * a percent-or-amount flag. parseTriggerKind maps a text key to a small kind number.
 * PbOptionAutoStrategy.buildDescription combines getFieldLabel, getTriggerCategory,
 * isPercentTrigger and parseTriggerKind to build its text. Unrecognised inputs give "" or false,
 * and -1 from parseTriggerKind.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.ArrayList;

/**
 * 交易
 */
public class PbOptionAutoExerciseUtils {

    /**
     * These indices are also positions in MARKET_CODES and MARKET_NAMES, so both arrays must keep
     * Shanghai at 0 and Shenzhen at 1.
     */
    public static final int MARKET_INDEX_SHANGHAI = 0;
    public static final int MARKET_INDEX_SHENZHEN = 1;

    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;

    public static final int FIELD_CONTRACT_TYPE = 1;//合约类型
    public static final int FIELD_UNDERLYING_TYPE = 2;//标的类型
    public static final int FIELD_SECURITY_CODE = 3;//证券代码
    public static final int FIELD_CONTRACT_CODE = 4;//合约代码
    public static final int FIELD_ACCOUNT = 5;//账户
    public static final int FIELD_ALL_CONTRACTS = 6;//全部合约

    public static final int TRIGGER_DEPTH_PERCENT = 100;//实值深度百分比
    public static final int TRIGGER_VALUE_PER_SHARE = 101;//每股实值
    public static final int TRIGGER_PROFIT_PER_SHARE = 102;//每股盈利
    public static final int TRIGGER_PROFIT_PERCENT = 103;//每股盈利百分比
    public static final int TRIGGER_LOSS_PERCENT = 104;//每股亏损百分比
    public static final int TRIGGER_RELATIVE_DEPTH_PERCENT = 105;//相对实值深度百分比
    public static final int TRIGGER_RELATIVE_DEPTH_PERCENT_2 = 106;//相对实值深度百分比2
    public static final int TRIGGER_PROFIT_PER_CONTRACT = 107;//每张盈利

    public static final int RANGE_CONTRACT = 1;//合约
    public static final int RANGE_UNDERLYING = 2;//标的
    public static final int RANGE_SECURITIES = 3;//证券
    public static final int RANGE_STOCK_OPTION = 4;//认购期权

    public static final int FLAG_OFF = 0;//关闭
    public static final int FLAG_ON = 1;//启用

    public static final String[] MARKET_CODES = {"SHQQ-A", "SZQQ-A"};
    public static final String[] MARKET_NAMES = {"上海股票期权", "深圳股票期权"};
    /**
     * Each RANGE_CODES array lists FIELD_ values, and each TRIGGER_CODES array lists TRIGGER_
     * values.
     */
    public static final int[] RANGE_CODES_A = {FIELD_CONTRACT_CODE, FIELD_ALL_CONTRACTS};
    public static final int[] RANGE_CODES_B = {FIELD_CONTRACT_CODE, FIELD_SECURITY_CODE, FIELD_ACCOUNT};
    public static final int[] RANGE_CODES_C = {FIELD_ACCOUNT};
    public static final int[] RANGE_CODES_D = {FIELD_CONTRACT_TYPE, FIELD_CONTRACT_CODE};

    /**
     * Holds six of the eight trigger codes. The two relative-depth codes appear only in
     * TRIGGER_CODES_RELATIVE.
     */
    public static final int[] TRIGGER_CODES_ALL = {TRIGGER_DEPTH_PERCENT, TRIGGER_VALUE_PER_SHARE, TRIGGER_PROFIT_PER_SHARE, TRIGGER_PROFIT_PERCENT, TRIGGER_LOSS_PERCENT, TRIGGER_PROFIT_PER_CONTRACT};
    public static final int[] TRIGGER_CODES_SHARE = {TRIGGER_DEPTH_PERCENT, TRIGGER_VALUE_PER_SHARE};
    public static final int[] TRIGGER_CODES_DEPTH = {TRIGGER_DEPTH_PERCENT};
    public static final int[] TRIGGER_CODES_RELATIVE = {TRIGGER_DEPTH_PERCENT, TRIGGER_VALUE_PER_SHARE, TRIGGER_RELATIVE_DEPTH_PERCENT, TRIGGER_RELATIVE_DEPTH_PERCENT_2};

    /**
     * Index-parallel with CALL_PUT_LABELS: "C" pairs with 认购 and "P" with 认沽.
     */
    public static final String[] CALL_PUT_CODES = {"C", "P"};
    public static final String[] CALL_PUT_LABELS = {"认购", "认沽"};

    /**
     * Matches case-insensitively: "101" gives 1, "104" gives 2, "103" gives 3, and "102" or "105"
     * gives 4. Any other text, including null, gives -1.
     */
    public static int parseTriggerKind(String jyGongTongKey) {
        int kind = -1;
        if ("101".equalsIgnoreCase(jyGongTongKey)) {
            kind = 1;
        } else if ("104".equalsIgnoreCase(jyGongTongKey)) {
            kind = 2;
        } else if ("103".equalsIgnoreCase(jyGongTongKey)) {
            kind = 3;
        } else if ("102".equalsIgnoreCase(jyGongTongKey)
                || "105".equalsIgnoreCase(jyGongTongKey)) {
            kind = 4;
        }

        return kind;
    }

    /**
     * Any type outside 1 to 6 returns an empty string.
     */
    public static String getFieldLabel(int type) {
        String desc = "";
        switch (type) {
            case FIELD_CONTRACT_TYPE:
                desc = "合约类型";
                break;
            case FIELD_UNDERLYING_TYPE:
                desc = "标的类型";
                break;
            case FIELD_SECURITY_CODE:
                desc = "证券代码";
                break;
            case FIELD_CONTRACT_CODE:
                desc = "合约代码";
                break;
            case FIELD_ACCOUNT:
                desc = "账户";
                break;
            case FIELD_ALL_CONTRACTS:
                desc = "全部合约";
                break;
        }
        return desc;
    }

    /**
     * Only indices 0 and 1 are looked up in the array. Other values return "" instead of indexing
     * out of bounds.
     */
    public static String getMarketCode(int marketIndex) {
        String marketName = "";
        if (marketIndex == MARKET_INDEX_SHANGHAI) {
            marketName = MARKET_CODES[MARKET_INDEX_SHANGHAI];
        } else if (MARKET_INDEX_SHENZHEN == marketIndex) {
            marketName = MARKET_CODES[MARKET_INDEX_SHENZHEN];
        }

        return marketName;
    }
    /**
     * Only ids 1000 and 1001 have names; every other id returns "".
     */
    public static String getExchangeName(short exchangeID) {
        String exchangeName = "";
        if (exchangeID == 1000) {
            exchangeName = "上海证券";
        } else if (exchangeID == 1001) {
            exchangeName = "深圳证券";
        }
        return exchangeName;
    }

    public static String getMarketName(int marketIndex) {
        String marketName = "";
        if (marketIndex == MARKET_INDEX_SHANGHAI) {
            marketName = MARKET_NAMES[MARKET_INDEX_SHANGHAI];
        } else if (MARKET_INDEX_SHENZHEN == marketIndex) {
            marketName = MARKET_NAMES[MARKET_INDEX_SHENZHEN];
        }

        return marketName;
    }

    /**
     * Builds a fresh list on each call, so a caller can change it without touching the shared
     * MARKET_NAMES array.
     */
    public static ArrayList<String> getMarketNames() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < MARKET_NAMES.length; i++) {
            list.add(MARKET_NAMES[i]);
        }

        return list;
    }

    public static ArrayList<String> getCallPutLabels() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < CALL_PUT_LABELS.length; i++) {
            list.add(CALL_PUT_LABELS[i]);
        }

        return list;
    }

    /**
     * Parses through a double and truncates, so "103.0" and "103.7" both map to 103's label.
     */
    public static String getTriggerLabelFromCode(String code) {
        int codeInt = (int) PbSTD.StringToDouble(code);

        return getTriggerLabel(codeInt);
    }

    public static String getTriggerLabel(int code) {
        String label = "";
        switch (code) {
            case TRIGGER_DEPTH_PERCENT:
                label = "实值深度百分比";
                break;
            case TRIGGER_VALUE_PER_SHARE:
                label = "每股实值";
                break;
            case TRIGGER_PROFIT_PER_SHARE:
                label = "每股盈利";
                break;
            case TRIGGER_PROFIT_PER_CONTRACT:
                label = "每张盈利";
                break;
            case TRIGGER_PROFIT_PERCENT:
                label = "每股盈利百分比";
                break;
            case TRIGGER_LOSS_PERCENT:
                label = "每股亏损百分比";
                break;
            case TRIGGER_RELATIVE_DEPTH_PERCENT:
                label = "相对实值深度百分比";
                break;
            case TRIGGER_RELATIVE_DEPTH_PERCENT_2:
                label = "相对实值深度百分比2";
                break;
        }

        return label;
    }

    /**
     * Codes 100, 101, 105 and 106 give 实值. Codes 102, 103 and 107 give 盈利. Code 104 gives 亏损.
     * Anything else gives "".
     */
    public static String getTriggerCategory(int code) {
        String category = "";
        switch (code) {
            case TRIGGER_DEPTH_PERCENT:
            case TRIGGER_VALUE_PER_SHARE:
            case TRIGGER_RELATIVE_DEPTH_PERCENT:
            case TRIGGER_RELATIVE_DEPTH_PERCENT_2:
                category = "实值";
                break;
            case TRIGGER_PROFIT_PERCENT:
            case TRIGGER_PROFIT_PER_SHARE:
            case TRIGGER_PROFIT_PER_CONTRACT:
                category = "盈利";
                break;
            case TRIGGER_LOSS_PERCENT:
                category = "亏损";
                break;
        }

        return category;
    }

    public static boolean isPercentTriggerCode(String code) {
        int codeInt = (int) PbSTD.StringToDouble(code);

        return isPercentTrigger(codeInt);
    }

    /**
     * True for 100, 103, 104, 105 and 106. The per-share and per-contract amount codes, and every
     * unknown code, give false. buildDescription uses this to choose between "%即行权" and "元即行权".
     */
    public static boolean isPercentTrigger(int code) {
        boolean isPercentTrigger = false;

        switch (code) {
            case TRIGGER_DEPTH_PERCENT:
            case TRIGGER_PROFIT_PERCENT:
            case TRIGGER_LOSS_PERCENT:
            case TRIGGER_RELATIVE_DEPTH_PERCENT:
            case TRIGGER_RELATIVE_DEPTH_PERCENT_2:
                isPercentTrigger = true;
                break;
            case TRIGGER_VALUE_PER_SHARE:
            case TRIGGER_PROFIT_PER_SHARE:
            case TRIGGER_PROFIT_PER_CONTRACT:
            default:
                isPercentTrigger = false;
                break;
        }

        return isPercentTrigger;
    }
}
