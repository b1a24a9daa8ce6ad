/*
 * Caches the results of trade queries for one connection and answers questions about them. Each
 * cached result is a JSONObject whose "data" key holds a JSONArray of record objects keyed by
 * numeric strings. SetXxx methods store a shallow clone or a deepCopy of what they receive, and
 * GetXxx methods hand back copies, deep for some fields and shallow for others. Some getters and
 * the order-quantity counters skip the cache and query the PbTradeRequestService held in
 * moduleObject.mModuleObj, passing cid and a byte buffer that grows and retries. Static helpers
 * map trade markets and codes to quote markets and codes through PbGlobalData rules and
 * PbHQDataManager name tables, and format field values for display.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Instance-synchronized methods guard the cached JSON fields. SetOptionList, getCanTradeOptionList
 * and GetTradeCodeFromHQCode instead lock PbTradeData.class, so optionList is reached under two
 * different monitors.
 */
public class PbTradeData {
	public String zjzh = new String();
	public String session = new String();
	private String khmc;
	public String last_trade_date = new String();
	public String trade_date = new String();
	// cid
	public int cid;

	// 交易版本号
	public String mTradeVersion;
	// 当前交易账号
	public String mTradeAccount;
	// 当前交易账号密码
	public String mTradePassword;
	// 登录成功标志
	public boolean mTradeLoginFlag;
	// 登录失败重连标志
	public boolean mReconnected;
	// 登录超时时间
	public int mTradeLockTimeout;
	// 交易行情获得类型, (类型:0由服务器给, 1直接连接交易带的行情)
	public int mHQType;
	public String mJYGT;
	/**
	 * Set only by setZTMS and read by GetZTMS; neither clear method resets it.
	 */
	private int ztms;
	private JSONObject gdzh;
	private JSONObject money;
	private JSONObject holdStock;
	/**
	 * Kept apart from holdStock, so SetHoldStock and the clear methods never touch it; only
	 * setHoldStockForDivd replaces it.
	 */
	private JSONObject holdStockForDivd;

	/**
	 * After SetDRWT or SetDRWTWithModuleRe this holds only a "data" key, sorted through
	 * sortEntrustData, or is empty when the input had no "data" array.
	 */
	private JSONObject drwt;
	private JSONObject wt;
	private JSONObject drcj;
	public JSONObject m_AccountInfo;
	private JSONObject optionList;
	/**
	 * Stays null until SetOptionList first sees a "data" array. Each later call rebuilds it in
	 * place, and neither clear method empties it.
	 */
	public CopyOnWriteArrayList<PbTradeDataItem> m_CanTradeOptionList;
	/**
	 * Filled by SetKMSL and cleared by the clear methods, but GetKMSL does not read it and queries
	 * the service instead.
	 */
	public JSONObject m_stepKMSL;
	public JSONObject m_stepYZZZ;

	private JSONObject xqwt;
	private JSONObject kxqsl;
	private JSONObject fjywt;
	private JSONObject xqzp;
	private JSONObject xqlszp;
	private JSONObject lswt;
	private JSONObject lscj;
	public JSONObject m_stepCJHB;

	private JSONObject bdcc;
	private JSONObject bdkdjsl;
	private JSONObject bdkjdsl;
	private JSONObject lszjls;

	public ArrayList<PbTradeZJRecord> m_ZJDataList;
	public ArrayList<PbStockSearchDataItem> mSearchStockList;

	// 当前选中的合约
	private PbCodeInfo currentOption = null;
	// 模块指针
	PbModuleObject moduleObject;

	public int m_wtIntervalTime = 20;

	/**
	 * Every JSONObject field starts empty and non-null, so the clear methods and deepCopy can run
	 * before any data arrives. m_CanTradeOptionList alone starts as null.
	 */
	public PbTradeData(PbModuleObject module) {
		// 相关常量初始化
		mTradeVersion = "1.0";
		// 当前准入状态
		mTradeAccount = "";
		mTradePassword = "";
		mTradeLoginFlag = false;
		mTradeLockTimeout = 5;
		// 获得的交易数据
		gdzh = new JSONObject();// 股东账户
		money = new JSONObject();// 资金
		holdStock = new JSONObject();// 持仓
		// 单独的一份持仓数据，给分红配股用
		holdStockForDivd = new JSONObject();

		drwt = new JSONObject();// 当日委托
		wt = new JSONObject();// 委托
		drcj = new JSONObject();// 当日成交
		// 客户资料
		m_AccountInfo = new JSONObject();

		optionList = new JSONObject();// 股票列表
		m_CanTradeOptionList = null;

		m_stepKMSL = new JSONObject();
		m_stepYZZZ = new JSONObject();

		xqwt = new JSONObject();
		kxqsl = new JSONObject();
		fjywt = new JSONObject();
		xqzp = new JSONObject();
		xqlszp = new JSONObject();
		lswt = new JSONObject();
		lscj = new JSONObject();
		m_stepCJHB = new JSONObject();

		bdcc = new JSONObject();
		bdkdjsl = new JSONObject();
		bdkjdsl = new JSONObject();
		lszjls = new JSONObject();

		ztms = 0;

		m_ZJDataList = new ArrayList<PbTradeZJRecord>();

		mSearchStockList = new ArrayList<PbStockSearchDataItem>();

		moduleObject = module;
	}

	/**
	 * 清空与交易服务器相关的一些临时数据
	 */
	public synchronized void clearStepData() {
		// 相关常量初始化
		mTradeVersion = "1.0";
		// 当前准入状态
		mTradeAccount = "";
		// clearStepData returns the login fields to the same values the constructor sets, then
		// empties every cached result in place. Because the objects are cleared, not replaced, a
		// map that a caller got straight from GetStepOptionDealedList empties as well.
		mTradePassword = "";
		mTradeLoginFlag = false;
		mTradeLockTimeout = 5;
		// 获得的交易数据
		gdzh.clear();// 股东账户
		money.clear();// 资金
		holdStock.clear();// 持仓
		drwt.clear();// 当日委托
		wt.clear();// 委托
		drcj.clear();// 当日成交
		// 客户资料
		m_AccountInfo.clear();

		optionList.clear();// 股票列表
		m_stepKMSL.clear();
		m_stepYZZZ.clear();

		xqwt.clear();
		kxqsl.clear();
		fjywt.clear();
		xqzp.clear();
		xqlszp.clear();
		lswt.clear();
		lscj.clear();
		m_stepCJHB.clear();

		bdcc.clear();
		bdkdjsl.clear();
		bdkjdsl.clear();
		lszjls.clear();

		// The search list is emptied here but not in clearJustStepData. holdStockForDivd,
		// m_CanTradeOptionList, ztms and currentOption are left untouched by both methods.
		mSearchStockList.clear();
	}

	/**
	 * 仅仅清空一些步骤数据，其它不动
	 */
	public synchronized void clearJustStepData() {
		// 获得的交易数据
		gdzh.clear();// 股东账户
		// Same clearing as clearStepData, except that the login fields and the search list are
		// kept.
		money.clear();// 资金
		holdStock.clear();// 持仓
		drwt.clear();// 当日委托
		wt.clear();// 委托
		drcj.clear();// 当日成交
		// 客户资料
		m_AccountInfo.clear();

		optionList.clear();// 股票列表
		m_stepKMSL.clear();
		m_stepYZZZ.clear();

		xqwt.clear();
		kxqsl.clear();
		fjywt.clear();
		xqzp.clear();
		xqlszp.clear();
		lswt.clear();
		lscj.clear();
		m_stepCJHB.clear();

		bdcc.clear();
		bdkdjsl.clear();
		bdkjdsl.clear();
		lszjls.clear();
	}

	///////////////////////////////////////////////////////////////////////////

	/**
	 * 设置/获得当前合约
	 * 
	 * @param option
	 */
	public void setCurrentOption(PbCodeInfo option) {
		currentOption = option;
	}

	public PbCodeInfo getCurrentOption() {
		return currentOption;
	}

	/**
	 * 获得合约列表
	 * 
	 * @return
	 */
	public synchronized JSONObject GetStepOptionDealedList() {
		// Returns the live optionList rather than a copy. The lock here is the instance, while
		// SetOptionList replaces the field under the class lock.
		return optionList;
	}

	public synchronized JSONObject GetCJHB() {
		JSONObject obj = new JSONObject();
		// JSONObject extends HashMap, so clone copies only the outer map; the "data" array and its
		// records stay shared with the cache. The empty JSONObject made on the line above is
		// discarded.
		obj = (JSONObject) m_stepCJHB.clone();
		return obj;
	}

	
	public synchronized JSONObject GetYZZZ() {
		JSONObject obj = new JSONObject();
		obj = (JSONObject) m_stepYZZZ.clone();
		return obj;
	}

	
	public synchronized JSONObject GetKMSL() {
		JSONObject obj = null;
		// Every live query in this class goes through this service and passes the connection id
		// cid.
		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		// The first attempt uses 500000 bytes; the loop below replaces the buffer only when the
		// service asks for more room.
		int iLen = 500000;
		int iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTQuStockBuyRe(cid, iLen, buff);

			// The service returns 0 when the data fits, a negative value on failure and a positive
			// size when the buffer is too small. For example, a reply of 700000 makes the next
			// attempt use 1400000 bytes.
			if (iRet == 0) {
				break;
			} else if (iRet < 0) {
				// A failed query returns null here, unlike GetGDZHFromMarket and its relatives,
				// which return an empty result when GetGDZH yields null.
				return obj;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}
		try {
			// JSONValue.parse reads the raw bytes. A top-level value that is not an object fails
			// the cast and is caught, giving null.
			obj = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	
	/**
	 * Reads the account records straight from the service on every call instead of from the gdzh
	 * field, so each GetGDZHFromMarket, GetStockGDZHFromMarket and GetXWHFromMarket call costs one
	 * query.
	 */
	public synchronized JSONObject GetGDZH() {
		JSONObject obj = null;

		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		int iLen = 500000;
		int iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTQuStockAccRe(cid, iLen, buff);

			if (iRet == 0) {
				break;
			} else if (iRet < 0) {
				return obj;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}
		try {
			obj = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	
	public synchronized JSONObject GetMoney() {
		JSONObject obj = new JSONObject();
		// Shallow copy: the records in money's "data" array are shared with the caller.
		obj = (JSONObject) money.clone();

		return obj;
	}

	
	public synchronized JSONObject GetHoldStock() {

		// deepCopy copies each record map, so callers may edit the records without changing the
		// cache; any key other than "data" is dropped.
		return deepCopy(holdStock);
	}

	
	public synchronized JSONObject GetHoldStockForDivd() {
		return deepCopy(holdStockForDivd);
	}

	
	public synchronized void setHoldStockForDivd(JSONObject obj) {
		// The argument is deep-copied, so later edits by the caller to its records do not reach
		// this field.
		holdStockForDivd = deepCopy(obj);
	}

	
	public synchronized JSONObject GetLSWT() {
		return deepCopy(lswt);
	}

	
	public synchronized JSONObject GetLSCJ() {
		return deepCopy(lscj);
	}

	
	public synchronized JSONObject GetDRWT() {
		return deepCopy(drwt);
	}

	
	public synchronized JSONObject GetWT() {
		return deepCopy(wt);
	}

	/**
	 * Builds the list of today's orders that can be cancelled from the cached drwt, not from a
	 * live query. The call to the synchronized GetDRWT re-enters the same monitor.
	 */
	public synchronized JSONArray GetDRWT_CD() {
		JSONArray array = null;
		JSONObject drwtDeepCopy = GetDRWT();
		if (drwtDeepCopy == null) {
			return array;
		}
		// 从当日委托 获得可撤单的记录
		JSONArray arrayDrwt = (JSONArray) drwtDeepCopy.get("data");
		// Returns an empty array, not null, when the cache has no "data".
		array = new JSONArray();

		if (null != arrayDrwt) {
			int i;
			for (i = 0; i < arrayDrwt.size(); i++) {
				JSONObject obj = (JSONObject) arrayDrwt.get(i);
				// Only records whose "156" passes PbDataTools.isNotSpecialTradeType are kept, in
				// cached order.
				if (PbDataTools.isNotSpecialTradeType(obj.getAsString("156"))) {
					array.add(obj);
				}
			}
		}

		return array;
	}

	
	/**
	 * Unlike GetDRWT this asks the service for today's orders afresh, so the result can differ
	 * from the drwt cache.
	 */
	public synchronized JSONArray GetDRWT_CJ() {
		JSONObject obj = null;

		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		int iLen = 500000;
		int iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTQuEntrustRe(cid, iLen, buff);

			if (iRet == 0) {
				break;
			} else if (iRet < 0) {
				return null;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}

		try {
			obj = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		if (obj == null) {
			return null;
		}

		// Returns the freshly parsed array, or null if it is absent or the query fails. Records
		// whose "156" fails PbDataTools.isTradeType3 are removed from it.
		JSONArray array = (JSONArray) obj.get("data");

		// 未成交的
		if (null != array) {
			String filed = null;
			// A ListIterator is used so records can be removed while walking the array without a
			// ConcurrentModificationException.
			ListIterator<Object> listIterator = array.listIterator();
			while (listIterator.hasNext()) {
				JSONObject recordJSON = (JSONObject) listIterator.next();
				filed = recordJSON.getAsString("156");

				if (!PbDataTools.isTradeType3(filed)) {
					listIterator.remove();
				}
			}
		}

		return array;
	}

	
	public synchronized JSONObject GetDRCJ() {
		return deepCopy(drcj);
	}

	
	public synchronized JSONObject GetXQWT() {
		return deepCopy(xqwt);
	}

	
	public synchronized JSONObject GetKXQSL() {

		return deepCopy(kxqsl);
	}

	
	/**
	 * Filters a deep copy of fjywt by record type in "261": isTradeType34 when ping is true,
	 * isTradeType12 otherwise. The survivors are sorted newest first. Returns null when fjywt has
	 * no "data".
	 */
	public synchronized JSONArray GetFJYWT(boolean ping) {
		JSONObject obj = deepCopy(fjywt);
		JSONArray array = (JSONArray) obj.get("data");

		if (null != array) {
			int temp = 0;
			// Walks from the end so that removing index i does not shift the records still to be
			// checked.
			for (int i = array.size() - 1; i >= 0; i--) {
				temp = -1;
				JSONObject recordJSON = (JSONObject) array.get(i);
				String str = recordJSON.getAsString("261");
				if (ping) {
					temp = PbDataTools.isTradeType34(str)?0:-1;
				}
				else{
					temp = PbDataTools.isTradeType12(str)?0:-1;
				}
				if (temp!=0) {
					array.remove(i);
				}
			}
			// Sorting happens after filtering, so only kept records are compared.
			sortByTime(array);
		}

		return array;
	}

	/**
	 * Sorts in place by "159" read as "hh:mm:ss", latest first. The comparator compares rhs with
	 * lhs, which reverses the natural order.
	 */
	private void sortByTime(JSONArray array) {
		Collections.sort(array, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				JSONObject recordJSON1 = (JSONObject) lhs;
				JSONObject recordJSON2 = (JSONObject) rhs;
				String time1 = recordJSON1.getAsString("159");
				String time2 = recordJSON2.getAsString("159");
				// A record with a missing time compares as equal. Collections.sort is stable, so
				// such records keep their relative order.
				if (null == time1 || null == time2) {
					return 0;
				}

				String[] time1Arr = time1.split(":");
				String[] time2Arr = time2.split(":");

				// Times that do not split into exactly three parts also compare as equal.
				if (null == time1Arr || time1Arr.length != 3 || null == time2Arr
						|| time2Arr.length != 3) {
					return 0;
				}
				// Parts are compared as text, hour first. For example "10:01:00" against
				// "09:30:05" gives "10" > "09", so 10:01:00 sorts first. This matches numeric
				// order only when parts have the same width.
				int result = time2Arr[0].compareTo(time1Arr[0]);
				if (0 == result) {
					result = time2Arr[1].compareTo(time1Arr[1]);
				}
				if (0 == result) {
					result = time2Arr[2].compareTo(time1Arr[2]);
				}

				return result;
			}
		});

	}

	/**
	 * Live counterpart of GetFJYWT(false): it queries the FUNC_FJYWT request through WTRequestRe,
	 * keeps the records whose "261" passes isTradeType12, and sorts them newest first. Returns
	 * null on a failed query, a parse failure or a missing "data".
	 */
	public synchronized JSONArray GetFJYWT_XQWT() {
		JSONObject obj = null;

		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		int iLen = 500000;
		int iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTRequestRe(cid, PbJYDataManager.FUNC_FJYWT, iLen, buff);

			if (iRet == 0) {
				break;
			} else if (iRet < 0) {
				return null;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}

		try {
			obj = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		if (obj == null) {
			return null;
		}

		JSONArray array = (JSONArray) obj.get("data");

		// 未成交的
		if (null != array) {
			String exstr = "";
			// Indices run backwards so that array.remove(i) does not skip the next record.
			for (int i = array.size() - 1; i >= 0; i--) {
				JSONObject recordJSON = (JSONObject) array.get(i);
				exstr = recordJSON.getAsString("261");
				if (!PbDataTools.isTradeType12(exstr)) {
					array.remove(i);
				}
			}
			sortByTime(array);
		}

		return array;
	}

	
	public synchronized JSONObject GetXQZP() {
		JSONObject obj = new JSONObject();
		// Shallow copy; the "data" array and its records remain shared with xqzp.
		obj = (JSONObject) xqzp.clone();
		return obj;
	}

	
	public synchronized JSONObject GetXQLSZP() {
		JSONObject obj = new JSONObject();
		obj = (JSONObject) xqlszp.clone();
		return obj;
	}

	
	public synchronized JSONObject GetBDCC() {
		JSONObject obj = new JSONObject();
		obj = (JSONObject) bdcc.clone();
		return obj;
	}

	
	public synchronized JSONObject GetBDKDJSL() {
		JSONObject obj = new JSONObject();
		obj = (JSONObject) bdkdjsl.clone();
		return obj;
	}

	
	public synchronized JSONObject GetBDKJDSL() {
		JSONObject obj = new JSONObject();
		obj = (JSONObject) bdkjdsl.clone();
		return obj;
	}

	
	public synchronized JSONObject GetLSZJLS() {
		JSONObject obj = new JSONObject();
		obj = (JSONObject) lszjls.clone();
		return obj;
	}

	
	/**
	 * Returns whatever setZTMS last stored, 0 until then.
	 */
	public synchronized int GetZTMS() {
		return ztms;
	}

	public synchronized void SetCJHB(JSONObject strBuf) {
		// Replaces the field with a shallow clone, so the stored records are the caller's own
		// objects.
		m_stepCJHB = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetYZZZ(JSONObject strBuf) {
		m_stepYZZZ = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetKMSL(JSONObject strBuf) {
		m_stepKMSL = (JSONObject) strBuf.clone();
	}

	public synchronized void SetDRWT(JSONObject strBuf) {
		// Deep-copies first, then sorts by keys "159" and "65" through sortEntrustData. The stored
		// object keeps only "data", so other keys of strBuf are dropped.
		drwt = sortEntrustData(deepCopy(strBuf), const_date_time);
	}

	
	/**
	 * Refreshes the drwt cache from the service, using a size probe instead of the retry loop the
	 * other queries use.
	 */
	public synchronized void SetDRWTWithModuleRe() {

		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		// 先以长度0查询所需长度
		int iLen = 0;
		int iRet = 0;
		buff = new byte[10];

		// The first call passes length 0 with a 10-byte buffer only to learn the needed size.
		iRet = tradeService.WTQuEntrustRe(cid, iLen, buff);

		if (iRet > 0) {
			// Allocates one byte beyond the reported size and asks again with that length. If the
			// probe returned 0, the 10-byte buffer is parsed as it is.
			buff = new byte[iRet + 1];
			iRet = tradeService.WTQuEntrustRe(cid, iRet + 1, buff);
		}

		// A failed query leaves drwt unchanged. A parse failure instead empties it, because
		// sortEntrustData(null) returns an empty object.
		if (iRet < 0) {
			return;
		}

		String str;
		JSONObject obj = null;
		try {
			str = new String(buff);
			obj = (JSONObject) JSONValue.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		// 清空原数据
		drwt = null;

		// drwt is never left null: sortEntrustData always returns a new JSONObject.
		drwt = sortEntrustData(obj, const_date_time);

	}

	/**
	 * Returns a new object holding only the input's "data" array, sorted when it has two or more
	 * records. sortType const_date_time sorts by "159" then "65"; const_date_time_adv sorts by
	 * "116" then "66". A null input or one without "data" gives an empty object.
	 */
	private JSONObject sortEntrustData(JSONObject json, int sortType) {

		// 对数据进行排序
		JSONObject retJSON = new JSONObject();

		if (json != null) {
			JSONArray array = (JSONArray) json.get("data");
			if (null != array) {
				try {
					
					// An array of zero or one record is stored without sorting.
					if (array.size() > 1) {
						if (sortType == const_date_time) {
							PbDataTools.sortByKeys(array, "159",
									"65");// 排序
						} else if (sortType == const_date_time_adv) {
							PbDataTools.sortByKeys(array, "116",
									"66");// 排序
						}

					}
				} catch (Exception e) {
					// do nothing ，此处可能抛出异常，故捕获
				}
				// The same array object is stored, so it is shared with the input passed in. Any
				// exception from the sort is swallowed and the array is stored as it then stands.
				retJSON.put("data", array);
			}
		}

		return retJSON;
	}

	
	public synchronized void SetDRCJ(JSONObject strBuf) {
		// Today's fills are sorted with the const_date_time_adv keys, unlike today's orders.
		drcj = sortEntrustData(deepCopy(strBuf), const_date_time_adv);
	}

	
	/**
	 * Refreshes drcj from the service with the growing-buffer loop. A failed query leaves drcj
	 * unchanged; a parse failure makes it empty.
	 */
	public synchronized void SetDRCJWithModuleRe() {

		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		int iLen = 500000;
		int iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTQuBargainRe(cid, iLen, buff);

			if (iRet == 0) {
				break;
			} else if (iRet < 0) {
				return;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}

		JSONObject obj = null;
		try {
			obj = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		// Sorts, then deep-copies the result, so drcj shares no record objects with the parsed
		// reply.
		drcj = deepCopy(sortEntrustData(obj, const_date_time_adv));
	}

	
	public synchronized void SetDRCJWithPackage(char[] chBuf, int len) {

	}

	
	public synchronized void SetLSWT(JSONObject strBuf) {
		// Shallow clone: the "data" array is shared with strBuf, and no sorting is applied.
		lswt = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetLSWTWithPackage(char[] chBuf, int len) {

	}

	
	public synchronized void SetLSCJ(JSONObject strBuf) {
		lscj = (JSONObject) strBuf.clone();

	}

	
	public synchronized void SetLSCJWithPackage(char[] chBuf, int len) {

	}

	
	public synchronized void SetMoney(JSONObject strBuf) {
		money = (JSONObject) strBuf.clone();

	}

	
	public synchronized void SetMoneyWithPackage(char[] chBuf, int len) {

	}

	/**
	 * 设置持仓
	 * 
	 * @param obj
	 */
	
	public synchronized void SetHoldStock(JSONObject obj) {

		// Deep-copies first, so sorting inside normalizeHoldStock reorders the copy and not the
		// caller's array.
		holdStock = normalizeHoldStock(deepCopy(obj));

	}

	
	/**
	 * Same growing-buffer query as the others. The negative result is tested before zero here,
	 * which gives the same outcome. A failed query leaves holdStock unchanged.
	 */
	public synchronized void SetHoldStockWithModuleRe() {
		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		int iLen = 500000;
		int iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTQuStockRe(cid, iLen, buff);

			if (iRet < 0) {
				return;
			} else if (iRet == 0) {
				break;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}

		JSONObject json = null;
		try {
			json = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			json = null;
			e.printStackTrace();
		}

		// A parse failure gives json null, and normalizeHoldStock(null) yields an empty object, so
		// the cached positions are cleared.
		holdStock = deepCopy(normalizeHoldStock(json));
	}

	/**
	 * Sorts positions by code "63" ignoring case, then by "112" as text, then by "503" in
	 * descending order. Null codes or directions compare as equal at that level.
	 */
	private void sortByCode(JSONArray array) {
		Collections.sort(array, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				JSONObject code1JSON = (JSONObject) lhs;
				JSONObject code2JSON = (JSONObject) rhs;

				String code1 = code1JSON.getAsString("63");
				String code2 = code2JSON.getAsString("63");

				int result = 0;

				if (code1 != null && code2 != null) {
					result = code1.compareToIgnoreCase(code2);
				}

				if (result == 0) {
					String direction1 = code1JSON.getAsString("112");
					String direction2 = code2JSON.getAsString("112");
					if (direction1 != null && direction2 != null) {
						result = direction1.compareTo(direction2);
					}

					if (result == 0) {
						String type1 = code1JSON.getAsString("503");
						String type2 = code2JSON.getAsString("503");
						// A missing or empty "503" counts as "2". For example, a record without a
						// type and one with "1" compare as "2" against "1", so the untyped record
						// comes first.
						if (null == type1 || type1.isEmpty()) {
							type1 = "2";
						}
						if (null == type2 || type2.isEmpty()) {
							type2 = "2";
						}

						// type2 is compared with type1, which reverses the order: a higher type
						// sorts earlier.
						result = type2.compareTo(type1);
					}
				}

				return result;

			}
		});

	}

	// 持仓排序：按代码、买卖方向、类型
	private JSONObject normalizeHoldStock(JSONObject json) {
		JSONArray array;
		JSONObject retJSON = new JSONObject();

		if (json != null) {
			array = (JSONArray) json.get("data");
			if (null != array) {
				try {
					// 排序可能抛出异常，所以捕获
					if (array.size() > 1) {
						// Only arrays of two or more records are sorted.
						sortByCode(array);

					}
				} catch (Exception e) {
					JSONArray newArray = new JSONArray();
					for (int i = 0; i < array.size(); i++) {
						JSONObject recordJSON = (JSONObject) array.get(i);
						String code1 = recordJSON.getAsString("63");
						String type1 = recordJSON.getAsString("503");

						int iType1 = type1 != null ? PbSTD
								.StringToInt(type1) : 2;

						boolean isInserted = false;

						for (int k = 0; k < newArray.size(); k++) {
							JSONObject recordJSON2 = (JSONObject) newArray
									.get(k);
							String code2 = recordJSON2.getAsString("63");

							if (code1.compareToIgnoreCase(code2) == 0) {
								String type2 = recordJSON2.getAsString("503");

								int iType2 = type2 != null ? PbSTD
										.StringToInt(type2) : 2;
								if (iType1 < iType2) {
									newArray.add(k, recordJSON);
								} else {
									newArray.add(k + 1, recordJSON);
								}

								isInserted = true;
								break;
							}
						}

						if (!isInserted) {
							newArray.add(recordJSON);
						}
					}
				}

				// The stored array is the input's own array, sorted in place when the sort
				// succeeded.
				retJSON.put("data", array);
			}
		}
		return retJSON;
	}

	
	public synchronized void SetHoldStockWithPackage(char[] chBuf, int len) {

	}

	
	public synchronized void SetWT(JSONObject strBuf) {
		// Shallow clone with no sorting, unlike SetDRWT.
		wt = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetWTWithPackage(char[] chBuf, int len) {

	}

	
	public synchronized void SetGDZH(JSONObject strBuf) {
		gdzh = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetGDZHWithPackage(char[] chBuf, int len) {

	}

	
	public synchronized void SetAccountInfo(JSONObject strBuf) {
		m_AccountInfo = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetAccountInfoWithPackage(char[] chBuf, int len) {

	}

	/**
	 * Reads the reference under the class lock that SetOptionList holds while rebuilding. The
	 * returned CopyOnWriteArrayList is the live list, and it may be null.
	 */
	public CopyOnWriteArrayList<PbTradeDataItem> getCanTradeOptionList() {
		CopyOnWriteArrayList<PbTradeDataItem> retOptionList = null;

		synchronized (PbTradeData.class) {
			retOptionList = m_CanTradeOptionList;
		}
		return retOptionList;
	}

	
	/**
	 * Stores a shallow clone of strBuf as optionList, then gives each record a "1001" quote code
	 * and rebuilds m_CanTradeOptionList. Because the clone shares the records, the caller's
	 * records gain "1001" too. GetTradeCodeFromHQCode matches on "1001", so this must run before
	 * that lookup can find anything.
	 */
	public void SetOptionList(JSONObject strBuf) {

		synchronized (PbTradeData.class) {
			optionList = (JSONObject) strBuf.clone();

			JSONArray jsonArray = (JSONArray) optionList.get("data");

			if (jsonArray != null) {
				int size = jsonArray.size();

				// When "data" is missing, this block is skipped and the old m_CanTradeOptionList
				// stays as it was.
				if (m_CanTradeOptionList == null) {
					m_CanTradeOptionList = new CopyOnWriteArrayList<PbTradeDataItem>();
				} else {
					m_CanTradeOptionList.clear();
				}

				for (int i = 0; i < size; i++) {
					JSONObject optionJSON = (JSONObject) jsonArray.get(i);
					String code = optionJSON.getAsString("63");
					String market = optionJSON.getAsString("54");
					// "(IC1512)"CFFEX -> IC1512 CFFEX
					String newCode = code.replace("(", "").replace(")", "");
					StringBuffer hqCode = new StringBuffer();
					int marketId = GetHQMarketAndCodeFromTradeMarketAndCode(
							market, newCode, hqCode, null);

					// If no quote market matches, "1001" falls back to the trade code with
					// brackets removed, and the record is left out of the tradable list.
					if (marketId == 0 || hqCode.toString().isEmpty()) {
						optionJSON.put("1001", newCode);
					}else{
						optionJSON.put("1001", hqCode.toString());
						// Tradable items keep the trade market, the quote code and the raw "280"
						// and "245" strings.
						String dwbzj = optionJSON.getAsString("280");
						String jiabz = optionJSON.getAsString("245");
						PbTradeDataItem dataItem = new PbTradeDataItem();
						dataItem.tradeMarket = market;
						dataItem.hqCode = hqCode.toString();
						dataItem.strDWBZJ = dwbzj;
						dataItem.strMinPrice = jiabz;
						m_CanTradeOptionList.add(dataItem);
					}
				}
			}
		}

	}

	
	public synchronized void SetOptionListWithPackage(char[] chBuf, int len) {

	}

	
	public synchronized void SetXQWT(JSONObject strBuf) {
		// Shallow clone; the "data" array is shared with the caller.
		xqwt = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetXQWTWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void SetKXQSL(JSONObject strBuf) {
		kxqsl = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetKXQSLWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void SetFJYWT(JSONObject strBuf) {
		fjywt = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetFJYWTWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void SetXQZP(JSONObject strBuf) {
		xqzp = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetXQZPWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void SetXQLSZP(JSONObject strBuf) {
		xqlszp = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetXQLSZPWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void SetBDCC(JSONObject strBuf) {
		bdcc = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetBDCCWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void SetBDKDJSL(JSONObject strBuf) {
		bdkdjsl = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetBDKDJSLWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void SetBDKJDSL(JSONObject strBuf) {
		bdkjdsl = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetBDKJDSLWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void SetLSZJLS(JSONObject strBuf) {
		lszjls = (JSONObject) strBuf.clone();
	}

	
	public synchronized void SetLSZJLSWithPackage(char[] strBuf, int len) {
	}

	
	public synchronized void setZTMS(int _ztms) {
		// Stored as given; no range is checked.
		ztms = _ztms;
	}

	/**
	 * Sums order quantity minus filled quantity over today's orders that meet all of these rules.
	 * "117" must be "1" and "156" must pass PbDataTools.isNotSpecialTradeType. Code and market must match, ignoring
	 * case. The direction is normalised to "0" or "1" and must differ from "0" when binsert is
	 * true, or from "1" when it is false. For example, records 10-3 and 5-0 give 12. Any failed
	 * query returns 0.
	 */
	public synchronized int GetPingDJSL(String strTradeCode,
			String strTradeMarket, boolean binsert) {
		JSONObject obj = null;
		int iRet = 0;
		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		int iLen = 500000;
		iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTQuEntrustRe(cid, iLen, buff);

			if (iRet == 0) {
				break;
			} else if (iRet < 0) {
				return 0;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}

		try {
			obj = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		// The loop only exits normally when the service returned 0, so iRet is 0 here and a parse
		// failure returns 0.
		if (obj == null) {
			return iRet;
		}

		// 查找所有的委托单，将状态是待成等的筛选出来

		JSONArray array = (JSONArray) obj.get("data");
		if (null != array) {
			iRet = 0;
			String can = null;
			String marketStr = null;
			String body = null;
			String codeStr = null;
			String buySell = null;
			String wtsl = null;
			String cjsl = null;
			for (int i = 0; i < array.size(); i++) {
				JSONObject recordJSON = (JSONObject) array.get(i);
				can = recordJSON.getAsString("156");
				body = recordJSON.getAsString("117");
				if (String.valueOf('1').equalsIgnoreCase(body)
						&& PbDataTools.isNotSpecialTradeType(can)) {

					marketStr = recordJSON.getAsString("54");
					codeStr = recordJSON.getAsString("63");
					buySell = recordJSON.getAsString("112");
					// Normalises the direction: a value that reads as 0 becomes "0", and anything
					// else, including a missing value, becomes "1".
					buySell = (((int) PbSTD.StringToValue(buySell) == 0) ? Integer
							.valueOf(0) : Integer.valueOf(1)) + "";

					if (strTradeCode.equalsIgnoreCase(codeStr)
							&& strTradeMarket.equalsIgnoreCase(marketStr)) {
						if (!(buySell.equalsIgnoreCase(binsert ? "0" : "1"))) {

							wtsl = recordJSON.getAsString("130");
							cjsl = recordJSON.getAsString("113");

							iRet += (int) PbSTD.StringToValue(wtsl)
									- (int) PbSTD.StringToValue(cjsl);
						}
					}
				}
			}
		}

		return iRet;
	}

	/**
	 * Sums quantities over the records GetFJYWT(false) keeps that pass PbDataTools.isNotSpecialTradeType on "156" and
	 * match code and market, ignoring case. "117" is read but does not affect the sum.
	 */
	public synchronized int GetXQ_DJSL(String tradeCode, String tradeMarket) {
		// Works on the filtered and sorted deep copy of the fjywt cache rather than a live query.
		// GetFJYWT returns null only when fjywt has no "data".
		JSONArray arrayFJYWT = GetFJYWT(false);
		if (arrayFJYWT == null) {
			return 0;
		}

		// 查找所有的委托单，将状态是待成等的筛选出来
		JSONArray array = arrayFJYWT;

		String code;
		String market;
		String wtsl;
		String cjsl;
		String body;
		String can;
		int djsl = 0;

		for (int i = 0; i < array.size(); i++) {
			JSONObject recordJSON = (JSONObject) array.get(i);
			can = recordJSON.getAsString("156");
			body = recordJSON.getAsString("117");
			if (PbDataTools.isNotSpecialTradeType(can)) {
				market = recordJSON.getAsString("54");
				code = recordJSON.getAsString("63");
				if (tradeCode.equalsIgnoreCase(code)
						&& tradeMarket.equalsIgnoreCase(market)) {
					wtsl = recordJSON.getAsString("130");
					cjsl = recordJSON.getAsString("113");
					djsl = djsl + (int) PbSTD.StringToValue(wtsl)
							- (int) PbSTD.StringToValue(cjsl);
				}
			}
		}

		return djsl;
	}

	/**
	 * Like GetPingDJSL, but the record's "125" must also equal jcbz. A missing "125", or one that
	 * Integer.valueOf cannot parse, counts as 0, so jcbz 0 matches those records. For example,
	 * with jcbz 1, records 10-3 with "125" = "1" and 5-0 without "125" give 7.
	 */
	public synchronized int GetDJSL(String strTradeCode, String strTradeMarket,
			boolean binsert, int jcbz) {
		JSONObject obj = null;
		int iRet = 0;
		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		int iLen = 500000;
		iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTQuEntrustRe(cid, iLen, buff);

			if (iRet == 0) {
				break;
			} else if (iRet < 0) {
				return 0;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}

		try {
			obj = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		if (obj == null) {
			return iRet;
		}

		// 查找所有的委托单，将状态是待成等的筛选出来

		JSONArray array = (JSONArray) obj.get("data");
		if (null != array) {
			iRet = 0;
			String can = null;
			String marketStr = null;
			String body = null;
			String codeStr = null;
			String buySell = null;
			String jcmcStr = null;
			int jcbzValue = 0;
			String wtsl = null;
			String cjsl = null;
			for (int i = 0; i < array.size(); i++) {
				JSONObject recordJSON = (JSONObject) array.get(i);
				can = recordJSON.getAsString("156");
				body = recordJSON.getAsString("117");
				if (String.valueOf('1').equalsIgnoreCase(body)
						&& PbDataTools.isNotSpecialTradeType(can)) {

					marketStr = recordJSON.getAsString("54");
					codeStr = recordJSON.getAsString("63");
					jcmcStr = recordJSON.getAsString("125");
					// The value is parsed for each record, and on failure the stack trace is
					// printed.
					if (null != jcmcStr) {
						try {
							jcbzValue = Integer.valueOf(jcmcStr);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							jcbzValue = 0;
						}
					} else {
						jcbzValue = 0;
					}
					buySell = recordJSON.getAsString("112");
					buySell = (((int) PbSTD.StringToValue(buySell) == 0) ? Integer
							.valueOf(0) : Integer.valueOf(1)) + "";

					if (strTradeCode.equalsIgnoreCase(codeStr)
							&& strTradeMarket.equalsIgnoreCase(marketStr)) {
						if (!(buySell.equalsIgnoreCase(binsert ? "0" : "1"))) {
							// The quantity is added only after the "117", "156", code, market,
							// direction and "125" checks all pass.
							if (jcbzValue == jcbz) {

								wtsl = recordJSON.getAsString("130");
								cjsl = recordJSON.getAsString("113");

								iRet += (int) PbSTD.StringToValue(wtsl)
										- (int) PbSTD.StringToValue(cjsl);
							}
						}
					}
				}
			}
		}

		return iRet;
	}

	
	/**
	 * Same as GetDJSL, except that "117" must be "2" instead of "1".
	 */
	public synchronized int GetJCDJSL(String strTradeCode,
			String strTradeMarket, boolean binsert, int jcbz) {
		JSONObject obj = null;
		int iRet = 0;
		PbTradeRequestService tradeService = ((PbTradeRequestService) moduleObject.mModuleObj);

		byte[] buff;
		int iLen = 500000;
		iRet = 0;
		buff = new byte[iLen];

		while (iLen != 0) {
			iRet = tradeService.WTQuEntrustRe(cid, iLen, buff);

			if (iRet == 0) {
				break;
			} else if (iRet < 0) {
				return 0;
			}

			// 返回值为正时接收缓冲区不够，按其两倍重新分配
			iLen = iRet * 2;
			buff = new byte[iLen];
		}

		try {
			obj = (JSONObject) JSONValue.parse(buff);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		if (obj == null) {
			return iRet;
		}

		// 查找所有的委托单，将状态是待成等的筛选出来

		JSONArray array = (JSONArray) obj.get("data");
		if (null != array) {
			iRet = 0;
			String can = null;
			String marketStr = null;
			String body = null;
			String codeStr = null;
			String buySell = null;
			String jcmcStr = null;
			int jcbzValue = 0;
			String wtsl = null;
			String cjsl = null;
			for (int i = 0; i < array.size(); i++) {
				JSONObject recordJSON = (JSONObject) array.get(i);
				can = recordJSON.getAsString("156");
				body = recordJSON.getAsString("117");
				// This "117" value of "2" is the only difference from GetDJSL.
				if (String.valueOf('2').equalsIgnoreCase(body)
						&& PbDataTools.isNotSpecialTradeType(can)) {

					marketStr = recordJSON.getAsString("54");
					codeStr = recordJSON.getAsString("63");
					jcmcStr = recordJSON.getAsString("125");
					if (null != jcmcStr) {
						try {
							jcbzValue = Integer.valueOf(jcmcStr);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							jcbzValue = 0;
						}
					} else {
						jcbzValue = 0;
					}
					buySell = recordJSON.getAsString("112");
					buySell = (((int) PbSTD.StringToValue(buySell) == 0) ? Integer
							.valueOf(0) : Integer.valueOf(1)) + "";

					if (strTradeCode.equalsIgnoreCase(codeStr)
							&& strTradeMarket.equalsIgnoreCase(marketStr)) {
						if (!(buySell.equalsIgnoreCase(binsert ? "0" : "1"))) {
							if (jcbzValue == jcbz) {

								wtsl = recordJSON.getAsString("130");
								cjsl = recordJSON.getAsString("113");

								iRet += (int) PbSTD.StringToValue(wtsl)
										- (int) PbSTD.StringToValue(cjsl);
							}
						}
					}
				}
			}
		}

		return iRet;
	}

	/**
	 * Picks an account for a market from a fresh GetGDZH query. The first record whose "54"
	 * matches, ignoring case, gives the fallback "52". A later matching record whose "168" reads
	 * as 1 replaces it and ends the search. For example, market X with records A (168 = 0) and B
	 * (168 = 1) gives B's "52". With no match, or a failed query, the result is "".
	 */
	public synchronized String GetGDZHFromMarket(String tradeMarket) {
		String gljgdm = "";
		JSONObject obj = GetGDZH();

		if (obj == null) {
			return gljgdm;
		}

		JSONArray array = (JSONArray) obj.get("data");
		if (null != array) {

			String tradeGljgdm;
			// 如果有默认状态的就取默认的，否则取第一个
			boolean isMatch = false;
			// isFirst makes sure only the first matching record sets the fallback.
			boolean isFirst = true;
			for (int i = 0; i < array.size(); i++) {
				JSONObject recordJSON = (JSONObject) array.get(i);
				tradeGljgdm = recordJSON.getAsString("54");
				if (null == tradeGljgdm) {
					continue;
				}
				isMatch = false;
				if (tradeMarket.equalsIgnoreCase(tradeGljgdm)) {
					isMatch = true;
				}
				if (isMatch) {
					if (isFirst) {
						gljgdm = recordJSON.getAsString("52");
						isFirst = false;
					}

					// The default flag is checked on every matching record, including the first,
					// so a first record with "168" = 1 ends the loop at once.
					String defaultGdzh = recordJSON.getAsString("168");
					if (null != defaultGdzh) {
						if (PbSTD.StringToValue(defaultGdzh) == 1.0f) {
							gljgdm = recordJSON.getAsString("52");
							break;
						}
					}
				}
			}
		}

		return gljgdm;
	}

	/**
	 * Collects "52" from every record whose "54" matches, ignoring case, in reply order. A failed
	 * query gives an empty list, and a record without "52" adds a null entry.
	 */
	public synchronized ArrayList<String> GetStockGDZHFromMarket(
			String tradeMarket) {
		ArrayList<String> gdzhArray = new ArrayList<String>();

		JSONObject obj = GetGDZH();

		if (obj == null) {
			return gdzhArray;
		}

		JSONArray array = (JSONArray) obj.get("data");
		if (null != array) {

			String tradeGljgdm;
			// 取出该市场的所有股东账户
			boolean isMatch = false;
			for (int i = 0; i < array.size(); i++) {
				JSONObject recordJSON = (JSONObject) array.get(i);
				tradeGljgdm = recordJSON.getAsString("54");

				if (null == tradeGljgdm) {
					continue;
				}
				isMatch = false;
				if (tradeMarket.equalsIgnoreCase(tradeGljgdm)) {
					isMatch = true;
				}
				if (isMatch) {
					gdzhArray.add(recordJSON.getAsString("52"));
				}
			}
		}

		return gdzhArray;
	}

	/**
	 * Returns "161" from the first record whose "54" matches, ignoring case. A missing value, no
	 * match or a failed query all give "".
	 */
	public synchronized String GetXWHFromMarket(String tradeMarket) {
		String xwh = "";
		JSONObject obj = GetGDZH();

		if (obj == null) {
			return xwh;
		}

		JSONArray array = (JSONArray) obj.get("data");
		if (null != array) {

			String tradeGljgdm;
			// 取该市场第一条记录的席位号
			boolean isMatch = false;
			for (int i = 0; i < array.size(); i++) {
				JSONObject recordJSON = (JSONObject) array.get(i);
				tradeGljgdm = recordJSON.getAsString("54");
				if (null == tradeGljgdm) {
					continue;
				}
				isMatch = false;
				if (tradeMarket.equalsIgnoreCase(tradeGljgdm)) {
					isMatch = true;
				}
				if (isMatch) {
					xwh = recordJSON.getAsString("161");
					break;
				}
			}
		}

		return xwh == null ? "" : xwh;
	}

	/**
	 * Selects the const_date_time sort in sortEntrustData, which orders by "159" then "65".
	 */
	private final static int const_date_time = 0;

	/**
	 * Selects the const_date_time_adv sort in sortEntrustData, which orders by "116" then "66".
	 */
	private final static int const_date_time_adv = 1;

	// 行情市场代码转交易市场缩写
	// SHQQ-A SZQQ-A
	public static String GetTradeMarketFromHQMarket(int marketId, int actionId) {
		// Each quote market id maps to at most one trade market name; any id not listed gives "".
		// The mapping reads only marketId.
		String market = "";

		if (marketId == 1000) {
			market = "SHSE-A";
		} else if (marketId == 1001) {
			market = "SZSE-A";
		} else if (marketId == 1020 || marketId == 1090) {
			market = "SHQQ-A";
		} else if (marketId == 1021 || marketId == 1091) {
			market = "SZQQ-A";
		}

		// 保证金交易
		else if (marketId == 31004) {
			market = "BOCE";
		}

		else if (marketId == 31013) {
			market = "HXCE";
		} else if (marketId == 31026) {
			market = "WXBXG";
		} else if (marketId == 31062) {
			market = "ZJSLC";
		} else if (marketId == 31050) {
			market = "DFBXG";
		}

		else if (marketId == 21004 || marketId == 2300 || marketId == 2390) {
			market = "CFFEX";
		} else if (marketId == 21003 || marketId == 2200 || marketId == 21007
				|| marketId == 2201 || marketId == 2290 || marketId == 2202) {
			market = "CZCE";
		} else if (marketId == 3000) {
			market = "G";
		}

		else if (marketId == 12000) {
			market = "GT-S";
		}

		else if (marketId == 2000 || marketId == 2001 || marketId == 2090
				|| marketId == 21001 || marketId == 21005 || marketId == 22001) {
			market = "SHFE";
		} else if (marketId == 2100 || marketId == 2101 || marketId == 2102
				|| marketId == 2190 || marketId == 21002 || marketId == 21006) {
			market = "DCE";
		} else if (marketId == 2400 || marketId == 2490) {
			market = "INE";
		}

		return market;
	}

	// 行情代码转交易代码
	public String GetTradeCodeFromHQCode(String marketCode, int hqMarket) {
		// Passes "" as the exchange contract id, so the three-argument method takes its non-null
		// exchange-id branches.
		return GetTradeCodeFromHQCode(marketCode, "", hqMarket);
	}

	/**
	 * Finds the trade code "63" of the first optionList record whose market "54" equals the trade
	 * market for hqMarket, ignoring case, and whose "1001" matches the given code. It returns ""
	 * when nothing matches or when optionList has no "data".
	 */
	public String GetTradeCodeFromHQCode(String strMarketCode,
			String strExchContractID, int hqMarket) {
		String strTradeCode = "";
		String strTrademarket = GetTradeMarketFromHQMarket(hqMarket, 0);
		ArrayList<String> nameFields = PbGlobalData.getInstance()
				.getMarketCodeMapRules(hqMarket);
		// When PbGlobalData holds code-map rules for this market, codes are compared with
		// PbDataTools.matchCodeVariants; otherwise they are compared with equalsIgnoreCase.
		boolean filterByMarketCodeMap = false;
		if (nameFields != null && !nameFields.isEmpty()) {
			filterByMarketCodeMap = true;
		}
		// Takes the class lock, the same one SetOptionList holds while it fills "1001".
		synchronized (PbTradeData.class) {
			JSONArray jsonArray = (JSONArray) optionList.get("data");
			if (jsonArray != null) {
				int size = jsonArray.size();
				for (int i = 0; i < size; i++) {
					JSONObject optionJSON = (JSONObject) jsonArray.get(i);
					// "1001" is the quote code that SetOptionList adds, so records from before
					// that call have none and cannot match.
					String code = optionJSON.getAsString("1001");
					String market = optionJSON.getAsString("54");
					if (filterByMarketCodeMap) {
						if (strExchContractID == null) {
							if (strTrademarket.equalsIgnoreCase(market)
									&& PbDataTools.matchCodeVariants(strMarketCode, code,
											nameFields)) {
								strTradeCode = optionJSON.getAsString("63");
								break;
							}
						} else {
							if (strTrademarket.equalsIgnoreCase(market)
									&& (PbDataTools.matchCodeVariants(strExchContractID, code,
											nameFields) || PbDataTools
											.matchCodeVariants(strMarketCode, code, nameFields))) {
								strTradeCode = optionJSON.getAsString("63");
								break;
							}
						}
					} else {
						if (strExchContractID == null) {
							if (strTrademarket.equalsIgnoreCase(market)
									&& strMarketCode.equalsIgnoreCase(code)) {
								strTradeCode = optionJSON.getAsString("63");
								break;
							}
						} else {
							if (strTrademarket.equalsIgnoreCase(market)
									&& (strMarketCode.equalsIgnoreCase(code) || strExchContractID
											.equalsIgnoreCase(code))) {
								strTradeCode = optionJSON.getAsString("63");
								break;
							}
						}
					}
				}
			}
		}
		return strTradeCode;
	}

	// 交易代码转行情代码，交易代码是行情代码加"()"，所以去括号就可以了
	public String GetHQCodeFromTradeCode(String strTradeCode) {
		return strTradeCode.replace("(", "").replace(")", "");
	}

	// 返回一个交易市场对应的行情市场数组
	public static ArrayList<String> GetHQMarketsFromTradeMarket(
			String tradeMarket) {
		// Reads the '|'-separated list of quote market ids that PbGlobalData holds for the trade
		// market. It returns null, not an empty list, when there is no entry.
		ArrayList<String> marketArray = null;

		String iMarketsAstr = PbGlobalData.getInstance().getQhTradeMarkets(
				tradeMarket);

		if (iMarketsAstr != null && !iMarketsAstr.isEmpty()) {
			marketArray = new ArrayList<String>();
			// Reads fields 1 to 50 through PbSTD.GetValue and stops at the first empty one, so at
			// most 50 markets are returned.
			for (int i = 0; i < 50; i++) {
				String szValue = PbSTD.GetValue(iMarketsAstr, i + 1, '|');
				if (szValue.isEmpty()) {
					break;
				}

				marketArray.add(szValue);
			}
		}

		return marketArray;
	}

	// 交易市场对应的行情市场
	public static int GetHQMarketFromTradeMarket(String tradeMarket,
			String centreMarket) {
		// The second argument is a trade code. The quote code and name go into throwaway buffers,
		// so only the market id, or 0, comes back.
		return GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket,
				centreMarket, new StringBuffer(), new StringBuffer());
	}

	// 行情市场 //合约 //合约名称
	public static int GetHQMarketAndCodeFromTradeMarketAndCode(
			String tradeMarket,
			String centreMarket, StringBuffer strMarketcode,
			StringBuffer strMarketName) {
		// 先去掉括号
		String strMarketCode = centreMarket.replace("(", "").replace(")", "");

		// Quote markets are tried in configured order, and the first name-table item that matches
		// wins.
		ArrayList<String> markets = GetHQMarketsFromTradeMarket(tradeMarket);

		if (markets != null && markets.size() > 0) {
			for (int j = 0; j < markets.size(); j++) {
				int marketId = PbSTD.StringToInt(markets.get(j));

				ArrayList<String> nameFields = PbGlobalData.getInstance()
						.getMarketCodeMapRules(marketId);
				boolean filterByMarketCodeMap = false;
				if (nameFields != null && !nameFields.isEmpty()) {
					filterByMarketCodeMap = true;
				}

				// Ids that PbSTD.StringToInt turns into 0 or less are skipped, and so are markets
				// without a name table.
				if (marketId > 0) {
					PbNameTable nameTable = PbHQDataManager.getInstance()
							.getNameTable((short) marketId);

					if (nameTable != null) {
						for (int i = 0; i < nameTable.getNum(marketId); i++) {
							PbNameTableItem item = nameTable.getItemData(i);
							if (filterByMarketCodeMap) {
								if (PbDataTools.matchCodeVariants(item.ExchContractID,
										strMarketCode, nameFields)
										|| PbDataTools.matchCodeVariants(item.ContractID,
												strMarketCode, nameFields)) {
									// 找到
									String code = item.ContractID;

									// The buffers are appended to, not cleared, so callers should
									// pass empty ones. SetOptionList passes null for the name
									// buffer, which this check permits.
									if (strMarketcode != null)
										strMarketcode.append(code);
									if (strMarketName != null)
										strMarketName.append(item.ContractName);
									return marketId;
								}
							} else {
								if (strMarketCode
										.equalsIgnoreCase(item.ContractID)
										|| strMarketCode
												.equalsIgnoreCase(item.ExchContractID)) {
									// 找到
									String code = item.ContractID;

									if (strMarketcode != null)
										strMarketcode.append(code);
									if (strMarketName != null)
										strMarketName.append(item.ContractName);
									return marketId;
								}
							}

						}
					}
				}
			}

		}

		// 0 means no quote market holds the code; SetOptionList tests for that value.
		return 0;
	}

	/**
	 * Same search as GetHQMarketAndCodeFromTradeMarketAndCode, but always with case-insensitive
	 * equality and ignoring code-map rules. It returns the matching name-table item, or null.
	 */
	public static PbNameTableItem GetNameTableItemFromTradeMarketAndCode(
			String tradeMarket, String centreMarket) {
		// 先去掉括号
		String strMarketCode = centreMarket.replace("(", "").replace(")", "");

		ArrayList<String> markets = GetHQMarketsFromTradeMarket(tradeMarket);

		if (markets != null && markets.size() > 0) {
			for (int j = 0; j < markets.size(); j++) {
				int marketId = PbSTD.StringToInt(markets.get(j));

				if (marketId > 0) {
					PbNameTable nameTable = PbHQDataManager.getInstance()
							.getNameTable((short) marketId);

					if (nameTable != null) {
						for (int i = 0; i < nameTable.getNum(marketId); i++) {
							PbNameTableItem item = nameTable.getItemData(i);
							if (strMarketCode
									.equalsIgnoreCase(item.ContractID)
									|| strMarketCode
											.equalsIgnoreCase(item.ExchContractID)) {
								return item;
							}
						}
					}
				}
			}

		}

		return null;
	}

	public static boolean IsTradeMarketSupportPingJin(String market) {
		boolean result = false;
		// The comparison is exact and case-sensitive, so "shfe" gives false.
		if (market.equals("SHFE") || market.equals("INE")
				|| market.equals("BOCE") || market.equals("HXCE")
				|| market.equals("WXBXG") || market.equals("DFBXG")) {
			result = true;
		}

		return result;
	}

	/**
	 * Builds a new object that holds only a copy of "data". Each record gets a fresh map with the
	 * same keys, while the values themselves are shared. originalObj must not be null, and every
	 * entry of "data" must be a JSONObject or the cast fails.
	 */
	public static JSONObject deepCopy(JSONObject originalObj) {
		JSONObject retJSON = new JSONObject();

		// Without "data" the result is an empty object, which is what GetFJYWT then reads as a
		// null array.
		JSONArray arrayOriginal = (JSONArray) originalObj.get("data");
		if (arrayOriginal != null) {
			JSONArray arrayCopy = new JSONArray();
			for (int i = 0; i < arrayOriginal.size(); i++) {
				JSONObject objectRecord = (JSONObject) arrayOriginal.get(i);
				JSONObject objectRecordCopy = new JSONObject();

				for (Object obj : objectRecord.keySet()) {
					objectRecordCopy.put((String) obj, objectRecord.get(obj));
				}

				arrayCopy.add(objectRecordCopy);
			}
			retJSON.put("data", arrayCopy);
		}

		return retJSON;
	}

	/**
	 * Returns the live list, so callers can change it directly.
	 */
	public ArrayList<PbStockSearchDataItem> getSearchStockList() {
		return mSearchStockList;
	}

	/**
	 * Null items are ignored; the list is recreated if it was set to null.
	 */
	public void addStockIntoSearchList(PbStockSearchDataItem stockItem) {
		if (mSearchStockList == null) {
			mSearchStockList = new ArrayList<PbStockSearchDataItem>();
		}
		
		if (stockItem != null) {
			mSearchStockList.add(stockItem);
		}
	}


	public void setSearchStockList(ArrayList<PbStockSearchDataItem> searchedList) {
		// An empty or null list leaves the current contents as they are instead of clearing them.
		if (searchedList != null && searchedList.size() > 0) {
			mSearchStockList.clear();
			mSearchStockList.addAll(searchedList);
		}

	}
	/**
	 * Looks up abs(fid), and if that gives nothing, abs(fid_backup). The sign of whichever id
	 * supplied the value chooses the formatting in getValidStr. Values longer than 4096 characters
	 * are cut to 4096. A null data gives "".
	 */
	public static String GetFieldValueStringWithBackup(int fid, int fid_backup,
			JSONObject data) {
		if (null == data) {
			return "";
		}

		// 去掉第一个fid的正负问题，取
		String ret = "";
		int len = 0;
		char[] pBuff = new char[4096];

		len = GetFieldValueString(Math.abs(fid), pBuff, 4096, data);

		if (len > 0) {
			ret = getValidStr(fid, len, pBuff);
		} else {
			// The backup is read only when the first field is missing or empty.
			len = GetFieldValueString(Math.abs(fid_backup), pBuff, 4096, data);
			if (len > 0) {
				ret = getValidStr(fid_backup, len, pBuff);
			}
		}

		return ret;
	}

	/**
	 * Copies the value of key fid into buff and returns how many characters were copied, 0 when
	 * the key is absent, empty or data is null. buff must hold at least n characters.
	 */
	public static int GetFieldValueString(int fid, char[] buff, int n,
			JSONObject data) {
		if (null == data) {
			return 0;
		}

		String result = data.getAsString(PbSTD.IntToString(fid));

		int nLen = 0;

		if (null != result && result.length() > 0) {
			char[] tempBuff = result.toCharArray();

			// Copies at most n characters, so a longer value is truncated and the shorter length
			// is returned.
			nLen = Math.min(n, result.length());
			System.arraycopy(tempBuff, 0, buff, 0, nLen);
		}
		return nLen;
	}
	
	/**
	 * Turns the first len characters of pBuff into a display string. A negative fid shows the
	 * reciprocal; fids 91 to 102 and 111 are rounded to two decimals; fid 345 is shown as a
	 * percentage. String.format uses the default locale, so the decimal separator can vary.
	 */
	public static String getValidStr(int fid, int len, char[] pBuff) {
		String ret = "";
		ret = String.copyValueOf(pBuff, 0, len);

		if (fid < 0) {

			String tmpTxt = ret.replace("%", "");
			boolean isPercent = !ret.equalsIgnoreCase(tmpTxt);

			float rangeValue = PbSTD.StringToValue(tmpTxt);

			// A zero value has no reciprocal, so "-" is shown.
			if (rangeValue == 0) {
				ret = "-";
			} else if (isPercent) {
				// For a percentage the reciprocal stays a percentage. For example "25%" gives 100
				// / (25 / 100) = "400.00%".
				ret = String.format("%.2f%%", 100.0 / (rangeValue / 100.0F));
			} else {
				// A plain number such as "4" gives 1 / 4 = "0.25".
				ret = String.format("%.2f", 1.0 / rangeValue);
			}
		} else {

			// For example "3.14159" under fid 91 becomes "3.14". && binds tighter than ||, so fid
			// 111 passes on its own.
			if (fid >= PbSTD.StringToInt("91")
					&& fid <= PbSTD.StringToInt("102") || fid == PbSTD.StringToInt("111")) {
				ret = String.format("%.2f", PbSTD.StringToDouble(ret));
			}	else if (fid == PbSTD.StringToInt("345")) {

				// A value that already has "%" is left as it is. Otherwise it is scaled by 100,
				// for example "0.125" to "12.50%", and zero gives "0.00%".
				if (!ret.contains("%")) {
					float rangeValue = PbSTD.StringToValue(ret);
					if (rangeValue == 0) {
						ret = "0.00%";
					} else {
						ret = String.format("%.2f%%", rangeValue * 100.0);
					}
				}

			}

		}

		return ret;
	}
	
	public void setKhmc(String khmc) {
		this.khmc = khmc;
	}

	public String getKhmc() {
		return khmc;
	}
}
