/*
 * Runs a single contract's quote detail page: header quote fields, a chart area that swaps among
 * intraday, five-day, day, week, month and minute charts, lower tabs with two rank lists, news and
 * a web page, and a bottom button bar. Request methods call the HQ service and keep each returned
 * number in a requestNos slot. msgHandler matches replies (what 1000) to those slots, applies
 * quote updates (1002) to the trend, deal and bar lists, and re-requests on module status (1004).
 * viewType picks the chart and the data it uses, and flags holds minute-chart live updates until
 * both the history and trend replies are stored.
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
import android.webkit.WebSettings;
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
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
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
import com.galrero.pbmobile.customui.PbGgPanKouView;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbLdCCView;
import com.galrero.pbmobile.customui.PbLzCCView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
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
import com.galrero.uimanager.data.PbTopRankData;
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
 * The fragment itself listens for dialog dismissal, clicks, touches on the chart frame,
 * radio-group changes and bottom-menu clicks. Its own GestureDetector.OnGestureListener methods
 * return false or do nothing; the gesture work is done by the inner PbGestureListener, which is
 * the listener actually given to gestureDetector in initFields.
 */
public class PbZhiShuDetailFragment extends PbBaseFragment
        implements DialogInterface.OnDismissListener, GestureDetector.OnGestureListener,
                   View.OnClickListener, View.OnTouchListener,
                   RadioGroup.OnCheckedChangeListener,
                   PbDetailBottomMenuWindow.BottomMenuClickCallback {

    /**
     * Values of touchMode. onTouch sets TOUCH_SCROLL on a first finger down on any chart but the
     * intraday one, and TOUCH_PINCH on a second finger down. PbGestureListener.onLongPress sets
     * TOUCH_LONG_PRESS. After an up the mode becomes -1, which matches none of them and so counts
     * as idle.
     */
    public final static int TOUCH_PINCH = 1;
    public final static int TOUCH_LONG_PRESS = 2;
    public final static int TOUCH_SCROLL = 3;

    /**
     * Static, so every instance of this fragment shares one value. ACTION_MOVE in onTouch reads it
     * to choose between pinch scaling and long-press dragging, and PbGestureListener.onScroll
     * reads it to allow horizontal chart scrolling.
     */
    public static int touchMode;

    private final static int
            DAY_KLINE_TYPE = 3,
            WEEK_KLINE_TYPE = 4,
            MONTH_KLINE_TYPE = 5;

    private static final String TAG = "PbZhiShuDetailFragment";
    /**
     * Bits kept in flags. FLAG_DATA is set when a K-line history reply has been stored in
     * kLineDay, and FLAG_RESULT when the trend reply has been turned into minute bars. Live
     * updates go into minute bars only when flags equals FLAG_READY (0x11), so a quote that
     * arrives between the two replies does not touch half-built bars.
     */
    private static final int FLAG_DATA = 0x01, FLAG_RESULT = 0x10,
            FLAG_READY = FLAG_DATA | FLAG_RESULT;
    /**
     * FLAG_NONE (0) is the value requestKLineHistory writes to flags before every history request,
     * so both readiness bits must be earned again for the new chart.
     */
    private static final int FLAG_NONE = 0x00, FLAG_SECOND = 0x01,
            FLAG_THIRD = 0x02;
    /**
     * Starting value of tickCount, the number of ticks requestTick asks for; dealFilterCount is
     * set to one less when the fragment is constructed.
     */
    private static final int DEFAULT_DEAL_COUNT = 10;
    /**
     * Posted by loadNewsAsync and filterNews. msgHandler's case -1 redraws the news list when the
     * news view is the one shown in subFlipper, then runs on into the query-reply branch.
     */
    protected static final int MSG_NEWS_UPDATE = -1;
    /**
     * Public and not final, so other code can replace it. switchTab(3) and clearData build the
     * page address from it plus the market code, a slash, at most the first four characters of the
     * contract code and .html.
     */
    public static String F10_BASE_URL = "https://f10.example/MobileF10/Futures/";

    /**
     * The contract this page shows. setStockRecord copies into it through copyData, but each quote
     * update handled by msgHandler replaces the reference with a newly filled record, so other
     * code should not keep this object expecting it to stay current.
     */
    private PbStockRecord stockRecord;

    /**
     * The host activity, cast in onAttach. Each quote update handled in msgHandler is passed on to
     * it through updateStockData.
     */
    private PbOnStockDetailFragmentListener stockListener;
    private PbGlobalData globalData;

    private View contentView;
    /**
     * Both are set to 801306 in initFields and passed as the first two arguments of every HQ and
     * self-stock call made here.
     */
    private int pageFunc;
    private int pageSub;

    /**
     * Filled by queryModule in initFields. The request methods cast mModuleObj to PbHQService;
     * most of them skip the call while it is null.
     */
    private PbModuleObject hqModule;

    private PbModuleObject selfModule;

    /**
     * Created in initFields. Gives the header's background color, label colors and the system-bar
     * tint, each computed from stockRecord.
     */
    private PbSystemBarEngine systemBarEngine;

    /**
     * middleLayout's measured height is the scroll offset past which setupScrollListener switches
     * the activity subtitle. middleDropLayout holds the extra header rows that a click on
     * xialaImage hides or shows.
     */
    private View middleLayout, middleDropLayout;
    private TextView nowPriceText;
    private TextView zdText;
    private TextView zdfText;
    private TextView zuigaoNameText, zuidiNameText, kaipanNameText,
            selljiaNameText, buyjiaNameText, unusedNameText,
            cclNameText;
    private TextView jinkaiNameText, zuoshouNameText, cjlNameText,
            huanshouNameText, cjeNameText;
    private TextView zuigaoValueText, zuidiValueText, kaipanValueText;
    private PbAutoScaleTextView sellValueText, buyValueText, unusedValueText, sellVolumeText, buyVolumeText;
    private PbAutoScaleTextView cclValueText;
    private PbAutoScaleTextView cangchaValueText;
    private PbAutoScaleTextView jinkaiValueText, zuoshouValueText,
            cjlValueText, huanshouValueText, cjeValueText;

    private TextView xhNeipanNameText, xhWaipanNameText, xhZongshouNameText,
            xhXianshouNameText, xhCclNameText;
    private TextView xhCangchaNameText, xhShangzhangNameText,
            xhPingpanNameText, xhXdNameText;
    private TextView xhNeipanValueText, xhWaipanValueText, xhZongshouValueText,
            xhXianshouValueText, xhCclValueText;
    private TextView xhCangchaValueText, xhShangzhangValueText,
            xhPingpanValueText, xhXdValueText;
    private ImageView xialaImage;

    /**
     * True while middleDropLayout is hidden; each click on xialaImage flips it together with the
     * layout's visibility.
     */
    private boolean middleCollapsed = false;

    private JSONObject pendingJson;

    /**
     * Request numbers returned by the HQ service, indexed by purpose: 0 trend, 1 subscription, 2
     * K-line history, 3 ticks, 4 rank list, 5 five-day trend pages, 6 falling rank list, 7 older
     * K-lines (requestMoreKLine). The handler compares incoming "requestNO" values against these
     * slots.
     */
    public int[] requestNos;

    /* 分时/日线/周线/月线选择按钮 */
    public RadioGroup klineRadioGroup;
    private RadioButton rbFenshi, rbFiveday, rbRiKline, rbWeekKline, rbMonthKline;

    /**
     * Receives the chart touches: onTouch is set on this frame and feeds every event to
     * gestureDetector. trendKlineFlipper holds the chart view that is shown, replaced by
     * swapTrendView.
     */
    private FrameLayout trendKlineFrame;
    private ViewFlipper trendKlineFlipper;

    /* 1分钟,3.5.15.30,60,120,240分 */
    private RadioButton rbOneMinute;

    /**
     * Built anew on every tap of the minute button by showKLinePopup, together with its adapter
     * over minuteLabels.
     */
    private PbMoreKLinePopWindow klinePopWindow;
    private PbKLinePopWindowAdapter klinePopAdapter;

    /**
     * Built in initBottomViews only when BOTTOM_MENU_LABELS is not the single delete entry, and
     * lazily by showBottomMenu otherwise. With the shown constants it stays null until
     * showBottomMenu runs.
     */
    private PbDetailBottomMenuWindow bottomMenu;
    private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;

    /**
     * Length of BOTTOM_MENU_IDS. When it is 1 and the only label is the delete label, the
     * self-stock button deletes directly instead of opening bottomMenu, and it shows the delete
     * icon while the contract is listed.
     */
    private int bottomMenuCount;

    /**
     * trendData is the list from PbGlobalData that the trend view draws and that live updates
     * extend. todayTrend is a private list whose second record is replaced by a merged copy when a
     * trend reply arrives; the minute-bar builders read only todayTrend.
     */
    private ArrayList<PbTrendRecord> trendData, todayTrend;
    /**
     * Day lists for the five-day chart. Index 0 always holds today's copy of trendData, and each
     * five-day reply appends the next earlier day, up to five lists.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrend;
    private ArrayList<PbDealRecord> dealData;
    private ArrayList<PbTopRankData> rankData;
    /**
     * kLineDay holds the last history reply, drawn directly by the day chart and by the 1-, 5- and
     * 60-minute charts (viewTypes 6, 8, 11) after today's bars are appended. kLineWeek and
     * kLineMonth hold week and month replies. kLineMinute holds bars composed by aggregateKLines
     * for the other minute charts, and kLineCompressed holds today's trend grouped into n-minute
     * bars by compressKLines.
     */
    private ArrayList<PbKLineRecord> kLineDay, kLineWeek, kLineMonth,
            kLineMinute, kLineCompressed;

    private PbTrendLineView trendView;
    private PbKLineView kLineView;
    /**
     * True when the contract is in the self-stock list. initData and initBottomViews set it from
     * PbSelfStockManager, and onClick and onMenuItemClick flip it after a successful add or
     * delete; it decides whether the self-stock button adds or deletes.
     */
    private boolean selfStockFlag;

    private int flags = 0;

    private Button buyButton, sellButton, addSelfButton, tradeButton;

    /* 盘口/明细/新闻/资料三选按钮 */
    private RadioGroup newsRadioGroup;
    private RadioButton rbPankou, rbMingxi, rbXinwen, rbZiliao, rbLingzhang, rbLingdie;

    private PbQhDetailNewsView newsView;

    /**
     * Holds the lower tab's view. swapSubView adds the new view, flips to it and removes the old
     * one at index 0, the same way swapTrendView treats the chart flipper.
     */
    private ViewFlipper subFlipper;

    private PbGgPanKouView pankouView;
    private PbQhMxView mxView;
    private PbLzCCView lzCCView;
    private PbLdCCView ldCCView;

    /**
     * Deal rows for mxView, rebuilt from dealData with dealFilterCount whenever subPageType is 0.
     */
    private ArrayList<PbCJListData> cjList;

    /**
     * 资讯
     */
    public List<PbNews> newsCache;
    /**
     * newsCache holds every fetched item; newsList is what the news view shows, either a full copy
     * of the cache or the subset filterNews picks by type. The list items clicked in the news view
     * are looked up in newsList by position.
     */
    private ArrayList<PbNews> newsList;
    /**
     * Found in the layout the first time tab 3 is chosen and null until then; clearData checks for
     * null before reloading it.
     */
    private WebView f10WebView;
    private WebViewCliented f10Client;

    private View newsHeaderView;
    /**
     * setStockRecord scrolls it back to the top when a contract is set; setupScrollListener
     * watches its offset.
     */
    private PbScrollView scrollView;
    private View buttonBarLayout;

    /**
     * Copies the given record into the fragment's own record through copyData, creating that
     * record first if needed; a null argument leaves the previous values, or a blank record on
     * first use. It does not refresh views or request data: initData, run from onResume or
     * onHiddenChanged, does that for the record set here.
     */
    public void setStockRecord(PbStockRecord record) {
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }
        if (record != null) {
            stockRecord.copyData(record);
        }
        if ((scrollView != null) && (scrollView.getScrollY() != 0)) {
            scrollView.smoothScrollTo(0, 0);
        }

    }

    /**
     * Reads only the first element of the reply's Data array. Its fields 801 and 800 become
     * sortField and range for every row, and each RankSize entry gives code, market, sort value
     * and three prices. Returns null when the body, Data or RankSize is missing or Data is empty;
     * msgHandler then keeps the previous rankData. Example: a first element whose RankSize has
     * three entries gives a list of three rows sharing one sortField and range.
     */
    private ArrayList<PbTopRankData> parseRankData(JSONObject bodyJson) {
        PbLog.i(TAG, "Start parseHQDetailData");
        JSONArray dataJsonArray;
        JSONObject dataJson;

        ArrayList<PbTopRankData> rankData = null;
        if (bodyJson == null) {
            PbLog.e(TAG, "Start parseHQDetailData no data recieved");
        } else {
            dataJsonArray = (JSONArray) bodyJson.get("Data");
            if (dataJsonArray != null) {
                if (dataJsonArray.size() > 0) {
                    dataJson = (JSONObject) dataJsonArray.get(0);
                    JSONArray rankSize = (JSONArray) dataJson.get("RankSize");
                    if (rankSize != null) {
                        rankData = new ArrayList<PbTopRankData>(rankSize.size());
                        // Parsed once, outside the loop, because the sort field and range apply to
                        // every row of the list.
                        short SortField = (short) PbSTD.StringToInt(dataJson.getAsString("801"));
                        short Range = (short) PbSTD.StringToInt(dataJson.getAsString("800"));

                        for (int i = 0; i < rankSize.size(); i++) {
                            PbTopRankData data = new PbTopRankData();
                            JSONObject rankItem = (JSONObject) rankSize.get(i);
                            data.sortField = SortField;
                            data.range = Range;
                            data.code = rankItem.getAsString("10");
                            data.market = (short) PbSTD.StringToInt(rankItem.getAsString("11"));
                            data.fSortValue = PbSTD.StringToValue(rankItem.getAsString("802"));
                            data.nLastClear = PbSTD.StringToInt(rankItem.getAsString("24"));
                            data.nLastClose = PbSTD.StringToInt(rankItem.getAsString("23"));
                            data.nLastPrice = PbSTD.StringToInt(rankItem.getAsString("29"));

                            rankData.add(data);
                        }
                    }
                }
            } else {
                PbLog.e(TAG, "end parseHQDetailData no data recieved");
            }
        }

        return rankData;
    }

    /**
     * Brings the self-stock button in line with the self-stock list, then sends the requests that
     * the current viewType needs, refreshes the header and trade buttons and subscribes to quote
     * updates. onResume and onHiddenChanged both call it, so it runs every time the page becomes
     * visible; the history and trend replies then rebuild the chart through msgHandler.
     */
    @Override
    public void initData() {

        // With the single delete entry the button shows the delete icon while the contract is
        // listed; with a real menu it shows the more icon, which opens the menu. An unlisted
        // contract, or no record at all, gets the add icon and selfStockFlag false.
        if (bottomMenuCount == 1 && BOTTOM_MENU_LABELS[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    // 自选股列表里已经存在，可以取消
                    selfStockFlag = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    selfStockFlag = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                selfStockFlag = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    // 自选股列表里已经存在，可以取消
                    selfStockFlag = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    selfStockFlag = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                selfStockFlag = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }

        // History type per viewType: 3→0, 4→5, 5→6, 6 and 7→1, 8 to 10→2, 11 to 13→3. The composed
        // minute charts (7, 9, 10, 12, 13) load the finer history they are built from. Intraday
        // (2) and five-day (20) ask for the trend, the rank list and ticks instead. The same table
        // is used by switchViewType and by msgHandler's module-status branch.
        switch (viewType) {
            case 2:
                requestTrend();
                requestRankList();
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
                requestRankList();
                requestTick();
                break;
            default:
                break;
        }
        refreshHeader();
        updateTradeButtons();
        subscribeHQ();
    }

    /**
     * Inflates the layout, registers the page id and msgHandler with the base class, then runs
     * initFields before initViews and refreshHeader: refreshHeader needs the systemBarEngine made
     * in initFields and the header views found by initViews.
     */
    @Override
    public View createContentView() {
        contentView = View.inflate(activity, R.layout.pb_hq_detail_fragment_gegu, null);

        // pageId and handler are base-class fields; onDismiss sets the same pair again when it
        // re-registers the page after a dialog.
        pageId = 801306;
        handler = msgHandler;

        initFields();
        initViews();

        refreshHeader();

        return contentView;
    }

    /**
     * Skipped while no record is set, since the system-bar tint and every header value read from
     * stockRecord.
     */
    protected void refreshHeader() {
        if (stockRecord != null) {
            systemBarEngine.updateSystemBarTint(stockRecord, 5);
            fillHeaderValues();
        }
    }

    /**
     * A hidden fragment does not reload here; onHiddenChanged loads it when it is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            initData();
        }
    }

    /**
     * Wraps the contract's market (field 2) and code (field 3) in an object, adds it to an array
     * and puts that array under field 1 of the outer object, then subscribes with it. The returned
     * number goes to requestNos[1]. Nothing is sent while no record is set or the HQ module is
     * missing.
     */
    private void subscribeHQ() {
        if (stockRecord != null) {
            PbJSONArray ctsList = new PbJSONArray();

            PbJSONObject contractJson = new PbJSONObject();
            contractJson.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
            contractJson.put("3", stockRecord.ContractID, false);
            ctsList.add(contractJson.getString());

            PbJSONObject ctsListJson = new PbJSONObject();
            ctsListJson.put("1", ctsList.getString(), true);
            String jsonData = ctsListJson.toJSONString();

            if (hqModule.mModuleObj != null) {
                requestNos[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(pageFunc, pageSub, 0, jsonData);
            }
        }
    }

    /**
     * Looks up the HQ and self-stock modules, takes the trend, five-day, K-line and deal lists
     * from PbGlobalData and clears them. Because these are the shared objects, clearing them here
     * empties them for any other holder too. It also sets viewType back to 2, makes the private
     * lists and news caches, and builds the gesture detector with PbGestureListener.
     */
    private void initFields() {
        pageFunc = 801306;
        pageSub = 801306;

        rankData = new ArrayList<PbTopRankData>();

        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        selfModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfModule);

        globalData = PbGlobalData.getInstance();

        // Eight slots, matching the indexes listed at the requestNos field.
        requestNos = new int[8];

        trendData = globalData.getTrendDataArray();
        fiveDayTrend = globalData.getTrendDataArrayFive();
        kLineDay = globalData.getKLineDataArray();
        kLineWeek = globalData.getKLineWeekArray();
        kLineMonth = globalData.getKLineMonthArray();
        kLineMinute = globalData.getKLineMinArray();
        dealData = globalData.getDealDataArray();
        kLineCompressed = new ArrayList<PbKLineRecord>();

        selfStockFlag = false;

        // Starts on the intraday chart, matching the trend view that initTrendViews puts in the
        // flipper.
        viewType = 2;
        todayTrend = new ArrayList<PbTrendRecord>();

        dealData.clear();
        fiveDayTrend.clear();
        trendData.clear();
        kLineDay.clear();
        kLineWeek.clear();
        kLineMonth.clear();
        kLineMinute.clear();

        systemBarEngine = new PbSystemBarEngine(activity);

        cjList = new ArrayList<PbCJListData>();
        newsCache = new ArrayList<PbNews>();
        newsList = new ArrayList<PbNews>();

        gestureDetector = new GestureDetector(activity,
                new PbGestureListener());
    }

    /**
     * Each helper finds its own views. initTrendViews also finds middleLayout, newsHeaderView and
     * buttonBarLayout, because its layout and scroll listeners read them.
     */
    private void initViews() {

        findHeaderViews();
        initTrendViews();
        initBottomViews();
        initNewsViews();
    }

    /**
     * Sets the lower tabs to the two rank tabs and news, checks the first rank tab and puts
     * lzCCView in subFlipper, matching tabType and subPageType both starting at 4. Checking the
     * tab may fire onCheckedChanged, but switchTab(4) then does nothing because tabType already is
     * 4. The news view is made here so its item clicks are wired before the news tab is first
     * chosen.
     */
    public void initNewsViews() {
        newsHeaderView = contentView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsHeaderView.setVisibility(View.VISIBLE);
        newsRadioGroup = (RadioGroup) contentView.findViewById(R.id.rg_gg_news);
        newsRadioGroup.setOnCheckedChangeListener(this);
        rbPankou = (RadioButton) contentView.findViewById(R.id.rb_gg_pankou);
        rbMingxi = (RadioButton) contentView.findViewById(R.id.rb_gg_mingxi);
        rbXinwen = (RadioButton) contentView.findViewById(R.id.rb_gg_xinwen);
        rbZiliao = (RadioButton) contentView.findViewById(R.id.rb_gg_ziliao);
        rbLingzhang = (RadioButton) contentView.findViewById(R.id.rb_gg_lingzhang);
        rbLingdie = (RadioButton) contentView.findViewById(R.id.rb_gg_lingdie);
        rbPankou.setVisibility(View.GONE);
        rbMingxi.setVisibility(View.GONE);
        rbLingzhang.setChecked(true);
        rbLingzhang.setVisibility(View.VISIBLE);
        rbLingdie.setVisibility(View.VISIBLE);
        rbXinwen.setVisibility(View.VISIBLE);
        rbZiliao.setVisibility(View.GONE);

        subFlipper = (ViewFlipper) contentView.findViewById(R.id.pb_qq_xd_flipper);
        subFlipper.setLongClickable(true);

        if (lzCCView == null) {
            lzCCView = new PbLzCCView(activity);
        }
        subFlipper.addView(lzCCView);

        if (newsView == null) {
            newsView = new PbQhDetailNewsView(activity);
            newsView.setOnClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Intent intent = new Intent();
                    String newID = "";
                    int type = 0;
                    // A position beyond newsList opens the detail page with an empty news id and
                    // type 0 instead of failing.
                    if (newsList != null && newsList.size() > position) {
                        newID = newsList.get(position).newsId;
                        type = newsList.get(position).type;
                    }
                    intent.putExtra("news_id", newID);
                    intent.putExtra("typeid", type);
                    String quoteCode = stockRecord.ContractID;
                    short quoteMarket = stockRecord.MarketID;
                    intent.putExtra("news_code", quoteCode);
                    intent.putExtra("news_market", quoteMarket);
                    intent.setClass(activity, PbNewsDetailActivity.class);
                    startActivity(intent);
                }

            });
        }

    }

    /**
     * Shows all four bottom buttons and wires them to onClick; updateTradeButtons later hides buy,
     * sell and trade when trading is not supported. The self-stock state is decided as in
     * initData. The menu items pair labels, ids and icons by index, up to the shorter of the label
     * and id arrays.
     */
    private void initBottomViews() {
        buttonBarLayout = contentView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        buyButton = (Button) contentView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) contentView.findViewById(R.id.btn_detail_buttom_sell);
        addSelfButton = (Button) contentView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) contentView.findViewById(R.id.btn_detail_buttom_trade);

        buttonBarLayout.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.VISIBLE);
        addSelfButton.setVisibility(View.VISIBLE);
        tradeButton.setVisibility(View.VISIBLE);

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        addSelfButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);

        bottomMenuCount = BOTTOM_MENU_IDS.length;
        if (bottomMenuCount == 1 && BOTTOM_MENU_LABELS[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    // 自选股列表里已经存在，可以取消
                    selfStockFlag = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    selfStockFlag = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                selfStockFlag = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    // 自选股列表里已经存在，可以取消
                    selfStockFlag = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    selfStockFlag = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                selfStockFlag = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
            bottomMenuItems = new ArrayList<PbDetailBottomMenuItem>(
                    BOTTOM_MENU_LABELS.length);
            for (int i = 0; i < BOTTOM_MENU_LABELS.length
                    && i < BOTTOM_MENU_IDS.length; i++) {
                PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
                item.title = BOTTOM_MENU_LABELS[i];
                item.id = BOTTOM_MENU_IDS[i];
                item.backgroundResId = R.drawable.pb_detail_bottom_menu_selector;
                item.iconResId = BOTTOM_MENU_ICONS[i];
                item.textColor = activity.getResources().getColor(
                        R.color.pb_color18);
                item.textSize = PbViewTools.px2dip(
                        activity,
                        activity.getResources().getDimension(
                                R.dimen.pb_font_7));
                bottomMenuItems.add(item);
            }

            bottomMenu = new PbDetailBottomMenuWindow(activity,
                    bottomMenuItems);
            bottomMenu.setClickCallback(this);
        }
    }

    /**
     * Maps the contract's market and group flag to a trade group string, checking "6", "0", "10",
     * "7" and "8" in that order so the first match wins; an unmatched contract passes the empty
     * string. PbGlobalData then says whether that group supports trading. Buy, sell and trade
     * buttons are hidden or shown together; the self-stock button always stays visible. Does
     * nothing while no record is set.
     */
    public void updateTradeButtons() {
        if (stockRecord != null) {
            String group = "";
            if (PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
                group = "6";
            } else if (PbDataTools.isGroup20To33Or202Or205(stockRecord.MarketID, stockRecord.GroupFlag)) {
                group = "0";
            } else if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                group = "10";
            } else if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
                group = "7";
            } else if (PbDataTools.isTradeType8Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
                group = "8";
            }
            boolean bSupport = PbGlobalData.getInstance().isTradeSupport(group);

            buttonBarLayout.setVisibility(View.VISIBLE);
            addSelfButton.setVisibility(View.VISIBLE);
            if (bSupport) {
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
                tradeButton.setVisibility(View.VISIBLE);
            } else {
                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only finds the header views and sets their fixed visibility; fillHeaderValues writes their
     * texts and colors. One of the two value slots is always hidden and the other always shown.
     */
    private void findHeaderViews() {
        middleLayout = contentView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);

        nowPriceText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_now_price);

        zdText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_zd);

        zdfText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_zdf);

        zuigaoNameText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        zuidiNameText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_zuidi_name);

        kaipanNameText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        selljiaNameText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        buyjiaNameText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        cclNameText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_ccl_name);

        jinkaiNameText = (TextView) contentView.findViewById(R.id.tv_detail_jinkai_name);
        zuoshouNameText = (TextView) contentView.findViewById(R.id.tv_detail_zuoshou_name);
        cjlNameText = (TextView) contentView.findViewById(R.id.tv_detail_chengjiaoliang_name);

        huanshouNameText = (TextView) contentView.findViewById(R.id.tv_detail_huanshoulv_name);
        cjeNameText = (TextView) contentView.findViewById(R.id.tv_detail_cje_name);

        huanshouNameText.setVisibility(View.GONE);
        cjeNameText.setVisibility(View.VISIBLE);

        xialaImage = (ImageView) contentView.findViewById(R.id.img_qhxh_detail_xiala);
        xialaImage.setOnClickListener(this);

        zuigaoValueText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        zuidiValueText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);

        kaipanValueText = (TextView) contentView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
        sellValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        sellVolumeText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        buyValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        buyVolumeText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_qhxh_buy_liang);
        cclValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        cangchaValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_qhxh_cangcha);

        jinkaiValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_jinkai);
        zuoshouValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_zuoshou);
        cjlValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_chengjiaoliang);

        huanshouValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_huanshoulv);
        cjeValueText = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_detail_cje);
        huanshouValueText.setVisibility(View.GONE);
        cjeValueText.setVisibility(View.VISIBLE);

        middleDropLayout = contentView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
        middleDropLayout.setVisibility(View.VISIBLE);

        xhNeipanNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_neipan_name);
        xhWaipanNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_waipan_name);
        xhZongshouNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_zongshou_name);
        xhXianshouNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_xianshou_name);
        xhCclNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_ccl_name);
        xhCangchaNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_cangcha_name);
        xhShangzhangNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_shangzhang_name);
        xhPingpanNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_pingpan_name);
        xhXdNameText = (TextView) contentView.findViewById(R.id.tv_detail_xh_xd_name);

        xhNeipanValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        xhWaipanValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        xhZongshouValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        xhXianshouValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        xhCclValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        xhCangchaValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_cangcha_zhi);
        xhShangzhangValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_shangzhang_zhi);
        xhPingpanValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_pingpan_zhi);
        xhXdValueText = (TextView) contentView.findViewById(R.id.tv_detail_xh_xd_zhi);

    }

    /**
     * Writes each header value from stockRecord through PbViewTools.getStringByFieldID and colors
     * the backgrounds and labels from systemBarEngine. It ends by telling the host to update its
     * subtitle, so the host must be a PbMarketDetailActivity, as the cast requires. The opening
     * price field is written to two views, one in each header row.
     */
    private void fillHeaderValues() {
        middleLayout.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));
        middleDropLayout.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));

        nowPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        zdText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
        zdfText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));

        zuigaoValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
        zuidiValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
        kaipanValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 2));

        sellValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
        sellVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 61));
        buyValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
        buyVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 60));
        cclValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        cangchaValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 306));

        xhShangzhangValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 42));
        xhXdValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 44));
        xhPingpanValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 43));

        jinkaiValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
        zuoshouValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
        cjlValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
        huanshouValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 0));
        cjeValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 7));

        zuigaoNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        zuidiNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));

        kaipanNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        selljiaNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        buyjiaNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        cclNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));

        xhNeipanValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 62));
        xhWaipanValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 75));
        xhZongshouValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
        xhXianshouValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 8));
        xhCclValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        xhCangchaValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 306));

        xhNeipanNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        xhWaipanNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        xhZongshouNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        xhXianshouNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        xhCclNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        xhCangchaNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));

        ((PbMarketDetailActivity) getActivity())
                .updateSubTile(stockRecord);
    }

    /**
     * Finds the chart area, wires both radio groups and the minute button, sets the touch listener
     * on the chart frame and adds the intraday trend view as the flipper's first page. The layout
     * and scroll listeners are set up here because they capture rootLayout, middleLayout and
     * hintLayout, found just above.
     */
    private void initTrendViews() {
        rootLayout = contentView.findViewById(R.id.rl_qh_detail);

        scrollView = (PbScrollView) contentView.findViewById(R.id.scrollview_qq_detail);

        newsHeaderView = contentView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsHeaderView.setVisibility(View.VISIBLE);

        middleLayout = contentView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);

        hintLayout = (RelativeLayout) contentView.findViewById(R.id.ind_hq_detail_hint);
        trendLayout = (RelativeLayout) contentView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
        klineRadioGroup = (RadioGroup) contentView.findViewById(R.id.rg_trend_kline);
        klineRadioGroup.setOnCheckedChangeListener(this);
        buttonBarLayout = contentView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);

        klineRadioGroup = (RadioGroup) contentView.findViewById(R.id.rg_trend_kline);
        klineRadioGroup.setOnCheckedChangeListener(this);
        rbFenshi = (RadioButton) contentView.findViewById(R.id.rb_fenshi);
        rbFiveday = (RadioButton) contentView.findViewById(R.id.rb_fiveday);
        rbRiKline = (RadioButton) contentView.findViewById(R.id.rb_ri_kline);
        rbWeekKline = (RadioButton) contentView.findViewById(R.id.rb_week_kline);
        rbMonthKline = (RadioButton) contentView.findViewById(R.id.rb_month_kline);
        rbOneMinute = (RadioButton) contentView.findViewById(R.id.rb_one_minute_kline);
        rbOneMinute.setOnClickListener(this);

        trendKlineFrame = (FrameLayout) contentView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        trendKlineFrame.setOnTouchListener(this);
        trendKlineFrame.setClickable(true);
        trendKlineFrame.setFocusable(true);

        trendKlineFlipper = (ViewFlipper) contentView.findViewById(R.id.pb_detail_trend_kline_flipper);

        setupLayoutListener();
        setupScrollListener();

        // The legend is hidden; the switch button, when the view has one, opens the landscape page
        // through onClick.
        trendView = new PbTrendLineView(activity, false, false, false, true);
        trendView.legendLayout.setVisibility(View.GONE);
        if (trendView.switchButton != null) {
            trendView.switchButton.setOnClickListener(this);
        }
        trendView.setStockData(stockRecord, null);
        trendKlineFlipper.addView(trendView);
    }

    /**
     * Measures middleLayout once with unspecified size specs, so n is its natural height at setup.
     * Scrolling past n calls changeSubTitle(true), and at or above n calls it with false. The hint
     * bar shows at the top and hides only when scrolling down (t growing), so scrolling up
     * mid-page leaves it as it was. Example: n = 120 and t = 150 gives changeSubTitle(true); t = 0
     * shows the hint again.
     */
    private void setupScrollListener() {
        middleLayout.measure(0, 0);
        final int n = middleLayout.getMeasuredHeight();
        final PbMarketDetailActivity activity = (PbMarketDetailActivity) getActivity();

        scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                if (t <= 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                } else if (t - oldt > 0) {
                    hintLayout.setVisibility(View.GONE);
                }
                if (t > n) {
                    activity.changeSubTitle(true, stockRecord);
                } else {
                    activity.changeSubTitle(false, stockRecord);
                }
            }
        });
    }

    /**
     * Root of the page; its height is the budget the layout listener shares out.
     */
    private View rootLayout;

    /**
     * Last root height seen. The listener resizes the chart only when the height changes, so its
     * own setLayoutParams, which causes another layout pass, does not resize again.
     */
    private int rootHeight;

    private RelativeLayout hintLayout, trendLayout;

    /**
     * Gives the chart flipper the height left in the root after the news header, the chart tab
     * bar, the header rows, the button bar and the hint bar. Example: root 1800 with parts of 120,
     * 100, 300, 140 and 60 leaves 1080. The first read happens before layout, when getHeight() is
     * still 0, so the first real layout always triggers a resize.
     */
    private void setupLayoutListener() {
        rootHeight = rootLayout.getHeight();

        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int h = rootLayout.getHeight();
                if (h != rootHeight) {
                    rootHeight = h;
                    ViewGroup.LayoutParams lp = trendKlineFlipper
                            .getLayoutParams();

                    int n = newsHeaderView.getHeight();
                    int m = trendLayout.getHeight();
                    int d = middleLayout.getHeight();
                    int k = buttonBarLayout.getHeight();
                    int q = hintLayout.getHeight();
                    lp.height = rootHeight - n - m - d - k - q;
                    trendKlineFlipper.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * Adds the new chart, flips to it, removes the old page at index 0 and records viewType.
     * Nothing happens when type already equals viewType. switchViewType's callers pass swapView as
     * false when the chart view stays the same, such as from one K-line period to another, so the
     * shown view is reused.
     */
    private void swapTrendView(int type, View v) {
        if (type != viewType) {
            trendKlineFlipper.addView(v);
            viewType = type;
            trendKlineFlipper.showNext();
            trendKlineFlipper.removeViewAt(0);
        }
    }

    /**
     * Makes the chart view for the type if needed, resets K-line data, points the view at
     * stockRecord, optionally swaps it in, sets its period, records viewType and sends the same
     * requests initData would. Periods given to setPeriod: 3→1, 4→2, 5→3, 6→7, 7→8, 8→4, 9→6,
     * 10→9, 11→5, 12→11, 13→10. getKLinePeriodValue reads them back to choose how live quotes
     * change minute bars.
     */
    private void switchViewType(int type, boolean swapView) {

        switch (type) {
            case 2:
                if (trendView == null) {
                    trendView = new PbTrendLineView(activity, false, false, false, true);
                    if (trendView.switchButton != null) {
                        trendView.switchButton.setOnClickListener(this);
                    }
                }

                // The same trendView serves intraday and five-day; the first display flag is false
                // here and true for type 20.
                trendView.setDisplayFlags(false, false);
                trendView.legendLayout.setVisibility(View.GONE);
                trendView.setStockData(stockRecord, null);
                if (swapView) {
                    swapTrendView(type, trendView);
                }

                viewType = 2;
                requestTrend();
                requestRankList();
                requestTick();
                break;
            case 3:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }

                // Data is reset before the request is sent, so the reply fills lists that hold
                // nothing from the previous chart.
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }
                kLineView.setPeriod(1);
                viewType = 3;
                requestKLineHistory(0);
                break;
            case 4:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }

                kLineView.setPeriod(2);
                viewType = 4;
                requestKLineHistory(5);
                break;
            case 5:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }

                kLineView.setPeriod(3);
                viewType = 5;
                requestKLineHistory(6);
                break;
            case 6:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }

                kLineView.setPeriod(7);
                viewType = 6;
                requestKLineHistory(1);
                break;
            case 7:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }

                kLineView.setPeriod(8);
                viewType = 7;
                requestKLineHistory(1);
                break;
            case 8:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }
                resetKLineData();
                kLineView.setPeriod(4);
                viewType = 8;
                requestKLineHistory(2);
                break;
            case 9:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }

                kLineView.setPeriod(6);
                viewType = 9;
                requestKLineHistory(2);
                break;
            case 10:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }

                kLineView.setPeriod(9);
                viewType = 10;
                requestKLineHistory(2);
                break;
            case 11:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }
                kLineView.setPeriod(5);
                viewType = 11;
                requestKLineHistory(3);
                break;
            case 12:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }

                kLineView.setPeriod(11);
                viewType = 12;
                requestKLineHistory(3);
                break;
            case 13:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (swapView) {
                    swapTrendView(type, kLineView);
                }

                kLineView.setPeriod(10);
                viewType = 13;
                requestKLineHistory(3);
                break;
            case 20:
                if (trendView == null) {
                    trendView = new PbTrendLineView(activity, false, false, false, true);
                    if (trendView.switchButton != null) {
                        trendView.switchButton.setOnClickListener(this);
                    }
                }

                trendView.setDisplayFlags(true, false);
                trendView.legendLayout.setVisibility(View.GONE);
                trendView.setStockData(stockRecord, null);
                if (swapView) {
                    swapTrendView(type, trendView);
                }

                viewType = 20;
                requestTrend();
                requestRankList();
                requestTick();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for a fixed batch of the latest bars of the given history type, with field 9 set to 200
     * and the other fields 0, and keeps the reply number in requestNos[2]. Clearing flags here
     * means a minute chart takes no live updates until this reply (FLAG_DATA) and the trend reply
     * that follows it (FLAG_RESULT) have both been stored.
     */
    private void requestKLineHistory(int type) {
        flags = FLAG_NONE;

        PbJSONObject jsonObjReq = new PbJSONObject();
        jsonObjReq.put("5", "0", false);
        jsonObjReq.put("6", "0", false);
        jsonObjReq.put("7", "0", false);
        jsonObjReq.put("8", "0", false);
        jsonObjReq.put("9", PbSTD.IntToString(200),
                false);
        jsonObjReq.put("10", "0", false);
        String jsonData = jsonObjReq.toJSONString();

        if (hqModule.mModuleObj != null) {
            requestNos[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(pageFunc,
                    pageSub, stockRecord.MarketID, stockRecord.ContractID, type, jsonData);
        }
    }

    /**
     * Asks for tickCount ticks, 10 by default, with field 4 set to -1 and field 6 to 1; the reply,
     * function number 12, refills dealData. Nothing is sent while no record is set.
     */
    private void requestTick() {
        if (stockRecord != null) {
            PbJSONObject jsonObjReq = new PbJSONObject();
            jsonObjReq.put("4", "-1", false);
            jsonObjReq.put("5",
                    PbSTD.IntToString(tickCount), false);
            jsonObjReq.put("6", "1", false);
            String jsonData = jsonObjReq.getString();

            if (hqModule.mModuleObj != null) {
                requestNos[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(pageFunc, pageSub,
                        stockRecord.MarketID, stockRecord.ContractID, jsonData);
            }
        }
    }

    /**
     * Only four contract codes get a rank request, each with its own sort field; any other code
     * returns without sending, leaving requestNos[4] unchanged. Field 5 is set to 10 and the range
     * argument is 0. The reply replaces rankData and is shown in lzCCView.
     */
    private void requestRankList() {
        int SortField;
        if (stockRecord != null) {
            String code = stockRecord.ContractID;
            if (code.equals("000001")) {
                SortField = 0x51;
            } else if (code.equals("399001")) {
                SortField = 0x53;
            } else if (code.equals("399006")) {
                SortField = 0x5a;
            } else if (code.equals("399007")) {
                SortField = 0x57;
            } else {
                return;
            }
            PbJSONObject jsonObjReq = new PbJSONObject();
            jsonObjReq.put("5", String.valueOf(10), false);
            String jsonDataReq = jsonObjReq.toJSONString();
            requestNos[4] = ((PbHQService) hqModule.mModuleObj).HQQueryContractRank(pageFunc, pageSub,
                    SortField, 0, jsonDataReq);
        }
    }

    /**
     * Same code-to-sort-field table as requestRankList, but with range 101 and reply slot
     * requestNos[6], which feeds ldCCView. msgHandler calls it on every quote update while
     * ldCCView is the shown lower view.
     */
    private void requestRankLdCC() {
        int SortField;
        if (stockRecord != null) {
            String code = stockRecord.ContractID;
            if (code.equals("000001")) {
                SortField = 0x51;
            } else if (code.equals("399001")) {
                SortField = 0x53;
            } else if (code.equals("399006")) {
                SortField = 0x5a;
            } else if (code.equals("399007")) {
                SortField = 0x57;
            } else {
                return;
            }
            PbJSONObject jsonObjReq = new PbJSONObject();
            jsonObjReq.put("5", String.valueOf(10), false);
            String jsonDataReq = jsonObjReq.toJSONString();
            requestNos[6] = ((PbHQService) hqModule.mModuleObj).HQQueryContractRank(pageFunc, pageSub,
                    SortField, 101, jsonDataReq);
        }
    }

    /**
     * Sends fields 4 and 5 as 0, unlike requestFiveDayTrend, which sends the trade date. The reply
     * number goes to requestNos[0]. The catch covers a null stockRecord: the slot then keeps its
     * old number.
     */
    private void requestTrend() {
        PbJSONObject jsonObjReq = new PbJSONObject();
        jsonObjReq.put("4", "0", false);
        jsonObjReq.put("5", "0", false);
        String jsonData = jsonObjReq.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                requestNos[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(pageFunc, pageSub,
                        stockRecord.MarketID, stockRecord.ContractID, jsonData);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends field 4 as the record's trade date, field 5 as 1 and field 8 as day, the number of day
     * lists already held. It sends only when the newest stored list is not empty, so an empty
     * reply ends the chain. Example: with today and two earlier days stored, fiveDayTrend.size()
     * is 3 and field 8 is 3.
     */
    private void requestFiveDayTrend(int day) {
        PbJSONObject jsonObjReq = null;
        boolean requested = false;

        if (fiveDayTrend.size() > 0) {
            ArrayList<PbTrendRecord> lastTrend = fiveDayTrend.get(fiveDayTrend
                    .size() - 1);
            if (lastTrend != null && lastTrend.size() > 0) {
                jsonObjReq = new PbJSONObject();
                jsonObjReq.put("4",
                        PbSTD.IntToString(stockRecord.HQRecord.nTradeDate),
                        false);
                jsonObjReq.put("5", "1", false);
                jsonObjReq.put("8",
                        PbSTD.IntToString(day), false);
                requested = true;
            }
        }

        if (requested) {
            String jsonData = jsonObjReq.toJSONString();
            if (hqModule.mModuleObj != null) {
                requestNos[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(pageFunc, pageSub,
                        stockRecord.MarketID, stockRecord.ContractID, jsonData);
            }
        }
    }

    /**
     * Chart switch buttons open the landscape page; the self-stock button adds, deletes or opens
     * the menu; the drop arrow toggles the extra header rows; the minute button opens its period
     * popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kLine_switch_btn:
            case R.id.trend_switch_btn:
                openLandscape();
                break;
            case R.id.btn_detail_buttom_add_zixuan:
                // A listed contract is deleted directly in the single-delete configuration; with a
                // real menu the menu is shown instead.
                if (selfStockFlag) {
                    // 执行删自选的操作
                    if (bottomMenuCount == 1 && BOTTOM_MENU_LABELS[0].equals("删自选")) {
                        // Finds the index of the listed entry with the same code and market, so
                        // the stored PbCodeInfo is what delSelfStock receives.
                        int flag = -1;
                        int nCount = PbSelfStockManager.getInstance().getSelfStockNum();
                        for (int i = 0; i < nCount; i++) {
                            if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID)
                                    && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                                flag = i;
                                break;
                            }
                        }
                        PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(flag);
                        int ret = PbSelfStockManager.getInstance().delSelfStock(pageFunc, pageSub, "3", info);
                        if (ret >= 0) {
                            selfStockFlag = false;
                            addSelfButton.setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.pb_detail_add_self));
                            Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showBottomMenu(addSelfButton);
                    }
                } else {
                    // A new entry is built from the record. Return values: 0 or more means added,
                    // -1 already listed, -2 list full, each with its own toast; the button icon
                    // changes only on success.
                    PbCodeInfo info = new PbCodeInfo(stockRecord.MarketID,
                            stockRecord.ContractID, stockRecord.GroupOffset,
                            stockRecord.ContractName, stockRecord.GroupFlag);
                    ArrayList<PbCodeInfo> list = new ArrayList<>(1);
                    list.add(info);
                    int ret = PbSelfStockManager.getInstance().addSelfStock(pageFunc, pageSub, "3", list);
                    if (ret >= 0) {
                        selfStockFlag = true;
                        if (bottomMenuCount == 1 && BOTTOM_MENU_LABELS[0].equals("删自选")) {
                            addSelfButton.setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.pb_detail_button_delete_btn));
                        } else {
                            addSelfButton.setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.pb_detail_bottom_more));
                        }
                        Toast.makeText(activity, "已添加到自选！", Toast.LENGTH_LONG).show();
                    } else if (ret == -1) {
                        Toast.makeText(activity, "自选已存在！", Toast.LENGTH_LONG).show();
                    } else if (ret == -2) {
                        Toast.makeText(activity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.img_qhxh_detail_xiala:
                if (!middleCollapsed) {
                    middleDropLayout.setVisibility(View.GONE);
                    middleCollapsed = true;
                } else {
                    middleDropLayout.setVisibility(View.VISIBLE);
                    middleCollapsed = false;
                }
                break;
            case R.id.rb_one_minute_kline:
                showKLinePopup(rbOneMinute);
                break;
            default:
                break;
        }
    }

    /**
     * 打开横屏
     */
    private void openLandscape() {
        // Passes market, code, group flag and viewType. onActivityResult reads "viewtype" back for
        // request code 1 so this page shows the same chart as the landscape page left.
        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("viewtype", viewType);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Places the menu's top-left corner at the anchor's x and at the anchor's top minus the menu's
     * height, so the menu opens just above the button. Example: anchor at (40, 1700) and a menu
     * height of 200 show it at (40, 1500).
     */
    private void showBottomMenu(View anchor) {
        if (bottomMenu == null) {
            bottomMenu = new PbDetailBottomMenuWindow(activity,
                    bottomMenuItems);
            bottomMenu.setClickCallback(this);
        }

        bottomMenu.setOutsideTouchable(true);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int x = location[0];
        anchor.getLocationOnScreen(location);
        int y = location[1]
                - bottomMenu.getHeight();
        bottomMenu.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Dismisses the menu first. Id 100, the only entry in BOTTOM_MENU_IDS, deletes the contract
     * the same way the self-stock button does in the single-delete configuration.
     */
    @Override
    public void onMenuItemClick(int itemId) {
        if (bottomMenu != null && bottomMenu.isShowing()) {
            bottomMenu.dismiss();
        }
        switch (itemId) {
            case 100: {
                int flag = -1;
                int nCount = PbSelfStockManager.getInstance().getSelfStockNum();

                for (int i = 0; i < nCount; i++) {
                    if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID)
                            && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                        flag = i;
                        break;
                    }
                }
                PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(flag);
                int ret = PbSelfStockManager.getInstance().delSelfStock(pageFunc, pageSub, "3", info);
                if (ret >= 0) {
                    selfStockFlag = false;
                    addSelfButton.setBackgroundDrawable(getResources()
                            .getDrawable(
                                    R.drawable.pb_detail_add_self));
                    Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Picking a period relabels the minute button and switches the chart. The view is swapped only
     * when coming from a trend chart (2 or 20), since every K-line type reuses kLineView.
     * indexInArray pairs minuteLabels with minuteValues, e.g. index 3 gives the 15-minute label
     * and viewType 9.
     */
    private PbMoreKLinePopWindow.PopWindowCallBack popCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {

        @Override
        public void onItemSelected(int indexInArray) {
            rbOneMinute.setText(minuteLabels[indexInArray]);
            if (viewType != 2 && viewType != 20) {
                switchViewType(minuteValues[indexInArray], false);
            } else {
                switchViewType(minuteValues[indexInArray], true);
            }
        }
    };

    /**
     * Builds a fresh popup anchored to the given view, with a new adapter over minuteLabels and
     * popCallback for the choice.
     */
    private void showKLinePopup(View anchor) {
        klinePopWindow = new PbMoreKLinePopWindow(activity, anchor, false);
        klinePopAdapter = new PbKLinePopWindowAdapter(activity,
                minuteLabels);
        klinePopWindow.setAdapter(klinePopAdapter);
        klinePopWindow.setCallBack(popCallback);
    }

    /**
     * Index-paired with minuteValues: label i selects viewType minuteValues[i], and
     * selectRadioForType goes back with label index type - 6.
     */
    String[] minuteLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟",
                             "120分钟", "240分钟"};
    int[] minuteValues = {6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * Cap on every bar list here. Appending drops index 0 first once a list has reached 800, and
     * insertHistoryKLines stops inserting at 800.
     */
    private final static int MAX_KLINE_NUM = 800;

    /**
     * Number of today's bars at the end of the current minute list. The minute builders set it,
     * and live updates compare each quote's bar index with it to decide whether to extend the last
     * bar or append new ones.
     */
    private int kLineAddCount = 0;
    /**
     * dealFilterCount is computed once when the fragment is constructed, so changing tickCount
     * later does not change it.
     */
    int tickCount = DEFAULT_DEAL_COUNT;
    int dealFilterCount = tickCount - 1;

    /**
     * Chart kind: 2 intraday, 20 five-day, 3, 4 and 5 day, week and month, 6 to 13 the minute
     * periods in minuteLabels order.
     */
    private int viewType = 2;

    // 明细:0,盘口:1,新闻:2,资料:3,领涨:4,领跌:5
    public int tabType = 4;
    /**
     * Type of the view currently in subFlipper. Only swapSubView changes it, while tabType follows
     * the checked tab, so the two differ after a tab that swaps nothing (0, 1 and 3). msgHandler
     * reads subPageType to decide which lower view to refresh.
     */
    private int subPageType = 4;

    /**
     * Adds today's one-minute trend records as bars at the end of kLineDay for the 1-minute chart.
     * Records start at index 1 because the trend handler folded record 0 into record 1. Each bar
     * copies one record, with time × 100 to match K-line times. Example: 241 records with no
     * overlap add up to 240 bars, and kLineAddCount becomes their number.
     */
    private void appendMinuteKLines() {
        int count = todayTrend.size();

        if (count > 0) {
            int kLineCount = kLineDay.size();
            if (kLineCount > 0) {
                PbTrendRecord pbTrendRecord = todayTrend.get(0);
                PbKLineRecord pbKLineRecord = kLineDay.get(kLineCount - 1);
                // Today's records are already in K lines
                if ((pbKLineRecord.date > pbTrendRecord.date)
                        || ((pbKLineRecord.date == pbTrendRecord.date) &&
                        (pbKLineRecord.time >= pbTrendRecord.time * 100))) {
                    kLineAddCount = 0;
                    // History already covers today, so kLineAddCount counts the trailing bars
                    // dated today and live updates continue after them.
                    for (int k = kLineCount - 1; k >= 0 && kLineDay.get(k).date == pbTrendRecord.date; k--) {
                        kLineAddCount++;
                    }
                    return;
                }
            }

            kLineAddCount = 0;
            for (int i = 1; i < count; i++) {
                PbTrendRecord pbTrendRecord = todayTrend.get(i);
                PbKLineRecord pbKLineRecord = new PbKLineRecord();
                pbKLineRecord.open = pbTrendRecord.open;
                pbKLineRecord.date = pbTrendRecord.date;
                pbKLineRecord.time = pbTrendRecord.time * 100;
                pbKLineRecord.high = pbTrendRecord.high;
                pbKLineRecord.low = pbTrendRecord.low;
                pbKLineRecord.close = pbTrendRecord.now;
                pbKLineRecord.ccl = pbTrendRecord.ccl;
                pbKLineRecord.volume = (long) pbTrendRecord.volume;
                pbKLineRecord.amount = (long) pbTrendRecord.amount;
                // A record whose low is 0 is not stored, so kLineAddCount counts only bars
                // actually added.
                if (pbKLineRecord.low > 0) {
                    if (kLineDay.size() >= MAX_KLINE_NUM) {
                        kLineDay.remove(0);
                    }
                    kLineDay.add(pbKLineRecord);
                    kLineAddCount++;
                }
            }
        }
    }

    /**
     * Groups todayTrend from index 1 into blocks of five for the 5-minute chart. Each full block
     * becomes one bar timed at its fifth record. Leftover records form one more bar timed at the
     * end of its five-minute slot, as updateMinuteBarsB times a bar in that slot. Example: 23
     * records leave 22 usable, so 4 full bars and one bar from 2 records, timed 25 minutes after
     * the open.
     */
    private void appendFiveMinuteKLines() {
        int count = todayTrend.size();

        if (count > 0) {
            int kLineCount = kLineDay.size();
            if (kLineCount > 0) {
                PbTrendRecord pbTrendRecord = todayTrend.get(0);
                PbKLineRecord pbKLineRecord = kLineDay.get(kLineCount - 1);
                // Today's records are already in K lines
                if ((pbKLineRecord.date > pbTrendRecord.date)
                        || ((pbKLineRecord.date == pbTrendRecord.date) &&
                        (pbKLineRecord.time >= pbTrendRecord.time * 100))) {
                    return;
                }
            }

            kLineAddCount = 0;
            // Record 0 is left out because the trend handler merged it into record 1. Example: 23
            // records give minuteCount 4 and extraCount 2.
            int minuteCount = (count - 1) / 5;
            int extraCount = (count - 1) % 5;
            for (int i = 0; i < minuteCount; i++) {
                PbKLineRecord pbKLineRecord = new PbKLineRecord();
                // Open, high, low, volume and amount start from the block's first record. Close
                // and open interest then take the last non-zero value, volume and amount add up,
                // high takes the largest, and low takes the smallest non-zero low.
                pbKLineRecord.open = todayTrend.get(i * 5 + 1).open;
                pbKLineRecord.date = todayTrend.get(i * 5 + 5).date;
                pbKLineRecord.time = todayTrend.get(i * 5 + 5).time * 100;
                pbKLineRecord.high = todayTrend.get(i * 5 + 1).high;
                pbKLineRecord.close = todayTrend.get(i * 5 + 1).now;
                pbKLineRecord.ccl = todayTrend.get(i * 5 + 1).ccl;
                pbKLineRecord.volume = (long) todayTrend.get(i * 5 + 1).volume;
                pbKLineRecord.amount = (long) todayTrend.get(i * 5 + 1).amount;
                pbKLineRecord.low = todayTrend.get(i * 5 + 1).low;
                for (int j = 1; j < 5; j++) {
                    if (todayTrend.get(i * 5 + 1 + j).now > 0) {
                        pbKLineRecord.close = todayTrend.get(i * 5 + 1 + j).now;
                    }
                    if (todayTrend.get(i * 5 + 1 + j).ccl > 0) {
                        pbKLineRecord.ccl = todayTrend.get(i * 5 + 1 + j).ccl;
                    }
                    pbKLineRecord.volume += (long) todayTrend.get(i * 5 + 1 + j).volume;
                    pbKLineRecord.amount += (long) todayTrend.get(i * 5 + 1 + j).amount;
                    pbKLineRecord.high = Math.max(pbKLineRecord.high, todayTrend.get(i * 5 + 1 + j).high);
                    if (todayTrend.get(i * 5 + 1 + j).low > 0) {
                        // A zero running low is replaced rather than compared, so a block that
                        // begins with no low still gets the first real one.
                        if (pbKLineRecord.low == 0) {
                            pbKLineRecord.low = todayTrend.get(i * 5 + 1 + j).low;
                        } else {
                            pbKLineRecord.low = Math.min(pbKLineRecord.low, todayTrend.get(i * 5 + 1 + j).low);
                        }
                    }
                }
                if (pbKLineRecord.low > 0) {
                    if (kLineDay.size() >= MAX_KLINE_NUM) {
                        kLineDay.remove(0);
                    }
                    kLineDay.add(pbKLineRecord);
                    kLineAddCount++;
                }
            }

            // The leftover bar starts at record minuteCount × 5 + 1 and takes extraCount records
            // in all.
            if (extraCount > 0) {
                PbKLineRecord pbKLineRecord = new PbKLineRecord();
                pbKLineRecord.open = todayTrend.get(minuteCount * 5 + 1).open;
                pbKLineRecord.date = todayTrend.get(count - 1).date;
                if (stockRecord != null) {
                    // (minuteCount + 1) × 5 minutes after the open is the end of the slot the
                    // leftovers fall in. Without a record the last record's own time is used.
                    pbKLineRecord.time = PbKDateTools.getTimeAfterMinutes((minuteCount + 1) * 5, stockRecord) * 100;
                } else {
                    pbKLineRecord.time = todayTrend.get(count - 1).time * 100;
                }
                pbKLineRecord.close = todayTrend.get(minuteCount * 5 + 1).now;
                pbKLineRecord.ccl = todayTrend.get(minuteCount * 5 + 1).ccl;
                pbKLineRecord.high = todayTrend.get(minuteCount * 5 + 1).high;
                if (todayTrend.get(minuteCount * 5 + 1).low > 0) {
                    pbKLineRecord.low = todayTrend.get(minuteCount * 5 + 1).low;
                }
                pbKLineRecord.volume = (long) todayTrend.get(minuteCount * 5 + 1).volume;
                pbKLineRecord.amount = (long) todayTrend.get(minuteCount * 5 + 1).amount;
                // Starts at 1 because the leftover block's first record already seeded the bar.
                for (int j = 1; j < extraCount; j++) {
                    if (todayTrend.get(minuteCount * 5 + 1 + j).now > 0) {
                        pbKLineRecord.close = todayTrend.get(minuteCount * 5 + 1 + j).now;
                    }
                    if (todayTrend.get(minuteCount * 5 + 1 + j).ccl > 0) {
                        pbKLineRecord.ccl = todayTrend.get(minuteCount * 5 + 1 + j).ccl;
                    }
                    pbKLineRecord.high = Math.max(pbKLineRecord.high,
                            todayTrend.get(minuteCount * 5 + 1 + j).high);
                    if (pbKLineRecord.low == 0) {
                        pbKLineRecord.low = todayTrend.get(minuteCount * 5 + 1 + j).low;
                    } else {
                        pbKLineRecord.low = Math.min(pbKLineRecord.low,
                                todayTrend.get(minuteCount * 5 + 1 + j).low);
                    }
                    pbKLineRecord.volume += todayTrend.get(minuteCount * 5 + 1 + j).volume;
                    pbKLineRecord.amount += todayTrend.get(minuteCount * 5 + 1 + j).amount;
                }
                if (pbKLineRecord.low > 0) {
                    if (kLineDay.size() >= MAX_KLINE_NUM) {
                        kLineDay.remove(0);
                    }
                    kLineDay.add(pbKLineRecord);
                    kLineAddCount++;
                }
            }
        }
    }

    /**
     * Same scheme as appendFiveMinuteKLines with blocks of 60 for the 60-minute chart; full blocks
     * are timed at their 60th record. Example: 150 records leave 149 usable, giving 2 full bars
     * and a 29-record bar timed 180 minutes after the open. Unlike the five-minute case it sets
     * kLineAddCount only after the overlap test.
     */
    private void appendHourKLines() {
        int count = todayTrend.size();
        if (count > 0) {
            int kLineCount = kLineDay.size();
            if (kLineCount > 0) {
                PbTrendRecord pbTrendRecord = todayTrend.get(0);
                PbKLineRecord pbKLineRecord = kLineDay.get(kLineCount - 1);
                // Today's records are already in K lines
                if ((pbKLineRecord.date > pbTrendRecord.date)
                        || ((pbKLineRecord.date == pbTrendRecord.date) &&
                        (pbKLineRecord.time >= pbTrendRecord.time * 100))) {
                    return;
                }
            }

            // Example: 150 records give minuteCount 2 and extraCount 29.
            int minuteCount = (count - 1) / 60;
            int extraCount = (count - 1) % 60;
            kLineAddCount = 0;
            for (int i = 0; i < minuteCount; i++) {
                PbKLineRecord pbKLineRecord = new PbKLineRecord();
                pbKLineRecord.open = todayTrend.get(i * 60 + 1).open;
                pbKLineRecord.date = todayTrend.get(i * 60 + 1 + 59).date;
                pbKLineRecord.time = todayTrend.get(i * 60 + 1 + 59).time * 100;
                pbKLineRecord.high = todayTrend.get(i * 60 + 1).high;
                pbKLineRecord.close = todayTrend.get(i * 60 + 1).now;
                pbKLineRecord.ccl = todayTrend.get(i * 60 + 1).ccl;
                pbKLineRecord.volume = (long) todayTrend.get(i * 60 + 1).volume;
                pbKLineRecord.amount = (long) todayTrend.get(i * 60 + 1).amount;
                pbKLineRecord.low = todayTrend.get(i * 60 + 1).low;
                for (int j = 1; j < 60; j++) {
                    if (todayTrend.get(i * 60 + 1 + j).now > 0) {
                        pbKLineRecord.close = todayTrend.get(i * 60 + 1 + j).now;
                    }
                    if (todayTrend.get(i * 60 + 1 + j).ccl > 0) {
                        pbKLineRecord.ccl = todayTrend.get(i * 60 + 1 + j).ccl;
                    }
                    pbKLineRecord.volume += (long) todayTrend.get(i * 60 + 1 + j).volume;
                    pbKLineRecord.amount += (long) todayTrend.get(i * 60 + 1 + j).amount;
                    pbKLineRecord.high = Math.max(pbKLineRecord.high, todayTrend.get(i * 60 + 1 + j).high);
                    if (todayTrend.get(i * 60 + 1 + j).low > 0) {
                        if (pbKLineRecord.low == 0) {
                            pbKLineRecord.low = todayTrend.get(i * 60 + 1 + j).low;
                        } else {
                            pbKLineRecord.low = Math.min(pbKLineRecord.low, todayTrend.get(i * 60 + 1 + j).low);
                        }
                    }
                }
                if (pbKLineRecord.low > 0) {
                    if (kLineDay.size() >= MAX_KLINE_NUM) {
                        kLineDay.remove(0);
                    }
                    kLineDay.add(pbKLineRecord);
                    kLineAddCount++;
                }
            }

            if (extraCount > 0) {
                PbKLineRecord pbKLineRecord = new PbKLineRecord();
                pbKLineRecord.open = todayTrend.get(minuteCount * 60 + 1).open;
                pbKLineRecord.date = todayTrend.get(count - 1).date;
                if (stockRecord != null) {
                    pbKLineRecord.time = PbKDateTools.getTimeAfterMinutes((minuteCount + 1) * 60, stockRecord) * 100;
                } else {
                    pbKLineRecord.time = todayTrend.get(count - 1).time * 100;
                }
                pbKLineRecord.close = todayTrend.get(minuteCount * 60 + 1).now;
                pbKLineRecord.ccl = todayTrend.get(minuteCount * 60 + 1).ccl;
                pbKLineRecord.high = todayTrend.get(minuteCount * 60 + 1).high;
                if (todayTrend.get(minuteCount * 60 + 1).low > 0) {
                    pbKLineRecord.low = todayTrend.get(minuteCount * 60 + 1).low;
                }
                pbKLineRecord.volume = (long) todayTrend.get(minuteCount * 60 + 1).volume;
                pbKLineRecord.amount = (long) todayTrend.get(minuteCount * 60 + 1).amount;
                for (int j = 1; j < extraCount; j++) {
                    if (todayTrend.get(minuteCount * 60 + 1 + j).now > 0) {
                        pbKLineRecord.close = todayTrend.get(minuteCount * 60 + 1 + j).now;
                    }
                    if (todayTrend.get(minuteCount * 60 + 1 + j).ccl > 0) {
                        pbKLineRecord.ccl = todayTrend.get(minuteCount * 60 + 1 + j).ccl;
                    }
                    pbKLineRecord.high = Math.max(pbKLineRecord.high,
                            todayTrend.get(minuteCount * 60 + 1 + j).high);
                    if (pbKLineRecord.low == 0) {
                        pbKLineRecord.low = todayTrend.get(minuteCount * 60 + 1 + j).low;
                    } else {
                        pbKLineRecord.low = Math.min(pbKLineRecord.low,
                                todayTrend.get(minuteCount * 60 + 1 + j).low);
                    }
                    pbKLineRecord.volume += todayTrend.get(minuteCount * 60 + 1 + j).volume;
                    pbKLineRecord.amount += todayTrend.get(minuteCount * 60 + 1 + j).amount;
                }
                if (pbKLineRecord.low > 0) {
                    if (kLineDay.size() >= MAX_KLINE_NUM) {
                        kLineDay.remove(0);
                    }
                    kLineDay.add(pbKLineRecord);
                    kLineAddCount++;
                }
            }
        }
    }

    /**
     * Groups todayTrend from index 1 into n-minute bars in kLineCompressed, which is cleared
     * first, so aggregateKLines can append today's bars after the history it composes. Example: n
     * = 15 with 46 records leaves 45 usable, giving 3 full bars and no leftover. kLineAddCount
     * counts the bars stored here, and the live minute updates continue from it.
     */
    private void compressKLines(int n) {
        int count = todayTrend.size();
        kLineCompressed.clear();
        if (count > 0) {
            int minuteCount = (count - 1) / n;
            int extraCount = (count - 1) % n;
            kLineAddCount = 0;
            for (int i = 0; i < minuteCount; i++) {
                PbKLineRecord pbKLineRecord = new PbKLineRecord();
                pbKLineRecord.open = todayTrend.get(i * n + 1).open;
                // A full block takes its date and time from its last record, i × n + n.
                pbKLineRecord.date = todayTrend.get(i * n + n).date;
                pbKLineRecord.time = todayTrend.get(i * n + n).time * 100;
                pbKLineRecord.high = todayTrend.get(i * n + 1).high;
                pbKLineRecord.close = todayTrend.get(i * n + 1).now;
                pbKLineRecord.ccl = todayTrend.get(i * n + 1).ccl;
                pbKLineRecord.volume = (long) todayTrend.get(i * n + 1).volume;
                pbKLineRecord.amount = (long) todayTrend.get(i * n + 1).amount;
                pbKLineRecord.low = todayTrend.get(i * n + 1).low;
                for (int j = 1; j < n; j++) {
                    if (todayTrend.get(i * n + 1 + j).now > 0) {
                        pbKLineRecord.close = todayTrend.get(i * n + 1 + j).now;
                    }
                    if (todayTrend.get(i * n + 1 + j).ccl > 0) {
                        pbKLineRecord.ccl = todayTrend.get(i * n + 1 + j).ccl;
                    }
                    pbKLineRecord.volume += (long) todayTrend.get(i * n + 1 + j).volume;
                    pbKLineRecord.amount += (long) todayTrend.get(i * n + 1 + j).amount;
                    pbKLineRecord.high = Math.max(pbKLineRecord.high, todayTrend.get(i * n + 1 + j).high);
                    if (todayTrend.get(i * n + 1 + j).low > 0) {
                        if (pbKLineRecord.low == 0) {
                            pbKLineRecord.low = todayTrend.get(i * n + 1 + j).low;
                        } else {
                            pbKLineRecord.low = Math.min(pbKLineRecord.low, todayTrend.get(i * n + 1 + j).low);
                        }
                    }
                }
                if (pbKLineRecord.low > 0) {
                    if (kLineCompressed.size() >= MAX_KLINE_NUM) {
                        kLineCompressed.remove(0);
                    }
                    kLineCompressed.add(pbKLineRecord);
                    kLineAddCount++;
                }
            }

            if (extraCount > 0) {
                PbKLineRecord pbKLineRecord = new PbKLineRecord();
                pbKLineRecord.open = todayTrend.get(minuteCount * n + 1).open;
                pbKLineRecord.date = todayTrend.get(count - 1).date;
                if (stockRecord != null) {
                    // Leftovers are timed at the end of their n-minute slot, the same rule
                    // updateMinuteBarsA uses for a bar in that slot.
                    pbKLineRecord.time = PbKDateTools.getTimeAfterMinutes((minuteCount + 1) * n, stockRecord) * 100;
                } else {
                    pbKLineRecord.time = todayTrend.get(count - 1).time * 100;
                }
                pbKLineRecord.close = todayTrend.get(minuteCount * n + 1).now;
                pbKLineRecord.ccl = todayTrend.get(minuteCount * n + 1).ccl;
                pbKLineRecord.high = todayTrend.get(minuteCount * n + 1).high;
                if (todayTrend.get(minuteCount * n + 1).low > 0) {
                    pbKLineRecord.low = todayTrend.get(minuteCount * n + 1).low;
                }
                pbKLineRecord.volume = (long) todayTrend.get(minuteCount * n + 1).volume;
                pbKLineRecord.amount = (long) todayTrend.get(minuteCount * n + 1).amount;
                for (int j = 1; j < extraCount; j++) {
                    if (todayTrend.get(minuteCount * n + 1 + j).now > 0) {
                        pbKLineRecord.close = todayTrend.get(minuteCount * n + 1 + j).now;
                    }
                    if (todayTrend.get(minuteCount * n + 1 + j).ccl > 0) {
                        pbKLineRecord.ccl = todayTrend.get(minuteCount * n + 1 + j).ccl;
                    }
                    pbKLineRecord.high = Math.max(pbKLineRecord.high,
                            todayTrend.get(minuteCount * n + 1 + j).high);
                    if (pbKLineRecord.low == 0) {
                        pbKLineRecord.low = todayTrend.get(minuteCount * n + 1 + j).low;
                    } else {
                        pbKLineRecord.low = Math.min(pbKLineRecord.low,
                                todayTrend.get(minuteCount * n + 1 + j).low);
                    }
                    pbKLineRecord.volume += todayTrend.get(minuteCount * n + 1 + j).volume;
                    pbKLineRecord.amount += todayTrend.get(minuteCount * n + 1 + j).amount;
                }
                if (pbKLineRecord.low > 0) {
                    if (kLineCompressed.size() >= MAX_KLINE_NUM) {
                        kLineCompressed.remove(0);
                    }
                    kLineCompressed.add(pbKLineRecord);
                    kLineAddCount++;
                }
            }
        }
    }

    /**
     * Rebuilds kLineMinute by merging consecutive kLineDay bars into groups of at most maxMin that
     * PbKDateTools.isInTradingSession accepts together. It then appends kLineCompressed unless the
     * last group already reaches today's first trend time. maxMin per periodType: 10→4, 8→3, 6→3,
     * 11→2, anything else, such as 9, →6. Example: for the 30-minute chart six bars of the history
     * requested for viewTypes 8 to 10 make one bar.
     */
    private void aggregateKLines(int periodType) {
        int count = kLineDay.size();
        kLineMinute.clear();
        if (count > 0) {
            int maxMin = 6;
            if (periodType == 10) {
                maxMin = 4;
            } else if (periodType == 8) {
                maxMin = 3;
            } else if (periodType == 6) {
                maxMin = 3;
            } else if (periodType == 11) {
                maxMin = 2;
            }

            // The first group starts as a copy of bar 0 with volume, amount and volSell at 0, so
            // when the session check accepts bar 0 on the first pass its totals are added exactly
            // once.
            PbKLineRecord pbKLineDayRecord = new PbKLineRecord();
            pbKLineDayRecord.Copy(kLineDay.get(0));
            pbKLineDayRecord.volume = 0L;
            pbKLineDayRecord.amount = 0L;
            pbKLineDayRecord.volSell = 0.0;
            int min = 0;
            for (int i = 0; i < count; i++) {
                // A bar joins the open group while the session check passes and fewer than maxMin
                // bars are in it; the group's date, time, close and open interest move to that
                // bar.
                if (PbKDateTools.isInTradingSession(pbKLineDayRecord, kLineDay.get(i), stockRecord) && min < maxMin) {
                    min++;

                    pbKLineDayRecord.date = kLineDay.get(i).date;
                    pbKLineDayRecord.time = kLineDay.get(i).time;

                    pbKLineDayRecord.close = kLineDay.get(i).close;
                    pbKLineDayRecord.high = Math.max(
                            pbKLineDayRecord.high,
                            kLineDay.get(i).high);
                    pbKLineDayRecord.clearPrice = kLineDay.get(i).clearPrice;
                    pbKLineDayRecord.ccl = kLineDay.get(i).ccl;
                    pbKLineDayRecord.low = Math.min(
                            pbKLineDayRecord.low,
                            kLineDay.get(i).low);
                    pbKLineDayRecord.volume += kLineDay.get(i).volume;
                    pbKLineDayRecord.volSell += kLineDay.get(i).volSell;
                    pbKLineDayRecord.amount += kLineDay.get(i).amount;
                    pbKLineDayRecord.raiseNum = kLineDay.get(i).raiseNum;
                    pbKLineDayRecord.fallNum = kLineDay.get(i).fallNum;

                } else {
                    // The closed group is stored and the current bar itself, not a copy, starts
                    // the next group with min = 1, so later merges change that object, which is
                    // still in kLineDay.
                    kLineMinute.add(pbKLineDayRecord);
                    pbKLineDayRecord = kLineDay.get(i);
                    min = 1;
                }
                // The last bar always stores the open group, so kLineMinute ends with the newest
                // group even when it holds fewer than maxMin bars.
                if (i >= (count - 1)) {
                    kLineMinute.add(pbKLineDayRecord);
                }
            }
        }

        int count1 = kLineMinute.size();
        if (count1 > 0) {
            // Without trend data there is nothing to add, and the composed history stands alone.
            if (todayTrend == null || todayTrend.size() <= 0) {
                return;
            }
            PbTrendRecord pbTrendRecord = todayTrend.get(0);
            PbKLineRecord pbKLineRecord = kLineMinute.get(count1 - 1);
            // Today's records are already in K lines
            if ((pbKLineRecord.date > pbTrendRecord.date)
                    || ((pbKLineRecord.date == pbTrendRecord.date) &&
                    (pbKLineRecord.time >= pbTrendRecord.time * 100))) {
                return;
            }

        }

        // Today's composed bars go after the history, dropping the oldest bar each time the list
        // is at MAX_KLINE_NUM.
        for (int i = 0; i < kLineCompressed.size(); i++) {
            if (kLineMinute.size() >= MAX_KLINE_NUM) {
                kLineMinute.remove(0);
            }
            kLineMinute.add(kLineCompressed.get(i));
        }
    }

    /**
     * Applies a quote to the day bars. A trade date after the last bar, or an empty list, adds a
     * bar from the day's open, high, low, last price, volume and amount. The same date overwrites
     * the last bar's volume, amount, open interest and close, keeping high or low when the quote's
     * value is 0. An earlier date changes nothing, and quotes with both last and open price 0 are
     * ignored.
     */
    public void updateDayKLine(PbStockRecord stockRecord, boolean getRealData,
                               ArrayList<PbKLineRecord> kLineArray) {
        if (getRealData) {
            if (stockRecord != null
                    && (stockRecord.HQRecord.nLastPrice != 0 || stockRecord.HQRecord.nOpenPrice != 0)) {
                int nCurLineIndex = kLineArray.size();
                if ((nCurLineIndex == 0)
                        || (stockRecord.HQRecord.nTradeDate > kLineArray
                        .get(kLineArray.size() - 1).date)) {
                    int nKLineNum = kLineArray.size();
                    if (nKLineNum >= MAX_KLINE_NUM) {
                        PbLog.e("nKLineNum > MAX_KLINE_NUM");
                        kLineArray.remove(0);
                    }

                    PbKLineRecord kLineDay = new PbKLineRecord();
                    kLineDay.date = stockRecord.HQRecord.nTradeDate;
                    kLineDay.volume = (long) stockRecord.HQRecord.volume;
                    kLineDay.amount = (long) stockRecord.HQRecord.amount;
                    kLineDay.high = stockRecord.HQRecord.nHighPrice;
                    kLineDay.low = stockRecord.HQRecord.nLowPrice;
                    kLineDay.open = stockRecord.HQRecord.nOpenPrice;
                    kLineDay.close = stockRecord.HQRecord.nLastPrice;
                    kLineDay.ccl = stockRecord.HQRecord.dOpenInterest;
                    kLineArray.add(kLineDay);
                } else if (stockRecord.HQRecord.nTradeDate == kLineArray.get(
                        kLineArray.size() - 1).date) {
                    PbKLineRecord kLineDay = kLineArray.get(kLineArray.size() - 1);
                    kLineDay.volume = (long) stockRecord.HQRecord.volume;
                    kLineDay.amount = (long) stockRecord.HQRecord.amount;
                    kLineDay.ccl = stockRecord.HQRecord.dOpenInterest;

                    if (stockRecord.HQRecord.nHighPrice != 0) {
                        kLineDay.high = stockRecord.HQRecord.nHighPrice;
                    }
                    if (stockRecord.HQRecord.nLowPrice != 0) {
                        kLineDay.low = stockRecord.HQRecord.nLowPrice;
                    }
                    kLineDay.close = stockRecord.HQRecord.nLastPrice;
                }
            }
        }
    }

    private void buildWeekKLines() {
        PbKLineRecord kLineWeek = null;
        int nCount = this.kLineDay.size();
        this.kLineWeek.clear();
        for (int i = 0; i < nCount; i++) {
            PbKLineRecord pbCurKLineRecord = this.kLineDay.get(i);
            PbKLineRecord nextKLineDay;
            if (i == 0 && nCount == MAX_KLINE_NUM) {
                //首个日K与第二个日K为同一周
                nextKLineDay = this.kLineDay.get(i + 1);
                while (PbKDateTools.isSameDay(pbCurKLineRecord.date, nextKLineDay.date) && (i < nCount - 1)) {
                    pbCurKLineRecord = this.kLineDay.get(i++);
                    nextKLineDay = this.kLineDay.get(i);
                }
            } else {
                nextKLineDay = pbCurKLineRecord;
            }
            if (kLineWeek == null || !PbKDateTools.isSameDay(nextKLineDay.date, kLineWeek.date)) {
                kLineWeek = new PbKLineRecord();
                kLineWeek.open = nextKLineDay.open;
                kLineWeek.date = nextKLineDay.date;
                kLineWeek.high = nextKLineDay.high;
                kLineWeek.low = nextKLineDay.low;
                kLineWeek.close = nextKLineDay.close;
                kLineWeek.volume = nextKLineDay.volume;
                kLineWeek.amount = nextKLineDay.amount;
            }
            if (PbKDateTools.getWeekday(nextKLineDay.date) == 5) {//如果是周五，直接算作一周
                if (PbKDateTools.getWeekday(kLineWeek.date) == 5) {
                    //只有这一天记录，以当天的记录为准
                    kLineWeek.open = nextKLineDay.open;
                    kLineWeek.date = nextKLineDay.date;
                    kLineWeek.high = nextKLineDay.high;
                    kLineWeek.low = nextKLineDay.low;
                    kLineWeek.volume = nextKLineDay.volume;
                    kLineWeek.amount = nextKLineDay.amount;
                    kLineWeek.close = nextKLineDay.close;
                    this.kLineWeek.add(kLineWeek);
                } else {
                    kLineWeek.volume += nextKLineDay.volume;
                    kLineWeek.amount += nextKLineDay.amount;
                    kLineWeek.date = nextKLineDay.date;
                    kLineWeek.close = nextKLineDay.close;
                    //计算最高价，最低价
                    if (kLineWeek.high < nextKLineDay.high) {
                        kLineWeek.high = nextKLineDay.high;
                    }
                    if (kLineWeek.low > nextKLineDay.low) {
                        kLineWeek.low = nextKLineDay.low;
                    }
                    this.kLineWeek.add(kLineWeek);
                }
            } else {
                //如果不是第一条记录，检查于上一天是否为同一周，若同一周，将本日的周K记录的数据累加到周K上
                if (i != 0) {
                    PbKLineRecord pbKDayBefore = this.kLineDay.get(i - 1);
                    if (PbKDateTools.isSameDay(nextKLineDay.date, pbKDayBefore.date)) {
                        kLineWeek.volume += nextKLineDay.volume;
                        kLineWeek.amount += nextKLineDay.amount;
                    }
                }
                //计算最高价，最低价
                if (kLineWeek.high < nextKLineDay.high) {
                    kLineWeek.high = nextKLineDay.high;
                }
                if (kLineWeek.low > nextKLineDay.low) {
                    kLineWeek.low = nextKLineDay.low;
                }
                if (i < nCount - 1) {
                    //不是最后一条日K，检查当天是否与下一天为同一周，若不同一周，添加当天的周K数据
                    PbKLineRecord pbKDayNext = this.kLineDay.get(i + 1);
                    if (!PbKDateTools.isSameDay(nextKLineDay.date, pbKDayNext.date)) {
                        kLineWeek.date = nextKLineDay.date;
                        kLineWeek.close = nextKLineDay.close;
                        this.kLineWeek.add(kLineWeek);
                    }
                } else {
                    //是最后一条日K记录，直接添加当前周K记录
                    kLineWeek.date = nextKLineDay.date;
                    kLineWeek.close = nextKLineDay.close;
                    this.kLineWeek.add(kLineWeek);
                }
            }
        }
    }

    /**
     * Applies the live quote to the weekly bars. A quote in the same week as the last bar updates
     * that bar: volume grows by the tick's currentCJ, and amount grows by that tick's traded
     * value. Otherwise a new bar starts from the day's totals. A date older than the last bar in
     * a different week matches the outer condition but not the inner one, so it changes nothing.
     */
    public void updateWeekKLine(PbStockRecord stockRecord, boolean getRealData,
                                ArrayList<PbKLineRecord> kLineArray) {
        if (getRealData) {
            if (stockRecord != null
                    && (stockRecord.HQRecord.nLastPrice != 0 || stockRecord.HQRecord.nOpenPrice != 0)) {
                int nCurLineIndex = kLineArray.size();
                if ((nCurLineIndex != 0)
                        && ((stockRecord.HQRecord.nTradeDate <= kLineArray
                        .get(kLineArray.size() - 1).date)
                        || (PbKDateTools.isSameDay(stockRecord.HQRecord.nTradeDate, kLineArray
                        .get(kLineArray.size() - 1).date)))) {
                    if (stockRecord.HQRecord.nTradeDate >= kLineArray.get(
                            kLineArray.size() - 1).date
                            && PbKDateTools.isSameDay(stockRecord.HQRecord.nTradeDate,
                            kLineArray.get(kLineArray.size() - 1).date)) {
                        PbKLineRecord kLineWeek = kLineArray.get(kLineArray.size() - 1);
                        kLineWeek.volume += (long) stockRecord.HQRecord.currentCJ;
                        // Example: currentCJ 30 at an average price of 12.5 adds 30 to volume and
                        // 375 to amount.
                        kLineWeek.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        kLineWeek.ccl = stockRecord.HQRecord.dOpenInterest;
                        if (kLineWeek.high < stockRecord.HQRecord.nHighPrice) {
                            kLineWeek.high = stockRecord.HQRecord.nHighPrice;
                        }
                        if (kLineWeek.low > stockRecord.HQRecord.nLowPrice
                                && stockRecord.HQRecord.nLowPrice > 0) {
                            kLineWeek.low = stockRecord.HQRecord.nLowPrice;
                        }
                        kLineWeek.close = stockRecord.HQRecord.nLastPrice;
                        kLineWeek.date = stockRecord.HQRecord.nTradeDate;
                    }
                } else {
                    int nKLineNum = kLineArray.size();
                    if (nKLineNum >= MAX_KLINE_NUM) {
                        PbLog.e("nKLineNum > MAX_KLINE_NUM");
                        kLineArray.remove(0);
                    }

                    PbKLineRecord kLineWeek = new PbKLineRecord();
                    kLineWeek.date = stockRecord.HQRecord.nTradeDate;
                    kLineWeek.volume = (long) stockRecord.HQRecord.volume;
                    kLineWeek.amount = (long) stockRecord.HQRecord.amount;
                    kLineWeek.high = stockRecord.HQRecord.nHighPrice;
                    kLineWeek.low = stockRecord.HQRecord.nLowPrice;
                    kLineWeek.open = stockRecord.HQRecord.nOpenPrice;
                    kLineWeek.close = stockRecord.HQRecord.nLastPrice;
                    kLineWeek.ccl = stockRecord.HQRecord.dOpenInterest;
                    kLineArray.add(kLineWeek);
                }
            }
        }
    }

    private void buildMonthKLines() {
        PbKLineRecord kLineMonth = null;
        int nCount = this.kLineDay.size();
        this.kLineMonth.clear();
        for (int i = 0; i < nCount; i++) {
            PbKLineRecord pbCurKLineRecord = this.kLineDay.get(i);
            PbKLineRecord nextKLineDay;
            if (i == 0 && nCount == MAX_KLINE_NUM) {
                nextKLineDay = this.kLineDay.get(i + 1);
                while (PbKDateTools.isSameMonth(pbCurKLineRecord.date, nextKLineDay.date) && (i < nCount - 1)) {
                    pbCurKLineRecord = this.kLineDay.get(i++);
                    nextKLineDay = this.kLineDay.get(i);
                }
            } else {
                nextKLineDay = pbCurKLineRecord;
            }
            if (kLineMonth == null || !PbKDateTools.isSameMonth(nextKLineDay.date, kLineMonth.date)) {
                kLineMonth = new PbKLineRecord();
                kLineMonth.open = nextKLineDay.open;
                kLineMonth.date = nextKLineDay.date;
                kLineMonth.high = nextKLineDay.high;
                kLineMonth.low = nextKLineDay.low;
                kLineMonth.close = nextKLineDay.close;
                kLineMonth.volume = nextKLineDay.volume;
                kLineMonth.amount = nextKLineDay.amount;
            }
            int month = PbKDateTools.getMonth(nextKLineDay.date);

            if (PbKDateTools.getDay(nextKLineDay.date) == PbKDateTools.getDaysInMonth(nextKLineDay.date)) {
                if (kLineMonth.date == nextKLineDay.date) {
                    this.kLineMonth.add(kLineMonth);
                } else {
                    kLineMonth.volume += nextKLineDay.volume;
                    kLineMonth.amount += nextKLineDay.amount;
                    kLineMonth.date = nextKLineDay.date;
                    kLineMonth.close = nextKLineDay.close;
                    //计算最高价，最低价
                    if (kLineMonth.high < nextKLineDay.high) {
                        kLineMonth.high = nextKLineDay.high;
                    }
                    if (kLineMonth.low > nextKLineDay.low) {
                        kLineMonth.low = nextKLineDay.low;
                    }
                    this.kLineMonth.add(kLineMonth);
                }
            } else {
                if (i != 0 && PbKDateTools.getMonth(this.kLineDay.get(i - 1).date) == month) {
                    kLineMonth.volume += nextKLineDay.volume;
                    kLineMonth.amount += nextKLineDay.amount;
                }
                //计算最高价，最低价
                if (kLineMonth.high < nextKLineDay.high) {
                    kLineMonth.high = nextKLineDay.high;
                }
                if (kLineMonth.low > nextKLineDay.low) {
                    kLineMonth.low = nextKLineDay.low;
                }
                if (i < nCount - 1) {
                    //不是最后一条日K，检查当天是否与下一天为同一月，若不同一月，添加当天的月K数据
                    if (PbKDateTools.getMonth(this.kLineDay.get(i + 1).date) != month) {
                        kLineMonth.date = nextKLineDay.date;
                        kLineMonth.close = nextKLineDay.close;
                        this.kLineMonth.add(kLineMonth);
                    } else {
                        kLineMonth.volume += nextKLineDay.volume;
                        kLineMonth.amount += nextKLineDay.amount;
                    }
                } else {
                    //是最后一条日K记录，直接添加当前月K记录
                    kLineMonth.date = nextKLineDay.date;
                    kLineMonth.close = nextKLineDay.close;
                    this.kLineMonth.add(kLineMonth);
                }
            }
        }
    }

    /**
     * Month version of updateWeekKLine using isSameMonth. A quote in the last bar's month adds its
     * currentCJ and that tick's traded value, raises high, lowers low when the quote's low is
     * above 0, and moves close and date. A later month starts a bar from the day's totals,
     * dropping the oldest at MAX_KLINE_NUM; an earlier date in another month changes nothing.
     */
    public void updateMonthKLine(PbStockRecord stockRecord, boolean getRealData,
                                 ArrayList<PbKLineRecord> kLineArray) {
        if (getRealData) {
            if (stockRecord != null
                    && (stockRecord.HQRecord.nLastPrice != 0 || stockRecord.HQRecord.nOpenPrice != 0)) {
                int nCurLineIndex = kLineArray.size();
                if ((nCurLineIndex != 0)
                        && ((stockRecord.HQRecord.nTradeDate <= kLineArray
                        .get(kLineArray.size() - 1).date)
                        || PbKDateTools.isSameMonth(stockRecord.HQRecord.nTradeDate, kLineArray
                        .get(kLineArray.size() - 1).date))) {
                    if (stockRecord.HQRecord.nTradeDate >= kLineArray.get(
                            kLineArray.size() - 1).date
                            && (PbKDateTools.isSameMonth(stockRecord.HQRecord.nTradeDate, kLineArray
                            .get(kLineArray.size() - 1).date))) {
                        PbKLineRecord kLineMonth = kLineArray.get(kLineArray.size() - 1);
                        kLineMonth.volume += (long) stockRecord.HQRecord.currentCJ;
                        kLineMonth.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        kLineMonth.ccl = stockRecord.HQRecord.dOpenInterest;
                        if (kLineMonth.high < stockRecord.HQRecord.nHighPrice) {
                            kLineMonth.high = stockRecord.HQRecord.nHighPrice;
                        }
                        if (kLineMonth.low > stockRecord.HQRecord.nLowPrice
                                && stockRecord.HQRecord.nLowPrice > 0) {
                            kLineMonth.low = stockRecord.HQRecord.nLowPrice;
                        }
                        kLineMonth.close = stockRecord.HQRecord.nLastPrice;
                        kLineMonth.date = stockRecord.HQRecord.nTradeDate;
                    }
                } else {
                    int nKLineNum = kLineArray.size();
                    if (nKLineNum >= MAX_KLINE_NUM) {
                        PbLog.e("nKLineNum > MAX_KLINE_NUM");
                        kLineArray.remove(0);
                    }

                    PbKLineRecord kLineMonth = new PbKLineRecord();
                    kLineMonth.date = stockRecord.HQRecord.nTradeDate;
                    kLineMonth.volume = (long) stockRecord.HQRecord.volume;
                    kLineMonth.amount = (long) stockRecord.HQRecord.amount;
                    kLineMonth.high = stockRecord.HQRecord.nHighPrice;
                    kLineMonth.low = stockRecord.HQRecord.nLowPrice;
                    kLineMonth.open = stockRecord.HQRecord.nOpenPrice;
                    kLineMonth.close = stockRecord.HQRecord.nLastPrice;
                    kLineMonth.ccl = stockRecord.HQRecord.dOpenInterest;
                    kLineArray.add(kLineMonth);
                }
            }
        }
    }

    /**
     * Live update of the minute bars built by aggregateKLines, for period types 8, 6, 9, 11 and 10
     * (3, 15, 30, 120 and 240 minutes). Each push is handled once: bPriceOrVolumeUpdated is cleared here,
     * and pushes outside trade time are dropped.
     */
    public void updateMinuteBarsA(PbStockRecord stockRecord,
                                  boolean getRealData, ArrayList<PbKLineRecord> kLineMinute) {

        if (getRealData && stockRecord != null
                && (stockRecord.HQRecord.nLastPrice != 0 || stockRecord.HQRecord.nOpenPrice != 0)) {

            if (stockRecord.HQRecord != null
                    && stockRecord.HQRecord.bPriceOrVolumeUpdated == false) {
                return;
            }

            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

            if (!PbKDateTools.isTradingTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
                return;
            }

            // The bar index is the rounded-up count of bar lengths since the open, minus one.
            // Example for 15-minute bars: minute 31 gives 3, so index 2; minute 30 gives 2, so
            // index 1.
            int minuteIndex = PbKDateTools.getMinutesSinceOpen(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
            int kLineCount = kLineMinute.size();
            int newKLineIndex = 0;
            int kLineScale = 3;

            // The period comes from kLineView through getKLinePeriodValue, not from viewType, so
            // the bar length follows what switchViewType set on the view. Any other period leaves
            // index 0 and length 3.
            if (getKLinePeriodValue() == 8) {
                newKLineIndex = minuteIndex / 3;
                if (minuteIndex % 3 != 0) {
                    newKLineIndex += 1;
                }
                // 由于下标从0开始，所以要减一
                newKLineIndex = newKLineIndex - 1;
                kLineScale = 3;   // 3分钟线
            } else if (getKLinePeriodValue() == 6) {
                newKLineIndex = minuteIndex / 15;
                if (minuteIndex % 15 != 0) {
                    newKLineIndex += 1;
                }
                // 由于下标从0开始，所以要减一
                newKLineIndex = newKLineIndex - 1;
                kLineScale = 15;  // 15分钟线
            } else if (getKLinePeriodValue() == 9) {
                newKLineIndex = minuteIndex / 30;
                if (minuteIndex % 30 != 0) {
                    newKLineIndex += 1;
                }
                // 由于下标从0开始，所以要减一
                newKLineIndex = newKLineIndex - 1;
                kLineScale = 30;  // 30分钟线
            } else if (getKLinePeriodValue() == 11) {
                newKLineIndex = minuteIndex / 120;
                if (minuteIndex % 120 != 0) {
                    newKLineIndex += 1;
                }
                // 由于下标从0开始，所以要减一
                newKLineIndex = newKLineIndex - 1;
                kLineScale = 120;   // 120分钟线
            } else if (getKLinePeriodValue() == 10) {
                newKLineIndex = minuteIndex / 240;
                if (minuteIndex % 240 != 0) {
                    newKLineIndex += 1;
                }
                // 由于下标从0开始，所以要减一
                newKLineIndex = newKLineIndex - 1;
                kLineScale = 240;   // 240分钟线
            }

            // An index at or before today's last bar updates only when it is that last bar; a
            // quote for an earlier bar changes nothing.
            if (newKLineIndex <= (kLineAddCount - 1) && kLineCount > 0) {

                if (newKLineIndex == kLineAddCount - 1 && kLineCount > 0) {
                    PbKLineRecord kLineMin = kLineMinute.get(kLineCount - 1);
                    // Volume and amount grow by this tick only, and high and low follow the last
                    // price rather than the day's high and low.
                    kLineMin.volume += (long) stockRecord.HQRecord.currentCJ;
                    kLineMin.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                    if (kLineMin.high < stockRecord.HQRecord.nLastPrice) {
                        kLineMin.high = stockRecord.HQRecord.nLastPrice;
                    }
                    if (kLineMin.low > stockRecord.HQRecord.nLastPrice) {
                        kLineMin.low = stockRecord.HQRecord.nLastPrice;
                    }
                    kLineMin.close = stockRecord.HQRecord.nLastPrice;
                    kLineMin.ccl = stockRecord.HQRecord.dOpenInterest;
                }
            } else {
                // Bars between today's last bar and the new index are filled with flat bars at the
                // previous bar's open with zero volume, and the new index gets a bar from this
                // tick. Example: kLineAddCount 4 and index 6 add flat bars 4 and 5, then bar 6,
                // leaving kLineAddCount at 7.
                for (int i = kLineAddCount; i <= newKLineIndex; i++) {

                    if (i == newKLineIndex) {
                        PbKLineRecord kLineMin = new PbKLineRecord();
                        kLineMin.date = stockRecord.HQRecord.nUpdateDate;
                        kLineMin.volume = (long) stockRecord.HQRecord.currentCJ;
                        kLineMin.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        kLineMin.high = stockRecord.HQRecord.nLastPrice;
                        kLineMin.low = stockRecord.HQRecord.nLastPrice;
                        kLineMin.open = stockRecord.HQRecord.nLastPrice;
                        kLineMin.close = stockRecord.HQRecord.nLastPrice;
                        // Each bar is timed at the end of its slot, (index + 1) × bar length
                        // minutes after the open, and × 100 like the other K-line times.
                        kLineMin.time = PbKDateTools.getTimeAfterMinutes((newKLineIndex + 1) * kLineScale, stockRecord) * 100;
                        kLineMin.ccl = stockRecord.HQRecord.dOpenInterest;

                        if (kLineMinute.size() >= MAX_KLINE_NUM) {
                            kLineMinute.remove(0);
                        }
                        kLineMinute.add(kLineMin);
                        kLineAddCount++;
                    } else {
                        if (kLineMinute.size() > 0) {
                            PbKLineRecord kLineMin = new PbKLineRecord();
                            kLineMin.date = kLineMinute.get(kLineMinute.size() - 1).date;
                            kLineMin.volume = 0L;
                            kLineMin.amount = 0L;
                            kLineMin.high = kLineMinute.get(kLineMinute.size() - 1).open;
                            kLineMin.low = kLineMinute.get(kLineMinute.size() - 1).open;
                            kLineMin.open = kLineMinute.get(kLineMinute.size() - 1).open;
                            kLineMin.close = kLineMinute.get(kLineMinute.size() - 1).open;
                            kLineMin.time = PbKDateTools.getTimeAfterMinutes((i + 1) * kLineScale, stockRecord) * 100;
                            kLineMin.ccl = kLineMinute.get(kLineMinute.size() - 1).ccl;

                            if (kLineMinute.size() >= MAX_KLINE_NUM) {
                                kLineMinute.remove(0);
                            }
                            kLineMinute.add(kLineMin);

                            kLineAddCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rules as updateMinuteBarsA, for the bars that the 1-, 5- and 60-minute charts keep in
     * kLineDay (periods 7, 4 and 5). Each quote is used once through bPriceOrVolumeUpdated, and
     * quotes outside trade time are dropped.
     */
    public void updateMinuteBarsB(PbStockRecord stockRecord,
                                  boolean getRealData, ArrayList<PbKLineRecord> kLineMinute) {

        if (getRealData && stockRecord != null
                && (stockRecord.HQRecord.nLastPrice != 0 || stockRecord.HQRecord.nOpenPrice != 0)) {

            if (stockRecord.HQRecord != null
                    && stockRecord.HQRecord.bPriceOrVolumeUpdated == false) {
                return;
            }

            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

            if (!PbKDateTools.isTradingTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
                return;
            }

            int minuteIndex = PbKDateTools.getMinutesSinceOpen(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
            int kLineCount = kLineMinute.size();
            int newKLineIndex = 0;
            // 每条K线包含的分钟数，次数用作算时间
            int kLineScale = 1;

            if (getKLinePeriodValue() == 7) {
                // One-minute bars need no rounding: minute 45 gives index 44.
                newKLineIndex = minuteIndex / 1;

                // 由于下标从0开始，所以要减一
                newKLineIndex = newKLineIndex - 1;
                kLineScale = 1;   // 1分钟线
            } else if (getKLinePeriodValue() == 4) {
                newKLineIndex = minuteIndex / 5;
                if (minuteIndex % 5 != 0) {
                    newKLineIndex += 1;
                }
                // 由于下标从0开始，所以要减一
                newKLineIndex = newKLineIndex - 1;
                kLineScale = 5;   // 5分钟线
            } else if (getKLinePeriodValue() == 5) {
                newKLineIndex = minuteIndex / 60;
                if (minuteIndex % 60 != 0) {
                    newKLineIndex += 1;
                }
                // 由于下标从0开始，所以要减一
                newKLineIndex = newKLineIndex - 1;
                kLineScale = 60;
            }

            if (newKLineIndex <= (kLineAddCount - 1) && kLineCount > 0) {

                if (newKLineIndex == kLineAddCount - 1 && kLineCount > 0) {
                    PbKLineRecord kLineMin = kLineMinute.get(kLineCount - 1);
                    kLineMin.volume += (long) stockRecord.HQRecord.currentCJ;
                    kLineMin.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                    if (kLineMin.high < stockRecord.HQRecord.nLastPrice) {
                        kLineMin.high = stockRecord.HQRecord.nLastPrice;
                    }
                    if (kLineMin.low > stockRecord.HQRecord.nLastPrice) {
                        kLineMin.low = stockRecord.HQRecord.nLastPrice;
                    }
                    kLineMin.close = stockRecord.HQRecord.nLastPrice;
                    kLineMin.ccl = stockRecord.HQRecord.dOpenInterest;
                }
            } else {
                for (int i = kLineAddCount; i <= newKLineIndex; i++) {

                    if (i == newKLineIndex) {
                        PbKLineRecord kLineMin = new PbKLineRecord();
                        kLineMin.date = stockRecord.HQRecord.nUpdateDate;
                        kLineMin.volume = (long) stockRecord.HQRecord.currentCJ;
                        kLineMin.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        kLineMin.high = stockRecord.HQRecord.nLastPrice;
                        kLineMin.low = stockRecord.HQRecord.nLastPrice;
                        kLineMin.open = stockRecord.HQRecord.nLastPrice;
                        kLineMin.close = stockRecord.HQRecord.nLastPrice;
                        kLineMin.time = PbKDateTools.getTimeAfterMinutes((newKLineIndex + 1) * kLineScale, stockRecord) * 100;
                        kLineMin.ccl = stockRecord.HQRecord.dOpenInterest;

                        if (kLineMinute.size() >= MAX_KLINE_NUM) {
                            kLineMinute.remove(0);
                        }
                        kLineMinute.add(kLineMin);
                        kLineAddCount++;
                    } else {
                        if (kLineMinute.size() > 0) {
                            PbKLineRecord kLineMin = new PbKLineRecord();
                            kLineMin.date = kLineMinute.get(kLineMinute.size() - 1).date;
                            kLineMin.volume = 0L;
                            kLineMin.amount = 0L;
                            kLineMin.high = kLineMinute.get(kLineMinute.size() - 1).open;
                            kLineMin.low = kLineMinute.get(kLineMinute.size() - 1).open;
                            kLineMin.open = kLineMinute.get(kLineMinute.size() - 1).open;
                            kLineMin.close = kLineMinute.get(kLineMinute.size() - 1).open;
                            kLineMin.time = PbKDateTools.getTimeAfterMinutes((i + 1) * kLineScale, stockRecord) * 100;
                            kLineMin.ccl = kLineMinute.get(kLineMinute.size() - 1).ccl;

                            if (kLineMinute.size() >= MAX_KLINE_NUM) {
                                kLineMinute.remove(0);
                            }
                            kLineMinute.add(kLineMin);

                            kLineAddCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 1 while no K-line view exists, the same value the day chart sets.
     */
    public int getKLinePeriodValue() {
        int value = 1;
        if (kLineView != null) {
            value = kLineView.getKLinePeriod();
        }
        return value;
    }

    /**
     * False while no K-line view exists; otherwise whatever the view's popup flag holds.
     */
    public boolean isKLinePopupVisible() {
        boolean ret = false;
        if (kLineView != null) {
            ret = kLineView.mPopupVisible;
        }
        return ret;
    }

    /**
     * 重置K线数据
     */
    public void resetKLineData() {

        // Does nothing while viewType is 2. Otherwise it resets the four K-line lists in
        // PbGlobalData, resets the view's parameters and redraws it.
        if (viewType != 2) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();

            resetKLineParam();
            if (kLineView != null) {
                kLineView.refreshData();
            }
        }

    }


    public void resetKLineParam() {

        // resetParam(false) is the same call msgHandler makes before each redraw of a new reply.
        if (kLineView != null) {
            kLineView.resetParam(false);
        }
    }

    /**
     * 清除所有数据
     */
    public void clearData() {

        if (dealData != null) {
            dealData.clear();
        }

        if (cjList != null) {
            cjList.clear();
        }

        // The news view gets the emptied list, and a fresh fetch then fills newsCache and newsList
        // again on the handler's thread.
        newsList.clear();
        if (newsView != null) {
            newsView.setNewsList(newsList);
            loadNewsAsync();
            filterNews(0);
        }

        // Reloads the web page only if tab 3 has been opened once, with the same address rule as
        // switchTab(3).
        if (f10WebView != null) {
            String code = stockRecord.ContractID;
            if (code.length() > 4) {
                code = code.substring(0, 4);
            }
            f10WebView.loadUrl(F10_BASE_URL
                    + stockRecord.MarketCode + "/"
                    + code + ".html");
        }

    }

    /**
     * Adds a trend point when the quote's minute is after the last point's, and stops adding once
     * the list has more than 1500 points. A quote in the same minute adds its volume to the last
     * point and replaces its price and time; an earlier minute is ignored. Example: last point at
     * 1031 with volume 100 and a quote at 1031 with currentCJ 20 leaves volume 120.
     */
    public void updateTrendPoint(PbStockRecord stockRecord,
                                 boolean getRealData) {
        if (getRealData) {
            PbTrendRecord trendRecord = new PbTrendRecord();
            trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = stockRecord.HQRecord.currentCJ;
            trendRecord.now = stockRecord.HQRecord.nLastPrice;
            trendRecord.date = stockRecord.HQRecord.nTradeDate;
            trendRecord.average = stockRecord.HQRecord.nAveragePrice;
            int nCount = trendData.size();
            if ((nCount == 0)
                    || (trendRecord.time >= trendData
                    .get(trendData.size() - 1).time)) {
                if (nCount == 0
                        || trendRecord.time > trendData
                        .get(trendData.size() - 1).time) {
                    if (nCount <= 1500) {
                        trendData.add(trendRecord);
                    }
                } else {
                    // 当时间一样时替换成最新的数据
                    PbTrendRecord tmpTrendRecord = trendData
                            .get(trendData.size() - 1);
                    tmpTrendRecord.volume += trendRecord.volume;
                    tmpTrendRecord.time = trendRecord.time;
                    tmpTrendRecord.now = trendRecord.now;
                }
            }
        }
    }

    /**
     * Appends a tick when the quote is not older than the last tick and either total volume grew
     * or the price moved. The tick's volume is the rise in total volume, so a price-only change
     * gives 0. The first tick is added only when the day's volume is not 0, with currentCJ as its
     * volume. Example: last total 5000 and a new total 5030 give a tick of 30.
     */
    public void updateDealPoint(PbStockRecord stockRecord,
                                boolean getRealData) {
        if (getRealData) {
            PbDealRecord dealRecord = new PbDealRecord();
            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            dealRecord.now = stockRecord.HQRecord.nLastPrice;
            dealRecord.totalVolume = stockRecord.HQRecord.volume;
            dealRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            dealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

            if (dealData.size() == 0) {
                if (stockRecord.HQRecord.volume != 0) {
                    dealRecord.volume = stockRecord.HQRecord.currentCJ;
                    dealData.add(dealRecord);
                }
            } else if ((dealRecord.time >= dealData.get(dealData
                    .size() - 1).time)
                    && ((dealRecord.totalVolume > dealData
                    .get(dealData.size() - 1).totalVolume) || (dealRecord.now != dealData
                    .get(dealData.size() - 1).now))) {
                dealRecord.volume = dealRecord.totalVolume
                        - dealData.get(dealData.size() - 1).totalVolume;
                dealData.add(dealRecord);
            }
        }
    }

    /**
     * Fetches the news on a worker thread, then fills newsCache and newsList on the UI thread and
     * posts MSG_NEWS_UPDATE so the list is shown.
     */
    private void loadNewsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetched is filled on the worker thread and only handed over inside the posted
                // runnable, so newsCache and newsList change only on the handler's thread.
                final List<PbNews> fetched = new ArrayList<PbNews>();
                PbHttpUtil.getNewsList(
                        stockRecord.HQRecord.ContractID,
                        stockRecord.HQRecord.MarketID, fetched);

                msgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        newsCache.clear();
                        newsCache.addAll(fetched);
                        newsList.clear();
                        for (int i = 0; i < newsCache.size(); i++) {
                            newsList.add(newsCache.get(i));
                        }
                        msgHandler.sendEmptyMessage(MSG_NEWS_UPDATE);
                    }
                });
            }
        }).start();
    }

    private void fetchNewsOnline() {
        newsList.clear();
        String code = stockRecord.HQRecord.ContractID;
        if (!TextUtils.isEmpty(code)) {
            if (code.length() > 4) {
            }
            String url = String
                    .format("http://203.0.113.22/HDNews2/Web/Hd_LatestNewsList.aspx?type=gg&market=%d&code=%s&doc=json",
                            code);
            PbAsyncHttpClient client = new PbAsyncHttpClient();
            client.get(url, new PbAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (content != null && !content.isEmpty()) {
                        try {
                            JSONObject base = (JSONObject) JSONValue.parse(content);
                            JSONArray array = (JSONArray) base.get("Indexes");
                            for (Object item : array) {
                                JSONObject object = (JSONObject) item;
                                PbNews news = new PbNews();
                                news.setPubTime(String.valueOf(object
                                        .get("Pubtime")));
                                news.setTitle(String.valueOf(object.get("Title")));
                                news.setNewsId(String.valueOf(object.get("ID")));
                                newsList.add(news);
                            }
                            msgHandler.sendEmptyMessage(MSG_NEWS_UPDATE);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    private int newsFilter = 0;

    /**
     * Rebuilds newsList from newsCache only when the filter changes: 0 keeps items of type 1, 1
     * keeps items of type 2, and other values keep nothing. It then asks the handler to redraw the
     * news.
     */
    private void filterNews(int type) {
        if (newsFilter != type) {
            newsFilter = type;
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
            msgHandler.sendEmptyMessage(MSG_NEWS_UPDATE);
        }
    }

    /**
     * A false from preHandleMessage drops the message. Case -1 redraws news, 1000 carries replies
     * matched against requestNos, 1002 carries quote updates and trade pop-ups, and 1004 carries
     * module status.
     */
    PbHandler msgHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }

            switch (msg.what) {
                case -1: // 刷新新闻
                    if (subPageType == 2) {
                        newsView.setNewsList(newsList);
                    }
                    // falls through to the query-result handling
                case 1000: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        bundle.getInt("reservId");
                        int r = bundle.getInt("requestNO");
                        int funcNo = bundle.getInt("functionNO");
                        Long errorCode = bundle.getLong("errorCode");
                        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                        // Trend reply: stored as trendData for drawing and as todayTrend for the
                        // minute builders. todayTrend's record 1 is replaced by a copy merged with
                        // record 0, taking open from record 0, the wider high and low, and summed
                        // volume and amount, so builders that start at index 1 still count the
                        // first minute. trendData keeps the original record.
                        if (requestNos[0] == r
                                && funcNo == 11) {
                            ArrayList<PbTrendRecord> trendData1 = PbHQDataManager
                                    .getInstance().parseHQTrendData(jData, stockRecord);
                            if (trendData1 != null) {
                                trendData.clear();
                                trendData.addAll(trendData1);
                                todayTrend.clear();
                                todayTrend.addAll(trendData1);
                                if (todayTrend.size() > 1) {
                                    PbTrendRecord trend1 = todayTrend.get(0);
                                    PbTrendRecord trend2 = new PbTrendRecord();
                                    trend2.Copy(todayTrend.get(1));
                                    todayTrend.set(1, trend2);
                                    trend2.open = trend1.open;
                                    trend2.high = Math.max(trend1.high,
                                            trend2.high);
                                    trend2.low = Math.min(trend1.low,
                                            trend2.low);
                                    trend2.volume = (long) (trend1.volume
                                            + trend2.volume);
                                    trend2.amount = (long) (trend1.amount
                                            + trend2.amount);
                                }
                            }

                            // For the five-day chart, today is stored as the first entry.
                            // requestFiveDayTrend(1) then starts the chain that loads earlier days
                            // one reply at a time.
                            if (viewType == 2) {
                                trendView.refreshDefault();
                            } else if (viewType == 20) {
                                fiveDayTrend.clear();

                                ArrayList<PbTrendRecord> todayRecord = new ArrayList<PbTrendRecord>(
                                        trendData.size());
                                todayRecord.addAll(trendData);
                                fiveDayTrend.add(todayRecord);

                                requestFiveDayTrend(fiveDayTrend.size());
                                trendView.refreshDefault();
                            } else { //K线
                                // Trend reply in a minute chart: today's bars are built from
                                // todayTrend and FLAG_RESULT is set. Direct types (6, 8, 11)
                                // append to kLineDay; composed types group today into n minutes
                                // and merge that with aggregated history in kLineMinute.
                                if (viewType == 6) {
                                    appendMinuteKLines();
                                    flags = flags | FLAG_RESULT;
                                } else if (viewType == 8) {
                                    appendFiveMinuteKLines();
                                    flags = flags | FLAG_RESULT;
                                } else if (viewType == 11) {
                                    appendHourKLines();
                                    flags = flags | FLAG_RESULT;
                                } else if (viewType == 7) {
                                    compressKLines(3);
                                    aggregateKLines(8);
                                    flags = flags | FLAG_RESULT;
                                } else if (viewType == 9) {
                                    compressKLines(15);
                                    aggregateKLines(6);
                                    flags = flags | FLAG_RESULT;
                                } else if (viewType == 10) {
                                    compressKLines(30);
                                    aggregateKLines(9);
                                    flags = flags | FLAG_RESULT;
                                } else if (viewType == 12) {
                                    compressKLines(120);
                                    aggregateKLines(11);
                                    flags = flags | FLAG_RESULT;
                                } else if (viewType == 13) {
                                    compressKLines(240);
                                    aggregateKLines(10);
                                    flags = flags | FLAG_RESULT;
                                }

                                if (kLineView != null) {
                                    kLineView.resetParam(false);
                                    kLineView.setStockRecord(stockRecord);
                                    kLineView.refreshData();
                                }
                            }

                        } else if (requestNos[4] == r) {
                            // The reply replaces rankData only when it parses; lzCCView is given
                            // the parsed list directly.
                            ArrayList<PbTopRankData> rankDataBack = parseRankData(jData);

                            if (rankDataBack != null) {
                                rankData.clear();
                                rankData.addAll(rankDataBack);
                            }

                            lzCCView.setData(rankDataBack);
                        } else if (requestNos[6] == r) {
                            // Shares rankData with the first rank list, so whichever reply came
                            // last fills it. ldCCView is made on demand because switchTab(5) may
                            // never have run.
                            ArrayList<PbTopRankData> rankDataBack = parseRankData(jData);

                            if (rankDataBack != null) {
                                rankData.clear();
                                rankData.addAll(rankDataBack);
                            }
                            if (ldCCView == null) {
                                ldCCView = new PbLdCCView(activity);
                            }
                            ldCCView.setData(rankDataBack);
                        } else if (requestNos[5] == r
                                && funcNo == 11) {
                            // Ignored outside the five-day chart. A reply that does not parse
                            // still adds an empty day, which ends the chain in
                            // requestFiveDayTrend. At most five lists are kept: today plus four
                            // requested days.
                            if (viewType == 20) {
                                ArrayList<PbTrendRecord> fiveDayRecord = PbHQDataManager
                                        .getInstance().parseHQTrendData(jData, stockRecord);
                                if (fiveDayRecord == null) {
                                    fiveDayRecord = new ArrayList<PbTrendRecord>();
                                }
                                fiveDayTrend.add(fiveDayRecord);
                                if (fiveDayTrend.size() < 5) {
                                    requestFiveDayTrend(fiveDayTrend
                                            .size());
                                }
                                trendView.refreshDefault();
                            }
                        } else if (requestNos[2] == r
                                && funcNo == 13) {

                            // History replies are ignored while the intraday chart is shown.
                            if (viewType == 2) {
                                return;
                            }

                            ArrayList<PbKLineRecord> result = PbHQDataManager.getInstance()
                                    .parseHQKLineData(jData);
                            // kLineDay is refilled first for every chart kind; week and month
                            // replies are also copied to their own lists below.
                            if (result != null) {
                                kLineDay.clear();
                                kLineDay.addAll(result);
                            }
                            flags = flags | FLAG_DATA;
                            // Minute charts need today's trend next, so it is requested only once
                            // history is stored; day, week and month add the current quote to
                            // their last bar instead.
                            if (viewType == 6) {
                                requestTrend();
                            } else if (viewType == 8) {
                                requestTrend();
                            } else if (viewType == 11) {
                                requestTrend();
                            } else if (viewType == 3) {
                                updateDayKLine(stockRecord, true, kLineDay);
                            } else if (viewType == 4) {
                                if (result != null) {
                                    kLineWeek.clear();
                                    kLineWeek.addAll(result);
                                }

                                updateWeekKLine(stockRecord, true, kLineWeek);
                            } else if (viewType == 5) {

                                if (result != null) {
                                    kLineMonth.clear();
                                    kLineMonth.addAll(result);
                                }

                                updateMonthKLine(stockRecord, true,
                                        kLineMonth);
                            } else if (viewType == 7
                                    || viewType == 9
                                    || viewType == 10
                                    || viewType == 12
                                    || viewType == 13) {
                                requestTrend();
                            }

                            // Minute charts redraw here only when both readiness bits are set;
                            // day, week and month redraw at once.
                            if (((flags & FLAG_READY) == FLAG_READY)
                                    || viewType == 3
                                    || viewType == 4
                                    || viewType == 5) {

                                if (kLineView != null) {
                                    kLineView.resetParam(false);
                                    kLineView.setStockRecord(stockRecord);
                                    kLineView.refreshData();
                                }

                            }


                        } else if (requestNos[3] == r
                                && funcNo == 12) {

                            // Tick reply refills dealData. The deal list is rebuilt only while the
                            // view in subFlipper is the detail view (subPageType 0).
                            ArrayList<PbDealRecord> dealRecords = PbHQDataManager
                                    .getInstance().parseHQDetailData(jData);

                            if (dealRecords != null) {
                                dealData.clear();
                                dealData.addAll(dealRecords);
                            }

                            if (viewType == 2) {
                                trendView.refreshDefault();
                            }

                            if (subPageType == 0) {
                                ArrayList<PbCJListData> cjList1 = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealData,
                                        dealFilterCount);
                                if (cjList1 != null) {
                                    cjList.clear();
                                    cjList.addAll(cjList1);
                                }
                                mxView.setData(cjList);
                            }
                        } else if (requestNos[7] == r
                                && funcNo == 13) {
                            // Older bars from requestMoreKLine. Loading is re-armed, so a further
                            // drag at the start asks for still older bars; a late reply after
                            // switching to a trend chart is dropped.
                            canLoadMore = true;
                            if (viewType != 2 && viewType != 20 && kLineView != null) {
                                insertHistoryKLines(PbHQDataManager.getInstance().parseHQKLineData(jData));
                                kLineView.refreshData();
                                kLineView.mAtDataStart = false;
                            }
                        }

                        // 追加请求状态判断
                        if (funcNo == PbJYDataManager.FUNC_WT && PbQuickTradeManager.getInstance().hasRequest(r)) {
                            // Order replies sent through quick trade. The request item is removed,
                            // so a reply is handled once. A negative error code shows field 2 in a
                            // dialog; otherwise field 65 of the first data row is shown as the
                            // entrust number and an automatic cancel is scheduled for it.
                            PbRequestItem item = PbQuickTradeManager.getInstance().removeRequestItem(r);
                            if (item != null) {
                                String loginType = item.mLoginType;
                                if (errorCode < 0L) {
                                    String errorStr = jData.getAsString("2");

                                    PbAlertDialog alertDialog = new PbAlertDialog(
                                            activity);
                                    alertDialog.build().setTitle("委托")
                                            .setMessage(errorStr)
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }).show();
                                } else {
                                    String entrustNo = "";
                                    JSONArray data1 = (JSONArray) jData.get("data");
                                    if (data1 != null && data1.size() > 0) {
                                        JSONObject jdata = (JSONObject) data1.get(0);
                                        if (jdata != null) {
                                            entrustNo = jdata.getAsString("65");
                                        }
                                    }
                                    String msgText = String.format("委托编号：%s", entrustNo);
                                    Toast.makeText(activity, msgText, Toast.LENGTH_SHORT).show();

                                    PbEntrustNum num = new PbEntrustNum();
                                    num.entrustNo = entrustNo;
                                    num.time = 0;
                                    num.contractCode = loginType;
                                    PbAutoCancelTransactionManager.getInstance().setRequestParams(pageId, pageId)
                                            .scheduleCancel(num);
                                }
                            }
                        }
                    }
                    break;
                }
                // 56005 closes the wait dialog, hands the reply to the activity's pop-up handling
                // and stops. 56006 only closes the wait dialog before the normal path. The normal
                // path reads the contract's quote into a new record and, when that succeeds,
                // updates the page from it.
                case 1002: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        int funcNo = data.getInt("functionNO");
                        int reservId = data.getInt("reservId");
                        if (funcNo == 56005) {
                            PbQuickTradeManager.getInstance().dismissWaitDialog();
                            JSONObject object = (JSONObject) data.get("jData");
                            ((PbBaseActivity) activity).processPopWindow(object, reservId);
                            return;
                        }
                        if (funcNo == 56006) {
                            PbQuickTradeManager.getInstance().dismissWaitDialog();
                        }
                        PbStockRecord record = new PbStockRecord();
                        if (PbHQDataManager.getInstance().getHQData_Other()
                                .getData(record, stockRecord.MarketID, stockRecord.ContractID, false)) {
                            // From here stockRecord is this new record, not the copy made by
                            // setStockRecord.
                            stockRecord = record;
                            refreshHeader();
                            if (stockListener != null) {
                                stockListener.updateStockData(stockRecord);
                            }
                            // Ticks are updated for every chart kind, so the deal list stays
                            // current while a K-line chart is shown.
                            updateDealPoint(record, true);
                            if (viewType == 2) {
                                updateTrendPoint(record, true);
                                if (trendView != null) {
                                    trendView.setStockData(stockRecord, null);
                                    trendView.refreshDefault();
                                }
                            } else if (viewType == 20) {
                                // Five-day: today's list at index 0 is replaced with a fresh copy
                                // of trendData, so the update shows on the first day.
                                updateTrendPoint(record, true);
                                if (trendView != null) {
                                    if (fiveDayTrend != null && fiveDayTrend.size() > 0) {
                                        ArrayList<PbTrendRecord> todayRecord = new ArrayList<PbTrendRecord>(
                                                trendData.size());
                                        todayRecord.addAll(trendData);
                                        fiveDayTrend.remove(0);
                                        fiveDayTrend.add(0, todayRecord);
                                    }
                                    trendView.setStockData(stockRecord, null);
                                    trendView.refreshDefault();
                                }
                            } else {
                                boolean needRefresh;
                                if (viewType == 3) {
                                    updateDayKLine(stockRecord, true, kLineDay);
                                    needRefresh = true;
                                } else if (viewType == 4) {
                                    updateWeekKLine(stockRecord, true, kLineWeek);
                                    needRefresh = true;
                                } else if (viewType == 5) {
                                    updateMonthKLine(stockRecord, true, kLineMonth);
                                    needRefresh = true;
                                } else if (viewType == 7 || viewType == 9 || viewType == 10
                                        || viewType == 12 || viewType == 13) {
                                    // Minute charts apply the quote only when flags equals
                                    // FLAG_READY; composed types update kLineMinute, the direct
                                    // ones kLineDay. The view is still given the new record either
                                    // way, but redraws only when a bar changed.
                                    if (flags == FLAG_READY) {
                                        updateMinuteBarsA(stockRecord, true, kLineMinute);
                                        needRefresh = true;
                                    } else {
                                        needRefresh = false;
                                    }
                                } else if (viewType == 6 || viewType == 8 || viewType == 11) {
                                    if (flags == FLAG_READY) {
                                        updateMinuteBarsB(stockRecord, true, kLineDay);
                                        needRefresh = true;
                                    } else {
                                        needRefresh = false;
                                    }
                                } else {
                                    needRefresh = true;
                                }
                                if (kLineView != null) {
                                    kLineView.setStockRecord(stockRecord);
                                    if (needRefresh) {
                                        kLineView.refreshData();
                                    }
                                }
                            }
                            // The deal list is rebuilt only with at least two ticks; with fewer
                            // the previous cjList is shown again.
                            if (subPageType == 0) {
                                if (dealData.size() > 1) {
                                    ArrayList<PbCJListData> cjList1 = PbHQDataManager.getInstance()
                                            .getFilterDealList(stockRecord, dealData, dealFilterCount);
                                    if (cjList1 != null) {
                                        cjList.clear();
                                        cjList.addAll(cjList1);
                                    }
                                }
                                mxView.setData(cjList);
                            }
                            // The second rank list is requested again on every quote update while
                            // its view is shown, and the current rankData is shown until the reply
                            // arrives.
                            if (subPageType == 5) {
                                requestRankLdCC();
                                ldCCView.setData(rankData);
                            }
                        }
                    }
                    break;
                }
                case 1004: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        // When module 90000 reports status 20, the current chart's requests are
                        // sent again and the subscription renewed, as initData does without the
                        // button updates.
                        int moduleId = data.getInt("moduleId");
                        int status = data.getInt("status");
                        if (moduleId == 90000 && status == 20) {
                            switch (viewType) {
                                case 2:
                                    requestTrend();
                                    requestRankList();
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
                                    requestRankList();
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
     * The activity must implement PbOnStockDetailFragmentListener; otherwise attaching throws with
     * a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            stockListener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Reloads every time the fragment is shown again; onResume covers the case where it resumes
     * already visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    private GestureDetector gestureDetector;

    /**
     * Does the gesture work for the chart. onTouch sets touchMode from the raw events and then
     * feeds each event to this listener through gestureDetector.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long-press mode sends later ACTION_MOVE events to handleKLineMove, and the matching
            // up hides the K-line popup.
            touchMode = TOUCH_LONG_PRESS;
            handleHold(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on a K-line chart is passed to the view's dispatchLongPress; taps on trend
            // charts do nothing.
            if ((viewType != 2) && (viewType != 20)) {
                kLineView.dispatchLongPress(e);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Only drags that are more horizontal than vertical move the chart, and the parent is
            // told not to intercept them, so the page does not scroll at the same time.
            if (touchMode == TOUCH_SCROLL) {
                if ((viewType != 2) && kLineView != null && Math.abs(distanceX) > Math.abs(distanceY)) {
                    kLineView.requestDisallowInterceptTouchEvent(true);
                    // canLoadMore allows one older-bars request at a time. It is set back by the
                    // reply, or inside requestMoreKLine when the call throws.
                    if (kLineView.mAtDataStart && canLoadMore) {
                        canLoadMore = false;
                        requestMoreKLine();
                    }
                    kLineView.dispatchScroll(e2.getY(), distanceX, distanceY);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap opens the landscape page for any chart kind.
            openLandscape();
            return super.onDoubleTap(e);
        }
    }

    /**
     * Tracks pinch and long-press state from raw events, then always hands the event to
     * gestureDetector and returns its result. Pinch scaling and long-press dragging are handled
     * here because the detector reports neither.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No scroll mode is set on the intraday chart, so drags there do not reach the
                // K-line view.
                if (viewType != 2) {
                    touchMode = TOUCH_SCROLL;
                }
                if (touchPointA == null) {
                    touchPointA = new PointF();
                }
                touchPointA.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_LONG_PRESS) {
                    handleHold(event, false);
                }
                // -1 is the idle value; an up in long-press mode first hides the K-line popup.
                touchMode = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch except on the intraday chart or during a long
                // press; startSpan is the finger distance at that moment.
                if (viewType == 2 || touchMode == TOUCH_LONG_PRESS) {
                    break;
                }
                touchMode = TOUCH_PINCH;
                touchPointA.set(event.getX(0), event.getY(0));
                if (touchPointB == null) {
                    touchPointB = new PointF();
                }
                touchPointB.set(event.getX(1), event.getY(1));
                startSpan = distance(touchPointA, touchPointB);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch; one-finger moves then do nothing until a new
                // down.
                if (touchMode == TOUCH_PINCH) {
                    if (kLineView != null) {
                        kLineView.dispatchScaleEnd();
                    }
                    touchMode = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_PINCH) {
                    handleKLinePinch(event);
                } else if (touchMode == TOUCH_LONG_PRESS) {
                    handleKLineMove(event);
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Pinch distances in pixels. handleKLinePinch passes the change since the pinch began, not
     * since the last move.
     */
    private float startSpan, curSpan;
    private PointF touchPointA, touchPointB;

    /**
     * Example: fingers that started 200 px apart and are now 260 apart give dispatchScale(60);
     * moving back to 180 gives -20.
     */
    private void handleKLinePinch(MotionEvent event) {
        if (kLineView != null) {
            kLineView.requestDisallowInterceptTouchEvent(true);
            touchPointA.set(event.getX(0), event.getY(0));
            touchPointB.set(event.getX(1), event.getY(1));
            curSpan = distance(touchPointA, touchPointB);
            kLineView.dispatchScale(curSpan - startSpan);
        }

    }

    /**
     * After a dialog closes, makes this page the top page again and registers msgHandler with its
     * listener, so replies and quote updates keep reaching this fragment.
     */
    @Override
    public void onDismiss(DialogInterface dlg) {
        pageId = 801306;
        handler = msgHandler;
        PbUIManager.getInstance().registerTop(pageId);
        PbUIListener listener = PbUIManager.getInstance().getUIListener(pageId);
        if (listener != null) {
            listener.regHandler(handler);
        }
    }

    /**
     * Straight-line distance between the two points; (0, 0) and (3, 4) give 5.
     */
    private float distance(PointF a, PointF b) {
        return (float) Math.sqrt(Math.pow(a.x - b.x, 2)
                + Math.pow(a.y - b.y, 2));
    }

    /**
     * These listener methods of the fragment itself do nothing; gestureDetector was built with
     * PbGestureListener.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * One listener for both radio groups. Lower tabs: the detail, order-book and web-page tabs
     * switch without swapping a view, while the two rank tabs and news swap theirs in. Chart
     * buttons reset the minute button's label and swap the chart only when the chart view changes:
     * trendView for 2 and 20, kLineView for 3 to 5.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_gg_mingxi:
                switchTab(0, false);
                break;
            case R.id.rb_gg_pankou:
                switchTab(1, false);
                break;
            case R.id.rb_gg_lingzhang:
                switchTab(4, true);
                break;
            case R.id.rb_gg_lingdie:
                switchTab(5, true);
                break;
            case R.id.rb_gg_xinwen:
                switchTab(2, true);
                break;
            case R.id.rb_gg_ziliao:
                switchTab(3, false);
                break;
            case R.id.rb_fenshi:
                rbOneMinute.setText("分钟");
                if (viewType != 20) {
                    switchViewType(2, true);
                } else {
                    switchViewType(2, false);
                }
                break;
            case R.id.rb_fiveday:
                rbOneMinute.setText("分钟");
                if (viewType != 2) {
                    switchViewType(20, true);
                } else {
                    switchViewType(20, false);
                }
                break;
            case R.id.rb_ri_kline:
                rbOneMinute.setText("分钟");
                if (viewType == 2 || viewType == 20) {
                    switchViewType(3, true);
                } else {
                    switchViewType(3, false);
                }
                break;
            case R.id.rb_week_kline:
                rbOneMinute.setText("分钟");
                if (viewType == 2 || viewType == 20) {
                    switchViewType(4, true);
                } else {
                    switchViewType(4, false);
                }
                break;
            case R.id.rb_month_kline:
                rbOneMinute.setText("分钟");
                if (viewType == 2 || viewType == 20) {
                    switchViewType(5, true);
                } else {
                    switchViewType(5, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each case acts only when the tab changes, except the web page, which reloads every time. The
     * case makes its view on demand, hides the web page, shows subFlipper and then asks for its
     * data.
     */
    private void switchTab(int type, boolean swapView) {
        switch (type) {
            case 0:
                if (tabType != type) {
                    tabType = type;
                    if (mxView == null) {
                        mxView = new PbQhMxView(activity, true);
                    }

                    if (swapView) {
                        swapSubView(type, mxView);
                    }

                    if ((f10WebView != null) && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!subFlipper.isShown()) {
                        subFlipper.setVisibility(View.VISIBLE);
                    }
                    requestTick();
                }
                break;
            case 1:
                if (tabType != type) {
                    tabType = type;
                    if (pankouView == null) {
                        pankouView = new PbGgPanKouView(activity, true);
                    }
                    if ((f10WebView != null) && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!subFlipper.isShown()) {
                        subFlipper.setVisibility(View.VISIBLE);
                    }

                    requestTick();
                    pankouView.setData(stockRecord, null, null);
                }
                break;
            case 2:
                if (tabType != type) {
                    tabType = type;
                    if (newsView == null) {
                        newsView = new PbQhDetailNewsView(activity);
                        newsView.setOnClick(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent = new Intent();
                                intent.putExtra("news_id",
                                        newsList.get(position).newsId);
                                intent.putExtra("typeid",
                                        newsList.get(position).type);
                                String quoteCode = stockRecord.ContractID;
                                short quoteMarket = stockRecord.MarketID;
                                intent.putExtra("news_code", quoteCode);
                                intent.putExtra("news_market", quoteMarket);
                                intent.setClass(activity, PbNewsDetailActivity.class);
                                startActivity(intent);
                            }

                        });
                    }
                    if (swapView) {
                        swapSubView(type, newsView);
                    }

                    if ((f10WebView != null) && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!subFlipper.isShown()) {
                        subFlipper.setVisibility(View.VISIBLE);
                    }
                    loadNewsAsync();
                    filterNews(0);
                }
                break;
            case 3:
                if (tabType != type) {
                    tabType = type;
                }

                // The web page replaces subFlipper. JavaScript and DOM storage are turned on once,
                // when the WebView is first found. The address uses the market code and at most
                // four characters of the contract code, e.g. code 123456 gives 1234.html.
                subFlipper.setVisibility(View.GONE);
                if (f10WebView == null) {
                    f10WebView = (WebView) contentView
                            .findViewById(R.id.webView_f10);
                    if (f10Client == null) {
                        f10Client = new WebViewCliented();
                    }
                    f10WebView.setWebViewClient(f10Client);
                    f10WebView.setVisibility(View.VISIBLE);
                    WebSettings settings = f10WebView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setDomStorageEnabled(true);
                }
                f10WebView.setVisibility(View.VISIBLE);
                if (subFlipper.isShown()) {
                    subFlipper.setVisibility(View.GONE);
                }
                String code = stockRecord.ContractID;
                if (!TextUtils.isEmpty(code)) {
                    if (code.length() > 4) {
                        code = code.substring(0, 4);
                    }
                    f10WebView.loadUrl(F10_BASE_URL
                            + stockRecord.MarketCode + "/" + code
                            + ".html");
                }
                break;
            case 4:
                if (tabType != type) {
                    tabType = type;
                    if (lzCCView == null) {
                        lzCCView = new PbLzCCView(activity);
                    }
                    if (swapView) {
                        swapSubView(type, lzCCView);
                    }
                    if ((f10WebView != null) && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!subFlipper.isShown()) {
                        subFlipper.setVisibility(View.VISIBLE);
                    }
                    // requestRankList sends nothing for codes outside its four; the current
                    // rankData is shown meanwhile.
                    requestRankList();
                    lzCCView.setData(rankData);
                }
                break;
            case 5:
                if (tabType != type) {
                    tabType = type;
                    if (ldCCView == null) {
                        ldCCView = new PbLdCCView(activity);
                    }
                    if (swapView) {
                        swapSubView(type, ldCCView);
                    }
                    if ((f10WebView != null) && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!subFlipper.isShown()) {
                        subFlipper.setVisibility(View.VISIBLE);
                    }
                    requestRankLdCC();
                    ldCCView.setData(rankData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same replace-and-remove steps as swapTrendView, recording subPageType; nothing happens when
     * the type is already shown.
     */
    private void swapSubView(int type, View v) {
        if (type != subPageType) {
            subFlipper.addView(v);
            subPageType = type;
            subFlipper.showNext();
            subFlipper.removeViewAt(0);
        }
    }

    /**
     * Loads 200 more bars older than the view's first bar. For period types 1–3 (day, week, month)
     * only its date is sent; minute periods also send its time. The reply slot is requestNos[7].
     */
    private void requestMoreKLine() {
        // Nothing is sent while the view has no first bar.
        PbKLineRecord kLine = kLineView.getFirstKLine();
        if (kLine != null) {
            PbJSONObject jsonObjReq = new PbJSONObject();
            int period = kLineView.getKLinePeriod();
            jsonObjReq.put("5", "0", false);
            jsonObjReq.put("6", "0", false);
            if (period != 1 && period != 2 && period != 3) {
                jsonObjReq.put("7",
                        PbSTD.IntToString(kLine.date), false);
                jsonObjReq.put("8",
                        PbSTD.IntToString(kLine.time), false);
            } else {
                jsonObjReq.put("7",
                        PbSTD.IntToString(kLine.date), false);
            }
            jsonObjReq.put("9",
                    PbSTD.IntToString(200), false);
            jsonObjReq.put("10", "0", false);
            String jsonData = jsonObjReq.toJSONString();

            // History type per viewType, the same table initData uses; the day chart and any other
            // type leave 0.
            int hr = 0;

            switch (viewType) {
                case 4:
                    hr = 5;
                    break;
                case 5:
                    hr = 6;
                    break;
                case 6:
                case 7:
                    hr = 1;
                    break;
                case 8:
                case 9:
                case 10:
                    hr = 2;
                    break;
                case 11:
                case 12:
                case 13:
                    hr = 3;
                    break;
                default:
                    break;
            }

            try {
                if (hqModule.mModuleObj != null) {
                    requestNos[7] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(pageFunc,
                            pageSub, stockRecord.MarketID, stockRecord.ContractID, hr, jsonData);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                canLoadMore = true;
            }

        }
    }

    /**
     * Starts true so the first drag to the start of the data may load older bars.
     */
    private boolean canLoadMore = true;

    /**
     * Puts older bars in front of the shown period's bars, newest first, skipping one equal to
     * the current first bar and stopping at MAX_KLINE_NUM. Composed minute periods group them as
     * their bars are grouped. The view's start moves by the number added, so it keeps its bars.
     */
    private void insertHistoryKLines(ArrayList<PbKLineRecord> data) {
        // Day charts and the direct minute types (6, 8, 11) go to kLineDay. Composed types are
        // first converted by PbContractDetailUtil to their own period.
        ArrayList<PbKLineRecord> target = kLineDay;
        if (viewType == 4) {
            target = kLineWeek;
        } else if (viewType == 5) {
            target = kLineMonth;
        } else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12 || viewType == 13) {
            data = PbContractDetailUtil.convertKLineByViewType(data, viewType, stockRecord);
            target = kLineMinute;
        }
        if (data == null) {
            return;
        }
        int added = 0;
        // Walks data from newest to oldest, inserting at index 0, so the list stays oldest first.
        // Example: target [d3, d4] and data [d1, d2, d3] skip d3, insert d2 then d1, giving [d1,
        // d2, d3, d4] and added 2.
        for (int i = data.size() - 1; i >= 0 && target.size() < MAX_KLINE_NUM; i--) {
            if (target.size() > 0 && data.get(i).date == target.get(0).date
                    && data.get(i).time == target.get(0).time) {
                continue;
            }
            target.add(0, data.get(i));
            added++;
        }
        kLineView.setStartIndexAdd(added);
    }

    /**
     * On a K-line chart a long press starts the view's touch display and the matching up hides its
     * popup; trend charts ignore both.
     */
    private void handleHold(MotionEvent e, boolean active) {
        if ((viewType != 2) && (viewType != 20)) {
            if (active) {
                kLineView.dispatchTouch(e);
            } else {
                kLineView.hidePopup(true);
            }
        }
    }

    /**
     * Moves during a long press are passed to the K-line view, and the parent is told not to
     * intercept them.
     */
    public void handleKLineMove(MotionEvent event) {
        if ((viewType != 2) && (viewType != 20) && kLineView != null) {
            kLineView.requestDisallowInterceptTouchEvent(true);
            kLineView.dispatchMove(event);
        }
    }

    // 横屏页面返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The landscape page reports its last chart kind. Nothing changes when it matches
            // viewType, and only result code 1 for request code 1 switches the chart.
            int type = data.getIntExtra("viewtype", 0);
            if (type == viewType) {
                return;
            }
            if ((requestCode == 1) && (resultCode == 1)) {
                // 对应fragment内的被选中radioButton按钮事件
                selectRadioForType(type);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checking a radio fires onCheckedChanged, which switches the trend, day, week and month
     * charts. The minute button has no case there, so types 6 to 13 are switched explicitly
     * afterwards, swapping the view only when coming from a trend chart. Unknown types check the
     * intraday button.
     */
    private void selectRadioForType(int type) {
        switch (type) {
            case 2:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_fenshi))
                        .setChecked(true);
                break;
            case 3:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_ri_kline))
                        .setChecked(true);
                break;
            case 4:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_week_kline))
                        .setChecked(true);
                break;
            case 5:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_month_kline))
                        .setChecked(true);
                break;
            case 6:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                // The label index is type - 6, the reverse of minuteValues.
                rbOneMinute.setText(minuteLabels[0]);
                break;
            case 7:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                rbOneMinute.setText(minuteLabels[1]);
                break;
            case 8:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                rbOneMinute.setText(minuteLabels[2]);
                break;
            case 9:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                rbOneMinute.setText(minuteLabels[3]);
                break;
            case 10:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                rbOneMinute.setText(minuteLabels[4]);
                break;
            case 11:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                rbOneMinute.setText(minuteLabels[5]);
                break;
            case 12:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                rbOneMinute.setText(minuteLabels[6]);
                break;
            case 13:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                rbOneMinute.setText(minuteLabels[7]);
                break;
            case 20:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_fiveday))
                        .setChecked(true);
                break;
            default:
                ((RadioButton) klineRadioGroup.findViewById(R.id.rb_fenshi))
                        .setChecked(true);
                break;
        }
        if (type >= 6 && type <= 13) {
            switchViewType(type, viewType == 2 || viewType == 20);
        }

    }

    /**
     * One entry: id 100 with the delete label and icon. This single-delete configuration makes the
     * self-stock button delete directly and leaves bottomMenu unbuilt in initBottomViews.
     */
    private static final String[] BOTTOM_MENU_LABELS = {"删自选"};
    private static final int[] BOTTOM_MENU_IDS = {100};
    private static final int[] BOTTOM_MENU_ICONS = {R.drawable.pb_detail_button_delete_btn};

    /**
     * Keeps link navigation inside the web-page view; returning false lets that WebView go on
     * loading the URL itself.
     */
    private class WebViewCliented extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

    }
}
