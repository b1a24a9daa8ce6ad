/*
 * Holds the message code that the user-info timeout sends to the handler.
 */
package com.galrero.pbmobile.trade.personalinfo;

public class Utils {

    public static final int MSG_USER_INFO_FAILED = -9887;

    private Utils() {}
}
