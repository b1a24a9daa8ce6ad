package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.informationutils.PbInfoConstant;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbDetailBottomMenuItem;
import com.galrero.pbmobile.customui.PbDetailBottomMenuWindow;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbXhPanKouView;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Detail page for one contract: a trend chart or K-line chart on top, a quote strip, a deal list
 * or order-book panel, and buy, sell and watch-list buttons. All server replies come through
 * uiHandler, and viewType decides how each reply is used.
 */
public class PbGuiJinShuDetailFragment extends PbBaseFragment implements
		DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener, PbDetailBottomMenuWindow.BottomMenuClickCallback
{
	private static final String LOG_TAG = "PbGuiJinShuDetailFragment";
	// 目前视图的子视图
	public static final int CHART_TREND = 1;
	public static final int CHART_KLINE = 2;
	public static final int CHART_FIVE_DAY = 3;
	// 触摸状态: 1 双指缩放, 2 长按, 3 单指滑动, -1 无
	public static int touchMode;
	private static final int requestFlagA = 0x0010;
	private static final int requestFlagB = 0x0011;
	private static final int MODE_BUY_SELL = 0x0000;
	private static final int MODE_QUICK_TRADE = 0x0001;
	private static final int MODE_NO_TRADE = 0x0002;
	private static final int MODE_HIDDEN = 0x0003;
	protected static final int NO_VALUE = -1;
	private static final int TOUCH_MODE_DEFAULT = 1;
	/**
	 * menuIds, menuTitles and menuIcons are parallel arrays. With exactly one entry titled "删自选",
	 * the watch-list button deletes directly and no bottom menu is built.
	 */
	private static final int[] menuIds = { 100 };
	private static final String[] menuTitles = { "删自选" };
	private static final int[] menuIcons = { R.drawable.pb_detail_button_delete_btn };
	private int requestSeqA;
	private int requestSeqB;
	private boolean tradeEnabled = true;
	private boolean langFlag;
	public int TYPE_BUY_SELL = 0;
	public int TYPE_QUICK = 1;
	public int TYPE_NONE = 2;
	public int marketType = TYPE_BUY_SELL;
	private boolean dropdownHidden = false;
	private int requestFlag;
	// 0x01: 历史K线已返回, 0x10: 当日分时已合并为K线
	private int loadedFlags = 0;
	/**
	 * Counts the bars built from today's trend data, so it is also the index of the next intraday
	 * bar. The realtime updaters compare the bar index of each push with this count, and they add
	 * one to it for every bar they append.
	 */
	private int klineBuiltCount = 0;
	int depthCount = 10; //深度条目
	/**
	 * Example: depthCount 10 gives a filter count of 9.
	 */
	int dealFilterCount = depthCount - 1;// 10档深度过滤后显示9档
	String[] klinePeriodNames = new String[] {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
	/**
	 * Parallel to klinePeriodNames. Index i of the period picker selects viewType
	 * klinePeriodValues[i], so 0 gives 6 (one minute) and 7 gives 13 (four hours).
	 */
	int[] klinePeriodValues = new int[] {6, 7, 8, 9, 10, 11, 12, 13};

	/**
	 * viewType values: 2 trend, 20 five-day trend, 3/4/5 day, week and month K-line, 6 to 13
	 * minute K-lines from 1 to 240 minutes.
	 */
	private int viewType = 2;
	public int goldViewType = 0;
	private int goldPanelType = 0;
	private int newsFilterType = 0;
	private PbModuleObject hqModuleObject;
	private PbModuleObject selfStockModuleObject;
	private PbOnStockDetailFragmentListener stockDetailListener;

	private PbSystemBarEngine systemBarEngine;
	// 界面布局相关
	private PbGlobalData globalData;
	private View rootView;
	private View newsContainerView;
	private View rlDetailLayout;
	private View middleTextsView;// 现价、涨幅布局
	private View middleDropdownView;
	private PbScrollView scrollView;
	private PbAutoScaleTextView sellPriceValueText, buyPriceValueText, volumeValueText, chiCangValueText;
	private PbAutoScaleTextView sellVolumeText, buyVolumeText, cangChaText;
	private ImageView dropdownImage;

	// tabs;
	public RadioGroup trendKLineGroup;
	private RadioButton rbTrend, rbFiveDay, rbDayKLine, rbWeekKLine, rbMonthKLine, rbOneMinuteKLine;
	private RelativeLayout trendLayout;// 分时K线选项布局
	private RelativeLayout hintLayout;
	private View bottomRelayout;// 最底下的按钮布局
	private TextView nowPriceText, changeText, changePercentText, highNameText, lowNameText, openNameText, sellPriceNameText, buyPriceNameText, volumeNameText, chCiCangNameText;
	private TextView highValueText, lowValueText, openValueText;
	private TextView innerPanNameText, outerPanNameText, totalSellNameText, currentSellNameText, chiCangNameText, cangChaNameText;
	private TextView innerPanValueText, outerPanValueText, totalSellValueText, currentSellValueText, chiCangValueTextXh, cangChaValueText;
	private FrameLayout trendKLineFrame;
	private ViewFlipper trendKLineFlipper;
	private PbTrendLineView trendLineView;
	private PbKLineView klineView;
	private boolean inSelfStock;

	private int contentHeight;
	private Button buyButton;
	private Button sellButton;
	private Button addSelfButton;
	private Button tradeButton;
	/**
	 * 个股行情组件
	 */
	public PbXhPanKouView goldPanKouView;
	public PbGoldMxView goldMxView;
	public List<PbNews> newsList;
	private ViewFlipper goldFlipper;
	private boolean needHistoryLoad = true;

	private RadioGroup newsRadioGroup;
	private RadioButton rbPanKou, rbMingXi, rbXinWen, rbZiLiao;
	/**
	 * Slots: [0] today's trend, [1] subscription, [2] history K-line, [3] tick/deal list, [4]
	 * older K-line page loaded while scrolling, [5] earlier days of the five-day trend. Replies
	 * are matched to a request by comparing requestNO with these slots.
	 */
	public int[] requestIds;
	private PbStockRecord stockRecord;
	private ArrayList<PbTrendRecord> trendRecords;
	private ArrayList<PbTrendRecord> trendRecordsCopy;
	private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrends;
	private ArrayList<PbDealRecord> dealRecords;
	private ArrayList<PbKLineRecord> klineRecords;
	private ArrayList<PbKLineRecord> weekKLineRecords;
	private ArrayList<PbKLineRecord> monthKLineRecords;
	private ArrayList<PbKLineRecord> minuteKLineRecords;
	private ArrayList<PbKLineRecord> periodKLineRecords;
	private ArrayList<PbCJListData> dealListData;
	private ArrayList<PbNews> filteredNews;
	private PbQhDetailNewsView newsView;

	private WebView webView;
	private WebViewCliented webViewClient;
	private GestureDetector gestureDetector;
	private PointF touchPoint1;
	private PointF touchPoint2;
	private float startFingerDistance;
	private float currentFingerDistance;
	private PbMoreKLinePopWindow moreKLinePopWindow;
	private PbKLinePopWindowAdapter klinePopAdapter;
	private PbDetailBottomMenuWindow bottomMenuWindow;
	private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;
	private int menuCount;
	/**
	 * what 1000 is a query reply, 1002 a pushed quote update, and 1004 a module status change.
	 * preHandleMessage can drop a message before the switch.
	 */
	PbHandler uiHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (!preHandleMessage(msg)){
				return;
			}
			switch (msg.what) {
				case 1000: {
					Bundle dataBudle = msg.getData();
					if (dataBudle != null)
					{
						int requestID = dataBudle.getInt("requestNO");
						int functionNO = dataBudle.getInt("functionNO");
						Long errorID = dataBudle.getLong("errorCode");
						JSONObject jData = (JSONObject) dataBudle.getSerializable("jData");
						// Today's trend reply. It feeds the trend chart directly, or it is merged
						// into K-lines when a minute view is showing.
						if (requestIds[0] == requestID && functionNO == 11)
						{
							ArrayList<PbTrendRecord> trendDataList = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
							// 解析出分时数据
							if (trendDataList != null)
							{
								trendRecords.clear();
								trendRecords.addAll(trendDataList);
								// trendRecordsCopy is used only to build K-lines. Its second point
								// takes in the first point's open, range, volume and amount, so
								// that bucket builders starting at index 1 still count the opening
								// point.
								trendRecordsCopy.clear();
								trendRecordsCopy.addAll(trendDataList);
								if (trendRecordsCopy.size() > 1)
								{
									PbTrendRecord temp1 = trendRecordsCopy.get(0);
									PbTrendRecord temp2 = new PbTrendRecord();
									temp2.Copy(trendRecordsCopy.get(1));
									trendRecordsCopy.set(1, temp2);
									temp2.open = temp1.open;
									temp2.high = Math.max(temp1.high, temp2.high);
									temp2.low = Math.min(temp1.low, temp2.low);
									temp2.volume = (long) (temp1.volume + temp2.volume);
									temp2.amount = (long) (temp1.amount + temp2.amount);
								}
							}
							if (viewType == 2)
							{
								trendLineView.refreshSelection(3);
							}
							else if (viewType == 20)
							{
								// 第一天为当日分时，继续请求之前的分时
								fiveDayTrends.clear();
								ArrayList<PbTrendRecord> curTrends = new ArrayList<PbTrendRecord>(trendRecords.size());
								curTrends.addAll(trendRecords);
								fiveDayTrends.add(curTrends);
								requestFiveDayTrend(fiveDayTrends.size());
								trendLineView.refreshSelection(3);
							}
							else
							{
								if (viewType == 6)
								{
									appendMinuteKLine();
									loadedFlags = loadedFlags | 0x10;
								}
								else if (viewType == 8)
								{
									appendFiveMinKLine();
									loadedFlags = loadedFlags | 0x10;
								}
								else if (viewType == 11)
								{
									appendHourKLine();
									loadedFlags = loadedFlags | 0x10;
								}
								else if (viewType == 7)
								{
									buildPeriodKLine(3);
									buildMinuteKLine(8);
									loadedFlags = loadedFlags | 0x10;
								}
								else if (viewType == 9)
								{
									buildPeriodKLine(15);
									buildMinuteKLine(6);
									loadedFlags = loadedFlags | 0x10;
								}
								else if (viewType == 10)
								{
									buildPeriodKLine(30);
									buildMinuteKLine(9);
									loadedFlags = loadedFlags | 0x10;
								}
								else if (viewType == 12)
								{
									buildPeriodKLine(120);
									buildMinuteKLine(11);
									loadedFlags = loadedFlags | 0x10;
								}
								else if (viewType == 13)
								{
									buildPeriodKLine(240);
									buildMinuteKLine(10);
									loadedFlags = loadedFlags | 0x10;
								}
								// Real-time mode is switched off until the reply data has been
								// merged in.
								if (klineView != null)
								{
									klineView.resetParam(false);
									klineView.setStockRecord(stockRecord);
									klineView.refreshData();
								}
							}
						}
						else if (requestIds[5] == requestID && functionNO == 11)
						{
							if (viewType == 20)
							{
								ArrayList<PbTrendRecord> trendDataList = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
								if (trendDataList == null)
								{
									trendDataList = new ArrayList<PbTrendRecord>();
								}
								fiveDayTrends.add(trendDataList);
								if (fiveDayTrends.size() < 5)
								{
									requestFiveDayTrend(fiveDayTrends.size());
								}
								trendLineView.refreshSelection(3);
							}
						}
						else if (requestIds[2] == requestID && functionNO == 13)
						{
							// A late history reply that arrives after the user has switched back
							// to the trend chart is ignored.
							if (viewType == 2)
							{
								return;
							}
							ArrayList<PbKLineRecord> historyDataList = PbHQDataManager.getInstance().parseHQKLineData(jData);
							if (historyDataList != null)
							{
								// Only replaced on a successful parse. On failure the old bars
								// stay, but the loaded flag is still set.
								klineRecords.clear();
								klineRecords.addAll(historyDataList);
							}
							// 解析出历史数据
							loadedFlags = loadedFlags | 0x01;
							// For minute periods, today's trend is requested only after history
							// arrives, so the trend bars are always appended after the history
							// bars.
							if (viewType == 6)
							{
								requestTrend();
							}
							else if (viewType == 8)
							{
								requestTrend();
							}
							else if (viewType == 11)
							{
								requestTrend();
							}
							else if (viewType == 3)
							{
								updateDayKLine(stockRecord, true, klineRecords);
							}
							else if (viewType == 4)
							{
								if (historyDataList != null)
								{
									weekKLineRecords.clear();
									weekKLineRecords.addAll(historyDataList);
								}
								updateWeekKLine(stockRecord, true, weekKLineRecords);
							}
							else if (viewType == 5)
							{
								if (historyDataList != null)
								{
									monthKLineRecords.clear();
									monthKLineRecords.addAll(historyDataList);
								}
								updateMonthKLine(stockRecord, true, monthKLineRecords);
							}
							else if (viewType == 7 || viewType == 9
									|| viewType == 10 || viewType == 12
									|| viewType == 13)
							{
								requestTrend();
							}
							// 合并判断
							if (((loadedFlags & 0x11) == 0x11 || viewType == 3
									|| viewType == 4 || viewType == 5)
									&& klineView != null)
							{
								klineView.resetParam(false);
								klineView.setStockRecord(stockRecord);
								klineView.refreshData();
							}
						}
						else if (requestIds[3] == requestID && functionNO == 12)
						{
							ArrayList<PbDealRecord> dealDataList = PbHQDataManager.getInstance().parseHQDetailData(jData);
							if (dealDataList != null)
							{
								dealRecords.clear();
								dealRecords.addAll(dealDataList);
							}
							if (viewType == 2)
							{
								trendLineView.refreshSelection(3);
							}
							// 成交明细列表
							if (goldPanelType == 0)
							{
								ArrayList<PbCJListData> listData;
								if (marketType == TYPE_QUICK)
								{
									listData = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealRecords, dealFilterCount);
									if (listData != null)
									{
										dealListData.clear();
										dealListData.addAll(listData);
									}
								}
								else
								{
									listData = PbHQDataManager.getInstance().getGeguDealList(stockRecord, dealRecords, dealFilterCount);
									if (listData != null)
									{
										dealListData.clear();
										dealListData.addAll(listData);
									}
								}
								goldMxView.setDealData(dealListData);
							}
						}
						else if (requestIds[4] == requestID && functionNO == 13)
						{
							if (viewType == 2)
							{
								return;
							}
							ArrayList<PbKLineRecord> addKlineDataList = PbHQDataManager.getInstance().parseHQKLineData(jData);
							fillKLine(addKlineDataList);
							if (klineView != null)
							{
								klineView.refreshData();
								// hasMoreHistory is cleared after one page. needHistoryLoad is
								// re-armed here after requestKLineHistory cleared it to stop
								// duplicate requests.
								klineView.mAtDataStart = false;
								needHistoryLoad = true;
							}
						}
						// Order reply. It is checked separately from the chain above, so any
						// requestNO owned by the quick-trade manager is handled here.
						if (functionNO == PbJYDataManager.FUNC_WT && PbQuickTradeManager.getInstance().hasRequest(requestID))
						{
							PbRequestItem data = PbQuickTradeManager.getInstance().removeRequestItem(requestID);
							if (data != null) {
								String mLoginType = data.mLoginType;
								// A negative error code shows the server message in field "2" and
								// stops here, so no order number is recorded.
								if (errorID < 0)
								{
									// 委托出错，提示错误信息
									String ErrorString = jData.getAsString("2");
									new PbAlertDialog(activity).build().setTitle("委托").setMessage(ErrorString).setCancelable(false)
											.setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
										}
									}).show();
									return;
								}
								// 委托返回委托号
								String entrustNum;
								JSONArray array = (JSONArray) jData.get("data");
								JSONObject jsonObject;
								// The order number is read from field "65" of the first data row.
								// It is left empty when there are no rows.
								if (array != null && array.size() > 0 && (jsonObject = (JSONObject) array.get(0)) != null) {
									entrustNum = jsonObject.getAsString("65");
								} else {
									entrustNum = "";
								}
								String noteString = String.format("委托编号：%s", entrustNum);
								Toast.makeText(activity, noteString, Toast.LENGTH_SHORT).show();
								PbEntrustNum entrustNumData = new PbEntrustNum();
								entrustNumData.entrustNo = entrustNum;
								entrustNumData.time = 0;
								entrustNumData.contractCode = mLoginType;
								// The order number is handed to the auto-cancel manager, tied to
								// this page id.
								PbAutoCancelTransactionManager.getInstance().setRequestParams(pageId, pageId).scheduleCancel(entrustNumData);
							}
						}
					}
					break;
				}
				case 1002: {
					Bundle stockBundle = msg.getData();
					if (stockBundle != null)
					{
						int functionNO = stockBundle.getInt("functionNO");
						int reservId = stockBundle.getInt("reservId");
						// 56005 closes the quick-trade window and lets the activity show a pop-up.
						// It skips the quote refresh below.
						if (functionNO == 56005)
						{
							PbQuickTradeManager.getInstance().dismissWaitDialog();
							JSONObject jsonObject = (JSONObject) stockBundle.get("jData");
							((PbBaseActivity) activity).processPopWindow(jsonObject, reservId);
							break;
						}
						if (functionNO == 56006) {
							PbQuickTradeManager.getInstance().dismissWaitDialog();
						}
						PbStockRecord tempRecord = new PbStockRecord();
						// A push only signals that new data is ready. The latest quote is copied
						// out of the HQ cache and replaces stockRecord.
						if (PbHQDataManager.getInstance().getHQData_Other().getData(tempRecord, stockRecord.MarketID, stockRecord.ContractID, false))
						{
							stockRecord = tempRecord;
							startPageMonitor();
							setMarketType(stockRecord.MarketID, stockRecord.GroupFlag);
							if (stockDetailListener != null)
							{
								stockDetailListener.updateStockData(stockRecord);
							}
							// The new quote is appended as a deal record before the chart-specific
							// updates.
							appendDealRecord(tempRecord, true);
							if (viewType == 2)
							{
								appendTrendRecord(tempRecord, true);
								if (trendLineView != null)
								{
									trendLineView.setStockData(stockRecord, null);
									trendLineView.refreshSelection(3);
								}
							}
							else if (viewType == 20)
							{
								appendTrendRecord(tempRecord, true);
								if (trendLineView != null)
								{
									// Slot 0 of the five-day list is today. It is replaced by a
									// fresh copy of the updated trend list.
									if (fiveDayTrends != null && fiveDayTrends.size() > 0)
									{
										ArrayList<PbTrendRecord> curTrends = new ArrayList<PbTrendRecord>(trendRecords.size());
										curTrends.addAll(trendRecords);
										fiveDayTrends.remove(0);
										fiveDayTrends.add(0, curTrends);
									}
									trendLineView.setStockData(stockRecord, null);
									trendLineView.refreshSelection(3);
								}
							}
							else
							{
								boolean shouldUpdate = false;
								if (viewType == 3)
								{
									updateDayKLine(stockRecord, true, klineRecords);
									shouldUpdate = true;
								}
								else if (viewType == 4)
								{
									updateWeekKLine(stockRecord, true, weekKLineRecords);
									shouldUpdate = true;
								}
								else if (viewType == 5)
								{
									updateMonthKLine(stockRecord, true, monthKLineRecords);
									shouldUpdate = true;
								}
								else if (viewType == 7
										|| viewType == 9
										|| viewType == 10
										|| viewType == 12
										|| viewType == 13)
								{
									// Live bars are not applied until both history and today's
									// trend have been merged.
									if (loadedFlags == 0x11)
									{
										updateMinuteKLineRealtime(stockRecord, true, minuteKLineRecords);
										shouldUpdate = true;
									}
								}
								else if (viewType == 6
										|| viewType == 8
										|| viewType == 11)
								{
									if (loadedFlags == 0x11)
									{
										updateKLineRealtime(stockRecord, true, klineRecords);
										shouldUpdate = true;
									}
								}
								else
								{
									shouldUpdate = true;
								}

								if (klineView != null)
								{
									klineView.setStockRecord(stockRecord);
									if (shouldUpdate)
									{
										klineView.refreshData();
									}
								}
							}
							// 更新分笔数据
							if (goldPanelType == 0)
							{
								// The deal list is rebuilt only when at least two deals exist.
								if (dealRecords.size() > 1)
								{
									ArrayList<PbCJListData> listData;
									if (marketType == TYPE_QUICK)
									{
										listData = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealRecords, dealFilterCount);
										if (listData != null)
										{
											dealListData.clear();
											dealListData.addAll(listData);
										}
									}
									else
									{
										listData = PbHQDataManager.getInstance().getGeguDealList(stockRecord, dealRecords, dealFilterCount);
										if (listData != null)
										{
											dealListData.clear();
											dealListData.addAll(listData);
										}
									}
								}
								goldMxView.setDealData(dealListData);
							}
							if (goldPanelType == 1)
							{
								goldPanKouView.updateRecords(stockRecord, null);
							}
						}
					}
					break;
				}
				case 1004: {
					Bundle tpmBundle = msg.getData();
					if (tpmBundle != null)
					{
						int moduleId = tpmBundle.getInt("moduleId");
						int status = tpmBundle.getInt("status");
						// When the HQ module (90000) reports status 20, every query for the
						// current view is sent again and the subscription is renewed.
						if (moduleId == 90000 && status == 20)
						{
							switch (viewType)
							{
							case 2:
								requestTrend();
								requestTick();
								break;
							case 3:
								requestHistory(0);
								break;
							case 4:
								requestHistory(5);
								break;
							case 5:
								requestHistory(6);
								break;
							case 6:
							case 7:
								requestHistory(1);
								break;
							case 8:
							case 9:
							case 10:
								requestHistory(2);
								break;
							case 11:
							case 12:
							case 13:
								requestHistory(3);
								break;
							case 20:
								requestTrend();
								requestTick();
								break;
							default:
								break;
							}
							subscribeHQ();
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};


	/**
	 * Selects the list that an older history page is merged into. Multi-minute views first convert
	 * the raw bars to the current period.
	 */
	private void fillKLine(ArrayList<PbKLineRecord> addKlineData) {
		if(viewType == 6){
			mergeKLine(addKlineData, klineRecords);
		}
		else if(viewType == 8){
			mergeKLine(addKlineData, klineRecords);
		}
		else if(viewType == 11) {
			mergeKLine(addKlineData, klineRecords);
		}
		else if(viewType == 3){
			mergeKLine(addKlineData, klineRecords);
		}
		else if(viewType == 4){
			mergeKLine(addKlineData, weekKLineRecords);
		}
		else if(viewType == 5){
			mergeKLine(addKlineData, monthKLineRecords);
		}
		else if(viewType == 7
				|| viewType == 9
				|| viewType == 10
				|| viewType == 12
				|| viewType == 13){
			ArrayList<PbKLineRecord> list = PbContractDetailUtil.convertKLineByViewType(addKlineData, viewType, stockRecord);
			mergeKLine(list, minuteKLineRecords);
		}
	}

	/**
	 * Prepends older bars, walking the new page from newest to oldest, until the list holds 800. A
	 * bar whose date and time both match the current first bar is skipped as a duplicate. The
	 * count of prepended bars is passed to klineView so the visible window stays in place.
	 */
	private void mergeKLine(ArrayList<PbKLineRecord> addKlineData, ArrayList<PbKLineRecord> kLineRecordList) {
		if (addKlineData != null && addKlineData.size() > 0 && kLineRecordList != null)
		{
			int nCurrentKLineCount = kLineRecordList.size();
			// 800 is the cap used for every K-line list in this class.
			if (nCurrentKLineCount < 800)
			{
				int startIndex = 0;
				for (int i = addKlineData.size() - 1; i >= 0; i--)
				{
					if (nCurrentKLineCount < 800)
					{
						if (nCurrentKLineCount > 0)
						{
							PbKLineRecord temp = kLineRecordList.get(0);
							if (addKlineData.get(i).date == temp.date)
							{
								if (addKlineData.get(i).time == temp.time)
								{
									continue;
								}
							}
						}
						kLineRecordList.add(0, addKlineData.get(i));
						nCurrentKLineCount = kLineRecordList.size();
						startIndex ++;
					}
					else
					{
						break;
					}
				}
				// klineView is used without a null check. The callers have already shown a K-line
				// view.
				klineView.setStartIndexAdd(startIndex);
			}
		}
	}


	/**
	 * The fields of record are copied into the existing stockRecord, so the same object is never
	 * shared with the caller. A null record keeps the previous data, and the page scrolls back to
	 * the top.
	 */
	public void setStockRecord(PbStockRecord record)
	{
		if (stockRecord == null)
		{
			stockRecord = new PbStockRecord();
		}
		if (record != null)
		{
			stockRecord.copyData(record);
		}
		if (scrollView != null && scrollView.getScrollY() != 0)
		{
			scrollView.smoothScrollTo(0, 0);
		}
	}


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host activity must implement PbOnStockDetailFragmentListener. Any other host
			// fails when the fragment is attached.
			stockDetailListener = (PbOnStockDetailFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			refreshData();
		}
	}

	/**
	 * Updates the watch-list button icon, sends the queries for the current viewType again, renews
	 * the subscription, and creates the quote panels if they are missing.
	 */
	public void refreshData() {
		if (menuCount == 1 && menuTitles[0].equals("删自选")) {
			if (stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
					inSelfStock = true;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
				} else {
					inSelfStock = false;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
				}
			} else {
				inSelfStock = false;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
			}
		} else {
			if (stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
					inSelfStock = true;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
				} else {
					inSelfStock = false;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
				}
			} else {
				inSelfStock = false;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
			}
		}
		switch (viewType)
		{
		case 2:
			requestTrend();
			requestTick();// 走势图界面需要成交明细数据显示
			break;
		case 3:
			requestHistory(0);
			break;
		case 4:
			requestHistory(5);
			break;
		case 5:
			requestHistory(6);
			break;
		case 6:
		case 7:
			requestHistory(1);
			break;
		case 8:
		case 9:
		case 10:
			requestHistory(2);
			break;
		case 11:
		case 12:
		case 13:
			requestHistory(3);
			break;
		case 20:
			requestTrend();
			requestTick();
			break;
		default:
			break;
		}
		startPageMonitor();
		updateTradeButtons();
		subscribeHQ();
		// stockRecord is dereferenced without a check, so it must have been set before this runs.
		setMarketType(stockRecord.MarketID, stockRecord.GroupFlag);
		if(goldPanKouView==null)
		{
			goldPanKouView = new PbXhPanKouView(activity, false);
		}
		if(goldMxView==null)
		{
			goldMxView = new PbGoldMxView(activity, true, false, true);
		}
		if (marketType == TYPE_QUICK)
		{
			goldPanKouView.setQuickTrade(true);
			goldMxView.setFilterMode(true);
		}
		else
		{
			goldPanKouView.setQuickTrade(false);
			goldMxView.setFilterMode(false);
		}
	}

	protected void startPageMonitor() {
		if (stockRecord != null)
		{
			systemBarEngine.updateSystemBarTint(stockRecord, 5);
			updatePriceViews();
		}
	}

	/**
	 * setStockRecord must run first, because the market type and chart setup read stockRecord
	 * here.
	 */
	@Override
	public View createContentView() {
		rootView = View.inflate(activity, R.layout.pb_hq_detail_fragment_guijinshu, null);
		// Page and request id 801502 route UI-manager messages to uiHandler. onDismiss sets the
		// same values again.
		pageId = 801502;
		handler = uiHandler;
		setMarketType(stockRecord.MarketID, stockRecord.GroupFlag);
		initData4();
		initViews();
		startPageMonitor();
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		if(!isHidden()){
			setMarketType(stockRecord.MarketID, stockRecord.GroupFlag);
			refreshData();
		}
	}

	/**
	 * Subscribes to pushes for this single contract. The result arrives later as what 1002
	 * messages.
	 */
	private void subscribeHQ() {
		if (stockRecord != null)
		{
			PbJSONArray stocksJSON = new PbJSONArray();
			PbJSONObject stockJSON = new PbJSONObject();
			stockJSON.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
			stockJSON.put("3", stockRecord.ContractID, false);
			stocksJSON.add(stockJSON.getString());

			PbJSONObject tempJson = new PbJSONObject();
			tempJson.put("1", stocksJSON.getString(), true);
			String jdata = tempJson.toJSONString();
			if (hqModuleObject.mModuleObj != null)
			{
				requestIds[1] = ((PbHQService) hqModuleObject.mModuleObj)
						.HQSubscribe(requestSeqA, requestSeqB, 0, jdata);
			}
		}
	}

	/**
	 * The shared global arrays are taken over and cleared, so data from a previously viewed
	 * contract never shows on this page.
	 */
	private void initData4() {
		requestSeqA = 801502;
		requestSeqB = 801502;
		hqModuleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
		selfStockModuleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModuleObject);

		globalData = PbGlobalData.getInstance();
		requestIds = new int[6];
		trendRecords = globalData.getTrendDataArray();
		fiveDayTrends = globalData.getTrendDataArrayFive();
		klineRecords = globalData.getKLineDataArray();
		weekKLineRecords = globalData.getKLineWeekArray();
		monthKLineRecords = globalData.getKLineMonthArray();
		minuteKLineRecords = globalData.getKLineMinArray();
		dealRecords = globalData.getDealDataArray();
		periodKLineRecords = new ArrayList<PbKLineRecord>();
		inSelfStock = false;
		viewType = 2;

		trendRecordsCopy = new ArrayList<PbTrendRecord>();

		dealRecords.clear();
		fiveDayTrends.clear();
		trendRecords.clear();
		klineRecords.clear();
		weekKLineRecords.clear();
		monthKLineRecords.clear();
		minuteKLineRecords.clear();

		systemBarEngine = new PbSystemBarEngine(activity);

		dealListData = new ArrayList<PbCJListData>();
		newsList = new ArrayList<PbNews>();
		filteredNews = new ArrayList<PbNews>();

		gestureDetector = new GestureDetector(activity, new PbGestureListener());
	}

	private void initViews() {
		findPriceViews();
		initChartViews();
		initBottomButtons();
		openDefaultAccount();
	}

	public void openDefaultAccount() {

		newsContainerView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsContainerView.setVisibility(View.VISIBLE);
		newsRadioGroup = (RadioGroup)rootView.findViewById(R.id.rg_gg_news);
		newsRadioGroup.setOnCheckedChangeListener(this);
		rbPanKou = (RadioButton)rootView.findViewById(R.id.rb_gg_pankou);
		rbMingXi = (RadioButton)rootView.findViewById(R.id.rb_gg_mingxi);
		rbXinWen = (RadioButton)rootView.findViewById(R.id.rb_gg_xinwen);
		rbZiLiao = (RadioButton)rootView.findViewById(R.id.rb_gg_ziliao);
		rbPanKou.setVisibility(View.VISIBLE);
		rbMingXi.setVisibility(View.VISIBLE);
		rbXinWen.setVisibility(View.GONE);
		rbZiLiao.setVisibility(View.GONE);
		goldFlipper = (ViewFlipper)rootView.findViewById(R.id.pb_qq_xd_flipper);
		goldFlipper.setLongClickable(true);
		if(goldMxView==null){
			goldMxView = new PbGoldMxView(activity, true, false, true);
		}
		if(marketType==TYPE_QUICK)
		{
			goldMxView.setFilterMode(true);
		}
		else
		{
			goldMxView.setFilterMode(false);
		}
		goldFlipper.addView(goldMxView);
	}

	private void initBottomButtons() {
		bottomRelayout = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
		addSelfButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
		tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);

		if (tradeEnabled) {
			bottomRelayout.setVisibility(View.VISIBLE);
			addSelfButton.setVisibility(View.VISIBLE);
			buyButton.setOnClickListener(this);
			sellButton.setOnClickListener(this);
			addSelfButton.setOnClickListener(this);
			tradeButton.setOnClickListener(this);

			updateTradeButtons();
			initBottomMenu();
		}
		else {
			bottomRelayout.setVisibility(View.GONE);
			addSelfButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The bottom menu window is built only in the multi-item mode. With the single delete entry
	 * the button acts by itself.
	 */
	private void initBottomMenu() {
		menuCount = menuIds.length;
		if (menuCount == 1 && menuTitles[0].equals("删自选")) {
			if (stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
					inSelfStock = true;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
				} else {
					inSelfStock = false;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
				}
			} else {
				inSelfStock = false;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
			}
		} else {
			if (stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
					inSelfStock = true;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
				} else {
					inSelfStock = false;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
				}
			} else {
				inSelfStock = false;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
			}
			bottomMenuItems = new ArrayList<PbDetailBottomMenuItem>(menuTitles.length);
			for (int i = 0; i < menuTitles.length && i < menuIds.length; i++) {
				PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
				item.title = menuTitles[i];
				item.id = menuIds[i];
				item.backgroundResId = R.drawable.pb_detail_bottom_menu_selector;
				item.iconResId = menuIcons[i];
				item.textColor = activity.getResources().getColor(R.color.pb_color18);
				item.textSize = PbViewTools.pxToSp(activity, activity.getResources().getDimension(R.dimen.pb_font_7));
				bottomMenuItems.add(item);
			}
			bottomMenuWindow = new PbDetailBottomMenuWindow(activity, bottomMenuItems);
			bottomMenuWindow.setClickCallback(this);
		}
	}

	/**
	 * hideflag "1" hides the hint and the trade bar and turns trading off. langflag "1" hides the
	 * full-screen switch buttons.
	 */
	private void readIntentFlags() {
		Intent intent = activity.getIntent();
		String hideflag = intent.getStringExtra("hideflag");
		if (!TextUtils.isEmpty(hideflag)) {
			if ("1".equals(hideflag)) {
				hintLayout.setVisibility(View.GONE);
				bottomRelayout.setVisibility(View.GONE);
				tradeEnabled = false;
			}
		}

		String langflag = intent.getStringExtra("langflag");
		if (!TextUtils.isEmpty(langflag)) {
			if ("1".equals(langflag)) {
				langFlag = true;
			}
		}
	}

	/**
	 * The trade buttons show only when feature "7" is supported and trading is enabled. The mode
	 * follows marketType, so TYPE_NONE (2) hides all three buttons.
	 */
	public void updateTradeButtons() {
		if(stockRecord!=null)
		{
			boolean hasTradeFunctionFlag = PbGlobalData.getInstance().isTradeSupport("7");
			if (hasTradeFunctionFlag && tradeEnabled) {
				setTradeButtonMode(marketType);

				addSelfButton.setVisibility(View.VISIBLE);
				bottomRelayout.setVisibility(View.VISIBLE);
			}
			if (!tradeEnabled || !hasTradeFunctionFlag) {
				tradeButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				sellButton.setVisibility(View.GONE);
			}
		}

	}

	private void setTradeButtonMode(int mode) {
		switch (mode) {
			case MODE_BUY_SELL:
				tradeButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.VISIBLE);
				sellButton.setVisibility(View.VISIBLE);
				buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
				sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
				break;
			case MODE_QUICK_TRADE:
				tradeButton.setVisibility(View.VISIBLE);
				buyButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiBuy));
				sellButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiSell));
				buyButton.setVisibility(View.VISIBLE);
				sellButton.setVisibility(View.VISIBLE);
				break;
			case MODE_NO_TRADE:
				buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
				sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
				tradeButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				sellButton.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}


	private void findPriceViews() {
		middleTextsView = rootView.findViewById(com.galrero.pbmobile.R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		nowPriceText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_now_price);
		changeText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_zd);
		changePercentText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_zdf);
		highNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_zuigao_name);
		lowNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_zuidi_name);
		openNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_kaipan_name);
		sellPriceNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_selljia_name);
		buyPriceNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_buyjia_name);
		volumeNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_cjl_name);
		chCiCangNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_ccl_name);
		dropdownImage = (ImageView) rootView.findViewById(com.galrero.pbmobile.R.id.img_qhxh_detail_xiala);
		dropdownImage.setOnClickListener(this);

		highValueText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_zuigao_zhi);
		lowValueText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_zuidi_zhi);
		openValueText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_kaipan_zhi);
		sellPriceValueText = (PbAutoScaleTextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_selljia_zhi);
		sellVolumeText = (PbAutoScaleTextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_sell_liang);
		buyPriceValueText = (PbAutoScaleTextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_buyjia_zhi);
		buyVolumeText = (PbAutoScaleTextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_buy_liang);
		volumeValueText = (PbAutoScaleTextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_cjl_zhi);
		chiCangValueText = (PbAutoScaleTextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_qhxh_ccl_zhi);
		cangChaText = (PbAutoScaleTextView)rootView.findViewById(R.id.tv_detail_qhxh_cangcha);

		// 中间部分下拉布局
		middleDropdownView = rootView.findViewById(com.galrero.pbmobile.R.id.ind_detail_qhxh_middle_tvs_xiala);
		innerPanNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_neipan_name);
		outerPanNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_waipan_name);
		totalSellNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_zongshou_name);
		currentSellNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_xianshou_name);
		chiCangNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_ccl_name);
		cangChaNameText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_cangcha_name);
		innerPanValueText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_neipan_zhi);
		outerPanValueText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_waipan_zhi);
		totalSellValueText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_zongshou_zhi);
		currentSellValueText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_xianshou_zhi);
		chiCangValueTextXh = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_ccl_zhi);
		cangChaValueText = (TextView) rootView.findViewById(com.galrero.pbmobile.R.id.tv_detail_xh_cangcha_zhi);
	}

	private void updatePriceViews() {
		middleTextsView.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));
		middleDropdownView.setBackgroundColor(systemBarEngine.getDropdownBackgroundColor(stockRecord, 5));

		nowPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
		changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
		changePercentText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
		highValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
		lowValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
		openValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
		sellPriceValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
		sellVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 61));
		buyPriceValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
		buyVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 60));
		volumeValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
		// Quick-trade markets show open interest (305) and the position difference. Other markets
		// show field 163 and request ticks.
		if(marketType == TYPE_QUICK){
			chCiCangNameText.setText(getActivity().getResources().getString(R.string.IDS_QH_ChCiCang));
			chiCangValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
			cangChaText.setVisibility(View.VISIBLE);
		}
		else{
			chCiCangNameText.setText(getActivity().getResources().getString(R.string.IDS_zuojie));
			chiCangValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 163));
			cangChaText.setVisibility(View.INVISIBLE);
			requestTick();
		}
		updateTradeButtons();
		cangChaText.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
		highNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		lowNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		openNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		sellPriceNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		buyPriceNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		volumeNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		chCiCangNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));

		innerPanValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 62));
		outerPanValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 75));
		totalSellValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
		currentSellValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 8));
		chiCangValueTextXh.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
		cangChaValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
		innerPanNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		outerPanNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		totalSellNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		currentSellNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		chiCangNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
		cangChaNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));

		((PbMarketDetailActivity) getActivity()).updateSubTile(stockRecord);
	}

	private void initChartViews() {
		rlDetailLayout = rootView.findViewById(R.id.rl_qh_detail);
		scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
		newsContainerView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsContainerView.setVisibility(View.VISIBLE);
		middleTextsView = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		hintLayout = (RelativeLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
		trendLayout = (RelativeLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
		trendKLineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
		trendKLineGroup.setOnCheckedChangeListener(this);
		bottomRelayout = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);

		trendKLineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
		trendKLineGroup.setOnCheckedChangeListener(this);
		rbTrend = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
		rbFiveDay = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
		rbDayKLine = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
		rbWeekKLine = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
		rbMonthKLine = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
		rbOneMinuteKLine = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
		rbOneMinuteKLine.setOnClickListener(this);
		trendKLineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
		trendKLineFrame.setOnTouchListener(this);
		trendKLineFrame.setClickable(true);
		trendKLineFrame.setFocusable(true);

		trendKLineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
		setLayoutListener();
		setScrollListener();
		// The first constructor flag is set only for tradable markets.
		if (PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)
				|| PbDataTools.isMarket3000Group100(stockRecord.MarketID, stockRecord.GroupFlag))
		{
			trendLineView = new PbTrendLineView(activity, true, false, false, true);
		}
		else
		{
			trendLineView = new PbTrendLineView(activity, false, false, false, true);
		}
		trendLineView.legendLayout.setVisibility(View.GONE);
		// 设置全屏按钮点击事件
		readIntentFlags();
		if (!langFlag)
		{
			if (trendLineView.switchButton != null)
			{
				trendLineView.switchButton.setOnClickListener(this);
			}
		}
		else
		{
			trendLineView.hideSwitchButton();
		}
		trendLineView.setStockData(stockRecord, null);
		trendKLineFlipper.addView(trendLineView);
	}

	private void setScrollListener() {
		middleTextsView.measure(0,0);
		// Once the scroll passes the quote strip's measured height, the activity switches to the
		// compact sub-title.
		final int middleViewTop = middleTextsView.getMeasuredHeight();
		final PbMarketDetailActivity marketActivity = (PbMarketDetailActivity) getActivity();
		scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {
			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
				if (hintLayout.getVisibility() == View.VISIBLE) {
					// The hint hides only while scrolling down. It stays hidden after that,
					// because the outer check skips once it is gone.
					if (t <= 0) {
						hintLayout.setVisibility(View.VISIBLE);
					} else if (t - oldt > 0) {
						hintLayout.setVisibility(View.GONE);
					}
				}
				if (t > middleViewTop){
					marketActivity.changeSubTitle(true,stockRecord);
				}else{
					marketActivity.changeSubTitle(false,stockRecord);
				}
			}
		});
	}

	/**
	 * When the container height changes, the chart flipper gets whatever is left after the news
	 * panel, tabs, quote strip and any visible bottom bar and hint.
	 */
	private void setLayoutListener() {
		// 针对不同设备进行布局自适应
		contentHeight = rlDetailLayout.getHeight();// 高度
		rlDetailLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int currentHeight = rlDetailLayout.getHeight();
				if (currentHeight != contentHeight) {
					contentHeight = currentHeight;
					ViewGroup.LayoutParams param = trendKLineFlipper.getLayoutParams();
					int newHeight = 0;
					int height0 = newsContainerView.getHeight();
					int height1 = trendLayout.getHeight();
					int height2 = middleTextsView.getHeight();
					int height3 = 0;
					if (bottomRelayout.getVisibility() == View.VISIBLE) {
						height3 = bottomRelayout.getHeight();
					}
					int height4 = 0;
					if (hintLayout.getVisibility() == View.VISIBLE) {
						height4 = hintLayout.getHeight();
					}
					newHeight = contentHeight - height0 - height1 - height2 - height4 - height3;
					param.height = newHeight;
					trendKLineFlipper.setLayoutParams(param);
				}
			}
		});
	}

	/**
	 * The new chart is added, shown, and the old first child is removed, so the flipper always
	 * holds one view.
	 */
	private void switchChartView(int newViewType, View view) {
		if (newViewType != viewType) {
			trendKLineFlipper.addView(view);
			viewType = newViewType;
			trendKLineFlipper.showNext();
			trendKLineFlipper.removeViewAt(0);
		}
	}

	/**
	 * addView is true only when the chart changes between trend and K-line kinds. Within one kind
	 * the existing view is reused, only its mode changes, and new data is requested.
	 */
	private void setViewType(int newViewType, final boolean addView) {
		switch (newViewType) {
			case 2:
				if (trendLineView == null) {
					if (PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isMarket3000Group100(stockRecord.MarketID, stockRecord.GroupFlag))
					{
						trendLineView = new PbTrendLineView(activity, true, false, false, true);
					}
					else
					{
						trendLineView = new PbTrendLineView(activity, false, false, false, true);
					}
					if (!langFlag) {
						if (trendLineView.switchButton != null) {
							trendLineView.switchButton.setOnClickListener(this);
						}
					} else {
						trendLineView.hideSwitchButton();
					}
				}
				trendLineView.setDisplayFlags(false, false);
				trendLineView.legendLayout.setVisibility(View.GONE);
				trendLineView.setStockData(stockRecord, null);
				if (addView) {
					switchChartView(newViewType, trendLineView);
				}
				viewType = 2;
				requestTrend();
				requestTick();

				break;
			case 3:
				showKLineView(newViewType,addView,1);
				requestHistory(0);
				break;
			case 4:
				showKLineView(newViewType,addView,2);
				requestHistory(5);
				break;
			case 5:
				showKLineView(newViewType,addView,3);
				requestHistory(6);
				break;
			case 6: {
				// 一分钟K线
				showKLineView(newViewType,addView,7);
				requestHistory(1);
				break;
			}
			case 7: {
				// 三分钟K线
				showKLineView(newViewType,addView,8);
				requestHistory(1);
				break;
			}
			case 8: {
				// 五分钟K线
				showKLineView(newViewType,addView,4);
				requestHistory(2);
				break;
			}
			case 9: {
				// 十五分钟K线
				showKLineView(newViewType,addView,6);
				requestHistory(2);
				break;
			}
			case 10:
				// 三十分钟K线
				showKLineView(newViewType,addView,9);
				requestHistory(2);
				break;
			case 11:
				// 一小时K线
				showKLineView(newViewType,addView,5);
				requestHistory(3);
				break;
			case 12:
				// 两小时K线
				showKLineView(newViewType,addView,11);
				requestHistory(3);
				break;
			case 13:
				// 四小时K线
				showKLineView(newViewType,addView,10);
				requestHistory(3);
				break;
			case 20:
				// On a market that is not tradable, no view is created here. The null check below
				// then skips the switch.
				if (trendLineView == null) {
					if (PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isMarket3000Group100(stockRecord.MarketID, stockRecord.GroupFlag))
					{
						trendLineView = new PbTrendLineView(activity, true, false, false, true);
					}
					if (!langFlag) {
						if (trendLineView.switchButton != null) {
							trendLineView.switchButton.setOnClickListener(this);
						}
					} else {
						trendLineView.hideSwitchButton();
					}
				}
				if (trendLineView != null) {
					trendLineView.setDisplayFlags(true, false);
					trendLineView.legendLayout.setVisibility(View.GONE);
					trendLineView.setStockData(stockRecord, null);
					if (addView) {
						switchChartView(newViewType, trendLineView);
					}
					viewType = 20;
					requestTrend();
					requestTick();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * klineType is the view's own period code: 1/2/3 for day, week and month, 4 for 5-minute, 5
	 * for hour, 7 for 1-minute, and so on. The realtime updaters branch on these codes.
	 */
	private void showKLineView(int newType,boolean addView,int klineType){
		if(klineView==null)
		{
			klineView = new PbKLineView(activity, true, true);
			if (!langFlag) {
				if (klineView.mSwitchButton != null) {
					klineView.mSwitchButton.setOnClickListener(this);
				}
			} else {
				klineView.hideSwitchButton();
			}
		}
		resetKLineData();
		klineView.setStockRecord(stockRecord);
		if(addView)
		{
			switchChartView(newType, klineView);
		}
		klineView.setPeriod(klineType);
		viewType = newType;
	}

	/**
	 * type selects the server period: 0 day, 5 week, 6 month, 1 one-minute, 2 five-minute, 3 hour.
	 * It asks for 200 bars and clears the loaded flags.
	 */
	private void requestHistory(int type)
	{
		//重置状态
		loadedFlags = 0;
		PbJSONObject requestJson = new PbJSONObject();
		requestJson.put("5", "0", false);
		requestJson.put("6", "0", false);
		requestJson.put("7", "0", false);
		requestJson.put("8", "0", false);
		requestJson.put("9", PbSTD.IntToString(200), false);
		requestJson.put("10", "0", false);
		String jdata = requestJson.toJSONString();
		if (hqModuleObject.mModuleObj != null)
		{
			requestIds[2] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryHistory(requestSeqA, requestSeqB,
					stockRecord.MarketID, stockRecord.ContractID, type, jdata);
		}
	}

	private void requestTick() {
		if (stockRecord != null) {
			PbJSONObject requestJson = new PbJSONObject();
			// Asks for the latest depthCount ticks.
			requestJson.put("4", "-1", false);
			requestJson.put("5", PbSTD.IntToString(depthCount), false);
			requestJson.put("6", "1", false);
			String jdata = requestJson.getString();
			if (hqModuleObject.mModuleObj != null)
			{
				requestIds[3] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryTick(requestSeqA, requestSeqB, stockRecord.MarketID, stockRecord.ContractID, jdata);
			}
		}
	}

	private void requestTrend() {
		PbJSONObject requestJson = new PbJSONObject();
		requestJson.put("4", "0", false);
		requestJson.put("5", "0", false);
		String jdata = requestJson.toJSONString();
		try
		{
			if (hqModuleObject.mModuleObj != null)
			{
				requestIds[0] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryTrend(requestSeqA, requestSeqB,
						stockRecord.MarketID, stockRecord.ContractID, jdata);
			}
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the trend of the day index days before today. It is sent only when the last
	 * collected day is not empty, so an empty day ends the chain.
	 */
	private void requestFiveDayTrend(int index) {
		PbJSONObject requestJson = new PbJSONObject();
		boolean canRequest = false;
		if (fiveDayTrends.size() > 0)
		{
			ArrayList<PbTrendRecord> arrayList = fiveDayTrends.get(fiveDayTrends.size() - 1);
			if (arrayList != null && arrayList.size() > 0)
			{
				requestJson.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
				requestJson.put("5", "1", false);
				requestJson.put("8", PbSTD.IntToString(index), false);
				canRequest = true;
			}
		}
		if (canRequest)
		{
			String jdata = requestJson.toJSONString();
			if (hqModuleObject.mModuleObj != null)
			{
				requestIds[5] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryTrend(requestSeqA, requestSeqB,
						stockRecord.MarketID, stockRecord.ContractID, jdata);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.kLine_switch_btn:
			case R.id.trend_switch_btn:
				openLandscape();
				break;
			case R.id.btn_detail_buttom_add_zixuan:
				if (inSelfStock) {
					if (menuCount == 1 && menuTitles[0].equals("删自选")) {
						int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
						int findIndex = -1;
						// The stored entry for this contract is found by matching contract id and
						// market.
						for (int i = 0; i < selfStockNum; i++) {
							if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID)
									&& stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
								findIndex = i;
								break;
							}
						}
						// If nothing matches, findIndex stays -1 and is passed on as it is.
						PbCodeInfo stockData = PbSelfStockManager.getInstance().getSelfStockByIndex(findIndex);
						int returnFlag = PbSelfStockManager.getInstance().delSelfStock(requestSeqA, requestSeqB, "3", stockData);
						if (returnFlag >= 0) {
							inSelfStock = false;
							addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
							Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
						}
					} else {
						showBottomMenu(addSelfButton);
					}
				} else {
					PbCodeInfo stockData = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
					ArrayList<PbCodeInfo> modules = new ArrayList<PbCodeInfo>(1);
					modules.add(stockData);
					int returnFlag = PbSelfStockManager.getInstance().addSelfStock(requestSeqA, requestSeqB, "3", modules);
					if (returnFlag >= 0) {
						inSelfStock = true;
						if (menuCount == 1 && menuTitles[0].equals("删自选")) {
							addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_delete_btn));
						} else {
							addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_bottom_more));
						}
						Toast.makeText(activity, "已添加到自选！", Toast.LENGTH_LONG).show();
					} else if (returnFlag == -1) {
						Toast.makeText(activity, "自选已存在！", Toast.LENGTH_LONG).show();
					} else if (returnFlag == -2) {
						Toast.makeText(activity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btn_detail_buttom_trade:
				//快速交易
				if(PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
					PbRegisterManager.getInstance().openRegisterPage(false);
					return;
				}
				if(checkGoldContract(stockRecord))
				{
					PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecord, 802601);
				}
				break;
			case R.id.btn_detail_buttom_sell:
				if(PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
					PbRegisterManager.getInstance().openRegisterPage(false);
					return;
				}
				if(checkGoldContract(stockRecord))
				{
					// Quick-trade markets open a window in this page and renew the subscription.
					// Normal markets open the trade page.
					if (PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag))
					{
						PbQuickTradeManager.getInstance().setDismissListener(this);
						PbQuickTradeManager.getInstance().showTradeDialog(false, stockRecord, pageId);
						subscribeHQ();
					}
					else if (PbDataTools.isMarket3000Group100(stockRecord.MarketID, stockRecord.GroupFlag))
					{
						PbQuickTradeManager.getInstance().showTradeDialogWithPage(false, stockRecord, 802601);
					}
				}
				break;
			case R.id.btn_detail_buttom_buy:
				if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
					PbRegisterManager.getInstance().openRegisterPage(false);
					return;
				}
				if(checkGoldContract(stockRecord))
				{
					if (PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag))
					{
						PbQuickTradeManager.getInstance().setDismissListener(this);
						PbQuickTradeManager.getInstance().showTradeDialog(true, stockRecord, pageId);
						subscribeHQ();
					}
					else if (PbDataTools.isMarket3000Group100(stockRecord.MarketID, stockRecord.GroupFlag))
					{
						PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecord, 802601);
					}
				}
				break;
			case R.id.img_qhxh_detail_xiala:
				if (dropdownHidden) {
					middleDropdownView.setVisibility(View.VISIBLE);
					dropdownHidden = false;
				} else {
					middleDropdownView.setVisibility(View.GONE);
					dropdownHidden = true;
				}
				break;
			case R.id.rb_one_minute_kline:
				showMoreKLinePop(rbOneMinuteKLine);
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the landscape chart with request code 1. The chosen viewType is sent back through
	 * a(requestCode, resultCode, data).
	 */
	private void openLandscape(){
		Intent intent = new Intent();
		intent.putExtra("market", stockRecord.MarketID);
		intent.putExtra("code", stockRecord.ContractID);
		intent.putExtra("groupflag", stockRecord.GroupFlag);
		intent.putExtra("viewtype", viewType);
		intent.setClass(getActivity(),
				PbLandscapeDetailActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Only contracts in the global gold list can be traded. For any other contract a notice is
	 * shown and false is returned.
	 */
	private boolean checkGoldContract(PbStockRecord stockRecord) {
		ArrayList<PbCodeInfo> goldHY = PbGlobalData.getInstance().getGoldHY();
		boolean isGold = false;
		for(int i=0;i<goldHY.size();i++){
			PbCodeInfo pbCodeInfo = goldHY.get(i);
			if(pbCodeInfo.MarketID==stockRecord.MarketID&&pbCodeInfo.ContractID.equalsIgnoreCase(stockRecord.ContractID)){
					isGold = true;
					break;
			}
		}
		if(!isGold){
			new PbAlertDialog(activity).build().setTitle("提示").setMessage("该合约暂时不支持交易!").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).show();
		}
		return isGold;
	}

	private void showBottomMenu(View rootView) {
		if (bottomMenuWindow == null) {
			bottomMenuWindow = new PbDetailBottomMenuWindow(activity, bottomMenuItems);
			bottomMenuWindow.setClickCallback(this);
		}
		bottomMenuWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		rootView.getLocationOnScreen(location);
		int x = location[0];
		rootView.getLocationOnScreen(location);
		// The menu is placed directly above the anchor button.
		int y = location[1] - bottomMenuWindow.getHeight();
		bottomMenuWindow.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, x, y);
	}

	@Override
	public void onMenuItemClick(int menuId) {
		if (bottomMenuWindow != null && bottomMenuWindow.isShowing()) {
			bottomMenuWindow.dismiss();
		}
		switch (menuId) {
			case 100:
				int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
				int findIndex = -1;
				for (int i = 0; i < selfStockNum; i++) {
					if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID)
							&& stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
						findIndex = i;
						break;
					}
				}
				PbCodeInfo stockData = PbSelfStockManager.getInstance().getSelfStockByIndex(findIndex);
				int returnFlag = PbSelfStockManager.getInstance().delSelfStock(requestSeqA, requestSeqB, "3", stockData);
				if (returnFlag >= 0) {
					inSelfStock = false;
					addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
					Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}

	private void showMoreKLinePop(View rootView) {
		moreKLinePopWindow = new PbMoreKLinePopWindow(activity, rootView, false);
		klinePopAdapter = new PbKLinePopWindowAdapter(activity,klinePeriodNames);
		moreKLinePopWindow.setAdapter(klinePopAdapter);
		moreKLinePopWindow.setCallBack(popWindowCallback);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
			case R.id.rb_gg_mingxi:
				switchGoldView(0,true);
				break;
			case R.id.rb_gg_pankou:
				switchGoldView(1,true);
				break;
			case R.id.rb_gg_xinwen:
				switchGoldView(2,true);
				break;
			case R.id.rb_gg_ziliao:
				switchGoldView(3,true);
				break;
			case R.id.rb_fenshi:
				// Choosing a fixed tab resets the period picker label to "分钟".
				rbOneMinuteKLine.setText("分钟");
				// Trend and five-day trend share trendLineView, so moving between them needs no
				// flipper swap.
				if (viewType != 20) {
					setViewType(2, true);
				} else {
					setViewType(2, false);
				}
				break;
			case R.id.rb_fiveday:
				rbOneMinuteKLine.setText("分钟");
				if (viewType != 2) {
					setViewType(20, true);
				} else {
					setViewType(20, false);
				}
				break;
			case R.id.rb_ri_kline:
				rbOneMinuteKLine.setText("分钟");
				// Coming from a trend chart the K-line view must be swapped in. Between K-line
				// periods it is reused.
				if (viewType != 2 && viewType != 20) {
					setViewType(3, false);
				} else {
					setViewType(3, true);
				}
				break;
			case R.id.rb_week_kline:
				rbOneMinuteKLine.setText("分钟");
				if (viewType != 2 && viewType != 20) {
					setViewType(4, false);
				} else {
					setViewType(4, true);
				}
				break;
			case R.id.rb_month_kline:
				rbOneMinuteKLine.setText("分钟");
				if (viewType != 2 && viewType != 20) {
					setViewType(5, false);
				} else {
					setViewType(5, true);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * 0 is the deal list and 1 is the order-book panel. Choosing the current panel again does
	 * nothing.
	 */
	private void switchGoldView(int gvType,boolean addView){
		switch (gvType){
			case 0:
				if(goldViewType!=gvType){
					goldViewType = gvType;
					if(goldMxView==null)
					{
						goldMxView = new PbGoldMxView(activity, true, false, true);
					}
					if(marketType == TYPE_QUICK)
					{
						goldMxView.setFilterMode(true);
					}
					else
					{
						goldMxView.setFilterMode(false);
					}
					if (addView)
					{
						switchGoldPanel(gvType, goldMxView);
					}
					if(webView!=null&&webView.isShown()){
						webView.setVisibility(View.GONE);
					}
					if(!goldFlipper.isShown()){
						goldFlipper.setVisibility(View.VISIBLE);
					}
					requestTick();
				}
				break;
			case 1:
				if(goldViewType!=gvType){
					goldViewType = gvType;
					if(goldPanKouView==null){
						goldPanKouView = new PbXhPanKouView(activity, false);
					}
					if (addView)
					{
						switchGoldPanel(gvType, goldPanKouView);
					}
					if(webView!=null&&webView.isShown()){
						webView.setVisibility(View.GONE);
					}
					if(!goldFlipper.isShown()){
						goldFlipper.setVisibility(View.VISIBLE);
					}
					goldPanKouView.updateRecords(stockRecord,null);
				}
				break;
			default:
				break;
		}
	}

	private void switchGoldPanel(int newPanel, View contentView) {
		if (newPanel != goldPanelType) {
			if(contentView!=null) {
				goldFlipper.addView(contentView);
			}
			goldPanelType = newPanel;
			goldFlipper.showNext();
			goldFlipper.removeViewAt(0);
		}
	}
	/**
	 * 自建分钟K线
	 */
	private void appendMinuteKLine() {
		int trendCount = trendRecordsCopy.size();
		int time = 0;
		if (trendCount > 0)
		{
			int klineCount = klineRecords.size();
			if (klineCount > 0)
			{
				PbTrendRecord lastTrend = trendRecordsCopy.get(0);
				PbKLineRecord lastKLine = klineRecords.get(klineCount - 1);
				if (lastKLine.date > lastTrend.date)
				{
					return;
				}
				else if(lastKLine.date == lastTrend.date)
				{
					if (lastKLine.time >= lastTrend.time * 100)
					{
						klineBuiltCount = 0;
						for (int k = klineCount - 1; k >= 0 && klineRecords.get(k).date == lastTrend.date; k--)
						{
							klineBuiltCount++;
						}
						return;
					}
				}
			}
			klineBuiltCount = 0;
			PbTrendRecord newRecord = null;

			PbKLineRecord temp = null;
			for (int i = 1; i < trendCount; i++)
			{
				newRecord = trendRecordsCopy.get(i);
				temp = new PbKLineRecord();
				temp.open = newRecord.open;
				temp.date = newRecord.date;
				time = newRecord.time;
				temp.time = time * 100;
				temp.high = newRecord.high;
				temp.low = newRecord.low;
				temp.close = newRecord.now;
				temp.ccl = newRecord.ccl;
				temp.volume = (long) newRecord.volume;
				temp.amount = (long) newRecord.amount;// 成交额
				if (temp.low > 0)
				{
					if (klineRecords.size() >= 800)
					{
						klineRecords.remove(0);
					}
					klineRecords.add(temp);
					klineBuiltCount++;
				}
			}
		}
	}

	/**
	 * 自建五分钟K线
	 */
	private void appendFiveMinKLine() {
		int trendCount = trendRecordsCopy.size();
		int time = 0;
		if (trendCount > 0)
		{
			int klineCount = klineRecords.size();
			if (klineCount > 0)
			{
				PbTrendRecord lastTrend = trendRecordsCopy.get(0);
				PbKLineRecord lastKLine = klineRecords.get(klineCount - 1);
				if (lastKLine.date > lastTrend.date)
				{
					return;
				}
				else if(lastKLine.date == lastTrend.date)
				{
					if (lastKLine.time >= lastTrend.time * 100)
					{
						return;
					}
				}
			}
			klineBuiltCount = 0;
			// Example: 13 trend points give 12 usable minutes. That makes 2 full 5-minute bars
			// plus a part bar of 2 minutes.
			int mod = (trendCount - 1) / 5; // 五分钟
			int mount = (trendCount - 1) % 5;

			PbKLineRecord temp = null;
			for (int i = 0; i < mod; i++)
			{
				temp = new PbKLineRecord();
				temp.open = trendRecordsCopy.get((i * 5) + 1).open;
				// A full bar is stamped with the time of its last minute.
				temp.date = trendRecordsCopy.get((i * 5) + 5).date;
				time=trendRecordsCopy.get((i * 5) + 5).time;
				temp.time = time * 100;
				temp.high = trendRecordsCopy.get((i * 5) + 1).high;
				temp.close = trendRecordsCopy.get((i * 5) + 1).now;
				temp.ccl = trendRecordsCopy.get((i * 5) + 1).ccl;
				temp.volume = (long) trendRecordsCopy.get((i * 5) + 1).volume;
				temp.amount = (long) trendRecordsCopy.get((i * 5) + 1).amount;
				temp.low = trendRecordsCopy.get((i * 5) + 1).low;
				for (int j = 1; j < 5; j++)
				{
					// Zero prices and open interest are treated as missing, so the last non-zero
					// value is kept.
					if (trendRecordsCopy.get((i * 5) + 1 + j).now > 0)
					{
						temp.close = trendRecordsCopy.get((i * 5) + 1 + j).now;
					}
					if (trendRecordsCopy.get((i * 5) + 1 + j).ccl > 0)
					{
						temp.ccl = trendRecordsCopy.get((i * 5) + 1 + j).ccl;
					}
					temp.volume = temp.volume + (long) trendRecordsCopy.get((i * 5) + 1 + j).volume;
					temp.amount = temp.amount + (long) trendRecordsCopy.get((i * 5) + 1 + j).amount;
					temp.high = Math.max(temp.high, trendRecordsCopy.get((i * 5) + 1 + j).high);
					if (trendRecordsCopy.get((i * 5) + 1 + j).low > 0)
					{
						if (temp.low == 0)
						{
							temp.low = trendRecordsCopy.get((i * 5) + 1 + j).low;
						}
						else
						{
							temp.low = Math.min(temp.low, trendRecordsCopy.get((i * 5) + 1 + j).low);
						}
					}
				}
				if (temp.low > 0)
				{
					if (klineRecords.size() >= 800)
					{
						klineRecords.remove(0);
					}
					klineRecords.add(temp);
					klineBuiltCount++;
				}
			}

			if (mount > 0)
			{
				temp = new PbKLineRecord();
				temp.open = trendRecordsCopy.get((mod * 5) + 1).open;
				temp.date = trendRecordsCopy.get(trendCount - 1).date;
				if (stockRecord != null)
				{
					// 此处需要根据合约设置的交易时间生成时间
					time = PbKDateTools.getTimeAfterMinutes((mod + 1) * 5, stockRecord);
					temp.time = time * 100;
				}
				else
				{
					temp.time = trendRecordsCopy.get(trendCount - 1).time * 100;
				}
				temp.close = trendRecordsCopy.get((mod * 5) + 1).now;
				temp.ccl = trendRecordsCopy.get((mod * 5) + 1).ccl;
				temp.high = trendRecordsCopy.get((mod * 5) + 1).high;
				if (trendRecordsCopy.get((mod * 5) + 1).low > 0)
				{
					temp.low = trendRecordsCopy.get((mod * 5) + 1).low;
				}
				temp.volume = (long) trendRecordsCopy.get((mod * 5) + 1).volume;
				temp.amount = (long) trendRecordsCopy.get((mod * 5) + 1).amount;
				for (int k = 1; k < mount; k++)
				{
					if (trendRecordsCopy.get((mod * 5) + 1 + k).now > 0)
					{
						temp.close = trendRecordsCopy.get((mod * 5) + 1 + k).now;
					}
					if (trendRecordsCopy.get((mod * 5) + 1 + k).ccl > 0)
					{
						temp.ccl = trendRecordsCopy.get((mod * 5) + 1 + k).ccl;
					}
					temp.high = Math.max(temp.high, trendRecordsCopy.get((mod * 5) + 1 + k).high);
					if (temp.low == 0)
					{
						temp.low = trendRecordsCopy.get((mod * 5) + 1 + k).low;
					}
					else
					{
						temp.low = Math.min(temp.low, trendRecordsCopy.get((mod * 5) + 1 + k).low);
					}
					temp.volume = (long) (temp.volume + trendRecordsCopy.get((mod * 5) + 1 + k).volume);
					temp.amount = (long) (temp.amount + trendRecordsCopy.get((mod * 5) + 1 + k).amount);
				}
				if (temp.low > 0)
				{
					if (klineRecords.size() >= 800)
					{
						klineRecords.remove(0);
					}
					klineRecords.add(temp);
					klineBuiltCount++;
				}
			}
		}
	}

	/**
	 * 自建小时K线
	 */
	private void appendHourKLine() {
		int trendCount = trendRecordsCopy.size();
		int time = 0;
		if (trendCount > 0)
		{
			int klineCount = klineRecords.size();
			if (klineCount > 0)
			{
				PbTrendRecord lastTrend = trendRecordsCopy.get(0);
				PbKLineRecord lastKLine = klineRecords.get(klineCount - 1);
				if (lastKLine.date > lastTrend.date)
				{
					return;
				}
				else if(lastKLine.date == lastTrend.date)
				{
					if (lastKLine.time >= lastTrend.time * 100)
					{
						return;
					}
				}
			}
			// Example: 150 trend points give 149 minutes. That makes 2 full hour bars plus a part
			// bar of 29 minutes.
			int mod = (trendCount - 1) / 60; // 一小时
			int mount = (trendCount - 1) % 60;
			klineBuiltCount = 0;

			PbKLineRecord temp = null;
			for (int i = 0; i < mod; i++)
			{
				temp = new PbKLineRecord();
				temp.open = trendRecordsCopy.get(i * 60 + 1).open;
				temp.date = trendRecordsCopy.get(i * 60 + 1 + 59).date;
				time = trendRecordsCopy.get(i * 60 + 1 + 59).time;
				temp.time = time * 100;
				temp.high = trendRecordsCopy.get(i * 60 + 1).high;
				temp.close = trendRecordsCopy.get(i * 60 + 1).now;
				temp.ccl = trendRecordsCopy.get(i * 60 + 1).ccl;
				temp.volume = (long) trendRecordsCopy.get(i * 60 + 1).volume;
				temp.amount = (long) trendRecordsCopy.get(i * 60 + 1).amount;
				temp.low = trendRecordsCopy.get(i * 60 + 1).low;
				for (int j = 1; j < 60; j++)
				{
					if (trendRecordsCopy.get((i * 60) + 1 + j).now > 0)
					{
						temp.close = trendRecordsCopy.get((i * 60) + 1 + j).now;
					}
					if (trendRecordsCopy.get((i * 60) + 1 + j).ccl > 0)
					{
						temp.ccl = trendRecordsCopy.get((i * 60) + 1 + j).ccl;
					}
					temp.volume = temp.volume + (long) trendRecordsCopy.get((i * 60) + 1 + j).volume;
					temp.amount = temp.amount + (long) trendRecordsCopy.get((i * 60) + 1 + j).amount;
					temp.high = Math.max(temp.high, trendRecordsCopy.get((i * 60) + 1 + j).high);
					if (trendRecordsCopy.get((i * 60) + 1 + j).low > 0)
					{
						if (temp.low == 0)
						{
							temp.low = trendRecordsCopy.get((i * 60) + 1 + j).low;
						}
						else
						{
							temp.low = Math.min(temp.low, trendRecordsCopy.get((i * 60) + 1 + j).low);
						}
					}
				}

				if (temp.low > 0)
				{
					if (klineRecords.size() >= 800)
					{
						klineRecords.remove(0);
					}
					klineRecords.add(temp);
					klineBuiltCount++;
				}
			}
			if (mount > 0)
			{
				temp = new PbKLineRecord();
				temp.open = trendRecordsCopy.get((mod * 60) + 1).open;
				temp.date = trendRecordsCopy.get(trendCount - 1).date;
				if (stockRecord != null)
				{
					// 此处需要根据合约设置的交易时间生成时间
					time = PbKDateTools.getTimeAfterMinutes((mod + 1) * 60, stockRecord);
					temp.time = time * 100;
				}
				else
				{
					temp.time = trendRecordsCopy.get(trendCount - 1).time * 100;
				}
				temp.close = trendRecordsCopy.get((mod * 60) + 1).now;
				temp.ccl = trendRecordsCopy.get((mod * 60) + 1).ccl;
				temp.high = trendRecordsCopy.get((mod * 60) + 1).high;
				if (trendRecordsCopy.get((mod * 60) + 1).low > 0)
				{
					temp.low = trendRecordsCopy.get((mod * 60) + 1).low;
				}
				temp.volume = (long) trendRecordsCopy.get((mod * 60) + 1).volume;
				temp.amount = (long) trendRecordsCopy.get((mod * 60) + 1).amount;
				for (int k = 1; k < mount; k++)
				{
					if (trendRecordsCopy.get((mod * 60) + 1 + k).now > 0)
					{
						temp.close = trendRecordsCopy.get((mod * 60) + 1 + k).now;
					}
					if (trendRecordsCopy.get((mod * 60) + 1 + k).ccl > 0)
					{
						temp.ccl = trendRecordsCopy.get((mod * 60) + 1 + k).ccl;
					}
					temp.high = Math.max(temp.high, trendRecordsCopy.get((mod * 60) + 1 + k).high);
					if (temp.low == 0)
					{
						temp.low = trendRecordsCopy.get((mod * 60) + 1 + k).low;
					}
					else
					{
						temp.low = Math.min(temp.low, trendRecordsCopy.get((mod * 60) + 1 + k).low);
					}
					temp.volume = (long) (temp.volume + trendRecordsCopy.get((mod * 60) + 1 + k).volume);
					temp.amount = (long) (temp.amount + trendRecordsCopy.get((mod * 60) + 1 + k).amount);
				}

				if (temp.low > 0)
				{
					if (klineRecords.size() >= 800)
					{
						klineRecords.remove(0);
					}
					klineRecords.add(temp);
					klineBuiltCount++;
				}
			}
		}

	}

	/**
	 * Cuts today's trend into bars of minute length into periodKLineRecords, using the same
	 * bucketing as the 5-minute builder. That list is rebuilt on every call.
	 */
	private void buildPeriodKLine(int minute) {
		int trendCount = trendRecordsCopy.size();
		int time = 0;
		periodKLineRecords.clear();
		if (trendCount > 0)
		{
			int mod = (trendCount - 1) / minute;
			int mount = (trendCount - 1) % minute;
			klineBuiltCount = 0;
			PbKLineRecord temp = null;
			for (int i = 0; i < mod; i++)
			{
				temp = new PbKLineRecord();
				temp.open = trendRecordsCopy.get(i * minute + 1).open;
				temp.date = trendRecordsCopy.get(i * minute + minute).date;
				time = trendRecordsCopy.get(i * minute + minute).time;
				temp.time = time * 100;
				temp.high = trendRecordsCopy.get(i * minute + 1).high;
				temp.close = trendRecordsCopy.get(i * minute + 1).now;
				temp.ccl = trendRecordsCopy.get(i * minute + 1).ccl;
				temp.volume = (long) trendRecordsCopy.get(i * minute + 1).volume;
				temp.amount = (long) trendRecordsCopy.get(i * minute + 1).amount;
				temp.low = trendRecordsCopy.get(i * minute + 1).low;
				for (int j = 1; j < minute; j++)
				{
					if (trendRecordsCopy.get((i * minute) + 1 + j).now > 0)
					{
						temp.close = trendRecordsCopy.get((i * minute) + 1 + j).now;
					}
					if (trendRecordsCopy.get((i * minute) + 1 + j).ccl > 0)
					{
						temp.ccl = trendRecordsCopy.get((i * minute) + 1 + j).ccl;
					}
					temp.volume = temp.volume + (long) trendRecordsCopy.get((i * minute) + 1 + j).volume;
					temp.amount = temp.amount + (long) trendRecordsCopy.get((i * minute) + 1 + j).amount;
					temp.high = Math.max(temp.high, trendRecordsCopy.get((i * minute) + 1 + j).high);
					if (trendRecordsCopy.get((i * minute) + 1 + j).low > 0)
					{
						if (temp.low == 0)
						{
							temp.low = trendRecordsCopy.get((i * minute) + 1 + j).low;
						}
						else
						{
							temp.low = Math.min(temp.low, trendRecordsCopy.get((i * minute) + 1 + j).low);
						}
					}
				}

				if (temp.low > 0)
				{
					if (periodKLineRecords.size() >= 800)
					{
						periodKLineRecords.remove(0);
					}
					periodKLineRecords.add(temp);
					klineBuiltCount++;
				}
			}
			if (mount > 0)
			{
				temp = new PbKLineRecord();
				temp.open = trendRecordsCopy.get((mod * minute) + 1).open;
				temp.date = trendRecordsCopy.get(trendCount - 1).date;
				if (stockRecord != null)
				{
					// 此处需要根据合约设置的交易时间生成时间
					time = PbKDateTools.getTimeAfterMinutes((mod + 1) * minute, stockRecord);
					temp.time = time * 100;
				}
				else
				{
					temp.time = trendRecordsCopy.get(trendCount - 1).time * 100;
				}
				temp.close = trendRecordsCopy.get((mod * minute) + 1).now;
				temp.ccl = trendRecordsCopy.get((mod * minute) + 1).ccl;
				temp.high = trendRecordsCopy.get((mod * minute) + 1).high;
				if (trendRecordsCopy.get((mod * minute) + 1).low > 0)
				{
					temp.low = trendRecordsCopy.get((mod * minute) + 1).low;
				}
				temp.volume = (long) trendRecordsCopy.get((mod * minute) + 1).volume;
				temp.amount = (long) trendRecordsCopy.get((mod * minute) + 1).amount;
				for (int k = 1; k < mount; k++)
				{
					if (trendRecordsCopy.get((mod * minute) + 1 + k).now > 0)
					{
						temp.close = trendRecordsCopy.get((mod * minute) + 1 + k).now;
					}
					if (trendRecordsCopy.get((mod * minute) + 1 + k).ccl > 0)
					{
						temp.ccl = trendRecordsCopy.get((mod * minute) + 1 + k).ccl;
					}
					temp.high = Math.max(temp.high, trendRecordsCopy.get((mod * minute) + 1 + k).high);
					if (temp.low == 0)
					{
						temp.low = trendRecordsCopy.get((mod * minute) + 1 + k).low;
					}
					else
					{
						temp.low = Math.min(temp.low, trendRecordsCopy.get((mod * minute) + 1 + k).low);
					}
					temp.volume = (long) (temp.volume + trendRecordsCopy.get((mod * minute) + 1 + k).volume);
					temp.amount = (long) (temp.amount + trendRecordsCopy.get((mod * minute) + 1 + k).amount);
				}
				if (temp.low > 0)
				{
					if (periodKLineRecords.size() >= 800)
					{
						periodKLineRecords.remove(0);
					}
					periodKLineRecords.add(temp);
					klineBuiltCount++;
				}
			}
		}

	}

	/**
	 * Groups history bars of the given period into larger bars. At most max source bars go into
	 * one result, and a group ends when the trading session changes. Example: period 10 with max 4
	 * puts four 60-minute bars into one 240-minute bar. Then today's bars from periodKLineRecords
	 * are appended, unless history already covers them.
	 */
	private void buildMinuteKLine(int klinePeriod) {
		int max = 6;
		int klineCount = klineRecords.size();
		minuteKLineRecords.clear();
		if (klineCount > 0)
		{
			if (klinePeriod == 10)
			{
				max = 4;
			}
			else if (klinePeriod == 8)
			{
				max = 3;
			}
			else if (klinePeriod == 6)
			{
				max = 3;
			}
			else if (klinePeriod == 11)
			{
				max = 2;
			}
			PbKLineRecord temp = new PbKLineRecord();
			temp.Copy(klineRecords.get(0));
			temp.volume = 0;
			temp.amount = 0;
			temp.volSell = 0;
			int nCurrentKLine = 0;
			for (int i = 0; i < klineCount; i++)
			{
				if (PbKDateTools.isInTradingSession(temp, klineRecords.get(i), stockRecord) && nCurrentKLine < max)
				{
					nCurrentKLine++;
					temp.date = klineRecords.get(i).date;
					temp.time = klineRecords.get(i).time;
					temp.close = klineRecords.get(i).close;
					temp.high = Math.max(temp.high, klineRecords.get(i).high);
					temp.clearPrice = klineRecords.get(i).clearPrice;
					temp.ccl = klineRecords.get(i).ccl;
					temp.low = Math.min(temp.low, klineRecords.get(i).low);
					temp.volume = temp.volume + klineRecords.get(i).volume;
					temp.volSell = temp.volSell + klineRecords.get(i).volSell;
					temp.amount = temp.amount + klineRecords.get(i).amount;
					temp.raiseNum = klineRecords.get(i).raiseNum;
					temp.fallNum = klineRecords.get(i).fallNum;
				}
				else
				{
					minuteKLineRecords.add(temp);
					nCurrentKLine = 1;
					// The source record is used as the next accumulator without a copy, so later
					// merges change it in klineRecords too.
					temp = klineRecords.get(i);
				}
				if (i >= (klineCount - 1))
				{
					minuteKLineRecords.add(temp);// 最后一条数据移入
				}
			}
		}
		int minuteKLineNum = minuteKLineRecords.size();
		if (minuteKLineNum > 0)
		{
			if (trendRecordsCopy != null && trendRecordsCopy.size() > 0)
			{
				PbTrendRecord lastTrend = trendRecordsCopy.get(0);
				PbKLineRecord lastKLine = minuteKLineRecords.get(minuteKLineNum - 1);
				if (lastKLine.date > lastTrend.date)
				{
					return;
				}
				else if(lastKLine.date == lastTrend.date)
				{
					if (lastKLine.time >= lastTrend.time * 100)
					{
						return;
					}
				}
			}
			else
			{
				// Bars exist but there is no trend data, so the append step is skipped.
				return;
			}
		}

		for (int i = 0; i < periodKLineRecords.size(); i++)
		{
			if (minuteKLineRecords.size() >= 800)
			{
				minuteKLineRecords.remove(0);
			}
			minuteKLineRecords.add(periodKLineRecords.get(i));
		}

	}

	/**
	 * Applies the live quote to day bars. The last bar is updated when its date matches the trade
	 * date, and a bar is added for a newer date. A quote with both last and open price at zero is
	 * ignored.
	 */
	public void updateDayKLine(PbStockRecord stock, boolean blFlag, ArrayList<PbKLineRecord> ArrayDayData) {
		if (blFlag && stock != null
				&& (stock.HQRecord.nLastPrice != 0 || stock.HQRecord.nOpenPrice != 0))
		{
			int nKLineNum = ArrayDayData.size();
			if (nKLineNum != 0 && stock.HQRecord.nTradeDate <= ArrayDayData.get(nKLineNum - 1).date)
			{
				if (stock.HQRecord.nTradeDate == ArrayDayData.get(nKLineNum - 1).date)
				{
					// 更新当天数据(刚开盘或盘中数据)
					PbKLineRecord kLineData = ArrayDayData.get(nKLineNum - 1);
					kLineData.volume = (long) stock.HQRecord.volume;
					kLineData.amount = (long) stock.HQRecord.amount;
					kLineData.ccl = stock.HQRecord.dOpenInterest;
					if (stock.HQRecord.nHighPrice != 0)
						kLineData.high = stock.HQRecord.nHighPrice;
					if (stock.HQRecord.nLowPrice != 0)
						kLineData.low = stock.HQRecord.nLowPrice;
					kLineData.close = stock.HQRecord.nLastPrice;
				}
			}
			else
			{
				// 新的交易日，添加一根新的K线
				if (nKLineNum >= 800)
				{
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					ArrayDayData.remove(0);
				}
				PbKLineRecord kLineData = new PbKLineRecord();
				kLineData.date = stock.HQRecord.nTradeDate;
				kLineData.volume = (long) stock.HQRecord.volume;
				kLineData.amount = (long) stock.HQRecord.amount;
				kLineData.high = stock.HQRecord.nHighPrice;
				kLineData.low = stock.HQRecord.nLowPrice;
				kLineData.open = stock.HQRecord.nOpenPrice;
				kLineData.close = stock.HQRecord.nLastPrice;
				kLineData.ccl = stock.HQRecord.dOpenInterest;
				ArrayDayData.add(kLineData);// 最后一天数据
			}
		}
	}

	/**
	 * Groups klineRecords into weeks. A bar closes on a Friday, on a week change, or on the last
	 * day.
	 */
	private void buildWeekKLine() {
		int dayCount = klineRecords.size();
		PbKLineRecord weekNode = null;// 当前组合的周K线
		weekKLineRecords.clear();
		for (int dataIn = 0; dataIn < dayCount; dataIn++)
		{
			PbKLineRecord firstNode = klineRecords.get(dataIn);
			PbKLineRecord thisNode;
			// With a full 800-bar list the first week may be cut short, so its leading days are
			// skipped.
			if (dataIn == 0 && dayCount == 800)
			{
				// 数据已满时跳过开头不完整的一周
				thisNode = klineRecords.get(dataIn + 1);
				while (PbKDateTools.isSameDay(firstNode.date, thisNode.date) && dataIn < dayCount - 1)
				{
					int next = dataIn + 1;
					firstNode = klineRecords.get(dataIn);
					thisNode = klineRecords.get(next);
					dataIn = next;
				}
			}
			else
			{
				thisNode = firstNode;
			}

			if (weekNode == null || !PbKDateTools.isSameDay(thisNode.date, weekNode.date))
			{
				weekNode = new PbKLineRecord();
				weekNode.open = thisNode.open;
				weekNode.date = thisNode.date;
				weekNode.high = thisNode.high;
				weekNode.low = thisNode.low;
				weekNode.close = thisNode.close;
				weekNode.volume = thisNode.volume;
				weekNode.amount = thisNode.amount;
			}

			if (PbKDateTools.getWeekday(thisNode.date) == 5)
			{
				// 如果是周五
				if (PbKDateTools.getWeekday(weekNode.date) == 5)
				{
					weekNode.open = thisNode.open;
					weekNode.date = thisNode.date;
					weekNode.high = thisNode.high;
					weekNode.low = thisNode.low;
					weekNode.volume = thisNode.volume;
					weekNode.amount = thisNode.amount;
					weekNode.close = thisNode.close;
					weekKLineRecords.add(weekNode);
				}
				else
				{
					weekNode.volume = weekNode.volume + thisNode.volume;
					weekNode.amount = weekNode.amount + thisNode.amount;
					weekNode.date = thisNode.date;
					weekNode.close = thisNode.close;
					if (weekNode.high < thisNode.high)
						weekNode.high = thisNode.high;
					if (weekNode.low > thisNode.low)
						weekNode.low = thisNode.low;
					weekKLineRecords.add(weekNode);
				}
			}
			else
			{
				// 此交易日是非周五
				if (dataIn != 0)
				{
					PbKLineRecord prevNode = klineRecords.get(dataIn - 1);
					// 如果前一个交易日是同一周
					if (PbKDateTools.isSameDay(thisNode.date, prevNode.date))
					{
						weekNode.volume = weekNode.volume + thisNode.volume;
						weekNode.amount = weekNode.amount + thisNode.amount;
					}
				}
				if (weekNode.high < thisNode.high)
					weekNode.high = thisNode.high;
				if (weekNode.low > thisNode.low)
					weekNode.low = thisNode.low;

				if (dataIn < dayCount - 1)
				{
					PbKLineRecord nextNode = klineRecords.get(dataIn + 1);
					// 如果下一个交易日不是同一周
					if (!PbKDateTools.isSameDay(thisNode.date, nextNode.date))
					{
						weekNode.date = thisNode.date;
						weekNode.close = thisNode.close;
						weekKLineRecords.add(weekNode);
					}
				}
				else
				{
					// 如果是最后一天
					weekNode.date = thisNode.date;
					weekNode.close = thisNode.close;
					weekKLineRecords.add(weekNode);
				}
			}
		}
	}

	/**
	 * For week bars a push adds currentCJ to volume and the value of that trade to amount.
	 */
	public void updateWeekKLine(PbStockRecord stock, boolean blFlag, ArrayList<PbKLineRecord> ArrayDayData) {
		if (blFlag && stock != null
				&& (stock.HQRecord.nLastPrice != 0 || stock.HQRecord.nOpenPrice != 0))
		{
			int nKLineNum = ArrayDayData.size();
			if (nKLineNum != 0 && (stock.HQRecord.nTradeDate <= ArrayDayData.get(nKLineNum - 1).date
					|| PbKDateTools.isSameDay(stock.HQRecord.nTradeDate, ArrayDayData.get(nKLineNum - 1).date)))
			{
				if (stock.HQRecord.nTradeDate >= ArrayDayData.get(nKLineNum - 1).date
						&& PbKDateTools.isSameDay(stock.HQRecord.nTradeDate, ArrayDayData.get(nKLineNum - 1).date))
				{
					// 更新本周数据
					PbKLineRecord kLineData = ArrayDayData.get(nKLineNum - 1);
					kLineData.volume = kLineData.volume + (long) stock.HQRecord.currentCJ;
					kLineData.amount = kLineData.amount + (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
					kLineData.ccl = stock.HQRecord.dOpenInterest;// 持仓量
					if (kLineData.high < stock.HQRecord.nHighPrice)
						kLineData.high = stock.HQRecord.nHighPrice;
					if (kLineData.low > stock.HQRecord.nLowPrice && stock.HQRecord.nLowPrice > 0)
						kLineData.low = stock.HQRecord.nLowPrice;
					kLineData.close = stock.HQRecord.nLastPrice;
					kLineData.date = stock.HQRecord.nTradeDate;
				}
			}
			else
			{
				if (nKLineNum >= 800)
				{
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					ArrayDayData.remove(0);
				}
				PbKLineRecord kLineData = new PbKLineRecord();
				kLineData.date = stock.HQRecord.nTradeDate;
				kLineData.volume = (long) stock.HQRecord.volume;
				kLineData.amount = (long) stock.HQRecord.amount;
				kLineData.high = stock.HQRecord.nHighPrice;
				kLineData.low = stock.HQRecord.nLowPrice;
				kLineData.open = stock.HQRecord.nOpenPrice;
				kLineData.close = stock.HQRecord.nLastPrice;
				kLineData.ccl = stock.HQRecord.dOpenInterest;// 持仓量
				ArrayDayData.add(kLineData);
			}
		}
	}

	/**
	 * Groups klineRecords into months. A bar closes at month end, on a month change, or on the
	 * last day.
	 */
	private void buildMonthKLine() {
		int dayCount = klineRecords.size();
		PbKLineRecord monthNode = null;// 当前组合的月K线
		monthKLineRecords.clear();
		for (int dataIn = 0; dataIn < dayCount; dataIn++)
		{
			PbKLineRecord firstNode = klineRecords.get(dataIn);
			PbKLineRecord thisNode;
			if (dataIn == 0 && dayCount == 800)
			{
				// 数据已满时跳过开头不完整的一个月
				thisNode = klineRecords.get(dataIn + 1);
				while (PbKDateTools.isSameMonth(firstNode.date, thisNode.date) && dataIn < dayCount - 1)
				{
					int next = dataIn + 1;
					firstNode = klineRecords.get(dataIn);
					thisNode = klineRecords.get(next);
					dataIn = next;
				}
			}
			else
			{
				thisNode = firstNode;
			}

			if (monthNode == null || !PbKDateTools.isSameMonth(thisNode.date, monthNode.date))
			{
				monthNode = new PbKLineRecord();
				monthNode.open = thisNode.open;
				monthNode.date = thisNode.date;
				monthNode.high = thisNode.high;
				monthNode.low = thisNode.low;
				monthNode.close = thisNode.close;
				monthNode.volume = thisNode.volume;
				monthNode.amount = thisNode.amount;
			}

			int nCurDate = thisNode.date;
			int tCurMonth = PbKDateTools.getMonth(nCurDate);
			if (PbKDateTools.getDay(nCurDate) == PbKDateTools.getDaysInMonth(nCurDate))
			{
				// 如果是月末
				if (monthNode.date == thisNode.date)
				{
					monthKLineRecords.add(monthNode);
				}
				else
				{
					monthNode.volume = monthNode.volume + thisNode.volume;
					monthNode.amount = monthNode.amount + thisNode.amount;
					monthNode.date = thisNode.date;
					monthNode.close = thisNode.close;
					if (monthNode.high < thisNode.high)
						monthNode.high = thisNode.high;
					if (monthNode.low > thisNode.low)
						monthNode.low = thisNode.low;
					monthKLineRecords.add(monthNode);
				}
			}
			else
			{
				// 此交易日是非月末
				if (dataIn != 0 && PbKDateTools.getMonth(klineRecords.get(dataIn - 1).date) == tCurMonth)
				{
					monthNode.volume = monthNode.volume + thisNode.volume;
					monthNode.amount = monthNode.amount + thisNode.amount;
				}
				if (monthNode.high < thisNode.high)
					monthNode.high = thisNode.high;
				if (monthNode.low > thisNode.low)
					monthNode.low = thisNode.low;

				if (dataIn < dayCount - 1)
				{
					// 如果下一个交易日不是同一月
					if (PbKDateTools.getMonth(klineRecords.get(dataIn + 1).date) != tCurMonth)
					{
						monthNode.date = thisNode.date;
						monthNode.close = thisNode.close;
						monthKLineRecords.add(monthNode);
					}
					else
					{
						monthNode.volume = monthNode.volume + thisNode.volume;
						monthNode.amount = monthNode.amount + thisNode.amount;
					}
				}
				else
				{
					// 如果是最后一天
					monthNode.date = thisNode.date;
					monthNode.close = thisNode.close;
					monthKLineRecords.add(monthNode);
				}
			}
		}

	}

	public void updateMonthKLine(PbStockRecord stock, boolean blFlag, ArrayList<PbKLineRecord> ArrayDayData) {
		if (blFlag && stock != null
				&& (stock.HQRecord.nLastPrice != 0 || stock.HQRecord.nOpenPrice != 0))
		{
			int nKLineNum = ArrayDayData.size();
			if (nKLineNum != 0 && (stock.HQRecord.nTradeDate <= ArrayDayData.get(nKLineNum - 1).date
					|| PbKDateTools.isSameMonth(stock.HQRecord.nTradeDate, ArrayDayData.get(nKLineNum - 1).date)))
			{
				if (stock.HQRecord.nTradeDate >= ArrayDayData.get(nKLineNum - 1).date
						&& PbKDateTools.isSameMonth(stock.HQRecord.nTradeDate, ArrayDayData.get(nKLineNum - 1).date))
				{
					// 更新本月数据
					PbKLineRecord kLineData = ArrayDayData.get(nKLineNum - 1);
					kLineData.volume = kLineData.volume + (long) stock.HQRecord.currentCJ;
					kLineData.amount = kLineData.amount + (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
					kLineData.ccl = stock.HQRecord.dOpenInterest;// 持仓量
					if (kLineData.high < stock.HQRecord.nHighPrice)
						kLineData.high = stock.HQRecord.nHighPrice;
					if (kLineData.low > stock.HQRecord.nLowPrice && stock.HQRecord.nLowPrice > 0)
						kLineData.low = stock.HQRecord.nLowPrice;
					kLineData.close = stock.HQRecord.nLastPrice;
					kLineData.date = stock.HQRecord.nTradeDate;
				}
			}
			else
			{
				if (nKLineNum >= 800)
				{
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					ArrayDayData.remove(0);
				}
				PbKLineRecord kLineData = new PbKLineRecord();
				kLineData.date = stock.HQRecord.nTradeDate;
				kLineData.volume = (long) stock.HQRecord.volume;
				kLineData.amount = (long) stock.HQRecord.amount;
				kLineData.high = stock.HQRecord.nHighPrice;
				kLineData.low = stock.HQRecord.nLowPrice;
				kLineData.open = stock.HQRecord.nOpenPrice;
				kLineData.close = stock.HQRecord.nLastPrice;
				kLineData.ccl = stock.HQRecord.dOpenInterest;// 持仓量
				ArrayDayData.add(kLineData);
			}
		}
	}

	/**
	 * 通过推送数据更新多分钟K线(3/15/30/240分钟)
	 *
	 * @param stock
	 * @param blFlag
	 *            行情实时更新开始标志
	 * @param ArrayDayData
	 */
	public void updateMinuteKLineRealtime(PbStockRecord stock, boolean blFlag, ArrayList<PbKLineRecord> ArrayDayData) {
		if (blFlag && stock != null
				&& (stock.HQRecord.nLastPrice != 0 || stock.HQRecord.nOpenPrice != 0)
				&& stock.HQRecord != null && stock.HQRecord.bPriceOrVolumeUpdated)
		{
			stock.HQRecord.bPriceOrVolumeUpdated = false;
			if (PbKDateTools.isTradingTime(stock.HQRecord.nUpdateTime / 100000, stock))
			{
				// Minutes since the open are used as the bar index. Example: at minute 7 with
				// 3-minute bars, 7/3 = 2, plus 1 for the remainder, minus 1, gives index 2.
				int second = PbKDateTools.getMinutesSinceOpen(stock.HQRecord.nUpdateTime / 1000, stock);
				int nKLineNum = ArrayDayData.size();
				// temp: 推送数据所在K线的序号
				int temp;
				int nKLineTime;
				if (getKLinePeriod() == 8)
				{
					nKLineTime = 3;
					temp = second / nKLineTime + (second % nKLineTime == 0 ? 0 : 1) - 1;
				}
				else if (getKLinePeriod() == 6)
				{
					nKLineTime = 15;
					temp = second / nKLineTime + (second % nKLineTime == 0 ? 0 : 1) - 1;
				}
				else if (getKLinePeriod() == 9)
				{
					nKLineTime = 30;
					temp = second / nKLineTime + (second % nKLineTime == 0 ? 0 : 1) - 1;
				}
				else if (getKLinePeriod() == 11)
				{
					nKLineTime = 120;
					temp = second / nKLineTime + (second % nKLineTime == 0 ? 0 : 1) - 1;
				}
				else if (getKLinePeriod() == 10)
				{
					nKLineTime = 240;
					temp = second / nKLineTime + (second % nKLineTime == 0 ? 0 : 1) - 1;
				}
				else
				{
					temp = 0;
					nKLineTime = 3;
				}
				// Indexes below the newest built bar are ignored. Only the newest bar takes the
				// live tick.
				if (temp <= klineBuiltCount - 1 && nKLineNum > 0)
				{
					// 数据在原来的组合中
					if (temp == klineBuiltCount - 1 && nKLineNum > 0)
					{
						PbKLineRecord kLineData = ArrayDayData.get(nKLineNum - 1);
						kLineData.volume += (long) stock.HQRecord.currentCJ;
						kLineData.amount += (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
						if (kLineData.high < stock.HQRecord.nLastPrice)
							kLineData.high = stock.HQRecord.nLastPrice;
						if (kLineData.low > stock.HQRecord.nLastPrice)
							kLineData.low = stock.HQRecord.nLastPrice;
						kLineData.close = stock.HQRecord.nLastPrice;
						kLineData.ccl = stock.HQRecord.dOpenInterest;
					}
				}
				else
				{
					// Bars skipped because no trades happened are filled as flat bars at the
					// previous open, then the new bar is added.
					for (int index = klineBuiltCount; index <= temp; index++)
					{
						if (index == temp)
						{
							PbKLineRecord kLineData = new PbKLineRecord();
							kLineData.date = stock.HQRecord.nUpdateDate;
							kLineData.volume = (long) stock.HQRecord.currentCJ;
							kLineData.amount = (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
							kLineData.high = stock.HQRecord.nLastPrice;
							kLineData.low = stock.HQRecord.nLastPrice;
							kLineData.open = stock.HQRecord.nLastPrice;
							kLineData.close = stock.HQRecord.nLastPrice;
							kLineData.time = PbKDateTools.getTimeAfterMinutes((temp + 1) * nKLineTime, stock) * 100;
							kLineData.ccl = stock.HQRecord.dOpenInterest;
							if (ArrayDayData.size() >= 800)
								ArrayDayData.remove(0);
							ArrayDayData.add(kLineData);
							klineBuiltCount++;
						}
						else if (ArrayDayData.size() > 0)
						{
							// 中间无成交的K线用上一根的开盘价补齐
							PbKLineRecord lastKLine = ArrayDayData.get(ArrayDayData.size() - 1);
							PbKLineRecord kLineData = new PbKLineRecord();
							kLineData.date = lastKLine.date;
							kLineData.volume = 0;
							kLineData.amount = 0;
							kLineData.high = lastKLine.open;
							kLineData.low = lastKLine.open;
							kLineData.open = lastKLine.open;
							kLineData.close = lastKLine.open;
							kLineData.time = PbKDateTools.getTimeAfterMinutes((index + 1) * nKLineTime, stock) * 100;
							kLineData.ccl = lastKLine.ccl;
							if (ArrayDayData.size() >= 800)
								ArrayDayData.remove(0);
							ArrayDayData.add(kLineData);
							klineBuiltCount++;
						}
					}
				}
			}
		}
	}

	/**
	 * 通过推送数据更新1分钟、5分钟和小时K线
	 *
	 * @param stock
	 * @param blFlag
	 *            行情实时更新开始标志
	 * @param ArrayDayData
	 */
	public void updateKLineRealtime(PbStockRecord stock, boolean blFlag, ArrayList<PbKLineRecord> ArrayDayData) {
		if (blFlag && stock != null
				&& (stock.HQRecord.nLastPrice != 0 || stock.HQRecord.nOpenPrice != 0)
				&& stock.HQRecord != null && stock.HQRecord.bPriceOrVolumeUpdated)
		{
			stock.HQRecord.bPriceOrVolumeUpdated = false;
			if (PbKDateTools.isTradingTime(stock.HQRecord.nUpdateTime / 100000, stock))
			{
				int second = PbKDateTools.getMinutesSinceOpen(stock.HQRecord.nUpdateTime / 1000, stock);
				int nKLineNum = ArrayDayData.size();
				// temp: 推送数据所在K线的序号
				int temp;
				int nKLineTime;
				if (getKLinePeriod() == 7)
				{
					// 分钟
					nKLineTime = 1;
					// For 1-minute bars there is no round-up. Example: minute 5 gives index 4.
					temp = second / nKLineTime - 1;
				}
				else if (getKLinePeriod() == 4)
				{
					// 5分钟
					nKLineTime = 5;
					temp = second / nKLineTime + (second % nKLineTime == 0 ? 0 : 1) - 1;
				}
				else if (getKLinePeriod() == 5)
				{
					nKLineTime = 60;
					temp = second / nKLineTime + (second % nKLineTime == 0 ? 0 : 1) - 1;
				}
				else
				{
					temp = 0;
					nKLineTime = 1;
				}
				if (temp <= klineBuiltCount - 1 && nKLineNum > 0)
				{
					// 同一K线，数值累计更新
					if (temp == klineBuiltCount - 1 && nKLineNum > 0)
					{
						PbKLineRecord kLineData = ArrayDayData.get(nKLineNum - 1);
						kLineData.volume += (long) stock.HQRecord.currentCJ;
						kLineData.amount += (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
						if (kLineData.high < stock.HQRecord.nLastPrice)
							kLineData.high = stock.HQRecord.nLastPrice;
						if (kLineData.low > stock.HQRecord.nLastPrice)
							kLineData.low = stock.HQRecord.nLastPrice;
						kLineData.close = stock.HQRecord.nLastPrice;
						kLineData.ccl = stock.HQRecord.dOpenInterest;// 持仓量
					}
				}
				else
				{
					for (int index = klineBuiltCount; index <= temp; index++)
					{
						if (index == temp)
						{
							PbKLineRecord kLineData = new PbKLineRecord();
							kLineData.date = stock.HQRecord.nUpdateDate;
							kLineData.volume = (long) stock.HQRecord.currentCJ;
							kLineData.amount = (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
							kLineData.high = stock.HQRecord.nLastPrice;
							kLineData.low = stock.HQRecord.nLastPrice;
							kLineData.open = stock.HQRecord.nLastPrice;
							kLineData.close = stock.HQRecord.nLastPrice;
							kLineData.time = PbKDateTools.getTimeAfterMinutes((temp + 1) * nKLineTime, stock) * 100;
							kLineData.ccl = stock.HQRecord.dOpenInterest;
							if (ArrayDayData.size() >= 800)
								ArrayDayData.remove(0);
							ArrayDayData.add(kLineData);
							klineBuiltCount++;
						}
						else if (ArrayDayData.size() > 0)
						{
							// 中间无成交的K线用上一根的开盘价补齐
							PbKLineRecord lastKLine = ArrayDayData.get(ArrayDayData.size() - 1);
							PbKLineRecord kLineData = new PbKLineRecord();
							kLineData.date = lastKLine.date;
							kLineData.volume = 0;
							kLineData.amount = 0;
							kLineData.high = lastKLine.open;
							kLineData.low = lastKLine.open;
							kLineData.open = lastKLine.open;
							kLineData.close = lastKLine.open;
							kLineData.time = PbKDateTools.getTimeAfterMinutes((index + 1) * nKLineTime, stock) * 100;
							kLineData.ccl = lastKLine.ccl;
							if (ArrayDayData.size() >= 800)
								ArrayDayData.remove(0);
							ArrayDayData.add(kLineData);
							klineBuiltCount++;
						}
					}
				}
			}
		}
	}

	public int getKLinePeriod() {
		return klineView != null ? klineView.getKLinePeriod() : 1;
	}

	public boolean isKLineFlagSet() {
		return klineView != null ? klineView.mPopupVisible : false;
	}

	/**
	 * Clears all K-line arrays before a new period loads, so bars of different periods are never
	 * mixed.
	 */
	public void resetKLineData() {
		if (viewType != 2) {
			// 只清空K线数据
			globalData.resetKLineDataArray();
			globalData.resetKLineMinArray();
			globalData.resetKLineMonthArray();
			globalData.resetKLineWeekArray();
			stopKLineUpdate();
			if (klineView != null) {
				klineView.refreshData();
			}
		}
	}

	public void stopKLineUpdate() {
		if (klineView != null) {
			klineView.resetParam(false);
		}
	}

	public void clearDealData() {
		if (dealRecords != null) {
			dealRecords.clear();
		}
		if (dealListData != null) {
			dealListData.clear();
		}
	}

	/**
	 * Pushes are folded into trend points. A point with the same minute updates the last one, a
	 * later minute adds a point up to 1500, and out-of-order points are dropped.
	 */
	public void appendTrendRecord(PbStockRecord stock, boolean blFlag) {
		if (blFlag)
		{
			PbTrendRecord tempTrendData = new PbTrendRecord();
			tempTrendData.time = stock.HQRecord.nUpdateTime / 100000;
			tempTrendData.volume = stock.HQRecord.currentCJ;
			tempTrendData.now = stock.HQRecord.nLastPrice;
			tempTrendData.date = stock.HQRecord.nTradeDate;
			int nKLineNum = trendRecords.size();
			if (nKLineNum == 0 || tempTrendData.time >= trendRecords.get(trendRecords.size() - 1).time)
			{
				if (nKLineNum != 0 && tempTrendData.time <= trendRecords.get(trendRecords.size() - 1).time)
				{
					// 同一分钟，更新最后一个节点
					PbTrendRecord lastTrend = trendRecords.get(trendRecords.size() - 1);
					lastTrend.volume += tempTrendData.volume;
					lastTrend.time = tempTrendData.time;
					lastTrend.now = tempTrendData.now;
				}
				else if (nKLineNum <= 1500)
				{
					// 添加新节点
					trendRecords.add(tempTrendData);
				}
			}
		}
	}

	/**
	 * A deal is added only when its time has not gone back and the total volume rose or the price
	 * changed. Its volume is the change in total. The very first deal is kept only when the total
	 * volume is non-zero.
	 */
	public void appendDealRecord(PbStockRecord stock, boolean blFlag) {
		if (blFlag)
		{
			PbDealRecord tempCJData = new PbDealRecord();
			tempCJData.time = stock.HQRecord.nUpdateTime / 1000;
			tempCJData.now = stock.HQRecord.nLastPrice;
			tempCJData.totalVolume = stock.HQRecord.volume;
			tempCJData.ccl = stock.HQRecord.dOpenInterest;
			tempCJData.inoutflag = (byte) stock.HQRecord.nTradeDirect;

			if (dealRecords.size() == 0)
			{
				if (stock.HQRecord.volume != 0)
				{
					tempCJData.volume = stock.HQRecord.currentCJ;
					dealRecords.add(tempCJData);
				}
			}
			else if (tempCJData.time >= dealRecords.get(dealRecords.size() - 1).time
					&& (tempCJData.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume
					|| tempCJData.now != dealRecords.get(dealRecords.size() - 1).now))
			{
				// 有新的成交数量或成交价格才有效，计算本笔成交量
				tempCJData.volume = tempCJData.totalVolume
						- dealRecords.get(dealRecords.size() - 1).totalVolume;
				dealRecords.add(tempCJData);
			}
		}
	}

	private void requestNews() {
		filteredNews.clear();
		String contractId = stockRecord.HQRecord.ContractID;
		if(!TextUtils.isEmpty(contractId))
		{
			// News is looked up by the first four characters of the contract id.
			String newsKey = (contractId.length()>4)?contractId.substring(0,4):contractId;
			String requestUrl = String.format(PbInfoConstant.LIST_ROOT_URL + "type=kv&key=%s&doc=json", newsKey);
			PbAsyncHttpClient client = new PbAsyncHttpClient();
			client.get(requestUrl, new PbAsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					if ((response != null) && (!response.isEmpty()))
					{
						try
						{
							JSONObject jsonObject = (JSONObject) JSONValue.parse(response);
							JSONArray jsonArray = (JSONArray) jsonObject.get("Indexes");
							for (Object newsItem : jsonArray)
							{
								JSONObject jsonObject1 = (JSONObject) newsItem;
								PbNews mPbnews = new PbNews();
								mPbnews.setPubTime(String.valueOf(jsonObject1.get("Pubtime")));
								mPbnews.setTitle(String.valueOf(jsonObject1.get("Title")));
								mPbnews.setNewsId(String.valueOf(jsonObject1.get("ID")));
								filteredNews.add(mPbnews);
							}
							uiHandler.sendEmptyMessage(-1);
						} catch (Exception exception)
						{
						}
					}
				}
			});
		}

	}
	/**
	 * Keeps news of type 1 for filter 0 and type 2 for filter 1. Choosing the current filter again
	 * does nothing.
	 */
	private void filterNews(int newFilter) {
		if(newsFilterType!=newFilter){
			newsFilterType = newFilter;
			filteredNews.clear();
			for(int i=0;i<newsList.size();i++){
				switch (newsFilterType){
					case 0:
						if(newsList.get(i).type==1){
							filteredNews.add(newsList.get(i));
						}
						break;
					case 1:
						if(newsList.get(i).type==2){
							filteredNews.add(newsList.get(i));
						}
						break;
					default:
						break;
				}
			}
			uiHandler.sendEmptyMessage(-1);
		}
	}

	class PbGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			touchMode = 2;
			handleLongPress(e,true);
			super.onLongPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			if (viewType != 2 && viewType != 20) {
				klineView.dispatchLongPress(e);
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// A horizontal drag on a K-line chart scrolls it, and the first scroll while more
			// history exists asks for one older page.
			if (touchMode == 3 && viewType != 2 && klineView != null
					&& Math.abs(distanceX) > Math.abs(distanceY))
			{
				klineView.requestDisallowInterceptTouchEvent(true);
				if (klineView.mAtDataStart && needHistoryLoad)
				{
					// 阻止重复请求
					needHistoryLoad = false;
					requestKLineHistory();
				}
				klineView.dispatchScroll(e2.getY(), distanceX, distanceY);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if(!langFlag) {
				openLandscape();
			}
			return super.onDoubleTap(e);
		}
	}

	private class WebViewCliented extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 当点击链接时,希望覆盖而不是打开新窗口
			view.loadUrl(url);
			return false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Any non-trend view starts in single-finger scroll mode.
				if (viewType != 2 || viewType == 14) {
					touchMode = 3;
				}
				if (touchPoint1 == null) {
					touchPoint1 = new PointF();
				}
				touchPoint1.set(event.getX(0), event.getY(0));
				break;
			case MotionEvent.ACTION_UP:
				if (touchMode == 2) {
					handleLongPress(event, false);
				}
				touchMode = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					zoomKLine(event);
				}
				else if (touchMode == 2) {
					handleKLineScroll(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// 分时图时，双指操作无效
				if (viewType == 2 && (viewType != 14 || touchMode == 2)) {
					break;
				}
				touchMode = 1;
				touchPoint1.set(event.getX(0), event.getY(0));
				if (touchPoint2 == null) {
					touchPoint2 = new PointF();
				}
				touchPoint2.set(event.getX(1), event.getY(1));
				startFingerDistance = fingerDistance(touchPoint1, touchPoint2);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (touchMode == 1) {
					if (klineView != null) {
						klineView.dispatchScaleEnd();
					}
					touchMode = -1;
				}
				break;
			default:
				break;
		}
		return gestureDetector.onTouchEvent(event);
	}

	private void zoomKLine(MotionEvent event) {
		if (klineView != null) {
			klineView.requestDisallowInterceptTouchEvent(true);
			touchPoint1.set(event.getX(0), event.getY(0));
			touchPoint2.set(event.getX(1), event.getY(1));
			currentFingerDistance = fingerDistance(touchPoint1, touchPoint2);
			if (klineView.mAtDataStart && needHistoryLoad) {
				requestKLineHistory();
				needHistoryLoad = false;
			}
			klineView.dispatchScale(currentFingerDistance - startFingerDistance);
		}
	}

	private float fingerDistance(PointF point1, PointF point2) {
		return (float) Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
	}


	/**
	 * Takes back page routing after the quick-trade window closes, so pushes reach this handler
	 * again.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		pageId = 801502;
		handler = uiHandler;
		PbUIManager.getInstance().registerTop(pageId);
		PbUIListener listener = PbUIManager.getInstance().getUIListener(pageId);
		if (listener != null) {
			listener.regHandler(handler);
		}
	}


	/**
	 * Asks for 200 bars older than the first bar shown. Intraday periods also send its time. The
	 * reply lands in requestIds[4].
	 */
	private void requestKLineHistory() {
		PbKLineRecord firstData = klineView.getFirstKLine();
		if (firstData != null) {
			int type = 0;
			PbJSONObject requestJson = new PbJSONObject();
			int klineNodeType = klineView.getKLinePeriod();
			requestJson.put("5", "0", false);
			requestJson.put("6", "0", false);
			// View types 1, 2 and 3 are day, week and month, which need only the date.
			if (klineNodeType != 1 && klineNodeType != 2 && klineNodeType != 3)
			{
				requestJson.put("7", PbSTD.IntToString(firstData.date), false);
				requestJson.put("8", PbSTD.IntToString(firstData.time), false);
			}
			else
			{
				requestJson.put("7", PbSTD.IntToString(firstData.date), false);
			}
			requestJson.put("9", PbSTD.IntToString(200), false);
			requestJson.put("10", "0", false);
			String jdata = requestJson.toJSONString();

			switch (viewType) {
				case 4:
					type = 5;
					break;
				case 5:
					type = 6;
					break;
				case 6:
				case 7:
					type = 1;
					break;
				case 8:
				case 9:
				case 10:
					type = 2;
					break;
				case 11:
				case 12:
				case 13:
					type = 3;
					break;
				default:
					break;
			}
			try
			{
				if (hqModuleObject.mModuleObj != null)
				{
					requestIds[4] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryHistory(requestSeqA,
							requestSeqB, stockRecord.MarketID, stockRecord.ContractID, type, jdata);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				// needHistoryLoad is re-armed when sending fails, so the next scroll can try
				// again.
				needHistoryLoad = true;
			}
		}
	}

	private void handleLongPress(MotionEvent event, boolean isLongPress) {
		if (viewType != 2 && viewType != 20) {
			if (isLongPress) {
				klineView.dispatchTouch(event);
			} else {
				klineView.hidePopup(true);
			}
		}
	}

	public void handleKLineScroll(MotionEvent event) {
		if (viewType != 2 && viewType != 20) {
			if (klineView != null) {
				klineView.requestDisallowInterceptTouchEvent(true);
				// 阻止事件传递
				klineView.dispatchMove(event);
			}
		}
	}

	/**
	 * Normal trade markets are checked first. A market that matches none of the three keeps its
	 * previous marketType.
	 */
	public void setMarketType(int market, int group) {
		if (PbDataTools.isMarket3000Group100(market, group)) {
			marketType = TYPE_BUY_SELL;
		} else if(PbDataTools.isMarket3000Group201(market, group)){
			marketType = TYPE_QUICK;
		} else if(PbDataTools.isTradeType7Market(market, group) && !PbDataTools.isMarket3000Group100(market, group)){
			marketType = TYPE_NONE;
		}
	}

	PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
		@Override
		public void onItemSelected(int index) {
			rbOneMinuteKLine.setText(klinePeriodNames[index]);
			if(viewType != 2 && viewType != 20){
				setViewType(klinePeriodValues[index],false);
			}else{
				setViewType(klinePeriodValues[index],true);
			}
		}
	};
	boolean flagAt = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Keeps the tab selection in step with the viewType returned by the landscape page.
		if(data!=null){
			int recevedViewType = data.getIntExtra("viewtype", 0);
			if (recevedViewType == viewType) {
				return;
			}
			//横屏页选中的tab与当前不同时，同步选中对应的tab
			if (requestCode == 1 && resultCode == 1) {
				selectChartTab(recevedViewType);
				if (recevedViewType >= 6 && recevedViewType <= 13) {
					setViewType(recevedViewType, viewType == 2 || viewType == 20);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void selectChartTab(int tab)
	{
		switch (tab)
		{
			case 2:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_fenshi);
				radioButton.setChecked(true);
				break;
			}
			case 3:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_ri_kline);
				radioButton.setChecked(true);
				break;
			}
			case 4:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_week_kline);
				radioButton.setChecked(true);
				break;
			}
			case 5:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_month_kline);
				radioButton.setChecked(true);
				break;
			}
			case 6:{
				// viewType 6 checks the minute tab, and the label is set to the first period name.
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
				radioButton.setChecked(true);
				rbOneMinuteKLine.setText(klinePeriodNames[0]);
				break;
			}
			case 7:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
				radioButton.setChecked(true);
				rbOneMinuteKLine.setText(klinePeriodNames[1]);
				break;
			}
			case 8:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
				radioButton.setChecked(true);
				rbOneMinuteKLine.setText(klinePeriodNames[2]);
				break;
			}
			case 9:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
				radioButton.setChecked(true);
				rbOneMinuteKLine.setText(klinePeriodNames[3]);
				break;
			}
			case 10:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
				radioButton.setChecked(true);
				rbOneMinuteKLine.setText(klinePeriodNames[4]);
				break;
			}
			case 11:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
				radioButton.setChecked(true);
				rbOneMinuteKLine.setText(klinePeriodNames[5]);
				break;
			}
			case 12:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
				radioButton.setChecked(true);
				rbOneMinuteKLine.setText(klinePeriodNames[6]);
				break;
			}
			case 13:{
				RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
				radioButton.setChecked(true);
				rbOneMinuteKLine.setText(klinePeriodNames[7]);
				break;
			}
			case 20:{
				RadioButton radioButton = (RadioButton) trendKLineGroup.findViewById(R.id.rb_fiveday);
				radioButton.setChecked(true);
				break;
			}
		default:{
			RadioButton radioButton = (RadioButton)trendKLineGroup.findViewById(R.id.rb_fenshi);
			radioButton.setChecked(true);
			break;
		}
		}
	}

}
