/*
 * Gives every page, navigator and title bar an integer ID, as public static final int constants
 * with no methods or state. The IDs group by numeric range, not by declaration order: 6xxxxx for
 * the two navigators, 7xxxxx for title bars, 801xxx for quotes, 802xxx and 902xxx for trading,
 * 803xxx for the self-stock list, 820xxx for personal and risk pages, and other 80xxxx and 90xxxx
 * ranges for the rest. No two constants share a value, so all of them can be case labels in one
 * switch.
 */
package com.galrero.uimanager.uidefine;

/**
 * Source indentation varies, but every constant is a plain class member, so the deeper indent of
 * some lines adds no nesting. Within a hundred block, the x00 value is usually the market page and
 * higher values are its sub-pages, e.g. 801300 for futures with 801301 to 801308.
 */
public class PbUIPageDef {

    /**
     * The value 800000 begins the 8000xx run of general pages. The run is not declared in numeric
     * order, e.g. 800011 comes right after 800001.
     */
    public static final int PBPAGE_ID_LOADING = 800000;    //启动页

    public static final int PBPAGE_ID_HOME_AUTH = 800001;// 显示手势密码
    /**
     * This variant of 800001 is numbered 800011, ten above it rather than next in line.
     */
    public static final int PBPAGE_ID_AUTH_RESTART = 800011;// 显示手势密码 只显示退出

    /**
     * Title-bar IDs reuse the last five digits of a page: 700001 matches PBPAGE_ID_HOMEPAGE
     * 900001, and 705001 matches PBPAGE_ID_MINE 805001.
     */
    public static final int PBPAGE_ID_HOMEPAGE_STATEBAR = 700001;  //首页标题
    public static final int PBPAGE_ID_MINE_STATEBAR = 705001;  //我的 标题

    /**
     * The two navigator levels are 600001 and 600002, the only values in the 6xxxxx range.
     */
    public static final int PBPAGE_ID_FIRST_NAVIGATOR = 600001;  //一级导航
    public static final int PBPAGE_ID_SECOND_NAVIGATOR = 600002;  //二级导航

    /**
     * Phone 800007 is declared before account opening 800006, so numeric order has to be checked
     * rather than read off position.
     */
    public static final int PBPAGE_ID_CALL_PHONE = 800007;// 首页电话
    public static final int PBPAGE_ID_OPEN_ACC = 800006;// 开户
    /**
     * Securities account opening takes 800015, and no constant here uses 800014.
     */
    public static final int PBPAGE_ID_ZQ_OPEN_ACC = 800015;// 证券开户
    public static final int PBPAGE_ID_SET_PESTURES_PWD = 800008;// 设置手势密码
    public static final int PBPAGE_ID_VER_PESTURES_PWD = 800009;// 校验手势密码
    /**
     * The value 800010 sits between gesture verification 800009 and restart 800011.
     */
    public static final int PBPAGE_ID_WD = 800010;
    public static final int PBPAGE_ID_SHARE = 800012;// 分享
    public static final int PBPAGE_ID_SEARCH_ALL = 800013;// 全局搜索

    /**
     * The personal and risk pages step by ten (820000, 820010, 820020, 820030), leaving nine
     * values free after each.
     */
    public static final int PBPAGE_ID_PERSONAL_INFO = 820000;// 个人信息
    public static final int PBPAGE_ID_RISK_CAP_TEST = 820010;// 风险测评
    public static final int PBPAGE_ID_RISK_CAP_NOTIFY = 820020;// 风险揭示
    public static final int PBPAGE_ID_RISK_WARNING_SIGN = 820030;// 风险揭示签署



    //行情部分
    public static final int PBPAGE_ID_HQ = 801000;    //行情页(大页面）
    /**
     * In the 801xxx quote IDs, the hundreds digit marks the market: 1 stock, 2 option, 3 futures
     * (plus futures options), 4 cash, 5 gold, 6 mine, 7 WP. The 8010xx values hold the generic
     * detail and search pages.
     */
    public static final int PBPAGE_ID_HQ_STOCK = 801100;    //股票页面
    /**
     * Each list sub-page is its parent plus six: HS 801101 gives HS_LIST 801107, and GZ 801102
     * gives GZ_LIST 801108.
     */
    public static final int PBPAGE_ID_HQ_STOCK_HS = 801101;    //沪深
        public static final int PBPAGE_ID_HQ_STOCK_HS_LIST = 801107;    //沪深子页面
    public static final int PBPAGE_ID_HQ_STOCK_GZ = 801102;    //港指
        /**
         * This has the same comment text as GZ, so the value 801108 and the _LIST suffix are what
         * tell the two apart.
         */
        public static final int PBPAGE_ID_HQ_STOCK_GZ_LIST = 801108;    //港指
    public static final int PBPAGE_ID_HQ_STOCK_BK = 801103;    //板块
    public static final int PBPAGE_ID_HQ_STOCK_MG = 801104;    //美股
    public static final int PBPAGE_ID_HQ_STOCK_HK = 801105;    //港股通
    public static final int PBPAGE_ID_HQ_STOCK_HGT = 801106;    //沪港通
    /**
     * HY 801111, ZT 801113 and DQ 801112 are declared in that order, out of numeric order.
     */
    public static final int PBPAGE_ID_HQ_STOCK_HY = 801111;    //行业
    public static final int PBPAGE_ID_HQ_STOCK_ZT = 801113;    //涨停板数据
    public static final int PBPAGE_ID_HQ_STOCK_DQ = 801112;    //地区数据

    public static final int PBPAGE_ID_HQ_QH = 801300;    //期货页面
     /**
      * The futures exchange pages run from 801301 to 801305, then jump to 801308, because 801306
      * and 801307 are the futures detail pages declared further down.
      */
     public static final int PBPAGE_ID_HQ_QH_ZLHY = 801301;    //期货页面（主力合约）
     public static final int PBPAGE_ID_HQ_QH_ZJS = 801302;    //期货页面（中金所）
     public static final int PBPAGE_ID_HQ_QH_SQS = 801303;    //期货页面（上期所）
     public static final int PBPAGE_ID_HQ_QH_ZSS = 801304;    //期货页面（郑商所）
     public static final int PBPAGE_ID_HQ_QH_DSS = 801305;    //期货页面（大商所）
     public static final int PBPAGE_ID_HQ_QH_NYZX = 801308;    //期货页面（能源中心）

    public static final int PBPAGE_ID_HQ_XH = 801400;    //现货页面
     /**
      * RCHY is 801401, the first value after the cash page 801400. Gold uses the same x01 slot for
      * its RCHY page, 801501.
      */
     public static final int PBPAGE_ID_HQ_XH_RCHY = 801401;    //现货-日常合约

    public static final int PBPAGE_ID_HQ_GJS = 801500;    //贵金属页面
    public static final int PBPAGE_ID_HQ_GJS_RCHY = 801501;    //贵金属-日常合约

    /**
     * The generic detail, landscape detail and search pages take 801001 to 801003, just above the
     * quote page 801000. Each market's own detail pair lives in that market's block instead.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL = 801001;    //股票详情页
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL = 801002;    //股票横屏详情页
    public static final int PBPAGE_ID_STOCK_SEARCH = 801003;    //股票搜索页

    /**
     * The gold detail pair 801502 and 801503 follows the gold RCHY page 801501.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_GJS = 801502;    //贵金属详情页
    public static final int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_GJS = 801503;    //贵金属股票横屏详情页

    /**
     * The values 801306 and 801307 lie in the futures block, which is why NYZX above is 801308.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_QIHUO = 801306;    //期货页面-详情
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIHUO = 801307;//期货页面-横屏详情

    /**
     * The option detail pair 801203 and 801204 follows the option sub-pages 801201 and 801202.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_QIQUAN = 801203;    //期权页面-详情
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIQUAN = 801204;//期权页面-横屏详情

    /**
     * The cash detail pair 801402 and 801403 follows cash RCHY 801401.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_XIANHUO = 801402;    //现货
    public static final int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_XIANHUO = 801403;    //现货股票横屏详情页

    /**
     * The futures-option IDs are declared as 801313, 801314, 801312, 801311, 801310, not in value
     * order. They share the 8013xx block with plain futures and start at 801310, above NYZX
     * 801308.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_QHQQ = 801313;    //期货期权
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QHQQ = 801314;    //期货期权
    public static final int PBPAGE_ID_HQ_QHQQ_RCHY = 801312;    //期货期权
    public static final int PBPAGE_ID_HQ_QHQQ_SX = 801311;    //期货期权
    public static final int PBPAGE_ID_HQ_QHQQ_TX = 801310;    //期货期权

    /**
     * The WP block is 8017xx: list 801701, then 801702, then landscape detail 801703.
     */
    public static final int PBPAGE_ID_HQ_WAIPAN = 801700;    //外盘页面
        public static final int PBPAGE_ID_HQ_WP_ALL = 801701;    //外盘全部
        public static final int PBPAGE_ID_STOCK_DETAIL_WAIPAN = 801702;    //外盘点击标题栏弹出的列表页面
        public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_WAIPAN = 801703;    //外盘横屏详情页

        /**
         * SX 801201 is declared after RCHY 801202, the reverse of their value order.
         */
        public static final int PBPAGE_ID_HQ_OPTION = 801200;                                               //期权品种页面
    public static final int PBPAGE_ID_HQ_OPTION_RCHY = 801202;                                               //期权品种页面
        public static final int PBPAGE_ID_HQ_OPTION_SX = 801201;                                               //期权品种页面

        /**
         * The stock detail pair 801109 and 801110 lies in the stock block, between GZ_LIST 801108
         * and HY 801111.
         */
        public static final int PBPAGE_ID_STOCK_DETAIL_GUPIAO = 801109;   //股票此详情页面
        public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_GUPIAO = 801110;   //股票此详情页面
    /**
     * This single page is the only user of the 8016xx slot between gold and WP.
     */
    public static final int PBPAGE_ID_HQ_MINE = 801600;    //行情-我的

    //自选股部分
    public static final int PBPAGE_ID_SELFSTOCK = 803000;    //自选股
    /**
     * The edit page is the self-stock page 803000 plus one.
     */
    public static final int PBPAGE_ID_SELFSTOCK_EDIT = 803001;    //自选股编辑


    //交易部分
    public static final int PBPAGE_ID_TRADE = 802000;                                               //交易 （大页面）
    /**
     * In trading IDs, the thousands digit marks the market (1 stock, 2 option, 3 futures, 4 quick
     * trade, 5 RZRQ, 6 gold, 7 cash), and the leading 8 or 9 splits pages into 802xxx and 902xxx
     * forms. This value and PBPAGE_ID_TRADE 802000 are the only trading pair that share their last
     * five digits. Inside each market block, the two forms never reuse a suffix.
     */
    public static final int PBPAGE_ID_TRADE_HOMEPAGE = 902000;                                               //交易 （交易首页）
    public static final int PBPAGE_ID_TRADE_SETTINGS = 802001;                                               //交易设置
    public static final int PBPAGE_ID_TRADE_LOGIN = 802002;                                               //登录
    /**
     * LOGIN_SUB 802005 is declared before AUTOLOGIN 802003 and CHANGE_PWD 802004.
     */
    public static final int PBPAGE_ID_TRADE_LOGIN_SUB = 802005;
    public static final int PBPAGE_ID_TRADE_AUTOLOGIN = 802003;
    public static final int PBPAGE_ID_TRADE_CHANGE_PWD = 802004;                                               //交易改密
    /**
     * SMS registration takes 802006, the highest value in the 80200x run.
     */
    public static final int PBPAGE_ID_TRADE_SMS_REGIS = 802006;                                               //短信注册


    /**
     * The option pages mix the two forms: XD, XQ, SELECT, BDSD and ZDXQ use 802, and the rest use
     * 902. Each suffix from 201 to 211 is used exactly once.
     */
    public static final int PBPAGE_ID_TRADE_OPTION = 802200;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_XD = 802201;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_CJ = 902202;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_WT = 902203;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_XQ = 802204;                                               //证券期权(交易的期权)
    /**
     * CC 902206 is declared before MORE 902205.
     */
    public static final int PBPAGE_ID_TRADE_OPTION_CC = 902206;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_MORE = 902205;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_SELECT = 802207;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_BDSD = 802208;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_ZDXQ = 802209;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_YYZZ = 902210;                                               //证券期权(交易的期权)
    public static final int PBPAGE_ID_TRADE_OPTION_ZJLS = 902211;                                               //证券期权(交易的期权)

    /**
     * Buy and sell use the 802 form (802101, 802102). WT, CC, MORE, CJ and YZZZ continue the
     * suffix in the 902 form, from 902103 to 902107.
     */
    public static final int PBPAGE_ID_TRADE_STOCK = 802100;                                               //股票-买卖(交易的股票)
    public static final int PBPAGE_ID_TRADE_STOCK_BUY = 802101;                                               //股票-买入(交易的股票)
    public static final int PBPAGE_ID_TRADE_STOCK_SELL = 802102;                                               //卖出(交易的股票)
    public static final int PBPAGE_ID_TRADE_STOCK_WT = 902103;                                               //委托(交易的股票)
    public static final int PBPAGE_ID_TRADE_STOCK_CC = 902104;                                               //持仓(交易的股票)
    public static final int PBPAGE_ID_TRADE_STOCK_MORE = 902105;                                               //更多(交易的股票)
    public static final int PBPAGE_ID_TRADE_STOCK_CJ = 902106;                                               //成交(交易的股票)
    public static final int PBPAGE_ID_TRADE_STOCK_YZZZ = 902107;                                               //银证转账(交易的股票)
    /**
     * XGSG starts a second stock run at 802150, with 802151 and 802152 after it.
     */
    public static final int PBPAGE_ID_TRADE_STOCK_XGSG = 802150;                                               //股票 新股申购
    public static final int PBPAGE_ID_TRADE_STOCK_XGSG_SGSG = 802151;                                               //  新股申购
    public static final int PBPAGE_ID_TRADE_STOCK_GZNHG = 802152;                                               //  国债逆回购

    /**
     * Futures follow the same split: XD is 802301, the next pages are 902302 to 902308, and then
     * 802309, 802310 and 802312 return to the 802 form.
     */
    public static final int PBPAGE_ID_TRADE_FUTURE = 802300;                                               //交易 期货
    public static final int PBPAGE_ID_TRADE_FUTURE_XD = 802301;                                               //交易 期货
    public static final int PBPAGE_ID_TRADE_FUTURE_WT = 902302;                                               //交易 期货
    public static final int PBPAGE_ID_TRADE_FUTURE_CJ = 902303;                                               //交易 期货
    public static final int PBPAGE_ID_TRADE_FUTURE_TJD = 902304;                                               //交易 期货
    public static final int PBPAGE_ID_TRADE_FUTURE_CC = 902305;                                               //交易 期货
    public static final int PBPAGE_ID_TRADE_FUTURE_MORE = 902306;                                               //交易 期货
    public static final int PBPAGE_ID_TRADE_FUTURE_ZJXZ = 902307;                                               //交易 期货
    public static final int PBPAGE_ID_TRADE_FUTURE_YQZZ = 902308;                                               //交易 期货 银期转账
    /**
     * The web settlement statement is 802309 and the text one is 802312, three apart.
     */
    public static final int PBPAGE_ID_TRADE_FUTURE_JSDWEB = 802309;                                               //交易 期货 结算单(网页)
    public static final int PBPAGE_ID_TRADE_FUTOPTN_XQ = 802310;                                               //交易 期货
    /**
     * The value 802311, between 802310 and this one, belongs to PBPAGE_ID_TRADE_QUICK_SEARCH in
     * the quick-trade group below.
     */
    public static final int PBPAGE_ID_TRADE_FUTURE_JSDTXT = 802312;                                               //结算单

    /**
     * Cash uses XD 802701, then 902702 to 902707 in the 902 form.
     */
    public static final int PBPAGE_ID_TRADE_CASH = 802700;                                               //交易 现货
    public static final int PBPAGE_ID_TRADE_CASH_XD = 802701;                                               //交易 现货
    public static final int PBPAGE_ID_TRADE_CASH_WT = 902702;                                               //交易 现货
    public static final int PBPAGE_ID_TRADE_CASH_CJ = 902703;                                               //交易 现货
    public static final int PBPAGE_ID_TRADE_CASH_CC = 902704;                                               //交易 现货
    public static final int PBPAGE_ID_TRADE_CASH_MORE = 902705;                                               //交易 现货
    /**
     * ZJXZ here is 902706, while the futures page with the same suffix name is 902307.
     */
    public static final int PBPAGE_ID_TRADE_CASH_ZJXZ= 902706;
    public static final int PBPAGE_ID_TRADE_CASH_CRJ= 902707;                                               //交易 现货 出入金

    /**
     * Quick trade holds only 802400 and 802401 in the 8024xx run.
     */
    public static final int PBPAGE_ID_TRADE_QUICK_TRADE = 802400;                                               //快速交易
    public static final int PBPAGE_ID_TRADE_QUICK_TRADE_LOGIN = 802401;                                               //快速交易 登录
    /**
     * Its value 802311 lies in the 8023xx futures run, not the 8024xx quick-trade run of the two
     * lines above.
     */
    public static final int PBPAGE_ID_TRADE_QUICK_SEARCH=802311;                                          //快速搜索账户

    /**
     * Gold uses XD 802601 and then 902602 to 902613 for all of its other pages.
     */
    public static final int PBPAGE_ID_TRADE_GOLD = 802600;                                               //交易 贵金属
    public static final int PBPAGE_ID_TRADE_GOLD_XD = 802601;                                               //交易 贵金属
    public static final int PBPAGE_ID_TRADE_GOLD_WT = 902602;                                               //交易 贵金属
    public static final int PBPAGE_ID_TRADE_GOLD_CJ = 902603;                                               //交易 贵金属
    public static final int PBPAGE_ID_TRADE_GOLD_CC = 902604;                                               //交易 贵金属
    public static final int PBPAGE_ID_TRADE_GOLD_MORE = 902605;                                               //交易 贵金属
    public static final int PBPAGE_ID_TRADE_GOLD_KCCX = 902606;
    public static final int PBPAGE_ID_TRADE_GOLD_THSQ = 902607;
    public static final int PBPAGE_ID_TRADE_GOLD_THCX = 902608;
    public static final int PBPAGE_ID_TRADE_GOLD_LSCJ=  902609;
    /**
     * LSWT 902613 is the highest gold value, yet it is declared before JGSB 902610, YGZZ 902611
     * and YYZZ 902612.
     */
    public static final int PBPAGE_ID_TRADE_GOLD_LSWT=  902613;
    public static final int PBPAGE_ID_TRADE_GOLD_JGSB = 902610;
    public static final int PBPAGE_ID_TRADE_GOLD_YGZZ = 902611;
    public static final int PBPAGE_ID_TRADE_GOLD_YYZZ = 902612;

    /**
     * RZRQ uses 802500 to 802507 in the 802 form and 902508 to 902513 in the 902 form, declared
     * out of numeric order.
     */
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ = 802500;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ = 802504;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_BUY = 802501;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_SELL=802502;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR=802503;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC=  802505;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK=  802506;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XQHQ=  802507;

    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CC = 902510;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MORE = 902511;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CJ = 902512;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_DBPHZ = 902513;
    /**
     * WT 902509 and XJHK 902508 come after 902513, so the declared order is not numeric.
     */
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_WT=902509;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XJHK=902508;

    /**公共业务模块*/
    /**首页模块*/
    public static final int PBPAGE_ID_HOMEPAGE = 900001;                                                    // 新首页
    /**
     * STATE_H5 is 900014, apart from the 900001 to 900005 run of home and H5 pages.
     */
    public static final int PBPAGE_ID_STATE_H5 = 900014;                                                    // 标题栏H5

    /**
     * H5 900005, H5_NATIVE 900004 and SYSTEM_BROWSER 900003 are declared in descending order, and
     * no constant here uses 900002.
     */
    public static final int PBPAGE_ID_H5 = 900005;                                                    // 新H5
    public static final int PBPAGE_ID_H5_NATIVE = 900004;                                                    // H5程序入口
    public static final int PBPAGE_ID_SYSTEM_BROWSER = 900003;                                                    // 应用内置浏览器



    /**VIPPLUS模块*/
    public static final int PBPAGE_ID_ABOUT = 805009;                                                    // 关于我们
    /**
     * The VIPPLUS pages mix 805xxx (805001 to 805010) with 905xxx (905002, 905003, 905010).
     * QUALEREX_VEDIO 805010 and CHANGE_PWD 905010 differ only in the leading digit.
     */
    public static final int PBPAGE_ID_SYS_SETTING = 805007;                                             //系统设置
    public static final int PBPAGE_ID_SYS_ADDRESS = 805008;   //程序地址
    public static final int PBPAGE_ID_QUALEREX_VEDIO = 805010;    //云视频
    public static final int PBPAGE_ID_JY_SETTING = 805006;                                              //交易设置
    public static final int PBPAGE_ID_JY_ACCOUT_BIND = 805004;                                          //我的账户中的账户绑定
    public static final int PBPAGE_ID_REGISTER = 805005;                                                //我的账户中的开户界面
    /**
     * The 9050xx values here are USER_CENTER 905002, MSG_CENTER 905003 and CHANGE_PWD 905010.
     */
    public static final int PBPAGE_ID_USER_CENTER = 905002;                                             //用户中心
    public static final int PBPAGE_ID_CHANGE_PWD = 905010;                                               // 我的改密界面
    /**
     * The news IDs 904001 to 904003 are in this list, while NEWS_LIST 904000 is declared
     * separately below.
     */
    public static final int PBPAGE_ID_NEWS_CJRL = 904001;                                                //财经日历
    public static final int PBPAGE_ID_NEWS_DETAIL = 904002;                                              //资讯详情
    public static final int PBPAGE_ID_NEWS_HOME = 904003;                                                 //资讯home
    public static final int PBPAGE_ID_MSG_CENTER = 905003;  // 资讯中心
    /**
     * MINE 805001 shares its last five digits with PBPAGE_ID_MINE_STATEBAR 705001.
     */
    public static final int PBPAGE_ID_MINE = 805001;

    /**
     * The value 904000 is the lowest of the 9040xx news IDs.
     */
    public static final int PBPAGE_ID_NEWS_LIST = 904000;
    /**业务其他*/
    public static final int PBPAGE_ID_YTZ_MANAGEMENT = 808000; // 云投资管理界面

    /**三方APP*/
    public static final int PBPAGE_ID_ThirdAPP = 809000;    // 三方APP
    /**
     * The third-party entries count up from the 809000 base, here 809001.
     */
    public static final int PBPAGE_ID_ThirdAPP_1 = 809001;    // 三方APP-1
    /**
     * This is the next third-party entry after 809001, and nothing else in the class uses the
     * 809xxx range.
     */
    public static final int PBPAGE_ID_ThirdAPP_2 = 809002;    // 三方APP-2

    /**理财*/
    public static final int PBPAGE_ID_LICAI = 906000;    //理财
    /**
     * 工具
     */
    public static final int PBPAGE_ID_TOOL = 909000;    //工具

    /**发现首页*/
    public static final int PBPAGE_ID_FAXIAN = 907000;
}
