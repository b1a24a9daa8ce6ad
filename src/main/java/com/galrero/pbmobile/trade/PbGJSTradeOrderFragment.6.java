package com.galrero.pbmobile.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order-entry page. It holds the price and quantity inputs and a ViewFlipper whose content is
 * chosen by tabs. Quotes, holdings and funds are read from the shared HQ and trade data managers.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {

	public static final int MODE_NONE = 0;
	public static final int MODE_QUICK = 1;
	/**
	 * Shares the value 2 with MODE_NEUTRAL. The default of layoutMode is also 2, so check which
	 * field a constant is compared against.
	 */
	public static final int LAYOUT_NORMAL = 2;
	public static final int MODE_NEUTRAL = 2;
	public static final int MODE_CLOSE = 3;
	private static final String CHAOYI_LABEL = "\u8d85\u4e00";
	public static final int MAX_QUANTITY_LIMIT = 100;
	public static final int PAGE_DELAY_LONG = 101;
	/**
	 * This holds the index of the page currently in contentFlipper (0..4), not one of the MODE_*
	 * values. refreshAll compares it with MODE_QUICK (1) and MODE_CLOSE (3), which match the
	 * positions page and the trend page.
	 */
	private int currentMode = 1;

	public View rootView;
	ViewFlipper contentFlipper;
	View rootView2;
	private View buyOpenButton;
	private View panelTwo;

	private PbModuleObject hqModule;
	private int sessionId;
	private int accountIndex;

	private PbCodeInfo currentCode2 = null;
	private PbStockRecord currentStock = null;

	private int[] requestIds;

	public boolean fokChecked = false;
	public boolean fakChecked = false;

	private int buySideMode = 201;
	private int orderType = 203;
	private int priceDecimals = 4;

	private JSONObject quoteJson;
	private JSONObject accountJson;
	private JSONObject holdStockCopy;
	private TextView codeNameText;
	private PbAutoScaleTextView contractNameText;
	private PbQhCCView positionView;
	private TextView priceText;
	private TextView infoText;
	private TextView holdText;

	private int layoutMode = 2;
	private int[] columnWidths;
	private EditText priceEdit;
	private EditText amountEdit;
	private com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard priceKeyBoard;
	private PbQqSJPopWindow popWindow;
	private View limitPriceUpView;
	private View addPriceButton;
	/**
	 * Starts at 1, so choosing page 1 before any other tab does nothing in switchPage.
	 */
	public int currentTabIndex = 1;
	private PbGjsKCView kChartView;
	private PbGJSTrendFiveView fiveLevelView;
	private PbTrendLineView trendLineView;
	private PbGjsSelfView selfView;
	/**
	 * This is -1 when the price label matches no entry for the current layout. Values -1 to 2 are
	 * treated as limit-price modes in updateOrderPrice.
	 */
	private int orderMode = -1;

	int defaultMaxLines = 25;

	private TextView infoText8;
	private TextView infoText9;
	private TextView infoText10;
	private TextView infoText11;
	private TextView addNumInput;
	private TextView addNumLabel;
	private boolean chaoyiEnabled = false;

	/**
	 * The first argument fills the quantity field, not the price field. When it is empty, the
	 * quantity falls back to the DefaultOrderCount_GJS preference, which defaults to 1. With
	 * keepOld false, or no current stock, only the order state is cleared.
	 */
	public void refreshStock(String price, boolean keepOld, boolean isRefresh) {

		if (currentStock != null) {
			PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID,
					0);
			if (!isRefresh) {
				codeNameText.setText(currentStock.ExchContractID);
				contractNameText.setText(currentStock.ContractName);
			}

		} else {
			if (!isRefresh) {
				codeNameText.setText("");
			}
		}

		if (currentStock != null && keepOld) {
			clearOrderState();

			if (!price.isEmpty()) {
				amountEdit.setText(price);
			} else {
				int config = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
				amountEdit.setText(String.valueOf(config));

			}
			fokChecked = false;
			setFokVisible(fokChecked);
			{
				selectCodeIndex(new PbCodeInfo(currentStock.MarketID, currentStock.ContractID));
			}
			buySideMode = 201;

			updateOrderViews(currentStock);
		} else {
			clearOrderState();
		}
		// priceDecimals is updated last, so the order views refreshed above still use the previous
		// stock's precision.
		if (currentStock != null) {
			priceDecimals = currentStock.PriceDecimal;
		}
	}

	private void refreshKChart() {
		if (kChartView != null) {
			kChartView.update();
		}
	}

	/**
	 * orderMode from preferences is an index into TYPE2_LABELS. updateOrderPrice then maps that
	 * label back through the table for the current layout.
	 */
	public void resetOrderInputs() {
		priceEdit.setText("");

		orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
		chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
		addNumInput.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
		addNumLabel.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
		updateOrderPrice(PbQqSJPopWindow.TYPE2_LABELS[orderMode]);

		clearOrderState();
		int config = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
		amountEdit.setText(String.valueOf(config));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
			case R.id.pb_gjs_yqzd_radio:
				orderType = 203;
				updateButtonVisibility();
				break;
			case R.id.pb_gjs_yqkc_radio:
				orderType = 204;
				updateButtonVisibility();
				break;
			case R.id.pb_gjs_yqpc_radio:
				orderType = 205;
				updateButtonVisibility();
				break;
			case R.id.pb_gjs_xhzd_radio:
				buySideMode = 200;
				break;
			// Buy mode enables the buy button and disables the second panel; sell mode does the
			// reverse. Mode 200 leaves both as they are.
			case R.id.pb_gjs_xhmr_radio:
				buySideMode = 201;
				buyOpenButton.setEnabled(true);
				panelTwo.setEnabled(false);
				break;
			case R.id.pb_gjs_xhmc_radio:
				buySideMode = 202;
				buyOpenButton.setEnabled(false);
				panelTwo.setEnabled(true);
				break;
			case R.id.pb_gjs_wd_radio:
				switchPage(0, true);
				break;
			case R.id.pb_gjs_cc_radio:
				switchPage(1, true);
				break;
			case R.id.pb_gjs_kc_radio:
				switchPage(2, true);
				break;
			case R.id.pb_gjs_zs_radio:
				switchPage(3, true);
				break;
			case R.id.pb_gjs_zx_radio:
				switchPage(4, true);
				break;

			default:
				break;
		}
	}

	/**
	 * Asks for up to defaultMaxLines (25) tick records for the current stock. The id is stored in
	 * requestIds[3]. No request is sent if the HQ module or current stock is missing.
	 */
	private void queryTick() {
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("4", "-1", false);
		jsonObject.put("5",String.valueOf(defaultMaxLines), false);
		jsonObject.put("6", "1", false);
		String json = jsonObject.getString();
		if ((hqModule.mModuleObj != null) && (currentStock != null)) {
			requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(sessionId, accountIndex, currentStock.MarketID, currentStock.ContractID, json);
		}
	}

	/**
	 * The list that is passed in is extended in place. Into one subscription it puts the given
	 * code, every held position (trade market "54" and code "63" converted to the HQ market and
	 * code), and the self-selected list. Duplicates are not removed. The request id is kept in
	 * requestIds[1].
	 */
	private void subscribeQuotes(PbCodeInfo code, ArrayList<PbCodeInfo> list) {
		if (list == null) {
			list = new ArrayList<>();
		}
		if (code != null) {
			currentCode2 = code;
			list.add(code);
		}

		accountJson = PbJYDataManager.getInstance()
				.getCurrentTradeData()
				.GetHoldStock();
		if (accountJson != null) {
			JSONArray data = (JSONArray) accountJson.get("data");
			if (data != null){
				for (int i = 0; i < data.size(); i++) {
					JSONObject stockObj = (JSONObject) data.get(i);
					String jyMarket = stockObj.getAsString("54");
					String jyCode = stockObj.getAsString("63");

					StringBuffer resultId = new StringBuffer();
					// The conversion writes the HQ contract code into resultId and returns the HQ
					// market id.
					int marketHQFromTradeMarketAndCode = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
									jyMarket, jyCode, resultId, null);
					PbCodeInfo info = new PbCodeInfo(
							(short) marketHQFromTradeMarketAndCode, resultId.toString());
					list.add(info);
				}
			}
		}

		list.addAll(PbSelfStockManager.getInstance().getSelfStockList());
		PbJSONArray codeJsonArray = new PbJSONArray();
		for (int i = 0; i < list.size(); i++) {
			PbCodeInfo codeInfo = list.get(i);
			PbJSONObject jsonObject1 = new PbJSONObject();
			jsonObject1.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
			jsonObject1.put("3", codeInfo.ContractID, false);
			codeJsonArray.add(jsonObject1.getString());
		}

		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("1", codeJsonArray.getString(), true);
		String json = jsonObject.toJSONString();
		if (hqModule.mModuleObj != null) {
			requestIds[1] = ((PbHQService) hqModule.mModuleObj)
					.HQSubscribe(sessionId, accountIndex, 0, json);
		}
	}

	private void refreshFiveLevel() {
		if (fiveLevelView != null) {
			fiveLevelView.updateStock(currentStock);
		}
	}

	/**
	 * Each page view is created once and reused afterwards. Nothing is refreshed if the tab is
	 * already current. With rebuild set to false, the data is refreshed but the flipper keeps its
	 * view.
	 */
	private void switchPage(int mode, boolean rebuild) {
		switch (mode) {

			case 0: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (fiveLevelView == null) {
						fiveLevelView = new PbGJSTrendFiveView(activity,messageHandler);
					}
					View spaceUp = rootView.findViewById(R.id.fragment_up);
					spaceUp.getLayoutParams();
					int Height = spaceUp.getHeight();
					int height = PbViewTools.px2dip(activity,Height);
					// Height is converted to dp first. The five-level view is capped at 200dp only
					// when the upper area is at least 200dp tall; otherwise its height is left as
					// it is.
					if (height >= 200) {
						int h = PbViewTools.dip2px(activity,200f);

						contentFlipper.setMeasureAllChildren(true);
						ViewGroup.LayoutParams layoutParams1 = fiveLevelView.getLayoutParams();
						layoutParams1.height = h;
					}
					refreshFiveLevel();
					if(rebuild){
						showPageView(mode, fiveLevelView);
					}
				}
			}
			break;
			case 1: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (positionView == null) {
						positionView = new PbQhCCView(activity, messageHandler);
					}

					requestHoldStockQuery((String)null, (String)null);
					if(rebuild){
						showPageView(mode, positionView);
					}

				}
			}
			break;
			case 2: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (kChartView == null) {

						kChartView = new PbGjsKCView(activity,messageHandler);
					}
					kChartView.update();
					if(rebuild){
						showPageView(mode, kChartView);
					}
				}
			}
			break;
			case 3: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (trendLineView == null) {
						trendLineView = new PbTrendLineView(activity,false,false,true,false);
					}
					trendLineView.legendLayout.setVisibility(View.GONE);
					trendLineView.setStockData(currentStock, null);
					if(rebuild){
						showPageView(mode, trendLineView);
					}
					requestTrendQuery();
				}
			}
			break;
			case 4: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (selfView == null) {
						selfView = new PbGjsSelfView(activity,messageHandler);
					}
					selfView.update();
					if(rebuild){
						showPageView(mode, selfView);
					}
				}
			}
			break;
		}
	}

	/**
	 * Keeps exactly one child in the flipper: the new view is appended, shown, and then the old
	 * first child is removed. The currentMode check stops the same page from being added twice.
	 * Without the removal, children would pile up and showNext would cycle through stale pages.
	 */
	private void showPageView(int i, View view) {

		if (i != currentMode) {
			{
				contentFlipper.addView(view);
				currentMode = i;
				contentFlipper.showNext();
				contentFlipper.removeViewAt(0);
			}
		}
	}

	/**
	 * The same market ids select layoutMode 4 in updateOrderPrice.
	 */
	private boolean isSpecialMarket(short marketId) {
		return marketId == 2000
				|| marketId == 2001
				|| marketId == 2090 ||

				marketId == 21001 ||
				marketId == 21005 ||
				marketId == 22001;
	}

	/**
	 * Prefers the global current option over the last known code. If HQ data is already cached,
	 * the quotes are subscribed; otherwise a record is built from the name table. In both cases
	 * the price labels are reset and a price check is scheduled after 100 ms.
	 */
	public void refreshCurrentOption() {

		if (PbGlobalData.getInstance().getCurrentOption() != null) {
			currentCode2 = PbGlobalData.getInstance().getCurrentOption();
		}

		if (currentCode2 != null) {
			PbStockRecord stockRecord = new PbStockRecord();
			if (PbHQDataManager.getInstance().getHQData_Other()
					.getData(stockRecord, currentCode2.MarketID,
							currentCode2.ContractID, false)) {
				currentStock = stockRecord;
				subscribeQuotes(currentCode2, null);
				updateInfoTexts();
				clearPriceLabels();
			} else {
				loadStockRecord(currentCode2);
				updateInfoTexts();
				clearPriceLabels();
			}
		}

		schedulePriceCheck(100L);

	}

	/**
	 * Same as refreshCurrentOption, but with needRefreshOrderMode true it keeps the current order
	 * mode and schedules no price check.
	 */
	public void refreshOption(boolean needRefreshOrderMode) {

		if (PbGlobalData.getInstance().getCurrentOption() != null) {
			currentCode2 = PbGlobalData.getInstance().getCurrentOption();
		}

		if (!needRefreshOrderMode) {
			orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
					"DefaultOrderMode_GJS", 0);
			chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
			updateOrderPrice(PbQqSJPopWindow.TYPE2_LABELS[orderMode]);
		}
		if (currentCode2 != null) {
			PbStockRecord stockRecord = new PbStockRecord();
			if (PbHQDataManager.getInstance().getHQData_Other()
					.getData(stockRecord, currentCode2.MarketID,
							currentCode2.ContractID, false)) {
				currentStock = stockRecord;
				subscribeQuotes(currentCode2, null);
				updateInfoTexts();
				clearPriceLabels();
			} else {
				loadStockRecord(currentCode2);
				updateInfoTexts();
				clearPriceLabels();
			}
		}

		if (!needRefreshOrderMode) {
			schedulePriceCheck(100L);
		}

	}

	/**
	 * Resets the four column widths and shows the null placeholder in the four info fields until
	 * new quote data arrives.
	 */
	private void clearPriceLabels() {

		if (columnWidths != null) {
			columnWidths[0] = 0;
			columnWidths[1] = 0;
			columnWidths[2] = 0;
			columnWidths[3] = 0;
		}


		infoText8
				.setText(t().getString(R.string.IDS_QH_NULL));
		infoText9
				.setText(t().getString(R.string.IDS_QH_NULL));
		infoText10
				.setText(t().getString(R.string.IDS_QH_NULL));
		infoText11
				.setText(t().getString(R.string.IDS_QH_NULL));
	}

	/**
	 * Runs only when HQ data has no record for the code. A record is filled from the name-table
	 * entry with the same market and a case-insensitive contract match. Group info, trading times
	 * and the market code are then added, and the record is stored with addRecord, so the next
	 * getData lookup finds it.
	 */
	private void loadStockRecord(PbCodeInfo codeInfo) {
		if (codeInfo != null) {
			PbStockRecord stockRecord = new PbStockRecord();
			if (!PbHQDataManager.getInstance().getHQData_Other()
					.getData(stockRecord, codeInfo.MarketID,
							codeInfo.ContractID, false)) {
				PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
				if (nameTable != null) {
					for (int i = 0; i < nameTable.getNum(codeInfo.MarketID); i++) {

						PbNameTableItem item = nameTable.getItemData(i);
						if (item != null && item.MarketID == codeInfo.MarketID) {
							if (codeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {
								this.currentStock = stockRecord;
								currentStock.PriceDecimal = item.PriceDecimal;
								currentStock.PriceRate = item.PriceRate;
								currentStock.VolUnit = item.VolUnit;
								currentStock.ContractName = item.ContractName;
								currentStock.ContractID = item.ContractID;
								currentStock.MarketID = item.MarketID;
								currentStock.GroupCode = item.GroupCode;
								currentStock.GroupOffset = item.GroupOffset;
								currentStock.ExchContractID = item.ExchContractID;
								currentStock.GroupOffset = item.GroupOffset;
								currentStock.GroupFlag = item.GroupFlag;
								break;
							}
						}
					}
				}
				if (currentStock != null) {

					PbMarketBasicInfo.PbMarketGroupInfo pbMarketGroupInfo = PbHQDataManager
							.getInstance()
							.getMarketInfo()
							.searchMarketGroupInfo(currentStock.MarketID,
									null,
									currentStock.GroupOffset);
					PbMarketBasicInfo itemByMarket = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(currentStock.MarketID);
					if( itemByMarket != null){
						currentStock.MarketCode = itemByMarket.Code;
					}
					if (pbMarketGroupInfo != null) {
						currentStock.TradeFields = pbMarketGroupInfo.TradeFields;
						// Start and End are copied as 4-element arrays from the market group info.
						PbSTD.memcpy(currentStock.Start, pbMarketGroupInfo.Start, 4);
						PbSTD.memcpy(currentStock.End, pbMarketGroupInfo.End, 4);
						currentStock.GroupFlag = pbMarketGroupInfo.Flag;
					} else {
						PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStock.HQRecord.MarketID
								+ ",code=" + currentStock.HQRecord.ContractID);
					}
					PbHQDataManager.getInstance().getHQData_Other()
							.addRecord(currentStock, false);
				}
			}
		}
	}

	/**
	 * Funds and option are always reloaded. Holdings are refreshed only on the positions page, and
	 * trend data only on the trend page.
	 */
	public void refreshAll() {
		refreshCurrentOption();
		loadMoney();

		if (currentMode == MODE_QUICK) {
			refreshHoldStock(true);
		}

		if (currentMode == MODE_CLOSE) {
			if (trendLineView != null) {
				trendLineView.setStockData(currentStock, null);
				trendLineView.refreshDefault();
				requestTrendQuery();
			}
		}

	}

	/**
	 * The JSONObject created here is replaced straight away by the trade data's funds object.
	 */
	public void loadMoney() {
		if (quoteJson == null) {
			quoteJson = new JSONObject();
		}
		quoteJson = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();

	}

	/**
	 * The positions view receives a clone of the holdings, not the trade data's own object. When
	 * reloadQuotes is set, dealt counts are filled and quotes are resubscribed for the held
	 * contracts.
	 */
	public void refreshHoldStock(boolean reloadQuotes) {
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData != null) {
			accountJson = pbTradeData.GetHoldStock();
			if (accountJson != null) {
				holdStockCopy = (JSONObject) accountJson.clone();
				if( reloadQuotes){
					fillDealedCounts();
				}
				if (positionView != null) {
					if (reloadQuotes){
						positionView.updateView(holdStockCopy,true,false);
						subscribeQuotes((PbCodeInfo) null,(ArrayList<PbCodeInfo>) null);
					}else{
						positionView.updateView(holdStockCopy,false,false);
					}
				}
			}
		}



	}





	/**
	 * Maps a displayed price label to orderMode, using the label table for the current market's
	 * layoutMode. A market that matches no group keeps the previous layoutMode, which starts at 2.
	 * An empty or unknown label gives -1.
	 */
	public void updateOrderPrice(String string) {

		if (currentStock != null) {
			{
				if( currentStock.MarketID == 1021 ||
						currentStock.MarketID == 1091){
					layoutMode = 3;
				} else if(currentStock.MarketID == 1020 ||
						currentStock.MarketID == 1090) {
					layoutMode = 2;
				} else if(currentStock.MarketID == 2000 ||
						currentStock.MarketID == 2001 ||
						currentStock.MarketID == 2090 ||
						currentStock.MarketID == 21001 ||
						currentStock.MarketID == 21005 ||
						currentStock.MarketID == 22001){
					layoutMode = 4;
				} else if( currentStock.MarketID == 2100 ||
						currentStock.MarketID == 2101 ||
						currentStock.MarketID == 2102 ||
						currentStock.MarketID == 2190 ||
						currentStock.MarketID == 21002 ||
						currentStock.MarketID == 21006){
					layoutMode = 5;
				} else if( currentStock.MarketID == 21003 ||
						currentStock.MarketID == 2200 ||
						currentStock.MarketID == 21007 ||
						currentStock.MarketID == 2201 ||
						currentStock.MarketID == 2290 ||
						currentStock.MarketID == 2202){
					layoutMode = 6;
				} else if( currentStock.MarketID == 21004 ||
						currentStock.MarketID == 2300 ||
						currentStock.MarketID == 2390 ){
					layoutMode = 7;
				}
			}

		}

		if (layoutMode == 3) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.TYPE3_LABELS,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.TYPE3_VALUES[isHave];
			}
		} else if (layoutMode == 2) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.TYPE2_LABELS,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.TYPE2_VALUES[isHave];
			}
		}else if (layoutMode == 4) {

			int isHave = PbSTD.IsHave(PbQqSJPopWindow.TYPE4_LABELS,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.TYPE4_VALUES[isHave];
			}
		} else if (layoutMode == 5) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.TYPE5_LABELS,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.TYPE5_VALUES[isHave];
			}
		} else if (layoutMode == 6) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.TYPE6_LABELS,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.TYPE6_VALUES[isHave];
			}
		} else if (layoutMode == 7) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.TYPE7_LABELS,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.TYPE7_VALUES[isHave];
			}
		}
		// When the CHAOYI option is on, the last character of the TYPE2 label for orderMode is
		// replaced by CHAOYI_LABEL, and the result is the text shown in priceEdit.
		if (chaoyiEnabled) {
			String label = PbQqSJPopWindow.TYPE2_LABELS[orderMode];
			String prefix = label.substring(0, label.length() - 1);
			string = prefix + CHAOYI_LABEL;
		}
		priceEdit.setText(string);


		// Modes -1, 0, 1 and 2, and the CHAOYI option, count as limit-price orders, so the price
		// steppers stay enabled. Any other mode is a market-price order: FOK and FAK are cleared
		// and hidden, and the price up/down controls are disabled.
		if (orderMode == -1 || orderMode == 0 || orderMode == 1 || orderMode == 2 || chaoyiEnabled) {
			priceText.setText(activity.getResources()
					.getString(R.string.IDS_QHXianJiaWeitTuo));
			if (popWindow != null) {
				popWindow.setSelection(0);
				if( popWindow.isShowing()){
					popWindow.dismiss();
				}
			}
			if (priceKeyBoard != null) {
				priceKeyBoard.setPriceUpEnabled(true);
				priceKeyBoard.setPriceDownEnabled(true);
			}
			limitPriceUpView.setEnabled(true);
			addPriceButton.setEnabled(true);
		} else {
			priceText.setText(activity.getResources()
					.getString(R.string.IDS_QHShiJiaWeitTuo));
			fokChecked = false;
			fakChecked = false;
			setFokVisible(fokChecked);
			setFakVisible(fakChecked);
			if( priceKeyBoard != null){
				priceKeyBoard.setPriceUpEnabled(false);
				priceKeyBoard.setPriceDownEnabled(false);
			}
			limitPriceUpView.setEnabled(false);
			addPriceButton.setEnabled(false);
		}

	}

}
