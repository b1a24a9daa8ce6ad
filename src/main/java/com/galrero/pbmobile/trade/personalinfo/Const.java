/*
 * String key constants shared across the personal-info package.
 */
package com.galrero.pbmobile.trade.personalinfo;

public class Const {

    public static final String USER_INFO = "userInfo";

    public static final String CAN_MODIFY = "canModify";

}
