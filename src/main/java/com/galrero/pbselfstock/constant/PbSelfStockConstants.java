/*
 * Holds shared settings for the selfstock module: the cloud service base URL, list index codes,
 * function codes, preference keys, the local data file name and a service id. Two fields are
 * mutable statics and the rest are constants; PbSelfStockModule.init may replace the URL at
 * startup.
 */
package com.galrero.pbselfstock.constant;

public class PbSelfStockConstants
{
    /**
     * Not final: PbSelfStockModule.init overwrites it when selfstockserver.cfg has a non-empty
     * cloudServiceUrl, so read it at use time rather than copying it into other statics early.
     */
    public static String SelfSTOCK_PATH_YUN = "https://selfstock.cloud.example/selfstock/1_0/";

    public static final String Index_ZuiJinLiuLan = "1";//最近浏览
    public static final String Index_ChiCang = "2";//持仓
    public static final String Index_ZiXuanGu = "3";//自选股

    public static final int MAXNUM_OPTIONAL_STOCK = 1000;

    /**
     * Mutable global flag that starts false; any class in the process can set or reset it, so its
     * value depends on who touched it last.
     */
    public static boolean mOptionalSelfChanged = false;


    public static final String MYSTOCK_PATH = "selfstock.dat";

    /**
     * Function codes 1 to 5 must stay distinct, since each names a different operation.
     */
    public static final int Self_FN_ADD 		= 1; //添加自选股
    public static final int Self_FN_DEL_ONE 	= 2; //删除自选股
    public static final int Self_FN_EDIT_FINISH = 3; //结束编辑
    public static final int Self_FN_UPDATE_ALL  = 4; //刷新全部数据
    public static final int Self_FN_SYN         = 5; //同步全部数据

    /*APP配置文件*/
    public static final String APP_SELFSTOCK_PREFERENCE = "com.galrero.preference.selfstock";
    /**
     * Keys used inside the preference file named by APP_SELFSTOCK_PREFERENCE; renaming one loses
     * values already saved under the old key.
     */
    public static final String APP_SELFSTOCK_KEY = "PbKey_SelfStock_Key";
    public static final String APP_SELFSTOCK_TIMESTAMP_ONE_ZUIJINLIULAN_KEY = "PbKey_SelfStock_TimeStamp_One_Key";
    public static final String APP_SELFSTOCK_TIMESTAMP_TWO_CHICANG_KEY = "PbKey_SelfStock_TimeStamp_Two_Key";
    public static final String APP_SELFSTOCK_TIMESTAMP_THREE_ZIXUANGU_KEY = "PbKey_SelfStock_TimeStamp_Three_Key";
    public static final String APP_SELFSTOCK_FAILEDSYN_KEY = "PbKey_SelfStock_Syn_Key";

    /**自选股模块服务号*/
    public static final int SerViceID_Self = 999999;
    /**自选股模块功能号*/
    public static final int Self_FN = 90000;

    public static final int INDEX_SELF_STOCK_ACTIVITY = 6;//自选股
}
