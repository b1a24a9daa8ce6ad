/*
 * Constants shared by the cloud push code: message type codes, compared as strings against the
 * second field of a push key; promote codes that choose between the mobile and PC list pages; and
 * relative H5 page paths passed as intent extras.
 */
package com.galrero.pbmobile.ytz;

public interface PbYunTradeConst {
    String BUSINESS_ID = "24";
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    int TYPE_CONDITION = 4; // 条件单
    int TYPE_5 = 5;
    int TYPE_STOP_PROFIT = 6; // 止盈止损单
    int POSITION_MOBILE = 1;
    int POSITION_PC = 2;

    String ERROR_TIPS_TITLE = "系统错误提示";
    /**
     * Matches numbered placeholders such as "{0}" or "{12}".
     */
    String PLACEHOLDER_REGEX = "\\{\\d+\\}";

    // 条件单
    String CONDITION_PC_URL = "condition/index.html#/pcList/2"; // 条件单PC列表
    String CONDITION_MOBILE_URL = "condition/index.html#/mobileList/1"; // 条件单手机列表
    String CONDITION_EDIT_URL = "condition/index.html#/editCon/4?"; // 条件单编辑
    String CONDITION_SET_URL = "condition/index.html#/setCon/3?"; // 条件单设置
    // 止盈止损
    String STOP_PROFIT_PC_URL = "stopProfit/index.html#/pcList/2"; // 止盈止损单PC列表
    String STOP_PROFIT_MOBILE_URL = "stopProfit/index.html#/mobileList/1"; // 止盈止损单手机列表
    String STOP_PROFIT_ADD_URL = "stopProfit/index.html#/slAdd?"; // 止盈止损单新增
    String STOP_PROFIT_MODIFY_URL ="stopProfit/index.html#/slmodify?"; // 止盈止损单修改

    // 预警
    String ALERT_URL = "alerted/index.html#/alert/3?";
}
