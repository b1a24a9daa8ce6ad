/*
 * Lazily created singleton that turns the current trade data's entrusted-order records into
 * display-ready rows. getEntrustData takes the "data" array from GetDRWT and writes extra fields
 * into each record in place under the Consts keys. The extra fields are the display name, type
 * tag, direction and color, price, dealt and total quantities, time, extra text, status and two
 * cancel flags. It returns the same array. It returns null when there is no trade data, no order
 * object or an empty array, and it skips null records.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.text.TextUtils;

import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class EntrustDataManager {

	/**
	 * Mixes the output keys with the three type tags stored under entrustTypeKey.
	 */
	public interface Consts {
		String priceKey = "price";
    String futureType = "future";
    String optionSugarType = "option_sugar";
    String optionType = "option";
    String tradeDirectionKey = "tradeDirection";
    String entrustNameKey = "entrustName";

    String isCancelStatusEnableKey = "isCancelStatusEnable";
    String dealQuantityKey = "dealQuantity";
    String entrustQuantityKey = "entrustQuantity";
    String entrustTimeKey = "entrustTime";
    String extraKey = "extra";
    String entrustStateKey = "entrustState";
    String cancellableKey = "cancellable";
    String entrustTypeKey = "entrustType";

    String tradeDirectionColorKey = "tradeDirectionColor";
	}

	/**
	 * Same double-checked locking on a volatile field as DealDataManager.
	 */
	public static EntrustDataManager getInstance() {
		if(instance == null) {
			synchronized (EntrustDataManager.class) {
				if(instance == null) {
					instance = new EntrustDataManager();
				}
			}
		}
		return instance;
	}

	public JSONArray getEntrustData(){
		PbTradeData mTradeData = getTradeData();
		if(mTradeData == null) {
			return null;
		}
		JSONObject GetDRWT = mTradeData.GetDRWT();
		if(GetDRWT == null) {
			return null;
		}
		// Records are changed in place and the same array is returned to the caller.
		JSONArray dataArray = (JSONArray) GetDRWT.get("data");
		if(PbTradeDetailUtils.isEmpty(dataArray)) {
			return null;
		}

		for (Object o : dataArray) {
			JSONObject dataObj = (JSONObject) o;
			// Null entries stay in the array unchanged.
			if (dataObj == null)
				continue;
			StringBuffer marketBuffer = new StringBuffer();
			StringBuffer nameBuffer = new StringBuffer();
			int contractType = PbTradeDetailUtils.getMarketAndCode(dataObj, marketBuffer, nameBuffer);
			String contractName = nameBuffer.toString().trim();
			// Same name fallback as in DealDataManager: the raw fields "64" and then "63".
			if (TextUtils.isEmpty(contractName))
				contractName = dataObj.getAsString("64");
			if (TextUtils.isEmpty(contractName))
				contractName = dataObj.getAsString("63");

			// A dash wins over the SR prefix because of the else-if, so "SR409-C-5000" is tagged
			// option and only its dash is split; names with neither stay tagged future.
			String type = Consts.futureType;
			//判断是否为期权，期权采用多行显示
			if (contractName.indexOf("-") != -1) {
				contractName = contractName.replaceFirst("-", "\r\n" + "-");
				type = Consts.optionType;
			} else if (contractName.startsWith("SR")){
				//白糖期权按C/P分行显示
				contractName = contractName.replaceFirst("C", "\r\n" + "C").replaceFirst("P", "\r\n" + "P");
				type = Consts.optionSugarType;
			}
			int priceDecimal = PbTradeDetailUtils.getPriceDecimal(contractType, marketBuffer.toString());
			// getPriceText receives the whole record, unlike the deal rows, which format field
			// "114" directly.
			String priceStr = PbTradeDetailUtils.getPriceText(dataObj, priceDecimal);

			String numberStr = PbTradeDetailUtils.formatNumber(dataObj.getAsString("113"), 0);
			// Both counts are formatted with 0 decimals; field "113" goes under dealQuantity and
			// field "130" goes under entrustQuantity.
			String numberTotal = PbTradeDetailUtils.formatNumber(dataObj.getAsString("130"), 0);
			String statusCode = dataObj.getAsString("156");
			String time = dataObj.getAsString("159");
			String extras = dataObj.getAsString("163");
			StringBuilder directionBuilder = new StringBuilder();
			// Here the builder's text is kept and becomes the direction value.
			int colorRes = PbTradeDetailUtils.appendSideText(dataObj, directionBuilder);

			// Both flags come from the status code; cancellable is stored as a Boolean, while
			// isCancelStatusEnable is stored as the string "true" or "false".
			boolean cancellable = PbDataTools.isNotSpecialTradeType(statusCode);
			boolean isCancelStatusEnable = PbDataTools.isSpecialTradeTypeA(statusCode);
			String status = isCancelStatusEnable ? "true" : "false";

			dataObj.put(Consts.entrustNameKey, contractName);
			// The StringBuilder object itself is stored, not a String, so readers get its text
			// only through toString.
			dataObj.put(Consts.tradeDirectionKey, directionBuilder);
			dataObj.put(Consts.tradeDirectionColorKey, colorRes);
			dataObj.put(Consts.priceKey, priceStr);
			dataObj.put(Consts.dealQuantityKey, numberStr);
			dataObj.put(Consts.entrustQuantityKey, numberTotal);
			dataObj.put(Consts.entrustTimeKey, time);
			dataObj.put(Consts.extraKey, extras);
			dataObj.put(Consts.entrustStateKey, statusCode);
			dataObj.put(Consts.cancellableKey, cancellable);
			dataObj.put(Consts.isCancelStatusEnableKey, status);
			dataObj.put(Consts.entrustTypeKey, type);
		}
		return dataArray;
	}
	private PbTradeData getTradeData() {
		PbJYDataManager instance = PbJYDataManager.getInstance();
		return instance.getCurrentTradeData();
	}

	/*----------------------------------------------- 内部实现 -------------------------------------------------*/
	private static volatile EntrustDataManager instance;

  private EntrustDataManager() {
  }
}
