/*
 * Fixed keys for list refresh packets: three String names for the left list, and ints for
 * right-list keys, left-list items and fund fields. Every member is a static final constant, with
 * no behavior.
 */
package com.galrero.uimanager.data.tools;

public class PbKeyDefine
{

	// 左列表刷新包关键字

	public static final String marketKey = "Market";

	/**
	 * These keys are Strings, so callers compare them with equals rather than ==.
	 */
	public static final String marketAndGroupKey = "MarketAndGroup";

	public static final String marketAndCodeKey = "MarketAndCode";

	// 右列表刷新包关键字
	public static final int RIGHT_LIST_KEY_806 = 806;
	/**
	 * Each int name repeats its value, so name and value must change together; right-list keys run
	 * 806 to 847 with unused numbers at 812 to 814, 821, 826 to 830, 832 to 835 and 839.
	 */
	public static final int RIGHT_LIST_KEY_807 = 807;
	public static final int RIGHT_LIST_KEY_808 = 808;
	public static final int RIGHT_LIST_KEY_809 = 809;
	public static final int RIGHT_LIST_KEY_810 = 810;
	public static final int RIGHT_LIST_KEY_811 = 811;
	public static final int RIGHT_LIST_KEY_815 = 815;
	public static final int RIGHT_LIST_KEY_816 = 816;
	public static final int RIGHT_LIST_KEY_817 = 817;
	public static final int RIGHT_LIST_KEY_818 = 818;
	public static final int RIGHT_LIST_KEY_819 = 819;
	public static final int RIGHT_LIST_KEY_820 = 820;
	public static final int RIGHT_LIST_KEY_822 = 822;
	public static final int RIGHT_LIST_KEY_823 = 823;
	public static final int RIGHT_LIST_KEY_824 = 824;
	public static final int RIGHT_LIST_KEY_825 = 825;
	public static final int RIGHT_LIST_KEY_831 = 831;
	public static final int RIGHT_LIST_KEY_836 = 836;
	public static final int RIGHT_LIST_KEY_837 = 837;
	public static final int RIGHT_LIST_KEY_838 = 838;
	public static final int RIGHT_LIST_KEY_840 = 840;

	public static final int RIGHT_LIST_KEY_841 = 841;
	public static final int RIGHT_LIST_KEY_842 = 842;
	public static final int RIGHT_LIST_KEY_843 = 843;
	public static final int RIGHT_LIST_KEY_844 = 844;
	public static final int RIGHT_LIST_KEY_845 = 845;
	public static final int RIGHT_LIST_KEY_846 = 846;
	public static final int RIGHT_LIST_KEY_847 = 847;

	// 左列表刷新包项
	public static final int LEFT_LIST_ITEM_600 = 600;
	/**
	 * Left-list items span 600 to 619 and skip 606 and 609.
	 */
	public static final int LEFT_LIST_ITEM_601 = 601;
	public static final int LEFT_LIST_ITEM_602 = 602;
	public static final int LEFT_LIST_ITEM_603 = 603;
	public static final int LEFT_LIST_ITEM_604 = 604;
	public static final int LEFT_LIST_ITEM_605 = 605;

	public static final int LEFT_LIST_ITEM_607 = 607;
	public static final int LEFT_LIST_ITEM_608 = 608;
	public static final int LEFT_LIST_ITEM_610 = 610;
	public static final int LEFT_LIST_ITEM_611 = 611;
	public static final int LEFT_LIST_ITEM_612 = 612;
	public static final int LEFT_LIST_ITEM_613 = 613;
	public static final int LEFT_LIST_ITEM_614 = 614;
	public static final int LEFT_LIST_ITEM_615 = 615;
	public static final int LEFT_LIST_ITEM_616 = 616;
	public static final int LEFT_LIST_ITEM_617 = 617;
	public static final int LEFT_LIST_ITEM_618 = 618;
	/**
	 * The fund keys below, 801 to 805, sit just under the first right-list key 806, so both sets
	 * share one numeric space without overlap.
	 */
	public static final int LEFT_LIST_ITEM_619 = 619;
	// /////////////////////////////////////资金相关////////////////////////////////////////////
	/** 延迟<key> */
	public static final int FUND_DELAY = 801;
	/** 资金账号<key> */
	public static final int FUND_ACCOUNT = 802;
	/** 业务名称<key> */
	public static final int FUND_BUSINESS_NAME = 803;
	/** 委托序号<key> */
	public static final int FUND_ORDER_SEQUENCE = 804;
	/** 业务标志<key> */
	public static final int FUND_BUSINESS_FLAG = 805;

}
