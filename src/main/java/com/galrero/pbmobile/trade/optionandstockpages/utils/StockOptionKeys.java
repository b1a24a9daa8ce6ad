/*
 * String keys for the stock and option pages. Each key's value equals its field name without the
 * Key suffix. The private constructor keeps the class from being instantiated.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

public final class StockOptionKeys {

    private StockOptionKeys() {

    }

    public static final String mmbzKey = "mmbz"; // 买卖标志
    public static final String currentNumKey = "currentNum";//可平合约
    public static final String reservedDecimalKey = "reservedDecimal"; // 资金可用小数点位数
    public static final String optionTypeKey = "optionType";
    public static final String dueDateKey = "dueDate";
    public static final String daysLeftKey = "daysLeft";
    public static final String daysExpressionKey = "daysExpression";
    public static final String stockReservedDecimalKey = "stockReservedDecimal"; // 现货的小数点位数
    public static final String bdbzKey = "bdbz";
}
