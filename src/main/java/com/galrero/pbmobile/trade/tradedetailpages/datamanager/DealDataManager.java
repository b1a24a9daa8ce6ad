/*
 * Lazily created singleton that turns the day's deal records of the current trade data into
 * display-ready rows. getDealListData takes the "data" array from GetDRCJ and writes extra fields
 * into each record in place under the Keys names. The extra fields are the display name, row
 * height, formatted price and quantity, time, direction text and color. It then returns that same
 * array. It must not be called on the main thread, and it returns null when there is no deal
 * object or its array is empty.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class DealDataManager {

	/**
	 * Keys added to each deal record by getDealListData.
	 */
	public interface Keys {
		String contractNameKey = "contractName";
    String listHeightKey = "listHeight";
    String priceKey = "price";
    String dealQuantityKey = "dealQuantity";
    String dealTimeKey = "dealTime";
    String tradeDirectionKey = "tradeDirection";
    String tradeColorKey = "tradeColor";
	}

	/**
	 * Double-checked locking on the volatile instance field makes sure only one manager is created
	 * across threads.
	 */
	public static DealDataManager getInstance() {
		if(instance == null) {
			synchronized (DealDataManager.class) {
				if(instance == null) {
					instance = new DealDataManager();
				}
			}
		}
		return instance;
	}

	public JSONArray getDealListData(){
		// Rejects calls made on the main thread.
		OptionStockUtils.checkNotMainThread("updateDealListData called on main");
		JSONObject GetDRCJ = getTradeData().GetDRCJ();
		if(GetDRCJ == null) {
			return null;
		}
		// The records in this array are modified in place and the same array object is returned.
		JSONArray dataArray = (JSONArray) GetDRCJ.get("data");
		if(OptionStockUtils.isEmptyValue(dataArray)) {
			return null;
		}
		for (Object o : dataArray) {
			JSONObject dataObj = (JSONObject) o;
			StringBuffer marketBuffer = new StringBuffer();
			StringBuffer nameBuffer = new StringBuffer();
			// Fills marketBuffer and nameBuffer, and returns a contract type that, together with
			// the market, selects the price decimal count.
			int contractType = PbTradeDetailUtils.getMarketAndCode(dataObj, marketBuffer, nameBuffer);
			int priceDec = PbTradeDetailUtils.getPriceDecimal(contractType, marketBuffer.toString());
			String contractName = nameBuffer.toString().trim();
			// When the resolved name is empty, the raw fields "64" and then "63" are used instead.
			if (TextUtils.isEmpty(contractName))
				contractName = dataObj.getAsString("64");
			if (TextUtils.isEmpty(contractName))
				contractName = dataObj.getAsString("63");

			// The height value is either a dimension resource id for single-line rows or
			// WRAP_CONTENT for multi-line rows, and both go under the same key.
			int fontRes = R.dimen.pb_newtrade_singleline_list_height;
			//判断是否为期权，期权采用多行显示
			if (contractName.indexOf("-") != -1) {
				// Only the first dash is split, for example "m2409-C-3000" becomes "m2409" and
				// "-C-3000" on separate lines.
				contractName = contractName.replaceFirst("-", "\r\n" + "-");
				fontRes = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			//白糖期权按C/P分行显示
			if (contractName.startsWith("SR")) {
				// Independent of the dash check, so a name can be split by both. For example,
				// "SR409C5000" becomes "SR409" and "C5000" on separate lines; the first "P", if
				// present, is split the same way.
				contractName = contractName.replaceFirst("C", "\r\n" + "C").replaceFirst("P","\r\n" + "P");
				fontRes = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			dataObj.put(Keys.contractNameKey, contractName);
			dataObj.put(Keys.listHeightKey, fontRes);

			// The price uses the market's decimal count, the quantity uses 0 decimals, and the
			// time is copied unformatted.
			String priceStrs = PbTradeDetailUtils.formatNumber(dataObj.getAsString("114"), priceDec);
			String numberStrs = PbTradeDetailUtils.formatNumber(dataObj.getAsString("113"), 0);
			String timeStrs = dataObj.getAsString("116");

			String directionText = PbTradeDetailUtils.getSideText(dataObj);
			// The builder is discarded; this call is made only for the color resource it returns,
			// while the text comes from getSideText.
			int colorRes = PbTradeDetailUtils.appendSideText(dataObj, new StringBuilder());

			dataObj.put(Keys.priceKey, priceStrs);
			dataObj.put(Keys.dealQuantityKey, numberStrs);
			dataObj.put(Keys.dealTimeKey, timeStrs);
			dataObj.put(Keys.tradeDirectionKey, directionText);
			dataObj.put(Keys.tradeColorKey, colorRes);

		}
		return dataArray;
	}

	private PbTradeData getTradeData() {
		PbJYDataManager instance = PbJYDataManager.getInstance();
		return instance.getCurrentTradeData();
	}

	/*----------------------------------------------- 内部实现 -------------------------------------------------*/
	private static volatile DealDataManager instance;

  private DealDataManager() {
  }
}
