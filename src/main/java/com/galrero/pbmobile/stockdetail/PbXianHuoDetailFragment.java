/*
 * Drives a detail screen for one contract: a price header, a chart flipper that shows either an
 * intraday trend chart (view modes 2 and 20) or one shared K-line chart (modes 3 to 13), and a
 * bottom flipper holding ticks, order book, news or an F10 web page. Every data request goes
 * through the module object queried as PbModuleHQ, and its request number is stored in requestIds.
 * Replies and quote pushes all arrive in handler10, which matches them against those numbers and
 * function numbers and then uses viewMode to pick the array to update and the view to redraw.
 * Minute K-lines are assembled from history bars plus bars built from today's trend reply, and
 * loadFlags holds back live minute-bar updates until both have arrived. Touches on the chart frame
 * are routed through touchState into pinch zoom, horizontal panning and a long-press crosshair,
 * and any of these can trigger a request for older bars.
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
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbXhPanKouView;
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

/*
 * 类说明：现货详情界面fragment
 * */
public class PbXianHuoDetailFragment extends PbBaseFragment implements DialogInterface.OnDismissListener,
        GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
        PbDetailBottomMenuWindow.BottomMenuClickCallback
{
    /**
     * MODE_TWO equals the trend view mode 2 held in viewMode and tested in several switches. The
     * other view modes appear as plain numbers: 3, 4 and 5 for day, week and month K-lines, 6 to
     * 13 for the minute K-lines, and 20 for the five-day trend.
     */
    private static final int MODE_ZERO = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    /**
     * These are the dealMode values set by updateDealMode. updateBottomButtons switches on the
     * literals 0 and 1, so these two fields must keep those values.
     */
    public int MODE_NORMAL = 0;
    public int MODE_SPECIAL = 1;
    private final static String TAG = "PbXianHuoDetailFragment";

    /**
     * These are the bits of loadFlags used by the minute K-line views. FLAG_KLINE (0x01) is set
     * when the history reply arrives. FLAG_TREND_LOADED (0x10) is set once today's trend reply has
     * been turned into bars. FLAG_ALL_LOADED is their union: 0x01 | 0x10 = 0x11.
     */
    private static final int FLAG_TREND_LOADED = 0x01 << 4;
    private static final int FLAG_KLINE = 0x01;
    private static final int FLAG_ALL_LOADED = 0x11;

    /**** 新闻列表刷新消息 ****/
    protected static final int MSG_REFRESH_NEWS = -1;
    /**
     * Prefix of the F10 page address. switchBottomTab and onContractChanged append the market
     * code, a slash, at most four leading characters of the contract id, and ".html".
     */
    public static String f10BaseUrl = "https://info.example/MobileF10/Futures/";

    /**
     * The host activity, cast in onAttach. Each accepted quote push in handler10 is forwarded to
     * it through updateStockData.
     */
    private PbOnStockDetailFragmentListener stockDetailListener;

    /**** 底部更多菜单 ****/
    private static final String[] bottomMenuTitles = { "删自选" };
    /**
     * Parallel to bottomMenuTitles and bottomMenuIcons. Id 100 is the delete action in
     * onMenuItemClick. With this single 删自选 entry, initBottomMenu and initData take the branch
     * where the add button deletes directly, so the popup window is built only when these arrays
     * hold another layout.
     */
    private static final int[] bottomMenuIds =
            { 100 };
    private static final int[] bottomMenuIcons =
            { R.drawable.pb_detail_button_delete_btn };


    /*** 内容 根视图 ***/
    private View rootView;
    /**
     * 请求返回ID
     */
    private int requestIdMain;
    /**
     * Both ids are set to 801402 in initDataArrays. They are passed as the first two arguments of
     * every PbHQService and PbSelfStockManager call made here.
     */
    private int requestIdSub;
    /**
     * Filled by queryModule in initDataArrays. Each request method checks mModuleObj and silently
     * sends nothing when the module object is null.
     */
    private PbModuleObject hqModule;
    private PbModuleObject selfStockModule;
    /**
     * Supplies header and label colours for the current stockRecord. It is created in
     * initDataArrays, which therefore has to run before startPageMonitor and updatePriceViews.
     */
    private PbSystemBarEngine systemBarEngine;

    /**** 内容上部 价格区 ****/
    private View middleTextsLayout;
    /**** 内容上部 价格区 展开部分 ****/
    private View middleExpandLayout;

    /**** 合约行情区域控件 上部Layout ****/
    private TextView nowPriceView;
    private TextView changeView;
    private TextView changePercentView;

    /**
     * Labels of the price header. updatePriceViews sets all their colours from systemBarEngine for
     * the current record, so a skin change needs only another startPageMonitor call.
     */
    private TextView highLabelView;
    private TextView lowLabelView;
    private TextView openLabelView;
    private TextView sellLabelView;
    private TextView buyLabelView;
    private TextView volumeLabelView;
    private TextView holdLabelView;

    /**
     * Value views of the price header. Their texts are rewritten from stockRecord on every
     * accepted quote push through startPageMonitor.
     */
    private TextView highValueView;
    private TextView lowValueView;
    private TextView openValueView;
    private PbAutoScaleTextView sellValueView;
    private PbAutoScaleTextView buyValueView;
    private PbAutoScaleTextView volumeValueView;
    private PbAutoScaleTextView sellVolumeView;
    private PbAutoScaleTextView buyVolumeView;
    private PbAutoScaleTextView holdValueView;

    /**** 合约行情区域控件 下拉Layout ****/
    private PbAutoScaleTextView openInterestView;
    /**
     * Clicking it toggles middleExpandLayout between VISIBLE and GONE in onClick and flips
     * middleCollapsed.
     */
    private ImageView dropdownArrow;
    private TextView innerVolLabelView;
    private TextView outerVolLabelView;
    private TextView totalVolLabelView;
    private TextView curVolLabelView;
    private TextView holdLabelTwoView;
    private TextView openInterestLabelView;
    /**
     * Values of the expanded block. updatePriceViews fills them with the same field ids as some
     * header views, so both places change together.
     */
    private TextView innerVolValueView;
    private TextView outerVolValueView;
    private TextView totalVolValueView;
    private TextView curVolValueView;
    private TextView holdValueTwoView; //持仓
    private TextView openInterestValueView;

    /**
     * Starts false, meaning the expanded block is visible. onClick inverts it each time the arrow
     * is tapped.
     */
    private boolean middleCollapsed = false;

    private RadioButton fenshiRadio;
    private RadioButton fivedayRadio;
    private RadioButton dayKlineRadio;
    private RadioButton weekKlineRadio;
    private RadioButton monthKlineRadio;
    /**
     * The frame that receives chart touches. onTouch on this frame drives pinch zoom, panning and
     * long press for both chart views.
     */
    private FrameLayout trendKlineFrame;
    //分时 K线 内容
    private ViewFlipper trendKlineFlipper;
    //分钟周期K线
    private RadioButton oneMinuteKlineRadio;
    /**
     * Re-created on every tap of the minute radio in showMoreKLinePop. The selection comes back
     * through popWindowCallBack.
     */
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter kLinePopAdapter;

    // 更多菜单弹出框
    private PbDetailBottomMenuWindow bottomMenuWindow;
    /**
     * Built only in initBottomMenu's multi-entry branch. showBottomMenu reuses it when it has to
     * create the popup window lazily.
     */
    private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;
    /**
     * Set to bottomMenuIds.length in initBottomMenu, which runs only when hideflag is not 1. Until
     * then it stays 0, so initData takes its multi-entry branch.
     */
    private int bottomMenuCount;

    /**** 基本数据数组 ****/
    private ArrayList<PbTrendRecord> trendRecords; //分时数据
    /**
     * A private copy of the latest trend reply. Its record 1 absorbs record 0, so every minute-bar
     * builder reads from index 1 onward.
     */
    private ArrayList<PbTrendRecord> trendRecordsToday; //当天分时数据
    /**
     * Index 0 holds today's points. Each reply to requestFiveDayTrend is appended after it until
     * five lists exist.
     */
    private ArrayList<ArrayList<PbTrendRecord>> trendRecordsFive; //五日分时数据
    private ArrayList<PbDealRecord> dealRecords; //成交数据
    /**
     * Also holds the bars of the base minute views 6, 8 and 11. Every history reply lands here
     * first, and mergeMinuteKLines groups these bars for the composed views.
     */
    private ArrayList<PbKLineRecord> klineDayRecords; //日K线数据
    private ArrayList<PbKLineRecord> klineWeekRecords; //周K线数据
    private ArrayList<PbKLineRecord> klineMonthRecords; //月K线数据
    /**
     * Output of mergeMinuteKLines: grouped history followed by today's bars, drawn by views 7, 9,
     * 10, 12 and 13.
     */
    private ArrayList<PbKLineRecord> klineMinRecords; //合成的分钟K线数据
    /**
     * Bars built from today's trend by buildMinuteKLines. mergeMinuteKLines appends them after the
     * grouped history.
     */
    private ArrayList<PbKLineRecord> klineTempRecords; //分钟K线的中间缓存数据
    private PbGlobalData globalData;

    /*** 基本数据类 ***/
    private PbStockRecord stockRecord;

    /**** 分时、k线界面 ****/
    private PbTrendLineView trendLineView; //分时
    private PbKLineView klineView;  //k线

    /**
     * Mirrors PbSelfStockManager membership of the current contract. It decides whether the add
     * button adds the contract or removes it (or opens the menu).
     */
    private boolean isSelfStock;

    private RadioButton bottomDummy;

    private int lastScrollY;
    private View detailRootLayout;
    /**
     * Root height seen by the last layout pass. The layout listener resizes the chart flipper only
     * when this height changes.
     */
    private int lastLayoutHeight;
    private RelativeLayout hintLayout;

    // 手势识别相关
    private GestureDetector gestureDetector;

    /**** 双指缩放相关 *****/
    private PointF touchPointA; // 触屏点A坐标
    private PointF touchPointB; // 触屏点B坐标
    /**
     * handlePinch passes the current distance minus this start distance to klineView. For example,
     * fingers that start 200 px apart and are now 260 px apart give +60.
     */
    private float pinchStartDistance; // 双指初始距离
    private float pinchCurDistance; // 双指当前距离
    /**
     * Values of touchState. ACTION_POINTER_DOWN sets TOUCH_DRAG, and ACTION_MOVE then calls
     * handlePinch. TOUCH_PINCH, set on ACTION_DOWN outside the trend view, lets
     * PbGestureListener.onScroll pan the K-line chart. TOUCH_LONG_PRESS comes from the gesture
     * listener. -1 means no gesture.
     */
    public static final int TOUCH_DRAG = 1;
    public static final int TOUCH_LONG_PRESS = 2;
    public static final int TOUCH_PINCH = 3;
    /**
     * Static, so every instance of this fragment reads and writes the same gesture state.
     */
    public static int touchState;

    // 底部主菜单功能按钮
    private Button buyButton; // 买入/快买
    private Button sellButton; // 卖出/快卖
    private Button addSelfButton; // 添加自选/更多
    private Button tradeButton; // 交易

    // 底部tab项
    private RadioButton pankouRadio; //盘口
    private RadioButton mingxiRadio; //明细
    private RadioButton xinwenRadio; //新闻
    private RadioButton ziliaoRadio; //资料

    /********* 底部明细盘口新闻资料 ***********/
    // 成交明细
    private PbGoldMxView goldMxView;
    // 新闻
    private PbQhDetailNewsView newsView;
    // 盘口
    private PbXhPanKouView panKouView;
    // 成交数据
    private ArrayList<PbCJListData> dealListData;
    // 底部tabs
    private ViewFlipper bottomFlipper;
    /**
     * Items shown by newsView and indexed by click position. requestNews fills it from the network
     * reply, and switchNewsTab refills it from newsList.
     */
    private ArrayList<PbNews> newsItems; // 新闻列表
    /**
     * Source list that switchNewsTab filters by item type into newsItems.
     */
    public List<PbNews> newsList;
    /**
     * This group also holds the 盘口, 明细, 新闻 and 资料 buttons. onCheckedChanged maps them to bottom
     * tabs 1, 0, 2 and 3.
     */
    private RadioGroup newsRadioGroup;
    // 底部tab 0:明细 1:盘口 2:新闻 3:资料
    public int newsMode = 0;

    /**
     * Looked up and configured lazily the first time the 资料 tab opens. It shares screen space with
     * bottomFlipper, and only one of them is visible at a time.
     */
    private WebView f10WebView;
    private WebViewCliented webViewClient;
    //是否显示交易相关按钮
    private boolean showTradeButtons = true;
    //新闻栏
    private View qhxhNewsView;
    /**
     * Scroll offsets from this view decide the hint visibility and the host's compact subtitle in
     * initScrollListener.
     */
    private PbScrollView scrollView;
    private View bottomLayout;
    private RelativeLayout fenshiLayout;
    /****
     * 请求号 0:分时 1:行情订阅 2:K线 3:成交明细 4:向前加载K线 5:五日分时
     ****/
    public int[] requestIds;

    public RadioGroup trendKlineGroup;
    /**
     * Field initialisers run in declaration order, and MODE_NORMAL is declared above, so this
     * starts as 0 until updateDealMode runs.
     */
    public int dealMode = MODE_NORMAL;

    // 分时与K线数据的加载标志位
    private int loadFlags = 0;

    /**
     * Number of today's bars in the current minute view. The live minute updaters compare the
     * current bar index with it to choose between adding bars and updating the last one, and they
     * advance it as they add.
     */
    private int klineCount = 0;
    /**
     * Number of ticks asked for by requestDealData.
     */
    int pageSize = 20; //请求成交明细的条数
    /**
     * pageSize - 1 = 19. This value is passed to getFilterDealList and getGeguDealList when the
     * tick list is rebuilt.
     */
    int dealFilterCount = pageSize - 1;

    /**
     * Popup entries. Position i selects view mode klineTypeCodes[i]; for example, position 3
     * (15分钟) selects view 9, and selectKLineRadio maps back with mode − 6.
     */
    String[] minuteLabels = { "1分钟", "3分钟", "5分钟", "15分钟", "30分钟",
            "60分钟", "120分钟", "240分钟" };
    int[] klineTypeCodes = { 6, 7, 8, 9, 10, 11, 12, 13 };
    /**
     * Current chart mode: 2 trend, 20 five-day trend, 3/4/5 day/week/month K-line, and 6 to 13 the
     * minute K-lines in minuteLabels order. Requests, reply handling, touch routing and live
     * updates all key on it.
     */
    private int viewMode = 2;
    /**
     * Which view bottomFlipper currently holds: 0 ticks, 1 order book, 2 news. Only
     * switchBottomView changes it; the 资料 tab hides the flipper without changing it.
     */
    private int bottomPanelMode = 0;
    /**
     * Current news filter. switchNewsTab compares against it and does nothing when the requested
     * tab is already set.
     */
    private int newsTab_ = 0; //新闻tab类型

    /**
     * Keeps one fragment-owned PbStockRecord, created on first use, and copies the argument into
     * it with copyData. A null argument leaves the previous contents. This must be called before
     * createContentView, which reads stockRecord.MarketID straight away.
     */
    public void setStockRecord(PbStockRecord stockRecord)
    {
        if (this.stockRecord == null)
        {
            this.stockRecord = new PbStockRecord();
        }
        if (stockRecord != null)
        {
            this.stockRecord.copyData(stockRecord);
        }
        // scrollView is still null before createContentView, so a first call only stores the
        // record. Later calls bring a scrolled page back to the top.
        if (scrollView != null && scrollView.getScrollY() != 0)
        {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Refreshes the page whenever it becomes visible. It sets the add-button icon from self-stock
     * membership, re-requests data for the current viewMode, redraws the header, applies trade
     * support, subscribes to quotes, sets the tick filter mode, and chooses whether the trend
     * chart shows its right-hand panel. onResume and onHiddenChanged call it.
     */
    @Override
    public void initData()
    {
        // 判断是否在自选中
        if (bottomMenuCount == 1
                && bottomMenuTitles[0].equals("删自选"))
        {
            // With the single 删自选 entry, a contract already in the list shows the delete icon and
            // any other contract shows the add icon, the same rule initBottomMenu applies.
            if (stockRecord != null)
            {
                if (PbSelfStockManager.getInstance().isStockExist(
                        stockRecord.ContractID, stockRecord.MarketID))
                {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                }
                else
                {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            }
            else
            {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }
        else
        {
            // With a multi-entry menu, a listed contract shows the more icon instead, because the
            // button then opens the popup.
            if (stockRecord != null)
            {
                if (PbSelfStockManager.getInstance().isStockExist(
                        stockRecord.ContractID, stockRecord.MarketID))
                {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                }
                else
                {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            }
            else
            {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }

        // Re-requests data for the mode the page was left in. The same mode-to-type table appears
        // in switchKLineType, requestMoreKLine and the 1004 branch of handler10, so all four must
        // change together.
        switch (viewMode)
        {
            case MODE_TWO:
                // 请求分时数据
                requestTrendData();
                // 请求成交明细
                requestDealData();
                break;
            case 3:
                // 请求日Kline 数据
                requestKLineData(0);
                break;
            case 4:
                // 请求周Kline 数据
                requestKLineData(5);
                break;
            case 5:
                // 请求月Kline 数据
                requestKLineData(6);
                break;
            // Views 6 and 7 share history type 1. View 7 groups that history three bars at a time
            // in mergeMinuteKLines.
            case 6:
            case 7:
                requestKLineData(1);
                break;
            // Views 8, 9 and 10 share type 2, and views 11, 12 and 13 (below) share type 3. The
            // composed views among them group the shared bars later.
            case 8:
            case 9:
            case 10:
                requestKLineData(2);
                break;
            case 11:
            case 12:
            case 13:
                requestKLineData(3);
                break;
            case 20:
                // 请求五日数据
                requestTrendData();
                // 请求成交明细
                requestDealData();
                break;
            default:
                break;
        }
        // Redraws the header, and with it the bottom button texts, from the current record before
        // quotes start arriving.
        startPageMonitor();
        // 快买快卖判断状态
        checkTradeSupport();
        // 订阅行情
        subscribeHQ();

        // stockRecord is dereferenced here without a check, so initData requires setStockRecord to
        // have run.
        updateDealMode(stockRecord.MarketID,stockRecord.GroupFlag);
        //初始化明细
        if (goldMxView == null)
        {
            // openDefaultAccount normally creates goldMxView already. This creates it only when it
            // does not exist yet.
            goldMxView = new PbGoldMxView(
                    activity, true, true, true);
        }

        // MODE_SPECIAL tick lists are filtered and show the filter title. The normal mode turns
        // filtering off.
        if (dealMode == MODE_SPECIAL)
        {
            goldMxView.setFilterMode(true);
            goldMxView.setFilterTitleVisible(true);
        }
        else
        {
            goldMxView.setFilterMode(false);
        }

        /**
         * 判断是否有五档数据
         * */
        if (stockRecord.HQRecord.sellPrice[1]==0) {
            // A zero at sellPrice[1] is treated as no five-level data, so the right panel is reset
            // and the chart shown alone. Otherwise the panel is shown, cleared and sized from the
            // record.
            trendLineView.resetRightPanel();
            trendLineView.refreshRightPanel();
            trendLineView.showChartOnly();
        } else {
            trendLineView.showWithRightPanel();
            trendLineView.clearRightPanel();

            trendLineView.setWuDangNum(stockRecord);
        }
    }

    /**
     * Inflates the layout and wires the page. The order matters: updateDealMode needs stockRecord;
     * initDataArrays must create systemBarEngine, the request slots and the lists before
     * initViews; startPageMonitor needs both.
     */
    @Override
    public View createContentView()
    {
        rootView = View.inflate(activity, R.layout.pb_hq_detail_fragment_xianhuo,
                null);

        pageId = 801402;
        // pageId and handler are base-class fields. handler10 is the handler that receives every
        // reply and push this page processes.
        handler = handler10;
        updateDealMode(stockRecord.MarketID,stockRecord.GroupFlag);
        // 初始化数据
        initDataArrays();
        // 初始化界面
        initViews();
        startPageMonitor();

        return rootView;
    }

    /**
     * 刷新价格区
     */
    protected void startPageMonitor()
    {
        // Without a record, nothing is drawn and the header keeps its layout defaults.
        if (stockRecord != null)
        {
            // 切换内容
            systemBarEngine.updateSystemBarTint(stockRecord,5);
            // 切换背景色
            updatePriceViews();
        }
    }

    /**
     * isHidden() reports a FragmentTransaction hide. A hidden page skips the refresh here, and
     * onHiddenChanged performs it when the page is shown again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!isHidden()) {
            updateDealMode(stockRecord.MarketID,stockRecord.GroupFlag);
            initData();
        }
    }

    /**
     * 方法作用：订阅行情数据
     */
    private void subscribeHQ()
    {
        // Builds one JSON entry holding the market id under "2" and the contract id under "3",
        // nests the list's text under "1", and subscribes with it. The returned request number
        // goes to requestIds[1].
        if (stockRecord != null)
        {
            PbJSONArray contractCodeList = new PbJSONArray();
            PbJSONObject contractCode = new PbJSONObject();
            contractCode.put("2",
                    PbSTD.IntToString(stockRecord.MarketID),
                    false);
            contractCode.put("3", stockRecord.ContractID, false);
            contractCodeList.add(contractCode.getString());
            PbJSONObject jstockData = new PbJSONObject();
            jstockData.put("1", contractCodeList.getString(), true);
            String stockData = jstockData.toJSONString();


            // Without the module object, no subscription is made and requestIds[1] keeps its old
            // value.
            if (hqModule.mModuleObj != null)
            {
                requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(
                        requestIdMain, requestIdSub, 0,stockData);
            }

        }
    }

    /**
     * Per-page setup. It sets fixed request ids, looks up the two modules, takes the trend, K-line
     * and tick arrays from PbGlobalData and clears them, and resets viewMode to the trend view. It
     * also creates the header colour engine, the private lists and the gesture detector.
     */
    private void initDataArrays()
    {
        requestIdMain = 801402;
        requestIdSub = 801402;

        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);

        globalData = PbGlobalData.getInstance();
        // Six slots, indexed as listed at the field: 0 trend, 1 subscribe, 2 K-line, 3 ticks, 4
        // older K-lines, 5 five-day trend. They start at 0.
        requestIds = new int[6];
        trendRecords = globalData.getTrendDataArray();
        trendRecordsFive = globalData.getTrendDataArrayFive();
        klineDayRecords = globalData.getKLineDataArray();
        klineWeekRecords = globalData.getKLineWeekArray();
        klineMonthRecords = globalData.getKLineMonthArray();
        klineMinRecords = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        // klineTempRecords and trendRecordsToday are plain lists owned by this fragment, unlike
        // the arrays obtained from PbGlobalData above.
        klineTempRecords = new ArrayList<PbKLineRecord>();
        isSelfStock = false;
        viewMode = 2;
        trendRecordsToday = new ArrayList<PbTrendRecord>();
        dealRecords.clear();
        trendRecordsFive.clear();
        trendRecords.clear();
        klineDayRecords.clear();
        klineWeekRecords.clear();
        klineMonthRecords.clear();
        klineMinRecords.clear();
        systemBarEngine = new PbSystemBarEngine(activity);
        dealListData = new ArrayList<PbCJListData>();
        newsList = new ArrayList<PbNews>();
        newsItems = new ArrayList<PbNews>();
        gestureDetector = new GestureDetector(activity,
                new PbGestureListener());
    }

    /**
     * Order matters. initPriceViews and initBottomButtons must run before initTrendViews, whose
     * layout listener reads bottomLayout, hintLayout and middleTextsLayout heights and whose
     * scroll listener measures middleTextsLayout.
     */
    private void initViews()
    {
        initPriceViews();
        initBottomButtons();
        initTrendViews();
        openDefaultAccount();
    }

    /**
     * 初始化底部 盘口/明细 标签页
     */
    public void openDefaultAccount()
    {
        // Sets up the bottom tab strip: ticks and order book visible, news and 资料 hidden.
        // goldMxView becomes the flipper's only child, which matches the initial bottomPanelMode
        // 0.
        qhxhNewsView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);

        qhxhNewsView.setVisibility(View.VISIBLE);

        newsRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);

        newsRadioGroup.setOnCheckedChangeListener(this);

        pankouRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_pankou);
        mingxiRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_mingxi);
        xinwenRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
        ziliaoRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);

        pankouRadio.setVisibility(View.VISIBLE);
        mingxiRadio.setVisibility(View.VISIBLE);
        // With news and 资料 hidden, the xinwen and ziliao cases in onCheckedChanged are reached
        // only if these buttons are made visible.
        xinwenRadio.setVisibility(View.GONE);
        ziliaoRadio.setVisibility(View.GONE);

        // 底部tab 界面
        bottomFlipper =(ViewFlipper)rootView.findViewById(R.id.pb_qq_xd_flipper);
        bottomFlipper.setLongClickable(true);

        // 成交明细
        if (goldMxView == null)
        {
            goldMxView = new PbGoldMxView(
                    activity, true, true, true);
        }

        if (dealMode == MODE_SPECIAL)
        {
            goldMxView.setFilterMode(true);
            goldMxView.setFilterTitleVisible(true);
        }
        else
        {
            goldMxView.setFilterMode(false);
        }
        // The flipper starts with the tick view, so switchBottomView's add-then-remove pattern
        // always leaves exactly one child.
        bottomFlipper.addView(goldMxView);

        // 新闻
        if (newsView == null)
        {
            // The news view is built here but not added to the flipper. switchBottomView adds it
            // when tab 2 is chosen.
            newsView = new PbQhDetailNewsView(activity);
            newsView.setOnClick(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent in = new Intent();
                    String news_id = "";
                    int typeid = 0;
                    // A click position outside newsItems still opens the detail page, with an
                    // empty news id and type 0.
                    if (newsItems != null && newsItems.size() > position)
                    {
                        news_id = newsItems.get(position).newsId;
                        typeid = newsItems.get(position).type;
                    }
                    in.putExtra("news_id", news_id);
                    in.putExtra("typeid", typeid);
                    String marketCode = stockRecord.ContractID;
                    short marketType = stockRecord.MarketID;
                    in.putExtra("news_code", marketCode);
                    in.putExtra("news_market", marketType);
                    in.setClass(activity,
                            PbNewsDetailActivity.class);
                    startActivity(in);
                }
            });
        }

    }
    /**
     * 买入卖出底部按钮 设置
     */
    private void initBottomButtons()
    {
        // Only lookups here. initIntentFlags then decides which buttons show and attaches the
        // listeners.
        bottomLayout = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        addSelfButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
        // 初始化参数
        initIntentFlags();
    }

    /**
     * 获取隐藏标志等参数
     */
    private void initIntentFlags()
    {
        // Reads hideflag and langflag as string extras from the host activity's intent. A missing
        // or empty extra counts as 0.
        Intent intent = activity.getIntent();
        String hideFlag = intent.getStringExtra("hideflag");
        String langFlag = intent.getStringExtra("langflag");

        int hideFlagInt = 0;
        int langFlagInt = 0;
        if (hideFlag!=null && !hideFlag.isEmpty())
        {
            hideFlagInt = PbSTD.StringToInt(hideFlag);
        }
        if (langFlag!=null && !langFlag.isEmpty())
        {
            langFlagInt = PbSTD.StringToInt(langFlag);
        }

        // hideflag 1 hides the whole bottom bar and the hint, and no button listeners or menu are
        // set up. Any other value shows all four buttons, makes this fragment their listener and
        // builds the menu.
        if (hideFlagInt==1)
        {
            //隐藏底部按钮
            bottomLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
        }
        else
        {
            bottomLayout.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            addSelfButton.setVisibility(View.VISIBLE);
            tradeButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(this);
            sellButton.setOnClickListener(this);
            addSelfButton.setOnClickListener(this);
            tradeButton.setOnClickListener(this);

            // 底部更多菜单初始化
            initBottomMenu();
        }

        // langflag 1 turns trade buttons off for the page. updateBottomButtons then hides the bar,
        // the chart switch buttons are hidden, and double tap no longer opens landscape.
        if (langFlagInt==1)
        {
            showTradeButtons = false;
        }
    }

    /**
     * 底部更多按钮菜单设置 如果在自选里，按钮更变为删自选
     */
    private void initBottomMenu()
    {
        // With the current arrays bottomMenuCount is 1 and the title is 删自选, so the first branch
        // runs and no popup window is built.
        bottomMenuCount = bottomMenuIds.length;
        if (bottomMenuCount == 1
                && bottomMenuTitles[0].equals("删自选"))
        {
            if (stockRecord != null)
            {
                if (PbSelfStockManager.getInstance().isStockExist(
                        stockRecord.ContractID, stockRecord.MarketID))
                {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                }
                else
                {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            }
            else
            {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }
        else
        {
            if (stockRecord != null)
            {
                if (PbSelfStockManager.getInstance().isStockExist(
                        stockRecord.ContractID, stockRecord.MarketID))
                {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                }
                else
                {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            }
            else
            {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }

            // One menu item per title and id pair, all with the same background selector and
            // colour. The loop stops at the shorter of the two arrays.
            bottomMenuItems = new ArrayList<PbDetailBottomMenuItem>(
                    bottomMenuTitles.length);
            for (int i = 0; i < bottomMenuTitles.length
                    && i < bottomMenuIds.length; i++)
            {
                PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
                item.title = bottomMenuTitles[i];
                item.id = bottomMenuIds[i];
                item.backgroundResId = R.drawable.pb_detail_bottom_menu_selector;
                item.iconResId = bottomMenuIcons[i];
                item.textColor = activity.getResources()
                        .getColor(R.color.pb_color18);

                // The dimension resource comes back in pixels and is converted to sp, because the
                // menu item takes a size in sp.
                item.textSize = PbViewTools.pxToSp(activity, activity
                        .getResources()
                        .getDimension(
                                R.dimen.pb_font_7));

                bottomMenuItems.add(item);
            }

            bottomMenuWindow = new PbDetailBottomMenuWindow(activity,
                    bottomMenuItems);
            bottomMenuWindow.setClickCallback(this);
        }
    }

    /**
     * 方法说明：根据是否支持交易 设置快买/买入 按钮区域
     */
    public void checkTradeSupport()
    {
        // Picks a trade type code from a chain of market and group checks, where the first match
        // wins and no match leaves an empty string. isTradeSupport on that code decides whether
        // updateBottomButtons sets the buttons up or the trade, buy and sell buttons are hidden.
        if (stockRecord != null)
        {
            String type = "";
            if (PbDataTools.isOptionTypeA(stockRecord.MarketID))
            {
                type = "6";
            }
            else if (PbDataTools.isGroup20To33Or202Or205(stockRecord.MarketID,stockRecord.GroupFlag))
            {
                type = "0";
            }
            else if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag))
            {
                type = "10";
            }
            else if (PbDataTools.isTradeType7Market(stockRecord.MarketID,stockRecord.GroupFlag))
            {
                type = "7";
            }
            else if (PbDataTools.isTradeType8Market(stockRecord.MarketID,stockRecord.GroupFlag))
            {
                type = "8";
            }
            // Supported contracts get their buttons from updateBottomButtons. Note that with
            // showTradeButtons off, that call hides the whole bar.
            if (PbGlobalData.getInstance().isTradeSupport(type))
            {
                updateBottomButtons(dealMode);
            }
            else
            {
                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 价格信息区域控件设置
     */
    private void initPriceViews()
    {
        // Only lookups and the dropdown arrow's click listener. Texts and colours are filled later
        // by updatePriceViews.
        middleTextsLayout = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);

        nowPriceView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_now_price);
        changeView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
        changePercentView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zdf);

        highLabelView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        lowLabelView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
        openLabelView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        sellLabelView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        buyLabelView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        volumeLabelView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_name);
        holdLabelView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_name);
        dropdownArrow = (ImageView) rootView
                .findViewById(R.id.img_qhxh_detail_xiala);
        dropdownArrow.setOnClickListener(this);
        highValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        lowValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        openValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
        sellValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        sellVolumeView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        buyValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        buyVolumeView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buy_liang);
        volumeValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
        holdValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        openInterestView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cangcha);

        middleExpandLayout = rootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);

        innerVolLabelView = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_name);
        outerVolLabelView = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_name);
        totalVolLabelView = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_name);
        curVolLabelView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_name);
        holdLabelTwoView = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_name);
        openInterestLabelView = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_name);

        innerVolValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        outerVolValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        totalVolValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        curVolValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        holdValueTwoView = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        openInterestValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);

    }

    /**
     * 使用皮肤 设置上部控件内容和颜色
     */
    private void updatePriceViews()
    {
        // Fills the header from stockRecord. Each getStringByFieldID id selects the field a view
        // shows, and backgrounds and label colours come from systemBarEngine for the same record.
        // It ends by handing the record to the host, which must be a PbMarketDetailActivity for
        // the cast to succeed.
        middleTextsLayout.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord,5));
        middleExpandLayout.setBackgroundColor(systemBarEngine.getDropdownBackgroundColor(stockRecord,5));

        nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,5));
        changeView.setText(PbViewTools.getStringByFieldID(stockRecord,32));
        changePercentView.setText(PbViewTools.getStringByFieldID(stockRecord,24));

        highValueView.setText(PbViewTools.getStringByFieldID(stockRecord,3));
        lowValueView.setText(PbViewTools.getStringByFieldID(stockRecord,4));
        openValueView.setText(PbViewTools.getStringByFieldID(stockRecord,2));
        sellValueView.setText(PbViewTools.getStringByFieldID(stockRecord,73));
        sellVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord,61));
        buyValueView.setText(PbViewTools.getStringByFieldID(stockRecord,72));
        buyVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord,60));
        volumeValueView.setText(PbViewTools.getStringByFieldID(stockRecord,6));
        holdValueView.setText(PbViewTools.getStringByFieldID(stockRecord,305));
        openInterestView.setText(PbViewTools.getStringByFieldID(stockRecord,306));
        // MODE_SPECIAL shows the IDS_XH_DingHuoLiang label with the value already set above.
        // Otherwise the label becomes IDS_XH_CHENGJIAO and the value switches to field 6, the
        // field volumeValueView also shows.
        if (dealMode == MODE_SPECIAL)
        {
            holdLabelView.setText(getActivity().getResources().getString(R.string.IDS_XH_DingHuoLiang));
            holdValueView.setText(PbViewTools.getStringByFieldID(stockRecord,305));
        }
        else
        {
            holdLabelView.setText(getActivity().getResources().getString(R.string.IDS_XH_CHENGJIAO));
            holdValueView.setText(PbViewTools.getStringByFieldID(stockRecord,6));
        }

        // Button texts are refreshed on every header update, so they follow dealMode changes made
        // by updateDealMode in handler10.
        updateBottomButtons(dealMode);

        highLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        lowLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        openLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        sellLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        buyLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        volumeLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        holdLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));

        innerVolValueView.setText(PbViewTools.getStringByFieldID(stockRecord,62));
        outerVolValueView.setText(PbViewTools.getStringByFieldID(stockRecord,75));
        totalVolValueView.setText(PbViewTools.getStringByFieldID(stockRecord,6));
        curVolValueView.setText(PbViewTools.getStringByFieldID(stockRecord,8));
        holdValueTwoView.setText(PbViewTools.getStringByFieldID(stockRecord,305));
        openInterestValueView.setText(PbViewTools.getStringByFieldID(stockRecord,306));

        innerVolLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        outerVolLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        totalVolLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        curVolLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        holdLabelTwoView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        openInterestLabelView.setTextColor(systemBarEngine.getLabelTextColor(stockRecord,5));
        // 传递数据到activity上
        ((PbMarketDetailActivity) getActivity()).updateSubTile(stockRecord);
    }

    /**
     * Looks up the chart area and makes this fragment the listener of the period radio group, the
     * minute radio's clicks and the frame's touches, then builds the flipper. The frame is made
     * clickable so its own onTouchEvent consumes ACTION_DOWN and the later events of the gesture
     * keep reaching onTouch.
     */
    private void initTrendViews()
    {
        detailRootLayout = rootView.findViewById(R.id.rl_qh_detail);
        scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
        qhxhNewsView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        qhxhNewsView.setVisibility(View.VISIBLE);

        middleTextsLayout = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        fenshiLayout = (RelativeLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
        trendKlineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        trendKlineGroup.setOnCheckedChangeListener(this);

        fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
        fivedayRadio = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
        dayKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
        weekKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        monthKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
        oneMinuteKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        // Handled in onClick, which fires on every tap. The popup therefore opens even when the
        // minute radio is already checked and the group listener stays silent.
        oneMinuteKlineRadio.setOnClickListener(this);

        trendKlineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        trendKlineFrame.setOnTouchListener(this);
        trendKlineFrame.setClickable(true);
        trendKlineFrame.setFocusable(true);

        // 初始化滑动界面
        initTrendFlipper();
    }

    /**
     * 方法作用：初始化滑动界面 并添加view
     */
    private void initTrendFlipper() {

        // Listeners are attached before the trend view is built. The trend view then becomes the
        // flipper's only child, matching the initial viewMode 2.
        trendKlineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        initLayoutListener();
        initScrollListener();

        trendLineView = new PbTrendLineView(activity,
                true, false, false, true);

        trendLineView.legendLayout.setVisibility(View.GONE);

        // Same five-level rule as initData: a zero at sellPrice[1] shows the chart alone.
        if (stockRecord.HQRecord.sellPrice[1]==0) {
            trendLineView.resetRightPanel();
            trendLineView.refreshRightPanel();
            trendLineView.showChartOnly();
        } else {
            trendLineView.showWithRightPanel();
            trendLineView.setWuDangNum(stockRecord);
        }

        if (trendLineView.switchButton != null) {
            trendLineView.switchButton.setOnClickListener(this);
        }
        if (!showTradeButtons)
        {
            trendLineView.hideSwitchButton();
        }
        trendLineView.setStockData(stockRecord,null);

        trendKlineFlipper.addView(trendLineView);
    }

    /**
     * 描述：更换 分时、五日、k线 视图
     *
     * @param newFlag 需要切换的新页面
     * @param newView 新页面的视图
     **/
    private void replaceTrendView(int newFlag, View newView) {

        // Adds the new view, flips to it and removes the old first child, so the flipper always
        // holds one view. Re-adding a view that is already attached is rejected by Android.
        // Callers therefore pass isReplace only when moving between the trend family (2, 20) and
        // the K-line family. The call is a no-op when newFlag already equals viewMode.
        if (newFlag != viewMode)
        {
            trendKlineFlipper.addView(newView);
            viewMode = newFlag;
            trendKlineFlipper.showNext();
            trendKlineFlipper.removeViewAt(0);
        }
    }

    private void initScrollListener() {
        // measure(0, 0) passes unspecified size specs so the header has a height before layout.
        // That height is the scroll offset past which the host shows the compact subtitle.
        middleTextsLayout.measure(0, 0);
        final int middleHeight = middleTextsLayout.getMeasuredHeight();
        final PbMarketDetailActivity marketActivity = (PbMarketDetailActivity) getActivity();
        scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {

            @Override
            public void onScrolled(int x, int y, int oldx, int oldy) {
                // With trade buttons on, the hint reappears at the top of the page and hides while
                // content moves upward. Scrolling the other way below the top leaves it unchanged.
                if (showTradeButtons) {
                    if (y <= 0) {
                        hintLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (y - oldy > 0) // 往上滑
                        {
                            hintLayout.setVisibility(View.GONE);

                        }
                    }
                }
                // For example, with a 180 px header, scrolling to y = 200 tells the host to show
                // the compact subtitle, and scrolling back to y = 100 reverses it.
                if (y > middleHeight) {
                    marketActivity.changeSubTitle(true,stockRecord);
                } else {
                    marketActivity.changeSubTitle(false,stockRecord);
                }
            }
        });
    }

    private void initLayoutListener() {
        // Resizes the chart flipper to the height left in detailRootLayout after the news strip,
        // period bar, header and any visible bottom bar and hint. For example, 1800 − 300 − 120 −
        // 400 − 150 − 60 = 770 px. Only a change of root height triggers it.
        lastLayoutHeight = detailRootLayout.getHeight();
        detailRootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int odleft, int oldtop, int oldright,
                                       int oldbottom) {
                int currentLayoutHeight = detailRootLayout.getHeight();
                if (currentLayoutHeight != lastLayoutHeight) {
                    lastLayoutHeight = currentLayoutHeight;
                    ViewGroup.LayoutParams lp = trendKlineFlipper.getLayoutParams();
                    int fiveHeight = qhxhNewsView.getHeight();
                    int OneHeight = fenshiLayout.getHeight();
                    int twoHeight = middleTextsLayout.getHeight();
                    // GONE parts count as 0, so hiding the bottom bar or hint gives their space to
                    // the chart on the next height change.
                    int threeHeight = bottomLayout.getVisibility() == View.VISIBLE ? bottomLayout.getHeight() : 0;
                    int fourHeight = hintLayout.getVisibility() == View.VISIBLE ? hintLayout.getHeight() : 0;
                    lp.height = lastLayoutHeight - fiveHeight - OneHeight - twoHeight - threeHeight - fourHeight;
                    trendKlineFlipper.setLayoutParams(lp);
                }

            }
        });
    }

    /**
     * 方法作用：切换分时/k线界面 并请求数据
     *
     * @param kLineType 界面类型
     * @param isReplace 是否替换显示的视图
     */
    private void switchKLineType(int kLineType, boolean isReplace) {
        // Each case makes sure the right chart view exists, resets K-line data, swaps the view
        // into the flipper when isReplace is set, gives klineView its period code, sets viewMode
        // and sends the request. viewMode is set before the request because handler10 interprets
        // the reply by viewMode.
        switch (kLineType) {
            case MODE_TWO: //分时
            {

                // trendLineView is created in initTrendFlipper, so this branch runs only if that
                // view is missing. A zero sellPrice[1] builds it without the right panel.
                if (trendLineView == null) {
                    if (stockRecord.HQRecord.sellPrice[1]==0)
                    {
                        trendLineView = new PbTrendLineView(activity, false, false, false, true);
                    }
                    else
                    {
                        trendLineView = new PbTrendLineView(activity, true, false, false, true);
                        trendLineView.setWuDangNum(stockRecord);
                    }

                    if (trendLineView.switchButton != null) {

                        trendLineView.switchButton.setOnClickListener(PbXianHuoDetailFragment.this);

                    }
                    if (!showTradeButtons)
                    {
                        trendLineView.hideSwitchButton(); //隐藏切换按钮
                    }
                }
                // The first display flag is false here and true for the five-day case 20;
                // otherwise the two trend cases set up the view the same way.
                trendLineView.setDisplayFlags(false, false);
                trendLineView.legendLayout.setVisibility(View.GONE);
                trendLineView.setStockData(stockRecord,null);
                if (isReplace)
                {
                    replaceTrendView(kLineType, trendLineView);
                }
                // Set again because replaceTrendView changes viewMode only when it actually swaps
                // views.
                viewMode = MODE_TWO;
                requestTrendData();
                requestDealData();
            }
            break;
            case 3: // 日k线
            {
                // One PbKLineView serves every K-line mode. It is created on first use with a
                // click listener on its switch button and is kept afterwards.
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                // resetKLineData tests the old viewMode, so it clears the global K-line arrays
                // only when the mode being left is not 2.
                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }
                // The period codes given to klineView are 1 day, 2 week and 3 month; views 6 to 13
                // get 7, 8, 4, 6, 9, 5, 11 and 10. The live minute updaters and requestMoreKLine
                // test getKLinePeriod() against these same numbers.
                klineView.setPeriod(1);
                viewMode = 3;
                requestKLineData(0);
            }
            break;
            case 4: // 周k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }
                klineView.setPeriod(2);
                viewMode = 4;
                // Week history is type 5. handler10 copies the reply into klineWeekRecords as well
                // as klineDayRecords.
                requestKLineData(5);

            }
            break;

            case 5: // 月k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }

                klineView.setPeriod(3);
                viewMode = 5;
                requestKLineData(6);
            }
            break;
            // One-minute view. It uses history type 1, and the reply handler appends bars built
            // from today's trend to klineDayRecords.
            case 6: // 1分钟k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }

                klineView.setPeriod(7);
                viewMode = 6;
                requestKLineData(1);
            }
            break;
            // Three-minute view. It uses the type 1 history of view 6, which mergeMinuteKLines(8)
            // groups three bars at a time, and today's trend grouped by 3.
            case 7: // 3分钟k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }

                klineView.setPeriod(8);
                viewMode = 7;
                requestKLineData(1);
            }
            break;
            // Five-minute view. It uses history type 2, and buildFiveMinuteKLines appends today's
            // bars to klineDayRecords.
            case 8: // 5分钟k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }
                resetKLineData();
                klineView.setPeriod(4);
                viewMode = 8;
                requestKLineData(2);
            }
            break;
            // Fifteen-minute view. It uses the type 2 history of view 8, grouped by 3 (3 × 5 =
            // 15), plus today's trend grouped by 15.
            case 9: // 15分钟k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }

                klineView.setPeriod(6);
                viewMode = 9;
                requestKLineData(2);
            }
            break;
            // Thirty-minute view. It uses type 2 history grouped by 6 (6 × 5 = 30), plus today's
            // trend grouped by 30.
            case 10: // 30分钟k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }

                klineView.setPeriod(9);
                viewMode = 10;
                requestKLineData(2);
            }
            break;
            // Sixty-minute view. It uses history type 3, and buildSixtyMinuteKLines appends
            // today's bars to klineDayRecords.
            case 11: // 60分钟k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }

                klineView.setPeriod(5);
                viewMode = 11;
                requestKLineData(3);
            }
            break;
            // 120-minute view. It uses the type 3 history of view 11, grouped by 2 (2 × 60 = 120),
            // plus today's trend grouped by 120.
            case 12: // 120分钟k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }

                klineView.setPeriod(11);
                viewMode = 12;
                requestKLineData(3);
            }
            break;
            // 240-minute view. It uses type 3 history grouped by 4 (4 × 60 = 240), plus today's
            // trend grouped by 240.
            case 13: // 240分钟k线
            {
                if (klineView == null) {
                    klineView = new PbKLineView(activity,
                            true, true);

                    if (klineView.mSwitchButton != null) {
                        klineView.mSwitchButton.setOnClickListener(this);
                    }
                    if (!showTradeButtons)
                    {
                        klineView.hideSwitchButton(); //隐藏切换按钮
                    }

                }

                resetKLineData();
                klineView.setStockRecord(stockRecord);
                if (isReplace) {
                    replaceTrendView(kLineType, klineView);
                }

                klineView.setPeriod(10);
                viewMode = 13;
                requestKLineData(3);
            }
            break;
            // Five-day trend. It reuses trendLineView with its first display flag on, and the
            // trend reply starts the chain of earlier-day requests.
            case 20: //五日分时
            {
                if (trendLineView == null) {
                    if (stockRecord.HQRecord.sellPrice[1]==0)
                    {
                        trendLineView = new PbTrendLineView(activity, false, false, false, true);
                    }
                    else
                    {
                        trendLineView = new PbTrendLineView(activity, true, false, false, true);
                        trendLineView.setWuDangNum(stockRecord);
                    }

                    if (trendLineView.switchButton != null) {

                        trendLineView.switchButton.setOnClickListener(PbXianHuoDetailFragment.this);

                    }
                    if (!showTradeButtons)
                    {
                        trendLineView.hideSwitchButton(); //隐藏切换按钮
                    }
                }
                trendLineView.setDisplayFlags(true, false);
                trendLineView.legendLayout.setVisibility(View.GONE);
                trendLineView.setStockData(stockRecord,null);
                if (isReplace) {
                    replaceTrendView(kLineType, trendLineView);
                }
                viewMode = 20;
                requestTrendData();
                requestDealData();

            }
            break;

            default:
                break;
        }
    }

    /**
     * 描述：请求历史K线数据
     * @param kLineType K线类型
     **/
    private void requestKLineData(int kLineType) {
        // Clearing loadFlags makes minute views wait again for both the history and the trend
        // reply before live bars are added.
        loadFlags = 0;
        PbJSONObject jKDate = new PbJSONObject();
        jKDate.put("5",
                "0",
                false);
        jKDate.put("6",
                "0",
                false);
        jKDate.put("7",
                "0",
                false);
        jKDate.put("8",
                "0",
                false);
        // Asks for 200 bars under key "9". The other keys are "0" here; requestMoreKLine fills "7"
        // and "8" with the first bar's date and time when loading older bars.
        jKDate.put("9",
                PbSTD.IntToString(200),
                false);
        jKDate.put("10",
                "0",
                false);
        String content = jKDate.toJSONString();

        // The request number goes to requestIds[2], and handler10 accepts the reply only when it
        // also carries function 13.
        if (hqModule.mModuleObj != null)
        {
            requestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(requestIdMain, requestIdSub,
                    stockRecord.MarketID, stockRecord.ContractID, kLineType, content);
        }
    }

    /**
     * 描述：请求成交明细
     **/
    private void requestDealData() {

        // Asks for pageSize ticks with keys "4" and "6" fixed at -1 and 1. The reply is matched on
        // requestIds[3] with function 12.
        if (stockRecord != null) {
            PbJSONObject jRequest = new PbJSONObject();
            jRequest.put("4",
                    "-1", false);
            jRequest.put("5",
                    PbSTD.IntToString(pageSize),
                    false);
            jRequest.put("6",
                    "1",
                    false);
            String content = jRequest.getString();
            if (hqModule.mModuleObj != null)
            {
                requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(requestIdMain, requestIdSub,
                        stockRecord.MarketID, stockRecord.ContractID, content);
            }
        }

    }

    /**
     * 描述：请求分时数据
     **/
    private void requestTrendData() {

        // Requests today's trend with both keys at 0. The reply (requestIds[0], function 11) feeds
        // the trend view and, in minute modes, the bar builders.
        PbJSONObject jRequest = new PbJSONObject();
        jRequest.put("4",
                "0", false);
        jRequest.put("5",
                "0",
                false);
        String content = jRequest.toJSONString();

        // A NullPointerException here, for example from a missing stockRecord, is printed and the
        // request is simply not sent.
        try {

            if (hqModule.mModuleObj != null)
            {
                requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestIdMain, requestIdSub,
                        stockRecord.MarketID, stockRecord.ContractID, content);
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    /**
     * 描述：请求五日分时中前几日的数据
     * @param reqCount 已有的天数
     **/
    private void requestFiveDayTrend(int reqCount)
    {

        // Asks for one more day only when the last list in trendRecordsFive is non-empty. It sends
        // the record's trade date, "1" under "5", and the number of days already held under "8": 1
        // after today's reply, then 2, and so on until five lists exist. An empty day ends the
        // chain, because the next call sees an empty last list.
        PbJSONObject jRequest = new PbJSONObject();
        // 至少有一天数据 且最后一天的分时数据大于0条时才请求
        boolean isNeedReq = false;
        int numFive = trendRecordsFive.size();
        if (numFive > 0)
        {
            ArrayList<PbTrendRecord> tempTrendFive = trendRecordsFive
                    .get(numFive - 1);
            if (tempTrendFive != null && tempTrendFive.size() > 0)
            {
                jRequest.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
                jRequest.put("5", "1", false);
                jRequest.put("8", PbSTD.IntToString(reqCount), false);
                isNeedReq = true;
            }
        }

        if (isNeedReq)
        {
            String content = jRequest.toJSONString();
            if (hqModule.mModuleObj != null)
            {
                requestIds[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestIdMain, requestIdSub,
                        stockRecord.MarketID, stockRecord.ContractID, content);
            }
        }

    }

    /**
     * Routes clicks from the two chart switch buttons, the header arrow, the minute radio and the
     * four bottom buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trend_switch_btn: // 切换到横屏显示
            case R.id.kLine_switch_btn: // 切换到横屏显示
            {
                switchToLandscape();
            }
            break;
            case R.id.img_qhxh_detail_xiala: // 展开/收起行情数据部分
            {
                // Only the expanded block is toggled. The flipper height is recomputed by the
                // layout listener if the root height changes.
                if (!middleCollapsed) {
                    middleExpandLayout.setVisibility(View.GONE);
                    middleCollapsed = true;
                } else {
                    middleExpandLayout.setVisibility(View.VISIBLE);
                    middleCollapsed = false;
                }
            }
            break;
            case R.id.rb_one_minute_kline: //分钟k线
            {

                showMoreKLinePop(oneMinuteKlineRadio);
            }
            break;

            case R.id.btn_detail_buttom_add_zixuan: //自选
            {
                // With the single 删自选 entry, a listed contract is removed directly. The loop finds
                // its list index by contract id and market id, and delSelfStock receives the
                // stored PbCodeInfo at that index.
                if (isSelfStock) {
                    if (bottomMenuCount == 1
                            && bottomMenuTitles[0].equals("删自选")) {
                        int stockNum = PbSelfStockManager.getInstance()
                                .getSelfStockNum();
                        int del_pos = -1;
                        for (int i = 0; i < stockNum; i++) {
                            if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance()
                                    .getSelfStockByIndex(i).ContractID)
                                    && stockRecord.MarketID == PbSelfStockManager
                                    .getInstance()
                                    .getSelfStockByIndex(i).MarketID) {
                                del_pos = i;
                                break;
                            }
                        }
                        PbCodeInfo stockData = PbSelfStockManager.getInstance().getSelfStockByIndex(del_pos);
                        int delStockRetcode = PbSelfStockManager.getInstance().delSelfStock(requestIdMain, requestIdSub,"3",stockData);
                        // A non-negative return counts as success. isSelfStock and the icon change
                        // only then, and a failure leaves them as they were.
                        if (delStockRetcode >= 0)
                        {
                            isSelfStock = false;
                            addSelfButton.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.pb_detail_add_self));
                            Toast.makeText(activity, "该自选已删除！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        showBottomMenu(addSelfButton);
                    }
                } else { //加入自选

                    // Adds a one-element list built from the current record. The button and
                    // isSelfStock change only on a non-negative return.
                    PbCodeInfo stock = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset,stockRecord.ContractName,stockRecord.GroupFlag);
                    ArrayList<PbCodeInfo> stockList = new ArrayList<PbCodeInfo>(1);
                    stockList.add(stock);
                    int retCode = PbSelfStockManager.getInstance().addSelfStock(requestIdMain,requestIdSub,"3", stockList);
                    if (retCode>=0)
                    {
                        isSelfStock = true;
                        if (bottomMenuCount == 1
                                && bottomMenuTitles[0].equals("删自选"))
                        {
                            addSelfButton.setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.pb_detail_button_delete_btn));
                        }
                        else
                        {
                            addSelfButton.setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.pb_detail_bottom_more));
                        }
                        Toast.makeText(activity, "已添加到自选！",
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // -1 and -2 have their own toasts. Any other negative return shows
                        // nothing.
                        if (retCode==-1)
                        {
                            Toast.makeText(activity, "自选已存在！",
                                    Toast.LENGTH_LONG).show();
                        }
                        else if (retCode==-2)
                        {
                            Toast.makeText(activity, "自选超过最大限制！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
            case R.id.btn_detail_buttom_trade: //交易
            {
                // Every trade button first looks the contract up in getSpotHY. On a miss,
                // isTradeSupported shows an alert and nothing else happens.
                if(isTradeSupported(stockRecord))
                {
                    PbQuickTradeManager
                            .getInstance()
                            .showTradeDialogWithPage(
                                    true,
                                    stockRecord,
                                    802701);
                }
            }
            break;
            case R.id.btn_detail_buttom_sell: //卖出
            {
                if(isTradeSupported(stockRecord))
                {
                    // Buy and sell take two routes. Markets passing isXHGPRuleMarket open the page
                    // dialog with page 802701. Market3000Group201 markets open the quick dialog
                    // with this page's id, set this fragment as dismiss listener so onDismiss can
                    // restore the handler, and resubscribe quotes. Other markets do nothing.
                    if (PbDataTools.isXHGPRuleMarket(stockRecord.MarketID))
                    {
                        PbQuickTradeManager
                                .getInstance()
                                .showTradeDialogWithPage(false, stockRecord, 802701);
                    }
                    else if (PbDataTools.isMarket3000Group201(stockRecord.MarketID,stockRecord.GroupFlag))
                    {
                        PbQuickTradeManager
                                .getInstance()
                                .setDismissListener(this);
                        PbQuickTradeManager
                                .getInstance()
                                .showTradeDialog(false, stockRecord, pageId);

                        subscribeHQ();
                    }
                }
            }
            break;
            case R.id.btn_detail_buttom_buy: //买入
            {
                if(isTradeSupported(stockRecord))
                {
                    if (PbDataTools.isXHGPRuleMarket(stockRecord.MarketID))
                    {
                        PbQuickTradeManager
                                .getInstance()
                                .showTradeDialogWithPage(true, stockRecord, 802701);
                    }
                    else if (PbDataTools.isMarket3000Group201(stockRecord.MarketID,stockRecord.GroupFlag))
                    {
                        PbQuickTradeManager
                                .getInstance()
                                .setDismissListener(this);
                        PbQuickTradeManager
                                .getInstance()
                                .showTradeDialog(true, stockRecord, pageId);

                        subscribeHQ();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 从小屏状态到横屏状态
     */
    private void switchToLandscape() {
        // Passes market, code, group flag and the current viewMode. The result returns to
        // onActivityResult with request code 1.
        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("viewtype", viewMode);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent,
                1);
    }

    /**
     * Linear search of getSpotHY by equal market id and case-insensitive contract id. A miss shows
     * an alert whose OK action does nothing, and returns false.
     */
    private boolean isTradeSupported(PbStockRecord stockRecord) {
        boolean isFound = false;
        ArrayList<PbCodeInfo> spotHY = PbGlobalData.getInstance().getSpotHY();
        for (int pos = 0; pos < spotHY.size(); pos++) {
            PbCodeInfo tempCodeInfo = spotHY.get(pos);
            if (tempCodeInfo.MarketID == stockRecord.MarketID
                    && tempCodeInfo.ContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                isFound = true;
                break;
            }
        }

        // The alert is shown here, so every caller only needs to test the returned value.
        if (!isFound) {
            new PbAlertDialog(activity).build()
                    .setTitle("提示").setMessage("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
        }

        return isFound;
    }


    /**
     * 方法作用：在按钮上方弹出底部更多菜单
     */
    private void showBottomMenu(View anchor) {
        // Places the popup's top-left corner at the anchor's screen x and at the anchor's y minus
        // the popup height, so it opens above the button. Touches outside it are allowed.
        if (bottomMenuWindow == null) {
            bottomMenuWindow = new PbDetailBottomMenuWindow(
                    activity, bottomMenuItems);
            bottomMenuWindow.setClickCallback(this);
        }

        bottomMenuWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int xpos = location[0];
        anchor.getLocationOnScreen(location);
        int ypos = location[1] - bottomMenuWindow.getHeight();
        bottomMenuWindow.showAtLocation(anchor, Gravity.LEFT
                | Gravity.TOP, xpos, ypos);
    }

    /**
     * 方法作用：底部更多菜单点击事件
     *
     * @param menuId 菜单按钮id
     */
    @Override
    public void onMenuItemClick(int menuId) {

        // Dismisses the popup first, then handles id 100 the same way as the direct delete in
        // onClick.
        if (bottomMenuWindow != null && bottomMenuWindow.isShowing())
        {
            bottomMenuWindow.dismiss();
        }

        switch (menuId) {
            case 100: {
                int stockNum = PbSelfStockManager
                        .getInstance().getSelfStockNum();
                int del_pos = -1;
                for (int i = 0; i < stockNum; i++) {
                    if (stockRecord.ContractID.equals(PbSelfStockManager
                            .getInstance().getSelfStockByIndex(i).ContractID)
                            && stockRecord.MarketID == PbSelfStockManager
                            .getInstance().getSelfStockByIndex(i).MarketID) {
                        del_pos = i;
                        break;
                    }
                }
                PbCodeInfo stockData = PbSelfStockManager.getInstance().getSelfStockByIndex(del_pos);
                int delStockRetcode = PbSelfStockManager.getInstance().delSelfStock(requestIdMain, requestIdSub,"3",stockData);
                if (delStockRetcode >= 0)
                {
                    isSelfStock = false;
                    addSelfButton.setBackgroundDrawable(getResources()
                            .getDrawable(
                                    R.drawable.pb_detail_add_self));
                    Toast.makeText(activity, "该自选已删除！",
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh popup and adapter from minuteLabels on each tap. The chosen position arrives
     * in popWindowCallBack.
     */
    private void showMoreKLinePop(View anchor) {

        moreKLinePopWindow = new PbMoreKLinePopWindow(activity, anchor,
                false);
        kLinePopAdapter = new PbKLinePopWindowAdapter(
                activity,
                minuteLabels);
        moreKLinePopWindow.setAdapter(kLinePopAdapter);
        moreKLinePopWindow.setCallBack(popWindowCallBack);
    }

    /**
     * The fragment's own OnGestureListener methods return false or do nothing. The detector
     * actually in use is built with PbGestureListener.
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
     * Relabels the minute radio with the chosen period and switches to klineTypeCodes[position].
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {

        /**
         * 选择分钟K线周期
         * @param position minuteLabels 中的位置
         */
        @Override
        public void onItemSelected(int position) {
            oneMinuteKlineRadio.setText(minuteLabels[position]);
            // The view is swapped into the flipper only when coming from a trend mode, because any
            // K-line mode already shows klineView.
            if (viewMode == 2 || viewMode == 20){
                switchKLineType(klineTypeCodes[position], true);
            }else{
                switchKLineType(klineTypeCodes[position], false);
            }
        }
    };

    boolean kLineSwitched = false;

    /**
     * Allows one older-bar request at a time. It is cleared when requestMoreKLine is triggered and
     * set again when its reply arrives or the request throws.
     */
    private boolean needLoadMoreKLine = true; // 是否需要加载更多的K线

    /**
     * 方法说明：把向前加载的历史K线插入到当前周期的数据集
     **/
    private void insertHistoryKLines(ArrayList<PbKLineRecord> data)
    {
        // Views 6, 8 and 11 and the day view keep their bars in klineDayRecords, while week and
        // month have their own arrays. Composed views convert the fetched bars to their period
        // with PbContractDetailUtil and merge into klineMinRecords.
        if (viewMode == 6) {
            mergeKLines(data, klineDayRecords);
        } else if (viewMode == 8) {
            mergeKLines(data, klineDayRecords);
        } else if (viewMode == 11) {
            mergeKLines(data, klineDayRecords);
        } else if (viewMode == 3) { // 日kline
            mergeKLines(data, klineDayRecords);
        } else if (viewMode == 4) { // 周kline
            mergeKLines(data, klineWeekRecords);
        } else if (viewMode == 5) { // 月kline
            mergeKLines(data, klineMonthRecords);
        } else if (viewMode == 7
                || viewMode == 9
                || viewMode == 10
                || viewMode == 12
                || viewMode == 13) {
            // Composed views fetch the shared base history, so older bars must be converted before
            // they can sit in front of the grouped list.
            ArrayList<PbKLineRecord> resultData = PbContractDetailUtil.convertKLineByViewType(data, viewMode, stockRecord);
            mergeKLines(resultData, klineMinRecords);
        }
    }

    /**
     * 方法说明：将newRecords中的数据从后往前插入到baseRecords的头部
     **/
    private void mergeKLines(ArrayList<PbKLineRecord> newRecords, ArrayList<PbKLineRecord> baseRecords)
    {
        // Nothing is inserted for null or empty input or a null target, and klineView is not told
        // about any insertion.
        if (newRecords == null || newRecords.size() == 0 || baseRecords == null)
        {
            return;
        }
        int mergedKlineRcdCount = baseRecords.size();
        // Inserts newest-first at index 0 until the target holds 800 bars, skipping a bar whose
        // date and time equal the current head. For example, a target of 790 bars and 20 new ones
        // takes the 10 newest and stops at 800. The number inserted goes to
        // klineView.setStartIndexAdd.
        if (mergedKlineRcdCount < 800) //保存的记录少于800条时，继续插入
        {
            int startIndex = newRecords.size() - 1;
            int curVisibleCount = 0;

            for (int pos = startIndex;
                 pos >= 0
                         && mergedKlineRcdCount < 800;
                 pos--) {

                if (mergedKlineRcdCount > 0)
                {
                    //跳过与头部重复的数据
                    PbKLineRecord first = baseRecords.get(0);
                    if (newRecords.get(pos).date == first.date
                            && newRecords.get(pos).time == first.time)
                    {
                        continue;
                    }
                }

                baseRecords.add(0,newRecords.get(pos));
                mergedKlineRcdCount = baseRecords.size();
                curVisibleCount++;
            }

            klineView.setStartIndexAdd(curVisibleCount);
        }

    }

    /**
     * 方法说明：用实时行情更新日K线数据
     *
     * @param stockData 合约数据
     * @param isRealTime 是否为实时数据
     * @param klineData K线数据集
     **/
    public void updateDayKLine(PbStockRecord stockData, boolean isRealTime, ArrayList<PbKLineRecord> klineData) {
        // Only real-time calls change anything, and a quote with zero last and open price is
        // ignored. A trade date later than the last bar opens a new bar from the day's totals; the
        // same date overwrites volume, amount and open interest, and overwrites high and low only
        // with non-zero values. An earlier date changes nothing.
        if (isRealTime) {
            if (stockData == null
                    || (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)) {
                return;
            }

            int num = klineData.size();
            if (num == 0
                    || stockData.HQRecord.nTradeDate > klineData.get(num - 1).date) // 新的交易日
            {

                // The list is capped at 800 bars by dropping the oldest before appending.
                if (num >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    klineData.remove(0);
                }

                PbKLineRecord newRecord = new PbKLineRecord();
                newRecord.date = stockData.HQRecord.nTradeDate;
                newRecord.volume = (long) stockData.HQRecord.volume;
                newRecord.amount = (long) stockData.HQRecord.amount;
                newRecord.high = stockData.HQRecord.nHighPrice;
                newRecord.low = stockData.HQRecord.nLowPrice;
                newRecord.open = stockData.HQRecord.nOpenPrice;
                newRecord.close = stockData.HQRecord.nLastPrice;
                newRecord.ccl = stockData.HQRecord.dOpenInterest;

                klineData.add(newRecord);
            } else if (stockData.HQRecord.nTradeDate == klineData.get(num - 1).date) // 同一交易日 更新最后一条
            {
                // Close always follows the last price, so the day bar tracks the quote until a new
                // trade date arrives.
                PbKLineRecord record = klineData.get(num - 1);
                record.volume = (long) stockData.HQRecord.volume;
                record.amount = (long) stockData.HQRecord.amount;
                record.ccl = stockData.HQRecord.dOpenInterest;
                if (stockData.HQRecord.nHighPrice != 0)
                {
                    record.high = stockData.HQRecord.nHighPrice;
                }
                if (stockData.HQRecord.nLowPrice != 0)
                {
                    record.low = stockData.HQRecord.nLowPrice;
                }

                record.close = stockData.HQRecord.nLastPrice;
            }
        }
    }

    /**
     * 方法说明：用实时行情更新周K线数据
     *
     * @param stockData 合约数据
     * @param isRealTime 是否为实时数据
     * @param klineData K线数据集
     **/
    public void updateWeekKLine(PbStockRecord stockData, boolean isRealTime, ArrayList<PbKLineRecord> klineData) {
        // A new bar starts when the list is empty, or when the trade date is later and isSameDay
        // places it in another bar. A date not earlier than the last bar and in the same bar folds
        // into it: high and low widen (a zero low is ignored), and the bar's date moves to the
        // quote's date.
        if (isRealTime) {
            if (stockData == null
                    || (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)) {
                return;
            }
            int num = klineData.size();
            if ((num == 0)
                    || (stockData.HQRecord.nTradeDate > klineData.get(num - 1).date)
                    && !PbKDateTools.isSameDay(
                    stockData.HQRecord.nTradeDate,
                    klineData.get(num - 1).date)) {
                if (num >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    klineData.remove(0);
                }

                PbKLineRecord newRecord = new PbKLineRecord();
                newRecord.date = stockData.HQRecord.nTradeDate;
                newRecord.volume = (long) stockData.HQRecord.volume;
                newRecord.amount = (long) stockData.HQRecord.amount;
                newRecord.high = stockData.HQRecord.nHighPrice;
                newRecord.low = stockData.HQRecord.nLowPrice;
                newRecord.open = stockData.HQRecord.nOpenPrice;
                newRecord.close = stockData.HQRecord.nLastPrice;
                newRecord.ccl = stockData.HQRecord.dOpenInterest;
                klineData.add(newRecord);
            } else if ((stockData.HQRecord.nTradeDate >= klineData.get(
                    num - 1).date)
                    && PbKDateTools.isSameDay(stockData.HQRecord.nTradeDate,klineData.get(num - 1).date)) {
                // Because the bar's date is moved forward on each update, the next comparison uses
                // the latest date in the bar.
                PbKLineRecord last = klineData.get(num - 1);
                // Adds the tick volume (currentCJ) and its traded value onto the week total, not
                // the day's cumulative volume and amount.
                last.volume += (long) stockData.HQRecord.currentCJ;
                last.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                last.ccl = stockData.HQRecord.dOpenInterest;
                if (last.high < stockData.HQRecord.nHighPrice) {
                    last.high = stockData.HQRecord.nHighPrice;
                }
                if (last.low > stockData.HQRecord.nLowPrice
                        && stockData.HQRecord.nLowPrice > 0) {
                    last.low = stockData.HQRecord.nLowPrice;
                }
                last.close = stockData.HQRecord.nLastPrice;
                last.date = stockData.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * 方法说明：由日K线合成周K线
     **/
    private void buildWeekKLines()
    {
        // Rebuilds klineWeekRecords from klineDayRecords. A bar is emitted on a day whose
        // getWeekday value is 5, before a day that isSameDay puts in another bar, or on the last
        // day. Volume and amount are added only when the previous day is in the same bar.
        int nDayNum = klineDayRecords.size();
        PbKLineRecord newData = null;
        klineWeekRecords.clear();
        // 日数据 遍历
        for (int i = 0; i < nDayNum; i++)
        {
            PbKLineRecord temp = null;
            PbKLineRecord dayData = klineDayRecords.get(i);

            // With a full 800-day list, leading days that isSameDay groups with their successor
            // are stepped over by advancing i inside the for loop, so the first bar starts at a
            // boundary.
            if (i == 0 && nDayNum == 800) {
                temp = klineDayRecords.get(i
                        + 1);
                while (PbKDateTools.isSameDay(dayData.date,
                        temp.date) && i < nDayNum - 1) {
                    dayData = klineDayRecords.get(i);
                    temp = klineDayRecords.get(i + 1);
                    i++;
                }
            } else {
                temp = dayData;
            }

            // 新建一个kline
            if (newData == null || !PbKDateTools.isSameDay(
                    temp.date,
                    newData.date)) {
                // A fresh bar is taken from temp's values when none exists or temp falls outside
                // the current one.
                newData = new PbKLineRecord();
                newData.open = temp.open;
                newData.date = temp.date;
                newData.high = temp.high;
                newData.low = temp.low;
                newData.close = temp.close;
                newData.volume = temp.volume;
                newData.amount = temp.amount;
            }

            // When newData's own date also has weekday 5, it is overwritten entirely with temp's
            // values. Otherwise temp is folded in and the bar is emitted.
            if (PbKDateTools.getWeekday(temp.date) == 5) {
                if (PbKDateTools.getWeekday(newData.date) == 5) {
                    newData.open = temp.open;
                    newData.date = temp.date;
                    newData.high = temp.high;
                    newData.low = temp.low;
                    newData.volume = temp.volume;
                    newData.amount = temp.amount;
                    newData.close = temp.close;
                    klineWeekRecords.add(newData);
                } else {
                    newData.volume += temp.volume;
                    newData.amount += temp.amount;
                    newData.date = temp.date;
                    newData.close = temp.close;
                    // 更新各项参数
                    if (newData.high < temp.high) {
                        newData.high = temp.high;
                    }

                    if (newData.low > temp.low) {
                        newData.low = temp.low;
                    }
                    klineWeekRecords.add(newData);
                }
            } else {
                // 当前与上一个是同一周，成交量加上去
                if (i != 0)
                {

                    // Volume and amount are summed here only if the previous day is in the same
                    // bar. A bar just created from temp already holds temp's volume.
                    PbKLineRecord last = klineDayRecords.get(i - 1);
                    if (PbKDateTools.isSameDay(temp.date, last.date)) { //判断是否为同一周
                        newData.volume += temp.volume;
                        newData.amount += temp.amount;
                    }

                }

                // 更新各项参数
                if (newData.high < temp.high) {
                    newData.high = temp.high;
                }
                if (newData.low > temp.low) {
                    newData.low = temp.low;
                }
                // 不是最后一日
                if (i < nDayNum - 1) {

                    // Emits the bar when the next day belongs to another bar. The last day always
                    // emits.
                    PbKLineRecord next = klineDayRecords.get(i + 1);

                    // 与下一天不是同一周
                    if (!PbKDateTools.isSameDay(temp.date, next.date)) {
                        newData.date = temp.date;
                        newData.close = temp.close;
                        klineWeekRecords.add(newData);
                    }
                } else {
                    newData.date = temp.date;
                    newData.close = temp.close;
                    klineWeekRecords.add(newData);
                }

            }
        }
    }

    /**
     * 方法说明：用实时行情更新月K线数据
     *
     * @param stockData 合约数据
     * @param isRealTime 是否为实时数据
     * @param klineData K线数据集
     **/
    public void updateMonthKLine(PbStockRecord stockData, boolean isRealTime, ArrayList<PbKLineRecord> klineData) {
        // Same scheme as updateWeekKLine, with isSameMonth deciding whether the quote extends the
        // last bar or opens a new one.
        if (isRealTime) {
            if (stockData == null
                    || (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)) {
                return;
            }

            int num = klineData.size();
            if ((num == 0)
                    || (stockData.HQRecord.nTradeDate > klineData.get(num - 1).date)
                    && !PbKDateTools.isSameMonth(
                    stockData.HQRecord.nTradeDate,
                    klineData.get(num - 1).date)) {
                if (num >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    klineData.remove(0);
                }

                PbKLineRecord newRecord = new PbKLineRecord();
                newRecord.date = stockData.HQRecord.nTradeDate;
                newRecord.volume = (long) stockData.HQRecord.volume;
                newRecord.amount = (long) stockData.HQRecord.amount;
                newRecord.high = stockData.HQRecord.nHighPrice;
                newRecord.low = stockData.HQRecord.nLowPrice;
                newRecord.open = stockData.HQRecord.nOpenPrice;
                newRecord.close = stockData.HQRecord.nLastPrice;
                newRecord.ccl = stockData.HQRecord.dOpenInterest;
                klineData.add(newRecord);
            } else if ((stockData.HQRecord.nTradeDate >= klineData.get(
                    num - 1).date)
                    && PbKDateTools.isSameMonth(stockData.HQRecord.nTradeDate,
                    klineData.get(num - 1).date)) {
                // Tick volume and its value are added onto the month totals, as in the week
                // update.
                PbKLineRecord last = klineData.get(num - 1);
                last.volume += (long) stockData.HQRecord.currentCJ;
                last.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                last.ccl = stockData.HQRecord.dOpenInterest;
                if (last.high < stockData.HQRecord.nHighPrice) {
                    last.high = stockData.HQRecord.nHighPrice;
                }
                if (last.low > stockData.HQRecord.nLowPrice
                        && stockData.HQRecord.nLowPrice > 0) {
                    last.low = stockData.HQRecord.nLowPrice;
                }
                last.close = stockData.HQRecord.nLastPrice;
                last.date = stockData.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * 方法说明：由日K线合成月K线
     **/
    private void buildMonthKLines()
    {
        // Rebuilds klineMonthRecords from klineDayRecords. A day equal to getDaysInMonth emits the
        // bar, as does a day whose next day has another getMonth value, and so does the last day.
        int nDayNum = klineDayRecords.size();
        PbKLineRecord newData = null;
        klineMonthRecords.clear();
        for (int i = 0; i < nDayNum; i++)
        {
            PbKLineRecord temp = null;
            PbKLineRecord dayData = klineDayRecords.get(i);

            if (i == 0 && nDayNum == 800) {

                temp = klineDayRecords.get(i
                        + 1);

                while (PbKDateTools.isSameMonth(dayData.date,
                        temp.date) && i < nDayNum - 1) {
                    dayData = klineDayRecords.get(i);
                    temp = klineDayRecords.get(i + 1);
                    i++;
                }
            } else {
                temp = dayData;
            }

            // 新建一个kline
            if (newData == null || !PbKDateTools.isSameMonth(
                    temp.date,
                    newData.date)) {
                newData = new PbKLineRecord();
                newData.open = temp.open;
                newData.date = temp.date;
                newData.high = temp.high;
                newData.low = temp.low;
                newData.close = temp.close;
                newData.volume = temp.volume;
                newData.amount = temp.amount;
            }

            int tempDate = temp.date;
            int tempMonth = PbKDateTools.getMonth(tempDate);
            // On the last calendar day of its month, a bar just started from that same day is
            // emitted as is; otherwise the day is folded in first.
            if (PbKDateTools.getDay(tempDate) == PbKDateTools.getDaysInMonth(tempDate))
            {
                if (newData.date == temp.date)
                {
                    klineMonthRecords.add(newData);
                } else {
                    newData.volume += temp.volume;
                    newData.amount += temp.amount;
                    newData.date = temp.date;
                    newData.close = temp.close;
                    // 更新各项参数
                    if (newData.high < temp.high) {
                        newData.high = temp.high;
                    }

                    if (newData.low > temp.low) {
                        newData.low = temp.low;
                    }

                    klineMonthRecords.add(newData);
                }
            }
            else
            {
                // 当前与上一个是同一月，成交量加上去
                if (i != 0)
                {

                    // Volume and amount are summed only when the previous day has the same
                    // getMonth value as this one.
                    PbKLineRecord last = klineDayRecords.get(i - 1);
                    if (PbKDateTools.getMonth(last.date) == tempMonth) { //判断是否为同一月
                        newData.volume += temp.volume;
                        newData.amount += temp.amount;
                    }

                }

                if (newData.high < temp.high) {
                    newData.high = temp.high;
                }

                if (newData.low > temp.low) {
                    newData.low = temp.low;
                }

                if (i < nDayNum - 1) {
                    // Emits when the next bar's month differs. The last day always emits.
                    PbKLineRecord next = klineDayRecords.get(i + 1);

                    // Volume and amount of a mid-month day are added only by the same-month check
                    // above. Here the month is emitted when the next bar's month differs.
                    if (PbKDateTools.getMonth(next.date) != tempMonth) {
                        newData.date = temp.date;
                        newData.close = temp.close;
                        klineMonthRecords.add(newData);
                    }
                } else {
                    newData.date = temp.date;
                    newData.close = temp.close;
                    klineMonthRecords.add(newData);
                }
            }
        }
    }

    /**
     * 方法说明：用实时行情更新3/15/30/240分钟K线数据
     *
     * @param stockData 合约数据
     * @param isRealTime 是否为实时数据
     * @param klineData K线数据集
     **/
    public void updateComposedMinuteKLine(PbStockRecord stockData, boolean isRealTime, ArrayList<PbKLineRecord> klineData)
    {

        // Applies one quote to a composed minute-bar list. It returns early for a zero price, for
        // a quote not flagged bPriceOrVolumeUpdated, and outside trading time.
        if (isRealTime) {
            if (stockData == null
                    || (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)) {
                return;
            }
            if (stockData.HQRecord == null || !stockData.HQRecord.bPriceOrVolumeUpdated)
            {
                return;
            }
            // The flag is cleared before the trading-time check, so a repeated call with the same
            // record does nothing.
            stockData.HQRecord.bPriceOrVolumeUpdated = false;
            if (!PbKDateTools.isTradingTime(
                    stockData.HQRecord.nUpdateTime/100000, stockData)) {
                return;
            }

            // index is the zero-based bar covering the minute from getMinutesSinceOpen, that is
            // ceil(minute / period) − 1. For period 8 (3 minutes), minute 7 gives 7 / 3 = 2, the
            // remainder adds 1, minus 1 gives index 2, the third bar; minute 6 gives index 1.
            int minute = PbKDateTools.getMinutesSinceOpen(stockData.HQRecord.nUpdateTime/1000,
                    stockData);

            int num = klineData.size();
            int index;
            int min1;
            // 判断当前分钟是分钟K线数据的第几个
            if (getKLinePeriod() == 8) {
                // Same rounding-up rule for 15, 30, 120 and 240 minutes below, selected by the
                // period codes switchKLineType sets for views 7, 9, 10, 12 and 13.
                index = minute / 3 + (minute % 3 == 0 ? 0 : 1) - 1;
                min1 = 3;
            } else if (getKLinePeriod() == 6) {
                index = minute / 15 + (minute % 15 == 0 ? 0 : 1) - 1;
                min1 = 15;
            } else if (getKLinePeriod() == 9) {
                index = minute / 30 + (minute % 30 == 0 ? 0 : 1) - 1;
                min1 = 30;
            } else if (getKLinePeriod() == 11) {
                index = minute / 120 + (minute % 120 == 0 ? 0 : 1) - 1;
                min1 = 120;
            } else if (getKLinePeriod() == 10) {
                index = minute / 240 + (minute % 240 == 0 ? 0 : 1) - 1;
                min1 = 240;
            } else {
                // Any other period maps every quote to bar 0 with a 3-minute step.
                index = 0;
                min1 = 3;
            }

            // When index passes the bars built so far, or the list is empty, it walks from
            // klineCount to index. Slots in between get flat bars at the last bar's open with zero
            // volume, and the slot at index gets a bar from the quote. For example, klineCount 4
            // and index 6 add fillers for 4 and 5 and a live bar for 6, ending at klineCount 7.
            if (index > klineCount - 1 || num <= 0) {
                for (int i = klineCount; i
                        <= index; i++) {
                    if (i == index) {

                        PbKLineRecord newRecord = new PbKLineRecord();
                        newRecord.date = stockData.HQRecord.nUpdateDate;
                        newRecord.volume = (long) stockData.HQRecord.currentCJ;
                        newRecord.amount = (long) (stockData.HQRecord.currentCJAveragePrice
                                * stockData.HQRecord.currentCJ);
                        newRecord.high = stockData.HQRecord.nLastPrice;
                        newRecord.low = stockData.HQRecord.nLastPrice;
                        newRecord.open = stockData.HQRecord.nLastPrice;
                        newRecord.close = stockData.HQRecord.nLastPrice;
                        // Bar time marks the end of its slot: getTimeAfterMinutes((index + 1) ×
                        // period) times 100. For example, index 2 with 3 minutes asks for 9
                        // minutes.
                        newRecord.time = PbKDateTools.getTimeAfterMinutes(
                                (index + 1) * min1, stockData) * 100;
                        newRecord.ccl = stockData.HQRecord.dOpenInterest;
                        // Every insertion keeps the list at no more than 800 bars.
                        if (klineData.size() >= 800) {
                            klineData.remove(0);
                        }
                        klineData.add(newRecord);
                        klineCount++;
                    } else { //补齐中间缺失的K线 以最后一根的开盘价填充
                        if (klineData.size() > 0) {
                            PbKLineRecord newRecord = new PbKLineRecord();
                            newRecord.date = klineData.get(klineData.size() - 1).date;
                            newRecord.volume = 0L;
                            newRecord.amount = 0L;
                            newRecord.high = klineData.get(klineData.size() - 1).open;
                            newRecord.low = klineData.get(klineData.size() - 1).open;
                            newRecord.open = klineData.get(klineData.size() - 1).open;
                            newRecord.close = klineData.get(klineData.size() - 1).open;
                            newRecord.time = PbKDateTools.getTimeAfterMinutes(
                                    (i + 1) * min1, stockData) * 100;
                            newRecord.ccl = klineData.get(klineData.size() - 1).ccl;
                            if (klineData.size() >= 800) {
                                klineData.remove(0);
                            }

                            klineData.add(newRecord);
                            klineCount++;
                        }
                    }

                }
            } else {

                // A quote for the bar in progress adds its tick volume and value, widens high and
                // low with the last price, and moves close and open interest. Quotes for slots
                // already passed are ignored.
                if (index == klineCount - 1 && num > 0) {
                    PbKLineRecord newRecord = klineData.get(num - 1);
                    newRecord.volume += (long) stockData.HQRecord.currentCJ;
                    newRecord.amount += (long) (stockData.HQRecord.currentCJAveragePrice
                            * stockData.HQRecord.currentCJ);

                    if (newRecord.high < stockData.HQRecord.nLastPrice) {
                        newRecord.high = stockData.HQRecord.nLastPrice;
                    }

                    if (newRecord.low > stockData.HQRecord.nLastPrice) {
                        newRecord.low = stockData.HQRecord.nLastPrice;
                    }

                    newRecord.close = stockData.HQRecord.nLastPrice;
                    newRecord.ccl = stockData.HQRecord.dOpenInterest;
                }
            }
        }
    }

    /**
     * 方法作用：用实时行情更新1/5/60分钟K线数据
     * @param stockData 合约数据
     * @param isRealTime 是否为实时行情
     * @param orignData K线数据集
     */
    public void updateBaseMinuteKLine(PbStockRecord stockData, boolean isRealTime, ArrayList<PbKLineRecord> orignData) {
        // Same scheme as updateComposedMinuteKLine for period codes 7 (1 minute), 4 (5 minutes)
        // and 5 (60 minutes). handler10 applies it to klineDayRecords, where those views keep
        // their bars.
        if (isRealTime) {
            if (stockData == null
                    || (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)) {
                return;
            }
            if (stockData.HQRecord == null || !stockData.HQRecord.bPriceOrVolumeUpdated)
            {
                return;
            }
            stockData.HQRecord.bPriceOrVolumeUpdated = false;
            if (!PbKDateTools.isTradingTime(
                    stockData.HQRecord.nUpdateTime/100000, stockData)) {
                return;
            }

            int minute = PbKDateTools.getMinutesSinceOpen(stockData.HQRecord.nUpdateTime/1000, stockData);
            int num = orignData.size();
            int index;
            int min1;
            if (getKLinePeriod() == 7) {
                // For one-minute bars, index is minute − 1; for example, minute 1 gives bar 0 and
                // minute 30 gives bar 29.
                index = minute / 1 - 1;
                min1 = 1;
            } else if (getKLinePeriod() == 4) {
                index = minute / 5 + (minute % 5 == 0 ? 0 : 1) - 1;
                min1 = 5;
            } else if (getKLinePeriod() == 5) {
                index = minute / 60 + (minute % 60 == 0 ? 0 : 1) - 1;
                min1 = 60;
            } else {
                index = 0;
                min1 = 1;
            }

            if (index > klineCount - 1 || num <= 0) {
                for (int i = klineCount; i
                        <= index; i++) {
                    if (i == index) {

                        PbKLineRecord newRecord = new PbKLineRecord();
                        newRecord.date = stockData.HQRecord.nUpdateDate;
                        newRecord.volume = (long) stockData.HQRecord.currentCJ;
                        newRecord.amount = (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                        newRecord.high = stockData.HQRecord.nLastPrice;
                        newRecord.low = stockData.HQRecord.nLastPrice;
                        newRecord.open = stockData.HQRecord.nLastPrice;
                        newRecord.close = stockData.HQRecord.nLastPrice;
                        newRecord.time = PbKDateTools.getTimeAfterMinutes((index + 1) * min1, stockData) * 100;
                        newRecord.ccl = stockData.HQRecord.dOpenInterest;
                        if (orignData.size() >= 800) {
                            orignData.remove(0);
                        }
                        orignData.add(newRecord);
                        klineCount++;
                    } else {
                        if (orignData.size() > 0) {
                            PbKLineRecord newRecord = new PbKLineRecord();
                            newRecord.date = orignData.get(orignData.size() - 1).date;
                            newRecord.volume = 0L;
                            newRecord.amount = 0L;
                            newRecord.high = orignData.get(orignData.size() - 1).open;
                            newRecord.low = orignData.get(orignData.size() - 1).open;
                            newRecord.open = orignData.get(orignData.size() - 1).open;
                            newRecord.close = orignData.get(orignData.size() - 1).open;
                            newRecord.time = PbKDateTools.getTimeAfterMinutes((i + 1) * min1,stockData) * 100;
                            newRecord.ccl = orignData.get(orignData.size() - 1).ccl;
                            if (orignData.size() >= 800)
                            {
                                orignData.remove(0);
                            }

                            orignData.add(newRecord);
                            klineCount++;
                        }
                    }

                }
            } else {

                if (index == klineCount - 1 && num > 0) {
                    PbKLineRecord newRecord = orignData.get(num - 1);
                    newRecord.volume += (long) stockData.HQRecord.currentCJ;
                    newRecord.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);

                    if (newRecord.high < stockData.HQRecord.nLastPrice)
                    {
                        newRecord.high = stockData.HQRecord.nLastPrice;
                    }

                    if (newRecord.low > stockData.HQRecord.nLastPrice)
                    {
                        newRecord.low = stockData.HQRecord.nLastPrice;
                    }

                    newRecord.close = stockData.HQRecord.nLastPrice;
                    newRecord.ccl = stockData.HQRecord.dOpenInterest;
                }
            }
        }
    }

    /**
     * Falls back to 1 while the K-line view does not exist.
     */
    public int getKLinePeriod() {
        int min1 = 1;
        if (klineView != null) {
            min1 = klineView.getKLinePeriod();
        }
        return min1;
    }

    /**
     * Reports the K-line view's popup flag, or false before that view exists.
     */
    public boolean isKLinePopupVisible() {
        if (klineView != null) {
            return klineView.mPopupVisible;
        }
        return false;
    }

    /**
     * 方法作用：重置各个K线数据
     */
    public void resetKLineData() {
        // Runs only outside the trend view. It resets the four global K-line arrays through
        // PbGlobalData and the view's parameters, then redraws the view.
        if (viewMode != 2)
        {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            resetKLineParam();
            if (klineView != null) {
                klineView.refreshData();
            }
        }
    }


    public void resetKLineParam() {
        if (klineView != null) {
            klineView.resetParam(false);
        }
    }

    /**
     * 方法作用：切换合约 同时清理数据
     */
    public void onContractChanged() {

        // Clears ticks and news for a new contract, re-requests news when the news view exists,
        // and reloads the F10 page when the web view exists. Chart data is requested elsewhere.
        if (dealRecords != null) {
            dealRecords.clear();
        }
        if (dealListData != null) {
            dealListData.clear();
        }
        newsItems.clear();

        if (newsView != null) {
            newsView.setNewsList(newsItems);
            requestNews();
            // switchNewsTab(0) does nothing while newsTab_ is already 0.
            switchNewsTab(0);
        }

        if (f10WebView != null)
        {
            String contractCode = stockRecord.ContractID;
            // Same address form as switchBottomTab: market code, then at most four leading
            // characters of the contract id.
            f10WebView.loadUrl(f10BaseUrl
                    + stockRecord.MarketCode
                    + "/"
                    + (contractCode.length() > 4 ? contractCode.substring(0, 4) : contractCode)
                    + ".html");

        }
    }


    /**
     * 方法作用：用实时行情更新分时数据
     * @param stockData 合约数据
     * @param isRealTime 是否为实时行情
     */
    public void updateTrendData(PbStockRecord stockData, boolean isRealTime) {

        // Builds a point from the quote and drops it when older than the last point. A point with
        // the same time folds in: volume adds up and price, time and open interest move. For
        // example, a last point with volume 5 and a quote with volume 3 give 8.
        if (isRealTime) {
            PbTrendRecord newRecord = new PbTrendRecord();
            newRecord.time = stockData.HQRecord.nUpdateTime/100000;
            newRecord.volume = stockData.HQRecord.currentCJ;
            newRecord.now = stockData.HQRecord.nLastPrice;
            newRecord.date = stockData.HQRecord.nTradeDate;
            newRecord.ccl = stockData.HQRecord.dOpenInterest;
            newRecord.average = stockData.HQRecord.nAveragePrice;

            int num = trendRecords.size();
            if ((num == 0)
                    || (newRecord.time >= trendRecords
                    .get(trendRecords.size() - 1).time)) {
                if ((num != 0)
                        && (newRecord.time <= trendRecords
                        .get(trendRecords.size() - 1).time)) {
                    PbTrendRecord last = trendRecords
                            .get(trendRecords.size() - 1);
                    last.volume += newRecord.volume;
                    last.time = newRecord.time;
                    last.now = newRecord.now;
                    last.ccl = newRecord.ccl;
                } else {
                    // New points are appended only while the list holds 1500 or fewer.
                    if (num <= 1500)
                    {
                        trendRecords.add(newRecord);
                    }
                }
            }
        }
    }

    /**
     * 方法作用：用实时行情更新成交明细数据
     * @param stockData 合约数据
     * @param isRealTime 是否为实时行情
     */
    public void updateDealData(PbStockRecord stockData, boolean isRealTime) {

        // Derives ticks from cumulative volume. The first tick is kept only when the day volume is
        // non-zero, and it uses currentCJ. Later ticks need a time not earlier than the last and
        // either a higher total or a changed price.
        if (isRealTime) {

            PbDealRecord newRecord = new PbDealRecord();
            newRecord.time = stockData.HQRecord.nUpdateTime/1000;
            newRecord.now = stockData.HQRecord.nLastPrice;
            newRecord.totalVolume = stockData.HQRecord.volume;
            newRecord.ccl = stockData.HQRecord.dOpenInterest;
            newRecord.inoutflag = (byte) stockData.HQRecord.nTradeDirect;

            if (dealRecords.size() == 0) {
                if (stockData.HQRecord.volume != 0) {
                    newRecord.volume = stockData.HQRecord.currentCJ;

                    dealRecords.add(newRecord);

                }
            } else if ((newRecord.time >= dealRecords.get(
                    dealRecords.size() - 1).time)
                    && ((newRecord.totalVolume > dealRecords.get(
                    dealRecords.size() - 1).totalVolume) || (newRecord.now != dealRecords
                    .get(dealRecords.size() - 1).now))) {
                // Volume is the increase of the total; for example, totals 1200 then 1250 give 50.
                // A price change at an unchanged total gives 0.
                newRecord.volume = newRecord.totalVolume
                        - dealRecords.get(
                        dealRecords.size() - 1).totalVolume;

                dealRecords.add(newRecord);
            }
        }
    }

    /**
     * 方法作用：请求新闻列表
     */
    private void requestNews() {


        // Clears the list, then asks the news service for items keyed by at most four leading
        // characters of the quote's contract id. Nothing is requested when that id is empty.
        newsItems.clear();
        String ContractCode = stockRecord.HQRecord.ContractID;

        if (!TextUtils.isEmpty(ContractCode)) {
            String url = String.format(PbInfoConstant.LIST_ROOT_URL + "type=kv&key=%s&doc=json",
                    ContractCode.length() > 4 ? ContractCode.substring(0, 4) : ContractCode);
            PbAsyncHttpClient client = new PbAsyncHttpClient();
            // The reply adds publish time, title and id for each element of Indexes and posts
            // MSG_REFRESH_NEWS. A parse error keeps the items added so far and posts nothing.
            client.get(url, new PbAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (content!=null && !content.isEmpty())
                    {
                        try
                        {
                            JSONObject p = (JSONObject) JSONValue.parse(content);
                            JSONArray listAtype = (JSONArray) p.get("Indexes");
                            PbNews pa;
                            for (Object objp : listAtype) {
                                JSONObject lp = (JSONObject) objp;
                                pa = new PbNews();
                                pa.setPubTime(String.valueOf(lp.get("Pubtime")));
                                pa.setTitle(String.valueOf(lp.get("Title")));
                                pa.setNewsId(String.valueOf(lp.get("ID")));
                                newsItems.add(pa);
                            }
                            handler10.sendEmptyMessage(MSG_REFRESH_NEWS);
                        }catch (Exception e){}
                    }
                }
            });
        }
    }

    /**
     * 方法作用：按类型筛选新闻列表
     */
    private void switchNewsTab(int tabID)
    {
        // Acts only when the tab changes. Tab 0 keeps items of type 1 from newsList, tab 1 those
        // of type 2, and any other tab leaves the list empty; the refresh message follows.
        if (newsTab_ != tabID)
        {
            newsTab_ = tabID;
            newsItems.clear();
            for (int i = 0; i < newsList.size(); i++) {
                switch (newsTab_) {
                    case 0:
                        if (newsList.get(i).type == 1) {
                            newsItems.add(newsList.get(i));
                        }
                        break;
                    case 1:
                        if (newsList.get(i).type == 2) {
                            newsItems.add(newsList.get(i));
                        }
                        break;
                    default:
                        break;
                }
            }
            handler10.sendEmptyMessage(MSG_REFRESH_NEWS);
        }

    }

    /**
     * The host activity must implement PbOnStockDetailFragmentListener. Otherwise attaching fails
     * with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            stockDetailListener = (PbOnStockDetailFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Android passes true when the fragment becomes hidden, so initData runs when the fragment is
     * shown again.
     */
    @Override
    public void onHiddenChanged(boolean isVisible)
    {
        super.onHiddenChanged(isVisible);
        if (!isVisible) {
            initData();
        }
    }

    /**
     * Tracks the gesture kind in touchState for the chart frame, then always feeds the event to
     * gestureDetector and returns its result.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event)
    {

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {

                // Any mode other than trend view 2 arms TOUCH_PINCH, which
                // PbGestureListener.onScroll needs before it pans the K-line chart.
                if (viewMode != MODE_TWO || viewMode == 14)
                {
                    touchState = TOUCH_PINCH;
                }

                if (touchPointA == null)
                {
                    touchPointA = new PointF();
                }
                touchPointA.set(event.getX(0), event.getY(0));
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: //有两根以上手指按下
            {
                // In the trend view a second finger is ignored. In other modes it starts a pinch
                // and records the starting distance between the two pointers.
                if (viewMode == MODE_TWO && (viewMode != 14 || touchState == TOUCH_LONG_PRESS))
                {
                    break;
                }
                touchState = TOUCH_DRAG;
                touchPointA.set(event.getX(0), event.getY(0));
                if (touchPointB == null)
                {
                    touchPointB = new PointF();
                }
                touchPointB.set(event.getX(1), event.getY(1));
                pinchStartDistance = distance(touchPointA, touchPointB);
            }
            break;
            // Moves scale while pinching, or move the crosshair after a long press. Other states
            // leave the move to the gesture detector.
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_DRAG)
                {
                    handlePinch(event);
                }
                else if (touchState == TOUCH_LONG_PRESS)
                {
                    handleLongPressMove(event);
                }

                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger ends a long press by hiding the popup and resets
                // touchState to -1.
                if (touchState == TOUCH_LONG_PRESS)
                {
                    handleLongPress(event, false);
                }
                touchState = -1;

                break;
            case MotionEvent.ACTION_POINTER_UP: //有手指离开屏幕
                // A finger leaving during a pinch ends the scale on klineView. TOUCH_DRAG is never
                // set in the trend view, so this runs only in K-line modes.
                if (touchState == TOUCH_DRAG)
                {
                    klineView.dispatchScaleEnd();
                    touchState = -1;
                }
                break;

            default:
                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 双指缩放K线
     */
    private void handlePinch(MotionEvent event)
    {
        // Re-reads both pointers and passes the distance change since the second finger went down.
        // It also triggers one older-bar request when the view reports it is at the start of its
        // data.
        if (klineView != null)
        {
            klineView.requestDisallowInterceptTouchEvent(true);
            touchPointA.set(event.getX(0), event.getY(0));
            touchPointB.set(event.getX(1), event.getY(1));
            pinchCurDistance = distance(touchPointA, touchPointB);
            // Clearing needLoadMoreKLine stops every further move event from sending the same
            // request before its reply arrives.
            if (klineView.mAtDataStart && needLoadMoreKLine)
            {
                requestMoreKLine();
                needLoadMoreKLine = false;
            }
            klineView.dispatchScale(pinchCurDistance - pinchStartDistance);
        }
    }

    /**
     * 方法作用：更新底部按钮状态
     */
    private void updateBottomButtons(int dealMode) {
        // With trade buttons off, both modes hide the bottom bar and hint. Mode 0 shows buy and
        // sell with the IDS_GPHQ texts; mode 1 also shows the trade button and uses the IDS_Kuai
        // texts. Other values change nothing.
        switch (dealMode) {
            case 0:
                if (!showTradeButtons)
                {
                    bottomLayout.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.GONE);
                }
                else
                {
                    buyButton.setVisibility(View.VISIBLE);
                    sellButton.setVisibility(View.VISIBLE);
                    buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
                    sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
                }
                break;
            case 1:

                if (!showTradeButtons)
                {
                    bottomLayout.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.GONE);
                }
                else
                {
                    tradeButton.setVisibility(View.VISIBLE);

                    buyButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiBuy));
                    sellButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiSell));
                    buyButton.setVisibility(View.VISIBLE);
                    sellButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the return from the landscape page, whose viewtype extra gives the mode the user
     * ended in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            int oldType = viewMode;
            int newType = data.getIntExtra("viewtype", 0);

            // Without data, or with an unchanged mode, nothing is switched.
            if (newType == oldType) {// 相等不进行切换
                return;
            }

            if (requestCode == 1) {

                if (resultCode == 1) {
                    // Checking radios for modes 2 to 5 fires onCheckedChanged, which performs the
                    // switch. Modes 6 to 13 check the minute radio, which has no case there, so
                    // the switch is made explicitly and replaces the view only when coming from 2
                    // or 20.
                    selectKLineRadio(newType);
                    if (newType >= 6 && newType <= 13) {
                        switchKLineType(newType, viewMode == 2 || viewMode == 20);
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selects the radio for a view mode.
     */
    private void selectKLineRadio(int newType) {
        switch (newType) {
            case 2:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            case 3:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            case 4:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;
            case 5:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;
            case 6:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                // Modes 6 to 13 check the minute radio and label it with minuteLabels[mode − 6];
                // for example, mode 9 shows 15分钟.
                oneMinuteKlineRadio.setText(minuteLabels[0]);
                break;
            case 7:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKlineRadio.setText(minuteLabels[1]);
                break;
            case 8:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKlineRadio.setText(minuteLabels[2]);
                break;
            case 9:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKlineRadio.setText(minuteLabels[3]);
                break;
            case 10:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKlineRadio.setText(minuteLabels[4]);
                break;
            case 11:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKlineRadio.setText(minuteLabels[5]);
                break;
            case 12:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKlineRadio.setText(minuteLabels[6]);
                break;
            case 13:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKlineRadio.setText(minuteLabels[7]);
                break;
            // Any other mode, including 20, checks the fenshi radio and so leads to trend mode 2.
            default:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }


    /**
     * Gesture callbacks used by gestureDetector. A long press enters TOUCH_LONG_PRESS and shows
     * the crosshair; single taps and horizontal drags go to klineView outside the trend modes; a
     * double tap opens landscape when trade buttons are on.
     */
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
            // touchState is set here so onTouch routes later moves to handleLongPressMove and the
            // final ACTION_UP to the popup hide.
            touchState = TOUCH_LONG_PRESS;
            handleLongPress(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // In K-line modes a single tap is forwarded as dispatchLongPress. Trend modes ignore
            // it.
            if (viewMode != 2 && viewMode != 20) {
                klineView.dispatchLongPress(e);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e, MotionEvent e2, float dx,
                                float dy)
        {

            // Only mostly-horizontal drags pan; for example, dx 30 with dy 10 pans and dx 10 with
            // dy 30 does not. The parent is told not to intercept, so the page scroll view does
            // not take the drag.
            if (touchState == TOUCH_PINCH && viewMode != 2 && viewMode != 20
                    && Math.abs(dx) > Math.abs(dy))
            {
                klineView.requestDisallowInterceptTouchEvent(true);
                if (klineView.mAtDataStart && needLoadMoreKLine)
                {
                    needLoadMoreKLine = false;
                    requestMoreKLine();

                }
                klineView.dispatchScroll(e2.getY(), dx, dy);

            }
            return super.onScroll(e, e2, dx, dy);
        }


        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Returns true whether or not landscape opens, so double taps are always consumed.
            if (showTradeButtons)
            {
                switchToLandscape();
            }

            return true;
        }

    }


    /**
     * 两点间距
     */
    private float distance(PointF A, PointF B)
    {
        // Euclidean distance; for example, points (0,0) and (3,4) give 5.
        return (float) Math.sqrt(Math.pow((A.x - B.x), 2)
                + Math.pow((A.y - B.y), 2));
    }

    /**
     * Runs when a quick trade dialog closes. It restores this page's pageId and handler, registers
     * the page as top with PbUIManager, and hands handler10 to its listener when one exists.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {
        pageId = 801402;
        handler = handler10;
        PbUIManager.getInstance().registerTop(pageId);
        PbUIListener listener = PbUIManager.getInstance()
                .getUIListener(pageId);
        if (listener != null)
        {
            listener.regHandler(handler);
        }
    }

    /**
     * 请求当前第一根K线之前的200条K线数据
     */
    private void requestMoreKLine()
    {
        // Asks for 200 bars before the first bar in klineView. Nothing is sent when the view has
        // no first bar.
        PbKLineRecord curData = klineView.getFirstKLine();

        if (curData != null)
        {
            PbJSONObject jKDate = new PbJSONObject();
            int klineType = klineView.getKLinePeriod();
            jKDate.put("5", "0", false);
            jKDate.put("6", "0", false);
            // Periods 1, 2 and 3 (day, week and month in switchKLineType) send only the first
            // bar's date under "7". The other periods also send its time under "8".
            if (klineType != 1
                    && klineType != 2
                    && klineType != 3)
            {
                jKDate.put("7", PbSTD.IntToString(curData.date), false);
                jKDate.put("8", PbSTD.IntToString(curData.time), false);
            }
            else
            {
                jKDate.put("7", PbSTD.IntToString(curData.date), false);
            }
            jKDate.put("9", PbSTD.IntToString(200), false);
            jKDate.put("10", "0", false);
            String content = jKDate.toJSONString();
            int klineType1 = 0;
            // The history type follows viewMode as in initData. Day view 3 keeps the default 0.
            switch (viewMode)
            {
                case 4:
                    klineType1 = 5;
                    break;
                case 5:
                    klineType1 = 6;
                    break;
                case 6:
                case 7:
                    klineType1 = 1;
                    break;
                case 8:
                case 9:
                case 10:
                    klineType1 = 2;
                    break;
                case 11:
                case 12:
                case 13:
                    klineType1 = 3;
                    break;
                default:
                    break;
            }

            try
            {
                if (hqModule.mModuleObj != null)
                {
                    requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(requestIdMain, requestIdSub,
                            stockRecord.MarketID, stockRecord.ContractID, klineType1, content);
                }
            }
            catch (NullPointerException npe)
            {
                // A failure re-enables loading so a later gesture can retry.
                npe.printStackTrace();
                needLoadMoreKLine = true;
            }
        }
    }

    /**
     * Only K-line modes react. Starting a long press forwards the event to klineView, and ending
     * one hides its popup.
     */
    private void handleLongPress(MotionEvent ev, boolean isOn) {
        if (viewMode != 2 && viewMode != 20) {
            if (isOn) {
                klineView.dispatchTouch(ev);
            } else {
                klineView.hidePopup(true);
            }
        }
    }

    /**
     * Forwards crosshair moves to klineView in K-line modes once it exists, keeping the parent
     * from intercepting.
     */
    public void handleLongPressMove(MotionEvent ev) {
        if (viewMode != 2 && viewMode != 20 && (viewMode != 2 || viewMode != 20) && klineView != null)
        {
            klineView.requestDisallowInterceptTouchEvent(true);
            klineView.dispatchMove(ev);
        }
    }

    /**
     * Markets passing isXHGPRuleMarket get MODE_NORMAL and those passing isMarket3000Group201 get
     * MODE_SPECIAL. Any other market keeps the previous dealMode.
     */
    public void updateDealMode(int marketId, int groupFlag)
    {
        if (PbDataTools.isXHGPRuleMarket(marketId))
        {
            dealMode = MODE_NORMAL;
        }
        else if (PbDataTools.isMarket3000Group201(marketId, groupFlag))
        {
            dealMode = MODE_SPECIAL;
        }
    }

    // 消息处理
    PbHandler handler10 = new PbHandler() {

        // Central dispatcher: 1002 carries quote pushes, 1000 request replies, 1004 module status,
        // and MSG_REFRESH_NEWS the news refresh. Messages refused by preHandleMessage are dropped.
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {

                case MSG_REFRESH_NEWS:
                    // News is applied only when the news view is the current bottom view.
                    // Otherwise the list waits until that tab opens and requests again.
                    if (bottomPanelMode == 2) {
                        newsView.setNewsList(newsItems);
                    }
                    break;

                case 1002: { //行情推送
                    Bundle b = msg.getData();
                    if (b != null) {
                        int functionNo = b.getInt("functionNO");
                        int reservId = b.getInt("reservId");
                        // Function 56005 hands the attached JSON to the host's processPopWindow
                        // and stops. Function 56006 only calls isDialogLoaded and then continues
                        // with the normal quote handling.
                        if(functionNo == 56005)
                        {
                            PbQuickTradeManager.getInstance().isDialogLoaded();
                            JSONObject jData = (JSONObject)b.get("jData");
                            ((PbBaseActivity) activity).processPopWindow(jData,reservId);
                            return;
                        }
                        if(functionNo == 56006)
                        {
                            PbQuickTradeManager.getInstance().isDialogLoaded();
                        }
                        // The latest snapshot is read into a new record. It replaces stockRecord
                        // only when getData returns true, and every update below uses it.
                        PbStockRecord stockRecord1 = new PbStockRecord();
                        if (PbHQDataManager
                                .getInstance()
                                .getHQData_Other()
                                .getData(stockRecord1,
                                        stockRecord.MarketID,
                                        stockRecord.ContractID, false))
                        {

                            stockRecord = stockRecord1;

                            startPageMonitor();


                            updateDealMode(stockRecord.MarketID,stockRecord.GroupFlag);

                            if (stockDetailListener != null)
                            {
                                stockDetailListener.updateStockData(stockRecord);
                            }

                            // Ticks are updated in every mode, before the chart branch.
                            updateDealData(stockRecord1, true);

                            if (viewMode == 2) {
                                updateTrendData(stockRecord1, true);
                                if (trendLineView != null) {
                                    trendLineView.setStockData(stockRecord,null);
                                    trendLineView.refreshDefault();
                                }

                            } else if (viewMode == 20) {
                                updateTrendData(stockRecord1, true);

                                if (trendLineView != null) {

                                    // For the five-day chart, the list at index 0 is replaced by a
                                    // copy of today's updated trend.
                                    if (trendRecordsFive != null
                                            && trendRecordsFive.size() > 0) {
                                        ArrayList<PbTrendRecord> toadayTrends = new ArrayList<PbTrendRecord>(
                                                trendRecords.size());
                                        toadayTrends.addAll(trendRecords);
                                        trendRecordsFive.remove(0);
                                        trendRecordsFive.add(0, toadayTrends);
                                    }
                                    trendLineView.setStockData(stockRecord,null);
                                    trendLineView.refreshDefault();
                                }
                            }
                            else
                            {
                                // K-line modes apply the quote to the array the mode draws from.
                                // Minute modes skip the update and the redraw until loadFlags
                                // equals FLAG_ALL_LOADED, so a half-loaded list is never extended.
                                boolean updateInitViewDataFlag = true;
                                if (viewMode == 3) // 日Kline
                                {
                                    updateDayKLine(stockRecord, true, klineDayRecords);
                                } else if (viewMode == 4) // 周Kline
                                {
                                    updateWeekKLine(stockRecord, true, klineWeekRecords);
                                } else if (viewMode == 5) // 月Kline
                                {
                                    updateMonthKLine(stockRecord, true, klineMonthRecords);
                                } else if (viewMode == 7
                                        || viewMode == 9
                                        || viewMode == 10
                                        || viewMode == 12
                                        || viewMode == 13)
                                {
                                    updateInitViewDataFlag = loadFlags == FLAG_ALL_LOADED;
                                    if (updateInitViewDataFlag)
                                    {
                                        updateComposedMinuteKLine(stockRecord, true, klineMinRecords);
                                    }
                                }
                                else if (viewMode == 6 || viewMode == 8 || viewMode == 11)
                                {
                                    updateInitViewDataFlag = loadFlags == FLAG_ALL_LOADED;
                                    if (updateInitViewDataFlag)
                                    {
                                        // Base minute views keep their bars in klineDayRecords.
                                        updateBaseMinuteKLine(stockRecord, true, klineDayRecords);
                                    }
                                }

                                if (klineView != null)
                                {
                                    klineView.setStockRecord(stockRecord);

                                    if (updateInitViewDataFlag)
                                    {
                                        klineView.refreshData();
                                    }
                                }
                            }

                            // With the tick tab current, the list is rebuilt from dealRecords once
                            // there are at least two ticks. With fewer, the previous list is set
                            // again.
                            if (bottomPanelMode == 0)
                            {
                                if (dealRecords.size() > 1)
                                {
                                    if (dealMode == MODE_SPECIAL)
                                    {
                                        ArrayList<PbCJListData> goldMxData = PbHQDataManager
                                                .getInstance()
                                                .getFilterDealList(
                                                        stockRecord,
                                                        dealRecords,
                                                        dealFilterCount);
                                        if (goldMxData != null)
                                        {
                                            dealListData.clear();
                                            dealListData.addAll(goldMxData);
                                        }
                                    }
                                    else
                                    {
                                        ArrayList<PbCJListData> goldMxData = PbHQDataManager
                                                .getInstance()
                                                .getGeguDealList(
                                                        stockRecord,
                                                        dealRecords,
                                                        dealFilterCount);
                                        if (goldMxData != null)
                                        {
                                            dealListData.clear();
                                            dealListData.addAll(goldMxData);
                                        }
                                    }
                                }
                                goldMxView.setDealData(dealListData);
                            }
                            // The order book tab refreshes from the new record.
                            if (bottomPanelMode == 1)
                            {
                                panKouView.updateRecords(stockRecord,null);
                            }
                        }
                    }
                    break;
                }

                // Each reply is matched by the request number stored in requestIds and by its
                // function number. Function 11 is trend (slots 0 and 5), 13 is K-line (slots 2 and
                // 4), and 12 is ticks (slot 3).
                case 1000: { //请求返回
                    Bundle b = msg.getData();
                    if (b != null) {
                        int moduleID = b.getInt("moduleId");
                        int reservId = b.getInt("reservId");
                        int requestNo = b.getInt("requestNO");
                        int functionNo = b.getInt("functionNO");
                        long retCode = b.getLong("errorCode");
                        JSONObject jData = (JSONObject) b.getSerializable("jData");

                        if (requestIds[0] == requestNo
                                && functionNo == 11) {
                            // 分时数据
                            ArrayList<PbTrendRecord> tempTrendRecords = PbHQDataManager
                                    .getInstance().parseHQTrendData(jData,stockRecord);

                            // A null parse keeps the previous trend data in both lists.
                            if (tempTrendRecords != null)
                            {
                                trendRecords.clear();
                                trendRecords.addAll(tempTrendRecords);
                                trendRecordsToday.clear();
                                trendRecordsToday.addAll(tempTrendRecords);

                                // 把第一条合并到第二条
                                if (trendRecordsToday.size() > 1)
                                {
                                    // A fresh record filled by Copy replaces index 1 and absorbs
                                    // record 0: open from record 0, high the larger, low the
                                    // smaller, volume and amount summed (for example, 120 and 30
                                    // give 150). The record object that trendRecords also holds is
                                    // left untouched.
                                    PbTrendRecord start = trendRecordsToday
                                            .get(0);
                                    PbTrendRecord last = new PbTrendRecord();
                                    last.Copy(trendRecordsToday.get(1));
                                    trendRecordsToday.set(1, last);
                                    last.open = start.open;
                                    last.high = Math.max(start.high,
                                            last.high);
                                    last.low = Math.min(start.low, last.low);
                                    last.volume = (long) (start.volume + last.volume);
                                    last.amount = (long) (start.amount + last.amount);
                                }
                            }

                            // The single-day trend view only needs a redraw.
                            if (viewMode == MODE_TWO)
                            {
                                trendLineView.refreshDefault();

                            }
                            else if (viewMode == 20) // 五日分时
                            {
                                // Five-day mode restarts its list with a copy of today's trend and
                                // starts the chain of earlier-day requests.
                                trendRecordsFive.clear();
                                ArrayList<PbTrendRecord> toadayTrends = new ArrayList<PbTrendRecord>(
                                        trendRecords.size());
                                toadayTrends.addAll(trendRecords);

                                trendRecordsFive.add(toadayTrends);
                                // 如果是五日分时 继续请求其它数据
                                requestFiveDayTrend(trendRecordsFive.size());

                                trendLineView.refreshDefault();

                            } else {
                                // In minute modes this reply comes after the history reply that
                                // requested it and supplies today's bars, and each branch sets
                                // FLAG_TREND_LOADED. Views 6, 8 and 11 append to klineDayRecords;
                                // composed views build klineTempRecords with their period and then
                                // group the history.
                                if (viewMode == 6)
                                {
                                    buildOneMinuteKLines();
                                    loadFlags |= FLAG_TREND_LOADED;
                                }
                                else if (viewMode == 8)
                                {
                                    buildFiveMinuteKLines();
                                    loadFlags |= FLAG_TREND_LOADED;
                                }
                                else if (viewMode == 11)
                                {
                                    buildSixtyMinuteKLines();
                                    loadFlags |= FLAG_TREND_LOADED;
                                }
                                else if (viewMode == 7)
                                {
                                    buildMinuteKLines(3);
                                    mergeMinuteKLines(8);
                                    loadFlags |= FLAG_TREND_LOADED;
                                }
                                else if (viewMode == 9)
                                {
                                    buildMinuteKLines(15);
                                    mergeMinuteKLines(6);
                                    loadFlags |= FLAG_TREND_LOADED;
                                }
                                else if (viewMode == 10)
                                {
                                    buildMinuteKLines(30);
                                    mergeMinuteKLines(9);
                                    loadFlags |= FLAG_TREND_LOADED;
                                }
                                else if (viewMode == 12)
                                {
                                    buildMinuteKLines(120);
                                    mergeMinuteKLines(11);
                                    loadFlags |= FLAG_TREND_LOADED;
                                }
                                else if (viewMode == 13)
                                {
                                    buildMinuteKLines(240);
                                    mergeMinuteKLines(10);
                                    loadFlags |= FLAG_TREND_LOADED;
                                }
                                if (klineView!=null)
                                {
                                    klineView.resetParam(false);
                                    klineView.setStockRecord(stockRecord);
                                    klineView.refreshData();
                                }

                            }

                        } else if (requestIds[5] == requestNo
                                && functionNo == 11) {

                            // A reply arriving after leaving five-day mode is ignored and ends the
                            // chain.
                            if (viewMode == 20) {
                                // 五日分时 前几日数据返回，填充后更新视图
                                ArrayList<PbTrendRecord> tempTrendRecords = PbHQDataManager
                                        .getInstance().parseHQTrendData(jData,stockRecord);

                                if (tempTrendRecords == null) {
                                    tempTrendRecords = new ArrayList<PbTrendRecord>();
                                }

                                trendRecordsFive.add(tempTrendRecords);
                                // Keeps asking until five day lists exist.
                                if (trendRecordsFive.size() < 5) {
                                    requestFiveDayTrend(trendRecordsFive.size());
                                }

                                trendLineView.refreshDefault();

                            }


                        } else if (requestIds[2] == requestNo
                                && functionNo == 13) {

                            // The reply is ignored if the user is in the trend view by now. This
                            // break leaves the whole switch, so the order-reply check below is
                            // skipped too.
                            if (viewMode == MODE_TWO)
                            {
                                break;
                            }

                            // K线数据
                            ArrayList<PbKLineRecord> tempKLineRecords = PbHQDataManager
                                    .getInstance().parseHQKLineData(jData);

                            // Every history reply lands in klineDayRecords first. Week and month
                            // modes then also copy it into their own arrays.
                            if (tempKLineRecords != null)
                            {
                                klineDayRecords.clear();
                                klineDayRecords.addAll(tempKLineRecords);
                            }

                            // Minute modes now request today's trend, whose reply completes
                            // loadFlags. Day, week and month apply the current quote to the last
                            // bar.
                            loadFlags = loadFlags | FLAG_KLINE;
                            if (viewMode == 6)
                            {
                                requestTrendData();
                            }
                            else if (viewMode == 8)
                            {
                                requestTrendData();
                            }
                            else if (viewMode == 11)
                            {
                                requestTrendData();
                            }
                            else if (viewMode == 3) // 日Kline
                            {
                                updateDayKLine(stockRecord, true, klineDayRecords);
                            }
                            else if (viewMode == 4) // 周Kline
                            {

                                if (tempKLineRecords != null)
                                {
                                    klineWeekRecords.clear();
                                    klineWeekRecords.addAll(tempKLineRecords);
                                }
                                updateWeekKLine(stockRecord, true, klineWeekRecords);
                            }
                            else if (viewMode == 5) // 月Kline
                            {
                                if (tempKLineRecords != null)
                                {
                                    klineMonthRecords.clear();
                                    klineMonthRecords.addAll(tempKLineRecords);
                                }
                                updateMonthKLine(stockRecord, true, klineMonthRecords);
                            }
                            else if (viewMode == 7 || viewMode == 9
                                    || viewMode == 10 || viewMode == 12
                                    || viewMode == 13)
                            {
                                requestTrendData();
                            }

                            // Redraws once both halves are loaded, or straight away for day, week
                            // and month, which need no trend data.
                            if ((loadFlags & FLAG_ALL_LOADED) == FLAG_ALL_LOADED
                                    || viewMode == 3 || viewMode == 4 || viewMode == 5)
                            {
                                if (klineView != null)
                                {
                                    klineView.resetParam(false);
                                    klineView.setStockRecord(stockRecord);
                                    klineView.refreshData();
                                }
                            }
                        }
                        else if (requestIds[3] == requestNo
                                && functionNo == 12) {
                            ArrayList<PbDealRecord> tempDealRecords = PbHQDataManager
                                    .getInstance().parseHQDetailData(jData);

                            // A null parse keeps the previous ticks.
                            if (tempDealRecords != null)
                            {
                                dealRecords.clear();
                                dealRecords.addAll(tempDealRecords);
                            }

                            // In the single-day trend view the chart is redrawn too.
                            if (viewMode == 2)
                            {
                                trendLineView.refreshDefault();
                            }
                            // 当前为明细tab时更新成交明细
                            if (bottomPanelMode == 0) {
                                if (dealMode == MODE_SPECIAL)
                                {
                                    ArrayList<PbCJListData> goldMxData = PbHQDataManager
                                            .getInstance()
                                            .getFilterDealList(
                                                    stockRecord,
                                                    dealRecords,
                                                    dealFilterCount);
                                    if (goldMxData != null)
                                    {
                                        dealListData.clear();
                                        dealListData.addAll(goldMxData);
                                    }
                                } else {
                                    ArrayList<PbCJListData> goldMxData = PbHQDataManager
                                            .getInstance()
                                            .getGeguDealList(
                                                    stockRecord,
                                                    dealRecords,
                                                    dealFilterCount);
                                    if (goldMxData != null)
                                    {
                                        dealListData.clear();
                                        dealListData.addAll(goldMxData);
                                    }
                                }

                                goldMxView.setDealData(dealListData);
                            }
                        }
                        else if (requestIds[4] == requestNo
                                && functionNo == 13)
                        {
                            if (viewMode == MODE_TWO)
                            {
                                break;
                            }

                            // Older bars are merged at the head. The view is then refreshed and
                            // paging re-armed.
                            ArrayList<PbKLineRecord> tempKLineRecords = PbHQDataManager
                                    .getInstance().parseHQKLineData(jData);
                            // 往前面插入数据
                            insertHistoryKLines(tempKLineRecords);


                            if (klineView != null)
                            {
                                klineView.refreshData();
                                klineView.mAtDataStart = false;
                                needLoadMoreKLine = true;
                            }
                        }

                        // Order replies are handled only for request numbers PbQuickTradeManager
                        // is tracking, and the item is removed. A negative code shows the message
                        // under "2". Success reads the order number from "65" of the first data
                        // element, shows it and schedules an automatic cancel with time 0.
                        if (functionNo == PbJYDataManager.FUNC_WT)
                        {
                            if (PbQuickTradeManager.getInstance().hasRequest(requestNo)) {
                                PbRequestItem item = PbQuickTradeManager.getInstance()
                                        .removeRequestItem(requestNo);
                                if (item != null)
                                {
                                    String loginType = item.mLoginType;
                                    if (retCode < 0)
                                    {
                                        // 弹出错误原因
                                        String retError = jData.getAsString("2");
                                        new PbAlertDialog(activity)
                                                .build().setTitle("委托")
                                                .setMessage(retError)
                                                .setCancelable(false)
                                                .setCanceledOnTouchOutside(false)
                                                .setPositiveButton("确认",
                                                        new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                            }
                                                        }).show();
                                        // return rather than break; after the error dialog,
                                        // nothing else in this message needs handling.
                                        return;
                                    }
                                    JSONArray arr = (JSONArray) jData.get("data");
                                    JSONObject jMsg = null;
                                    String hth = "";
                                    if (arr != null && arr.size() > 0) {
                                        jMsg = (JSONObject) arr.get(0);
                                        if (jMsg != null) {
                                            hth = jMsg.getAsString("65");
                                        }
                                    }

                                    String retStr = String.format("委托编号：%s", hth);
                                    Toast.makeText(activity, retStr, Toast.LENGTH_SHORT).show();
                                    PbEntrustNum entrustNum = new PbEntrustNum();
                                    entrustNum.entrustNo = hth;
                                    entrustNum.time = 0;
                                    entrustNum.contractCode = loginType;
                                    PbAutoCancelTransactionManager.getInstance()
                                            .setRequestParams(pageId,pageId).scheduleCancel(entrustNum);
                                }
                            }
                        }
                    }
                    break;
                }

                case 1004:
                {
                    Bundle b = msg.getData();
                    if (b!=null)
                    {
                        int moduleId = b.getInt("moduleId");
                        int retCode = b.getInt("status");
                        // When module 90000 reports status 20, all data for the current mode is
                        // requested again and quotes are resubscribed.
                        if (moduleId == 90000 && retCode == 20) {
                            switch (viewMode) {
                                case 2:
                                    requestTrendData();
                                    requestDealData();
                                    break;
                                case 3:
                                    requestKLineData(0); //日线
                                    break;
                                case 4:
                                    requestKLineData(5); //周线
                                    break;
                                case 5:
                                    requestKLineData(6); //月线
                                    break;
                                case 6:
                                case 7:
                                    requestKLineData(1);
                                    break;
                                case 8:
                                case 9:
                                case 10:
                                    requestKLineData(2);
                                    break;
                                case 11:
                                case 12:
                                case 13:
                                    requestKLineData(3);
                                    break;
                                case 20:
                                    requestTrendData();
                                    requestDealData();
                                break;
                                default:
                                    break;
                            }
                            subscribeHQ();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles both radio groups. Period buttons reset the minute radio's label and switch modes,
     * swapping the flipper view only between the trend family (2, 20) and the K-line family.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.rb_fenshi: {
                oneMinuteKlineRadio.setText("分钟");
                // Fenshi from five-day keeps trendLineView in place. From any other mode it is
                // swapped in, and replaceTrendView ignores the call when the mode is already 2.
                if (viewMode != 20) {
                    switchKLineType(2, true);
                }else{
                    switchKLineType(2, false);
                }

            }
            break;
            case R.id.rb_fiveday: {
                oneMinuteKlineRadio.setText("分钟");
                if (viewMode != 2) {
                    switchKLineType(20, true);
                }else{
                    switchKLineType(20, false);
                }

            }
            break;
            case R.id.rb_ri_kline: { //转换到日线
                oneMinuteKlineRadio.setText("分钟");
                // Day K-line from a trend mode swaps klineView in. From another K-line mode the
                // view is already shown.
                if (viewMode == 2 || viewMode == 20) {
                    switchKLineType(3, true);
                }else{
                    switchKLineType(3, false);
                }
            }
            break;
            case R.id.rb_week_kline: {
                oneMinuteKlineRadio.setText("分钟");
                if (viewMode == 2 || viewMode == 20) {
                    switchKLineType(4, true);
                }else{
                    switchKLineType(4, false);
                }
            }
            break;
            case R.id.rb_month_kline: {
                oneMinuteKlineRadio.setText("分钟");
                if (viewMode == 2 || viewMode == 20) {
                    switchKLineType(5, true);
                }else{
                    switchKLineType(5, false);
                }
            }
            break;
            // Bottom tabs: 0 ticks, 1 order book, 2 news, 3 资料.
            case R.id.rb_gg_pankou: {
                switchBottomTab(1, true);
            }
            break;
            case R.id.rb_gg_mingxi: {
                switchBottomTab(0, true);
            }
            break;
            case R.id.rb_gg_xinwen: {
                switchBottomTab(2, true);
            }
            break;
            case R.id.rb_gg_ziliao: {
                switchBottomTab(3, true);
            }
            break;
            default:
                break;
        }

    }

    /**
     * 方法作用：更换底部tab
     * @param newFlag 0：明细 1：盘口 2：新闻 3：资料
     * @param isReplace 是否更换对应的组件界面
     */
    private void switchBottomTab(int newFlag, boolean isReplace) {

        // Each tab acts only when newsMode changes, while 资料 reloads every time. Each makes sure
        // its view exists, swaps it in, hides the F10 web view, shows the flipper, and fetches
        // fresh data.
        switch (newFlag) {
            case 0://明细
            {

                if (newsMode != 0) {
                    newsMode = 0;

                    if (goldMxView == null) {
                        goldMxView = new PbGoldMxView(
                                activity, true, true,
                                true);
                    }

                    // The filter mode is set again because dealMode may have changed since the
                    // view was built.
                    if (dealMode == MODE_SPECIAL) {
                        goldMxView.setFilterMode(true);
                        goldMxView.setFilterTitleVisible(true);
                    } else {
                        goldMxView.setFilterMode(false);
                    }

                    if (isReplace) {
                        switchBottomView(newFlag, goldMxView);
                    }

                    if (f10WebView!=null && f10WebView.isShown())
                    {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if(!bottomFlipper.isShown()){
                        bottomFlipper.setVisibility(View.VISIBLE);
                    }

                    // Tick history is fetched again every time this tab becomes current.
                    requestDealData();
                }
            }
            break;
            case 1://盘口
                if (newsMode != 1) {
                    newsMode = 1;
                    if (panKouView == null) {
                        panKouView = new PbXhPanKouView(
                                activity, true);
                    }

                    if (isReplace) {
                        switchBottomView(newFlag, panKouView);
                    }

                    if (f10WebView!=null && f10WebView.isShown())
                    {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if(!bottomFlipper.isShown()){
                        bottomFlipper.setVisibility(View.VISIBLE);
                    }

                    // The order book is filled from the current record right away. Later pushes
                    // refresh it while bottomPanelMode is 1.
                    panKouView.updateRecords(stockRecord,null);
                }
                break;
            case 2://新闻
            {
                if (newsMode != 2) {
                    newsMode = 2;
                    if (newsView == null) {
                        newsView = new PbQhDetailNewsView(activity);
                        // This listener is attached only if openDefaultAccount has not already
                        // created newsView.
                        newsView.setOnClick(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                                Intent in = new Intent();
                                String news_id = newsItems.get(pos).newsId;
                                int typeid = newsItems.get(pos).type;
                                in.putExtra("news_id", news_id);
                                in.putExtra("typeid", typeid);
                                String marketCode = stockRecord.ContractID;
                                short marketType = stockRecord.MarketID;
                                in.putExtra("news_code", marketCode);
                                in.putExtra("news_market", marketType);
                                in.setClass(activity,
                                        PbNewsDetailActivity.class);
                                startActivity(in);


                            }
                        });
                    }
                    if (isReplace) {
                        switchBottomView(newFlag, newsView);
                    }

                    if (f10WebView!=null && f10WebView.isShown())
                    {
                        f10WebView.setVisibility(View.GONE);
                    }

                    if(!bottomFlipper.isShown())
                    {
                        bottomFlipper.setVisibility(View.VISIBLE);
                    }

                    // News is requested again on every switch to this tab. The reply is applied
                    // only while bottomPanelMode is 2.
                    requestNews();
                    switchNewsTab(0);
                }
            }
            break;
            case 3://资料
            {
                if (newsMode != 3)
                {
                    newsMode = 3;
                }
                //用webview显示F10页面
                bottomFlipper.setVisibility(View.GONE);
                // The web view is looked up and configured once, with JavaScript and DOM storage
                // enabled.
                if (f10WebView == null)
                {
                    f10WebView = (WebView)rootView.findViewById(R.id.webView_f10);
                    if (webViewClient == null)
                    {
                        webViewClient = new WebViewCliented();
                    }

                    f10WebView.setWebViewClient(webViewClient);
                    f10WebView.setVisibility(View.VISIBLE);
                    f10WebView.getSettings().setJavaScriptEnabled(true);
                    f10WebView.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
                }

                f10WebView.setVisibility(View.VISIBLE);
                if (bottomFlipper.isShown())
                {
                    bottomFlipper.setVisibility(View.GONE);
                }

                // The page path uses the market code and at most four leading characters of the
                // contract id; for example, a six-character id contributes its first four. An
                // empty id loads nothing.
                String contractCode = stockRecord.ContractID;
                if (!TextUtils.isEmpty(contractCode))
                {
                    String subCode = contractCode.length() > 4 ? contractCode
                            .substring(0, 4) : contractCode;
                    f10WebView.loadUrl(f10BaseUrl
                            + stockRecord.MarketCode
                            + "/"
                            + subCode
                            + ".html");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Keeps link navigation inside the F10 web view rather than handing it to another app.
     */
    private class WebViewCliented extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return false;
        }
    }

    /**
     * 更换底部 明细/盘口/新闻 视图
     * @param newFlag 新的tab
     * @param newView 等待添加的View
     */
    private void switchBottomView(int newFlag, View newView)
    {
        // Same one-child swap as replaceTrendView, tracked by bottomPanelMode. A tab already in
        // the flipper is not added again.
        if (newFlag != bottomPanelMode)
        {
            bottomFlipper.addView(newView);

            bottomPanelMode = newFlag;
            bottomFlipper.showNext();
            bottomFlipper.removeViewAt(0);
        }
    }

    /**
     * 由当天分时数据生成1分钟K线 追加到K线数据之后
     */
    private void buildOneMinuteKLines()
    {
        // Turns each trend point from index 1 onward into a one-minute bar appended to
        // klineDayRecords, with the time multiplied by 100. Points whose low is 0 are skipped, and
        // klineCount counts the bars added.
        int todayTrendNum = trendRecordsToday.size();

        if (todayTrendNum > 0) {

            int oneDayKlineNum = klineDayRecords.size();
            if (oneDayKlineNum > 0) {
                PbTrendRecord firstTrend = trendRecordsToday.get(0);
                PbKLineRecord lastOneDayKline = klineDayRecords
                        .get(oneDayKlineNum - 1);
                // If the history already reaches today's first point, nothing is appended.
                // klineCount is then set to the number of trailing history bars on that date; for
                // example, 45 such bars give 45, so the live updater continues after them.
                if ((lastOneDayKline.date > firstTrend.date)
                        || (lastOneDayKline.date == firstTrend.date && lastOneDayKline.time >= firstTrend.time * 100)) {
                    klineCount = 0;
                    for (int k = oneDayKlineNum - 1; k >= 0 && klineDayRecords.get(k).date == firstTrend.date; k--) {
                        klineCount++;
                    }
                    return;
                }
            }

            klineCount = 0;
            // Index 0 is skipped because record 1 already absorbed it in handler10.
            for (int i = 1; i < todayTrendNum; i++) {
                PbTrendRecord trendRecord = trendRecordsToday.get(i);
                PbKLineRecord klineRecord = new PbKLineRecord();

                klineRecord.open = trendRecord.open;
                klineRecord.date = trendRecord.date;
                klineRecord.time = trendRecord.time * 100;

                klineRecord.high = trendRecord.high;
                klineRecord.low = trendRecord.low;
                klineRecord.close = trendRecord.now;
                klineRecord.ccl = trendRecord.ccl;

                klineRecord.volume = (long) trendRecord.volume;
                klineRecord.amount = (long) trendRecord.amount;

                if (klineRecord.low > 0)
                {
                    if (klineDayRecords.size() >= 800) {
                        klineDayRecords.remove(0);
                    }
                    klineDayRecords.add(klineRecord);
                    klineCount++;
                }

            }
        }
    }

    /**
     * 由当天分时数据合成5分钟K线 追加到K线数据之后
     */
    private void buildFiveMinuteKLines()
    {
        // Groups points 1–5, 6–10 and so on into five-minute bars appended to klineDayRecords,
        // plus one partial bar for leftover points. For example, 13 points give lastTrendIndex 12,
        // two full bars from points 1–5 and 6–10, and a partial bar from points 11 and 12.
        int todayTrendNum = trendRecordsToday.size();

        if (todayTrendNum > 0) {

            int klineNum = klineDayRecords.size();

            if (klineNum > 0) {
                PbTrendRecord firstTrend = trendRecordsToday.get(0);
                PbKLineRecord lastOneDayKline = klineDayRecords
                        .get(klineNum - 1);
                // No bars are built when the history already covers today's first point.
                if ((lastOneDayKline.date > firstTrend.date)
                        || (lastOneDayKline.date == firstTrend.date
                        && lastOneDayKline.time >= firstTrend.time * 100)) {
                    return;
                }
            }

            klineCount = 0;
            int lastTrendIndex = todayTrendNum - 1;

            int fullKlineNum = lastTrendIndex / 5;
            int futureKlineNum = lastTrendIndex % 5;
            for (int i = 0; i < fullKlineNum; i++) {
                PbKLineRecord klineRecord = new PbKLineRecord();
                // Open, high, low, volume and amount start from the group's first point. Date and
                // time come from its fifth point, the end of the bar.
                klineRecord.open = trendRecordsToday.get(i * 5 + 1).open;
                klineRecord.date = trendRecordsToday.get(i * 5 + 5).date;
                klineRecord.time = trendRecordsToday.get(i * 5 + 5).time * 100;
                klineRecord.high = trendRecordsToday.get(i * 5 + 1).high;
                klineRecord.close = trendRecordsToday.get(i * 5 + 1).now;
                klineRecord.ccl = trendRecordsToday.get(i * 5 + 1).ccl;
                klineRecord.volume = (long) trendRecordsToday.get(i * 5 + 1).volume;
                klineRecord.amount = (long) trendRecordsToday.get(i * 5 + 1).amount;
                klineRecord.low = trendRecordsToday.get(i * 5 + 1).low;
                // 五根中每根的计算 最高 最低 成交量 成交金额
                for (int j = 1; j < 5; j++) {
                    if (trendRecordsToday.get(i * 5 + 1 + j).now > 0) {
                        klineRecord.close = trendRecordsToday
                                .get(i * 5 + 1 + j).now;
                    }

                    if (trendRecordsToday.get(i * 5 + 1 + j).ccl > 0) {
                        klineRecord.ccl = trendRecordsToday
                                .get(i * 5 + 1 + j).ccl;
                    }
                    klineRecord.volume += (long) trendRecordsToday
                            .get(i * 5 + 1 + j).volume;
                    klineRecord.amount += (long) trendRecordsToday
                            .get(i * 5 + 1 + j).amount;

                    klineRecord.high = Math.max(klineRecord.high,
                            trendRecordsToday.get(i * 5 + 1 + j).high);
                    if (trendRecordsToday.get(i * 5 + 1 + j).low > 0)
                    {
                        if (klineRecord.low == 0)
                        {
                            klineRecord.low = trendRecordsToday
                                    .get(i * 5 + 1 + j).low;
                        }
                        else
                        {
                            klineRecord.low = Math.min(klineRecord.low,
                                    trendRecordsToday.get(i * 5 + 1 + j).low);
                        }
                    }
                }

                // A bar whose low is still 0 has no prices and is dropped.
                if (klineRecord.low > 0)
                {
                    if (klineDayRecords.size() >= 800)
                    {
                        klineDayRecords.remove(0);
                    }

                    klineDayRecords.add(klineRecord);
                    klineCount++;
                }
            }

            // A remainder of zero means the points end exactly on a bar boundary, so there is no
            // partial bar.
            if (futureKlineNum > 0)
            {

                PbKLineRecord klineRecord = new PbKLineRecord();

                klineRecord.open = trendRecordsToday
                        .get(fullKlineNum * 5 + 1).open;
                klineRecord.date = trendRecordsToday
                        .get(todayTrendNum - 1).date;
                if (stockRecord!=null)
                {
                    // The partial bar is stamped with the end of its slot, (full bars + 1) × 5
                    // minutes through getTimeAfterMinutes; for example, 2 full bars give 15.
                    klineRecord.time = PbKDateTools.getTimeAfterMinutes(
                            (fullKlineNum + 1) * 5, stockRecord) * 100;
                }
                else
                {
                    klineRecord.time = trendRecordsToday
                            .get(todayTrendNum - 1).time * 100;
                }

                klineRecord.close = trendRecordsToday
                        .get(fullKlineNum * 5 + 1).now;
                klineRecord.ccl = trendRecordsToday
                        .get(fullKlineNum * 5 + 1).ccl;
                klineRecord.high = trendRecordsToday
                        .get(fullKlineNum * 5 + 1).high;

                if (trendRecordsToday.get(fullKlineNum * 5 + 1).low > 0)
                {
                    klineRecord.low = trendRecordsToday
                            .get(fullKlineNum * 5 + 1).low;
                }

                klineRecord.volume = (long) trendRecordsToday
                        .get(fullKlineNum * 5 + 1).volume;
                klineRecord.amount = (long) trendRecordsToday
                        .get(fullKlineNum * 5 + 1).amount;

                for (int i = 1; i < futureKlineNum; i++) {
                    if (trendRecordsToday
                            .get(fullKlineNum * 5 + 1 + i).now > 0) {
                        klineRecord.close = trendRecordsToday
                                .get(fullKlineNum * 5 + 1 + i).now;
                    }
                    if (trendRecordsToday
                            .get(fullKlineNum * 5 + 1 + i).ccl > 0) {
                        klineRecord.ccl = trendRecordsToday
                                .get(fullKlineNum * 5 + 1 + i).ccl;
                    }
                    klineRecord.high = Math.max(klineRecord.high,
                            trendRecordsToday
                                    .get(fullKlineNum * 5 + 1 + i).high);
                    if (klineRecord.low == 0) {
                        klineRecord.low = trendRecordsToday
                                .get(fullKlineNum * 5 + 1 + i).low;
                    } else {
                        klineRecord.low = Math.min(klineRecord.low,
                                trendRecordsToday
                                        .get(fullKlineNum * 5 + 1 + i).low);
                    }
                    klineRecord.volume += trendRecordsToday
                            .get(fullKlineNum * 5 + 1 + i).volume;
                    klineRecord.amount += trendRecordsToday
                            .get(fullKlineNum * 5 + 1 + i).amount;
                }

                if (klineRecord.low > 0)
                {
                    if (klineDayRecords.size() >= 800)
                    {
                        klineDayRecords.remove(0);
                    }
                    klineDayRecords.add(klineRecord);

                    klineCount++;
                }
            }
        }
    }

    /**
     * 由当天分时数据合成60分钟K线 追加到K线数据之后
     */
    private void buildSixtyMinuteKLines()
    {
            // Same grouping as the five-minute builder with 60 points per bar. For example, 150
            // points give lastTrendIndex 149, two full bars (points 1–60 and 61–120), and a
            // partial bar from points 121–149.
            int todayTrendNum = trendRecordsToday.size();
            if (todayTrendNum > 0)
            {

                int oneDayKlineNum = klineDayRecords.size();
                if (oneDayKlineNum > 0) {
                    PbTrendRecord firstTrend = trendRecordsToday.get(0);
                    PbKLineRecord lastOneDayKline = klineDayRecords
                            .get(oneDayKlineNum - 1);
                    if ((lastOneDayKline.date > firstTrend.date)
                            || (lastOneDayKline.date == firstTrend.date
                            && lastOneDayKline.time >= firstTrend.time * 100)) {
                        return;
                    }
                }

                int lastTrendIndex = todayTrendNum - 1;
                int fullKlineNum = lastTrendIndex / 60;
                int futureKlineNum = lastTrendIndex % 60;

                klineCount = 0;
                for (int i = 0; i < fullKlineNum; i++)
                {
                    PbKLineRecord klineRecord = new PbKLineRecord();
                    klineRecord.open = trendRecordsToday.get(i * 60 + 1).open;
                    // Date and time come from point i × 60 + 60, the last point of the group.
                    klineRecord.date = trendRecordsToday.get(i * 60 + 1 + 59).date;
                    klineRecord.time = trendRecordsToday.get(
                            i * 60 + 1 + 59).time * 100;
                    klineRecord.high = trendRecordsToday.get(i * 60 + 1).high;
                    klineRecord.close = trendRecordsToday.get(i * 60 + 1).now;
                    klineRecord.ccl = trendRecordsToday.get(i * 60 + 1).ccl;
                    klineRecord.volume = (long) trendRecordsToday.get(
                            i * 60 + 1).volume;
                    klineRecord.amount = (long) trendRecordsToday.get(
                            i * 60 + 1).amount;
                    klineRecord.low = trendRecordsToday.get(i * 60 + 1).low;
                    // 每根的计算 最高 最低 成交量 成交金额
                    for (int j = 1; j < 60; j++) {
                        if (trendRecordsToday.get(i * 60 + 1 + j).now > 0) {
                            klineRecord.close = trendRecordsToday
                                    .get(i * 60 + 1 + j).now;
                        }
                        if (trendRecordsToday.get(i * 60 + 1 + j).ccl > 0) {
                            klineRecord.ccl = trendRecordsToday
                                    .get(i * 60 + 1 + j).ccl;
                        }
                        klineRecord.volume += (long) trendRecordsToday
                                .get(i * 60 + 1 + j).volume;
                        klineRecord.amount += (long) trendRecordsToday
                                .get(i * 60 + 1 + j).amount;
                        klineRecord.high = Math.max(klineRecord.high,
                                trendRecordsToday.get(i * 60 + 1 + j).high);
                        if (trendRecordsToday.get(i * 60 + 1 + j).low > 0)
                        {
                            if (klineRecord.low == 0)
                            {
                                klineRecord.low = trendRecordsToday
                                        .get(i * 60 + 1 + j).low;
                            } else
                            {
                                klineRecord.low = Math.min(klineRecord.low,
                                        trendRecordsToday.get(i * 60 + 1 + j).low);
                            }
                        }
                    }

                    if (klineRecord.low > 0)
                    {
                        if (klineDayRecords.size() >= 800)
                        {
                            klineDayRecords.remove(0);
                        }
                        klineDayRecords.add(klineRecord);
                        klineCount++;
                    }
                }

                // The partial bar is stamped (full bars + 1) × 60 minutes through
                // getTimeAfterMinutes, or with the last point's time when there is no record.
                if (futureKlineNum > 0)
                {
                    PbKLineRecord klineRecord = new PbKLineRecord();
                    klineRecord.open = trendRecordsToday
                            .get(fullKlineNum * 60 + 1).open;
                    klineRecord.date = trendRecordsToday.get(todayTrendNum - 1).date;

                    if (stockRecord != null)
                    {
                        klineRecord.time = PbKDateTools.getTimeAfterMinutes(
                                (fullKlineNum + 1) * 60, stockRecord) * 100;
                    }
                    else
                    {
                        klineRecord.time = trendRecordsToday
                                .get(todayTrendNum - 1).time * 100;
                    }

                    klineRecord.close = trendRecordsToday
                            .get(fullKlineNum * 60 + 1).now;
                    klineRecord.ccl = trendRecordsToday
                            .get(fullKlineNum * 60 + 1).ccl;
                    klineRecord.high = trendRecordsToday
                            .get(fullKlineNum * 60 + 1).high;

                    if (trendRecordsToday.get(fullKlineNum * 60 + 1).low > 0) {
                        klineRecord.low = trendRecordsToday
                                .get(fullKlineNum * 60 + 1).low;
                    }

                    klineRecord.volume = (long) trendRecordsToday
                            .get(fullKlineNum * 60 + 1).volume;
                    klineRecord.amount = (long) trendRecordsToday
                            .get(fullKlineNum * 60 + 1).amount;
                    for (int i = 1; i < futureKlineNum; i++)
                    {

                        if (trendRecordsToday.get(
                                fullKlineNum * 60 + 1 + i).now > 0)
                        {
                            klineRecord.close = trendRecordsToday
                                    .get(fullKlineNum * 60 + 1 + i).now;
                        }

                        if (trendRecordsToday.get(
                                fullKlineNum * 60 + 1 + i).ccl > 0)
                        {
                            klineRecord.ccl = trendRecordsToday
                                    .get(fullKlineNum * 60 + 1 + i).ccl;
                        }

                        klineRecord.high = Math.max(klineRecord.high,
                                trendRecordsToday.get(
                                        fullKlineNum * 60 + 1 + i).high);
                        if (klineRecord.low == 0) {
                            klineRecord.low = trendRecordsToday.get(
                                    fullKlineNum * 60 + 1 + i).low;
                        } else {
                            klineRecord.low = Math.min(klineRecord.low,
                                    trendRecordsToday.get(
                                            fullKlineNum * 60 + 1 + i).low);
                        }
                        klineRecord.volume += trendRecordsToday.get(
                                fullKlineNum * 60 + 1 + i).volume;
                        klineRecord.amount += trendRecordsToday.get(
                                fullKlineNum * 60 + 1 + i).amount;
                    }

                    if (klineRecord.low > 0)
                    {
                        if (klineDayRecords.size() >= 800)
                        {
                            klineDayRecords.remove(0);
                        }
                        klineDayRecords.add(klineRecord);
                        klineCount++;
                    }
                }
            }
    }

    /**
     * 方法作用：由当天分时数据合成指定分钟数的k线 存入中间缓存
     * @param count 每根K线的分钟数 如 3、15、30、120、240
     */
    private void buildMinuteKLines(int count)
    {
        // General form of the same grouping with count points per bar, written to klineTempRecords
        // instead of klineDayRecords and without the history-overlap check. For example, count 3
        // with 8 points gives lastTrendIndex 7, two full bars (points 1–3 and 4–6), and a partial
        // bar from point 7.
        int todayTrendNum = trendRecordsToday.size();

        // Cleared first, so a second trend reply rebuilds the list instead of appending to it.
        klineTempRecords.clear();
        if (todayTrendNum > 0) {

            int lastTrendIndex = todayTrendNum - 1;
            int fullKlineNum = lastTrendIndex / count;
            int futureKlineNum = lastTrendIndex % count;

            klineCount = 0;
            for (int i = 0; i < fullKlineNum; i++) {
                PbKLineRecord klineRecord = new PbKLineRecord();
                klineRecord.open = trendRecordsToday.get(i * count + 1).open;
                // Date and time come from point i × count + count, the last point of the group.
                klineRecord.date = trendRecordsToday.get(i * count + count).date;
                klineRecord.time = trendRecordsToday.get(i * count + count).time * 100;
                klineRecord.high = trendRecordsToday.get(i * count + 1).high;
                klineRecord.close = trendRecordsToday.get(i * count + 1).now;
                klineRecord.ccl = trendRecordsToday.get(i * count + 1).ccl;

                klineRecord.volume = (long) trendRecordsToday.get(i * count + 1).volume;
                klineRecord.amount = (long) trendRecordsToday.get(i * count + 1).amount;
                klineRecord.low = trendRecordsToday.get(i * count + 1).low;

                for (int j = 1; j < count; j++) {
                    if (trendRecordsToday.get(i * count + 1 + j).now > 0) {
                        klineRecord.close = trendRecordsToday.get(i * count + 1 + j).now;
                    }
                    if (trendRecordsToday.get(i * count + 1 + j).ccl > 0) {
                        klineRecord.ccl = trendRecordsToday.get(i * count + 1 + j).ccl;
                    }
                    klineRecord.volume += (long) trendRecordsToday.get(i * count + 1 + j).volume;
                    klineRecord.amount += (long) trendRecordsToday.get(i * count + 1 + j).amount;

                    klineRecord.high = Math.max(klineRecord.high,
                            trendRecordsToday.get(i * count + 1 + j).high);
                    if (trendRecordsToday.get(i * count + 1 + j).low > 0) {
                        if (klineRecord.low == 0) {
                            klineRecord.low = trendRecordsToday.get(i * count
                                    + 1 + j).low;
                        } else {
                            klineRecord.low = Math.min(klineRecord.low,
                                    trendRecordsToday.get(i * count + 1 + j).low);
                        }
                    }
                }

                // Bars without a non-zero low are dropped, and the cache is capped at 800 bars.
                if (klineRecord.low > 0) {
                    if (klineTempRecords.size() >= 800) {
                        klineTempRecords.remove(0);
                    }

                    klineTempRecords.add(klineRecord);
                    klineCount++;
                }

            }

            // Leftover points form a partial bar stamped with the end of its slot.
            if (futureKlineNum > 0)// 有多余的分时数据
            {
                PbKLineRecord klineRecord = new PbKLineRecord();
                klineRecord.open = trendRecordsToday.get(fullKlineNum * count + 1).open;
                klineRecord.date = trendRecordsToday.get(todayTrendNum - 1).date;
                if (stockRecord!=null)
                {
                    klineRecord.time = PbKDateTools.getTimeAfterMinutes(
                            (fullKlineNum + 1) * count, stockRecord) * 100;
                }
                else
                {
                    klineRecord.time = trendRecordsToday.get(todayTrendNum - 1).time * 100;
                }

                klineRecord.close = trendRecordsToday.get(fullKlineNum * count + 1).now;
                klineRecord.ccl = trendRecordsToday.get(fullKlineNum * count + 1).ccl;
                klineRecord.high = trendRecordsToday.get(fullKlineNum * count + 1).high;

                if (trendRecordsToday.get(fullKlineNum * count + 1).low > 0) {
                    klineRecord.low = trendRecordsToday.get(fullKlineNum * count + 1).low;
                }

                klineRecord.volume = (long) trendRecordsToday.get(fullKlineNum * count + 1).volume;
                klineRecord.amount = (long) trendRecordsToday.get(fullKlineNum * count + 1).amount;
                for (int i = 1; i < futureKlineNum; i++) {

                    if (trendRecordsToday.get(fullKlineNum * count + 1 + i).now > 0) {
                        klineRecord.close = trendRecordsToday.get(fullKlineNum * count + 1 + i).now;
                    }

                    if (trendRecordsToday.get(fullKlineNum * count + 1 + i).ccl > 0) {
                        klineRecord.ccl = trendRecordsToday.get(fullKlineNum * count + 1 + i).ccl;
                    }

                    klineRecord.high = Math.max(klineRecord.high,
                            trendRecordsToday.get(fullKlineNum * count + 1 + i).high);
                    if (klineRecord.low == 0) {
                        klineRecord.low = trendRecordsToday.get(
                                fullKlineNum * count + 1 + i).low;
                    } else {
                        klineRecord.low = Math.min(klineRecord.low,
                                trendRecordsToday.get(fullKlineNum * count + 1 + i).low);
                    }
                    klineRecord.volume += trendRecordsToday.get(
                            fullKlineNum * count + 1 + i).volume;
                    klineRecord.amount += trendRecordsToday.get(
                            fullKlineNum * count + 1 + i).amount;
                }

                if (klineRecord.low > 0)
                {
                    if (klineTempRecords.size() >= 800) {
                        klineTempRecords.remove(0);
                    }

                    klineTempRecords.add(klineRecord);
                    klineCount++;
                }
            }
        }
    }


    /**
     * 方法作用：把历史分钟K线按周期合并，再追加当天合成的分钟K线
     * @param klineType 历史数据类型
     */
    private void mergeMinuteKLines(int klineType)
    {
        // Groups the history bars in klineDayRecords into the target period, then appends today's
        // bars from klineTempRecords. The local klineCount is the group size: 3 for types 8 and 6,
        // 2 for 11, 4 for 10, and 6 otherwise (type 9). For example, view 10 groups six 5-minute
        // bars into 30 minutes.
        int kLineNum = klineDayRecords.size();
        klineMinRecords.clear();
        if (kLineNum > 0) {

            int klineCount = 6;
            if (klineType == 10)
            {
                klineCount = 4;
            }
            else if (klineType == 8)
            {
                klineCount = 3;
            }
            else if (klineType == 6)
            {
                klineCount = 3;
            }
            else if (klineType == 11)
            {
                klineCount = 2;
            }

            // The running bar starts as a copy of the first history bar with volume, amount and
            // sell volume zeroed, because the first loop pass folds that same bar back in.
            PbKLineRecord newData = new PbKLineRecord();
            newData.Copy(klineDayRecords.get(0));
            newData.volume = 0L;
            newData.amount = 0L;
            newData.volSell = 0.0;

            int curKlineIndex = 0;
            for (int i = 0; i < kLineNum; i++) {

                // A history bar joins the running bar while isInTradingSession accepts the pair
                // and fewer than the group size have been taken.
                if (PbKDateTools.isInTradingSession(
                        newData,
                        klineDayRecords.get(i), stockRecord)
                        && curKlineIndex < klineCount) {

                    curKlineIndex++;
                    newData.date = klineDayRecords.get(i).date;
                    newData.time = klineDayRecords.get(i).time;
                    newData.close = klineDayRecords.get(i).close;
                    newData.clearPrice = klineDayRecords.get(i).clearPrice;
                    newData.ccl = klineDayRecords.get(i).ccl;
                    newData.high = Math.max(newData.high, klineDayRecords.get(i).high);
                    newData.low = Math.min(newData.low, klineDayRecords.get(i).low);
                    newData.volume += klineDayRecords.get(i).volume;
                    newData.volSell += klineDayRecords.get(i).volSell;
                    newData.amount += klineDayRecords.get(i).amount;
                    newData.raiseNum = klineDayRecords.get(i).raiseNum;
                    newData.fallNum = klineDayRecords.get(i).fallNum;
                }
                else
                {
                    // Otherwise the running bar is stored, and the history bar itself becomes the
                    // next running bar, counted as 1.
                    klineMinRecords.add(newData);
                    newData = klineDayRecords.get(i);
                    curKlineIndex = 1;
                }

                // The last history bar always flushes the running bar.
                if (i >= kLineNum - 1) // 最后一条
                {
                    klineMinRecords.add(newData);
                }

            }
        }

        // Today's bars are appended only when trend data exists and the grouped history ends
        // before today's first point. With no history at all, they are appended unconditionally.
        int finalKlineNum = klineMinRecords.size();
        if (finalKlineNum > 0)
        {
            PbTrendRecord firstTrend = null;
            PbKLineRecord lastFinalKlineRecord = null;
            if (trendRecordsToday != null && trendRecordsToday.size() > 0)
            {
                firstTrend = trendRecordsToday.get(0);
                lastFinalKlineRecord = klineMinRecords.get(finalKlineNum - 1);
                if ((lastFinalKlineRecord.date > firstTrend.date)
                        || (lastFinalKlineRecord.date == firstTrend.date
                        && lastFinalKlineRecord.time >= firstTrend.time * 100)) {
                    return;
                }
            }else{
                //没有分时数据时不追加
                return;
            }
        }

        int tempKlineNum = klineTempRecords.size();

        for (int i = 0; i < tempKlineNum; i++) {
            // Appending drops the oldest bar whenever the list already holds 800.
            if (klineMinRecords.size() >= 800) {
                klineMinRecords.remove(0);
            }
            klineMinRecords.add(klineTempRecords.get(i));
        }

    }
}
