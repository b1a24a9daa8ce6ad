/*
 * Holds only constants: string keys and values plus four integer codes, with no methods or state.
 * All are compile-time constants, so Java copies their values into the classes that use them. A
 * changed value reaches those classes only after they are recompiled.
 */
package com.galrero.uimanager.data.tools;

public class PbH5Define {

    public static final String KEY_AUTH_DATA = "PbKey_H5_Home_Auth_Data";

    public static final String KEY_AUTH_LOGIN_NAME = "PbKey_H5_Home_Auth_LoginName";
    public static final String KEY_AUTH_TOKEN = "PbKey_H5_Home_Auth_Token";
    public static final String KEY_AUTH_USER_ID = "PbKey_H5_Home_Auth_UserId";

    //首页跳转H5
    public static final String KEY_HOME_LOGIN_REGIST = "PbKey_Home_Login_Regist";
    public static final String KEY_HOME_IS_VISITOR = "PbKey_Home_isVisitor";
    public static final String KEY_HOME_VERIFY = "PbKey_Home_Verify";
    public static final String VALUE_QH_OPEN_ACCOUNT = "PbValue_H5_Home_QH_Open_Account";
    public static final String VALUE_ZQ_OPEN_ACCOUNT = "PbValue_H5_Home_ZQ_Open_Account";

    public static final String KEY_VISITOR_LOGIN = "PbKey_H5_Home_Visitor_Login";

    /**
     * Key prefixes vary in case between "PbKey_" and "Pbkey_". String.equals is case-sensitive, so
     * copy a value exactly rather than retyping it.
     */
    public static final String KEY_POSITION_XD_DATA = "Pbkey_H5_Position_XD_Data";

    public static final String KEY_TABBAR_TITLE = "Pbkey_H5_Tabbar_Title";

    /**
     * Four consecutive codes, 5000 to 5003. As int constants they can be used as switch case
     * labels.
     */
    public static final int CODE_WAIT_LOGIN = 5000;
    public static final int CODE_LOGIN_SUCCESS = 5001;
    public static final int CODE_LOGIN_REGISTER = 5002;
    public static final int CODE_VISITOR = 5003;

    //开户
    public static final String KEY_OPEN_ACCOUNT = "Pbkey_H5_Open_Account";
    public static final String VALUE_THIRD_APP_1 = "PbValue_H5_Home_Third_APP_1";

    //跳转第三方APP
    public static final String VALUE_THIRD_APP_2 = "PbValue_H5_Home_Third_APP_2";

    public static final String KEY_JIAOYI_JSD = "PbKey_H5_Jiaoyi_JSD";
    public static final String KEY_APP_RESTART = "PbKey_H5_APP_RESTART";
    public static final String KEY_CUSTOMER_SERVICE = "Pbkey_H5_Customer_Service";
    public static final String KEY_SHARE = "Pbkey_H5_SHARE";
    public static final String KEY_GUESTURE_LOCK_LOGIN = "Pbkey_H5_Guestturelock_Login";
    public static final String KEY_GUESTURE_LOCK_SETUP = "Pbkey_H5_Guestturelock_Setup";

    //交易圈
    public static final String KEY_TRADE_WT_CIRCLE = "Pbkey_Trade_WT_Circle";
    public static final String KEY_TRADE_XH_JZCC = "Pbkey_Trade_XH_JZCC";
    public static final String KEY_DEFAULT_CIRCLE = "Pbkey_Default_Circle";
    public static final String KEY_CIRCLE_CID = "Pbkey_Circle_CID";
    public static final String KEY_CIRCLE_MSG = "Pbkey_Circle_MSG";
    public static final String KEY_CIRCLE_TIME = "Pbkey_Circle_Time";
    public static final String KEY_CIRCLE_TIMEOUT_MSG = "Pbkey_Circle_Timeout_MSG";
}
