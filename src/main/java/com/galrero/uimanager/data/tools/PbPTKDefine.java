/*
 * One-character codes for composite packets: category and subclass letters, then per-group codes
 * for expressions, functions, history-data themes, sort modes, operators, padding marks and
 * function kinds. The class holds only static final fields and no methods. The same char is reused
 * from group to group: '0' is JSON_PACKAGE, EXPR_VALUE, FILTER_CONDITION, PAD_0 and
 * FUNC_NUMERIC_ARGS_ONLY, and 'B' is both FUNC_CALCULATION and FUNC_ORDER_CHECK. A code is
 * therefore read only against the group of the field that carries it, and one switch cannot hold
 * cases from two groups that share a char.
 */
package com.galrero.uimanager.data.tools;

/**
 * Char literals here are compile-time constants usable as switch case labels; className below is
 * the one member that is not.
 */
public class PbPTKDefine
{
	// 用以生成复合包时的大类别
	public static final char COMPOSITE_CATEGORY = 'C';
	// /////////////////////////////////////元素子类///////////////////////////////////////////

	public static final char ELEMENT_SUBCLASS_D = 'D';

	/**
	 * Uppercase 'C', 'D' and 'E' mark the category and element subclasses, while lowercase 'a' to
	 * 'j' mark the keyword subclass and its parts, so case separates the two sets; 'a' and 'e'
	 * recur later as CUSTOM_SORT, INDICATOR and PAD_E.
	 */
	public static final char ELEMENT_SUBCLASS_E = 'E';
	/**
	 * getSimpleName() yields "PbPTKDefine" once, when the class is initialized; as a method result
	 * rather than a literal it is not a compile-time constant, so it cannot label a switch case,
	 * and reading it triggers class initialization.
	 */
	public static final String className = PbPTKDefine.class.getSimpleName();

	// ////////////////////////////////////关键字子类/////////////////////////////////////
	public static final char KEYWORD_SUBCLASS = 'a';
	// ///////////表达式//////////////////////
	// 用以表示表达式含义
	public static final char EXPRESSION_MEANING = 'b';
	// 用以表示表达式内容
	public static final char EXPRESSION_CONTENT = 'c';
	// ///////////函数////////////////////
	// 用以表示函数含义
	public static final char FUNCTION_MEANING = 'd';
	// 用以表示函数内容
	public static final char FUNCTION_CONTENT = 'e';
	// ///////////字符串////////////////////////
	// 用以表示字符串含义
	public static final char STRING_MEANING = 'f';
	// 用以表示字符串内容
	public static final char STRING_CONTENT = 'g';

	// 用以表示字符串
	public static final char STRING_TYPE = 'h';
	// ///////////历史数据////////////////////////
	// 用以表示操作符
	public static final char OPERATOR = 'i';
	// 用以表示多空趋势
	public static final char LONG_SHORT_TREND = 'j';

	// //////////////////////////////////////////////////////复合类型数据/////////////////////////////////////////
	/**
	 * Json包 <带复合关键字>,这个号是拓展包首字节的拓展关键字与拓展包。
	 */
	public static final char JSON_PACKAGE = '0';

	/**
	 * 表<带复合关键字>
	 */
	public static final char TABLE = '1';
	// //////////////////////////////////////////////////表达式/////////////////////////////////////////
	/**
	 * 数值
	 */
	public static final char EXPR_VALUE = '0';
	/**
	 * 变量(如： ？？/ABC等)
	 */
	public static final char EXPR_VARIABLE = '1';
	/**
	 * 存储符号
	 */
	public static final char EXPR_STORAGE_SYMBOL = '2';
	/**
	 * 计算表达式
	 */
	public static final char EXPR_CALCULATION = '3';
	// //////////////////////////////////////////////////函数/////////////////////////////////////////
	/**
	 * 内置函数
	 */
	public static final char FUNC_BUILT_IN = '9';
	/**
	 * 计算函数
	 */
	public static final char FUNC_CALCULATION = 'B';
	// //////////////////////////////////////////////////历史数据/////////////////////////////////////////
	/**
	 * 条件筛选
	 */
	public static final char FILTER_CONDITION = '0';
	/**
	 * 排序筛选
	 */
	public static final char FILTER_SORT = '1';
	/**
	 * 自定义排序
	 */
	public static final char CUSTOM_SORT = 'a';
	/**
	 * 精选股票
	 */
	public static final char SELECTED_STOCKS = 'b';
	/**
	 * 自选股
	 */
	public static final char SELF_SELECTED_STOCKS = 'c';
	/**
	 * 大盘
	 */
	public static final char MARKET_INDEX = 'd';
	/**
	 * 指标
	 */
	public static final char INDICATOR = 'e';
	/**
	 * 预警线
	 */
	public static final char ALERT_LINE = 'f';
	/**
	 * 持仓
	 */
	public static final char POSITION = 'o';
	/**
	 * 历史委托
	 */
	public static final char HISTORY_ORDER = 'p';
	/**
	 * 成交回报
	 */
	public static final char TRADE_REPORT = 'q';
	/**
	 * 分红
	 */
	public static final char DIVIDEND = 'r';
	/**
	 * 自动操作
	 */
	public static final char AUTO_OPERATION = 's';
	/**
	 * 流水(资金流水)
	 */
	public static final char FUND_FLOW = 't';
	/**
	 * 选股方案
	 */
	public static final char STOCK_SELECTION_PLAN = 'u';
	/**
	 * 交割单
	 */
	public static final char DELIVERY_ORDER = 'v';
	/**
	 * 账户
	 */
	public static final char ACCOUNT = 'w';
	// //////////////////////////////////////////////////排序条件/////////////////////////////////////////
	/**
	 * 升序排序
	 */
	public static final char SORT_ASCENDING = '1';
	/**
	 * 降序排序
	 */
	public static final char SORT_DESCENDING = '2';
	/**
	 * 不排序
	 */
	public static final char SORT_NONE = '3';
	/**
	 * 特殊排序
	 */
	public static final char SORT_SPECIAL = '4';
	// //////////////////////////////////////////////////////表达式符号///////////////////////////////////////////
	/**
	 * 加法运算符
	 */
	public static final char OPERATOR_ADD = '1';
	/**
	 * 减法运算符
	 */
	public static final char OPERATOR_SUBTRACT = '2';
	/**
	 * 乘法运算符
	 */
	public static final char OPERATOR_MULTIPLY = '3';
	// //////////////////////////////////////////////////////符号补集///////////////////////////////////////////
	/**
	 * 0补位
	 */
	public static final char PAD_0 = '0';
	/**
	 * 1补位
	 */
	public static final char PAD_1 = '1';
	/**
	 * 2补位
	 */
	public static final char PAD_2 = '2';
	/**
	 * 3补位
	 */
	public static final char PAD_3 = '3';
	/**
	 * 4补位
	 */
	public static final char PAD_4 = '4';
	/**
	 * 5补位
	 */
	public static final char PAD_5 = '5';
	/**
	 * 6补位
	 */
	public static final char PAD_6 = '6';
	/**
	 * 7补位
	 */
	public static final char PAD_7 = '7';
	/**
	 * 8补位
	 */
	public static final char PAD_8 = '8';
	/**
	 * e补位
	 */
	public static final char PAD_E = 'e';
	/**
	 * h补位
	 */
	public static final char PAD_H = 'h';
	/**
	 * p补位
	 */
	public static final char PAD_P = 'p';
	/**
	 * x补位
	 */
	public static final char PAD_X = 'x';

	// //////////////////////////////////////////////////////函数///////////////////////////////////////////
	/**
	 * 此类型函数仅接受数值类型参数
	 */
	public static final char FUNC_NUMERIC_ARGS_ONLY = '0';
	/**
	 * 此类型函数不接受参数
	 */
	public static final char FUNC_NO_ARGS = '1';
	/**
	 * 超级条件选股
	 */
	public static final char FUNC_SUPER_CONDITION_SELECT = '2';
	/**
	 * 将一个交易系统扩展函数应用在一个指定周期上
	 */
	public static final char FUNC_APPLY_PERIOD = '3';
	/**
	 * 指示使用的标示符
	 */
	public static final char FUNC_INDICATOR_SYMBOL = '4';
	/**
	 * 此类型函数不接受参数但接受字符参数
	 */
	public static final char FUNC_CHAR_ARGS_ONLY = '5';
	/**
	 * 确定给定类型的某函数是否可用
	 */
	public static final char FUNC_AVAILABILITY_CHECK = '6';
	/**
	 * 用来描述预警类型和指标等编辑类的子编辑区的可用性信息
	 */
	public static final char FUNC_EDIT_AREA_AVAILABILITY = '7';
	/**
	 * 用来描述根据不同数据源、不同主题实现不同业务处理的可用性信息
	 */
	public static final char FUNC_BUSINESS_AVAILABILITY = '8';
	/**
	 * 用来描述 根据不同数据源、不同主题判断某一元素是否可用。
	 */
	public static final char FUNC_ELEMENT_AVAILABILITY = '9';
	/**
	 * 开启执行判断背离函数
	 */
	public static final char FUNC_DIVERGENCE_CHECK = 'A';
	/**
	 * 报单检测函数
	 */
	public static final char FUNC_ORDER_CHECK = 'B';
}
