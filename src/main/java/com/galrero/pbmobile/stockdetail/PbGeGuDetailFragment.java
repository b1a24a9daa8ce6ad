/*
 * Drives the detail screen for one instrument. It has a header of quote fields, a chart area that
 * switches between an intraday trend, a five-day trend and day, week, month or minute K-line
 * charts, a lower panel holding a PbGgMxView deal list, a PbGgPanKouView panel, a news list and an
 * F10 WebView, and a bottom bar for buy, sell and watch-list actions. Requests go to the
 * PbHQService module and their request numbers are kept in requestIds; replies and quote messages
 * arrive on uiHandler, which matches them by request number and function number, updates the
 * shared PbGlobalData lists and refreshes the views. A minute K-line chart loads in two steps: the
 * history reply sets FLAG_KLINE_LOADED and asks for today's trend, and that reply turns trend
 * records into today's bars and sets FLAG_TREND_LOADED; live quotes extend minute bars only once
 * both flags are set. Touches on the chart frame pass through onTouch and a GestureDetector to
 * zoom, scroll, load older bars and show the cross line.
 */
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
import android.widget.AdapterView;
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
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbDetailBottomMenuItem;
import com.galrero.pbmobile.customui.PbDetailBottomMenuWindow;
import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.customui.PbGgPanKouView;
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
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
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

/**
 * Acts as its own listener for clicks, chart-frame touches, radio-group changes, dialog dismissal
 * and bottom-menu picks. Its own GestureDetector.OnGestureListener methods return false or do
 * nothing; the detector built in initData3 is driven by PbGestureListener instead.
 */
public class PbGeGuDetailFragment extends PbBaseFragment implements DialogInterface.OnDismissListener,
        GestureDetector.OnGestureListener,
        View.OnClickListener,
        View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener, PbDetailBottomMenuWindow.BottomMenuClickCallback {

    private static final String TAG = "PbGeGuDetailFragment";

    /**
     * Set in onAttach from the host activity, which must implement
     * PbOnStockDetailFragmentListener. Each quote that uiHandler reads for message 1002 is passed
     * on through updateStockData.
     */
    private PbOnStockDetailFragmentListener stockListener;

    private View rootView;

    /**
     * Bit set in loadFlags once a K-line history reply has been stored in dayKLines.
     * requestKLineHistory clears loadFlags before each new request.
     */
    private static final int FLAG_KLINE_LOADED = 0x00000001;

    /**
     * Bit set in loadFlags once today's trend reply has been turned into bars for a minute K-line
     * chart.
     */
    private static final int FLAG_TREND_LOADED = 0x00000010;

    /**
     * Both bits together, 0x11. Live quotes extend minute bars only while loadFlags equals this
     * value, so a bar built from a quote cannot land before the history bars and today's bars it
     * must follow.
     */
    private static final int FLAG_ALL_LOADED = FLAG_TREND_LOADED | FLAG_KLINE_LOADED;

    /**
     * Tab indices shared by tabIndex and subPageIndex. TAB_DETAIL, TAB_PANKOU and TAB_NEWS each
     * put a view into contentFlipper, while TAB_F10 hides the flipper and shows the WebView
     * instead.
     */
    private static final int TAB_DETAIL = 0;

    private static final int TAB_PANKOU = 1;

    private static final int TAB_NEWS = 2;

    private static final int TAB_F10 = 3;

    /**
     * Number of ticks requested by requestTick. The deal list shown in mxView is limited to one
     * fewer through dealListLimit.
     */
    private static final int TICK_COUNT = 10;

    /**
     * What-code of the local message that pushes newsList into newsView. Unlike the reply codes,
     * it breaks out of the switch, so the reply-parsing block after the switch also runs for it.
     */
    protected static final int MSG_REFRESH = -1;

    /**
     * Caller ids. initData3 sets both to 801109, and they are passed with every PbHQService and
     * PbSelfStockManager call. uiHandler declares locals with the same names when it reads a reply
     * bundle, so inside those branches the names hold the reply's values, not these fields.
     */
    private int moduleId;
    private int reservId;
    /**
     * Filled by PbPlatMainController.queryModule. Its mModuleObj is cast to PbHQService for each
     * quote request, and most request methods skip the call while it is null.
     */
    private PbModuleObject hqModule;
    private PbModuleObject selfStockModule;
    private PbSystemBarEngine systemBarEngine;
    private View middleTvsLayout;
    private View middleTvsDropdown;

    private TextView nowPriceView;
    private TextView changeView;
    private TextView changePercentView;
    private TextView highNameView;
    private TextView lowNameView;
    private TextView openNameView;
    private TextView sellNameView;
    private TextView buyNameView;
    private TextView volumeNameView;
    private TextView positionNameView;
    private TextView todayOpenNameView;
    private TextView prevCloseNameView;
    private TextView dealVolumeNameView;
    private TextView turnoverNameView;
    private TextView highValueView;
    private TextView lowValueView;
    private TextView openValueView;
    /**
     * Full list from the latest news download. newsList holds the entries currently shown:
     * loadNewsAsync fills it from all of newsCache, and filterNews fills it from one type. Item
     * clicks index into newsList, not into this list.
     */
    public List<PbNews> newsCache;

    private PbAutoScaleTextView sellPriceValueView;
    private PbAutoScaleTextView buyPriceValueView;
    private PbAutoScaleTextView dealVolumeValueView;
    private PbAutoScaleTextView sellVolumeValueView;
    private PbAutoScaleTextView buyVolumeValueView;
    private PbAutoScaleTextView positionValueView;
    private PbAutoScaleTextView positionTotalValueView;
    private PbAutoScaleTextView todayOpenAutoValueView;
    private PbAutoScaleTextView prevCloseAutoValueView;
    private PbAutoScaleTextView dealVolumeAutoValueView;
    private PbAutoScaleTextView turnoverAutoValueView;

    private TextView innerPriceLabelView, outerPriceLabelView;
    private TextView totalVolLabelView;
    private TextView currentVolLabelView;
    private TextView openInterestLabelView, totalOpenInterestLabelView;

    private TextView innerPriceValueView, outerPriceValueView;
    private TextView totalVolValueView;
    private TextView currentVolValueView;
    private TextView openInterestValueView;
    private TextView totalOpenInterestValueView;

    private ImageView dropdownArrow;
    /**
     * True while the extra header rows in middleTvsDropdown are hidden. The dropdown arrow toggles
     * it in onClick.
     */
    private boolean middleCollapsed = false;

    private RadioButton fenshiRadio;

    private RadioButton fiveDayRadio;

    private RadioButton dayKLineRadio;

    private RadioButton weekKLineRadio;

    private RadioButton monthKLineRadio;

    private FrameLayout chartFrame;
    private ViewFlipper chartFlipper;

    private RadioButton minuteKLineRadio;

    // pop window to select the minute K-line period
    private PbMoreKLinePopWindow moreKLinePopup;

    private PbKLinePopWindowAdapter popupAdapter;

    /**
     * Base data for the instrument. fillPriceViews fills it lazily from the PbHQDataManager cache,
     * each quote update reads it again from that cache, and parseStockBaseInfo overwrites it when
     * a base-data reply arrives. It stays null until one of these succeeds.
     */
    private PbStockBaseInfoRecord baseInfo;

    private PbDetailBottomMenuWindow bottomMenu;
    private ArrayList<PbDetailBottomMenuItem> menuItems;

    /**
     * Today's intraday trend, the same list object that PbGlobalData hands out. Each trend reply
     * replaces its contents and appendTrendRecord extends it, adding no new record once the list
     * already holds more than 1500.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * Copy of the latest trend reply in which record 1 is a merged copy of records 0 and 1. The
     * minute-bar builders read from index 1 onward, so record 0's prices and volume still count
     * through the merge.
     */
    private ArrayList<PbTrendRecord> trendBuffer;
    /**
     * Five-day trend data. Index 0 is today, and later indices come from the requestFiveDayTrend
     * chain in reply order. fiveDayDates holds the trade date read for each entry at the same
     * index.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrends;
    private ArrayList<Integer> fiveDayDates;
    /**
     * Tick records from requestTick, extended by appendDealRecord. They are the source of the deal
     * list shown in mxView.
     */
    private ArrayList<PbDealRecord> dealRecords;
    /**
     * Bars from the latest K-line history reply. The day chart and the 1, 5 and 60 minute charts
     * extend this list with today's bars and live quotes. The 3, 15, 30, 120 and 240 minute charts
     * regroup it into minKLines.
     */
    private ArrayList<PbKLineRecord> dayKLines;
    private ArrayList<PbKLineRecord> weekKLines;
    private ArrayList<PbKLineRecord> monthKLines;
    /**
     * Grouped bars for the 3, 15, 30, 120 and 240 minute charts. mergeKLines rebuilds it from
     * dayKLines and periodKLines, and updateMinKLinesByTick then extends it.
     */
    private ArrayList<PbKLineRecord> minKLines;
    /**
     * Today's bars built by buildPeriodKLines from trendBuffer at the chart's own minute size.
     * mergeKLines appends them to minKLines.
     */
    private ArrayList<PbKLineRecord> periodKLines;

    /**
     * The current instrument. Several request methods read it directly, so updateStockRecord is
     * expected to run before the view is created. Quote updates replace this object with a fresh
     * record.
     */
    private PbStockRecord stockRecord;
    private PbTrendLineView trendView;

    private PbKLineView klineView;

    /**
     * Whether the instrument is in the watch list. It decides whether the watch-list button adds
     * or removes, and which icon the button shows.
     */
    private boolean isSelfStock;

    /**
     * Bit set of FLAG_KLINE_LOADED and FLAG_TREND_LOADED for the chart being loaded.
     */
    private int loadFlags = 0;
    /**
     * Number of today's bars in the list the current minute chart extends. The quote updaters
     * compare a quote's bucket index with it to decide between opening new bars and merging into
     * the last one.
     */
    private int generatedKLineCount = 0;
    /**
     * Chart shown in chartFlipper: 2 is the intraday trend, 20 the five-day trend, and 3, 4 and 5
     * come from the day, week and month radios. Values 6 to 13 are the minute periods in
     * klinePeriods order. It also decides which list every reply and quote updates.
     */
    private int chartType = 2;

    private Button buyButton;
    private Button sellButton;
    private Button selfStockButton;
    private Button tradeButton;

    private RadioButton pankouRadio;
    private RadioButton mingxiRadio;
    private RadioButton newsRadio;
    private RadioButton dataRadio;

    private PbGgMxView mxView;
    private PbQhDetailNewsView newsView;
    private PbGgPanKouView pankouView;

    /**
     * Tab whose view currently sits in contentFlipper; switchSubView compares against it. tabIndex
     * records the selected tab separately, so the two differ after the F10 tab is chosen.
     */
    private int subPageIndex = PbGeGuDetailFragment.TAB_DETAIL;
    private ArrayList<PbCJListData> dealList;
    private PbGlobalData globalData;

    private ViewFlipper contentFlipper;
    private ArrayList<PbNews> newsList;
    /**
     * Type filter last applied by filterNews: 0 keeps type 1 and 1 keeps type 2. It starts at 0.
     */
    private int newsFilter = 0;

    private RadioGroup newsGroup;

    private WebView webView;
    private WebViewCliented webClient;
    /**
     * Prefix of the F10 page address. The full page is baseUrl + MarketCode + "/" + up to the
     * first four characters of ContractID + ".html".
     */
    public static String baseUrl = "https://f10data.example/MobileF10/Futures/";

    private View newsContainer;
    private PbScrollView scrollView;
    private View bottomBar;
    private RelativeLayout trendLayout;
    private View rootLayout;
    /**
     * Root layout height last seen by the layout listener. The chart height is recomputed only
     * when this changes.
     */
    private int lastLayoutHeight;
    private View hintView;
    /**
     * False when the launching intent's hideflag is "1". The bottom bar, buy and sell buttons then
     * stay hidden.
     */
    private boolean showBottomBar = true;

    private GestureDetector gestureDetector;
    /**
     * True when the launching intent's langflag is "1". It hides the chart switch buttons and
     * stops a double tap from opening the landscape chart.
     */
    private boolean langFlag;

    /**
     * Positions of the first and second pointer during a pinch. startDistance is their distance
     * when the second finger lands; currentDistance is the latest distance.
     */
    private PointF touchStart;
    private PointF touchEnd;
    private float startDistance;
    private float currentDistance;
    /**
     * Allows only one older-bars request at a time. It is cleared when loadMoreKLines is triggered
     * and set again when that reply is applied or the request throws.
     */
    private boolean canLoadMore = true;

    /**
     * Gesture state shared by every instance because it is static. It holds MODE_ZOOM,
     * MODE_LONG_PRESS, MODE_SCROLL, or -1 once a gesture ends.
     */
    public static int touchMode;
    public static final int MODE_ZOOM = 1;
    public static final int MODE_LONG_PRESS = 2;
    public static final int MODE_SCROLL = 3;

    /**
     * Parallel arrays that describe the bottom menu; index i of each array belongs to the same
     * item. Id 100 is the delete action handled in onMenuItemClick.
     */
    private static final String[] menuTitles = {"删自选"};
    private static final int[] menuIds = {100};
    private static final int[] menuIcons = {R.drawable.pb_detail_button_delete_btn};

    /**
     * Request numbers of the latest calls, compared with the requestNO of each reply. Slot 0 is
     * the trend, 1 the subscription, 2 K-line history, 3 ticks, 4 base data and older-bars
     * requests, and 5 the five-day trend.
     */
    public int[] requestIds;
    /**
     * Radio group for the chart types. selectChartRadio checks its buttons so that
     * onCheckedChanged runs just as it would for a tap.
     */
    public RadioGroup trendKlineGroup;

	/**
	 * Keeps one PbStockRecord instance and copies the given record into it; a null record leaves
	 * the current data as it is. The scroll view goes back to the top so the header of the newly
	 * shown instrument is visible.
	 */
	public void updateStockRecord(PbStockRecord record) {
		if (stockRecord == null) {
			stockRecord = new PbStockRecord();
		}
		if (record != null) {
			stockRecord.copyData(record);
		}
		if (scrollView != null && scrollView.getScrollY() != 0) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

    /**
     * Refreshes the watch-list state, requests the data the current chart needs, repaints the
     * header, sets the trade buttons and subscribes to quotes. It runs from onResume when visible,
     * from onHiddenChanged when shown again, and from the quote handler when the cache has no
     * record.
     */
    @Override
	public void initData() {
        // Both branches set isSelfStock the same way and differ only in the icon. With the
        // direct-delete menu a watched instrument shows the delete icon; otherwise it shows the
        // more icon that opens the bottom menu.
        if (selfStockNeedDelete()) {
            if (null != stockRecord) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isSelfStock = true;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    isSelfStock = false;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isSelfStock = false;
                selfStockButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (null != stockRecord) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isSelfStock = true;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    isSelfStock = false;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isSelfStock = false;
                selfStockButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }

		// History query type for each chart: 3 maps to 0, 4 to 5, 5 to 6, 6 and 7 to 1, 8 to 10 to
		// 2, and 11 to 13 to 3. Both trend charts ask for the trend and ticks instead. The same
		// table is used for message 1004 and, for older bars, in loadMoreKLines.
		switch (chartType) {
		case 2:
			requestTrend();
			requestTick();
			break;
		case 3:
			requestKLineHistory(0);
			break;
		case 4:
			requestKLineHistory(5);
			break;
		case 5:
			requestKLineHistory(6);
			break;
		case 6:
		case 7:
			requestKLineHistory(1);
			break;
		case 8:
		case 9:
		case 10:
			requestKLineHistory(2);
			break;
		case 11:
		case 12:
		case 13:
			requestKLineHistory(3);
			break;
		case 20:
			requestTrend();
			requestTick();
			break;
		default:
			break;
		}
		// Runs after the requests are sent, so the header is painted from whatever stockRecord
		// already holds while replies are pending.
		startPageMonitor();
		updateTradeButtons();
		subscribeQuotes();
	}

    /**
     * Whether the self-stock button deletes the stock directly instead of showing the menu.
     * @return true if the only menu entry is "删自选"
     */
    private boolean selfStockNeedDelete() {
        // menuCount is 0 until initBottomMenu sets it to menuIds.length. So this returns false
        // before the bottom bar is built, and true afterwards with the single menu entry.
        return (menuCount == 1) && menuTitles[0].equals("删自选");
    }

	/**
	 * Inflates the layout, sets page 801109 with uiHandler as the base fragment's handler, then
	 * prepares data before views. The order matters because startPageMonitor and fillPriceViews
	 * need the systemBarEngine that initData3 creates.
	 */
	@Override
	public View createContentView() {
		rootView = View.inflate(activity, R.layout.pb_hq_detail_fragment_gegu,
				null);
		pageId = 801109;
		handler = uiHandler;
		initData3();
		initViews();
		startPageMonitor();

		return rootView;
	}

    /**
     * Colours the system bar and repaints the header from stockRecord. It does nothing until a
     * record exists.
     */
    protected void startPageMonitor() {
        if (stockRecord != null) {
            systemBarEngine.updateSystemBarTint(stockRecord, 5);
            fillPriceViews();
        }
    }


    /**
     * initData is skipped while the fragment is hidden, because onHiddenChanged calls it when the
     * fragment is shown. Base data is requested either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            initData();
        }
        requestBaseData();
    }

    /**
     * Number of bottom-menu entries, set by initBottomMenu. selfStockNeedDelete depends on it.
     */
    private int menuCount;


    /**
     * Reads two launch flags from the host activity's intent. It must run after bottomBar and
     * hintView are found and before initBottomBar, which reads showBottomBar.
     */
    private void readIntentFlags() {
		Intent intent = activity.getIntent();
		String hideflag = intent.getStringExtra("hideflag");
		if (!TextUtils.isEmpty(hideflag) && "1".equals(hideflag)) {
			// the bottom bar is hidden, the hint view as well
			bottomBar.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			showBottomBar = false;
		}
		String langflag = intent.getStringExtra("langflag");
		if (!TextUtils.isEmpty(langflag) && "1".equals(langflag)) {
			langFlag = true;
		}
	}

    /**
     * Requests the instrument's base data with a JSON object whose key "2" holds a one-element
     * array of market and contract. The request number goes to requestIds[4], the same slot
     * loadMoreKLines uses.
     */
    private void requestBaseData() {
        if (stockRecord == null)
            return;
        PbJSONArray jCodes = new PbJSONArray();
        PbJSONObject jCode = new PbJSONObject();
        jCode.put("3", String.valueOf(stockRecord.MarketID), false);
        jCode.put("4", String.valueOf(stockRecord.ContractID), false);
        jCodes.add(jCode.getString());
        PbJSONObject jData = new PbJSONObject();
        jData.put("2", jCodes.getString(), true);

        String indexParamStr = jData.toJSONString();
        requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryBaseData(moduleId, reservId, 2, indexParamStr);
    }

    /**
     * Subscribes the instrument for pushed quotes. The code object sits under key "1", with market
     * and contract under keys "2" and "3", which is a different layout from requestBaseData.
     */
    private void subscribeQuotes() {
        if (stockRecord == null)
            return;
        PbJSONArray jCodes = new PbJSONArray();
        PbJSONObject jCode = new PbJSONObject();
        jCode.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
        jCode.put("3", stockRecord.ContractID, false);
        jCodes.add(jCode.getString());
        PbJSONObject jParam = new PbJSONObject();
        jParam.put("1", jCodes.getString(), true);

        String requestStr = jParam.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(moduleId, reservId, 0, requestStr);
        }
    }

	/**
	 * Sets the caller ids, looks up the quote and watch-list modules, and takes the chart and tick
	 * lists from PbGlobalData. Those shared lists are cleared here, which empties whatever they
	 * held before this page was built.
	 */
	private void initData3() {
		moduleId = 801109;
		reservId = 801109;

		hqModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule(
				"PbModuleHQ", 0, hqModule);
		selfStockModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule(
				"PbModuleSelfStock", 0, selfStockModule);

		globalData = PbGlobalData.getInstance();

		// Ten request slots; indices 0 to 5 are used, as listed at the field.
		requestIds = new int[10];

		trendRecords = globalData.getTrendDataArray();
		fiveDayTrends = globalData.getTrendDataArrayFive();
		fiveDayDates = globalData.getTrendDateFive();

		dayKLines = globalData.getKLineDataArray();
		weekKLines = globalData.getKLineWeekArray();
		monthKLines = globalData.getKLineMonthArray();
		minKLines = globalData.getKLineMinArray();
		dealRecords = globalData.getDealDataArray();
		periodKLines = new ArrayList<PbKLineRecord>();
        isSelfStock = false;

        // Starts on the intraday trend, which matches the trendView that initChartViews puts into
        // the flipper.
        chartType = 2;

		trendBuffer = new ArrayList<PbTrendRecord>();

		dealRecords.clear();
		fiveDayTrends.clear();
		fiveDayDates.clear();
		trendRecords.clear();

		dayKLines.clear();
		weekKLines.clear();
		monthKLines.clear();
		minKLines.clear();
		systemBarEngine = new PbSystemBarEngine(activity);
		dealList = new ArrayList<PbCJListData>();
		newsCache = new ArrayList<PbNews>();
		newsList = new ArrayList<PbNews>();
		gestureDetector = new GestureDetector(activity,
				new PbGestureListener());
	}
	
	/**
	 * Order matters here. initChartViews reads the launch flags, and initBottomBar then uses
	 * showBottomBar to decide whether the buttons and menu are set up.
	 */
	private void initViews() {
		bindTopViews();
		initChartViews();
		initBottomBar();
		openDefaultAccount();
	}

	/**
	 * Sets up the lower panel: its tab group, which tabs are shown (the F10 tab is hidden), and
	 * contentFlipper. mxView becomes the flipper's only child, which matches the initial
	 * subPageIndex of TAB_DETAIL.
	 */
	public void openDefaultAccount() {
		newsContainer = rootView
				.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsContainer.setVisibility(View.VISIBLE);

		// tabs
		newsGroup = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);
		newsGroup.setOnCheckedChangeListener(this);
		pankouRadio = (RadioButton) rootView
				.findViewById(R.id.rb_gg_pankou);
		mingxiRadio = (RadioButton) rootView
				.findViewById(R.id.rb_gg_mingxi);
		newsRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
		dataRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);
		pankouRadio.setVisibility(View.VISIBLE);
		mingxiRadio.setVisibility(View.VISIBLE);
		newsRadio.setVisibility(View.VISIBLE);
		dataRadio.setVisibility(View.GONE);
		newsRadio.setText("公告");

		// views
		contentFlipper = (ViewFlipper) rootView
				.findViewById(R.id.pb_qq_xd_flipper);
		contentFlipper.setLongClickable(true);

		if (mxView == null) {
			mxView = new PbGgMxView(activity, true);
		}
		contentFlipper.addView(mxView);
		if (newsView == null) {
			newsView = new PbQhDetailNewsView(activity);
			newsView.setOnClick(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					String newsId = "";
					int classId = 0;
					// An index beyond newsList leaves the id empty and the type 0, instead of
					// reading past the end of the list.
					if (null != PbGeGuDetailFragment.this.newsList
							&& PbGeGuDetailFragment.this.newsList.size() > position) {
						newsId = PbGeGuDetailFragment.this.newsList.get(position).newsId;
						classId = PbGeGuDetailFragment.this.newsList.get(position).type;
					}
					intent.putExtra("news_id", newsId);
					intent.putExtra("typeid", classId);

					String contractCode = stockRecord.ContractID;
					short marketCode = stockRecord.MarketID;
					intent.putExtra("news_code", contractCode);
					intent.putExtra("news_market", marketCode);

					intent.setClass(activity, PbNewsDetailActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Finds the bottom-bar buttons. When the bar is shown, the buy, sell and watch-list buttons
	 * get this fragment as click listener and the bottom menu is built. The trade button stays
	 * hidden in every case.
	 */
	private void initBottomBar() {
		bottomBar = rootView
				.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_sell);
		selfStockButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_add_zixuan);
		tradeButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_trade);

		if (showBottomBar) {
			bottomBar.setVisibility(View.VISIBLE);

			buyButton.setVisibility(View.VISIBLE);
			sellButton.setVisibility(View.VISIBLE);
			selfStockButton.setVisibility(View.VISIBLE);

			buyButton.setOnClickListener(this);
			sellButton.setOnClickListener(this);
			selfStockButton.setOnClickListener(this);
			tradeButton.setOnClickListener(this);
			buyButton.setText(getActivity().getResources().getString(
					R.string.IDS_GPHQ_BUY));
			sellButton.setText(getActivity().getResources().getString(
					R.string.IDS_GPHQ_SELL));
			// 菜单
			initBottomMenu();
		} else {
			bottomBar.setVisibility(View.GONE);
		}
		tradeButton.setVisibility(View.GONE);
	}

    /**
     * Sets menuCount first, because selfStockNeedDelete depends on it. With the single delete
     * entry the button itself deletes and no PbDetailBottomMenuWindow is built. Otherwise the menu
     * items are built from the parallel arrays, stopping at the shorter of menuTitles and menuIds,
     * and the window gets this fragment as its callback.
     */
    private void initBottomMenu() {
        menuCount = menuIds.length;
        if (selfStockNeedDelete()) {
            if (null != stockRecord) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isSelfStock = true;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    isSelfStock = false;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isSelfStock = false;
                selfStockButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (null != stockRecord) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isSelfStock = true;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    isSelfStock = false;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isSelfStock = false;
                selfStockButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
            menuItems = new ArrayList<PbDetailBottomMenuItem>(menuTitles.length);
            for (int i = 0; i < menuTitles.length; i++) {
                if (i >= menuIds.length) {
                    break;
                }
                PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
                item.title = menuTitles[i];
                item.id = menuIds[i];
                item.backgroundResId = R.drawable.pb_detail_bottom_menu_selector;
                item.iconResId = menuIcons[i];
                item.textColor = activity.getResources().getColor(R.color.pb_color18);
                item.textSize = PbViewTools.pxToSp(activity, activity.getResources()
                        .getDimension(R.dimen.pb_font_7));
                menuItems.add(item);
            }
            bottomMenu = new PbDetailBottomMenuWindow(activity, menuItems);
            bottomMenu.setClickCallback(this);
        }
    }

	/**
	 * Shows buy and sell only when PbGlobalData reports trading support for the instrument's
	 * market type and the bottom bar is allowed. It does nothing without a record.
	 */
	public void updateTradeButtons() {
		if (stockRecord != null) {
			String marketType = "";
            // The PbDataTools checks run in order and the first match picks the type string. An
            // instrument matching none keeps the empty string, and isTradeSupport is asked with
            // that empty string.
            if (PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
                marketType = "6";
            } else if (PbDataTools.isGroup20To33Or202Or205(stockRecord.MarketID, stockRecord.GroupFlag)) {
                marketType = "0";
            } else if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                marketType = "10";
            } else if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
                marketType = "7";
            } else if (PbDataTools.isTradeType8Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
                marketType = "8";
            }
			boolean tradeSupport = PbGlobalData.getInstance().isTradeSupport(
					marketType);
			if (showBottomBar) {
				bottomBar.setVisibility(View.VISIBLE);
				selfStockButton.setVisibility(View.VISIBLE);
			}
			// The trade button is hidden whatever the market type; only buy and sell depend on
			// trading support.
			tradeButton.setVisibility(View.GONE);
			if (tradeSupport && showBottomBar) {
				buyButton.setVisibility(View.VISIBLE);
				sellButton.setVisibility(View.VISIBLE);
			} else {
				buyButton.setVisibility(View.GONE);
				sellButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches the header views: the first row of price fields, and the dropdown rows that the arrow
	 * shows or hides.
	 */
	private void bindTopViews() {
		middleTvsLayout = rootView
				.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		nowPriceView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_now_price);
		changeView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
		changePercentView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zdf);
		highNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zuigao_name);
		lowNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zuidi_name);
		openNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_kaipan_name);
		sellNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_selljia_name);
		buyNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_buyjia_name);
		volumeNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_cjl_name);
		positionNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_ccl_name);
		todayOpenNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_jinkai_name);
		prevCloseNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_zuoshou_name);
		dealVolumeNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_chengjiaoliang_name);
		turnoverNameView = (TextView) rootView
				.findViewById(R.id.tv_detail_huanshoulv_name);
		dropdownArrow = (ImageView) rootView
				.findViewById(R.id.img_qhxh_detail_xiala);
		dropdownArrow.setOnClickListener(this);

		highValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
		lowValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
		openValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
		sellPriceValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
		sellVolumeValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_sell_liang);
		buyPriceValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
		buyVolumeValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_buy_liang);
		dealVolumeValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
		positionValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
		positionTotalValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_cangcha);
		todayOpenAutoValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_jinkai);
		prevCloseAutoValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_zuoshou);
		dealVolumeAutoValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_chengjiaoliang);
		turnoverAutoValueView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_huanshoulv);

		middleTvsDropdown = rootView
				.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
		innerPriceLabelView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_neipan_name);
		outerPriceLabelView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_waipan_name);
		totalVolLabelView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_zongshou_name);
		currentVolLabelView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_xianshou_name);
		openInterestLabelView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_ccl_name);
		totalOpenInterestLabelView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_cangcha_name);

		innerPriceValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_neipan_zhi);
		outerPriceValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_waipan_zhi);
		totalVolValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_zongshou_zhi);
		currentVolValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_xianshou_zhi);
		openInterestValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_ccl_zhi);
		totalOpenInterestValueView = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_cangcha_zhi);
	}

	/**
	 * Repaints the header from stockRecord: colours come from systemBarEngine, each text comes
	 * from PbViewTools by numeric field id, and the labels get colours too. Two places that show
	 * the same field, such as field 2 in openValueView and todayOpenAutoValueView, read the same
	 * id.
	 */
	private void fillPriceViews() {
		middleTvsLayout.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));
		middleTvsDropdown.setBackgroundColor(systemBarEngine.getDropdownBackgroundColor(stockRecord, 5));

        nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        changeView.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
        changePercentView.setText(PbViewTools.getStringByFieldID(stockRecord, 24));

        highValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
        lowValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
        openValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
        sellPriceValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
        sellVolumeValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 61));
        buyPriceValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
        buyVolumeValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 60));

        positionValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        positionTotalValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
        todayOpenAutoValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
        prevCloseAutoValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
        dealVolumeAutoValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 6));

        // Base info is read from the cache only while baseInfo is null. Later repaints reuse it
        // until a quote update or a base-data reply replaces it.
        if (baseInfo == null) {
			PbStockBaseInfoRecord pbStockBaseInfoRecord = new PbStockBaseInfoRecord();
			boolean isOK = PbHQDataManager
					.getInstance()
					.getHQData_Other()
					.getStockBaseInfo(pbStockBaseInfoRecord,
							stockRecord.MarketID, stockRecord.ContractID);
			if (isOK) {
				baseInfo = pbStockBaseInfoRecord;
			}
		}
        turnoverAutoValueView.setText(PbViewTools.getBaseInfoFieldString(stockRecord, baseInfo, 15));
        highNameView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        lowNameView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        openNameView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        sellNameView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        buyNameView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        positionNameView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));

        innerPriceValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 62));
        outerPriceValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 75));
        totalVolValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
        currentVolValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 8));

        openInterestValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        totalOpenInterestValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 306));

        innerPriceLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        outerPriceLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        totalVolLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        currentVolLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        openInterestLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        totalOpenInterestLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));

        // The host is cast to PbMarketDetailActivity to refresh its subtitle, so this fragment is
        // expected to live in that activity.
        PbMarketDetailActivity activity_ = (PbMarketDetailActivity) getActivity();
        activity_.updateSubTile(stockRecord);
    }

    /**
     * Finds the chart area and its radio group, wires the layout and scroll listeners, and reads
     * the launch flags. It then puts a trendView into chartFlipper as the starting chart for
     * chartType 2.
     */
    private void initChartViews() {
        rootLayout = rootView.findViewById(R.id.rl_qh_detail);

		scrollView = (PbScrollView) rootView
				.findViewById(R.id.scrollview_qq_detail);
		newsContainer = rootView
				.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsContainer.setVisibility(View.VISIBLE);
		middleTvsLayout = rootView
				.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		hintView = rootView.findViewById(R.id.ind_hq_detail_hint);
		trendLayout = (RelativeLayout) rootView
				.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
		trendKlineGroup = (RadioGroup) rootView
				.findViewById(R.id.rg_trend_kline);
		trendKlineGroup.setOnCheckedChangeListener(this);
		bottomBar = rootView
				.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		trendKlineGroup = (RadioGroup) rootView
				.findViewById(R.id.rg_trend_kline);
		trendKlineGroup.setOnCheckedChangeListener(this);
		fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
		fiveDayRadio = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
		dayKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
		weekKLineRadio = (RadioButton) rootView
				.findViewById(R.id.rb_week_kline);
		monthKLineRadio = (RadioButton) rootView
				.findViewById(R.id.rb_month_kline);
		minuteKLineRadio = (RadioButton) rootView
				.findViewById(R.id.rb_one_minute_kline);
		minuteKLineRadio.setOnClickListener(this);
		chartFrame = (FrameLayout) rootView
				.findViewById(R.id.pb_detail_trend_kline_framelayout);
		chartFrame.setOnTouchListener(this);
		chartFrame.setClickable(true);
		chartFrame.setFocusable(true);
		chartFlipper = (ViewFlipper) rootView
				.findViewById(R.id.pb_detail_trend_kline_flipper);

		// Both listeners need the views found above, and setupScrollListener also measures
		// middleTvsLayout.
		setupLayoutListener();
		setupScrollListener();
		hintView.setVisibility(View.GONE);

		readIntentFlags();

		// Init default view - will add to chartFlipper
		trendView = new PbTrendLineView(activity, true, false, false, true);
		// The trend view shows amounts and hides its legend. Its switch button opens the landscape
		// chart unless langFlag is set, in which case the button is hidden.
		trendView.setShowCJE(true);
		trendView.legendLayout.setVisibility(View.GONE);

		if (!langFlag) {
			if (trendView.switchButton != null) {
				trendView.switchButton.setOnClickListener(this);
			}
		} else {
			trendView.hideSwitchButton();
		}
		trendView.setStockData(stockRecord, null);
		chartFlipper.addView(trendView);
	}

	/**
	 * Watches the scroll view. The hint disappears on the first downward scroll, and the
	 * activity's subtitle switches once the header has scrolled past its measured height.
	 */
	private void setupScrollListener() {
		// measure(0, 0) measures with an unspecified size, which gives the header's natural height
		// once, at setup time. Later changes to that height are not picked up here.
		middleTvsLayout.measure(0, 0);
		final int middleHeight = middleTvsLayout.getMeasuredHeight();
		final PbMarketDetailActivity detailActivity = (PbMarketDetailActivity) getActivity();
		scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {
			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
				// Only a visible hint is changed: at the top it stays visible, and it hides when
				// the offset grows, that is, when t - oldt > 0.
				if (hintView.getVisibility() == View.VISIBLE) {
					if (t <= 0) {
						hintView.setVisibility(View.VISIBLE);
					} else {
						if (t - oldt > 0) {
							hintView.setVisibility(View.GONE);
						}
					}
				}
                // Example: with a 300 px header, offset 301 calls changeSubTitle with true and
                // offset 300 calls it with false.
                if (t > middleHeight) {
                    detailActivity.changeSubTitle(true, stockRecord);
                } else {
                    detailActivity.changeSubTitle(false, stockRecord);
                }
            }
        });
    }

	/**
	 * Gives chartFlipper the height that is left in the root layout after the other blocks,
	 * recomputed whenever the root height changes.
	 */
	private void setupLayoutListener() {
		lastLayoutHeight = rootLayout.getHeight();

		rootLayout
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// Compares with the stored height so the flipper's layout params are set
						// only on a real change. Setting them on every pass would request another
						// layout each time.
						int newLayoutHeight = rootLayout.getHeight();
						if (newLayoutHeight != lastLayoutHeight) {
							lastLayoutHeight = newLayoutHeight;
							ViewGroup.LayoutParams params = chartFlipper
									.getLayoutParams();
							int newsHeight = newsContainer.getHeight();
							int trendsHeight = trendLayout.getHeight();
							int titleHeight = middleTvsLayout.getHeight();
							int bottomBarHeight = bottomBar.getVisibility() == View.VISIBLE ? bottomBar
									.getHeight() : 0;
							int hintHeight = hintView.getVisibility() == View.VISIBLE ? hintView
									.getHeight() : 0;
							// Example: root 1800, news 600, trendLayout 100, header 300, a visible
							// bottom bar of 120 and a hidden hint give 1800 - 600 - 100 - 300 -
							// 120 - 0 = 680 for the charts.
							params.height = lastLayoutHeight - newsHeight
									- trendsHeight - titleHeight
									- bottomBarHeight - hintHeight;

							chartFlipper.setLayoutParams(params);
						}
					}
				});
	}

	/**
	 * Puts view into chartFlipper in place of the current chart. The new view is added after the
	 * old one and shown, then the old view at index 0 is removed, leaving one child. Nothing
	 * changes when type equals chartType.
	 */
	private void swapChartView(int type, View view) {
		if (type != chartType) {
			chartFlipper.addView(view);
			chartType = type;
			chartFlipper.showNext();
			chartFlipper.removeViewAt(0);
		}
	}

	/**
	 * Shows the chart for type and requests its data. swapLayout is true only when moving between
	 * the trend view and the K-line view; within one view only its settings change. The third
	 * argument of showKLineChart is the period that klineView.setPeriod receives.
	 */
	private void selectChartType(int type, boolean swapLayout) {
		switch (type) {
		case 2:
			showTrendChart(type, swapLayout, false);
			requestTrend();
			requestTick();
			break;
		case 3:
			showKLineChart(type, swapLayout, 1);
			requestKLineHistory(0);
			break;
		case 4:
			showKLineChart(type, swapLayout, 2);
			requestKLineHistory(5);
			break;
		case 5:
			showKLineChart(type, swapLayout, 3);
			requestKLineHistory(6);
			break;
		case 6:
			showKLineChart(type, swapLayout, 7);
			requestKLineHistory(1);
			break;
		case 7:
			showKLineChart(type, swapLayout, 8);
			requestKLineHistory(1);
			break;
		case 8:
			showKLineChart(type, swapLayout, 4);
			requestKLineHistory(2);
			break;
		case 9:
			showKLineChart(type, swapLayout, 6);
			requestKLineHistory(2);
			break;
		case 10:
			showKLineChart(type, swapLayout, 9);
			requestKLineHistory(2);
			break;
		case 11:
			showKLineChart(type, swapLayout, 5);
			requestKLineHistory(3);
			break;
		case 12:
			showKLineChart(type, swapLayout, 11);
			requestKLineHistory(3);
			break;
		case 13:
			showKLineChart(type, swapLayout, 10);
			requestKLineHistory(3);
			break;
		case 20:
			showTrendChart(type, swapLayout, true);
			requestTrend();
			requestTick();
			break;
		default:
			break;
		}
	}

	/**
	 * Configures the shared trendView for one-day or five-day display, creating it if needed.
	 * chartType is set even without a swap, because swapChartView is skipped when only the trend
	 * mode changes.
	 */
	private void showTrendChart(int type, boolean swapLayout, boolean isFiveDay) {
		if (trendView == null) {
			trendView = new PbTrendLineView(activity, true, false, false, true);
			trendView.setShowCJE(true);
			if (!langFlag) {
				if (trendView.switchButton != null) {
					trendView.switchButton.setOnClickListener(this);
				}
			}
		}

		if (langFlag) {
			trendView.hideSwitchButton();
		}

		trendView.setDisplayFlags(isFiveDay, false);

		trendView.legendLayout.setVisibility(View.GONE);
		trendView.setStockData(stockRecord, null);

		if (swapLayout) {
			swapChartView(type, trendView);
		}
		chartType = type;
	}

	/**
	 * Configures the shared klineView, creating it once, and sets its period. resetKLineData runs
	 * before chartType is updated, so it tests the chart being left: leaving chart 2 skips the
	 * reset, and leaving any other chart resets the K-line arrays.
	 */
	private void showKLineChart(int type, boolean swapLayout, int klineType) {
		if (klineView == null) {
			klineView = new PbKLineView(activity, true, true);
			klineView.setShowCJE(true);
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

		if (swapLayout) {
			swapChartView(type, klineView);
		}
		klineView.setPeriod(klineType);
		chartType = type;
	}

    /**
     * Requests history of the given query type and stores the request number in requestIds[2].
     * loadFlags is cleared first, so a minute chart waits for this reply and the trend reply that
     * follows before live quotes extend it.
     */
    private void requestKLineHistory(int type) {
        loadFlags = 0;

        PbJSONObject rKLineSub = new PbJSONObject();

        rKLineSub.put("5", "0", false);
        rKLineSub.put("6", "0", false);
        rKLineSub.put("7", "0", false);
        rKLineSub.put("8", "0", false);
        // Key "9" carries 200, the same count that loadMoreKLines sends.
        rKLineSub.put("9", PbSTD.IntToString(200), false);
        rKLineSub.put("10", "0", false);

        String indexParamStr = rKLineSub.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, type, indexParamStr);
        }
    }

    /**
     * Requests the latest tickCount ticks and stores the request number in requestIds[3]; the
     * reply replaces dealRecords.
     */
    private void requestTick() {
        if (stockRecord == null)
            return;
        PbJSONObject rTickSub = new PbJSONObject();

        rTickSub.put("4", "-1", false);
        rTickSub.put("5", PbSTD.IntToString(tickCount), false);
        rTickSub.put("6", "1", false);

        String indexParamStr = rTickSub.getString();
        if (hqModule.mModuleObj != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, indexParamStr);
        }
    }

    /**
     * Requests today's trend and stores the request number in requestIds[0]. Depending on
     * chartType when the reply arrives, the reply redraws the trend chart, starts the five-day
     * chain, or adds today's bars to a minute chart.
     */
    private void requestTrend() {
        PbJSONObject rForm = new PbJSONObject();

        rForm.put("4", "0", false);
        rForm.put("5", "0", false);

        String indexParamStr = rForm.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, indexParamStr);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one earlier day of the five-day chart, passing nIndex, the number of days already
     * stored, and stores the request number in requestIds[5]. Nothing is sent until fiveDayTrends
     * holds at least today's entry.
     */
    private void requestFiveDayTrend(int nIndex) {
        PbJSONObject rForm = new PbJSONObject();

        int fiveDayDataSize = fiveDayTrends.size();
        boolean success = false;

        if (fiveDayDataSize > 0
                && null != fiveDayTrends.get(fiveDayDataSize - 1)
                && fiveDayTrends.get(fiveDayDataSize - 1).size() >= 0) {
            // The anchor is the quote's nTradeDate for every request in the chain; only key "8",
            // which carries nIndex, changes from one request to the next.
            rForm.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
            rForm.put("5", "1", false);
            rForm.put("8", PbSTD.IntToString(nIndex), false);

            success = true;
        }

        if (success) {
            String indexParamStr = rForm.toJSONString();
            if (hqModule.mModuleObj != null) {
                requestIds[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, indexParamStr);
            }
        }
    }

    /**
     * Handles the chart switch buttons, the watch-list button, buy and sell, the header dropdown
     * arrow and the minute-period radio.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kLine_switch_btn:
            case R.id.trend_switch_btn:
                openLandscapeDetail();
                break;
            case R.id.btn_detail_buttom_add_zixuan:
                // A watched instrument is either deleted at once or gets the bottom menu,
                // depending on selfStockNeedDelete.
                if (isSelfStock) {
                    if (selfStockNeedDelete()) {
                        // 删自选
                        PbCodeInfo codeInfo = null;
                        int count = PbSelfStockManager.getInstance().getSelfStockNum();
                        int stockIndex = -1;
                        // Finds the instrument's position in the watch list by a case-insensitive
                        // contract code match and an equal market. stockIndex stays -1 when it is
                        // not found.
                        for (int i = 0; i < count; i++) {
                            codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                            if (null == codeInfo) {
                                continue;
                            }
                            if ((stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID))
                                    && stockRecord.MarketID == codeInfo.MarketID) {
                                stockIndex = i;
                                break;
                            }
                        }

                        // The entry is fetched again by index, so delSelfStock gets the manager's
                        // own object. A return of 0 or more counts as success.
                        codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(stockIndex);
                        int ret = PbSelfStockManager.getInstance().delSelfStock(moduleId, reservId, "3", codeInfo);
                        if (ret >= 0) {
                            isSelfStock = false;
                            selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
                            Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // 显示列表
                        showBottomMenu(selfStockButton);
                    }
                } else {
                    // Builds a one-element list for addSelfStock. A return of 0 or more means
                    // added, -1 and -2 each show their own toast, and any other negative value
                    // shows nothing.
                    PbCodeInfo codeInfo = new PbCodeInfo(stockRecord.MarketID,
                            stockRecord.ContractID, stockRecord.GroupOffset,
                            stockRecord.ContractName, stockRecord.GroupFlag);
                    ArrayList<PbCodeInfo> stockList = new ArrayList<PbCodeInfo>(
                            1);
                    stockList.add(codeInfo);
                    int ret = PbSelfStockManager.getInstance().addSelfStock(
                            moduleId, reservId, "3", stockList);
                    if (ret >= 0) {
                        isSelfStock = true;
                        if (selfStockNeedDelete()) {
                            selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_delete_btn));
                        } else {
                            selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_bottom_more));
                        }
                        Toast.makeText(activity, "已添加到自选！", Toast.LENGTH_LONG).show();
                    } else if (ret == -1) {
                        Toast.makeText(activity, "自选已存在！", Toast.LENGTH_LONG).show();
                    } else if (ret == -2) {
                        Toast.makeText(activity, "自选超过最大限制！", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            case R.id.btn_detail_buttom_sell:
                // Buy and sell both check registration first: if the cloud token is missing and
                // registration is required for 802000, the register page opens instead of the
                // trade dialog. Otherwise the dialog opens with false and 802102 for sell, or true
                // and 802101 for buy.
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin(
                        "802000", false)) {
                    // 检查注册登录
                    PbRegisterManager.getInstance().openRegisterPage(false);
                } else {
                    PbQuickTradeManager.getInstance().showTradeDialogWithPage(false,
                            stockRecord, 802102);
                }
                break;
            case R.id.btn_detail_buttom_buy:
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin(
                        "802000", false)) {
                    // 检查注册登录
                    PbRegisterManager.getInstance().openRegisterPage(false);
                } else {
                    PbQuickTradeManager.getInstance().showTradeDialogWithPage(true,
                            stockRecord, 802101);
                }
                break;
            // Toggles the dropdown header rows and keeps middleCollapsed in step.
            case R.id.img_qhxh_detail_xiala:
                if (!middleCollapsed) {
                    middleTvsDropdown.setVisibility(View.GONE);
                    middleCollapsed = true;
                } else {
                    middleTvsDropdown.setVisibility(View.VISIBLE);
                    middleCollapsed = false;
                }
                break;
            // The minute radio opens the period popup on click. It has no case in
            // onCheckedChanged, so the chart changes only when a period is picked.
            case R.id.rb_one_minute_kline:
                showMoreKLinePopup(minuteKLineRadio);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the landscape chart with request code 1, passing market, code, group flag and the
     * current chartType. onActivityResult reads the chosen type back.
     */
    private void openLandscapeDetail() {
        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("viewtype", chartType);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Creates the bottom menu on first use and places it above the anchor: x is the anchor's left
     * edge on screen, and y is the anchor's top minus the menu height.
     */
    private void showBottomMenu(View anchor) {
        if (bottomMenu == null) {
            bottomMenu = new PbDetailBottomMenuWindow(activity, menuItems);
            bottomMenu.setClickCallback(this);
        }
        bottomMenu.setOutsideTouchable(true);

        // Calculate popUp window position
        int xPos = 0, yPos = 0;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        xPos = location[0];
        anchor.getLocationOnScreen(location);
        yPos = location[1] - bottomMenu.getHeight();
        bottomMenu.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xPos, yPos);
    }

    /**
     * position is matched against menu item ids, so 100 from menuIds is the delete action. The
     * menu is closed first, then the instrument is located and removed in the same way as in the
     * watch-list button path.
     */
    @Override
    public void onMenuItemClick(int position) {
        if (bottomMenu != null && bottomMenu.isShowing()) {
            bottomMenu.dismiss();
        }
        switch (position) {
            case 100:
                // 删自选
                PbCodeInfo codeInfo = null;
                int count = PbSelfStockManager.getInstance().getSelfStockNum();
                int stockIndex = -1;
                for (int i = 0; i < count; i++) {
                    codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (null == codeInfo) {
                        continue;
                    }
                    if ((stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID))
                            && stockRecord.MarketID == codeInfo.MarketID) {
                        stockIndex = i;
                        break;
                    }
                }

                codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(stockIndex);
                int ret = PbSelfStockManager.getInstance().delSelfStock(moduleId, reservId, "3", codeInfo);
                if (ret >= 0) {
                    isSelfStock = false;
                    Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    // 1min, 3min, 5min, 15min, 30min, 60min, 120min, 240min
    String[] minuteLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟",
            "240分钟",};
    /**
     * tickCount sets the size of the tick request, and dealListLimit, one less, caps the deal list
     * built from dealRecords.
     */
    int tickCount = PbGeGuDetailFragment.TICK_COUNT;
    int dealListLimit = tickCount - 1;
    // chart types matching minuteLabels
    int[] klinePeriods = {6, 7, 8, 9, 10, 11, 12, 13,};

    /**
     * Runs when a period is picked in the minute popup. The radio shows the label, and the chart
     * at the same index of klinePeriods is selected, swapping views only when a trend chart is
     * showing. Example: position 3 sets the 15-minute label and chart 9.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            minuteKLineRadio.setText(minuteLabels[position]);
            if (chartType == 2
                    || chartType == 20) {
                selectChartType(klinePeriods[position], true);
            } else {
                selectChartType(klinePeriods[position], false);
            }
        }
    };

    /**
     * A new popup and adapter are made on every click; each lists minuteLabels and reports picks
     * to popWindowCallBack.
     */
    private void showMoreKLinePopup(View anchor) {
        moreKLinePopup = new PbMoreKLinePopWindow(activity, anchor, false);
        popupAdapter = new PbKLinePopWindowAdapter(activity, minuteLabels);
        moreKLinePopup.setAdapter(popupAdapter);
        moreKLinePopup.setCallBack(popWindowCallBack);
    }

    /**
     * The selected lower tab. switchTab returns early for a tab that is already selected, except
     * for F10.
     */
    public int tabIndex = PbGeGuDetailFragment.TAB_DETAIL;

    /**
     * Receives the messages for this page. Message 1002 reads the quote cache again and updates
     * the header, lists and chart, and 1004 sends requests again. MSG_REFRESH and 1000 fall
     * through to the reply parser below, and any other code is ignored.
     */
    PbHandler uiHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {

            // preHandleMessage decides whether this message is handled at all; when it returns
            // false, nothing below runs.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH:
                    if (subPageIndex == PbGeGuDetailFragment.TAB_NEWS) {
                        newsView.setNewsList(newsList);
                    }
                    break;
                // 1000 does nothing in the switch and falls through to the reply parser.
                case 1000:
                    break;
                // Reads the latest quote for the instrument from PbHQDataManager rather than from
                // the message. Function 56005 only closes the wait dialog and hands the payload to
                // the activity's pop window. 56006 closes the dialog and continues.
                case 1002: {
                    Bundle dataBundle = msg.getData();
                    if (null != dataBundle) {
                        int functionNo = dataBundle.getInt("functionNO");
                        int reservId = dataBundle.getInt("reservId");
                        if (functionNo == 56005) {
                            PbQuickTradeManager.getInstance().dismissWaitDialog();
                            JSONObject jsonObj = (JSONObject) dataBundle.get("jData");
                            ((PbBaseActivity) activity).processPopWindow(jsonObj, reservId);
                            return;
                        }
                        if (functionNo == 56006) {
                            PbQuickTradeManager.getInstance().dismissWaitDialog();
                        }
                        PbStockRecord record = new PbStockRecord();
                        PbStockBaseInfoRecord stockBaseInfo = new PbStockBaseInfoRecord();
                        boolean isOK = PbHQDataManager
                                .getInstance()
                                .getHQData_Other()
                                .getData(record, stockRecord.MarketID,
                                        stockRecord.ContractID, false);
                        // With a cached quote, the record is replaced and every dependent view is
                        // updated. Without one, initData runs and sends the requests again.
                        if (isOK) {
                            stockRecord = record;
                            startPageMonitor();
                            if (null != stockListener) {
                                stockListener.updateStockData(stockRecord);
                            }

                            // Each quote becomes a tick first, so the deal list rebuilt below
                            // includes it.
                            appendDealRecord(record, true);
                            boolean needRefresh = true;
                            // The intraday chart folds the quote into trendRecords and redraws.
                            // The five-day chart also replaces day 0 with a fresh copy of
                            // trendRecords, so today's part of the five-day view follows the same
                            // data.
                            if (chartType == 2) {
                                appendTrendRecord(record, true);
                                if (trendView != null) {
                                    trendView.setStockData(stockRecord, null);
                                    trendView.refreshSelection(3);
                                }
                            } else if (chartType == 20) {
                                appendTrendRecord(record, true);
                                if (trendView != null) {
                                    if (fiveDayTrends != null
                                            && fiveDayTrends.size() > 0) {
                                        ArrayList<PbTrendRecord> trendData = new ArrayList<PbTrendRecord>(
                                                trendRecords.size());
                                        trendData.addAll(trendRecords);
                                        fiveDayTrends.remove(0);
                                        fiveDayTrends.add(0, trendData);
                                    }
                                    trendView.setStockData(stockRecord, null);
                                    trendView.refreshSelection(3);
                                }
                            } else {
                                // Day, week and month bars are updated directly. Minute charts
                                // wait until both the history and today's bars are loaded, and
                                // skip the redraw until then.
                                if (chartType == 3) {
                                    updateDayKLines(stockRecord, true, dayKLines);
                                } else if (chartType == 4) {
                                    updateWeekKLines(stockRecord, true, weekKLines);
                                } else if (chartType == 5) {
                                    updateMonthKLines(stockRecord, true, monthKLines);
                                } else if (chartType == 6 || chartType == 8 || chartType == 11) {
                                    // Charts 6, 8 and 11 extend dayKLines through
                                    // updateMinKLinesByTrade. Charts 7, 9, 10, 12 and 13 extend
                                    // minKLines through updateMinKLinesByTick.
                                    if (loadFlags == FLAG_ALL_LOADED) {
                                        updateMinKLinesByTrade(stockRecord, true, dayKLines);
                                    } else {
                                        needRefresh = false;
                                    }
                                } else if (chartType == 7 || chartType == 9 || chartType == 10
                                        || chartType == 12 || chartType == 13) {
                                    if (loadFlags == FLAG_ALL_LOADED) {
                                        updateMinKLinesByTick(stockRecord, true, minKLines);
                                    } else {
                                        needRefresh = false;
                                    }
                                }
                                if (null != klineView) {
                                    klineView.setStockRecord(stockRecord);
                                    if (needRefresh) {
                                        klineView.refreshData();
                                    }
                                }
                            }

                            // The deal list is rebuilt only while the detail tab is shown and at
                            // least two ticks exist. Otherwise mxView gets the list it already
                            // had.
                            if (subPageIndex == PbGeGuDetailFragment.TAB_DETAIL) {
                                if (dealRecords.size() > 1) {
                                    ArrayList<PbCJListData> dealListData = PbHQDataManager.getInstance().getGeguDealList(stockRecord,
                                            dealRecords, dealListLimit);
                                    if (dealListData != null) {
                                        dealList.clear();
                                        dealList.addAll(dealListData);
                                    }
                                }
                                mxView.setTradeList(dealList);
                            }
                        } else {
                            initData();
                        }

                        // Base info is then read from the cache. If found, it replaces baseInfo
                        // and the PbGgPanKouView tab is refreshed while shown; if not, a base-data
                        // request goes out and its reply lands in slot 4.
                        isOK = PbHQDataManager
                                .getInstance()
                                .getHQData_Other()
                                .getStockBaseInfo(stockBaseInfo,
                                        stockRecord.MarketID,
                                        stockRecord.ContractID);
                        if (isOK) {
                            baseInfo = stockBaseInfo;
                            if (subPageIndex == PbGeGuDetailFragment.TAB_PANKOU) {
                                pankouView.setData(stockRecord, null, baseInfo);
                            }
                            return;
                        }
                        requestBaseData();
                    }
                    return;
                }
                // Message 1004 carries a module id and a status. For module 90000 with status 20,
                // the current chart's data is requested again with the same table as initData, and
                // the quote subscription is renewed.
                case 1004: {
                    Bundle dataBundle_Position = msg.getData();
                    if (null != dataBundle_Position) {
                        int moduleId = dataBundle_Position.getInt("moduleId");
                        int logicId = dataBundle_Position.getInt("status");
                        if (moduleId == 90000 && logicId == 20) {
                            switch (chartType) {
                                case 2:
                                    requestTrend();
                                    requestTick();
                                    break;
                                case 3:
                                    requestKLineHistory(0);
                                    break;
                                case 4:
                                    requestKLineHistory(5);
                                    break;
                                case 5:
                                    requestKLineHistory(6);
                                    break;
                                case 6:
                                case 7:
                                    requestKLineHistory(1);
                                    break;
                                case 8:
                                case 9:
                                case 10:
                                    requestKLineHistory(2);
                                    break;
                                case 11:
                                case 12:
                                case 13:
                                    requestKLineHistory(3);
                                    break;
                                case 20:
                                    requestTrend();
                                    requestTick();
                                    break;
                                default:
                                    break;
                            }

                            subscribeQuotes();
                            return;
                        }
                    }
                    return;
                }
                default:
                    return;
            }

            // Reply parser, reached only for MSG_REFRESH and 1000. A branch runs when requestNO
            // matches the number stored in its slot and functionNO has the value that branch
            // expects: 11 for trend, 12 for ticks and 13 for history.
            Bundle dataBundle = msg.getData();
            if (null != dataBundle) {
                int moduleId = dataBundle.getInt("moduleId");
                int reservId = dataBundle.getInt("reservId");
                int requestNo = dataBundle.getInt("requestNO");
                int functionNo = dataBundle.getInt("functionNO");
                Long errorCode = dataBundle.getLong("errorCode");
                int isLastPack = dataBundle.getInt("isLastPack");
                int size = dataBundle.getInt("size");
                JSONObject jData = (JSONObject) dataBundle
                        .getSerializable("jData");
                // Today's trend reply. Every requestTrend call reuses slot 0, so which branch runs
                // below depends on chartType when the reply arrives.
                if (requestIds[0] == requestNo && functionNo == 11) {

                    ArrayList<PbTrendRecord> trendArray = PbHQDataManager.getInstance()
                            .parseHQTrendData(jData, stockRecord);
                    if (null != trendArray) {
                        trendRecords.clear();
                        trendRecords.addAll(trendArray);
                        trendBuffer.clear();
                        trendBuffer.addAll(trendArray);

                        // Record 0 is merged into a new copy of record 1: open comes from record
                        // 0, high is the larger, low is the smaller, and volume and amount are
                        // summed. Example: record 0 with open 100, high 102, low 99, volume 30 and
                        // record 1 with high 101, low 98, volume 20 give open 100, high 102, low
                        // 98, volume 50. Because the merge writes to a copy, trendRecords keeps
                        // its own record 1 unchanged.
                        if (trendBuffer.size() > 1) {
                            PbTrendRecord firstRect = trendBuffer.get(0);
                            PbTrendRecord secondRect = new PbTrendRecord();
                            secondRect.Copy(trendBuffer.get(1));
                            trendBuffer.set(1, secondRect);
                            secondRect.open = firstRect.open;
                            secondRect.high = Math.max(firstRect.high, secondRect.high);
                            secondRect.low = Math.min(firstRect.low, secondRect.low);
                            secondRect.volume = (long) (firstRect.volume + secondRect.volume);
                            secondRect.amount = (long) (firstRect.amount + secondRect.amount);
                        }
                    }
                    if (chartType == 2) {
                        trendView.refreshSelection(3);
                    } else if (chartType == 20) {
                        // Starting a five-day load. Today's trend becomes day 0, and
                        // requestFiveDayTrend(1) begins the chain for earlier days.
                        fiveDayTrends.clear();
                        fiveDayDates.clear();
                        // Only the last element's field "20" is kept as the date, since each pass
                        // of the loop overwrites lastTradeDate. The date stays 0 when Data is
                        // missing.
                        Integer lastTradeDate = 0;
                        JSONArray array = (JSONArray) jData.get("Data");
                        if (null != array) {
                            int arrayCount = array.size();

                            for (int i = 0; i < arrayCount; i++) {
                                JSONObject itemCode = (JSONObject) array.get(i);
                                lastTradeDate = PbSTD.StringToInt(itemCode.getAsString("20"));
                            }
                        }
                        fiveDayDates.add(lastTradeDate);

                        ArrayList<PbTrendRecord> dayTrendData = new ArrayList<PbTrendRecord>(
                                trendRecords.size());
                        dayTrendData.addAll(trendRecords);
                        fiveDayTrends.add(dayTrendData);

                        // fiveDayTrends.size() is 1 at this point, so the chain starts with index
                        // 1.
                        requestFiveDayTrend(fiveDayTrends.size());
                        trendView.refreshSelection(3);
                    } else {
                        // Minute charts get today's bars from trendBuffer. The 1, 5 and 60 minute
                        // charts write straight into dayKLines; the other periods are built into
                        // periodKLines and merged with regrouped history into minKLines. The
                        // mergeKLines argument is that chart's klineView period, which sets the
                        // group size.
                        if (chartType == 6) {
                            appendOneMinKLines();
                            loadFlags |= FLAG_TREND_LOADED;
                        } else if (chartType == 8) {
                            appendFiveMinKLines();
                            loadFlags |= FLAG_TREND_LOADED;
                        } else if (chartType == 11) {
                            appendHourKLines();
                            loadFlags |= FLAG_TREND_LOADED;
                        } else if (chartType == 7) {
                            buildPeriodKLines(3);
                            mergeKLines(8);
                            loadFlags |= FLAG_TREND_LOADED;
                        } else if (chartType == 9) {
                            buildPeriodKLines(15);
                            mergeKLines(6);
                            loadFlags |= FLAG_TREND_LOADED;
                        } else if (chartType == 10) {
                            buildPeriodKLines(30);
                            mergeKLines(9);
                            loadFlags |= FLAG_TREND_LOADED;
                        } else if (chartType == 12) {
                            buildPeriodKLines(120);
                            mergeKLines(11);
                            loadFlags |= FLAG_TREND_LOADED;
                        } else if (chartType == 13) {
                            buildPeriodKLines(240);
                            mergeKLines(10);
                            loadFlags |= FLAG_TREND_LOADED;
                        }
                        if (null != klineView) {
                            klineView.resetParam(false);
                            klineView.setStockRecord(stockRecord);
                            klineView.refreshData();
                        }
                    }
                } else if (requestIds[5] == requestNo && functionNo == 11) {
                    // Reply in the five-day chain; it is ignored once the chart is no longer the
                    // five-day chart.
                    if (chartType == 20) {
                        Integer lastTradeDate = 0;
                        if (jData != null) {
                            JSONArray data = (JSONArray) jData.get("Data");
                            if (data != null) {
                                int cout = data.size();
                                for (int i = 0; i < cout; i++) {
                                    JSONObject itemCode = (JSONObject) data.get(i);
                                    lastTradeDate = PbSTD.StringToInt(itemCode.getAsString("20"));
                                }
                            }
                        }
                        fiveDayDates.add(lastTradeDate);

                        ArrayList<PbTrendRecord> dayTrendData = PbHQDataManager.getInstance()
                                .parseHQTrendData(jData, stockRecord);

                        // A day without trend data is stored as an empty list while fewer than
                        // four days are held. Each reply adds one day and asks for the next until
                        // five are held: today plus four requests.
                        if (null == dayTrendData) {
                            if (fiveDayTrends.size() < 4) {
                                dayTrendData = new ArrayList<PbTrendRecord>();
                            }
                        }

                        fiveDayTrends.add(dayTrendData);
                        if (fiveDayTrends.size() < 5) {
                            requestFiveDayTrend(fiveDayTrends.size());
                        }

                        trendView.refreshSelection(3);
                    }
                } else if (requestIds[2] == requestNo && functionNo == 13) {
                    // History reply. It is dropped while the intraday trend is shown. For every
                    // other chart, the parsed bars replace dayKLines.
                    if (chartType == 2) {
                        return;
                    }

                    ArrayList<PbKLineRecord> klineArray = PbHQDataManager
                            .getInstance().parseHQKLineData(jData);
                    if (null != klineArray) {
                        dayKLines.clear();
                        dayKLines.addAll(klineArray);
                    }

                    loadFlags |= PbGeGuDetailFragment.FLAG_KLINE_LOADED;
                    // Minute charts now request today's trend; that reply adds today's bars and
                    // sets FLAG_TREND_LOADED. The day chart applies the latest quote to its last
                    // bar, and the week and month charts first copy the bars into their own lists.
                    if (chartType == 6) {
                        requestTrend();
                    } else if (chartType == 8) {
                        requestTrend();
                    } else if (chartType == 11) {
                        requestTrend();
                    } else if (chartType == 3) {
                        updateDayKLines(stockRecord, true, dayKLines);
                    } else if (chartType == 4) {
                        if (klineArray != null) {
                            weekKLines.clear();
                            weekKLines.addAll(klineArray);
                        }
                        updateWeekKLines(stockRecord, true, weekKLines);
                    } else if (chartType == 5) {
                        if (klineArray != null) {
                            monthKLines.clear();
                            monthKLines.addAll(klineArray);
                        }
                        updateMonthKLines(stockRecord, true, monthKLines);
                    } else if (chartType == 7
                            || chartType == 9
                            || chartType == 10
                            || chartType == 12
                            || chartType == 13) {
                        requestTrend();
                    }

                    // Day, week and month charts redraw at once. Minute charts redraw only when
                    // both flags are set.
                    if ((((loadFlags & FLAG_ALL_LOADED) == FLAG_ALL_LOADED) || chartType == 3
                            || chartType == 4 || chartType == 5)
                            && null != klineView) {
                        klineView.resetParam(false);
                        klineView.setStockRecord(stockRecord);
                        klineView.refreshData();
                    }
                } else if (requestIds[3] == requestNo && functionNo == 12) {
                    // Tick reply. It replaces dealRecords, redraws the intraday chart, and
                    // rebuilds the deal list when the detail tab is shown.
                    ArrayList<PbDealRecord> dealArray = PbHQDataManager
                            .getInstance().parseHQDetailData(jData);
                    if (null != dealArray) {
                        dealRecords.clear();
                        dealRecords.addAll(dealArray);
                    }

                    if (chartType == 2) {
                        trendView.refreshSelection(3);
                    }

                    if (subPageIndex == PbGeGuDetailFragment.TAB_DETAIL) {
                        ArrayList<PbCJListData> dealListData = PbHQDataManager.getInstance().getGeguDealList(stockRecord, dealRecords, dealListLimit);
                        if (dealListData != null) {
                            dealList.clear();
                            dealList.addAll(dealListData);
                        }
                        mxView.setTradeList(dealList);
                    }
                } else if (requestIds[4] == requestNo && functionNo == 13) {
                    // Reply to loadMoreKLines (function 13 in slot 4). Older bars are prepended to
                    // the list the chart uses, then canLoadMore is set so another request can
                    // start.
                    if (chartType == 2) {
                        return;
                    }

                    ArrayList<PbKLineRecord> klineArray = PbHQDataManager
                            .getInstance().parseHQKLineData(jData);
                    applyKLineByChart(klineArray);

                    if (klineView != null) {
                        klineView.refreshData();
                        klineView.mAtDataStart = false;
                        canLoadMore = true;
                    }
                }

                // Order reply for a request made by PbQuickTradeManager; the request item is
                // removed first. A negative error code shows the message under key "2" in a
                // dialog. Otherwise the number from key "65" of the first data entry is shown and
                // passed to PbAutoCancelTransactionManager.scheduleCancel.
                if (functionNo == PbJYDataManager.FUNC_WT
                        && PbQuickTradeManager.getInstance().hasRequest(requestNo)) {
                    PbRequestItem request = PbQuickTradeManager.getInstance().removeRequestItem(requestNo);
                    if (request == null) {
                        return;
                    }
                    String loginType = request.mLoginType;
                    if (errorCode < 0) {
                        // 委托失败
                        String errorMsg = jData.getAsString("2");
                        new PbAlertDialog(activity).build()
                                .setTitle("委托")
                                .setMessage(errorMsg)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    } else {
                        // 委托成功
                        String holdNO;
                        JSONArray data = (JSONArray) jData.get("data");
                        JSONObject itemCode;
                        if (data != null && data.size() > 0 && (null != (itemCode = (JSONObject) data.get(0)))) {
                            holdNO = itemCode.getAsString("65");
                        } else {
                            holdNO = "";
                        }
                        String msgText = String.format("委托编号：%s", holdNO);
                        Toast.makeText(activity, msgText, Toast.LENGTH_SHORT).show();

                        // 自动撤单
                        PbEntrustNum entrustNum = new PbEntrustNum();
                        // entrustNo is empty when the reply had no data entry; time is 0 and
                        // contractCode carries the request's login type.
                        entrustNum.entrustNo = holdNO;
                        entrustNum.time = 0;
                        entrustNum.contractCode = loginType;
                        PbAutoCancelTransactionManager.getInstance()
                                .setRequestParams(pageId, pageId).scheduleCancel(entrustNum);
                    }
                }

                // requestBaseData and loadMoreKLines both store their request numbers in slot 4,
                // so any reply matching that slot is also passed to parseStockBaseInfo.
                if (requestIds[4] == requestNo) {
                    parseStockBaseInfo(jData);
                }
            }
        }

		// Routes older bars from a load-more reply to the list the current chart draws. For 3, 15,
		// 30, 120 and 240 minutes, the raw bars are regrouped first by
		// PbContractDetailUtil.convertKLineByViewType.
		private void applyKLineByChart(
				ArrayList<PbKLineRecord> klineArray) {
			if (chartType == 6) {
				mergeKLineList(klineArray, dayKLines);
			} else if (chartType == 8) {
				mergeKLineList(klineArray, dayKLines);
			} else if (chartType == 11) {
				mergeKLineList(klineArray, dayKLines);
			} else if (chartType == 3) {
				mergeKLineList(klineArray, dayKLines);
			} else if (chartType == 4) {
				mergeKLineList(klineArray, weekKLines);
			} else if (chartType == 5) {
				mergeKLineList(klineArray, monthKLines);
			} else if (chartType == 7
					|| chartType == 9
					|| chartType == 10
					|| chartType == 12
					|| chartType == 13) {
				// Grouped periods are converted to the chart's bar size before the merge; the
				// other periods merge the bars as received.
				ArrayList<PbKLineRecord> mergeArray = PbContractDetailUtil.convertKLineByViewType(klineArray, chartType,
						stockRecord);
				mergeKLineList(mergeArray, minKLines);
			}
		}

        /**
         * Prepends older K-lines to the target list, skipping the one already at its head.
         *
         * @param dayKLineList
         *            K线列表
         * @param targetList
         *            list receiving the older K-lines
         */
        private void mergeKLineList(ArrayList<PbKLineRecord> dayKLineList,
                                    ArrayList<PbKLineRecord> targetList) {
            // Walks the older bars from newest to oldest and inserts each at index 0, skipping a
            // bar whose date and time equal the current head, until the list holds 800. Example: a
            // target of 750 bars and 200 fetched ones whose newest equals the head give 50 new
            // bars. The number added is passed to klineView.setStartIndexAdd.
            if (dayKLineList != null && dayKLineList.size() > 0 && targetList != null) {
                int targetSize = targetList.size();
                int addCount = 0;
                if (targetSize < 800) {
                    for (int i = dayKLineList.size() - 1; i >= 0 && targetSize < 800; i--) {
                        if (targetSize > 0) {
                            PbKLineRecord kLine_0 = targetList.get(0);
                            if (dayKLineList.get(i).date == kLine_0.date
                                    && dayKLineList.get(i).time == kLine_0.time) {
                                continue;
                            }
                        }
                        targetList.add(0, dayKLineList.get(i));
                        targetSize = targetList.size();
                        addCount++;
                    }
                    klineView.setStartIndexAdd(addCount);
                }
            }

        }

        // Fills baseInfo from a base-data reply. A new record is made for each Data entry, so the
        // last entry wins; a null reply is only logged.
        private void parseStockBaseInfo(JSONObject jo) {
            if (null == jo) {
                PbLog.e(TAG, "Start parseSortStockData no data recieved");
            } else {
                JSONArray array = (JSONArray) jo.get("Data");
                if (null != array) {

                    for (int i = 0; i < array.size(); i++) {
                        baseInfo = new PbStockBaseInfoRecord();
                        JSONObject itemCode = (JSONObject) array.get(i);
                        baseInfo.ContractID = itemCode.getAsString("10");
                        baseInfo.MarketID = (short) PbSTD
                                .StringToInt(itemCode.getAsString("11"));
                        baseInfo.StopFlag = (byte) PbSTD
                                .StringToInt(itemCode.getAsString("1002"));
                        baseInfo.Avg5Volume = PbSTD.StringToDouble(itemCode
                                .getAsString("1003"));
                        baseInfo.TotalCapital = PbSTD.StringToDouble(itemCode
                                .getAsString("1010"));
                        baseInfo.FlowCapital = PbSTD.StringToDouble(itemCode
                                .getAsString("1011"));
                        baseInfo.AvgNetAssets = PbSTD.StringToDouble(itemCode
                                .getAsString("1012"));
                        baseInfo.LastAvgProfit = PbSTD.StringToDouble(itemCode
                                .getAsString("1013"));
                        baseInfo.ForecastAvgProfit = PbSTD
                                .StringToDouble(itemCode.getAsString("1014"));
                        baseInfo.NetProfit = PbSTD.StringToDouble(itemCode
                                .getAsString("1015"));
                        baseInfo.TotalAssets = PbSTD.StringToDouble(itemCode
                                .getAsString("1016"));
                        baseInfo.TotalDebt = PbSTD.StringToDouble(itemCode
                                .getAsString("1017"));
                    }
                }
            }
        }
    };

    /**
     * Applies a quote to the last day bar. Nothing happens unless fromTrade is set, the record
     * exists, and either the last price or the open is non-zero.
     */
    public void updateDayKLines(PbStockRecord stockRec, boolean fromTrade,
                                ArrayList<PbKLineRecord> dayKLineList) {
        if (fromTrade == false || stockRec == null
                || (stockRec.HQRecord.nLastPrice == 0 && stockRec.HQRecord.nOpenPrice == 0)) {
            return;
        }

        int nKLineNum = dayKLineList.size();
        // A trade date later than the last bar, or an empty list, opens a new bar from the quote's
        // day totals, dropping the oldest bar at 800. An earlier date changes nothing.
        if (nKLineNum == 0
                || stockRec.HQRecord.nTradeDate > dayKLineList.get(nKLineNum - 1).date) {
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                dayKLineList.remove(0);
            }

            PbKLineRecord kLineRect = new PbKLineRecord();
            kLineRect.date = stockRec.HQRecord.nTradeDate;
            kLineRect.volume = (long) stockRec.HQRecord.volume;
            kLineRect.amount = (long) stockRec.HQRecord.amount;
            kLineRect.high = stockRec.HQRecord.nHighPrice;
            kLineRect.low = stockRec.HQRecord.nLowPrice;
            kLineRect.open = stockRec.HQRecord.nOpenPrice;
            kLineRect.close = stockRec.HQRecord.nLastPrice;
            kLineRect.ccl = stockRec.HQRecord.dOpenInterest;
            dayKLineList.add(kLineRect);
        } else {
            // On the same date, volume, amount and open interest are overwritten with the quote's
            // totals, so applying the same quote twice gives the same bar.
            if (stockRec.HQRecord.nTradeDate == dayKLineList.get(nKLineNum - 1).date) {
                PbKLineRecord kLineRect = dayKLineList.get(nKLineNum - 1);
                kLineRect.volume = (long) stockRec.HQRecord.volume;
                kLineRect.amount = (long) stockRec.HQRecord.amount;
                kLineRect.ccl = stockRec.HQRecord.dOpenInterest;

                // A zero high or low from the quote leaves the bar's value, so an empty field does
                // not reset the range.
                if (stockRec.HQRecord.nHighPrice != 0)
                    kLineRect.high = stockRec.HQRecord.nHighPrice;

                if (stockRec.HQRecord.nLowPrice != 0)
                    kLineRect.low = stockRec.HQRecord.nLowPrice;

                kLineRect.close = stockRec.HQRecord.nLastPrice;
            }
        }
    }

    /**
     * Applies a quote to the last week bar. A trade date after the last bar's that
     * PbKDateTools.isSameDay rejects opens a new bar from the quote's totals. A date the check
     * accepts adds the latest trade to that bar.
     */
    public void updateWeekKLines(PbStockRecord stockRec, boolean fromTrade,
                                 ArrayList<PbKLineRecord> weekKLineList) {
        if (fromTrade == false || stockRec == null
                || (stockRec.HQRecord.nLastPrice == 0 && stockRec.HQRecord.nOpenPrice == 0)) {
            return;
        }

        int size = weekKLineList.size();
        // && binds tighter than ||, so this reads as size == 0 || (later date && !isSameDay).
        if (size == 0
                || (stockRec.HQRecord.nTradeDate > weekKLineList.get(size - 1).date)
                && !PbKDateTools.isSameDay(stockRec.HQRecord.nTradeDate,
                weekKLineList.get(size - 1).date)) {
            if (size >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                weekKLineList.remove(0);
            }

            PbKLineRecord kLineRect = new PbKLineRecord();
            kLineRect.date = stockRec.HQRecord.nTradeDate;
            kLineRect.volume = (long) stockRec.HQRecord.volume;
            kLineRect.amount = (long) stockRec.HQRecord.amount;
            kLineRect.high = stockRec.HQRecord.nHighPrice;
            kLineRect.low = stockRec.HQRecord.nLowPrice;
            kLineRect.open = stockRec.HQRecord.nOpenPrice;
            kLineRect.close = stockRec.HQRecord.nLastPrice;
            kLineRect.ccl = stockRec.HQRecord.dOpenInterest;
            weekKLineList.add(kLineRect);
        } else {
            // Unlike the day bar, this adds currentCJ and currentCJ × currentCJAveragePrice to the
            // bar, so each quote must be applied only once. Example: volume 5000 with currentCJ 20
            // at average 3100 becomes 5020, and amount grows by 62000.
            if (stockRec.HQRecord.nTradeDate >= weekKLineList.get(size - 1).date
                    && PbKDateTools.isSameDay(stockRec.HQRecord.nTradeDate,
                    weekKLineList.get(size - 1).date)) {
                PbKLineRecord kLineRect = weekKLineList.get(size - 1);
                // Volume and amount grow by the latest trade, while open interest takes the
                // quote's total. The bar's date moves forward to the latest trade date.
                kLineRect.volume += (long) stockRec.HQRecord.currentCJ;
                kLineRect.amount += (long) (stockRec.HQRecord.currentCJAveragePrice * stockRec.HQRecord.currentCJ);
                kLineRect.ccl = stockRec.HQRecord.dOpenInterest;

                if (kLineRect.high < stockRec.HQRecord.nHighPrice)
                    kLineRect.high = stockRec.HQRecord.nHighPrice;

                // A zero low from the quote is skipped, so the bar's low is not pulled down to 0.
                if (kLineRect.low > stockRec.HQRecord.nLowPrice && stockRec.HQRecord.nLowPrice > 0)
                    kLineRect.low = stockRec.HQRecord.nLowPrice;

                kLineRect.close = stockRec.HQRecord.nLastPrice;

                kLineRect.date = stockRec.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Same as updateWeekKLines, except that PbKDateTools.isSameMonth decides whether the quote
     * opens a new month bar or adds its latest trade to the last one.
     */
    public void updateMonthKLines(PbStockRecord stockRec, boolean fromTrade,
                                  ArrayList<PbKLineRecord> monthKLineList) {

        if (fromTrade == false || stockRec == null
                || (stockRec.HQRecord.nLastPrice == 0 && stockRec.HQRecord.nOpenPrice == 0)) {
            return;
        }

        int nKLineNum = monthKLineList.size();
        if (nKLineNum == 0
                || (stockRec.HQRecord.nTradeDate > monthKLineList.get(nKLineNum - 1).date)
                && !PbKDateTools.isSameMonth(stockRec.HQRecord.nTradeDate,
                monthKLineList.get(nKLineNum - 1).date)) {
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                monthKLineList.remove(0);
            }

            PbKLineRecord kLineRect = new PbKLineRecord();
            kLineRect.date = stockRec.HQRecord.nTradeDate;
            kLineRect.volume = (long) stockRec.HQRecord.volume;
            kLineRect.amount = (long) stockRec.HQRecord.amount;
            kLineRect.high = stockRec.HQRecord.nHighPrice;
            kLineRect.low = stockRec.HQRecord.nLowPrice;
            kLineRect.open = stockRec.HQRecord.nOpenPrice;
            kLineRect.close = stockRec.HQRecord.nLastPrice;
            kLineRect.ccl = stockRec.HQRecord.dOpenInterest;
            monthKLineList.add(kLineRect);
        } else {
            if (stockRec.HQRecord.nTradeDate >= monthKLineList
                    .get(nKLineNum - 1).date
                    && PbKDateTools.isSameMonth(stockRec.HQRecord.nTradeDate,
                    monthKLineList.get(nKLineNum - 1).date)) {
                PbKLineRecord kLineRect = monthKLineList.get(nKLineNum - 1);

                kLineRect.volume += (long) stockRec.HQRecord.currentCJ;
                kLineRect.amount += (long) (stockRec.HQRecord.currentCJAveragePrice * stockRec.HQRecord.currentCJ);
                kLineRect.ccl = stockRec.HQRecord.dOpenInterest;

                if (kLineRect.high < stockRec.HQRecord.nHighPrice)
                    kLineRect.high = stockRec.HQRecord.nHighPrice;

                if (kLineRect.low > stockRec.HQRecord.nLowPrice && stockRec.HQRecord.nLowPrice > 0)
                    kLineRect.low = stockRec.HQRecord.nLowPrice;

                kLineRect.close = stockRec.HQRecord.nLastPrice;
                kLineRect.date = stockRec.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Extends minKLines from a quote for the 3, 15, 30, 120 and 240 minute charts. The quote's
     * minutes since the open pick a bucket. Buckets past the last generated one are created, with
     * gaps filled by flat bars, and a quote in the current bucket merges into it.
     */
    public void updateMinKLinesByTick(PbStockRecord stockRec, boolean fromTick,
                                      ArrayList<PbKLineRecord> minKlineList) {
        if (!fromTick || stockRec == null
                || !(stockRec.HQRecord.nLastPrice != 0 || stockRec.HQRecord.nOpenPrice != 0)
                || stockRec.HQRecord == null
                || (!stockRec.HQRecord.bPriceOrVolumeUpdated)) {
            return;
        }
        // The flag is cleared before the trading-time check, so a quote outside trading time is
        // consumed without changing any bar.
        stockRec.HQRecord.bPriceOrVolumeUpdated = false;

        if (!PbKDateTools.isTradingTime(stockRec.HQRecord.nUpdateTime / 100000, stockRec)) {
            return;
        }
        // nClock first holds the minutes since the session open, and is then reused as the bucket
        // size in minutes.
        int nClock = PbKDateTools.getMinutesSinceOpen(stockRec.HQRecord.nUpdateTime / 1000,
                stockRec);
        int nOffset = 0;
        int nKLineNum = minKlineList.size();
        // The bucket index is ceil(minutes / size) - 1. Example with 15-minute bars: 47 minutes
        // gives 47 / 15 = 3 with remainder 2, so 4, minus 1 is bucket 3; exactly 45 minutes gives
        // bucket 2. An unknown period keeps bucket 0 with size 3.
        if (currentKLinePeriod() == 8) {
            nOffset = nClock / 3;
            if ((nClock % 3) != 0) {
                nOffset += 1;
            }

            nOffset = nOffset - 1;
            nClock = 3;
        } else if (currentKLinePeriod() == 6) {
            nOffset = nClock / 15;
            if ((nClock % 15) != 0) {
                nOffset += 1;
            }

            nOffset = nOffset - 1;
            nClock = 15;
        } else if (currentKLinePeriod() == 9) {
            nOffset = nClock / 30;
            if ((nClock % 30) != 0) {
                nOffset += 1;
            }

            nOffset = nOffset - 1;
            nClock = 30;
        } else if (currentKLinePeriod() == 10) {
            nOffset = nClock / 240;
            if ((nClock % 240) != 0) {
                nOffset += 1;
            }

            nOffset = nOffset - 1;
            nClock = 240;
        } else if (currentKLinePeriod() == 11) {
            nOffset = nClock / 120;
            if ((nClock % 120) != 0) {
                nOffset += 1;
            }

            nOffset = nOffset - 1;
            nClock = 120;
        } else {
            nOffset = 0;
            nClock = 3;
        }

        // A bucket past the last generated bar, or an empty list, creates bars; a bucket equal to
        // the last one merges into it; an earlier bucket is ignored.
        if (nOffset > generatedKLineCount - 1 || nKLineNum <= 0) {
            int nEmptyOffset = 0;
            // The loop runs from the first missing index up to nOffset. Example:
            // generatedKLineCount 4 and bucket 6 give flat bars for 4 and 5 and a trade bar for 6.
            for (nEmptyOffset = generatedKLineCount; nEmptyOffset <= nOffset; nEmptyOffset++) {
                if (nEmptyOffset == nOffset) {
                    // The bar for the quote's own bucket starts at the last price, with the
                    // trade's volume and an amount of price × volume × Multiplier. Its time is the
                    // end of the bucket: getTimeAfterMinutes((nOffset + 1) × size) × 100.
                    PbKLineRecord kLineRect = new PbKLineRecord();
                    kLineRect.date = stockRec.HQRecord.nUpdateDate;
                    kLineRect.volume = (long) stockRec.HQRecord.currentCJ;
                    kLineRect.amount = (long) (stockRec.HQRecord.currentCJAveragePrice
                            * stockRec.HQRecord.currentCJ * stockRec.Multiplier);
                    kLineRect.high = stockRec.HQRecord.nLastPrice;
                    kLineRect.low = stockRec.HQRecord.nLastPrice;
                    kLineRect.open = stockRec.HQRecord.nLastPrice;
                    kLineRect.close = stockRec.HQRecord.nLastPrice;
                    kLineRect.time = PbKDateTools.getTimeAfterMinutes((nOffset + 1) * nClock,
                            stockRec)
                            * 100;
                    kLineRect.ccl = stockRec.HQRecord.dOpenInterest;
                    if (minKlineList.size() >= 800) {
                        minKlineList.remove(0);
                    }
                    minKlineList.add(kLineRect);
                    generatedKLineCount++;
                } else {
                    // Skipped buckets get flat bars at the previous bar's open, with zero volume
                    // and that bar's open interest. They are made only when a previous bar exists.
                    if (minKlineList.size() <= 0)
                        continue;
                    PbKLineRecord kLineRect = new PbKLineRecord();
                    kLineRect.date = minKlineList.get(minKlineList.size() - 1).date;
                    kLineRect.volume = 0;
                    kLineRect.amount = 0;
                    kLineRect.high = minKlineList.get(minKlineList.size() - 1).open;
                    kLineRect.low = minKlineList.get(minKlineList.size() - 1).open;
                    kLineRect.open = minKlineList.get(minKlineList.size() - 1).open;
                    kLineRect.close = minKlineList.get(minKlineList.size() - 1).open;
                    // A flat bar's time is the end of its own bucket index.
                    kLineRect.time = PbKDateTools.getTimeAfterMinutes((nEmptyOffset + 1) * nClock,
                            stockRec)
                            * 100;
                    kLineRect.ccl = minKlineList.get(minKlineList.size() - 1).ccl;
                    if (minKlineList.size() >= 800) {
                        minKlineList.remove(0);
                    }
                    minKlineList.add(kLineRect);
                    generatedKLineCount++;
                }
            }
        } else {

            // Merging adds the trade to volume and amount, widens high and low with the last
            // price, and sets close and open interest.
            if (nOffset == generatedKLineCount - 1 && nKLineNum > 0) {
                PbKLineRecord kLineRect = minKlineList.get(nKLineNum - 1);

                kLineRect.volume += (long) stockRec.HQRecord.currentCJ;
                kLineRect.amount += (long) (stockRec.HQRecord.currentCJAveragePrice * stockRec.HQRecord.currentCJ * stockRec.Multiplier);
                if (kLineRect.high < stockRec.HQRecord.nLastPrice)
                    kLineRect.high = stockRec.HQRecord.nLastPrice;

                if (kLineRect.low > stockRec.HQRecord.nLastPrice)
                    kLineRect.low = stockRec.HQRecord.nLastPrice;

                kLineRect.close = stockRec.HQRecord.nLastPrice;
                kLineRect.ccl = stockRec.HQRecord.dOpenInterest;
            }
        }
    }

    /**
     * Same bucket logic as updateMinKLinesByTick, for the 1, 5 and 60 minute charts, whose bars
     * live in dayKLines. Period 7 uses one-minute buckets, 4 five-minute and 5 sixty-minute; any
     * other period falls back to bucket 0 of one minute.
     */
    public void updateMinKLinesByTrade(PbStockRecord stockRec, boolean fromTrade,
                                       ArrayList<PbKLineRecord> minKlineList) {
        if (!fromTrade || stockRec == null
                || !(stockRec.HQRecord.nLastPrice != 0 || stockRec.HQRecord.nOpenPrice != 0)
                || stockRec.HQRecord == null
                || (!stockRec.HQRecord.bPriceOrVolumeUpdated)) {
            return;
        }
        stockRec.HQRecord.bPriceOrVolumeUpdated = false;

        if (!PbKDateTools.isTradingTime(stockRec.HQRecord.nUpdateTime / 100000, stockRec)) {
            return;
        }

        int nClock = PbKDateTools.getMinutesSinceOpen(stockRec.HQRecord.nUpdateTime / 1000,
                stockRec);
        int nOffset = 0;
        int nKLineNum = minKlineList.size();
        if (currentKLinePeriod() == 7) {
            // The one-minute bucket is the minutes since the open minus 1; for example, minute 31
            // is bucket 30.
            nOffset = nClock / 1 - 1;
            nClock = 1;
        } else if (currentKLinePeriod() == 4) {
            nOffset = nClock / 5;
            if ((nClock % 5) != 0) {
                nOffset += 1;
            }

            nOffset = nOffset - 1;
            nClock = 5;
        } else if (currentKLinePeriod() == 5) {
            nOffset = nClock / 60;
            if ((nClock % 60) != 0) {
                nOffset += 1;
            }

            nOffset = nOffset - 1;
            nClock = 60;
        } else {
            nOffset = 0;
            nClock = 1;
        }

        if (nOffset > generatedKLineCount - 1 || nKLineNum <= 0) {
            int nEmptyOffset = 0;
            for (nEmptyOffset = generatedKLineCount; nEmptyOffset <= nOffset; nEmptyOffset++) {
                if (nEmptyOffset == nOffset) {
                    PbKLineRecord kLineRect = new PbKLineRecord();
                    kLineRect.date = stockRec.HQRecord.nUpdateDate;
                    kLineRect.volume = (long) stockRec.HQRecord.currentCJ;
                    kLineRect.amount = (long) (stockRec.HQRecord.currentCJAveragePrice
                            * stockRec.HQRecord.currentCJ * stockRec.Multiplier);
                    kLineRect.high = stockRec.HQRecord.nLastPrice;
                    kLineRect.low = stockRec.HQRecord.nLastPrice;
                    kLineRect.open = stockRec.HQRecord.nLastPrice;
                    kLineRect.close = stockRec.HQRecord.nLastPrice;
                    kLineRect.time = PbKDateTools.getTimeAfterMinutes((nOffset + 1) * nClock,
                            stockRec)
                            * 100;
                    kLineRect.ccl = stockRec.HQRecord.dOpenInterest;
                    if (minKlineList.size() >= 800) {
                        minKlineList.remove(0);
                    }
                    minKlineList.add(kLineRect);
                    generatedKLineCount++;
                } else {
                    if (minKlineList.size() <= 0)
                        continue;
                    PbKLineRecord kLineRad = new PbKLineRecord();
                    kLineRad.date = minKlineList.get(minKlineList.size() - 1).date;
                    kLineRad.volume = 0;
                    kLineRad.amount = 0;
                    kLineRad.high = minKlineList.get(minKlineList.size() - 1).open;
                    kLineRad.low = minKlineList.get(minKlineList.size() - 1).open;
                    kLineRad.open = minKlineList.get(minKlineList.size() - 1).open;
                    kLineRad.close = minKlineList.get(minKlineList.size() - 1).open;
                    kLineRad.time = PbKDateTools.getTimeAfterMinutes((nEmptyOffset + 1) * nClock,
                            stockRec)
                            * 100;
                    kLineRad.ccl = minKlineList.get(minKlineList.size() - 1).ccl;
                    if (minKlineList.size() >= 800) {
                        minKlineList.remove(0);
                    }
                    minKlineList.add(kLineRad);
                    generatedKLineCount++;
                }
            }
        } else {
            if (nOffset == generatedKLineCount - 1 && nKLineNum > 0) {
                PbKLineRecord kLineRect = minKlineList.get(nKLineNum - 1);
                kLineRect.volume += (long) stockRec.HQRecord.currentCJ;
                kLineRect.amount += (long) (stockRec.HQRecord.currentCJAveragePrice * stockRec.HQRecord.currentCJ * stockRec.Multiplier);
                if (kLineRect.high < stockRec.HQRecord.nLastPrice)
                    kLineRect.high = stockRec.HQRecord.nLastPrice;

                if (kLineRect.low > stockRec.HQRecord.nLastPrice)
                    kLineRect.low = stockRec.HQRecord.nLastPrice;

                kLineRect.close = stockRec.HQRecord.nLastPrice;
                kLineRect.ccl = stockRec.HQRecord.dOpenInterest;
            }
        }
    }

    /**
     * Returns klineView's period, or 1 before the view exists.
     */
    public int currentKLinePeriod() {
        int klineType = 1;

        if (null != klineView) {
            klineType = klineView.getKLinePeriod();
        }

        return klineType;
    }

    /**
     * Clears the shared K-line arrays in PbGlobalData and resets and redraws the K-line view,
     * except while chartType is 2.
     */
    public void resetKLineData() {
        if (chartType != 2) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            disableKLineLoading();
            if (null != klineView) {
                klineView.refreshData();
            }
        }
    }

    /**
     * Calls resetParam(false) on the K-line view if it exists; resetKLineData uses it.
     */
    public void disableKLineLoading() {
        if (klineView != null) {
            klineView.resetParam(false);
        }
    }

    /**
     * Clears the ticks and the deal list, restarts the news download and filter, and reloads the
     * F10 page once the WebView exists.
     */
    public void resetDataAndNews() {
        if (dealRecords != null) {
            dealRecords.clear();
        }

        if (dealList != null) {
            dealList.clear();
        }

        newsList.clear();
        if (newsView != null) {
            newsView.setNewsList(newsList);
            loadNewsAsync();
            filterNews(0);
        }

        if (webView != null) {
            String code = stockRecord.ContractID;
            // Only the first four characters of the contract code name the F10 page; shorter codes
            // are used whole.
            if (code.length() > 4) {
                code = code.substring(0, 4);
            }
            webView.loadUrl(baseUrl + stockRecord.MarketCode
                    + "/"
                    + code
                    + ".html");
        }
    }

    /**
     * Folds a quote into today's trend. The quote's time is turned into a minute key: a quote in
     * the same minute as the last record adds to that record, a later minute appends a new record,
     * and an earlier one is dropped.
     */
    public void appendTrendRecord(PbStockRecord stockRec, boolean fromTrade) {
        if (fromTrade) {
            PbTrendRecord trendRect = new PbTrendRecord();
            // The key is nUpdateTime / 100000 plus one, and a minute value of 60 rolls into the
            // next hundred. Example: a quotient of 1059 gives 1060, which becomes 1100.
            trendRect.time = stockRec.HQRecord.nUpdateTime / 100000 + 1;
            if (trendRect.time % 100 == 60) {
                trendRect.time = (trendRect.time / 100 + 1) * 100;
            }
            trendRect.volume = stockRec.HQRecord.currentCJ;
            trendRect.now = stockRec.HQRecord.nLastPrice;
            trendRect.date = stockRec.HQRecord.nTradeDate;
            trendRect.amount = stockRec.HQRecord.currentCJAveragePrice
                    * stockRec.HQRecord.currentCJ * stockRec.Multiplier;
            trendRect.average = stockRec.HQRecord.nAveragePrice;

            int nNum = trendRecords.size();
            if (nNum == 0
                    || (trendRect.time >= trendRecords
                    .get(trendRecords.size() - 1).time)) {
                // Given the outer check, this test is true only for an equal key. In that case
                // volume and amount are added, and time and now move to the quote's values.
                if (nNum != 0
                        && (trendRect.time <= trendRecords
                        .get(trendRecords.size() - 1).time)) {
                    PbTrendRecord lastTrendRect = trendRecords
                            .get(trendRecords.size() - 1);
                    lastTrendRect.volume += trendRect.volume;
                    lastTrendRect.amount += trendRect.amount;
                    lastTrendRect.time = trendRect.time;
                    lastTrendRect.now = trendRect.now;
                } else if (nNum <= 1500) {
                    trendRecords.add(trendRect);
                }
            }
        }
    }

    /**
     * Records a quote as a tick in dealRecords. The first tick is kept only if total volume is
     * non-zero, and takes the trade volume. Later ticks need a time no earlier than the last tick
     * and either a higher total volume or a new price.
     */
    public void appendDealRecord(PbStockRecord stockRec, boolean fromTrade) {
        if (fromTrade) {
            PbDealRecord dealRect = new PbDealRecord();
            dealRect.time = stockRec.HQRecord.nUpdateTime / 1000;
            dealRect.now = stockRec.HQRecord.nLastPrice;
            dealRect.totalVolume = stockRec.HQRecord.volume;
            dealRect.ccl = stockRec.HQRecord.dOpenInterest;
            dealRect.inoutflag = (byte) stockRec.HQRecord.nTradeDirect;

            if (dealRecords.size() == 0) {
                if (stockRec.HQRecord.volume != 0) {
                    dealRect.volume = stockRec.HQRecord.currentCJ;
                    dealRecords.add(dealRect);
                }
            } else {
                // Ticks stamped earlier than the last one are dropped.
                if ((dealRect.time >= dealRecords.get(dealRecords.size() - 1).time)) {
                    if ((dealRect.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume)
                            || dealRect.now != dealRecords.get(dealRecords.size() - 1).now) {
                        // Tick volume is the rise in total volume: a last total of 1200 and a new
                        // total of 1250 give 50. A price change with no new volume gives 0.
                        dealRect.volume = dealRect.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                        dealRecords.add(dealRect);
                    }
                }
            }
        }
    }

    /**
     * Runs the download off the main thread, then fills newsCache and newsList on the UI thread
     * and posts MSG_REFRESH so the list is updated.
     */
    private void loadNewsAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<PbNews> fetched = new ArrayList<PbNews>();
                PbHttpUtil.getNewsList(stockRecord.HQRecord.ContractID,
                        stockRecord.HQRecord.MarketID, fetched);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        newsCache.clear();
                        newsCache.addAll(fetched);
                        newsList.clear();
                        // newsList gets every downloaded entry, unfiltered. The MSG_REFRESH sent
                        // afterwards updates newsView only while the news tab is in
                        // contentFlipper.
                        for (int i = 0; i < newsCache.size(); i++) {
                            newsList.add(newsCache.get(i));
                        }
                        uiHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds newsList from newsCache for one type and asks for a refresh. It does nothing when
     * position equals newsFilter, so since newsFilter starts at 0, a first call with 0 changes
     * nothing.
     */
    private void filterNews(int position) {
        if (newsFilter != position) {
            newsFilter = position;
            newsList.clear();
            for (int i = 0; i < newsCache.size(); i++) {
                switch (newsFilter) {
                    case 0:
                        if (newsCache.get(i).type == 1) {
                            newsList.add(newsCache.get(i));
                        }
                        break;
                    case 1:
                        if (newsCache.get(i).type == 2) {
                            newsList.add(newsCache.get(i));
                        }

                        break;

                    default:
                        break;
                }
            }
            uiHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Fails fast with a ClassCastException when the host activity does not implement
     * PbOnStockDetailFragmentListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            stockListener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Runs initData each time the fragment becomes visible again, which sends the requests for the
     * current chart again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    /**
     * Loads each link the F10 page follows into the same WebView and returns false, so navigation
     * stays inside this WebView.
     */
    private class WebViewCliented extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }

    /**
     * Gestures forwarded from onTouch. A long press shows the K-line cross line, and a single tap
     * on a K-line chart does the same. A horizontal drag scrolls the bars and may load older ones,
     * and a double tap opens the landscape chart unless langFlag is set.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            touchMode = MODE_LONG_PRESS;
            handleLongPress(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (chartType != 2 && chartType != 20) {
                klineView.dispatchLongPress(e);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Consider it's a scroll only when the horizontal distance is
            // greater than the vertical one
            if (touchMode == MODE_SCROLL && chartType != 2 && chartType != 20 && Math.abs(distanceX) > Math.abs(distanceY)) {
                klineView.requestDisallowInterceptTouchEvent(true);
                // At the oldest loaded bar, one request for older bars is sent; canLoadMore blocks
                // further requests until its reply arrives.
                if (klineView.mAtDataStart && canLoadMore) {
                    canLoadMore = false;
                    loadMoreKLines();
                }
                klineView.dispatchScroll(e2.getY(), distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!langFlag) {
                openLandscapeDetail();
            }

            return super.onDoubleTap(e);
        }

    }

    /**
     * Handles both radio groups: the lower tabs and the chart types. Choosing a non-minute chart
     * resets the minute radio's text to its generic label.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_gg_mingxi:
                switchTab(PbGeGuDetailFragment.TAB_DETAIL, true);
                break;
            case R.id.rb_gg_pankou:
                switchTab(PbGeGuDetailFragment.TAB_PANKOU, true);
                // The PbGgPanKouView tab also requests base data, so the panel has fresh values on
                // later updates.
                requestBaseData();
                break;
            case R.id.rb_gg_xinwen:
                switchTab(PbGeGuDetailFragment.TAB_NEWS, true);
                break;
            case R.id.rb_gg_ziliao:
                switchTab(PbGeGuDetailFragment.TAB_F10, true);
                break;
            case R.id.rb_fenshi:
                minuteKLineRadio.setText("分钟");
                // Trend and five-day share trendView, so moving between 2 and 20 changes the
                // view's mode without swapping views.
                if (chartType != 20) {
                    selectChartType(2, true);
                } else {
                    selectChartType(2, false);
                }
                break;
            case R.id.rb_fiveday:
                minuteKLineRadio.setText("分钟");
                if (chartType != 2) {
                    selectChartType(20, true);
                } else {
                    selectChartType(20, false);
                }
                break;
            case R.id.rb_ri_kline:
                minuteKLineRadio.setText("分钟");
                // Day, week and month share klineView, so a swap happens only when coming from a
                // trend chart.
                if (chartType == 2 || chartType == 20) {
                    selectChartType(3, true);
                } else {
                    selectChartType(3, false);
                }
                break;
            case R.id.rb_week_kline:
                minuteKLineRadio.setText("分钟");
                if (chartType == 2 || chartType == 20) {
                    selectChartType(4, true);
                } else {
                    selectChartType(4, false);
                }

                break;
            case R.id.rb_month_kline:
                minuteKLineRadio.setText("分钟");
                if ((chartType == 2 || chartType == 20)) {
                    selectChartType(5, true);
                } else {
                    selectChartType(5, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switch the tab based on tabIndex
     *
     * @param index            the index of the tab
     * @param swapScrollerView whether the tab view is swapped into the flipper
     */
    private void switchTab(int index, boolean swapScrollerView) {
        // TAB_DETAIL, TAB_PANKOU and TAB_NEWS are skipped when already selected. Each makes its
        // view on first use, puts it into contentFlipper when swapScrollerView is true, hides the
        // WebView and shows the flipper.
        switch (index) {
            case PbGeGuDetailFragment.TAB_DETAIL:
                if (tabIndex != index) {
                    tabIndex = index;
                    if (mxView == null) {
                        mxView = new PbGgMxView(activity, true);
                    }
                    if (swapScrollerView) {
                        switchSubView(index, mxView);
                    }
                    if (webView != null && webView.isShown()) {
                        webView.setVisibility(View.GONE);
                    }
                    if (!contentFlipper.isShown()) {
                        contentFlipper.setVisibility(View.VISIBLE);
                    }
                    // The detail tab requests fresh ticks; the reply rebuilds the deal list.
                    requestTick();
                }
                break;
            case PbGeGuDetailFragment.TAB_PANKOU:
                if (tabIndex != index) {
                    tabIndex = index;
                    if (pankouView == null) {
                        pankouView = new PbGgPanKouView(activity, true);
                    }
                    if (swapScrollerView) {
                        switchSubView(index, pankouView);
                    }
                    if (webView != null && webView.isShown()) {
                        webView.setVisibility(View.GONE);
                    }
                    if (!contentFlipper.isShown()) {
                        contentFlipper.setVisibility(View.VISIBLE);
                    }
                    // The panel shows baseInfo as it stands now. Quote updates in uiHandler set it
                    // again while this tab is showing.
                    pankouView.setData(stockRecord, null, baseInfo);
                }
                break;
            case PbGeGuDetailFragment.TAB_NEWS:
                if (tabIndex != index) {
                    tabIndex = index;
                    if (newsView == null) {
                        newsView = new PbQhDetailNewsView(activity);
                        // newsView normally exists already from openDefaultAccount, so this
                        // listener is set only if newsView is still null here.
                        newsView.setOnClick(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                Intent intent = new Intent();
                                intent.putExtra("news_id", newsList.get(position).newsId);
                                intent.putExtra("typeid", newsList.get(position).type);

                                String contractCode = stockRecord.ContractID;
                                short marketCode = stockRecord.MarketID;
                                intent.putExtra("news_code", contractCode);
                                intent.putExtra("news_market", marketCode);

                                intent.setClass(activity, PbNewsDetailActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    if (swapScrollerView) {
                        switchSubView(index, newsView);
                    }
                    if (webView != null && webView.isShown()) {
                        webView.setVisibility(View.GONE);
                    }
                    if (!contentFlipper.isShown()) {
                        contentFlipper.setVisibility(View.VISIBLE);
                    }
                    // Starts a download and applies filter 0; filterNews explains when that filter
                    // call has no effect.
                    loadNewsAsync();
                    filterNews(0);
                }
                break;
            case PbGeGuDetailFragment.TAB_F10:
                // F10 is handled on every call, even when already selected. The flipper is hidden,
                // the WebView is set up once with JavaScript and DOM storage, then shown and
                // pointed at the page for the current contract.
                if (tabIndex != index) {
                    tabIndex = index;
                }
                contentFlipper.setVisibility(View.GONE);
                if (webView == null) {
                    webView = (WebView) rootView.findViewById(R.id.webView_f10);
                    if (webClient == null) {
                        webClient = new WebViewCliented();
                    }
                    webView.setWebViewClient(webClient);
                    webView.setVisibility(View.VISIBLE);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                }

                webView.setVisibility(View.VISIBLE);
                if (contentFlipper.isShown()) {
                    contentFlipper.setVisibility(View.GONE);
                }
                // An empty contract code leaves the WebView on its previous page.
                String code = stockRecord.ContractID;
                if (!TextUtils.isEmpty(code)) {
                    if (code.length() > 4) {
                        code = code.substring(0, 4);
                    }
                    webView.loadUrl(baseUrl + stockRecord.MarketCode + "/"
                            + code + ".html");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same add, show-next, remove-first pattern as swapChartView: contentFlipper keeps one child,
     * and subPageIndex names it.
     */
    private void switchSubView(int index, View view) {
        if (index != subPageIndex) {
            contentFlipper.addView(view);
            subPageIndex = index;
            contentFlipper.showNext();
            contentFlipper.removeViewAt(0);
        }
    }

	/**
	 * Adds today's one-minute bars from trendBuffer to dayKLines for the 1-minute chart. If the
	 * history already reaches the first trend record, today's bars came with it, and only their
	 * count is stored in generatedKLineCount.
	 */
	private void appendOneMinKLines() {
		int tsize = trendBuffer.size();
		if (tsize > 0) {
			PbTrendRecord tRec = null;
			int knum = dayKLines.size();
			// History reaches today when its last bar's date is later, or the same with a time at
			// or after the first trend time × 100. Example: a first trend time of 930 is compared
			// with a bar time of 93000.
			if (knum > 0
					&& (dayKLines.get(dayKLines.size() - 1).date > trendBuffer
							.get(0).date || (dayKLines.get(dayKLines.size() - 1).date == trendBuffer
							.get(0).date && dayKLines.get(dayKLines.size() - 1).time >= trendBuffer
							.get(0).time * 100))) {
				generatedKLineCount = 0;
				// Counts back from the end while the bars carry the trend's date.
				for (int k = knum - 1; k >= 0 && dayKLines.get(k).date == trendBuffer.get(0).date; k--) {
					generatedKLineCount++;
				}
				return;
			}
			generatedKLineCount = 0;
			// Index 0 is skipped because trendBuffer already merged it into record 1.
			for (int i = 1; i < tsize; i++) {
				tRec = trendBuffer.get(i);

				PbKLineRecord kLineRect = new PbKLineRecord();

				kLineRect.open = tRec.open;
				kLineRect.date = tRec.date;
				// Bar time is the trend minute times 100; for example, 1035 becomes 103500, the
				// same scale the reach test above uses.
				kLineRect.time = tRec.time * 100;
				kLineRect.high = tRec.high;
				kLineRect.low = tRec.low;
				kLineRect.close = tRec.now;
				kLineRect.ccl = tRec.ccl;
				kLineRect.volume = (long) tRec.volume;
				kLineRect.amount = (long) tRec.amount;

				// Records with no low are not turned into bars and are not counted.
				if (kLineRect.low > 0) {
					if (dayKLines.size() >= 800)
						dayKLines.remove(0);
					dayKLines.add(kLineRect);
					generatedKLineCount += 1;
				}
			}
		}
	}

	/**
	 * Groups trendBuffer into five-minute bars in dayKLines. Full groups of five from index 1 take
	 * the open from their first record and combine the rest across all five; leftover records form
	 * one partial bar. If history already reaches today, nothing is added and generatedKLineCount
	 * keeps its value.
	 */
	private void appendFiveMinKLines() {
		int tsize = trendBuffer.size();
		if (tsize > 0) {
			int knum = dayKLines.size();
			if (knum > 0
					&& (dayKLines.get(dayKLines.size() - 1).date > trendBuffer
							.get(0).date || (dayKLines.get(dayKLines.size() - 1).date == trendBuffer
							.get(0).date && dayKLines.get(dayKLines.size() - 1).time >= trendBuffer
							.get(0).time * 100))) {
				return;
			}
			generatedKLineCount = 0;
			// Example: 23 trend records leave 22 after index 0, so 4 full bars cover indices 1 to
			// 20 and a partial bar covers 21 and 22.
			int niter = (tsize - 1) / 5;
			int njiter = (tsize - 1) % 5;

			for (int i = 0; i < niter; i++) {
				PbKLineRecord kLineRect = new PbKLineRecord();
				kLineRect.open = trendBuffer.get(i * 5 + 1).open;
				// A full bar's date and time come from its fifth record, the end of the group.
				kLineRect.date = trendBuffer.get(i * 5 + 5).date;
				kLineRect.time = trendBuffer.get(i * 5 + 5).time * 100;
				kLineRect.high = trendBuffer.get(i * 5 + 1).high;
				kLineRect.close = trendBuffer.get(i * 5 + 1).now;
				kLineRect.ccl = trendBuffer.get(i * 5 + 1).ccl;
				kLineRect.volume = (long) trendBuffer.get(i * 5 + 1).volume;
				kLineRect.amount = (long) trendBuffer.get(i * 5 + 1).amount;
				kLineRect.low = trendBuffer.get(i * 5 + 1).low;

				// Close and open interest take the latest non-zero value in the group, high is the
				// maximum, and volume and amount are summed.
				for (int j = 1; j < 5; j++) {
					if (trendBuffer.get(i * 5 + 1 + j).now > 0) {
						kLineRect.close = trendBuffer.get(i * 5 + 1 + j).now;
					}
					if (trendBuffer.get(i * 5 + 1 + j).ccl > 0) {
						kLineRect.ccl = trendBuffer.get(i * 5 + 1 + j).ccl;
					}
					kLineRect.volume += (long) trendBuffer.get(i * 5 + 1 + j).volume;
					kLineRect.amount += (long) trendBuffer.get(i * 5 + 1 + j).amount;
					kLineRect.high = Math.max(kLineRect.high,
							trendBuffer.get(i * 5 + 1 + j).high);
					// Zero lows are ignored, and a zero starting low is replaced by the first
					// non-zero one.
					if (trendBuffer.get(i * 5 + 1 + j).low > 0) {
						if (kLineRect.low == 0) {
							kLineRect.low = trendBuffer.get(i * 5 + 1 + j).low;
						} else {
							kLineRect.low = Math.min(kLineRect.low,
									trendBuffer.get(i * 5 + 1 + j).low);
						}
					}
				}
				if (kLineRect.low > 0) {
					if (dayKLines.size() >= 800)
						dayKLines.remove(0);
					dayKLines.add(kLineRect);
					generatedKLineCount += 1;
				}
			}

			// The records left after the full groups form one partial bar; njiter counts them.
			if (njiter > 0) {
				PbKLineRecord kLineRect = new PbKLineRecord();

				kLineRect.open = trendBuffer.get(niter * 5 + 1).open;
				kLineRect.date = trendBuffer.get(tsize - 1).date;
				// The partial bar's time is the end of its bucket: getTimeAfterMinutes((niter + 1)
				// × 5) × 100, which is 25 minutes after the open in the example above.
				if (stockRecord != null) {
					kLineRect.time = PbKDateTools.getTimeAfterMinutes((niter + 1) * 5,
							stockRecord) * 100;
				} else {
					kLineRect.time = trendBuffer.get(tsize - 1).time * 100;
				}
				kLineRect.close = trendBuffer.get(niter * 5 + 1).now;
				kLineRect.ccl = trendBuffer.get(niter * 5 + 1).ccl;
				kLineRect.high = trendBuffer.get(niter * 5 + 1).high;
				if (trendBuffer.get(niter * 5 + 1).low > 0) {
					kLineRect.low = trendBuffer.get(niter * 5 + 1).low;
				}
				kLineRect.volume = (long) trendBuffer.get(niter * 5 + 1).volume;
				kLineRect.amount = (long) trendBuffer.get(niter * 5 + 1).amount;

				// The loop adds records 2 to njiter of the partial group, so the partial bar
				// covers exactly njiter records.
				for (int i = 1; i < njiter; i++) {
					if (trendBuffer.get(niter * 5 + 1 + i).now > 0) {
						kLineRect.close = trendBuffer.get(niter * 5 + 1 + i).now;
					}
					if (trendBuffer.get(niter * 5 + 1 + i).ccl > 0) {
						kLineRect.ccl = trendBuffer.get(niter * 5 + 1 + i).ccl;
					}
					kLineRect.high = Math.max(kLineRect.high,
							trendBuffer.get(niter * 5 + 1 + i).high);
					if (kLineRect.low == 0) {
						kLineRect.low = trendBuffer.get(niter * 5 + 1 + i).low;
					} else if (trendBuffer.get(niter * 5 + 1 + i).low > 0) {
						kLineRect.low = Math.min(kLineRect.low,
								trendBuffer.get(niter * 5 + 1 + i).low);
					}
					kLineRect.volume = (long) (kLineRect.volume + trendBuffer.get(niter * 5 + 1 + i).volume);
					kLineRect.amount = (long) (kLineRect.amount + trendBuffer.get(niter * 5 + 1 + i).amount);
				}

				if (kLineRect.low > 0) {
					if (dayKLines.size() >= 800)
						dayKLines.remove(0);

					dayKLines.add(kLineRect);
					generatedKLineCount += 1;
				}
			}
		}
	}

    /**
     * Same grouping as appendFiveMinKLines with 60 records per bar, for the 60-minute chart.
     * Example: 150 records leave 149 after index 0, so 2 full bars cover indices 1 to 120 and a
     * partial bar covers 121 to 149.
     */
    private void appendHourKLines() {
        int tsize = trendBuffer.size();
        if (tsize > 0) {
            int knum = dayKLines.size();
            if ((knum > 0)
                    && ((dayKLines.get(knum - 1).date > trendBuffer.get(0).date) || (dayKLines
                    .get(knum - 1).date == trendBuffer.get(0).date && dayKLines
                    .get(knum - 1).time >= trendBuffer.get(0).time * 100))) {
                return;
            }

            int niter = (tsize - 1) / 60;
            int njiter = (tsize - 1) % 60;

            generatedKLineCount = 0;

            for (int i = 0; i < niter; i++) {
                PbKLineRecord kLineRect = new PbKLineRecord();

                kLineRect.open = trendBuffer.get(1 + 60 * i).open;
                // An hour bar's date and time come from the 60th record of its group.
                kLineRect.date = trendBuffer.get(1 + 60 * i + 59).date;
                kLineRect.time = trendBuffer.get(1 + 60 * i + 59).time * 100;
                kLineRect.high = trendBuffer.get(1 + 60 * i).high;
                kLineRect.close = trendBuffer.get(1 + 60 * i).now;
                kLineRect.ccl = trendBuffer.get(1 + 60 * i).ccl;
                kLineRect.volume = (long) trendBuffer.get(1 + 60 * i).volume;
                kLineRect.amount = (long) trendBuffer.get(1 + 60 * i).amount;
                kLineRect.low = trendBuffer.get(1 + 60 * i).low;

                for (int j = 1; j < 60; j++) {
                    if (trendBuffer.get(1 + 60 * i + j).now > 0) {
                        kLineRect.close = trendBuffer.get(1 + 60 * i + j).now;
                    }
                    if (trendBuffer.get(1 + 60 * i + j).ccl > 0) {
                        kLineRect.ccl = trendBuffer.get(1 + 60 * i + j).ccl;
                    }
                    kLineRect.volume += (long) trendBuffer.get(1 + 60 * i + j).volume;
                    kLineRect.amount += (long) trendBuffer.get(1 + 60 * i + j).amount;
                    if (kLineRect.high < trendBuffer.get(1 + 60 * i + j).high)
                        kLineRect.high = trendBuffer.get(1 + 60 * i + j).high;
                    if (trendBuffer.get(1 + 60 * i + j).low > 0) {
                        if (kLineRect.low == 0) {
                            kLineRect.low = trendBuffer.get(1 + 60 * i + j).low;
                        } else {
                            kLineRect.low = Math.min(kLineRect.low,
                                    trendBuffer.get(1 + 60 * i + j).low);
                        }
                    }
                }
                if (kLineRect.low > 0) {
                    if (dayKLines.size() >= 800)
                        dayKLines.remove(0);
                    dayKLines.add(kLineRect);
                    generatedKLineCount += 1;
                }
            }

            if (njiter > 0) {
                PbKLineRecord kLineRect = new PbKLineRecord();

                kLineRect.open = trendBuffer.get(1 + 60 * niter).open;
                kLineRect.date = trendBuffer.get(tsize - 1).date;
                if (stockRecord != null) {
                    kLineRect.time = PbKDateTools.getTimeAfterMinutes(60 * (niter + 1), stockRecord) * 100;
                } else {
                    kLineRect.time = trendBuffer.get(tsize - 1).time * 100;
                }
                kLineRect.close = trendBuffer.get(1 + 60 * niter).now;
                kLineRect.ccl = trendBuffer.get(1 + 60 * niter).ccl;
                kLineRect.high = trendBuffer.get(1 + 60 * niter).high;
                if (trendBuffer.get(1 + 60 * niter).low > 0) {
                    kLineRect.low = trendBuffer.get(1 + 60 * niter).low;
                }
                kLineRect.volume = (long) trendBuffer.get(1 + 60 * niter).volume;
                kLineRect.amount = (long) trendBuffer.get(1 + 60 * niter).amount;

                for (int i = 1; i < njiter; i++) {
                    if (trendBuffer.get(1 + 60 * niter + i).now > 0) {
                        kLineRect.close = trendBuffer.get(1 + 60 * niter + i).now;
                    }
                    if (trendBuffer.get(1 + 60 * niter + i).ccl > 0) {
                        kLineRect.ccl = trendBuffer.get(1 + 60 * niter + i).ccl;
                    }
                    kLineRect.high = Math.max(kLineRect.high, trendBuffer.get(1 + 60 * niter + i).high);
                    if (kLineRect.low == 0) {
                        kLineRect.low = trendBuffer.get(1 + 60 * niter + i).low;
                    } else if (trendBuffer.get(1 + 60 * niter + i).low > 0) {
                        kLineRect.low = Math.min(kLineRect.low, trendBuffer.get(1 + 60 * niter + i).low);
                    }
                    kLineRect.volume = (long) (kLineRect.volume + trendBuffer.get(1 + 60 * niter + i).volume);
                    kLineRect.amount = (long) (kLineRect.amount + trendBuffer.get(1 + 60 * niter + i).amount);
                }

                if (kLineRect.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kLineRect);
                    generatedKLineCount += 1;
                }
            }
        }
    }

    /**
     * Groups trendBuffer into bars of count records for the 3, 15, 30, 120 and 240 minute charts,
     * in the same way as appendFiveMinKLines. It writes into periodKLines, which is cleared first,
     * and does not check the history; mergeKLines makes that check.
     */
    private void buildPeriodKLines(int count) {
        int tsize = trendBuffer.size();
        periodKLines.clear();
        if (tsize > 0) {
            // Example with count 15 and 100 records: the 99 after index 0 give 6 full bars over
            // indices 1 to 90 and a partial bar over 91 to 99, timed 105 minutes after the open.
            int niter = (tsize - 1) / count;
            int njiter = (tsize - 1) % count;

            generatedKLineCount = 0;

            for (int i = 0; i < niter; i++) {
                PbKLineRecord kLineRect = new PbKLineRecord();

                kLineRect.open = trendBuffer.get(1 + count * i).open;
                kLineRect.date = trendBuffer.get(1 + count * i + count - 1).date;
                kLineRect.time = trendBuffer.get(1 + count * i + count - 1).time * 100;
                kLineRect.high = trendBuffer.get(1 + count * i).high;
                kLineRect.close = trendBuffer.get(1 + count * i).now;
                kLineRect.ccl = trendBuffer.get(1 + count * i).ccl;
                kLineRect.volume = (long) trendBuffer.get(1 + count * i).volume;
                kLineRect.amount = (long) trendBuffer.get(1 + count * i).amount;
                kLineRect.low = trendBuffer.get(1 + count * i).low;

                for (int j = 1; j < count; j++) {
                    if (trendBuffer.get(1 + count * i + j).now > 0) {
                        kLineRect.close = trendBuffer.get(1 + count * i + j).now;
                    }
                    if (trendBuffer.get(1 + count * i + j).ccl > 0) {
                        kLineRect.ccl = trendBuffer.get(1 + count * i + j).ccl;
                    }
                    kLineRect.volume += (long) trendBuffer.get(1 + count * i + j).volume;
                    kLineRect.amount += (long) trendBuffer.get(1 + count * i + j).amount;
                    kLineRect.high = Math.max(kLineRect.high, trendBuffer.get(1 + count * i + j).high);
                    if (trendBuffer.get(1 + count * i + j).low > 0) {
                        if (kLineRect.low == 0) {
                            kLineRect.low = trendBuffer.get(1 + count * i + j).low;
                        } else {
                            kLineRect.low = Math.min(kLineRect.low, trendBuffer.get(1 + count * i + j).low);
                        }
                    }
                }
                if (kLineRect.low > 0) {
                    if (periodKLines.size() >= 800) {
                        periodKLines.remove(0);
                    }
                    periodKLines.add(kLineRect);
                    generatedKLineCount += 1;
                }
            }

            if (njiter > 0) {
                PbKLineRecord kLineRect = new PbKLineRecord();

                kLineRect.open = trendBuffer.get(1 + count * niter).open;
                kLineRect.date = trendBuffer.get(tsize - 1).date;
                if (stockRecord != null) {
                    kLineRect.time = PbKDateTools.getTimeAfterMinutes((niter + 1) * count, stockRecord) * 100;
                } else {
                    kLineRect.time = trendBuffer.get(tsize - 1).time * 100;
                }
                kLineRect.close = trendBuffer.get(1 + count * niter).now;
                kLineRect.ccl = trendBuffer.get(1 + count * niter).ccl;
                kLineRect.high = trendBuffer.get(1 + count * niter).high;
                if (trendBuffer.get(1 + count * niter).low > 0) {
                    kLineRect.low = trendBuffer.get(1 + count * niter).low;
                }
                kLineRect.volume = (long) trendBuffer.get(1 + count * niter).volume;
                kLineRect.amount = (long) trendBuffer.get(1 + count * niter).amount;

                for (int i = 1; i < njiter; i++) {
                    if (trendBuffer.get(1 + count * niter + i).now > 0) {
                        kLineRect.close = trendBuffer.get(1 + count * niter + i).now;
                    }
                    if (trendBuffer.get(1 + count * niter + i).ccl > 0) {
                        kLineRect.ccl = trendBuffer.get(1 + count * niter + i).ccl;
                    }
                    kLineRect.high = Math.max(kLineRect.high, trendBuffer.get(1 + count * niter + i).high);
                    if (kLineRect.low == 0) {
                        kLineRect.low = trendBuffer.get(1 + count * niter + i).low;
                    } else if (trendBuffer.get(1 + count * niter + i).low > 0) {
                        kLineRect.low = Math.min(kLineRect.low, trendBuffer.get(1 + count * niter + i).low);
                    }
                    kLineRect.volume = (long) (kLineRect.volume + trendBuffer.get(1 + count * niter + i).volume);
                    kLineRect.amount = (long) (kLineRect.amount + trendBuffer.get(1 + count * niter + i).amount);
                }

                if (kLineRect.low > 0) {
                    if (periodKLines.size() >= 800) {
                        periodKLines.remove(0);
                    }
                    periodKLines.add(kLineRect);
                    generatedKLineCount += 1;
                }
            }
        }
    }

    /**
     * Rebuilds minKLines by grouping the history bars in dayKLines. It then appends today's bars
     * from periodKLines, unless the grouped history already reaches today's first trend record.
     */
    private void mergeKLines(int klinePeriod) {
		int iperiod = 6;
		int kknum = dayKLines.size();
		minKLines.clear();
		if (kknum > 0) {
			// Group size by klineView period: 10 gives 4, 8 gives 3, 6 gives 3, 11 gives 2, and
			// any other period, such as 9, gives 6. Chart 7, for example, requests history type 1
			// and merges every three bars.
			if (klinePeriod == 10) {
				iperiod = 4;
			} else if (klinePeriod == 8) {
				iperiod = 3;
			} else if (klinePeriod == 6) {
				iperiod = 3;
			} else if (klinePeriod == 11) {
				iperiod = 2;
			}

			// The accumulator starts as a copy of the first bar with volume, amount and sell
			// volume zeroed, because the loop folds bar 0 into it again.
			PbKLineRecord kRec = new PbKLineRecord();
			kRec.Copy(dayKLines.get(0));

			kRec.volume = 0;
			kRec.amount = 0;
			kRec.volSell = 0d;

			int count = 0;
			for (int i = 0; i < kknum; i++) {
				// A bar joins the current group while isInTradingSession accepts it with the
				// accumulator and the group holds fewer bars than the group size. Otherwise the
				// group is stored and a new one starts at this bar. Example with size 3 and seven
				// bars b0 to b6: the groups are b0 to b2, b3 to b5, and b6.
				if (PbKDateTools.isInTradingSession(kRec, dayKLines.get(i),
						stockRecord) && count < iperiod) {
					count++;
					kRec.date = dayKLines.get(i).date;
					kRec.time = dayKLines.get(i).time;
					kRec.close = dayKLines.get(i).close;
					kRec.clearPrice = dayKLines.get(i).clearPrice;
					kRec.ccl = dayKLines.get(i).ccl;
					kRec.high = Math.max(kRec.high, dayKLines.get(i).high);
					kRec.low = Math.min(kRec.low, dayKLines.get(i).low);
					kRec.volume += dayKLines.get(i).volume;
					kRec.volSell += dayKLines.get(i).volSell;
					kRec.amount += dayKLines.get(i).amount;
					kRec.raiseNum = dayKLines.get(i).raiseNum;
					kRec.fallNum = dayKLines.get(i).fallNum;
				} else {
					minKLines.add(kRec);
					kRec = dayKLines.get(i);

					count = 1;
				}
				// The group still open after the last bar is stored too.
				if (i >= kknum - 1) {
					minKLines.add(kRec);
				}
			}
		}
		int nkkum = minKLines.size();
        if (nkkum > 0) {
            if (trendBuffer == null || trendBuffer.size() <= 0) {
                return;
            }

			// Same reach test as in appendOneMinKLines: when the grouped history already covers
			// today, periodKLines is not added.
			if (minKLines.get(nkkum - 1).date > trendBuffer.get(0).date
					|| (minKLines.get(nkkum - 1).date == trendBuffer.get(0).date
					&& minKLines.get(nkkum - 1).time >= trendBuffer.get(0).time * 100)) {
                return;
            }
        }

		// Today's bars are appended with the same 800-bar cap as the other lists.
		for (int i = 0; i < periodKLines.size(); i++) {
			if (minKLines.size() >= 800) {
				minKLines.remove(0);
			}
			minKLines.add(periodKLines.get(i));
		}
	}

	/**
	 * Returns from the landscape chart, where viewtype in data is the chart picked there. Picking
	 * the same type as now changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			int nOpenSecond = data.getIntExtra("viewtype", 0);
			if (nOpenSecond == chartType) {
				return;
			}

			// The chart is switched through the radio buttons, so the same listeners, requests and
			// flipper swaps run as for a tap. The minute radio has no checked-change case, so
			// minute types are also selected directly.
			if (requestCode == 1 && resultCode == 1) {
				selectChartRadio(nOpenSecond);
				if (nOpenSecond >= 6 && nOpenSecond <= 13) {
					selectChartType(nOpenSecond, chartType == 2 || chartType == 20);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks the radio that matches a chart type. All minute types share one radio and set its
	 * label from minuteLabels; unknown types fall back to the trend radio.
	 */
	private void selectChartRadio(int index) {
		switch (index) {
		case 2:
			RadioButton fenshiRadio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_fenshi);
			fenshiRadio.setChecked(true);
			break;
		case 3:
			RadioButton dayRadio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_ri_kline);
			dayRadio.setChecked(true);
			break;
		case 4:
			RadioButton weekRadio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_week_kline);
			weekRadio.setChecked(true);
			break;
		case 5:
			RadioButton monRadio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_month_kline);
			monRadio.setChecked(true);
			break;
		case 6:
			RadioButton minRadio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_one_minute_kline);
			minRadio.setChecked(true);
			minuteKLineRadio.setText(minuteLabels[0]);
			break;
		case 7:
			RadioButton min3Radio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_one_minute_kline);
			min3Radio.setChecked(true);
			minuteKLineRadio.setText(minuteLabels[1]);
			break;

		case 8:
			RadioButton min5Radio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_one_minute_kline);
			min5Radio.setChecked(true);
			minuteKLineRadio.setText(minuteLabels[2]);
			break;

		case 9:
			RadioButton min15Radio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_one_minute_kline);
			min15Radio.setChecked(true);
			minuteKLineRadio.setText(minuteLabels[3]);
			break;

		case 10:
			RadioButton min30Radio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_one_minute_kline);
			min30Radio.setChecked(true);
			minuteKLineRadio.setText(minuteLabels[4]);
			break;

		case 11:
			RadioButton minRadio_60 = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_one_minute_kline);
			minRadio_60.setChecked(true);
			minuteKLineRadio.setText(minuteLabels[5]);
			break;

		case 12:
			RadioButton minRadio_120 = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_one_minute_kline);
			minRadio_120.setChecked(true);
			minuteKLineRadio.setText(minuteLabels[6]);
			break;

		case 13:
			RadioButton minRadio_240 = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_one_minute_kline);
			minRadio_240.setChecked(true);
			minuteKLineRadio.setText(minuteLabels[7]);
			break;

		case 20:
			RadioButton fivedayRadio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_fiveday);
			fivedayRadio.setChecked(true);
			break;

		default:
			RadioButton defaultRadio = (RadioButton) trendKlineGroup
					.findViewById(R.id.rb_fenshi);
			defaultRadio.setChecked(true);
			break;
		}
	}

	/**
	 * GestureDetector.OnGestureListener methods required by the class declaration. They return
	 * false or do nothing, because the detector uses PbGestureListener.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Touch event for charts(Trend or KLine)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tracks the gesture mode for pinches and long presses, then hands every event to
        // gestureDetector and returns its result.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Releasing after a long press hides the cross line; any release ends the gesture
                // mode.
                if (touchMode == MODE_LONG_PRESS) {
                    handleLongPress(event, false);
                }
                touchMode = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                // 指示屏幕此时的触摸事件个数为1
                if (chartType != 2) {
                    // A first finger on any chart except the intraday trend enters scroll mode; on
                    // the five-day chart, PbGestureListener.onScroll still ignores the drag.
                    touchMode = MODE_SCROLL;
                }
                if (touchStart == null)
                    touchStart = new PointF();
                touchStart.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 指示屏幕此时的触摸事件个数为2
                if (chartType != 2) {
                    // A second finger starts a pinch unless a long press is active, and the
                    // distance between the two fingers becomes the reference.
                    if (touchMode != MODE_LONG_PRESS) {
                        touchMode = MODE_ZOOM;
                        touchStart.set(event.getX(0), event.getY(0));
                        if (touchEnd == null)
                            touchEnd = new PointF();
                        touchEnd.set(event.getX(1), event.getY(1));
                        startDistance = distanceBetween(touchStart, touchEnd);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends the zoom in the K-line view.
                if (touchMode == MODE_ZOOM) {
                    if (null != klineView)
                        klineView.dispatchScaleEnd();
                    touchMode = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // point 0 is touchStart, point 1 is touchEnd
                if (touchMode == MODE_ZOOM) {
                    // During a pinch the scale follows the finger distance; during a long press
                    // the cross line follows the finger.
                    handleZoom(event);
                } else if (touchMode == MODE_LONG_PRESS) {
                    handleScroll(event);
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

	/**
	 * Scales klineView by the change in finger distance since the pinch began. Example: fingers
	 * 200 px apart at the start and 260 px now pass +60. Reaching the oldest bar while zooming
	 * also starts one older-bars request.
	 */
	private void handleZoom(MotionEvent event) {
		if (null == klineView) {
			return;
		}
		klineView.requestDisallowInterceptTouchEvent(true);
		touchStart.set(event.getX(0), event.getY(0));
		touchEnd.set(event.getX(1), event.getY(1));
		currentDistance = distanceBetween(touchStart, touchEnd);
		if (klineView.mAtDataStart && canLoadMore) {
			loadMoreKLines();
			canLoadMore = false;
		}
		klineView.dispatchScale(currentDistance - startDistance);
	}

	/**
	 * Straight-line distance between the two points; for example, (0, 0) and (3, 4) give 5.
	 */
	private float distanceBetween(PointF start, PointF end) {
		return (float) Math.sqrt(Math.pow((start.x - end.x), 2)
				+ Math.pow((start.y - end.y), 2));
	}

	/**
	 * When a dialog closes, page 801109 becomes the top page again in PbUIManager, and its
	 * PbUIListener, if there is one, gets uiHandler through regHandler.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		pageId = 801109;
		handler = uiHandler;
		PbUIManager.getInstance().registerTop(pageId);
		PbUIListener listener = PbUIManager.getInstance().getUIListener(pageId);
		if (listener != null) {
			listener.regHandler(handler);
		}
	}

    /**
     * Request KLine data when scrolling to left
     */
    private void loadMoreKLines() {
        // Requests 200 bars older than the first loaded bar. The day, week and month periods (1 to
        // 3) anchor on its date only; minute periods also send its time. The request number goes
        // to slot 4, and applyKLineByChart merges the reply.
        int queryId = 0;
        PbKLineRecord kLineRect = klineView.getFirstKLine();
        if (kLineRect != null) {
            PbJSONObject rKLineSub = new PbJSONObject();
            int klineType = klineView.getKLinePeriod();
            rKLineSub.put("5", "0", false);
            rKLineSub.put("6", "0", false);

            if (klineType != 1 && klineType != 2 && klineType != 3) {
                rKLineSub.put("7", PbSTD.IntToString(kLineRect.date), false);
                rKLineSub.put("8", PbSTD.IntToString(kLineRect.time), false);
            } else {
                rKLineSub.put("7", PbSTD.IntToString(kLineRect.date), false);
            }

            rKLineSub.put("9", PbSTD.IntToString(200), false);
            rKLineSub.put("10", "0", false);

            String indexParamStr = rKLineSub.toJSONString();
            // The query type uses the same table as requestKLineHistory; chart 3 keeps 0 through
            // the default case.
            switch (chartType) {
                case 4:
                    queryId = 5;
                    break;
                case 5:
                    queryId = 6;
                    break;
                case 6:
                case 7:
                    queryId = 1;
                    break;
                case 8:
                case 9:
                case 10:
                    queryId = 2;
                    break;
                case 11:
                case 12:
                case 13:
                    queryId = 3;
                    break;
                default:
                    break;
            }

            try {
                if (hqModule.mModuleObj != null) {
                    // The request number replaces slot 4, so the next reply carrying it is applied
                    // as older bars.
                    requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, queryId, indexParamStr);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                // A failed call opens the gate again, so the next scroll can try again.
                canLoadMore = true;
            }
        }
    }

	/**
	 * Shows the cross line on long press and hides it on release.
	 * 
	 * @param event MotionEvent
	 * @param longPress true when pressed, false when released
	 */
    private void handleLongPress(MotionEvent event, boolean longPress) {
        // The cross line appears only on K-line charts: a press forwards the event to klineView,
        // and a release hides its popup.
        if (chartType != 2 && chartType != 20) {
            if (longPress) {
                klineView.dispatchTouch(event);
            } else {
                klineView.hidePopup(true);
            }
        }
    }

    /**
     * Moves the cross line with the finger on K-line charts, and stops parent views from taking
     * over the touch.
     */
    public void handleScroll(MotionEvent event) {
        if (chartType != 2 && chartType != 20) {
            if (null == klineView) {
                return;
            } else {
                klineView.requestDisallowInterceptTouchEvent(true);
                klineView.dispatchMove(event);
            }
        }
    }

}
