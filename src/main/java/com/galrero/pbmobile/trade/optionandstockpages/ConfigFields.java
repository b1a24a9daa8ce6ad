/*
 * Collects the JSON key names and pos values that appear in the default layouts of ConfigConst, so
 * code can reach the dealings, entrust and position arrays and their cells by constant instead of
 * by literal.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

/**
 * Keys and values used in the trade page layout configuration.
 */
public final class ConfigFields {
    private ConfigFields() {
    }

    public final static String isExtraKey =  "isExtra";
    public final static String extraInfoKey =  "extraInfo";
    public final static String extraNameKey =  "name";
    public final static String extraFieldKey =  "field";

    //资金
    public final static String isMoneyInfoKey = "isMoneyInfo";
    public final static String moneyInfoKey = "moneyInfo";
    /**
     * These are the same strings as extraNameKey and extraFieldKey, since money lists and extra
     * lists both hold pairs of name and field.
     */
    public final static String moneyNameKey = "name";
    public final static String moneyFieldKey = "field";

    //用于交易页面设置的字段
    public final static String cellNameKey = "cellName";
    public final static String cellWidthKey = "cellWidth";
    public final static String dividerKey = "divider";
    public final static String subscriptionInfoKey = "subscriptionInfo";

    //Json 主类
    public final static String dealingsKey = "dealings";
    public final static String entrustKey = "entrust";
    public final static String positionKey = "position";

    /**
     * In both default layouts a cell's pos is one of these three strings, though a cell may also
     * leave pos out entirely.
     */
    public final static String posKey = "pos";
    public final static String leftValue = "left";
    public final static String middleValue = "middle";
    public final static String rightValue = "right";
}
