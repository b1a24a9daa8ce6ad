/*
 * Holds the string names that the UI manager layer uses for its bundled and cached files, for its
 * SharedPreferences files and the keys stored in them, and for the fields of a keyed message, plus
 * one integer software number. Everything is a public static final constant, with no methods or
 * state, so other code reads each name straight from the class. Per-market title-setting files
 * come in pairs of one .xml and one .dat with the same base name. Each such market also has a
 * preference name below that carries the same market abbreviation.
 */
package com.galrero.uimanager.uidefine;

/**
 * File names here are bare names with no directory part, so the code that opens them decides where
 * each one is looked up.
 */
public class PbGlobalDef {

    // 云投资模块配置文件
    public static final String PBFILE_HOME_YUNCONFIG_FILE = "yuntzmodule.cfg";

    // 主要配置文件。模块依赖配置，启动优先级
    public static final String PBFILE_MAIN_CFG = "PbMain.cfg";
    // H5相关配置文件
    public static final String PBFILE_APP_NAV_CFG = "PbAppNavConfig.cfg";

    // 通信配置文件
    public static final String PBFILE_COMM_CONFIG = "PbCommConfig.ini";

    /**
     * 协议文件
     */
    public static final String PBFILE_HQ_PROTOCOL_FILE = "pbtransclnt.xml";

    /**
     * 服务器列表配置文件
     */
    public static final String PBFILE_HQ_SERVER_CONFIG = "hqserver.cfg";

    /**
     * 行情配置文件
     */
    public static final String PBFILE_HQ_CONFIG = "PbHQConfig.ini";
    //认证 token 文件
    public static final String PBFILE_HQ_CERTIFY_TOKEN_INFO_LOCAL = "PbHQCertifyTokenInfo.json";
    /**
     * 首页三大合约本地缓存文件
     */
    public static final String PBFILE_HOME_ZUIXINLIULAN_FILE = "PbHomeThreeContracts.json";

    /**
     * 行情指数配置文件
     */
    public static final String PBFILE_HQ_ZHISHUCONFIG = "PbHQZhiShu.ini";

    /**
     * 股票 自选股 和 最新浏览 的标题配置文件
     */
    public static final String PBFILE_GP_TITILE_SETTTING = "PbStockAloneTitleSetting.xml";
    /**
     * This has the same base name as the XML above, with a .dat extension. A rename has to keep
     * both members of the pair in step.
     */
    public static final String PBFILE_GP_TITILE_SETTTING_DAT = "PbStockAloneTitleSetting.dat";
    /**
     * These are the self-stock title settings, with no doc comment. The preference name with the
     * same SELF prefix is SELF_TITLE_CONFIG_PREFERENCE.
     */
    public static final String PBFILE_SELF_TITILE_SETTTING = "PbSelfTitleSetting.xml";
    /**
     * This is the .dat partner of PbSelfTitleSetting.xml.
     */
    public static final String PBFILE_SELF_TITILE_SETTTING_DAT = "PbSelfTitleSetting.dat";
    /**
     * 股指自选股 和 最新浏览 的标题配置文件
     */
    public static final String PBFILE_GP_ZS_TITILE_SETTTING = "PbStockZSTitleSetting.xml";
    /**
     * This is the stock-index .dat partner. The GP_ZS prefix keeps it apart from the plain stock
     * pair PbStockAloneTitleSetting.
     */
    public static final String PBFILE_GP_ZS_TITILE_SETTTING_DAT = "PbStockZSTitleSetting.dat";

    /**
     * 期权 自选股 和 最新浏览 的标题配置文件
     */
    public static final String PBFILE_QQ_TITILE_SETTTING = "PbQQTitleSetting.xml";
    /**
     * This is the option .dat partner of PbQQTitleSetting.xml.
     */
    public static final String PBFILE_QQ_TITILE_SETTTING_DAT = "PbQQTitleSetting.dat";
    /**
     * 期货期权 自选股 和 最新浏览 的标题配置文件
     */
    public static final String PBFILE_QHQQ_TITILE_SETTTING = "PbQHQiQuanTitleSetting.xml";
    /**
     * This is the .dat partner for futures options. The QHQQ prefix must not be confused with QQ
     * above, which names a different file.
     */
    public static final String PBFILE_QHQQ_TITILE_SETTTING_DAT = "PbQHQiQuanTitleSetting.dat";
    /**
     * 外盘 自选股 和 最新浏览 的标题配置文件
     */
    public static final String PBFILE_WP_TITILE_SETTTING = "PbWaiPanTitleSetting.xml";
    /**
     * This is the WP .dat partner of PbWaiPanTitleSetting.xml.
     */
    public static final String PBFILE_WP_TITILE_SETTTING_DAT = "PbWaiPanTitleSetting.dat";

    /**
     * 现货历史代码
     */
    public static final String PBFILE_SHGOLD_TRADELIST = "PbShGoldTradeList.ini";

    /**
     * 现货自选股 和 最新浏览 的标题配置文件
     */
    public static final String PBFILE_XH_TITILE_SETTTING = "PbCashTitleSetting.xml";
    /**
     * This is the cash .dat partner of the title file.
     */
    public static final String PBFILE_XH_TITILE_SETTTING_DAT = "PbCashTitleSetting.dat";
    /**
     * Cash is the only market in this class with a second xml/dat pair, which holds its pankou
     * settings. Its preference name is XH_PANKOU_TITLE_CONFIG_PREFERENCE.
     */
    public static final String PBFILE_XH_PANKOU_TITLE_SETTTING = "PbCashPankouSetting.xml";
    /**
     * This is the .dat partner of PbCashPankouSetting.xml.
     */
    public static final String PBFILE_XH_PANKOU_TITLE_SETTTING_DAT = "PbCashPankouSetting.dat";
    /**
     * 黄金 自选股 和 最新浏览 的标题配置文件
     */
    public static final String PBFILE_GJS_TITILE_SETTTING = "PbGoldTitleSetting.xml";
    /**
     * This is the gold .dat partner of PbGoldTitleSetting.xml.
     */
    public static final String PBFILE_GJS_TITILE_SETTTING_DAT = "PbGoldTitleSetting.dat";

    /**
     * 期货 自选股 和 最新浏览 的标题配置文件
     */
    public static final String PBFILE_QH_TITILE_SETTTING = "PbQHTitleSetting.xml";
    /**
     * This is the futures .dat partner of PbQHTitleSetting.xml.
     */
    public static final String PBFILE_QH_TITILE_SETTTING_DAT = "PbQHTitleSetting.dat";

    /**
     * 非自选股 的菜单配置文件
     */
    public static final String PBFILE_STOCK_MENU_SETTING = "PbStockMenuSetting.xml";

    /**
     * 交易配置文件
     */
    public static final String PBFILE_TRADE_CONFIG = "PbTradeConfig.ini";

    /**
     * 现货交易配置文件
     */
    public static final String PBFILE_XH_TRADECFG = "PbCashTradeConfig.ini";
    /**
     * 指数选股市场排序信息本地存储文件
     */
    public static final String PBFILE_SEARCH_MARKET_LEVEL = "PbSearchMarketLevel.json";
    /**
     * 行情-我的 用户选择的标题本地存储文件
     */
    public static final String PBFILE_HQ_MINE_USER_SETTING_MARKET = "PbMineHQUserSelectTitle.json";
    /**
     * 交易服务器列表配置文件
     */
    public static final String PBFILE_TRADE_SERVER_CONFIG = "tradeserver.cfg";

    /**
     * This is the stem of tradeserver.cfg with "speed" appended, and it names a separate file.
     */
    public static final String PBFILE_TRADE_SERVER_CONFIG_SPEED = "tradeserverspeed.cfg";

    /**
     * 默认行情市场配置文件
     */
    public static final String PBFILE_HQ_MINE_DEFAULT_SETTING_MARKET = "PbMineHQDefaultTitle.xml";
    /**
     * 股票行情市场配置文件
     */
    public static final String PBFILE_HQ_GP_MBUSERMARKET = "PbStockAloneMarket.xml";

    /**
     * 自定义商品 文件
     */
    public static final String PBFILE_HQ_QH_CONFIG_ZLHY = "1000.ini";

    /**
     * 黄金行情市场配置文件
     */
    public static final String PBFILE_HQ_GJS_MBUSERMARKET = "PbGoldMarket.xml";

    /**
     * 期货行情市场配置文件
     */
    public static final String PBFILE_HQ_QH_MBUSERMARKET = "PbQiHuoMarket.xml";

    /**
     * 现货行情市场配置文件
     */
    public static final String PBFILE_HQ_XH_MBUSERMARKET = "PbCashMarket.xml";

    /**
     * The WP market file completes the *_MBUSERMARKET names, one each for stock, gold, futures,
     * cash and WP.
     */
    public static final String PBFILE_HQ_WP_MBUSERMARKET = "PbWaiPanMarket.xml";

    /**
     * 软件编号
     */
    public static final int SOFT_NUMBER_BYDS_ANDROID = 5090002;
    /**
     * APP的SharedPreference
     */
    public static final String APP_PREFERENCE = "com.galrero.preference.application";
    /**
     * APP的SharedPreference
     */
    public static final String APP_CONFIG_PREFERENCE = "";
    /**
     * UIManager的SharedPreference
     */
    public static final String PBUIMANAGER_PREFERENCE = "com.galrero.preference.uimanager";
    /**
     * 游客是否已登录
     */
    public static final String PREF_KEY_VISITOR_ISLOGIN = "visitorlogin";
    //最新浏览
    public static final String HOME_TITLE_CONFIG_PREFERENCE = "homeconfigpref";
    ///股票
    public static final String GP_TITLE_CONFIG_PREFERENCE = "gpconfigpref";
    ///股指
    public static final String GP_ZS_TITLE_CONFIG_PREFERENCE = "gpzsconfigpref";
    ///期权
    public static final String QQ_TITLE_CONFIG_PREFERENCE = "qqconfigpref";
    ///期货期权
    public static final String QHQQ_TITLE_CONFIG_PREFERENCE = "qhqqconfigpref";
    ///期货
    public static final String QH_TITLE_CONFIG_PREFERENCE = "qhconfigpref";
    ///现货
    public static final String XH_TITLE_CONFIG_PREFERENCE = "xhconfigpref";
    /**
     * This is the second cash preference name, next to XH_TITLE_CONFIG_PREFERENCE.
     */
    public static final String XH_PANKOU_TITLE_CONFIG_PREFERENCE = "xhpankouconfigpref";
    ///黄金
    public static final String GJS_TITLE_CONFIG_PREFERENCE = "gjsconfigpref";
    ///外盘
    public static final String WP_TITLE_CONFIG_PREFERENCE = "wpconfigpref";
    ///自选股
    public static final String SELF_TITLE_CONFIG_PREFERENCE = "selfconfigpref";
    /**
     * 用户中心等页面获取时的key
     */
    public static final String PAGE_ID = "pageId";
    // 云认证账号 本地存储的key
    public static final String PBKEY_USERDEFAULTS_CLOUD_CERTIFY_ACCOUNT = "PbKey_UserDfaults_Cloud_Certify_Account";
    /**
     * xml的根节点
     */
    public static final String PBKEY_ALLFRAME = "allFrame";
    /**
     * This is a sibling of the root-node key allFrame, in the same set of XML keys.
     */
    public static final String PBKEY_CURRENTFRAME = "currentFrame";
    /**
     * 页面或者模块编号
     */
    public static final String PBKEY_MODULEID = "moduleId";
    /**
     * 请求功能号
     */
    public static final String PBKEY_FUNCTIONNO = "functionNO";
    /**
     * 请求
     */
    public static final String PBKEY_REQNO = "requestNO";
    /**
     * The owner and recver keys sit with the module, function and request number keys of the same
     * message.
     */
    public static final String PBKEY_OWNER = "owner";
    public static final String PBKEY_RECVER = "recver";
    /**
     * Java String comparison is case-sensitive, so lookups by these keys must match the spelling
     * exactly, e.g. "size" but "isLastPack".
     */
    public static final String PBKEY_SIZE = "size";
    /**
     * 扩展字段
     */
    public static final String PBKEY_RESERVID = "reservId";
    /**
     * The isLastPack key is declared next to the extension key reservId.
     */
    public static final String PBKEY_ISLASTPACK = "isLastPack";
    /**
     * 状态、错误码、数据字段
     */
    public static final String PBKEY_STATUS = "status";
    /**
     * errorCode and jData are the remaining two of the three keys named in the doc comment on
     * status.
     */
    public static final String PBKEY_ERRORCODE = "errorCode";
    public static final String PBKEY_JDATA = "jData";



}
