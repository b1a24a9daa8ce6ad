/*
 * Holds the contract list and group codes of a single market, set by setCodeTableMarketID(). Every
 * add, modify, remove, CRC and lookup method first compares the market id it is given with
 * MarketID. Entries from other markets are skipped or get null or 0. add() enforces the MaxNumber
 * cap, and modify() falls back to add() when no contract matches. getCRC() returns a stored CRC,
 * while getCRC_Calc() sums the items' ContractCRC values.
 */
package com.galrero.hqunit;

import com.galrero.commutils.fileutils.PbLog;

import java.util.ArrayList;

public class PbNameTable {

	public static final int MAX_SAVE_MARKET_COUNT = 100;
	
	/**
	 * Until a market is set, only items whose MarketID is -1 are accepted.
	 */
	public short MarketID = -1;
	public int UpdateDate = 0;
	public int UpdateTime = 0;
	public int NameTableCRC = -1;
	public short NameTableUpdate = -1;

	/**
	 * The default is 0, so every add for the matching market fails until a cap is assigned.
	 */
	public int MaxNumber;
	public ArrayList<PbNameTableItem> mCodeTableList;
	public ArrayList<String> mGroupList;
	
	public PbNameTable()
	{
		mCodeTableList = new ArrayList<PbNameTableItem>();
		mGroupList = new ArrayList<String>();
	}
	
	/**
	 * Returns true for an item from another market even though nothing is stored. Returns false
	 * only when the cap is reached.
	 */
	public boolean add(PbNameTableItem data) {
		// 只保留本市场的数据，其他市场的数据直接忽略
		if(this.MarketID == data.MarketID)
		{
			if (mCodeTableList.size() >= MaxNumber)
			{
				PbLog.e("ERROR: mCodeTableList.size() >= " + MaxNumber);
				return false;
			}
			else
			{
				mCodeTableList.add(data);
			}
		}
		return true;
	}

	/**
	 * Duplicates are detected case-insensitively by a linear scan, so "ab" is dropped when "AB" is
	 * already present. Null is ignored.
	 */
	public void addGroup(String GroupCode)
	{
		if (GroupCode == null)
		return;

		if(mGroupList == null){
		mGroupList = new ArrayList<String>();
		}
		final int listCount = mGroupList.size();
		for (int item = 0; item < listCount; item++)
		{
			String code = mGroupList.get(item);
			if (code.equalsIgnoreCase(GroupCode)) return;
		}
		mGroupList.add(GroupCode);
	}

	public boolean clearCodeTable() {
		UpdateDate = 0;
		UpdateTime = 0;
		mCodeTableList.clear();
		return true;
	}

	
	public int getCRC(int marketid) {
		if (this.MarketID == marketid) {
			return NameTableCRC;
		}

		return 0;
	}

	/**
	 * Returns the sum modulo 65536. For example, ContractCRC values 40000 and 30000 give 70000 %
	 * 65536 = 4464. A negative int sum would yield a negative remainder.
	 */
	public int getCRC_Calc(int marketid) {
		int wSum = 0;
		if (this.MarketID == marketid) {
			for (int item = 0; item < mCodeTableList.size(); item++) {
				wSum += mCodeTableList.get(item).ContractCRC;
			}
			return wSum % 65536;
		}
		return 0;
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes alter the table.
	 */
	public ArrayList<PbNameTableItem> getData(int marketid) {
		if (this.MarketID == marketid) {
			return mCodeTableList;
		}
		return null;
	}

	/**
	 * A trailing '*' means a case-sensitive prefix match that returns every hit, so "IF*" matches
	 * "IF2409". Without '*' the match ignores case and stops at the first hit. A null code throws.
	 */
	public ArrayList<PbNameTableItem> getDataByCode(int market, String code) {
		if (this.MarketID == market) {
			ArrayList<PbNameTableItem> pbNameTable = new ArrayList<PbNameTableItem>();
			boolean isFuzzysearch = false;
			if (code.endsWith("*")) {
				isFuzzysearch = true;
				code = code.substring(0, code.length() - 1);
			}

			for (int item = 0; item < mCodeTableList.size(); item++) {
				PbNameTableItem itemData = mCodeTableList.get(item);
				if (isFuzzysearch == true) {
					if (itemData.MarketID == market && itemData.ContractID.startsWith(code)) {
						pbNameTable.add(itemData);
					}
				} else {
					if (itemData.MarketID == market && itemData.ContractID.equalsIgnoreCase(code)) {
						pbNameTable.add(itemData);
						break;
					}
				}
			}
			return pbNameTable;
		}
		return null;
	}

	/**
	 * Group matching is case-sensitive. The result is an empty list for an unknown group and null
	 * for another market.
	 */
	public ArrayList<PbNameTableItem> getDataByGroup(int market, String group)
	{
		ArrayList<PbNameTableItem> pbNameTable = null;
		if (this.MarketID == market)
		{
			pbNameTable = new ArrayList<PbNameTableItem>();
			for (int item = 0; item < mCodeTableList.size(); item++)
			{
				PbNameTableItem data = mCodeTableList.get(item);
				if (data.MarketID == market
						&& data.GroupCode.equals(group))
				{
					pbNameTable.add(data);
				}
			}
		}
		return pbNameTable;
	}

	public ArrayList<String> getGroupList()
	{
		return mGroupList;
	}
	
	public PbNameTableItem getItemData(int index) {
		if (index >= 0 && index < mCodeTableList.size()) {
			return mCodeTableList.get(index);
		}

		return null;
	}

	/**
	 * This lookup does not check this.MarketID and compares codes case-sensitively, unlike
	 * modify() and remove(). A match is copied into the caller's object.
	 */
	public boolean getItemData(PbNameTableItem data, int market, String code) {
		boolean result = false;
		for (int item = 0; item < mCodeTableList.size(); item++) {
			PbNameTableItem itemData = mCodeTableList.get(item);
			if (itemData.MarketID == market && itemData.ContractID.equals(code)) {
				data.copyData(itemData);
				result = true;
				break;
			}
		}
		return result;
	}

	public long getNum(int market) {
		if (this.MarketID == market) {
			return mCodeTableList.size();
		}

		return 0;
	}

	/**
	 * Returns false when the item was passed to add(), even if add() stored it. This covers both a
	 * market mismatch and a missing contract.
	 */
	public boolean modify(PbNameTableItem data) {
		boolean result = false;
		if (this.MarketID == data.MarketID) {
			for (int item = 0; item < mCodeTableList.size(); item++) {
				PbNameTableItem itemData = mCodeTableList.get(item);
				if (data.MarketID == itemData.MarketID
						&& data.ContractID.equalsIgnoreCase(itemData.ContractID)) {
					itemData.copyData(data);
					result = true;
					break;
				}
			}
		}
		if(!result){
			add(data);
		}
		return result;
	}

	/**
	 * Only the first contract that matches, ignoring case, is removed.
	 */
	public boolean remove(PbNameTableItem data) {
		boolean result = false;
		if (this.MarketID == data.MarketID) {
			for (int item = 0; item < mCodeTableList.size(); item++) {
				PbNameTableItem itemData = mCodeTableList.get(item);
				if (data.MarketID == itemData.MarketID
						&& data.ContractID.equalsIgnoreCase(itemData.ContractID)) {
					result = true;
					mCodeTableList.remove(item);
					return result;
				}
			}
		}
		return result;
	}

	public boolean setCRC(int markget, int crc) {
		boolean result = false;
		if (this.MarketID == markget) {
			result = true;
			NameTableCRC = crc;
		}
		return result;
	}

	/**
	 * The cast keeps the low 16 bits, so 70000 becomes 4464, and the stored id then differs from
	 * the int later methods compare against.
	 */
	public boolean setCodeTableMarketID(int marketid) {
		MarketID = (short)marketid;
		return true;
	}
	
	public void setLocalDateTime(int date, int time, int marketid) {
		if (this.MarketID == marketid) {
			UpdateDate = date;
			UpdateTime = time;
		}
	}

	/**
	 * Includes the whole contract list, which calls toString() on each item, but omits the group
	 * list.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("PbNameTable [MarketID=");
		builder.append(MarketID);
		builder.append(", UpdateDate=");
		builder.append(UpdateDate);
		builder.append(", UpdateTime=");
		builder.append(UpdateTime);
		builder.append(", NameTableCRC=");
		builder.append(NameTableCRC);
		builder.append(", NameTableUpdate=");
		builder.append(NameTableUpdate);
		builder.append(", MaxNumber=");
		builder.append(MaxNumber);
		builder.append(", mCodeTableList=");
		builder.append(mCodeTableList);
		builder.append("]");
		return builder.toString();
	}

}
