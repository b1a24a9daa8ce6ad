/*
 * Central table of the codes that trading code compares and sends: market and exchange ids, order
 * and trade types, buy/sell flags of delivery records, settlement kinds, investor classes,
 * function and message numbers, and one-char condition and repayment types. Members are only
 * static fields, with no methods and no instance state, and are read directly through the class
 * name. Each group has its own Java type (String, int or char). Values are reused across groups,
 * so a code only has meaning together with the field it came from; '1', for example, is an
 * investor class, an option client type, a time condition and a volume condition.
 */
package com.galrero.uimanager.data.tools;

/**
 * The String, int and char finals here are compile-time constants and can label switch cases; the
 * investor and option client chars further down are not final, so they cannot.
 */
public class PbJYDefine
{
	// 新股市场定义----------------------------------
	public static final String NEW_STOCK_SH_A = "201"; // 上海A股新股申购
	/**
	 * These codes are Strings, so compare them with equals; they run "201" to "205", while the
	 * trade types below use "101" to "105".
	 */
	public static final String NEW_STOCK_SZ_A = "202"; // 深圳A股新股申购
	public static final String NEW_STOCK_SZ_B = "203"; // 深圳B股新股申购
	public static final String NEW_STOCK_SME = "204"; // 中小板
	public static final String NEW_STOCK_GEM = "205"; // 创业板

	// 港股正股市场定义------------------------------
	public static final String HK_STOCK_MARKET = "x"; // 港股正股

	// 订单类型定义----------------------------------
	public static final String ORDER_TYPE_NORMAL = "0"; // 普通订单
	/**
	 * Order types run as single-digit strings from "0" to "6"; "0" is also SETTLEMENT_DAILY, so an
	 * order type and a settlement kind cannot be told apart by value alone.
	 */
	public static final String ORDER_TYPE_SALES = "1"; // 销售交易业务
	public static final String ORDER_TYPE_STOP_LIMIT = "2"; // 限价止损
	public static final String ORDER_TYPE_EXERCISE = "3"; // 行权
	public static final String ORDER_TYPE_ABANDON = "4"; // 弃权
	public static final String ORDER_TYPE_COMBINATION = "5"; // 组合策略
	public static final String ORDER_TYPE_AVAILABLE_MARGIN = "6"; // 可用保证金
	// 交易所代码定义
    public static final String EXCHANGE_EMPTY = "";
	/**
	 * EXCHANGE_GOLD is a single letter, so a prefix test such as startsWith("G") would also match
	 * GT-S and GT-E; match exchange ids whole with equals.
	 */
	public static final String EXCHANGE_SHSE_A = "SHSE-A"; // 上海A股
	public static final String EXCHANGE_SZSE_A = "SZSE-A"; // 深圳A股
	public static final String EXCHANGE_SHSE_B = "SHSE-B"; // 上海B股
	public static final String EXCHANGE_SZSE_B = "SZSE-B"; // 深圳B股
	public static final String EXCHANGE_SHQQ_A = "SHQQ-A"; // 上海权证
	public static final String EXCHANGE_SZQQ_A = "SZQQ-A"; // 深圳权证
	public static final String EXCHANGE_BOCE = "BOCE"; // 虚拟交易所
	public static final String EXCHANGE_GOLD = "G"; // 黄金交易所
	public static final String EXCHANGE_SHFE = "SHFE"; // 上海商品期货
	public static final String EXCHANGE_CZCE = "CZCE"; // 郑州商品期货
	public static final String EXCHANGE_DCE = "DCE"; // 大连商品期货
	public static final String EXCHANGE_CFFEX = "CFFEX"; // 中金所
	public static final String EXCHANGE_GT_S = "GT-S"; // 恒生指数（相当于深圳A股）
	public static final String EXCHANGE_GT_E = "GT-E"; // 恒生指数（相当于上海A股）
	public static final String EXCHANGE_ZJSLC = "ZJSLC"; // 中金商品期货
	public static final String EXCHANGE_HXCE = "HXCE"; // 恒信商品期货
	public static final String EXCHANGE_WXBXG = "WXBXG"; // 美国股市(如黄金现货，也在此处)
	public static final String EXCHANGE_DFBXG = "DFBXG"; // 德国股市
	public static final String EXCHANGE_INE = "INE"; // 上海能源期货

	// 交易类型定义----------------------------------
	public static final String TRADE_TYPE_NORMAL_BUY = "101"; // (正股)普通买入
	/**
	 * Trade types are Strings while the delivery buy/sell flags below are ints, so moving from one
	 * to the other needs an explicit lookup, not a parse of the same digits.
	 */
	public static final String TRADE_TYPE_NORMAL_SELL = "102"; // (正股)普通卖出
	public static final String TRADE_TYPE_MARGIN_BUY = "103"; // (正股)融资买入
	public static final String TRADE_TYPE_SHORT_SELL = "104"; // (正股)融券卖空
	public static final String TRADE_TYPE_SUBSCRIBE = "105"; // (正股)申购
    /*
     * 交割单买卖标志
     */
	public static final int BS_FLAG_OUT_OF_RANGE = -1; // SKey().length超界时返回
	/**
	 * Flags take values from -1 to 29 with gaps, since nothing is defined for 8 or for 11 to 14;
	 * -1 lies below every real flag, so a test of flag >= 0 separates it from the rest.
	 */
	public static final int BS_FLAG_BUY = 0; // 买入 <--(正股)普通买入 <--(港股期权)买入 <--(期货)买入开仓
	public static final int BS_FLAG_SELL = 1; // 卖出 <--(正股)普通卖出
	public static final int BS_FLAG_BUY_TO_RETURN = 2; // 买券还券 <--(正股)融券卖空
	public static final int BS_FLAG_SELL_TO_REPAY = 3; // 卖券还款 <--(正股)融资买入
	public static final int BS_FLAG_HK_OPTION_SELL = 4; // <--(港股期权)卖出
	public static final int BS_FLAG_FUTURES_SELL_OPEN = 5; // <--(期货)卖出开仓
	public static final int BS_FLAG_HK_MARGIN_BUY = 6; // <--(港股)融资买入
	public static final int BS_FLAG_HK_SHORT_SELL = 7; // <--(港股)融券卖空
	public static final int BS_FLAG_HK_SUBSCRIBE = 9; // <--(港股股票)申购
	public static final int BS_FLAG_HK_ALLOTTED = 10; // <--(港股股票)中签
	/**
	 * From 15 to 26 each odd flag is a buy and each even flag a sell, but below 15 no such pattern
	 * holds (0 and 6 are buys, 4 and 5 are sells), so test flags by name, not by parity.
	 */
	public static final int BS_FLAG_FUTURES_BUY_CLOSE = 15; // <--(期货)买入平仓
	public static final int BS_FLAG_FUTURES_SELL_CLOSE = 16; // <--(期货)卖出平仓
	public static final int BS_FLAG_FUTURES_BUY_CLOSE_TODAY = 17; // <--(期货)买入平今仓
	public static final int BS_FLAG_FUTURES_SELL_CLOSE_TODAY = 18; // <--(期货)卖出平今仓
	public static final int BS_FLAG_FUTURES_BUY_CLOSE_YESTERDAY = 19; // <--(期货)买入平昨仓
	public static final int BS_FLAG_FUTURES_SELL_CLOSE_YESTERDAY = 20; // <--(期货)卖出平昨仓
	public static final int BS_FLAG_EFP_BUY = 21; // <--(期货)期转现买入
	public static final int BS_FLAG_EFP_SELL = 22; // <--(期货)期转现卖出 
	// <--(融资融券-融资买入)普通买入（账户类型124）
	public static final int BS_FLAG_CREDIT_MARGIN_BUY = 23;
	// <--(融资融券-融券卖出)普通卖出（账户类型124）
	public static final int BS_FLAG_CREDIT_SHORT_SELL = 24;
	// <--(融资融券-融资买入)担保品买入（账户类型124，资金操作）
	public static final int BS_FLAG_CREDIT_COLLATERAL_BUY = 25;
	// <--(融资融券-融券卖出)担保品卖出（账户类型124，资金操作）
	public static final int BS_FLAG_CREDIT_COLLATERAL_SELL = 26;
	// <--(融资融券-现金偿还)（账户类型124，资金操作）
	public static final int BS_FLAG_CREDIT_CASH_REPAY = 27;
	// <--(融资融券-现券偿还)（账户类型124，担保品）
	public static final int BS_FLAG_CREDIT_STOCK_REPAY = 28;
	// <--(融资融券-直接还款)（账户类型124）
	public static final int BS_FLAG_CREDIT_DIRECT_REPAY = 29;

	public static final int SWITCH_OFF = 0;
	public static final int SWITCH_ON = 1;
	// <--表示是假合约
	public static final String FAKE_CONTRACT_FLAG = "a";

	// 结算单据类型的定义 begin
	// <--(期货)普通客户日结算单
	public static final String SETTLEMENT_DAILY = "0";
	// <--(期货)普通客户交割结算单
	public static final String SETTLEMENT_DELIVERY = "C";
	// <--(期货)组合保证金客户日结算单
	public static final String SETTLEMENT_PORTFOLIO_MARGIN_DAILY = "P";

	// 结算单据类型的定义 end

    /*
     * 资产分类的代码
     */
	// <--专业投资者（证券）
	public static char investorProfessionalStock = '1';
	// <--完全专业投资者（证券）
	public static char investorFullyProfessionalStock = '2';
	// <--普通投资者（证券）
	public static char investorOrdinaryStock = '3';
	// <--机构专用（证券）
	public static char investorInstitutionStock = '4';
	// <--专业投资者（期权）
	public static char investorProfessionalOption = '5';
	// <--完全专业投资者（期权）
	public static char investorFullyProfessionalOption = '6';
	/*
	 * 期权投资者类型
	 */
	public static char optionPersonalClient = '1'; // 期权--个人客户
	/**
	 * The option client types reuse '1' to '3', the same chars as the first three investor classes
	 * above, and like those classes these fields are not final: any assignment changes the value
	 * every reader sees.
	 */
	public static char optionInstitutionClient = '2'; // 期权--单位客户
	public static char optionCadreClient = '3'; // 期权--领导干部

	public static final int COMPLIANCE_LINE_SH_A = 0; // 合规线--沪A
	public static final int COMPLIANCE_LINE_SZ_A = 1; // 合规线--深A
	/**
	 * Function numbers from here on are ints in the 6000 range and are not kept in numeric order
	 * (6026, 6080 and 6032 appear after larger codes), so check the whole block for a value before
	 * adding a new one.
	 */
	public static final int FUNC_SH_BOND = 6011; // 上海债券
	public static final int FUNC_SH_REPO = 6012; // 上海回购
	public static final int FUNC_SZ_BOND = 6013; // 深圳债券
	public static final int FUNC_SZ_REPO = 6014; // 深圳回购
	public static final int FUNC_B_SHARE = 6018; // B股
	public static final int FUNC_OTHER_MARKET = 6019; // 未知
	public static final int FUNC_SME_BOARD = 6021; // 中小企业板
	public static final int FUNC_GEM_BOARD = 6022; // 创业板
	public static final int FUNC_SH_B = 6023; // 沪Ｂ
	public static final int FUNC_B_SHARE_TRANSFER = 6040; // Ｂ股转账
	public static final int FUNC_WARRANT_TRADE = 6044; // 权证交易
	public static final int FUNC_MIXED_TO_SECURITIES = 6052; // 混合资产转证券
	public static final int FUNC_MIXED_TO_FUTURES = 6053; // 混合资产转期货
	public static final int FUNC_MIXED_FUTURES_TRANSFER = 6071; // 混合资产期货转账
	public static final int FUNC_MIXED_FUTURES_TO_FUNDS = 6072; // 混合期货转资金
	public static final int FUNC_MIXED_SECURITIES_TO_FUNDS = 6075; // 混合证券转资金
	public static final int FUNC_SZ_B = 6026; // 深圳Ｂ股
	public static final int FUNC_DIVIDEND = 6091; // 证券分红派息
	public static final int FUNC_EXERCISE_SETTLEMENT = 6093; // 投资者行权交收
	public static final int FUNC_HK_REGISTER_IN = 6100; // 港股正股注册转入
	public static final int FUNC_HK_FEE_TRANSFER = 6101; // 港股正股手续费转帐
	public static final int FUNC_HK_MARGIN_BUY = 6102; // 港股正股融资买入
	public static final int FUNC_HK_SELL_TO_REPAY = 6103; // 港股正股卖券还款
	public static final int FUNC_HK_STAMP_DUTY_TRANSFER = 6104; // 港股正股印花税转帐
	public static final int FUNC_HK_SHORT_SELL = 6105; // 港股正股融券卖出
	public static final int FUNC_HK_BUY_TO_RETURN = 6106; // 港股正股买券还券
	public static final int FUNC_HK_INTEREST_TRANSFER = 6107; // 港股正股利息转帐
	public static final int FUNC_HK_DIVIDEND_TRANSFER = 6108; // 港股正股红利转帐
	public static final int FUNC_HK_OPTION_DIVIDEND_TRANSFER = 6109; // 港股正股期权分红转帐
	public static final int FUNC_HK_RIGHTS_ISSUE_IN = 6110; // 港股正股配股转入
	public static final int FUNC_CONTRACT_DECLARE = 6200; // 合约申报
	public static final int FUNC_DECLARE_SPLIT = 6201; // 申报拆单
	// 期货反交易
	public static final int FUNC_FUTURES_REVERSE_TRADE = 6202;
	// 申报撤单
	public static final int FUNC_DECLARE_CANCEL = 6203;
	// 合约申报失败
	public static final int FUNC_CONTRACT_DECLARE_FAILED = 6205;
	/**
	 * The 64xx block continues with STOCK_OPTION_EXERCISE = 6406 further down, after some of the
	 * 20000-range codes.
	 */
	public static final int FUNC_T1_WARRANT_BUY = 6403; // 隔日权证买入
	public static final int FUNC_T1_WARRANT_SELL = 6404; // 隔日权证卖出
	public static final int FUNC_HK_OPTION_EXERCISE = 6405; // 港股期权行权
	public static final int FUNC_WITHDRAW = 6080; // 出金
	public static final int FUNC_DEPOSIT = 6081; // 入金
	public static final int TRADE_LOGIN_REQUEST = 7000; // 请求委托交易登陆
	public static final int TRADE_LOGIN_RESPONSE = 7001; // 委托交易登陆应答
	public static final int ACCOUNT_INFO_REQUEST = 7004; // 请求委托交易账户基本信息
	public static final int ASSET_INFO_RESPONSE = 7005; // 请求资产信息返回
	public static final int ORDER_NUMBER_RESPONSE = 7006; // 请求单号组返回
	public static final int ORDER_CANCEL_RESPONSE = 7007; // 下单/撤单返回
	public static final int QUERY_RESPONSE = 7009; // 查询返回
	public static final int CONTRACT_INFO_RESPONSE = 7100; // 查询合约信息返回
	public static final int TRADE_LOGOUT = 7103; // 委托交易登出
	public static final int CHANGE_PASSWORD_RESPONSE = 7104; // 修改密码返回
	public static final int SET_SIGN_PASSWORD = 7105; // 设置签名密码
	public static final int OTP_AUTH_RESPONSE = 7106; // OTP认证返回
	public static final int BIND_DEVICE_AUTH = 7107; // 绑定移动设备认证
	public static final int DEVICE_AUTH = 7108; // 移动设备认证
	/**
	 * 以上为委托通信定义
	 * 以下为企业资质、股东身份电子校验
	 */
	public static final int SHAREHOLDER_VERIFY_REQUEST = 9012; // 请求校验股东身份
	/**
	 * Requests and replies are not numbered in pairs: the qualification request is 9126 while its
	 * reply is 9112, and the shareholder check request is 9012 while its reply is 9111.
	 */
	public static final int QUALIFICATION_REQUEST = 9126; // 请求企业资质
	public static final int SHAREHOLDER_VERIFY_RESPONSE = 9111; // 股东身份校验信息返回
	public static final int QUALIFICATION_RESPONSE = 9112; // 企业资质信息返回
	/**
	 * 以下为沪通通报单定义
	 */
	public static final int NOTICE_INFO_REQUEST = 9113; // 请求通报单信息
	/**
	 * From 9113 to 9116 odd numbers are requests and even numbers replies; 9117 and 9118 are
	 * further replies and 9124 stands apart.
	 */
	public static final int NOTICE_INFO_RESPONSE = 9114; // 通报单信息返回
	public static final int NOTICE_OPERATION_REQUEST = 9115; // 请求通报单操作结果
	public static final int NOTICE_OPERATION_RESPONSE = 9116; // 通报单操作结果返回
	public static final int NOTICE_AUDIT_RESPONSE = 9117; // 通报单审核返回
	public static final int HK_CONNECT_PERMISSION_RESPONSE = 9118; // 深港通权限查询返回
	public static final int CREDIT_NOTICE = 9124; // 信用证券通报单
	/**
	 * 以上为企业资质、股东身份电子校验
	 * 以下为手机客户端自动交易
	 */
	public static final int SET_TRADE_PASSWORD_RESPONSE = 56013; // 设置交易密码返回
	/**
	 * 56014 is also OPTIONAL_PERMISSION_LIST_REQUEST and the next line's 56019 is also
	 * AUTO_TRADE_PERMISSION_LIST_RESPONSE, so a received 56014 or 56019 must be told apart by
	 * something other than its number.
	 */
	public static final int CHANGE_TRADE_PASSWORD_RESPONSE = 56014; // 修改交易密码返回
	public static final int QUERY_NEED_TRADE_PASSWORD = 56019; // 查询是否需要设置交易密码
	public static final int SIGN_RESULT_NOTIFY = 56002;// 通知客户签名结果
	public static final int SIGN_REMINDER = 56003;// 客户需要签名提醒
	public static final int AGREEMENT_REQUEST = 56004;// 请求协议
	public static final int AGREEMENT_RESPONSE = 56005;// 请求协议返回
	public static final int SIGN_AGREEMENT = 56006;// 签名协议
	public static final int GEM_OPEN_RESPONSE = 56103;// 开通创业板交易请求返回
	/**
	 * 终端-对运营系统定义
	 */
	public static final int OPTIONAL_PERMISSION_LIST_REQUEST = 56014;// 可选权限列表请求
	/**
	 * Because this and the line above equal QUERY_NEED_TRADE_PASSWORD and
	 * CHANGE_TRADE_PASSWORD_RESPONSE, only one name of each pair can appear as a case label in one
	 * switch.
	 */
	public static final int AUTO_TRADE_PERMISSION_LIST_RESPONSE = 56019;// 自动交易权限列表返回
	/**
	 * The 2000x codes that follow continue through the participant and repo blocks below up to
	 * 20011, skipping 20002 and 20003 and using no value twice.
	 */
	public static final int ADD_DEVICE_RESPONSE = 10000;// 添加移动设备返回
	public static final int DCE_LARGE_CLOSE_APPLY = 20001;// 大商所大额平仓申请
	public static final int COMPLIANCE_INDEX_QUERY = 20004;// 合规性指标查询
	public static final int CONTACT_LIST_MAINTAIN_APPLY = 20005;// 自然人可联系客户名单维护申请
	public static final int GEM_OPEN_REQUEST = 20006;// 开通创业板交易请求
	public static final int STOCK_OPTION_EXERCISE = 6406;// 个股期权行权
	public static final int STOCK_IN_OUT = 6032; // 股票出入库
	/**
	 * 参与人高级功能
	 */
	public static final int ACCOUNT_B_SIGN_SETTING = 20007;// 账户B的签名信息设置（参与人使用）
	public static final int PROVIDER_PERMISSION_CHANGE = 20008;// 服务商权限变更（参与人使用）
	public static final int APP_ONLINE_PERMISSION_CHANGE = 20009;// APP在线权限变更（参与人使用）
	/**
	 * 沪通标准券质押
	 */
	public static final int STANDARD_BOND_PLEDGE_REQUEST = 9133;// 请求沪通标准券质押
	public static final int STANDARD_BOND_PLEDGE_RESPONSE = 9134; // 沪通标准券质押返回
	public static final int ALL_STANDARD_BOND_PLEDGE_REQUEST = 9135;// 请求沪通所有标准券质押信息
	public static final int FORCED_REPO_TRADE = 20010;// 强制回购交易
	public static final int EARLY_REPO_TRADE = 20011;// 提前回购交易
	// 委托有效期类型(时间条件)与成交量类型(数量条件)
	public static final char TIME_CONDITION_IOC = '1'; // 立即完成，否则撤销
	/**
	 * Time and volume conditions use the same chars, '1' and '3', so a char is only decoded
	 * correctly against the field it was read from; neither group defines '2'.
	 */
	public static final char TIME_CONDITION_GFD = '3'; // 当日有效
	public static final char VOLUME_CONDITION_ANY = '1'; // 任何数量
	public static final char VOLUME_CONDITION_ALL = '3'; // 全部数量
	// 信用融资-现金偿还类型
	public static final char CREDIT_CASH_REPAY_TYPE = '1';
	// 信用融资-现券偿还类型
	public static final char CREDIT_STOCK_REPAY_TYPE = '2';
	// 信用融资-直接还款类型
	public static final char CREDIT_DIRECT_REPAY_TYPE = '3';
	// 信用融资-现金偿还简称
	public static final char CREDIT_CASH_REPAY_ABBR = '4';
	// 信用融资-现券偿还简称
	public static final char CREDIT_STOCK_REPAY_ABBR = '5';
	// 信用融资-直接还款简称
	public static final char CREDIT_DIRECT_REPAY_ABBR = '6';
	// 信用融资-含息费用简称
	public static final char CREDIT_FEE_WITH_INTEREST_ABBR = '7';
	// 信用融资-利息简称
	public static final char CREDIT_INTEREST_ABBR = '8';
	// special 信用融资-现金偿还类型
	public static final char SPECIAL_CREDIT_CASH_REPAY_TYPE = '9';
	// special 信用融资-现券偿还类型
	public static final char SPECIAL_CREDIT_STOCK_REPAY_TYPE = 'A';
	// special 信用融资-直接还款类型
	public static final char SPECIAL_CREDIT_DIRECT_REPAY_TYPE = 'B';
	// special 信用融资-直接还款简称
	public static final char SPECIAL_CREDIT_DIRECT_REPAY_ABBR = 'C';
	// special 信用融资-利息简称
	public static final char SPECIAL_CREDIT_INTEREST_ABBR = 'D';
	/**
	 * 可充值资产类型名称(SKey2)
	 */
	public static final char RECHARGE_ASSET_TYPE_E = 'E';
	/**
	 * The recharge asset chars 'E' to 'G' continue after 'D', the last special credit repayment
	 * char, so none of them equals a credit repayment value.
	 */
	public static final char RECHARGE_ASSET_TYPE_F = 'F';
	public static final char RECHARGE_ASSET_TYPE_G = 'G';
	public static final String optionRiskDisclosureName = "PbOptionRiskDisclosure";
}
