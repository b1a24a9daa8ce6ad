/*
 * Holds the option screen's filter choices (expiry period, contract level, activity, price-change
 * rate) with the contract they apply to, as a Serializable value.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * 期权页面各筛选类型:到期时间 、 合约等级 、 交易活跃度 、 涨跌幅 时的默认值设置
 */
public class PbOptionFilterCondition implements Serializable {

	//到期时间、合约等级、交易活跃度，可以选择全部合约，全部合约时的代码为ALL
	public static final String SCREEN_ALL_STOCK_CODE = "All";
	//到期时间
	public short FilterPeriod;
	//合约等级
	public short LeverId;
	//交易活跃度
	public short Vitality;
	//涨跌幅
	public float ZDF;

	//筛选条件对应的名称
	public String ContractName;

	//筛选条件对应的合约市场
	public short MarketID;
	//筛选条件对应的合约代码
	public String ContractID;

	/**
	 * Serialization version id; a serialized form reads back only into a class declaring the same
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	public float getZDF() {
		return ZDF;
	}
	public void setZDF(float zDF) {
		ZDF = zDF;
	}
	public String getContractName() {
		return ContractName;
	}
	public void setContractName(String contractName) {
		ContractName = contractName;
	}
	/**
	 * The short filter fields are returned widened to int but set as short.
	 */
	public int getFilterPeriod() {
		return FilterPeriod;
	}
	public void setFilterPeriod(short filterPeriod) {
		FilterPeriod = filterPeriod;
	}
	public int getLeverId() {
		return LeverId;
	}
	public void setLeverId(short leverId) {
		LeverId = leverId;
	}
	public int getVitality() {
		return Vitality;
	}
	public void setVitality(short vitality) {
		Vitality = vitality;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getContractID() {
		return ContractID;
	}
	public void setContractID(String contractID) {
		ContractID = contractID;
	}
	/**
	 * Unlike the other short getters, this one returns the market id as a short.
	 */
	public short getMarketID() {
		return MarketID;
	}
	public void setMarketID(short marketID) {
		MarketID = marketID;
	}

	public static String getScreenAllStockCode() {
		return SCREEN_ALL_STOCK_CODE;
	}

	/**
	 * The output is labelled ScreenCondition rather than with the class name.
	 */
	@Override
	public String toString() {
		return "ScreenCondition [ContractName=" + ContractName
				+ ", ContractID=" + ContractID + ", marketId=" + MarketID
				+ ", FilterPeriod=" + FilterPeriod + ", leverId=" + LeverId
				+ ", vitality=" + Vitality + ", zdf=" + ZDF + "]";
	}

}
