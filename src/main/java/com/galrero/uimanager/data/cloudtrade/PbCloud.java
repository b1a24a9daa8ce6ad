/*
 * String keys as constants, under which user info, login fields, tokens, status values and dialog
 * text are stored or read; the class only holds these names and does no work.
 */
package com.galrero.uimanager.data.cloudtrade;

public final class PbCloud {

    /**
     * Private so the holder is never instantiated; every member is static.
     */
    private PbCloud() {
    }

    /*当前的UserInfo*/
    public static final String currentUserInfo = "current_user_info";
    public static final String account = "account";
    /**
     * The key text is "pwd", not "password", so lookups must go through this constant rather than
     * the field name.
     */
    public static final String password = "pwd";
    public static final String loginType = "loginType";
    public static final String accountType = "accountType";
    public static final String seatNumber = "seatNumber";
    public static final String errorMessage = "errMsg";
    public static final String dismissProgress = "dismissProgress";
    /*function name*/
    public static final String functionName = "func";

    /*token*/
    public static final String token = "token";
    public static final String idKey = "id";
    public static final String userId = "userID";
    public static final String statusCode = "status";
    public static final String message = "msg";
    public static final String marketAccount = "marketAccount";
    public static final String orgCode = "orgCode";
    public static final String typeKey = "type";
    public static final String osName = "os";
    public static final String positiveBtnContent = "positive_btn_content";
    public static final String dialogContent = "dialog_content";
}
