/*
 * Gathers the app's shared constants: paths of bundled HTML pages, key strings for stored
 * settings, default indicator parameter lists, Chinese display labels, and small integer codes.
 * Every field is static, so callers read them through the class name and never need an instance.
 * All but debugFlag are final primitives or strings with literal values, which makes them
 * compile-time constants; javac copies such values into each class that reads them. A changed
 * value therefore takes effect only after those reading classes are recompiled. debugFlag is the
 * one field that code can reassign while the app runs.
 */
package com.galrero.pbmobile.constants;

public class PbAppConstants
{
    /**
     * A compile-time constant, so the compiler treats any condition that tests it as fixed. With
     * the value true, the branch for false can be left out of the compiled code.
     */
    public static final boolean releaseFlag = true;

    public static final String appKeyPrefix = "pbE";

    //----------------------------APP资源缓存文件存储-------------------------------

    //回调函数名称
    public static final String callbackName = "callback";

    //缓存资源存储路径的前缀
    public static final String resourcePathPrefix = "/pbres/";

    //--------------------------APP页面地址-----------------------------------

    //首页路径
    public static final String mainPagePath = "main/index.html";

    //账号注册页面路径
    public static final String regPagePath = "/reg/index.html";

    //资讯资料页面路径
    public static final String infoPagePath = "info/index.html";

    //期权主页面路径
    public static final String optionPagePath = "option/index.html";

    //期权APP页面路径
    public static final String optionViewPathEn = "option/view/option-en.html";

    //期权APP页面路径
    public static final String optionViewPathPo = "option/view/option-po.html";

    //期权APP页面路径
    public static final String optionViewPathDl = "option/view/option-dl.html";

    //期货页面路径
    public static final String futurePagePath = "future/index.html";

    //期货APP页面路径
    public static final String futureViewPathEn = "future/view/future-en.html";

    //期货APP页面路径
    public static final String futureViewPathPo = "future/view/future-po.html";

    //期货APP页面路径
    public static final String futureViewPathDl = "future/view/future-dl.html";

    //股票页面路径
    public static final String stockPagePath = "stock/index.html";

    //股票APP页面路径
    public static final String stockViewPathDl = "stock/view/stock-dl.html";

    //股票APP页面路径
    public static final String stockViewPathEn = "stock/view/stock-en.html";

    //股票APP页面路径
    public static final String stockViewPathPo = "stock/view/stock-po.html";

    //十字光标跟随K线GetSetting的Key
    public static final String crossLineFollowKlinePrefKey = "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE";

    /**
     * Kept as a string, not an int, so a caller must parse it; Integer.parseInt("15") gives 15.
     */
    public static final String defaultPeriodFifteen = "15";

    /**
     * Holds a comma-separated list. Splitting on "," gives ["14", "6"] in that order, and each
     * entry still needs parsing to a number.
     */
    public static final String periodListFourteenSix = "14,6";

    /**
     * These three keys name separate stored entries, for an amount, a count and a unit, each under
     * its own literal string.
     */
    public static final String fixMoneyKey = "set_fix_money";
    public static final String fixCountKey = "set_fix_count";
    public static final String fixMoneyUnitKey = "set_fix_money_unit";

    /**
     * Has the same literal value as fixMoneyUnitKey, so both name one stored entry and a write
     * through either is seen through the other. Because equal string literals are interned, the
     * two also compare equal with ==.
     */
    public static final String fixMoneyUnitKeyAlt = "set_fix_money_unit";
    /**
     * The four values 5, 10, 50 and 100 are the same numbers, in the same order, as
     * countOptionFive through countOptionHundred below.
     */
    public static final String fixMoneyOptionList = "5,10,50,100";
    //万元
    public static final String wanYuanUnit = "万元";
    //万股
    public static final String wanShareUnit = "万股";
    /**
     * Holds the same numbers as the string list above, but as ints, so callers need no parsing.
     */
    public static final int countOptionFive = 5;
    public static final int countOptionTen = 10;
    public static final int countOptionFifty = 50;
    public static final int countOptionHundred = 100;
    /**
     * Four numbered keys with no suffix. Each group below repeats the numbering 1 to 4 with its
     * own suffix (_qq, _gjs, _xh), so every group keeps separate stored values, and a value saved
     * under one group is not read back under another.
     */
    public static final String countKey1 = "set_count1";
    public static final String countKey2 = "set_count2";
    public static final String countKey3 = "set_count3";
    public static final String countKey4 = "set_count4";

    public static final String countKey1Qq = "set_count1_qq";
    public static final String countKey2Qq = "set_count2_qq";
    public static final String countKey3Qq = "set_count3_qq";
    public static final String countKey4Qq = "set_count4_qq";

    public static final String countKey1Gjs = "set_count1_gjs";
    public static final String countKey2Gjs = "set_count2_gjs";
    public static final String countKey3Gjs = "set_count3_gjs";
    public static final String countKey4Gjs = "set_count4_gjs";

    /**
     * Ends the per-suffix groups with the same numbering as the rest; the blank lines between
     * these four do not change anything.
     */
    public static final String countKey1Xh = "set_count1_xh";

    public static final String countKey2Xh = "set_count2_xh";

    public static final String countKey3Xh = "set_count3_xh";

    public static final String countKey4Xh = "set_count4_xh";


    //保证金页面路径
    public static final String marginPagePath = "margin/index.html";

    //保证金APP页面路径
    public static final String marginViewPathDl = "margin/view/margin-dl.html";

    //保证金APP页面路径
    public static final String marginViewPathEn = "margin/view/margin-en.html";

    //保证金APP页面路径
    public static final String marginViewPathPo = "margin/view/margin-po.html";


    //黄金页面路径
    public static final String goldPagePath = "gold/index.html";

    //黄金APP页面路径
    public static final String goldViewPathDl = "gold/view/gold-dl.html";

    //黄金APP页面路径
    public static final String goldViewPathEn = "gold/view/gold-en.html";

    //黄金APP页面路径
    public static final String goldViewPathPo = "gold/view/gold-po.html";

    //现货页面路径
    public static final String spotPagePath = "spot/index.html";

    //现货APP页面路径
    public static final String spotViewPathDl = "spot/view/spot-dl.html";

    //现货APP页面路径
    public static final String spotViewPathEn = "spot/view/spot-en.html";

    //现货APP页面路径
    public static final String spotViewPathPo = "spot/view/spot-po.html";

    //指标的Key
    public static final String maSettingKey = "set_ma";
    /**
     * Each indicator has its own key, all starting with "set_". The stored value is looked up by
     * the exact literal, so renaming a literal disconnects earlier saved settings.
     */
    public static final String macdSettingKey = "set_macd";
    public static final String kdjSettingKey = "set_kdj";
    public static final String rsiSettingKey = "set_rsj";
    public static final String wrSettingKey = "set_wr";
    public static final String biasSettingKey = "set_bias";
    public static final String atrSettingKey = "set_atr";
    public static final String dmiSettingKey = "set_dmi";

    //指标的默认参数
    public static final String maPeriodsDefault = "5,10,20,60,250";
    /**
     * Three comma-separated numbers; splitting on "," gives 12, 26 and 9 in that order.
     */
    public static final String macdPeriodsDefault = "12,26,9";
    public static final String kdjPeriodsDefault = "9,3,3";
    public static final String rsiPeriodsDefault = "7,14";
    /**
     * Holds a single value with no comma. Splitting it on "," still works and gives a one-element
     * array ["14"], so code written for lists handles it too.
     */
    public static final String biasPeriodDefault = "14";
    /**
     * Three values; splitting gives 6, 12 and 24.
     */
    public static final String wrPeriodsDefault = "6,12,24";

    //0值
    public static final int zeroCode = 0;
    //股票期权交易 的 交易名称
    public static final String stockOptionTradeName = "股票期权交易";
    //黄金交易 的 交易名称
    public static final String goldTradeName = "黄金交易";
    //期货交易 的 交易名称
    public static final String futuresTradeName= "期货交易";
    //外盘交易 的 交易名称
    public static final String foreignTradeName = "外盘交易";
    //现货交易 的 交易名称
    public static final String spotTradeName = "现货交易";
    //资金账号名称
    public static final String fundAccountName = "资金账号";
    //客户号名称
    public static final String clientNumberName = "客户号";
    /**
     * Keys for stored query conditions and a preference, each a separate entry under its literal
     * string.
     */
    public static final String hqQueryConditionKey = "hq_query_condition";
    public static final String hqQhqhQueryConditionKey = "hq_qhqh_query_condition";
    public static final String hqZlhyPreferenceKey = "hq_zlhy_preference";
    /**
     * Ends in the fragment "#/". Text appended directly after it lands inside the fragment rather
     * than the file path; for example, adding "x" gives "mine/index.html#/x".
     */
    public static final String mySettingPagePath = "mine/index.html#/";
    public static final String mySettingConfigKey = "MySettingConfig";
    //预警推送是否设置
    public static final String yuJingMsgSetKey = "IsYuJingMsgSet";
    //系统消息是否设置
    public static final String systemMsgSetKey = "IsSystemMsgSet";
    /**
     * Flag keys start with "Is". The XDCDFS group that follows has one key per suffix (QH, QQ,
     * GJS, XH), so each suffix keeps its own flag.
     */
    public static final String selfSyncSetKey = "IsSelfSyncSet";
    public static final String xdcdfsSetQhKey = "Is_XDCDFS_Set_QH";
    public static final String xdcdfsSetQqKey = "Is_XDCDFS_Set_QQ";
    public static final String xdcdfsSetGjsKey = "Is_XDCDFS_Set_GJS";
    public static final String xdcdfsSetXhKey = "Is XDCDFS_Set_XH";
    public static final String jyhbFdtsSetQhKey = "Is_JYHB_FDTS_Set_QH";
    public static final String autoStorageSetQhKey = "Is_AUTO_STORAGE_SET_QH";
    public static final String jyhbFdtsSetQqKey = "Is_JYHB_FDTS_Set_QQ";
    /**
     * Plain ints 11 and 21. codeEleven further down also equals 11, so the two compare equal.
     */
    public static final int loginTypeEleven = 11;
    public static final int loginTypeTwentyOne = 21;
    /**
     * optionCountTenAlt equals optionCountTen and optionCountTwentyAlt equals optionCountTwenty.
     * Two constants with equal values cannot both be case labels in one switch, because javac
     * rejects duplicate case labels.
     */
    public static final int optionCountFive = 5;
    public static final int optionCountTen = 10;
    public static final int optionCountFifteen = 15;
    public static final int optionCountTwenty = 20;
    public static final int optionCountTenAlt = 10;
    public static final int optionCountTwentyAlt = 20;
    /**
     * Separate order UI style keys for the QH and QQ suffixes.
     */
    public static final String qhOrderUiStyleKey = "QHOrderUiStyle";
    public static final String qqOrderUiStyleKey = "QQOrderUiStyle";
    /**
     * The login keys include pairs of a single value and a list, such as LoginType with
     * LoginTypeList and Node with NodeList, each stored under its own name.
     */
    public static final String saveAccountKey = "IsSaveAccount";
    public static final String tradeLoginConfigKey = "tradeLoginConfig";
    public static final String saveAccountInfoKey = "saveAccountInfo";
    public static final String loginTypeKey = "LoginType";
    public static final String loginTypeListKey = "LoginTypeList";
    public static final String nodeKey = "Node";
    public static final String nodeListKey = "NodeList";
    public static final String accTypeKey = "AccType";
    public static final String accountKey = "Account";
    public static final String checkTypeKey = "CheckType";
    public static final String timeoutKey = "Timeout";
    public static final String loginTypeIndexKey = "LoginTypeIndex";
    //区分服务器下标
    public static final String loginServerIndexKey = "LoginServerIndex";
    //普通沪深交易
    public static final String normalShanghaiShenzhenTradeName = "普通沪深交易";
    //融资融券交易(信用交易)
    public static final String marginCreditTradeName = "融资融券交易(信用交易)";
    /**
     * tradeOrderTypeA and tradeOrderTypeC both hold 18, so they compare equal and cannot both
     * appear as case labels in one switch.
     */
    public static final int tradeOrderTypeA = 18;
    public static final int tradeOrderTypeB = 17;
    public static final int tradeOrderTypeC = 18;
    public static final int tradeOrderTypeD = 51;
    public static final int tradeOrderTypeE = 23;
    public static final int tradeOrderTypeF = 20;
    /**
     * Holds 2, not 0; code comparing against it tests for 2.
     */
    public static final int zeroCodeAlt = 2;
    /**
     * Order mode keys come in pairs: a plain key and a _CHAOYI_ key for each suffix. The QH pair
     * of this family is declared further down, next to futureTransferQueryPagePath.
     */
    public static final String defaultOrderModeQq = "DefaultOrderMode_QQ";
    public static final String defaultOrderModeChaoyiQq = "DefaultOrderMode_CHAOYI_QQ";
    public static final String defaultOrderModeGjs = "DefaultOrderMode_GJS";
    public static final String defaultOrderModeChaoyiGjs = "DefaultOrderMode_CHAOYI_GJS";
    public static final String defaultOrderModeXh = "DefaultOrderMode_XH";
    public static final String defaultOrderModeChaoyiXh = "DefaultOrderMode_CHAOYI_XH";
    public static final String defaultOrderModeZq = "DefaultOrderMode_ZQ";
    public static final String defaultOrderModeChaoyiZq = "DefaultOrderMode_CHAOYI_ZQ";
    /**
     * The QuanPing family has keys for QH, QQ, GJS and XH, but none for ZQ.
     */
    public static final String defaultQuanPingModeQh = "DefaultQuanPingMode_QH";
    public static final String defaultQuanPingModeChaoyiQh = "DefaultQuanPingMode_CHAOYI_QH";
    public static final String defaultQuanPingModeQq = "DefaultQuanPingMode_QQ";
    public static final String defaultQuanPingModeChaoyiQq = "DefaultQuanPingMode_CHAOYI_QQ";
    public static final String defaultQuanPingModeGjs = "DefaultQuanPingMode_GJS";
    public static final String defaultQuanPingModeChaoyiGjs = "DefaultQuanPingMode_CHAOYI_GJS";
    public static final String defaultQuanPingModeXh = "DefaultQuanPingMode_XH";
    public static final String defaultQuanPingModeChaoyiXh = "DefaultQuanPingMode_CHAOYI_XH";
    /**
     * Same pairing as the order mode keys, covering four suffixes.
     */
    public static final String defaultKjfsModeQh = "DefaultKJFSMode_QH";
    public static final String defaultKjfsModeChaoyiQh = "DefaultKJFSMode_CHAOYI_QH";
    public static final String defaultKjfsModeQq = "DefaultKJFSMode_QQ";
    public static final String defaultKjfsModeChaoyiQq = "DefaultKJFSMode_CHAOYI_QQ";
    public static final String defaultKjfsModeGjs = "DefaultKJFSMode_GJS";
    public static final String defaultKjfsModeChaoyiGjs = "DefaultKJFSMode_CHAOYI_GJS";
    public static final String defaultKjfsModeXh = "DefaultKJFSMode_XH";
    public static final String defaultKjfsModeChaoyiXh = "DefaultKJFSMode_CHAOYI_XH";
    /**
     * Only the QH pair of the KMKM mode family is here; the QQ, GJS and XH pairs follow
     * smsVerifyPhoneNumKey.
     */
    public static final String defaultKmkmModeQh = "DefaultKMKMMode_QH";
    public static final String defaultKmkmModeChaoyiQh = "DefaultKMKMMode_CHAOYI_QH";
    /**
     * The order count family covers five suffixes, ZQ included, and the AddNum keys below match
     * them one for one.
     */
    public static final String defaultOrderCountQh = "DefaultOrderCount_QH";
    public static final String defaultOrderCountQq = "DefaultOrderCount_QQ";
    public static final String defaultOrderCountZq = "DefaultOrderCount_ZQ";
    public static final String defaultOrderCountGjs = "DefaultOrderCount_GJS";
    public static final String defaultOrderCountXh = "DefaultOrderCount_XH";
    public static final String defaultOrderCountAddNumQh = "DefaultOrderCount_AddNum_QH";
    public static final String defaultOrderCountAddNumQq = "DefaultOrderCount_AddNum_QQ";
    public static final String defaultOrderCountAddNumZq = "DefaultOrderCount_AddNum_ZQ";
    public static final String defaultOrderCountAddNumGjs = "DefaultOrderCount_AddNum_GJS";
    public static final String defaultOrderCountAddNumXh = "DefaultOrderCount_AddNum_XH";
    /**
     * These key literals are written in upper case with underscores, unlike the mixed-case order
     * count keys above, so a lookup must use the exact spelling.
     */
    public static final String defaultKmkmNumQh = "Default_KMKM_NUM_QH";
    public static final String defaultKmkmNumQq = "Default_KMKM_NUM_QQ";
    public static final String defaultKmkmNumGjs = "Default_KMKM_NUM_GJS";
    public static final String defaultKmkmNumXh = "Default_KMKM_NUM_XH";
    /**
     * Each ZDCD time key exists once for each of the four suffixes, in both the KJFS and the KMKM
     * forms.
     */
    public static final String kjfsZdcdTimeQh = "KJFS_ZDCD_TIME_QH";
    public static final String kjfsZdcdTimeQq = "KJFS_ZDCD_TIME_QQ";
    public static final String kjfsZdcdTimeGjs = "KJFS_ZDCD_TIME_GJS";
    public static final String kjfsZdcdTimeXh = "KJFS_ZDCD_TIME_XH";
    public static final String kmkmZdcdTimeQh = "KMKM_ZDCD_TIME_QH";
    public static final String kmkmZdcdTimeQq = "KMKM_ZDCD_TIME_QQ";
    public static final String kmkmZdcdTimeGjs = "KMKM_ZDCD_TIME_GJS";
    public static final String kmkmZdcdTimeXh = "KMKM_ZDCD_TIME_XH";
    public static final String defaultChaidanNumQh = "DEFAULT_CHAIDAN_NUM_QH";
    public static final String defaultChaidanNumQq = "DEFAULT_CHAIDAN_NUM_QQ";
    public static final String defaultChaidanNumGjs = "DEFAULT_CHAIDAN_NUM_GJS";
    public static final String defaultChaidanNumXh = "DEFAULT_CHAIDAN_NUM_XH";
    /**
     * Completes the order mode family started with defaultOrderModeQq.
     */
    public static final String defaultOrderModeQh = "DefaultOrderMode_QH";
    public static final String defaultOrderModeChaoyiQh = "DefaultOrderMode_CHAOYI_QH";
    /**
     * A relative page path under future/view, in the same form as the other view paths.
     */
    public static final String futureTransferQueryPagePath = "future/view/future-transfer-query.html";
    public static final int oneCode = 1;
    public static final String smsVerifyPhoneNumKey = "SmsVerifyPhoneNum";
    //财经日历页面
    public static final String financialCalendarUrl = "https://news.example/Data/CAIJING/FinancialCalendarNosge.html";
    /**
     * Continues the KMKM mode pairs begun with defaultKmkmModeQh.
     */
    public static final String defaultKmkmModeQq = "DefaultKMKMMode_QQ";
    public static final String defaultKmkmModeChaoyiQq = "DefaultKMKMMode_CHAOYI_QQ";
    public static final String defaultKmkmModeGjs = "DefaultKMKMMode_GJS";
    public static final String defaultKmkmModeChaoyiGjs = "DefaultKMKMMode_CHAOYI_GJS";
    public static final String defaultKmkmModeXh = "DefaultKMKMMode_XH";
    public static final String defaultKmkmModeChaoyiXh = "DefaultKMKMMode_CHAOYI_XH";
    /**
     * Each remaining key names one stored setting under its exact literal.
     */
    public static final String gaoJiButtonUiModeKey = "GaoJiButtonUiMode";
    public static final String noticeAtFirstOrderKey = "NoticeAtFirstOrder";
    public static final String noticeOnVirtualValueKey = "NoticeONVirtualValue";
    public static final String outOfPercentVirtualKey = "OutOfPercent_virtual";
    public static final String outOfPercentPriceKey = "OutOfPercent_price";
    public static final String sellCoverCostKey = "SellCoverCost";
    /**
     * Three sets of mode ints repeat the same values 0 to 3, 0 to 1 and so on. Constants from
     * different sets compare equal, for example modeOne == modeOneAlt, and no mode constant here
     * holds 4.
     */
    public static final int modeZero = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int modeThree = 3;
    public static final int modeZeroAlt = 0;
    public static final int modeOneAlt = 1;
    public static final int modeTwoAlt = 2;
    public static final int modeThreeAlt = 3;
    public static final int modeZeroExtra = 0;
    public static final int modeOneExtra = 1;
    public static final int modeFive = 5;
    /**
     * Keys for the gesture lock setting and a stored version value.
     */
    public static final String gestureLockKey = "gesture_lock";
    public static final String updateAvoidVersionKey = "UpdateAvoidVersion";
    public static final String futureStPagePath = "future/view/future-st.html";
    /**
     * Plain int codes. The run from 100 to 106 is consecutive, 34 stands apart, and
     * codeNineteenAlt equals codeNineteen.
     */
    public static final int codeThree = 3;
    public static final int codeFour = 4;
    public static final int codeTen = 10;
    public static final int codeEleven = 11;
    public static final int codeTwelve = 12;
    public static final int codeThirteen = 13;
    public static final int codeFourteen = 14;
    public static final int codeFifteen = 15;
    public static final int codeSixteen = 16;
    public static final int codeSeventeen = 17;
    public static final int codeEighteen = 18;
    public static final int codeNineteen = 19;
    public static final int codeTwenty = 20;
    public static final int codeHundred = 100;
    public static final int codeHundredOne = 101;
    public static final int codeHundredTwo = 102;
    public static final int codeHundredThree = 103;
    public static final int codeHundredFour = 104;
    public static final int codeHundredFive = 105;
    public static final int codeHundredSix = 106;
    public static final int codeThirtyFour = 34;
    public static final int codeNineteenAlt = 19;
    /**
     * Not final, so it is not a compile-time constant. Every read fetches the current field value,
     * and the app can change it while running, unlike releaseFlag.
     */
    public static boolean debugFlag = true;
}
