/*
 * Drives a futures detail screen (期货详情): a quote header, a chart area that switches among today's
 * trend, a five-day trend, day, week and month K-lines and eight minute periods, an info area with
 * 明细 ticks, 盘口, news and an F10 web page, and bottom buttons for trading and the 自选 list. Queries
 * go out through the HQ module. onDataAllReturn matches each reply to its query by the id kept in
 * mRequestIds, and onDataPush applies live quotes to the header, the active chart and the deal
 * list. mViewType decides which query is sent and how replies and pushes are merged. For minute
 * periods the K-line history reply triggers a trend query, and today's bars are built from that
 * trend before pushes may extend them, which mLoadFlags tracks. setStockRecord must run before
 * createContentView, because view setup reads mStockRecord.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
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
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbXhPanKouView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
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
 * 期货详情页（分时、K线、明细、盘口、新闻、资料）
 */
public class PbQiHuoDetailFragment extends PbBaseFragment implements DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener, PbDetailBottomMenuWindow.BottomMenuClickCallback, ReferenceHandlerInterface {
    private static final String TAG = "PbQiHuoDetailFragment";

    /**
     * Bits of mLoadFlags. requestKLineHistory resets the flags to 0, the K-line history reply ORs
     * in FLAG_KLINE_LOADED, and the trend reply of a minute-period view ORs in FLAG_TREND_LOADED.
     * Together they equal FLAG_ALL_LOADED, since 0x01 | 0x10 = 0x11.
     */
    private static final int FLAG_KLINE_LOADED = 0x01;
    private static final int FLAG_TREND_LOADED = 0x10;
    //K线与分时数据都已返回
    private static final int FLAG_ALL_LOADED = 0x11;
    private static final int MODE_NONE = 0;
    private static final int MODE_FIRST = 1;
    private static final int MODE_SECOND = 2;
    private static final int MODE_THIRD = 3;
    /**
     * Gesture state of the chart frame. onTouch and PbGestureListener set it to TOUCH_ZOOM,
     * TOUCH_CURSOR or TOUCH_SCROLL, and to -1 when a finger lifts. Because it is static, every
     * instance of this class shares one value.
     */
    public static int mTouchMode = 0;
    public static final int TOUCH_ZOOM = 1;
    public static final int TOUCH_CURSOR = 2;
    public static final int TOUCH_SCROLL = 3;
    /**
     * Base address of the F10 page. switchInfoTab and resetData append the market code, then the
     * contract id (only its first four characters when it has four or more), then ".html".
     */
    public static String mF10BaseUrl = "https://info.example/MobileF10/Futures/";
    /**
     * Handler message that requestNews posts after every outcome and that filterNews posts after
     * refiltering. onOtherMessage turns it into startPageMonitor.
     */
    protected static final int MSG_REFRESH = -1;
    /**
     * Handler handed to the base class in createContentView and again in onDismiss. The HTTP
     * callbacks of requestNews post MSG_REFRESH to it.
     */
    ReferencePbHandler mRefHandler;
    //是否允许再次请求更早的K线
    private boolean mNeedRefresh = true;
    /**
     * Current chart. 2 is the trend, 20 the five-day trend, 3 day, 4 week, 5 month. 6 to 13 are
     * the minute periods in the order of mKLinePeriodCodes: 6 is 1 minute, 7 is 3, 8 is 5, 9 is
     * 15, 10 is 30, 11 is 60, 12 is 120 and 13 is 240. It selects the query sent, the reply branch
     * taken and how pushes are merged.
     */
    private int mViewType = 2;
    public int mInfoTab = 0;    //资讯页面种类 0 明细，1  盘口，2 新闻，3 资料
    /**
     * Which view mRightFlipper currently holds, using the numbers of mInfoTab. It starts at 0
     * because initViewsNews adds mMxView first. onDataPush updates deals only when it is 0 and the
     * 盘口 view only when it is 1.
     */
    private int mRightType = 0;
    private int mPendingStatus;
    /**
     * Bit set of FLAG_KLINE_LOADED and FLAG_TREND_LOADED for the current K-line load.
     * Minute-period pushes are merged only once it equals FLAG_ALL_LOADED.
     */
    private int mLoadFlags = 0;
    /**
     * Request id and page id passed to every HQ and self-stock call. initData6 sets both to
     * 801306, the same value createContentView gives pageId.
     */
    private int mRequestId;
    private int mPageId;
    private PbModuleObject mHqModule;
    private PbModuleObject mSelfStockModule;
    private View mRootView;
    private PbScrollView mScrollView;
    /**
     * Host activity, cast in onAttach. onDataPush hands it every refreshed stock record.
     */
    private PbOnStockDetailFragmentListener mListener;
    /**
     * Whether the contract is in the 自选 list. On a tap of the 自选 button it decides between adding
     * and deleting (or opening the menu).
     */
    private boolean mInSelfStock;
    private int mBottomMenuCount; //底部菜单项个数，只有删自选一项时按钮直接删自选，否则弹出菜单
    /**
     * Parallel arrays filled by initBottomButtons: entry i of the titles, ids and icons describes
     * one bottom menu item. onMenuItemClick handles the ids 100, 101 and 102.
     */
    private String[] mBottomMenuTitles;
    private int[] mBottomMenuIds;
    private int[] mBottomMenuIcons;

    /*报价*/
    private TextView mNowPriceText;
    private TextView mChangeText;
    private TextView mChangePercentText;
    View mMiddleTextsLayout;

    /*下拉展开部分*/
    private View mCollapseLayout;
    private TextView mHighNameText;
    private TextView mLowNameText;
    private TextView mOpenNameText;
    private TextView mSellNameText;
    private TextView mBuyNameText;
    private TextView mVolumeNameText;
    private TextView mHoldNameText;

    private TextView mHighValueText;
    private TextView mLowValueText;
    private TextView mOpenValueText;
    private PbAutoScaleTextView mSellValueText;
    private PbAutoScaleTextView mBuyValueText;
    private PbAutoScaleTextView mVolumeValueText;
    private PbAutoScaleTextView mSellVolumeText;
    private PbAutoScaleTextView mBuyVolumeText;
    private PbAutoScaleTextView mHoldValueText;
    private PbAutoScaleTextView mOpenInterestText;

    private TextView mInsideNameText;
    private TextView mOutsideNameText;
    private TextView mTotalVolumeNameText;
    private TextView mCurrentVolumeNameText;
    private TextView mHoldNameTextSmall;
    private TextView mOpenInterestNameText;
    private TextView mInsideValueText;
    private TextView mOutsideValueText;
    private TextView mTotalVolumeValueText;
    private TextView mCurrentVolumeValueText;
    private TextView mHoldValueTextSmall;
    private TextView mOpenInterestValueText;
    //收起行下拉按钮
    private ImageView mDropdownImage;

    /**
     * Today's trend points. The trend reply in onDataAllReturn fills it, and appendTrendPoint
     * extends it from pushes until it holds more than 1500 points.
     */
    private ArrayList<PbTrendRecord> mTrendList;
    /**
     * Deal ticks from the tick reply, extended by appendDealRecord. getFilterDealList turns it
     * into mDealViewList for the 明细 view.
     */
    private ArrayList<PbDealRecord> mDealList;
    /**
     * Bars of the day view, and also the source bars of every minute view. The 1, 5 and 60 minute
     * views show this list directly. The 3, 15, 30, 120 and 240 minute views group it into
     * mMinuteKLineList.
     */
    private ArrayList<PbKLineRecord> mDayKLineList;
    private ArrayList<PbKLineRecord> mWeekKLineList;
    private ArrayList<PbKLineRecord> mMonthKLineList;
    /**
     * Grouped bars of the 3, 15, 30, 120 and 240 minute views. buildCustomPeriodBars rebuilds it
     * and updateIntradayKLine extends it from pushes.
     */
    private ArrayList<PbKLineRecord> mMinuteKLineList;
    /**
     * Today's bars at the grouped period, built from the trend by buildPeriodBars.
     * buildCustomPeriodBars appends them only when the history does not already reach today.
     */
    private ArrayList<PbKLineRecord> mTempKLineList;
    /**
     * Copy of the trend reply in which the first point is merged into the second. The bar builders
     * therefore read it from index 1 onward.
     */
    private ArrayList<PbTrendRecord> mTrendRawList;
    /**
     * Five-day trend lists. Index 0 is today's list; later entries are earlier days in the order
     * their replies arrive, up to five lists.
     */
    private ArrayList<ArrayList<PbTrendRecord>> mFiveDayTrendLists;
    private PbGlobalData mGlobalData;
    private PbSystemBarEngine mSystemBarEngine;
    /**
     * True while the expanded quote rows in mCollapseLayout are hidden. Tapping the dropdown image
     * toggles it.
     */
    private boolean mMiddleCollapsed = false;

    PbStockRecord mStockRecord;
    /**
     * Ids of the latest request of each kind, matched against reqNo in onDataAllReturn. Slot 0 is
     * the trend, 1 the subscription, 2 K-line history, 3 ticks, 4 earlier K-lines and 5 the trend
     * of an earlier day. A reply whose reqNo no longer equals its slot falls through every branch.
     */
    public int[] mRequestIds;

    /* 分时和K线的切换*/
    RelativeLayout mTrendLayout;
    public RadioGroup mTrendKLineGroup;
    private RadioButton mTrendRadio;
    private RadioButton mFiveDayRadio;
    private RadioButton mDayKLineRadio;
    private RadioButton mWeekKLineRadio;
    private RadioButton mMonthKLineRadio;
    private RadioButton mOneMinuteRadio;  //分钟按钮，点击弹出周期菜单
    private PbMoreKLinePopWindow mMoreKLinePopWindow;
    private PbKLinePopWindowAdapter mKLinePopAdapter;

    private FrameLayout mChartFrame;
    private PbTrendLineView mTrendView;
    private PbKLineView mKLineView;
    ViewFlipper mChartFlipper;

    RelativeLayout mHintLayout;
    // 手势判定
    private PointF mTouchPoint1;
    private PointF mTouchPoint2;
    //View计算布局的高度
    View mRootLayout;
    /**
     * Root height last seen by onRootLayoutChange. The chart height is recomputed only when the
     * root height changes.
     */
    int mRootHeight;
    /**
     * Finger distance at the start of a pinch. onZoomMove passes the current distance minus this
     * value, so the zoom amount is measured from the start of the gesture.
     */
    private float mInitialSpan;
    private float mCurrentSpan;
    private Button mBuyButton;
    private Button mSellButton;
    private Button mAddSelfButton;
    private Button mTradeButton;
    private PbDetailBottomMenuWindow mBottomMenuWindow;
    private ArrayList<PbDetailBottomMenuItem> mBottomMenuItems;
    View mBottomLayout;

    /*  盘口、明细、新闻、资料*/
    private RadioButton mPanKouRadio;
    private RadioButton mMingXiRadio;
    private RadioButton mXinWenRadio;
    private RadioButton mZiLiaoRadio;
    private PbQhMxView mMxView; //明细
    private PbQhDetailNewsView mNewsView;
    private PbXhPanKouView mPanKouView;
    private ArrayList<PbCJListData> mDealViewList;
    private ViewFlipper mRightFlipper;

    //新闻
    View mNewsIndicator;
    public List<PbNews> mNewsList;
    ArrayList<PbNews> mNewsItems;
    private RadioGroup mNewsRadioGroup;

    //F10 资料
    private WebView mWebView;
    private WebViewCliented mWebClient;

    private GestureDetector mGestureDetector;

    private int mNewsType = 0;
    /**
     * Value sent under key "5" by requestTick. mFilterDealCount is one less (9) and is passed to
     * getFilterDealList.
     */
    int mTickCount = 10;
    int mFilterDealCount = mTickCount - 1;
    /**
     * Number of bars in the active minute list that belong to today's session. The bar builders
     * count it and each bar added by the push updaters raises it. The push updaters compare it
     * with the bar index of the push time.
     */
    private int mAppendedBarCount = 0;

    /**
     * Period names shown on the minute button and in its popup. Position i pairs with
     * mKLinePeriodCodes[i], the view type passed to switchChartType, and restoreViewType uses the
     * same pairing in reverse.
     */
    String[] mKLinePeriodNames = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    int[] mKLinePeriodCodes = {6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * When a minute period is picked, the button shows its name and the chart switches. The K-line
     * view enters the flipper only when a trend chart (2 or 20) is current, because all K-line
     * periods share mKLineView.
     */
    PbMoreKLinePopWindow.PopWindowCallBack mPopWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            mOneMinuteRadio.setText(mKLinePeriodNames[position]);
            if (mViewType != 2 && mViewType != 20) {
                switchChartType(mKLinePeriodCodes[position], false);
            } else {
                switchChartType(mKLinePeriodCodes[position], true);
            }
        }
    };

    /**
     * Handles live pushes. Function ids 56005 and 56006 close the quick-trade wait dialog, and
     * 56005 stops there after passing the data to the activity. Any other push reloads the
     * contract from the HQ cache and then updates the header, the listener, the active chart and
     * the 明细 or 盘口 tab.
     */
    @Override
    public void onDataPush(int moduleId, int reqNo, int funcId, long lError, int wCount, JSONObject jsonResult) {
        if (funcId == 56005) {
            PbQuickTradeManager.getInstance().dismissWaitDialog();
            // activity can be null when the fragment is detached, so the pop-up data is then
            // dropped.
            if (activity != null) {
                ((PbBaseActivity) activity).processPopWindow(jsonResult, wCount);
            }
            return;
        } else if (funcId == 56006) {
            PbQuickTradeManager.getInstance().dismissWaitDialog();
        }

        PbStockRecord stockRecord = new PbStockRecord();
        // Reads the contract into a fresh record, so mStockRecord is replaced only when getData
        // reports success. When it does not, initData sends the current queries again instead.
        if (PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, mStockRecord.MarketID, mStockRecord.ContractID, false)) {
            mStockRecord = stockRecord;
        } else {
            initData();
            return;
        }
        updateStockView();
        if (mListener != null) {
            mListener.updateStockData(mStockRecord);
        }
        // Minute views clear needRedraw until both the K-line and trend replies are in, so a push
        // cannot draw half-built bars.
        boolean needRedraw = true;
        if (mViewType == 2) {
            appendTrendPoint(stockRecord, true);
            if (mTrendView != null) {
                mTrendView.setStockData(mStockRecord, null);
                mTrendView.refreshDefault();
            }
        } else if (mViewType == 20) {
            appendTrendPoint(stockRecord, true);
            if (mTrendView != null) {
                // In five-day mode, index 0 holds a copy of today's list. It is replaced with a
                // new copy so the pushed point shows without asking for the earlier days again.
                if (mFiveDayTrendLists != null && mFiveDayTrendLists.size() > 0) {
                    ArrayList<PbTrendRecord> copy = new ArrayList<PbTrendRecord>(mTrendList.size());
                    copy.addAll(mTrendList);
                    mFiveDayTrendLists.remove(0);
                    mFiveDayTrendLists.add(0, copy);
                }
                mTrendView.setStockData(mStockRecord, null);
                mTrendView.refreshDefault();
            }
        } else {
            if (mViewType == 3) {
                // Day, week and month each merge the push into their own list; the rules differ
                // per period, see each update method.
                updateDayKLine(mStockRecord, true, mDayKLineList);
            } else if (mViewType == 4) {
                updateWeekKLine(mStockRecord, true, mWeekKLineList);
            } else if (mViewType == 5) {
                updateMonthKLine(mStockRecord, true, mMonthKLineList);
            } else if (mViewType == 6 || mViewType == 8 || mViewType == 11) {
                //K线与分时都返回后才合并推送
                if (mLoadFlags == FLAG_ALL_LOADED) {
                    updateMinuteKLine(mStockRecord, true, mDayKLineList);
                } else {
                    needRedraw = false;
                }
            } else if (mViewType == 7 || mViewType == 9 || mViewType == 10
                    || mViewType == 12 || mViewType == 13) {
                if (mLoadFlags == FLAG_ALL_LOADED) {
                    updateIntradayKLine(mStockRecord, true, mMinuteKLineList);
                } else {
                    needRedraw = false;
                }
            }
            // The record is handed to the K-line view even when needRedraw is false; only the
            // redraw waits.
            if (mKLineView != null) {
                mKLineView.setStockRecord(mStockRecord);
                if (needRedraw) {
                    mKLineView.refreshData();
                }
            }
        }

        // Deals are kept only while the 明细 tab shows (mRightType 0). A push that arrives on
        // another tab is not added to mDealList.
        if (mRightType == 0) {
            if (jsonResult != null) {
                JSONArray jsonArray = (JSONArray) jsonResult.get("Data");
                if (jsonArray != null) {
                    int count = jsonArray.size();
                    //多条推送时逐条追加本合约的成交
                    if (count > 1) {
                        for (int i = 0; i < count; i++) {
                            JSONObject fieldInfo = (JSONObject) jsonArray.get(i);
                            PbStockRecord pushRecord = PbHQDataManager.getInstance().parseHQPushDataWithJSON(fieldInfo);
                            if (pushRecord != null) {
                                if (pushRecord.HQRecord != null) {
                                    // One push can carry several records, so those for another
                                    // market or contract are skipped.
                                    if (pushRecord.HQRecord.MarketID == stockRecord.MarketID
                                            && pushRecord.HQRecord.ContractID.equals(stockRecord.ContractID)) {
                                        appendDealRecord(pushRecord, true);
                                    }
                                }
                            }
                        }
                    } else {
                        appendDealRecord(stockRecord, true);
                    }
                } else {
                    appendDealRecord(stockRecord, true);
                }
            } else {
                appendDealRecord(stockRecord, true);
            }
            // The filtered list is rebuilt only when there are two or more deals. With fewer,
            // mDealViewList keeps its last contents.
            if (mDealList.size() > 1) {
                ArrayList<PbCJListData> dealViewList = PbHQDataManager.getInstance().getFilterDealList(mStockRecord, mDealList, mFilterDealCount);
                if (dealViewList != null) {
                    mDealViewList.clear();
                    mDealViewList.addAll(dealViewList);
                }
            }
            mMxView.setData(mDealViewList);
        }

        if (mRightType == 1) {
            mPanKouView.updateRecords(mStockRecord, null);
        }
    }

    /**
     * Routes query replies by matching reqNo to its slot in mRequestIds and funcId to the kind of
     * data, then handles order replies (FUNC_WT) on their own. A reply that matches no slot leaves
     * the chart data unchanged.
     */
    @Override
    public void onDataAllReturn(int moduleId, int reqNo, int funcId, long lError, int wCount, JSONObject jsonResult) {
        if (mRequestIds[0] == reqNo && funcId == 11) {
            ArrayList<PbTrendRecord> trendRecords = PbHQDataManager.getInstance().parseHQTrendData(jsonResult, mStockRecord);
            if (trendRecords != null) {
                mTrendList.clear();
                mTrendList.addAll(trendRecords);
                mTrendRawList.clear();
                mTrendRawList.addAll(trendRecords);
                //将第一条分时合并到第二条
                if (mTrendRawList.size() > 1) {
                    PbTrendRecord first = mTrendRawList.get(0);
                    // The second point is copied before editing, because after addAll both lists
                    // hold the same record objects; editing it in place would also change
                    // mTrendList. Example: a first point with open 100, high 102, low 99 and
                    // volume 5, and a second with high 101, low 100 and volume 3, merge into open
                    // 100, high 102, low 99 and volume 8.
                    PbTrendRecord second = new PbTrendRecord();
                    second.Copy(mTrendRawList.get(1));
                    mTrendRawList.set(1, second);
                    second.open = first.open;
                    second.high = Math.max(first.high, second.high);
                    second.low = Math.min(first.low, second.low);
                    second.volume = (long) (first.volume + second.volume);
                    second.amount = (long) (first.amount + second.amount);
                }
            }
            // The trend view only redraws here; the five-day and minute views need more work
            // below.
            if (mViewType == 2) {
                mTrendView.refreshDefault();
            } else if (mViewType == 20) {
                // Five-day mode restarts from today's list only. Earlier days are then requested
                // one at a time, beginning with day 1.
                mFiveDayTrendLists.clear();
                // Today's list goes in as a copy, so later pushes into mTrendList do not change
                // the five-day data until onDataPush swaps in a new copy.
                ArrayList<PbTrendRecord> copy = new ArrayList<PbTrendRecord>(mTrendList.size());
                copy.addAll(mTrendList);
                mFiveDayTrendLists.add(copy);
                // With one list stored, this asks for day 1.
                requestTrendHistory(mFiveDayTrendLists.size());
                mTrendView.refreshDefault();
            } else {
                // Minute views build today's bars from mTrendRawList. For 1, 5 and 60 minutes the
                // bars are appended to the history already in mDayKLineList; for the other periods
                // they are built separately and grouped with the history. The trend flag is set
                // only here, and that is what lets pushes extend the bars.
                if (mViewType == 6) {
                    buildOneMinuteBars();
                    mLoadFlags |= FLAG_TREND_LOADED;
                } else if (mViewType == 8) {
                    buildFiveMinuteBars();
                    mLoadFlags |= FLAG_TREND_LOADED;
                } else if (mViewType == 11) {
                    buildHourBars();
                    mLoadFlags |= FLAG_TREND_LOADED;
                } else if (mViewType == 7) {
                    // For the 3-minute view, buildPeriodBars(3) makes today's bars and
                    // buildCustomPeriodBars(8) groups the history three bars per bar. The other
                    // periods pair the same way: 15 with 6, 30 with 9, 120 with 11 and 240 with
                    // 10.
                    buildPeriodBars(3);
                    buildCustomPeriodBars(8);
                    mLoadFlags |= FLAG_TREND_LOADED;
                } else if (mViewType == 9) {
                    buildPeriodBars(15);
                    buildCustomPeriodBars(6);
                    mLoadFlags |= FLAG_TREND_LOADED;
                } else if (mViewType == 10) {
                    buildPeriodBars(30);
                    buildCustomPeriodBars(9);
                    mLoadFlags |= FLAG_TREND_LOADED;
                } else if (mViewType == 12) {
                    buildPeriodBars(120);
                    buildCustomPeriodBars(11);
                    mLoadFlags |= FLAG_TREND_LOADED;
                } else if (mViewType == 13) {
                    buildPeriodBars(240);
                    buildCustomPeriodBars(10);
                    mLoadFlags |= FLAG_TREND_LOADED;
                }
                if (mKLineView != null) {
                    mKLineView.resetParam(false);
                    mKLineView.setStockRecord(mStockRecord);
                    mKLineView.refreshData();
                }
            }
        } else if (mRequestIds[5] == reqNo && funcId == 11) {
            // Reply for one earlier day of the five-day view. Each reply adds a list and asks for
            // the next day until five lists exist. Example: today alone is size 1, so day 1 is
            // requested; its reply makes size 2 and asks for day 2; the reply that makes size 5
            // ends the chain.
            if (mViewType == 20) {
                ArrayList<PbTrendRecord> trendRecords = PbHQDataManager.getInstance().parseHQTrendData(jsonResult, mStockRecord);
                if (trendRecords != null) {
                    mFiveDayTrendLists.add(trendRecords);
                    if (mFiveDayTrendLists.size() < 5) {
                        requestTrendHistory(mFiveDayTrendLists.size());
                    }
                    mTrendView.refreshDefault();
                } else {
                    return;
                }
            }
        } else if (mRequestIds[2] == reqNo && funcId == 13) {
            // A history reply that arrives after the user went back to the trend view is ignored.
            if (mViewType == 2) {
                return;
            }
            // If parsing fails, the old list stays, but the K-line flag below is still set.
            ArrayList<PbKLineRecord> tempKLineRecords = PbHQDataManager.getInstance().parseHQKLineData(jsonResult);
            if (tempKLineRecords != null) {
                mDayKLineList.clear();
                mDayKLineList.addAll(tempKLineRecords);
            }
            mLoadFlags |= FLAG_KLINE_LOADED;
            //分钟周期还需等分时数据返回后合并
            if (mViewType == 6) {
                requestTrend();
            } else if (mViewType == 8) {
                requestTrend();
            } else if (mViewType == 11) {
                requestTrend();
            } else if (mViewType == 3) {
                updateDayKLine(mStockRecord, true, mDayKLineList);
            } else if (mViewType == 4) {
                // Week and month keep their own lists, so the reply, already copied into
                // mDayKLineList above, is copied again here.
                if (tempKLineRecords != null) {
                    mWeekKLineList.clear();
                    mWeekKLineList.addAll(tempKLineRecords);
                }
                updateWeekKLine(mStockRecord, true, mWeekKLineList);
            } else if (mViewType == 5) {
                if (tempKLineRecords != null) {
                    mMonthKLineList.clear();
                    mMonthKLineList.addAll(tempKLineRecords);
                }
                updateMonthKLine(mStockRecord, true, mMonthKLineList);
            } else if (mViewType == 7 || mViewType == 9 || mViewType == 10
                    || mViewType == 12 || mViewType == 13) {
                requestTrend();
            }

            // Day, week and month redraw at once. Minute views usually still lack the trend flag
            // at this point, because requestKLineHistory reset the flags, so they redraw later in
            // the trend branch.
            if (((mLoadFlags & FLAG_ALL_LOADED) == FLAG_ALL_LOADED || mViewType == 3
                    || mViewType == 4 || mViewType == 5) && mKLineView != null) {
                mKLineView.resetParam(false);
                mKLineView.setStockRecord(mStockRecord);
                mKLineView.refreshData();
            }
        } else if (mRequestIds[3] == reqNo && funcId == 12) {
            ArrayList<PbDealRecord> tempTickRecords = PbHQDataManager.getInstance().parseHQDetailData(jsonResult);
            if (tempTickRecords != null) {
                mDealList.clear();
                mDealList.addAll(tempTickRecords);
            }
            if (mViewType == 2) {
                mTrendView.refreshDefault();
            }
            if (mRightType == 0) {
                ArrayList<PbCJListData> dealViewList = PbHQDataManager.getInstance().getFilterDealList(mStockRecord, mDealList, mFilterDealCount);
                if (dealViewList != null) {
                    mDealViewList.clear();
                    mDealViewList.addAll(dealViewList);
                }
                mMxView.setData(mDealViewList);
            }
        } else if (mRequestIds[4] == reqNo && funcId == 13) {
            if (mViewType == 2) {
                return;
            }
            ArrayList<PbKLineRecord> klineList = PbHQDataManager.getInstance().parseHQKLineData(jsonResult);
            applyKLineList(klineList);
            if (mKLineView != null) {
                mKLineView.refreshData();
                mKLineView.mAtDataStart = false;
                mNeedRefresh = true;
            }
        }

        // Order replies. Only requests registered with PbQuickTradeManager are handled, and each
        // is removed once. A negative lError shows the text under key "2" in a dialog. Otherwise
        // the value under key "65" of the first "data" entry is shown as the order number and
        // scheduled with PbAutoCancelTransactionManager, with time 0 and the request's login type.
        if (funcId == PbJYDataManager.FUNC_WT) {
            if (PbQuickTradeManager.getInstance().hasRequest(reqNo)) {
                PbRequestItem item = PbQuickTradeManager.getInstance().removeRequestItem(reqNo);
                if (item != null) {
                    String loginType = item.mLoginType;
                    if (lError < 0) {
                        String msg = jsonResult.getAsString("2");
                        new PbAlertDialog(activity).build().setTitle("委托")
                                .setMessage(msg)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", PbQiHuoDetailFragmentClickListener.getInstance())
                                .show();
                    } else {
                        String orderid = "";
                        JSONArray jsonArray = (JSONArray) jsonResult.get("data");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            JSONObject object = (JSONObject) jsonArray.get(0);
                            if (object != null) {
                                orderid = object.getAsString("65");
                            }
                        }
                        String msg = String.format("委托编号：%s", orderid);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        PbEntrustNum entrustNum = new PbEntrustNum();
                        entrustNum.entrustNo = orderid;
                        entrustNum.time = 0;
                        entrustNum.contractCode = loginType;
                        PbAutoCancelTransactionManager.getInstance().setRequestParams(pageId, pageId);
                        PbAutoCancelTransactionManager.getInstance().scheduleCancel(entrustNum);
                    }
                }
            }
        }
    }

    /**
     * When module 90000 reports status 20, sends the query of the current view again, using the
     * same mapping as initData, and subscribes again. Other modules and statuses are ignored.
     */
    @Override
    public void onDataCurStatus(int moduleID, int reqNo, int funcId, long lError, int status, JSONObject jsonResult) {
        if (moduleID == 90000) {
            if (status == 20) {
                switch (mViewType) {
                    case 2:
                    case 20:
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
                    default:
                        break;
                }
                // The subscription is renewed after the queries for the view are sent.
                subscribeHQ();
            }
        }
    }

    /**
     * MSG_REFRESH, posted after news requests, redraws the news tab.
     */
    @Override
    public void onOtherMessage(int what, Bundle b) {
        if (what == MSG_REFRESH) {
            startPageMonitor();
        }
    }

    /**
     * The news list reaches mNewsView only while the news tab is current; on any other tab nothing
     * is drawn.
     */
    protected void startPageMonitor() {
        if (mRightType == 2) {
            mNewsView.setNewsList(mNewsItems);
        }
    }

    /**
     * Hands earlier bars to the list of the current view. For the grouped minute views,
     * PbContractDetailUtil first converts the raw bars to the view's period, and the result is
     * merged into mMinuteKLineList.
     */
    private void applyKLineList(ArrayList<PbKLineRecord> newKLinelist) {
        if (mViewType == 6) {
            mergeKLineHistory(newKLinelist, mDayKLineList);
        } else if (mViewType == 8) {
            mergeKLineHistory(newKLinelist, mDayKLineList);
        } else if (mViewType == 11) {
            mergeKLineHistory(newKLinelist, mDayKLineList);
        } else if (mViewType == 3) {
            mergeKLineHistory(newKLinelist, mDayKLineList);
        } else if (mViewType == 4) {
            mergeKLineHistory(newKLinelist, mWeekKLineList);
        } else if (mViewType == 5) {
            mergeKLineHistory(newKLinelist, mMonthKLineList);
        } else if (mViewType == 7 || mViewType == 9
                || mViewType == 10 || mViewType == 12
                || mViewType == 13) {
            mergeKLineHistory(PbContractDetailUtil.convertKLineByViewType(newKLinelist, mViewType, mStockRecord), mMinuteKLineList);
        }
    }

    /**
     * Prepends older bars to currKLineList. Each new bar is compared with the list's current first
     * bar and skipped when its date and time are equal, and the loop stops once the list holds
     * 800. Walking the reply from its last element to its first keeps the reply's order after
     * prepending. The number prepended goes to mKLineView.setStartIndexAdd.
     */
    private void mergeKLineHistory(ArrayList<PbKLineRecord> newKLinelist, ArrayList<PbKLineRecord> currKLineList) {
        if (newKLinelist != null && newKLinelist.size() > 0) {
            if (currKLineList != null) {
                PbKLineRecord buffer = null;
                int currCount = currKLineList.size();
                if (currCount < 800) {
                    //从最新一条开始向前插入，跳过与现有第一条重复的记录
                    int newIndex = newKLinelist.size() - 1;
                    int prependEnd = 0;
                    for (; newIndex >= 0; newIndex--) {
                        if (currCount < 800) {
                            if (currCount > 0) {
                                buffer = currKLineList.get(0);
                                // Example: the list starts with bar B and a 200-bar reply ends
                                // with B. B is skipped; the other 199 are prepended one by one,
                                // each checked against the new first bar, so setStartIndexAdd gets
                                // 199. A list already holding 700 bars takes only 100 of them.
                                if (newKLinelist.get(newIndex).date != buffer.date || newKLinelist.get(newIndex).time != buffer.time) {
                                    currKLineList.add(0, newKLinelist.get(newIndex));
                                    currCount = currKLineList.size();
                                } else {
                                    continue;
                                }
                            } else {
                                currKLineList.add(0, newKLinelist.get(newIndex));
                                currCount = currKLineList.size();
                            }
                            prependEnd++;
                        } else {
                            break;
                        }
                    }
                    mKLineView.setStartIndexAdd(prependEnd);
                }
            }
        }
    }

    /**
     * Copies the given record into mStockRecord, creating it on first use; a null argument leaves
     * the current data as it is. It must be called before createContentView, whose view setup
     * reads mStockRecord fields.
     */
    public void setStockRecord(PbStockRecord record) {
        if (mStockRecord == null) {
            mStockRecord = new PbStockRecord();
        }
        if (record != null) {
            mStockRecord.copyData(record);
        }
    }

    /**
     * Sets the 自选 button for the current membership, sends the query of the current chart, redraws
     * the header, updates the trade buttons and subscribes to pushes. onResume and onHiddenChanged
     * call it, and onDataPush calls it when the contract is missing from the HQ cache.
     */
    @Override
    public void initData() {
        //根据自选还是非自选，相应修改UI
        if (mBottomMenuCount == 1 && mBottomMenuTitles[0].equals("删自选")) {
            if (mStockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(mStockRecord.ContractID, mStockRecord.MarketID)) {
                    mInSelfStock = true;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mInSelfStock = false;
                mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (mStockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(mStockRecord.ContractID, mStockRecord.MarketID)) {
                    mInSelfStock = true;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mInSelfStock = false;
                mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }
        // Maps the view type to the history type for requestKLineHistory: 0 day, 5 week, 6 month,
        // 1 for the 1 and 3 minute views, 2 for 5, 15 and 30, and 3 for 60, 120 and 240. The trend
        // views ask for the trend and ticks instead.
        switch (mViewType){
            case 2:
            case 20:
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
            default:
                break;
        }
        // The header redraw needs only mStockRecord; the chart waits for the replies sent above.
        updateStockView();
        updateTradeButtons();
        subscribeHQ();
    }

    /**
     * Inflates the layout and sets pageId and the handler. initData6 runs first because it creates
     * mSystemBarEngine, which updateStockView uses. initViews runs before updateStockView because
     * updateQuoteViews writes into the text views that initViews binds.
     */
    @Override
    public View createContentView() {
        //基础初始化
        mRootView = View.inflate(activity, R.layout.pb_hq_detail_fragment_qihuo, null);
        pageId = 801306;
        mRefHandler = new ReferencePbHandler(this);
        handler = mRefHandler;
        initData6();
        initViews();
        updateStockView();
        return mRootView;
    }

    /**
     * Does nothing without a record; otherwise it tints the system bar and rewrites the header
     * with style code 5.
     */
    protected void updateStockView() {
        if (mStockRecord != null) {
            mSystemBarEngine.updateSystemBarTint(mStockRecord, 5);
            updateQuoteViews();
        }
    }

    /**
     * Only a visible fragment resets the K-line view and reloads; a hidden one waits for
     * onHiddenChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resetKLineParam(true);
            initData();
        }
    }

    /**
     * Subscribes to pushes for this one contract. The payload puts an array with one object
     * (market under "2", contract under "3") under key "1", and the returned id is kept in
     * mRequestIds[1]. Nothing is sent without a record or while the HQ module object is null.
     */
    private void subscribeHQ() {
        if (mStockRecord != null) {
            PbJSONArray contractArray = new PbJSONArray();
            PbJSONObject contractObject = new PbJSONObject();
            contractObject.put("2", PbSTD.IntToString(mStockRecord.MarketID), false);
            contractObject.put("3", mStockRecord.ContractID, false);
            contractArray.add(contractObject.getString());
            PbJSONObject jsonObject = new PbJSONObject();
            jsonObject.put("1", contractArray.getString(), true);

            String contracts = jsonObject.toJSONString();
            if (mHqModule.mModuleObj != null) {
                mRequestIds[1] = ((PbHQService) mHqModule.mModuleObj).HQSubscribe(mRequestId, mPageId, 0, contracts);
            }
        }

    }

    /**
     * Sets the request ids, looks up the HQ and self-stock modules, takes the data lists from
     * PbGlobalData and clears them, and creates the helpers. mViewType is reset to 2, so every new
     * content view starts on the trend chart, which is the view bindChartViews places in the
     * flipper.
     */
    private void initData6() {
        mRequestId = 801306;
        mPageId = 801306;

        mHqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHqModule);
        mSelfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, mSelfStockModule);
        mGlobalData = PbGlobalData.getInstance();

        // Six slots, one per request kind, filled by the request methods.
        mRequestIds = new int[6];

        mTrendList = mGlobalData.getTrendDataArray();
        mFiveDayTrendLists = mGlobalData.getTrendDataArrayFive();
        mDayKLineList = mGlobalData.getKLineDataArray();
        mWeekKLineList = mGlobalData.getKLineWeekArray();
        mMonthKLineList = mGlobalData.getKLineMonthArray();
        mMinuteKLineList = mGlobalData.getKLineMinArray();
        mDealList = mGlobalData.getDealDataArray();
        mTempKLineList = new ArrayList<>();
        mInSelfStock = false;
        mViewType = 2;
        mTrendRawList = new ArrayList<>();

        //清理原有的数据
        mDealList.clear();
        mFiveDayTrendLists.clear();
        mTrendList.clear();
        mDayKLineList.clear();
        mWeekKLineList.clear();
        mMonthKLineList.clear();
        mMinuteKLineList.clear();

        mSystemBarEngine = new PbSystemBarEngine(activity);

        mDealViewList = new ArrayList<>();
        mNewsList = new ArrayList<>();
        mNewsItems = new ArrayList<>();
        // Chart gestures go through PbGestureListener, not through the fragment's own
        // GestureDetector callbacks.
        mGestureDetector = new GestureDetector(activity, new PbGestureListener());
    }

    /**
     * Only binds views and listeners; no query is sent until initData.
     */
    private void initViews() {
        //报价部分
        bindTopViews();
        //分时K线图表部分
        bindChartViews();
        //底部按钮
        initBottomButtons();
        //资讯部分
        initViewsNews();
    }

    /**
     * 资讯切换（盘口、明细、新闻、资料）
     */
    public void initViewsNews() {
        // Binds the info tabs and places mMxView as the only child of mRightFlipper, which matches
        // mRightType's start value 0. mNewsView is created here but enters the flipper only
        // through switchInfoTab.
        mNewsIndicator = mRootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        mNewsIndicator.setVisibility(View.VISIBLE);
        mNewsRadioGroup = mRootView.findViewById(R.id.rg_gg_news);
        mNewsRadioGroup.setOnCheckedChangeListener(this);
        mPanKouRadio = mRootView.findViewById(R.id.rb_gg_pankou);
        mMingXiRadio = mRootView.findViewById(R.id.rb_gg_mingxi);
        mXinWenRadio = mRootView.findViewById(R.id.rb_gg_xinwen);
        mZiLiaoRadio = mRootView.findViewById(R.id.rb_gg_ziliao);
        mPanKouRadio.setVisibility(View.VISIBLE);
        mMingXiRadio.setVisibility(View.VISIBLE);
        mXinWenRadio.setVisibility(View.VISIBLE);
        // The 资料 tab is hidden when PbDataTools.getSpecialCode returns "9" for this market and
        // group flag.
        if ("9".equals(PbDataTools.getSpecialCode(mStockRecord.MarketID, mStockRecord.GroupFlag))){
            mZiLiaoRadio.setVisibility(View.GONE);
        } else {
            mZiLiaoRadio.setVisibility(View.VISIBLE);
        }

        /*明细*/
        mRightFlipper = mRootView.findViewById(R.id.pb_qq_xd_flipper);
        mRightFlipper.setLongClickable(true);
        if (mMxView == null) {
            mMxView = new PbQhMxView(activity, true);
        }
        mRightFlipper.addView(mMxView);

        /*新闻*/
        if (mNewsView == null) {
            mNewsView = new PbQhDetailNewsView(activity);
            mNewsView.setOnClick(PbQiHuoDetailFragmentItemClickListener.create(this));
        }
    }

    /**
     * Opens the tapped news item. Out-of-range positions send an empty news id and type 0
     * instead of indexing past the list.
     */
    void onNewsItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        String newsId = "";
        int typeId = 0;
        if (mNewsItems != null && mNewsItems.size() > position) {
            newsId = mNewsItems.get(position).newsId;
            typeId = mNewsItems.get(position).type;
        }
        intent.putExtra("news_id", newsId);
        intent.putExtra("typeid", typeId);
        intent.putExtra("news_code", mStockRecord.ContractID);
        intent.putExtra("news_market", mStockRecord.MarketID);
        intent.setClass(activity, PbNewsDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the tapped news item of the news tab.
     */
    void onNewsTabItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("news_id", mNewsItems.get(position).newsId);
        intent.putExtra("typeid", mNewsItems.get(position).type);
        intent.putExtra("news_code", mStockRecord.ContractID);
        intent.putExtra("news_market", mStockRecord.MarketID);
        intent.setClass(activity, PbNewsDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the bottom menu from the market's cloud trade support: with support it has three
     * items (101, 102, 100), without support only item 100. With one item, the 自选 button deletes
     * directly and no menu window is made. Otherwise the button opens mBottomMenuWindow once the
     * contract is in the list.
     */
    private void initBottomButtons() {
        if (PbGlobalData.getInstance().checkCloudTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            mBottomMenuIds = new int[]{101, 102, 100};
            mBottomMenuTitles = new String[]{"预警", "条件单", "删自选"};
            mBottomMenuIcons = new int[]{R.drawable.pb_hq_detail_yujing_selector, R.drawable.pb_hq_detail_tiaojiandan_selector, R.drawable.pb_detail_bottom_pop_delete_self};
        } else {
            mBottomMenuIds = new int[]{100};
            mBottomMenuTitles = new String[]{"删自选"};
        }
        //底部按钮
        mBottomLayout = mRootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        mBuyButton = mRootView.findViewById(R.id.btn_detail_buttom_buy);
        mSellButton = mRootView.findViewById(R.id.btn_detail_buttom_sell);
        mAddSelfButton = mRootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        mTradeButton = mRootView.findViewById(R.id.btn_detail_buttom_trade);

        mBottomLayout.setVisibility(View.VISIBLE);
        mBuyButton.setVisibility(View.VISIBLE);
        mSellButton.setVisibility(View.VISIBLE);
        mAddSelfButton.setVisibility(View.VISIBLE);
        mTradeButton.setVisibility(View.VISIBLE);
        mBuyButton.setOnClickListener(this);
        mSellButton.setOnClickListener(this);
        mAddSelfButton.setOnClickListener(this);
        mTradeButton.setOnClickListener(this);

        mBottomMenuCount = mBottomMenuIds.length;
        // The button image follows the same two cases as in initData: a delete image in the
        // one-item layout, a more image otherwise, and the add image whenever the contract is not
        // listed.
        if (mBottomMenuCount == 1 && mBottomMenuTitles[0].equals("删自选")) {
            if (mStockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(mStockRecord.ContractID, mStockRecord.MarketID)) {
                    mInSelfStock = true;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mInSelfStock = false;
                mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (mStockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(mStockRecord.ContractID, mStockRecord.MarketID)) {
                    mInSelfStock = true;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mInSelfStock = false;
                mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
            mBottomMenuItems = new ArrayList<>(mBottomMenuTitles.length);
            for (int i = 0; i < mBottomMenuTitles.length && i < mBottomMenuIds.length; i++) {
                PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
                item.id = mBottomMenuIds[i];
                item.iconResId = mBottomMenuIcons[i];
                // Item 101 is enabled by PbYTZUtils.isUnregistered and item 102 by
                // canTradeByMarketCode; updateBottomMenuItems checks both again each time the menu
                // opens.
                if (item.id == 101) {
                    item.enabled = PbYTZUtils.isUnregistered();
                }
                if (item.id == 102) {
                    item.enabled = PbYTZUtils.canTradeByMarketCode(mStockRecord.MarketID, mStockRecord.GroupFlag);
                }
                mBottomMenuItems.add(item);
            }
            mBottomMenuWindow = new PbDetailBottomMenuWindow(activity, mBottomMenuItems);
            mBottomMenuWindow.setClickCallback(this);
        }
    }

    /**
     * Picks a market code from the first PbDataTools test that matches, in this order, and leaves
     * it empty when none does. isTradeSupport on that code decides whether the buy, sell and trade
     * buttons are shown; the 自选 button is shown either way.
     */
    public void updateTradeButtons() {
        if (mStockRecord != null) {
            String marketCode = "";
            if (PbDataTools.isOptionTypeA(mStockRecord.MarketID)) {
                marketCode = "6";
            } else if (PbDataTools.isGroup20To33Or202Or205(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                marketCode = "0";
            } else if (PbDataTools.isXHGPMarketOrGroup204(mStockRecord.MarketID, mStockRecord.GroupFlag)){
                marketCode = "10";
            } else if (PbDataTools.isTradeType7Market(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                marketCode = "7";
            } else if (PbDataTools.isTradeType8Market(mStockRecord.MarketID, mStockRecord.GroupFlag)){
                marketCode = "8";
            }
            // An empty code is passed to isTradeSupport as it is.
            boolean isTrade = PbGlobalData.getInstance().isTradeSupport(marketCode);
            mBottomLayout.setVisibility(View.VISIBLE);
            mAddSelfButton.setVisibility(View.VISIBLE);
            if (isTrade) {
                mBuyButton.setVisibility(View.VISIBLE);
                mSellButton.setVisibility(View.VISIBLE);
                mTradeButton.setVisibility(View.VISIBLE);
            } else {
                mTradeButton.setVisibility(View.GONE);
                mBuyButton.setVisibility(View.GONE);
                mSellButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 绑定顶部报价控件
     */
    private void bindTopViews() {
        //报价
        mMiddleTextsLayout = mRootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        // Only binds views; updateQuoteViews fills the values.
        mNowPriceText = mRootView.findViewById(R.id.tv_detail_qhxh_now_price);
        mChangeText = mRootView.findViewById(R.id.tv_detail_qhxh_zd);
        mChangePercentText = mRootView.findViewById(R.id.tv_detail_qhxh_zdf);

        mHighNameText = mRootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        mLowNameText = mRootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
        mOpenNameText = mRootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        mSellNameText = mRootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        mBuyNameText = mRootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        mVolumeNameText = mRootView.findViewById(R.id.tv_detail_qhxh_cjl_name);
        mHoldNameText = mRootView.findViewById(R.id.tv_detail_qhxh_ccl_name);

        //下拉按钮
        mDropdownImage = mRootView.findViewById(R.id.img_qhxh_detail_xiala);
        mDropdownImage.setOnClickListener(this);
        //具体报价
        mHighValueText = mRootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        mLowValueText = mRootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        mOpenValueText = mRootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
        mSellValueText = mRootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        mSellVolumeText = mRootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        mBuyValueText = mRootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        mBuyVolumeText = mRootView.findViewById(R.id.tv_detail_qhxh_buy_liang);
        mVolumeValueText = mRootView.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
        mHoldValueText = mRootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        mOpenInterestText = mRootView.findViewById(R.id.tv_detail_qhxh_cangcha);
        /*展开后*/
        mCollapseLayout = mRootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
        mInsideNameText = mRootView.findViewById(R.id.tv_detail_xh_neipan_name);
        mOutsideNameText = mRootView.findViewById(R.id.tv_detail_xh_waipan_name);
        mTotalVolumeNameText = mRootView.findViewById(R.id.tv_detail_xh_zongshou_name);
        mCurrentVolumeNameText = mRootView.findViewById(R.id.tv_detail_xh_xianshou_name);
        mHoldNameTextSmall = mRootView.findViewById(R.id.tv_detail_xh_ccl_name);
        mOpenInterestNameText = mRootView.findViewById(R.id.tv_detail_xh_cangcha_name);

        mInsideValueText = mRootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        mOutsideValueText = mRootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        mTotalVolumeValueText = mRootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        mCurrentVolumeValueText = mRootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        mHoldValueTextSmall = mRootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        mOpenInterestValueText = mRootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);

    }

    /**
     * Writes each header value as PbViewTools formats the given numeric field id. Backgrounds and
     * label colours come from mSystemBarEngine with style code 5, the same code updateStockView
     * uses.
     */
    private void updateQuoteViews() {
        mMiddleTextsLayout.setBackgroundColor(mSystemBarEngine.getHeaderBackgroundColor(mStockRecord, 5));
        mCollapseLayout.setBackgroundColor(mSystemBarEngine.getDropdownBackgroundColor(mStockRecord, 5));

        mNowPriceText.setText(PbViewTools.getStringByFieldID(mStockRecord, 5));
        mChangeText.setText(PbViewTools.getStringByFieldID(mStockRecord, 32));
        mChangePercentText.setText(PbViewTools.getStringByFieldID(mStockRecord, 24));
        mHighValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 3));
        mLowValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 4));
        mOpenValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 2));
        mSellValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 73));
        mSellVolumeText.setText(PbViewTools.getStringByFieldID(mStockRecord, 61));
        mBuyValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 72));
        mBuyVolumeText.setText(PbViewTools.getStringByFieldID(mStockRecord, 60));
        mVolumeValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 6));
        mHoldValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 305));
        mOpenInterestText.setText(PbViewTools.getStringByFieldID(mStockRecord, 306));

        //名称文字颜色
        mHighNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mLowNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mOpenNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mSellNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mBuyNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mVolumeNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mHoldNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));

        /*展开*/
        mInsideValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 62));
        // The expanded rows repeat some values of the collapsed row, namely field 6 and fields 305
        // and 306.
        mOutsideValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 75));
        mTotalVolumeValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 6));
        mCurrentVolumeValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 8));
        mHoldValueTextSmall.setText(PbViewTools.getStringByFieldID(mStockRecord, 305));
        mOpenInterestValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 306));

        //【内盘】、【外盘】、【总手】、【现手】、【持仓量】、【仓差】
        mInsideNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mOutsideNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mTotalVolumeNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mCurrentVolumeNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mHoldNameTextSmall.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));
        mOpenInterestNameText.setTextColor(mSystemBarEngine.getLabelTextColor(mStockRecord, 5));

        // getActivity is null while the fragment is detached. The cast requires the host to be a
        // PbMarketDetailActivity.
        if (getActivity() != null) {
            ((PbMarketDetailActivity) getActivity()).updateSubTile(mStockRecord);
        }
    }

    /**
     * Binds the chart tabs and frame, hides the five-day tab, installs the layout and scroll
     * listeners, and starts the flipper with mTrendView, which matches mViewType 2 from initData6.
     * The frame's touch listener feeds onTouch, which drives zoom, cursor and scrolling of the
     * K-line view.
     */
    private void bindChartViews() {
        //分时K线

        mRootLayout = mRootView.findViewById(R.id.rl_qh_detail);
        mScrollView = mRootView.findViewById(R.id.scrollview_qq_detail);
        mNewsIndicator = mRootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        mNewsIndicator.setVisibility(View.VISIBLE);
        mMiddleTextsLayout = mRootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        mHintLayout = mRootView.findViewById(R.id.ind_hq_detail_hint);
        //视图
        mTrendLayout = mRootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
        mTrendKLineGroup = mRootView.findViewById(R.id.rg_trend_kline);
        mTrendKLineGroup.setOnCheckedChangeListener(this);

        mBottomLayout = mRootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        mTrendKLineGroup = mRootView.findViewById(R.id.rg_trend_kline);
        mTrendKLineGroup.setOnCheckedChangeListener(this);
        mTrendRadio = mRootView.findViewById(R.id.rb_fenshi);
        mFiveDayRadio = mRootView.findViewById(R.id.rb_fiveday);
        mDayKLineRadio = mRootView.findViewById(R.id.rb_ri_kline);
        mWeekKLineRadio = mRootView.findViewById(R.id.rb_week_kline);
        mMonthKLineRadio = mRootView.findViewById(R.id.rb_month_kline);
        mOneMinuteRadio = mRootView.findViewById(R.id.rb_one_minute_kline);
        // onCheckedChanged has no branch for this button; its click opens the period popup
        // instead.
        mOneMinuteRadio.setOnClickListener(this);

        mChartFrame = mRootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        mChartFrame.setOnTouchListener(this);
        mChartFrame.setClickable(true);
        mChartFrame.setFocusable(true);
        mFiveDayRadio.setVisibility(View.GONE);

        mChartFlipper = mRootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        setupLayoutListener();
        setupScrollListener();
        // The trend view is the flipper's first child, so swapChartView's removeViewAt(0) later
        // drops it when a K-line period is chosen.
        mTrendView = new PbTrendLineView(activity, false, false, false, true);
        mTrendView.legendLayout.setVisibility(View.GONE);
        mTrendView.setStockData(mStockRecord, null);
        mChartFlipper.addView(mTrendView);
        if (mTrendView.switchButton != null) {
            mTrendView.switchButton.setOnClickListener(this);
        }
    }

    /**
     * Needs a PbMarketDetailActivity host; without an activity no scroll or touch handling is
     * installed. measure(0, 0) uses an unspecified measure spec, so the header gets a height
     * before layout.
     */
    private void setupScrollListener() {
        //滚动时切换副标题与提示
        final PbMarketDetailActivity activity = (PbMarketDetailActivity) getActivity();
        if (activity != null) {
            mMiddleTextsLayout.measure(0,0);
            final double middleHeight = mMiddleTextsLayout.getMeasuredHeight();
            mScrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {
                @Override
                public void onScrolled(int l, int t, int oldl, int oldt) {
                    // At the top the hint shows. Scrolling further down the content (t growing)
                    // hides it; scrolling back without reaching the top leaves it as it is.
                    if (t <= 0) {
                        //实时加载提示
                        mHintLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (t - oldt > 0) { //向上滚动
                            mHintLayout.setVisibility(View.GONE);
                        }
                    }
                    //修改副标题
                    if (t > middleHeight) {
                        activity.changeSubTitle(true, mStockRecord);
                    } else {
                        activity.changeSubTitle(false, mStockRecord);
                    }
                }
            });

            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Lifting a finger anywhere in the scroll view hides the K-line cursor popup.
                    // Returning false lets the scroll view still handle the event.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        updateCursor(motionEvent, false);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Stores the current height, which is 0 before the first layout, so the first real layout
     * makes onRootLayoutChange size the chart.
     */
    private void setupLayoutListener() {
        mRootHeight = mRootLayout.getHeight();
        mRootLayout.addOnLayoutChangeListener(PbQiHuoDetailFragmentLayoutChangeListener.create(this));
    }

    /**
     * Gives the chart flipper the height the root has left after the news tabs, chart tabs,
     * header, bottom bar and hint. Example: a root of 1800 minus 120, 90, 300, 150 and 40 leaves
     * 1100 pixels.
     */
    void onRootLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //根布局高度变化时，图表区占满剩余高度
        int height = mRootLayout.getHeight();
        if (height != mRootHeight) {
            mRootHeight = height;
            ViewGroup.LayoutParams layoutParams = mChartFlipper.getLayoutParams();
            int newsHeight = mNewsIndicator.getHeight();
            int trendHeight = mTrendLayout.getHeight();
            int middleHeight = mMiddleTextsLayout.getHeight();
            int bottomHeight = mBottomLayout.getHeight();
            int hintHeight = mHintLayout.getHeight();
            layoutParams.height = mRootHeight - newsHeight - trendHeight - middleHeight - bottomHeight - hintHeight;
            mChartFlipper.setLayoutParams(layoutParams);
        }
    }

    /**
     * Replaces the flipper's only child: it adds the new view, flips to it and removes the old
     * first child. Nothing happens when viewType already equals mViewType.
     */
    private void swapChartView(int viewType, View view) {
        if (viewType != mViewType) {
            mChartFlipper.addView(view);
            mViewType = viewType;
            mChartFlipper.showNext();
            mChartFlipper.removeViewAt(0);
        }
    }

    /**
     * Prepares the shared trend or K-line view for the given type, puts it in the flipper when
     * addToView is true, sets mViewType and sends the matching query. Types 2 and 20 share
     * mTrendView and differ in setDisplayFlags; all K-line types share mKLineView and differ in
     * setPeriod and history type.
     */
    private void switchChartType(int viewType, boolean addToView) {
        switch (viewType) {
            case 2:
                if (mTrendView == null) {
                    mTrendView = new PbTrendLineView(activity, false, false, false, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                // setKLineLoading tests mViewType before it is reassigned below, so the shared
                // K-line arrays are cleared only when the chart being left is a K-line chart.
                setKLineLoading(true);
                mTrendView.setDisplayFlags(false, false);
                mTrendView.legendLayout.setVisibility(View.GONE);
                mTrendView.setStockData(mStockRecord, null);
                if (addToView) {
                    swapChartView(viewType, mTrendView);
                }
                mViewType = 2;
                requestTrend();
                requestTick();
                break;
            case 3:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                // The push updaters and requestMoreKLine compare getKLinePeriod with these codes:
                // 1 day, 2 week, 3 month, then 7, 8, 4, 6, 9, 5, 11 and 10 for the 1, 3, 5, 15,
                // 30, 60, 120 and 240 minute views.
                mKLineView.setPeriod(1);
                mViewType = 3;
                requestKLineHistory(0);
                break;
            case 4:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(2);
                mViewType = 4;
                requestKLineHistory(5);
                break;
            case 5:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(3);
                mViewType = 5;
                requestKLineHistory(6);
                break;
            case 6:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(7);
                mViewType = 6;
                requestKLineHistory(1);
                break;
            case 8:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                setKLineLoading(true);
                mKLineView.setPeriod(4);
                mViewType = 8;
                requestKLineHistory(2);
                break;
            case 9:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(6);
                mViewType = 9;
                requestKLineHistory(2);
                break;
            case 10:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(9);
                mViewType = 10;
                requestKLineHistory(2);
                break;
            case 11:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(5);
                mViewType = 11;
                requestKLineHistory(3);
                break;
            case 20:
                if (mTrendView == null) {
                    mTrendView = new PbTrendLineView(activity, false, false, false, true);
                }
                setKLineLoading(true);
                mTrendView.setDisplayFlags(true, false);
                mTrendView.legendLayout.setVisibility(View.GONE);
                mTrendView.setStockData(mStockRecord, null);
                if (addToView) {
                    swapChartView(viewType, mTrendView);
                }
                mViewType = 20;
                requestTrend();
                requestTick();
                break;
            case 7:
                if (mKLineView == null) {
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView) {
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(8);
                mViewType = 7;
                requestKLineHistory(1);
                break;
            case 12:
                if (mKLineView == null){
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView){
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(11);
                mViewType = 12;
                requestKLineHistory(3);
                break;
            case 13:
                if (mKLineView == null){
                    mKLineView = new PbKLineView(activity, true, true);
                    mKLineView.mSwitchButton.setOnClickListener(this);
                }
                setKLineLoading(true);
                mKLineView.setStockRecord(mStockRecord);
                if (addToView){
                    swapChartView(viewType, mKLineView);
                }
                mKLineView.setPeriod(10);
                mViewType = 13;
                requestKLineHistory(3);
                break;
            default:
                break;
        }
    }

    /**
     * Clears mLoadFlags, because a new history request starts a new load. It then asks for history
     * of the given type, with 200 under key "9" and "0" under the other keys. The id goes to
     * mRequestIds[2]; nothing is sent while the HQ module object is null.
     */
    private void requestKLineHistory(int periodType) {
        mLoadFlags = 0;
        PbJSONObject klineInfo = new PbJSONObject();
        klineInfo.put("5", "0", false);
        klineInfo.put("6", "0", false);
        klineInfo.put("7", "0", false);
        klineInfo.put("8", "0", false);
        klineInfo.put("9", PbSTD.IntToString(200), false);
        klineInfo.put("10", "0", false);
        String content = klineInfo.toJSONString();
        if (mHqModule.mModuleObj != null) {
            mRequestIds[2] = ((PbHQService) mHqModule.mModuleObj).HQQueryHistory(mRequestId, mPageId, mStockRecord.MarketID, mStockRecord.ContractID, periodType, content);
        }
    }

    /**
     * Asks for ticks with mTickCount under key "5". The id goes to mRequestIds[3], and the reply
     * replaces mDealList.
     */
    private void requestTick() {
        if (mStockRecord != null) {
            PbJSONObject tickJson = new PbJSONObject();
            tickJson.put("4", "-1", false);
            tickJson.put("5", PbSTD.IntToString(mTickCount), false);
            tickJson.put("6", "1", false);
            String tickInfo = tickJson.getString();
            if (mHqModule.mModuleObj != null) {
                mRequestIds[3] = ((PbHQService) mHqModule.mModuleObj).HQQueryTick(mRequestId, mPageId, mStockRecord.MarketID, mStockRecord.ContractID, tickInfo);
            }
        }
    }

    /**
     * Asks for the trend with "0" under keys 4 and 5. Its reply, matched by slot 0, becomes
     * mTrendList and, for minute views, the source of today's bars.
     */
    private void requestTrend() {
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("4", "0", false);
        jsonObject.put("5", "0", false);
        String json = jsonObject.toJSONString();
        try {
            if (mHqModule.mModuleObj != null) {
                mRequestIds[0] = ((PbHQService) mHqModule.mModuleObj).HQQueryTrend(mRequestId, mPageId, mStockRecord.MarketID, mStockRecord.ContractID, json);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for an earlier day's trend only when the newest stored list is not empty. It sends the
     * record's trade date under "4", "1" under "5" and histDay under "8", and keeps the id in
     * mRequestIds[5]. An empty last list ends the five-day chain.
     */
    private void requestTrendHistory(int histDay) {
        boolean shouldSend = false;
        PbJSONObject jsonObject = new PbJSONObject();
        int size = mFiveDayTrendLists.size();
        if (size > 0) {
            ArrayList<PbTrendRecord> records = mFiveDayTrendLists.get(size - 1);
            if (records != null) {
                if (records.size() > 0) {
                    shouldSend = true;
                    jsonObject.put("4", PbSTD.IntToString(mStockRecord.HQRecord.nTradeDate), false);
                    jsonObject.put("5", "1", false);
                    jsonObject.put("8", PbSTD.IntToString(histDay), false);
                }
            }
        }
        if (shouldSend) {
            String json = jsonObject.toJSONString();
            if (mHqModule.mModuleObj != null) {
                mRequestIds[5] = ((PbHQService) mHqModule.mModuleObj).HQQueryTrend(mRequestId, mPageId, mStockRecord.MarketID, mStockRecord.ContractID, json);
            }
        }
    }

    /**
     * Dispatches taps on the header dropdown, the minute button, the trade buttons, the 自选 button
     * and the chart switch buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_qhxh_detail_xiala) { //收展开
            if (!mMiddleCollapsed) {
                mCollapseLayout.setVisibility(View.GONE);
                mMiddleCollapsed = true;
            } else {
                mCollapseLayout.setVisibility(View.VISIBLE);
                mMiddleCollapsed = false;
            }
        } else if (id == R.id.rb_one_minute_kline) {
            showMoreKLinePopup(mOneMinuteRadio);
        } else if (id == R.id.btn_detail_buttom_buy) {
            // Buy and sell open the register page instead when the cloud token is missing and a
            // login check for "802000" is required. Otherwise they open the quick-trade dialog,
            // register this fragment for its dismissal so onDismiss can register the page again,
            // and subscribe again.
            if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().setDismissListener(this);
                PbQuickTradeManager.getInstance().showTradeDialog(true, mStockRecord, pageId);
                subscribeHQ();
            }
        } else if (id == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().setDismissListener(this);
                PbQuickTradeManager.getInstance().showTradeDialog(false, mStockRecord, pageId);
                subscribeHQ();
            }
        } else if (id == R.id.btn_detail_buttom_trade) {
            if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, mStockRecord, 802301);
            }
        } else if (id == R.id.btn_detail_buttom_add_zixuan) {
            if (mInSelfStock) {
                if (mBottomMenuCount == 1 && mBottomMenuTitles[0].equals("删自选")) {
                    // In the one-item layout the button deletes at once. The loop looks for the
                    // contract in the 自选 list by case-insensitive contract id and equal market,
                    // and sets i to -1 when it runs past the end.
                    int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    int i = 0;
                    while (true) {
                        if (i >= selfStockNum) {
                            i = -1;
                            break;
                        }
                        PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (info != null && mStockRecord.ContractID.equalsIgnoreCase(info.ContractID)
                                && mStockRecord.MarketID == info.MarketID) {
                            break;
                        }
                        i++;
                    }
                    PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);

                    // The button image and flag change only when delSelfStock returns 0 or more.
                    if (PbSelfStockManager.getInstance().delSelfStock(mRequestId, mPageId, "3", info) >= 0) {
                        mInSelfStock = false;
                        mAddSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
                        Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showBottomMenu(mAddSelfButton);
                }
            } else {
                // Adding wraps the contract in a one-element list. A result of 0 or more means
                // success; -1 and -2 get the toasts for an existing entry and for a full list.
                PbCodeInfo info = new PbCodeInfo(mStockRecord.MarketID, mStockRecord.ContractID, mStockRecord.GroupOffset, mStockRecord.ContractName, mStockRecord.GroupFlag);
                ArrayList<PbCodeInfo> codeInfos = new ArrayList<>(1);
                codeInfos.add(info);

                int result = PbSelfStockManager.getInstance().addSelfStock(mRequestId, mPageId, "3", codeInfos);
                if (result >= 0) {
                    mInSelfStock = true;
                    if (mBottomMenuCount == 1 && mBottomMenuTitles[0].equals("删自选")) {
                        mAddSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_delete_btn));
                    } else {
                        mAddSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_bottom_more));
                    }
                    Toast.makeText(activity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (result == -1) {
                    Toast.makeText(activity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (result == -2) {
                    Toast.makeText(activity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.trend_switch_btn || id == R.id.kLine_switch_btn) { //切换为横屏模式
            openLandscape();
        }

    }

    /*横屏处理*/
    private void openLandscape() {
        // Starts the landscape page with the market, code, group flag and current view type. It
        // uses request code 1, which onActivityResult checks on return.
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("market", mStockRecord.MarketID);
            intent.putExtra("code", mStockRecord.ContractID);
            intent.putExtra("groupflag", mStockRecord.GroupFlag);
            intent.putExtra("viewtype", mViewType);
            intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Shows the menu at the button's left edge and above its top by the window height, creating
     * the window if initBottomButtons did not, then refreshes the enabled state of items 101 and
     * 102.
     */
    private void showBottomMenu(View v) {
        if (mBottomMenuWindow == null) {
            mBottomMenuWindow = new PbDetailBottomMenuWindow(activity, mBottomMenuItems);
            mBottomMenuWindow.setClickCallback(this);
        }
        mBottomMenuWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int width = location[0];
        v.getLocationOnScreen(location);
        int height = location[1] - mBottomMenuWindow.getHeight();
        mBottomMenuWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, width, height);
        updateBottomMenuItems();
    }

    private void updateBottomMenuItems() {
        for (PbDetailBottomMenuItem item : mBottomMenuItems) {
            if (item.id == 101) {
                item.enabled = PbYTZUtils.isUnregistered();
                mBottomMenuWindow.updateItemState(item);
            }
            if (item.id == 102) {
                item.enabled = PbYTZUtils.canTradeByMarketCode(mStockRecord.MarketID, mStockRecord.GroupFlag);
                mBottomMenuWindow.updateItemState(item);
            }
        }
    }

    /**
     * Closes the menu and runs the item. 100 removes the contract from 自选 after finding its index
     * as the 自选 button does, 101 opens the alert page, and 102 opens a condition order page
     * through PbQuickTradeManager.
     */
    @Override
    public void onMenuItemClick(int id) {
        if (mBottomMenuWindow != null && mBottomMenuWindow.isShowing()) {
            mBottomMenuWindow.dismiss();
        }
        switch (id) {
            case 100:
            {
                int pos = -1;
                int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                for (int i = 0; i < selfStockNum; i++) {
                    PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (info == null) {
                        continue;
                    }
                    if (mStockRecord.ContractID.equalsIgnoreCase(info.ContractID)
                            && mStockRecord.MarketID == info.MarketID) {
                        pos = i;
                        break;
                    }
                }
                PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(pos);

                if (PbSelfStockManager.getInstance().delSelfStock(mRequestId, mPageId, "3", info) >= 0) {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
                    Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
            }
                break;
            case 101:
                if (mStockRecord != null) {
                    PbYTZUtils.openAlertPage(getContext(), mStockRecord.MarketID, mStockRecord.ContractID);
                }
                break;
            case 102:
                PbQuickTradeManager.getInstance().placeQuickOrder(getContext(), mStockRecord, true, mStockRecord.MarketID, mStockRecord.ContractID, "condition/index.html#/setCon/3?", -1);
                break;

            default:
                break;
        }
    }


    //分钟周期选择弹窗
    private void showMoreKLinePopup(View anchor) {
        // Creates a new popup and adapter on every tap, anchored on the minute button;
        // mPopWindowCallback reacts to the choice.
        mMoreKLinePopWindow = new PbMoreKLinePopWindow(activity, anchor, false);
        mKLinePopAdapter = new PbKLinePopWindowAdapter(activity, mKLinePeriodNames);
        mMoreKLinePopWindow.setAdapter(mKLinePopAdapter);
        mMoreKLinePopWindow.setCallBack(mPopWindowCallback);
    }


    /**
     * The fragment's own gesture callbacks do nothing. mGestureDetector was built with
     * PbGestureListener, which handles the gestures.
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Handles both radio groups. For chart tabs, the flipper content is swapped only when moving
     * between the trend family (2, 20) and the K-line family, because each family shares one view;
     * within a family only the data changes. Every chart tab resets the minute button text to
     * "分钟". Info tabs go to switchInfoTab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {
            mOneMinuteRadio.setText("分钟");
            if (mViewType != 20) {
                switchChartType(2, true);
            } else {
                switchChartType(2, false);
            }
        } else if (checkedId == R.id.rb_fiveday) {
            mOneMinuteRadio.setText("分钟");
            if (mViewType != 2) {
                switchChartType(20, true);
            } else {
                switchChartType(20, false);
            }
        } else if (checkedId == R.id.rb_ri_kline) {
            mOneMinuteRadio.setText("分钟");
            if (mViewType == 2 || mViewType == 20) {
                switchChartType(3, true);
            } else {
                switchChartType(3, false);
            }
        } else if (checkedId == R.id.rb_week_kline) {
            mOneMinuteRadio.setText("分钟");
            if (mViewType == 2 || mViewType == 20) {
                switchChartType(4, true);
            } else {
                switchChartType(4, false);
            }
        } else if (checkedId == R.id.rb_month_kline) {
            mOneMinuteRadio.setText("分钟");
            if (mViewType == 2 || mViewType == 20) {
                switchChartType(5, true);
            } else {
                switchChartType(5, false);
            }
        } else if (checkedId == R.id.rb_gg_mingxi) {
            switchInfoTab(0, true);
        } else if (checkedId == R.id.rb_gg_xinwen) {
            switchInfoTab(2, true);
        } else if (checkedId == R.id.rb_gg_ziliao) {
            switchInfoTab(3, true);
        } else if (checkedId == R.id.rb_gg_pankou) {
            switchInfoTab(1, true);
        }
    }

    /**
     * Shows the chosen info tab. Tabs 0 to 2 act only when the tab changes: they swap the flipper
     * content, hide the F10 web view and load their data. Tab 3 always hides the flipper and
     * reloads the F10 page, creating and setting up the web view on first use. Tab 3 leaves
     * mRightType unchanged.
     */
    private void switchInfoTab(int type, boolean setView) {
        switch (type) {
            case 0:
                //交易明细
                if (mInfoTab != type) {
                    mInfoTab = type;
                    if (mMxView == null) {
                        mMxView = new PbQhMxView(activity, true);
                    }
                    if (setView) {
                        swapInfoView(type, mMxView);
                    }
                    if (mWebView != null) {
                        if (mWebView.isShown()) {
                            mWebView.setVisibility(View.GONE);
                        }
                    }
                    // Coming back from the F10 tab, the flipper was hidden and must be shown
                    // again.
                    if (!mRightFlipper.isShown()) {
                        mRightFlipper.setVisibility(View.VISIBLE);
                    }
                    requestTick();
                }
                break;
            case 1:
                //盘口
                if (mInfoTab != type) {
                    mInfoTab = type;
                    if (mPanKouView == null) {
                        mPanKouView = new PbXhPanKouView(activity, true);
                    }
                    if (setView) {
                        swapInfoView(type, mPanKouView);
                    }
                    if (mWebView != null) {
                        if (mWebView.isShown()) {
                            mWebView.setVisibility(View.GONE);
                        }
                    }
                    if (!mRightFlipper.isShown()) {
                        mRightFlipper.setVisibility(View.VISIBLE);
                    }
                    mPanKouView.updateRecords(mStockRecord, null);
                }
                break;
            case 2:
                //新闻
                if (mInfoTab != type) {
                    mInfoTab = type;
                    if (mNewsView == null) {
                        mNewsView = new PbQhDetailNewsView(activity);
                        // A news view created here gets the second item-click listener, while the
                        // one created in initViewsNews gets the first.
                        mNewsView.setOnClick(PbQiHuoDetailFragmentItemClickListener2.create(this));
                    }
                    if (setView) {
                        swapInfoView(type, mNewsView);
                    }
                    if (mWebView != null) {
                        if (mWebView.isShown()) {
                            mWebView.setVisibility(View.GONE);
                        }
                    }
                    if (!mRightFlipper.isShown()) {
                        mRightFlipper.setVisibility(View.VISIBLE);
                    }
                    //请求返回后发送Handler消息刷新
                    requestNews();
                    filterNews(0);
                }
                break;
            case 3:
                //F10 资料
                if (mInfoTab != type) {
                    mInfoTab = type;
                }
                // The flipper keeps its last child; only its visibility changes while F10 shows.
                mRightFlipper.setVisibility(View.GONE);
                if (mWebView == null) {
                    mWebView = mRootView.findViewById(R.id.webView_f10);
                    if (mWebClient == null) {
                        mWebClient = new WebViewCliented();
                    }
                    mWebView.setWebViewClient(mWebClient);
                    mWebView.setVisibility(View.VISIBLE);
                    // The web view gets JavaScript and DOM storage enabled once, when it is first
                    // found.
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setDomStorageEnabled(true);
                }
                mWebView.setVisibility(View.VISIBLE);
                if (mRightFlipper.isShown()) {
                    mRightFlipper.setVisibility(View.GONE);
                }
                // Ids of four or more characters contribute only their first four characters to
                // the address; shorter ids are used whole.
                if (mStockRecord.ContractID.length() >= 4) {
                    mWebView.loadUrl(mF10BaseUrl + mStockRecord.MarketCode + "/" + mStockRecord.ContractID.substring(0, 4) + ".html");
                } else {
                    mWebView.loadUrl(mF10BaseUrl + mStockRecord.MarketCode + "/" + mStockRecord.ContractID + ".html");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same child swap as swapChartView, applied to mRightFlipper and mRightType.
     */
    private void swapInfoView(int destType, View view) {
        if (destType != mRightType) {
            mRightFlipper.addView(view);
            mRightType = destType;
            mRightFlipper.showNext();
            mRightFlipper.removeViewAt(0);
        }
    }

    /**
     * Turns each raw trend point from index 1 into a one-minute bar appended to mDayKLineList, so
     * the history gains today's session. If the history already reaches the first trend point,
     * nothing is appended, and mAppendedBarCount instead counts the trailing bars dated that same
     * day. Points with low 0 are skipped, and the oldest bar is dropped once the list holds 800.
     */
    private void buildOneMinuteBars() {
        int tickCount = mTrendRawList.size();
        if (tickCount > 0) {
            int klineCount = mDayKLineList.size();
            if (klineCount > 0) {
                PbTrendRecord firstTick = mTrendRawList.get(0);
                PbKLineRecord lastBar = mDayKLineList.get(klineCount - 1);
                // Trend times are multiplied by 100 to compare with bar times. A point at 931
                // matches a bar time of 93100, and a later history date also counts as reaching
                // it.
                if (lastBar.date > firstTick.date || (lastBar.date == firstTick.date && lastBar.time >= firstTick.time * 100)) {
                    mAppendedBarCount = 0;
                    for (int k = klineCount - 1; k >= 0 && mDayKLineList.get(k).date == firstTick.date; k--) {
                        mAppendedBarCount++;
                    }
                    return;
                }
            }
            mAppendedBarCount = 0;
            for (int i = 1; i < tickCount; i++) {
                PbTrendRecord trendRecord = mTrendRawList.get(i);
                PbKLineRecord bar = new PbKLineRecord();
                bar.open = trendRecord.open;
                bar.date = trendRecord.date;
                bar.time = trendRecord.time * 100;
                bar.high = trendRecord.high;
                bar.low = trendRecord.low;
                bar.close = trendRecord.now;
                bar.ccl = trendRecord.ccl;
                bar.volume = (long) trendRecord.volume;
                bar.amount = (long) trendRecord.amount;
                // A bar whose low is 0 is not appended and does not raise mAppendedBarCount.
                if (bar.low > 0) {
                    if (mDayKLineList.size() >= 800) {
                        mDayKLineList.remove(0);
                    }
                    mDayKLineList.add(bar);
                    mAppendedBarCount++;
                }
            }
        }
    }

    /**
     * Groups raw trend points from index 1 into five-point bars. Open, high, low, close and volume
     * start from the group's first point; close and ccl follow later non-zero points; high and low
     * widen; date and time come from the group's last point. The remaining points form one more
     * bar. Example: 12 points give (12-1)/5 = 2 full bars from indexes 1-5 and 6-10, plus one bar
     * from index 11.
     */
    private void buildFiveMinuteBars() {
        int minuteCount = 5;
        int tickCount = mTrendRawList.size();
        if (tickCount > 0) {
            int klineCount = mDayKLineList.size();
            if (klineCount > 0) {
                PbTrendRecord firstTick = mTrendRawList.get(0);
                PbKLineRecord lastBar = mDayKLineList.get(klineCount - 1);
                if (lastBar.date > firstTick.date || (lastBar.date == firstTick.date && lastBar.time >= firstTick.time * 100)) {
                    return;
                }
            }
            mAppendedBarCount = 0;
            int cycleCount = (tickCount - 1) / minuteCount;
            // Index 0 is left out because onDataAllReturn already merged it into index 1.
            int leftMinutes = (tickCount - 1) % minuteCount;
            for (int i = 0; i < cycleCount; i++) {
                PbKLineRecord bar = new PbKLineRecord();
                bar.open = mTrendRawList.get(i * minuteCount + 1).open;
                bar.date = mTrendRawList.get(i * minuteCount + minuteCount).date;
                bar.time = mTrendRawList.get(i * minuteCount + minuteCount).time * 100;
                bar.high = mTrendRawList.get(i * minuteCount + 1).high;
                bar.close = mTrendRawList.get(i * minuteCount + 1).now;
                bar.ccl = mTrendRawList.get(i * minuteCount + 1).ccl;
                bar.volume = (long) mTrendRawList.get(i * minuteCount + 1).volume;
                bar.amount = (long) mTrendRawList.get(i * minuteCount + 1).amount;
                bar.low = mTrendRawList.get(i * minuteCount + 1).low;
                for (int k = 1; k < minuteCount; k++) {
                    if (mTrendRawList.get(i * minuteCount + 1 + k).now > 0) {
                        bar.close = mTrendRawList.get(i * minuteCount + 1 + k).now;
                    }
                    if (mTrendRawList.get(i * minuteCount + 1 + k).ccl > 0) {
                        bar.ccl = mTrendRawList.get(i * minuteCount + 1 + k).ccl;
                    }
                    bar.volume += (long) mTrendRawList.get(i * minuteCount + 1 + k).volume;
                    bar.amount += (long) mTrendRawList.get(i * minuteCount + 1 + k).amount;
                    bar.high = Math.max(bar.high, mTrendRawList.get(i * minuteCount + 1 + k).high);
                    // A low of 0 is not taken as a price. It neither starts nor lowers the bar's
                    // low, and a bar whose low stays 0 is not appended.
                    if (mTrendRawList.get(i * minuteCount + 1 + k).low > 0) {
                        if (bar.low == 0) {
                            bar.low = mTrendRawList.get(i * minuteCount + 1 + k).low;
                        } else {
                            bar.low = Math.min(bar.low, mTrendRawList.get(i * minuteCount + 1 + k).low);
                        }
                    }
                }
                if (bar.low > 0) {
                    if (mDayKLineList.size() >= 800) {
                        mDayKLineList.remove(0);
                    }
                    mDayKLineList.add(bar);
                    mAppendedBarCount++;
                }
            }
            if (leftMinutes > 0) {
                PbKLineRecord bar = new PbKLineRecord();
                bar.open = mTrendRawList.get(cycleCount * minuteCount + 1).open;
                // The unfinished bar takes the time PbKDateTools.getTimeAfterMinutes returns for
                // (cycleCount + 1) periods, times 100; for two full five-minute bars that is 15
                // minutes. The last point's time is used only when there is no record.
                bar.date = mTrendRawList.get(tickCount - 1).date;
                if (mStockRecord != null) {
                    bar.time = PbKDateTools.getTimeAfterMinutes((cycleCount + 1) * minuteCount, mStockRecord) * 100;
                } else {
                    bar.time = mTrendRawList.get(tickCount - 1).time * 100;
                }
                bar.close = mTrendRawList.get(cycleCount * minuteCount + 1).now;
                bar.ccl = mTrendRawList.get(cycleCount * minuteCount + 1).ccl;
                bar.high = mTrendRawList.get(cycleCount * minuteCount + 1).high;
                if (mTrendRawList.get(cycleCount * minuteCount + 1).low > 0) {
                    bar.low = mTrendRawList.get(cycleCount * minuteCount + 1).low;
                }
                bar.volume = (long) mTrendRawList.get(cycleCount * minuteCount + 1).volume;
                bar.amount = (long) mTrendRawList.get(cycleCount * minuteCount + 1).amount;
                for (int k = 1; k < leftMinutes; k++) {
                    if (mTrendRawList.get(cycleCount * minuteCount + 1 + k).now > 0) {
                        bar.close = mTrendRawList.get(cycleCount * minuteCount + 1 + k).now;
                    }
                    if (mTrendRawList.get(cycleCount * minuteCount + 1 + k).ccl > 0) {
                        bar.ccl = mTrendRawList.get(cycleCount * minuteCount + 1 + k).ccl;
                    }
                    bar.high = Math.max(bar.high, mTrendRawList.get(cycleCount * minuteCount + 1 + k).high);
                    if (bar.low == 0) {
                        bar.low = mTrendRawList.get(cycleCount * minuteCount + 1 + k).low;
                    } else {
                        bar.low = Math.min(bar.low, mTrendRawList.get(cycleCount * minuteCount + 1 + k).low);
                    }
                    bar.volume += mTrendRawList.get(cycleCount * minuteCount + 1 + k).volume;
                    bar.amount += mTrendRawList.get(cycleCount * minuteCount + 1 + k).amount;
                }
                if (bar.low > 0) {
                    if (mDayKLineList.size() >= 800) {
                        mDayKLineList.remove(0);
                    }
                    mDayKLineList.add(bar);
                    mAppendedBarCount++;
                }
            }
        }
    }

    /**
     * Same grouping as buildFiveMinuteBars with 60 points per bar; date and time come from index
     * i*60+60, the group's last point. Example: 125 points give 2 full bars (indexes 1-60 and
     * 61-120) and a remaining bar of 4 points.
     */
    private void buildHourBars() {
        int minuteCount = 60;
        int tickCount = mTrendRawList.size();
        if (tickCount > 0) {
            int klineCount = mDayKLineList.size();
            if (klineCount > 0) {
                PbTrendRecord firstTick = mTrendRawList.get(0);
                PbKLineRecord lastBar = mDayKLineList.get(klineCount - 1);
                if (lastBar.date > firstTick.date || (lastBar.date == firstTick.date && lastBar.time >= firstTick.time * 100)) {
                    return;
                }
            }
            // Unlike buildOneMinuteBars, the early return above does not recount
            // mAppendedBarCount.
            int cycleCount = (tickCount - 1) / minuteCount;
            int leftMinutes = (tickCount - 1) % minuteCount;
            PbKLineRecord bar = null;
            mAppendedBarCount = 0;
            for (int i = 0; i < cycleCount; i++) {
                bar = new PbKLineRecord();
                bar.open = mTrendRawList.get(i * minuteCount + 1).open;
                bar.date = mTrendRawList.get(i * minuteCount + 1 + minuteCount - 1).date;
                bar.time = mTrendRawList.get(i * minuteCount + 1 + minuteCount - 1).time * 100;
                bar.high = mTrendRawList.get(i * minuteCount + 1).high;
                bar.close = mTrendRawList.get(i * minuteCount + 1).now;
                bar.ccl = mTrendRawList.get(i * minuteCount + 1).ccl;
                bar.volume = (long) mTrendRawList.get(i * minuteCount + 1).volume;
                bar.amount = (long) mTrendRawList.get(i * minuteCount + 1).amount;
                bar.low = mTrendRawList.get(i * minuteCount + 1).low;
                for (int k = 1; k < minuteCount; k++) {
                    if (mTrendRawList.get(i * minuteCount + 1 + k).now > 0) {
                        bar.close = mTrendRawList.get(i * minuteCount + 1 + k).now;
                    }
                    if (mTrendRawList.get(i * minuteCount + 1 + k).ccl > 0) {
                        bar.ccl = mTrendRawList.get(i * minuteCount + 1 + k).ccl;
                    }
                    bar.volume += (long) mTrendRawList.get(i * minuteCount + 1 + k).volume;
                    bar.amount += (long) mTrendRawList.get(i * minuteCount + 1 + k).amount;
                    bar.high = Math.max(bar.high, mTrendRawList.get(i * minuteCount + 1 + k).high);
                    if (mTrendRawList.get(i * minuteCount + 1 + k).low > 0) {
                        if (bar.low == 0) {
                            bar.low = mTrendRawList.get(i * minuteCount + 1 + k).low;
                        } else {
                            bar.low = Math.min(bar.low, mTrendRawList.get(i * minuteCount + 1 + k).low);
                        }
                    }
                }
                if (bar.low > 0) {
                    if (mDayKLineList.size() >= 800) {
                        mDayKLineList.remove(0);
                    }
                    mDayKLineList.add(bar);
                    mAppendedBarCount++;
                }
            }
            if (leftMinutes > 0) {
                bar = new PbKLineRecord();
                bar.open = mTrendRawList.get(cycleCount * minuteCount + 1).open;
                bar.date = mTrendRawList.get(tickCount - 1).date;
                if (mStockRecord != null) {
                    bar.time = PbKDateTools.getTimeAfterMinutes((cycleCount + 1) * minuteCount, mStockRecord) * 100;
                } else {
                    bar.time = mTrendRawList.get(tickCount - 1).time * 100;
                }
                bar.close = mTrendRawList.get(cycleCount * minuteCount + 1).now;
                bar.ccl = mTrendRawList.get(cycleCount * minuteCount + 1).ccl;
                bar.high = mTrendRawList.get(cycleCount * minuteCount + 1).high;
                if (mTrendRawList.get(cycleCount * minuteCount + 1).low > 0) {
                    bar.low = mTrendRawList.get(cycleCount * minuteCount + 1).low;
                }
                bar.volume = (long) mTrendRawList.get(cycleCount * minuteCount + 1).volume;
                bar.amount = (long) mTrendRawList.get(cycleCount * minuteCount + 1).amount;
                for (int k = 1; k < leftMinutes; k++) {
                    if (mTrendRawList.get(cycleCount * minuteCount + 1 + k).now > 0) {
                        bar.close = mTrendRawList.get(cycleCount * minuteCount + 1 + k).now;
                    }
                    if (mTrendRawList.get(cycleCount * minuteCount + 1 + k).ccl > 0) {
                        bar.ccl = mTrendRawList.get(cycleCount * minuteCount + 1 + k).ccl;
                    }
                    bar.high = Math.max(bar.high, mTrendRawList.get(cycleCount * minuteCount + 1 + k).high);
                    if (bar.low == 0) {
                        bar.low = mTrendRawList.get(cycleCount * minuteCount + 1 + k).low;
                    } else {
                        bar.low = Math.min(bar.low, mTrendRawList.get(cycleCount * minuteCount + 1 + k).low);
                    }
                    bar.volume += mTrendRawList.get(cycleCount * minuteCount + 1 + k).volume;
                    bar.amount += mTrendRawList.get(cycleCount * minuteCount + 1 + k).amount;
                }
                if (bar.low > 0) {
                    if (mDayKLineList.size() >= 800) {
                        mDayKLineList.remove(0);
                    }
                    mDayKLineList.add(bar);
                    mAppendedBarCount++;
                }
            }
        }
    }

    /**
     * Builds today's bars of minuteCount points into mTempKLineList. The grouping is the same as
     * in buildFiveMinuteBars, but without the history check, which buildCustomPeriodBars does
     * afterwards. The list is cleared first, so an empty trend leaves it empty.
     */
    private void buildPeriodBars(int minuteCount){
        int tickCount = mTrendRawList.size();
        mTempKLineList.clear();
        if (tickCount > 0){
            int cycleCount = (tickCount - 1) / minuteCount;
            int leftMinutes = (tickCount - 1) % minuteCount;
            PbKLineRecord bar = null;
            mAppendedBarCount = 0;
            for (int i = 0; i < cycleCount; i++){
                bar = new PbKLineRecord();
                bar.open = mTrendRawList.get(i * minuteCount + 1).open;
                bar.date = mTrendRawList.get(i * minuteCount + minuteCount).date;
                bar.time = mTrendRawList.get(i * minuteCount + minuteCount).time * 100;
                bar.high = mTrendRawList.get(i * minuteCount + 1).high;
                bar.close = mTrendRawList.get(i * minuteCount + 1).now;
                bar.ccl = mTrendRawList.get(i * minuteCount + 1).ccl;
                bar.volume = (long)mTrendRawList.get(i * minuteCount + 1).volume;
                bar.amount = (long)mTrendRawList.get(i * minuteCount + 1).amount;
                bar.low = mTrendRawList.get(i * minuteCount + 1).low;
                for (int k = 1; k < minuteCount; k++){
                    if (mTrendRawList.get(i*minuteCount + 1 + k).now > 0){
                        bar.close = mTrendRawList.get(i*minuteCount + 1 + k).now;
                    }
                    if (mTrendRawList.get(i*minuteCount + 1 + k).ccl > 0){
                        bar.ccl = mTrendRawList.get(i*minuteCount + 1 + k).ccl;
                    }
                    bar.volume += (long) mTrendRawList.get(i*minuteCount + 1 + k).volume;
                    bar.amount += (long) mTrendRawList.get(i*minuteCount + 1 + k).amount;
                    bar.high = Math.max(bar.high, mTrendRawList.get(i*minuteCount + 1 + k).high);
                    if (mTrendRawList.get(i*minuteCount + 1 + k).low > 0){
                        if (bar.low == 0){
                            bar.low = mTrendRawList.get(i*minuteCount + 1 + k).low;
                        } else {
                            bar.low = Math.min(bar.low, mTrendRawList.get(i*minuteCount + 1 + k).low);
                        }
                    }
                }
                if (bar.low > 0){
                    if (mTempKLineList.size() >= 800){
                        mTempKLineList.remove(0);
                    }
                    mTempKLineList.add(bar);
                    mAppendedBarCount++;
                }
            }
            if (leftMinutes > 0){
                bar = new PbKLineRecord();
                bar.open = mTrendRawList.get(cycleCount * minuteCount + 1).open;
                bar.date = mTrendRawList.get(tickCount - 1).date;
                if (mStockRecord != null){
                    bar.time = PbKDateTools.getTimeAfterMinutes((cycleCount + 1) * minuteCount, mStockRecord) * 100;
                } else {
                    bar.time = mTrendRawList.get(tickCount - 1).time * 100;
                }
                bar.close = mTrendRawList.get(cycleCount * minuteCount + 1).now;
                bar.ccl = mTrendRawList.get(cycleCount * minuteCount + 1).ccl;
                bar.high = mTrendRawList.get(cycleCount * minuteCount + 1).high;
                if (mTrendRawList.get(cycleCount * minuteCount + 1).low > 0){
                    bar.low = mTrendRawList.get(cycleCount * minuteCount + 1).low;
                }
                bar.volume = (long) mTrendRawList.get(cycleCount * minuteCount + 1).volume;
                bar.amount = (long) mTrendRawList.get(cycleCount * minuteCount + 1).amount;
                for (int k = 1; k < leftMinutes; k++){
                    if (mTrendRawList.get(cycleCount * minuteCount + 1 + k).now > 0){
                        bar.close = mTrendRawList.get(cycleCount * minuteCount + 1 + k).now;
                    }
                    if (mTrendRawList.get(cycleCount * minuteCount + 1 + k).ccl > 0){
                        bar.ccl = mTrendRawList.get(cycleCount * minuteCount + 1 + k).ccl;
                    }
                    bar.high = Math.max(bar.high, mTrendRawList.get(cycleCount * minuteCount + 1 + k).high);
                    if (bar.low == 0){
                        bar.low = mTrendRawList.get(cycleCount * minuteCount + 1 + k).low;
                    } else {
                        bar.low = Math.min(bar.low, mTrendRawList.get(cycleCount * minuteCount + 1 + k).low);
                    }
                    bar.volume += mTrendRawList.get(cycleCount * minuteCount + 1 + k).volume;
                    bar.amount += mTrendRawList.get(cycleCount * minuteCount + 1 + k).amount;
                }
                if (bar.low > 0){
                    if (mTempKLineList.size() >= 800){
                        mTempKLineList.remove(0);
                    }
                    mTempKLineList.add(bar);
                    mAppendedBarCount++;
                }
            }
        }
    }

    /**
     * Groups the history in mDayKLineList into mMinuteKLineList, up to period bars per group, then
     * appends today's bars from mTempKLineList unless the last grouped bar already reaches the
     * first trend point. A group also ends early when PbKDateTools.isInTradingSession rejects the
     * next bar.
     */
    private void buildCustomPeriodBars(int customPeriodSourceId){
        int period = 6;
        PbKLineRecord currentBar = null;
        int klineCount = mDayKLineList.size();
        mMinuteKLineList.clear();
        int barCount = 0;
        if (klineCount > 0){
            //每根合成K线包含的原始K线根数
            if (customPeriodSourceId == 10){
                // Source 10 gives 4, 8 and 6 give 3, 11 gives 2, and 9 keeps the default 6. With
                // the history each view requests, that makes 3 x 1, 15 = 3 x 5, 30 = 6 x 5, 120 =
                // 2 x 60 and 240 = 4 x 60 minutes.
                period = 4;
            } else if (customPeriodSourceId == 8){
                period = 3;
            } else if (customPeriodSourceId == 6){
                period = 3;
            } else if (customPeriodSourceId == 11){
                period = 2;
            }
            // The first group starts from a copy of the first bar with volume, amount and volSell
            // zeroed, so that when the loop merges bar 0 into it, its volume is not counted twice.
            currentBar = new PbKLineRecord();
            currentBar.Copy(mDayKLineList.get(0));
            currentBar.volume = 0;
            currentBar.amount = 0;
            currentBar.volSell = 0;
            for (int i = 0; i < klineCount; i++){
                // Merging takes the newest bar's date, time, close, clearPrice, ccl and counts,
                // widens high and low, and adds volume, volSell and amount.
                if (PbKDateTools.isInTradingSession(currentBar, mDayKLineList.get(i), mStockRecord) && barCount < period){
                    ++barCount;
                    currentBar.date = mDayKLineList.get(i).date;
                    currentBar.time = mDayKLineList.get(i).time;
                    currentBar.close = mDayKLineList.get(i).close;
                    currentBar.clearPrice = mDayKLineList.get(i).clearPrice;
                    currentBar.ccl = mDayKLineList.get(i).ccl;
                    currentBar.high = Math.max(currentBar.high, mDayKLineList.get(i).high);
                    currentBar.low = Math.min(currentBar.low, mDayKLineList.get(i).low);
                    currentBar.volume += mDayKLineList.get(i).volume;
                    currentBar.volSell += mDayKLineList.get(i).volSell;
                    currentBar.amount += mDayKLineList.get(i).amount;
                    currentBar.raiseNum = mDayKLineList.get(i).raiseNum;
                    currentBar.fallNum = mDayKLineList.get(i).fallNum;
                } else {
                    PbKLineRecord temp = currentBar;
                    mMinuteKLineList.add(temp);
                    currentBar = mDayKLineList.get(i);
                    barCount = 1;
                }
                // The group still open at the last bar is added inside the loop on its final pass.
                if (i >= klineCount - 1){
                    PbKLineRecord temp = currentBar;
                    mMinuteKLineList.add(temp);
                }
            }
        }

        int minutesCount = mMinuteKLineList.size();
        if (minutesCount > 0){
            PbTrendRecord firstTick;
            PbKLineRecord lastBar;
            if (mTrendRawList != null && mTrendRawList.size() > 0){
                firstTick = mTrendRawList.get(0);
                lastBar = mMinuteKLineList.get(minutesCount - 1);
                // Today's bars are appended only when the grouped history ends before the first
                // trend point, or when there is no grouped history at all. With history present
                // and an empty trend, the method returns without appending.
                if (lastBar.date > firstTick.date || (lastBar.date == firstTick.date && lastBar.time >= firstTick.time * 100)){
                    return;
                }
            } else {
                return;
            }
        }
        for (int i = 0; i < mTempKLineList.size(); i++){
            if (mMinuteKLineList.size() >= 800){
                mMinuteKLineList.remove(0);
            }
            mMinuteKLineList.add(mTempKLineList.get(i));
        }
    }

    /**
     * Applies a push to the day bars. A push whose last and open prices are both 0 is ignored. If
     * its trade date equals the last bar's date, the bar takes the day's totals for volume, amount
     * and ccl, a non-zero high and low, and the last price. An older date is ignored. A newer
     * date, or an empty list, appends a new bar from the day's values, first dropping the oldest
     * at 800.
     */
    public void updateDayKLine(PbStockRecord record, boolean klineRealtime, ArrayList<PbKLineRecord> klineDataArray) {
        int nKLineNum;
        PbKLineRecord lastKline;
        if (klineRealtime && record != null) {
            if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
            nKLineNum = klineDataArray.size();

            if (nKLineNum != 0 && record.HQRecord.nTradeDate <= klineDataArray.get(nKLineNum - 1).date) {
                if (record.HQRecord.nTradeDate == klineDataArray.get(nKLineNum - 1).date) {
                    lastKline = klineDataArray.get(nKLineNum - 1);
                    lastKline.volume = (long) record.HQRecord.volume;  //成交量更新为总成交量
                    lastKline.amount = (long) record.HQRecord.amount;  //成交额更新为总成交额
                    lastKline.ccl = record.HQRecord.dOpenInterest;
                    if (record.HQRecord.nHighPrice != 0) {
                        lastKline.high = record.HQRecord.nHighPrice;
                    }
                    if (record.HQRecord.nLowPrice != 0) {
                        lastKline.low = record.HQRecord.nLowPrice;
                    }
                    lastKline.close = record.HQRecord.nLastPrice;
                }
            } else {
                if (nKLineNum >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    klineDataArray.remove(0);
                }
                lastKline = new PbKLineRecord();
                lastKline.date = record.HQRecord.nTradeDate;
                lastKline.volume = (long) record.HQRecord.volume;
                lastKline.amount = (long) record.HQRecord.amount;
                lastKline.high = record.HQRecord.nHighPrice;
                lastKline.low = record.HQRecord.nLowPrice;
                lastKline.open = record.HQRecord.nOpenPrice;
                lastKline.close = record.HQRecord.nLastPrice;
                lastKline.ccl = record.HQRecord.dOpenInterest;
                klineDataArray.add(lastKline);
            }
        }
    }

    /**
     * Week version. The last bar is extended when isSameDay holds for its date and the push date,
     * which is not older. Volume and amount grow by the current trade.
     */
    public void updateWeekKLine(PbStockRecord record, boolean klineRealtime, ArrayList<PbKLineRecord> klineDataArray) {
        int nKLineNum;
        PbKLineRecord lastKline;
        if (klineRealtime && record != null) {
            if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
            nKLineNum = klineDataArray.size();

            // A push dated before the last bar enters this branch but fails the inner test, so it
            // changes nothing. A later date that isSameDay rejects appends a new bar from the
            // push's own volume, amount, high, low and open.
            if (nKLineNum != 0 && (record.HQRecord.nTradeDate <= klineDataArray.get(nKLineNum - 1).date || PbKDateTools.isSameDay(record.HQRecord.nTradeDate, klineDataArray.get(nKLineNum - 1).date))) {
                if (record.HQRecord.nTradeDate >= klineDataArray.get(nKLineNum - 1).date
                        && PbKDateTools.isSameDay(record.HQRecord.nTradeDate, klineDataArray.get(nKLineNum - 1).date)) {
                    lastKline = klineDataArray.get(nKLineNum - 1);
                    // Example: currentCJ 3 at an average price of 2500 adds 3 to volume and 7500
                    // to amount.
                    lastKline.volume += record.HQRecord.currentCJ;
                    lastKline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    lastKline.ccl = record.HQRecord.dOpenInterest;
                    if (lastKline.high < record.HQRecord.nHighPrice) {
                        lastKline.high = record.HQRecord.nHighPrice;
                    }
                    if (lastKline.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
                        lastKline.low = record.HQRecord.nLowPrice;
                    }
                    lastKline.close = record.HQRecord.nLastPrice;
                    lastKline.date = record.HQRecord.nTradeDate;
                }
            } else {
                if (nKLineNum >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    klineDataArray.remove(0);
                }
                lastKline = new PbKLineRecord();
                lastKline.date = record.HQRecord.nTradeDate;
                lastKline.volume = (long) record.HQRecord.volume;
                lastKline.amount = (long) record.HQRecord.amount;
                lastKline.high = record.HQRecord.nHighPrice;
                lastKline.low = record.HQRecord.nLowPrice;
                lastKline.open = record.HQRecord.nOpenPrice;
                lastKline.close = record.HQRecord.nLastPrice;
                lastKline.ccl = record.HQRecord.dOpenInterest;
                klineDataArray.add(lastKline);
            }
        }
    }

    /**
     * Same rules as updateWeekKLine, tested with PbKDateTools.isSameMonth. Each time the last bar
     * is extended, its date moves to the push's trade date.
     */
    public void updateMonthKLine(PbStockRecord record, boolean klineRealtime, ArrayList<PbKLineRecord> klineDataArray) {
        int nKLineNum;
        PbKLineRecord lastKline;
        if (klineRealtime && record != null) {
            if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
            nKLineNum = klineDataArray.size();

            if (nKLineNum != 0 && (record.HQRecord.nTradeDate <= klineDataArray.get(nKLineNum - 1).date || PbKDateTools.isSameMonth(record.HQRecord.nTradeDate, klineDataArray.get(nKLineNum - 1).date))) {
                if (record.HQRecord.nTradeDate >= klineDataArray.get(nKLineNum - 1).date
                        && PbKDateTools.isSameMonth(record.HQRecord.nTradeDate, klineDataArray.get(nKLineNum - 1).date)) {
                    lastKline = klineDataArray.get(nKLineNum - 1);
                    lastKline.volume += record.HQRecord.currentCJ;
                    lastKline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    lastKline.ccl = record.HQRecord.dOpenInterest;
                    if (lastKline.high < record.HQRecord.nHighPrice) {
                        lastKline.high = record.HQRecord.nHighPrice;
                    }
                    if (lastKline.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
                        lastKline.low = record.HQRecord.nLowPrice;
                    }
                    lastKline.close = record.HQRecord.nLastPrice;
                    lastKline.date = record.HQRecord.nTradeDate;
                }
            } else {
                if (nKLineNum >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    klineDataArray.remove(0);
                }
                lastKline = new PbKLineRecord();
                lastKline.date = record.HQRecord.nTradeDate;
                lastKline.volume = (long) record.HQRecord.volume;
                lastKline.amount = (long) record.HQRecord.amount;
                lastKline.high = record.HQRecord.nHighPrice;
                lastKline.low = record.HQRecord.nLowPrice;
                lastKline.open = record.HQRecord.nOpenPrice;
                lastKline.close = record.HQRecord.nLastPrice;
                lastKline.ccl = record.HQRecord.dOpenInterest;
                klineDataArray.add(lastKline);
            }
        }
    }

    //3、15、30、120、240分钟周期的实时K线更新
    public void updateIntradayKLine(PbStockRecord record, boolean klineRealtime, ArrayList<PbKLineRecord> klineDataArray) {
        // Extends mMinuteKLineList (the 3 to 240 minute views) from a push. It acts only on pushes
        // with bPriceOrVolumeUpdated set, and clears the flag so the same record is not applied
        // twice. Pushes outside trading time are ignored. The push time gives the minutes since
        // the open, which picks the zero-based index of the current bar; that index is compared
        // with mAppendedBarCount, the number of today's bars already in the list.
        int nKLineNum;
        PbKLineRecord lastKline = null;
        int bars = 0, period = 0;
        if (klineRealtime && record != null) {
            if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
        } else {
            return;
        }
        if (record.HQRecord != null) {
            if (record.HQRecord.bPriceOrVolumeUpdated == true){
                record.HQRecord.bPriceOrVolumeUpdated = false;
            } else {
                return;
            }
        }

        //非交易时间的推送不处理
        if (!PbKDateTools.isTradingTime(record.HQRecord.nUpdateTime / 100000, record)){
            return;
        }

        // nUpdateTime / 1000 here and nUpdateTime / 100000 above drop three and five trailing
        // digits of the same value.
        int barExistInterval = PbKDateTools.getMinutesSinceOpen(record.HQRecord.nUpdateTime / 1000, record);
        nKLineNum = klineDataArray.size();
        if (getKLinePeriod() == 8) {
            // Minutes are rounded up to whole periods and one is subtracted. Example for 3
            // minutes: minute 7 gives 7/3 = 2, the remainder adds 1 to make 3, minus 1 is index 2;
            // minute 6 gives index 1.
            bars = barExistInterval / 3;
            period = 3;
            if (barExistInterval % 3 != 0) {
                bars++;
            }
            bars--;
        } else if (getKLinePeriod() == 6){
            bars = barExistInterval / 15;
            period = 15;
            if (barExistInterval % 15 != 0){
                bars++;
            }
            bars--;
        } else if (getKLinePeriod() == 9){
            bars = barExistInterval / 30;
            period = 30;
            if (barExistInterval % 30 != 0){
                bars++;
            }
            bars--;
        } else if (getKLinePeriod() == 11){
            bars = barExistInterval / 120;
            period = 120;
            if (barExistInterval % 120 != 0){
                bars++;
            }
            bars--;
        } else if (getKLinePeriod() == 10){
            bars = barExistInterval / 240;
            period = 240;
            if (barExistInterval % 240 != 0){
                bars++;
            }
            bars--;
        } else {
            bars = 0;
            period = 3;
        }

        // If the index is the last appended bar, the push updates it: volume grows by currentCJ,
        // amount by average price times currentCJ, and high and low stretch to the last price. A
        // lower index belongs to an older bar and is left alone.
        if (bars <= mAppendedBarCount - 1 && nKLineNum > 0) {
            if (bars == mAppendedBarCount - 1 && nKLineNum > 0) {
                lastKline = klineDataArray.get(nKLineNum - 1);
                //仍在本时间段，更新数据
                lastKline.volume += record.HQRecord.currentCJ;
                lastKline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);

                //此处使用当前价填充
                if (lastKline.high < record.HQRecord.nLastPrice){
                    lastKline.high = record.HQRecord.nLastPrice;
                }
                if (lastKline.low > record.HQRecord.nLastPrice){
                    lastKline.low = record.HQRecord.nLastPrice;
                }
                lastKline.close = record.HQRecord.nLastPrice;
                lastKline.ccl = record.HQRecord.dOpenInterest;
            }
        } else {
            // A later index appends bars until it is reached. Skipped periods get flat bars at the
            // previous bar's open with no volume; the current period gets a bar opened at the last
            // price. Example: mAppendedBarCount 1 and index 2 add a flat bar for index 1 and a new
            // bar for index 2, raising the count to 3.
            for (int i = mAppendedBarCount; i <= bars; i++) {
                if (i == bars) {
                    //当前时间段用最新行情新建一根
                    lastKline = new PbKLineRecord();
                    lastKline.date = record.HQRecord.nUpdateDate;
                    lastKline.volume = (long) record.HQRecord.currentCJ;
                    lastKline.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    lastKline.high = record.HQRecord.nLastPrice;
                    lastKline.low = record.HQRecord.nLastPrice;
                    lastKline.open = record.HQRecord.nLastPrice;
                    lastKline.close = record.HQRecord.nLastPrice;
                    // The bar time is what PbKDateTools.getTimeAfterMinutes returns for (index +
                    // 1) x period minutes, times 100.
                    lastKline.time = PbKDateTools.getTimeAfterMinutes((bars + 1) * period, record) * 100;
                    lastKline.ccl = record.HQRecord.dOpenInterest;
                    if (klineDataArray.size() >= 800) {
                        klineDataArray.remove(0);
                    }
                    klineDataArray.add(lastKline);
                    mAppendedBarCount++;
                } else if (klineDataArray.size() > 0) {
                    //中间缺失的时间段用上一根的开盘价补齐
                    lastKline = new PbKLineRecord();
                    lastKline.date = klineDataArray.get(klineDataArray.size() - 1).date;
                    lastKline.volume = 0;
                    lastKline.amount = 0;
                    lastKline.high = klineDataArray.get(klineDataArray.size() - 1).open;
                    lastKline.low = klineDataArray.get(klineDataArray.size() - 1).open;
                    lastKline.open = klineDataArray.get(klineDataArray.size() - 1).open;
                    lastKline.close = klineDataArray.get(klineDataArray.size() - 1).open;
                    lastKline.time = PbKDateTools.getTimeAfterMinutes((i + 1) * period, record) * 100;
                    lastKline.ccl = klineDataArray.get(klineDataArray.size() - 1).ccl;
                    if (klineDataArray.size() >= 800) {
                        klineDataArray.remove(0);
                    }
                    klineDataArray.add(lastKline);
                    mAppendedBarCount++;
                }
            }
        }
    }

    //1、5、60分钟周期的实时K线更新
    public void updateMinuteKLine(PbStockRecord record, boolean klineRealtime, ArrayList<PbKLineRecord> klineDataArray) {
        // Same rules as updateIntradayKLine for the 1, 5 and 60 minute views, which extend
        // mDayKLineList. For one minute, the index is simply the minutes since the open minus one,
        // so minute 1 is bar 0.
        int nKLineNum;
        PbKLineRecord lastKline = null;
        int bars = 0, period = 1;
        if (klineRealtime && record != null) {
            if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
        } else {
            return;
        }
        if (record.HQRecord != null) {
            if (record.HQRecord.bPriceOrVolumeUpdated == true){
                record.HQRecord.bPriceOrVolumeUpdated = false;
            } else {
                return;
            }
        }

        //非交易时间的推送不处理
        if (!PbKDateTools.isTradingTime(record.HQRecord.nUpdateTime / 100000, record)){
            return;
        }

        int barExistInterval = PbKDateTools.getMinutesSinceOpen(record.HQRecord.nUpdateTime / 1000, record);
        nKLineNum = klineDataArray.size();
        if (getKLinePeriod() == 7) {
            bars = barExistInterval / 1 - 1;
            period = 1;
        } else if (getKLinePeriod() == 4) {
            bars = barExistInterval / 5;
            period = 5;
            if (barExistInterval % 5 != 0) {
                bars++;
            }
            bars--;
        } else if (getKLinePeriod() == 5){
            bars = barExistInterval / 60;
            period = 60;
            if (barExistInterval % 60 != 0){
                bars++;
            }
            bars--;
        } else {
            bars = 0;
            period = 1;
        }

        if (bars <= mAppendedBarCount - 1 && nKLineNum > 0) {
            if (bars == mAppendedBarCount - 1 && nKLineNum > 0) {
                lastKline = klineDataArray.get(nKLineNum - 1);
                //仍在本时间段，更新数据
                lastKline.volume += record.HQRecord.currentCJ;
                lastKline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);

                //此处使用当前价填充
                if (lastKline.high < record.HQRecord.nLastPrice){
                    lastKline.high = record.HQRecord.nLastPrice;
                }
                if (lastKline.low > record.HQRecord.nLastPrice){
                    lastKline.low = record.HQRecord.nLastPrice;
                }
                lastKline.close = record.HQRecord.nLastPrice;
                lastKline.ccl = record.HQRecord.dOpenInterest;
            }
        } else {
            for (int i = mAppendedBarCount; i <= bars; i++) {
                if (i == bars) {
                    //当前时间段用最新行情新建一根
                    lastKline = new PbKLineRecord();
                    lastKline.date = record.HQRecord.nUpdateDate;
                    lastKline.volume = (long) record.HQRecord.currentCJ;
                    lastKline.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    lastKline.high = record.HQRecord.nLastPrice;
                    lastKline.low = record.HQRecord.nLastPrice;
                    lastKline.open = record.HQRecord.nLastPrice;
                    lastKline.close = record.HQRecord.nLastPrice;
                    lastKline.time = PbKDateTools.getTimeAfterMinutes((bars + 1) * period, record) * 100;
                    lastKline.ccl = record.HQRecord.dOpenInterest;
                    if (klineDataArray.size() >= 800) {
                        klineDataArray.remove(0);
                    }
                    klineDataArray.add(lastKline);
                    mAppendedBarCount++;
                } else if (klineDataArray.size() > 0) {
                    //中间缺失的时间段用上一根的开盘价补齐
                    lastKline = new PbKLineRecord();
                    lastKline.date = klineDataArray.get(klineDataArray.size() - 1).date;
                    lastKline.volume = 0;
                    lastKline.amount = 0;
                    lastKline.high = klineDataArray.get(klineDataArray.size() - 1).open;
                    lastKline.low = klineDataArray.get(klineDataArray.size() - 1).open;
                    lastKline.open = klineDataArray.get(klineDataArray.size() - 1).open;
                    lastKline.close = klineDataArray.get(klineDataArray.size() - 1).open;
                    lastKline.time = PbKDateTools.getTimeAfterMinutes((i + 1) * period, record) * 100;
                    lastKline.ccl = klineDataArray.get(klineDataArray.size() - 1).ccl;
                    if (klineDataArray.size() >= 800) {
                        klineDataArray.remove(0);
                    }
                    klineDataArray.add(lastKline);
                    mAppendedBarCount++;
                }
            }
        }
    }

    /**
     * Returns the K-line view's period code, or 1 when the view does not exist yet.
     */
    public int getKLinePeriod() {
        int period = 0;
        if (mKLineView != null) {
            period = mKLineView.getKLinePeriod();
        } else {
            period = 1;
        }
        return period;
    }

    /**
     * Only while a K-line chart is current: it resets the four K-line arrays in PbGlobalData,
     * resets the view's parameters and redraws the view.
     */
    public void setKLineLoading(boolean pendingRequest) {
        if (mViewType != 2 && mViewType != 20) {
            mGlobalData.resetKLineDataArray();    //切换周期时先清空数据
            mGlobalData.resetKLineMinArray();
            mGlobalData.resetKLineMonthArray();
            mGlobalData.resetKLineWeekArray();
            resetKLineParam(pendingRequest);
            if (mKLineView != null) {
                mKLineView.refreshData();
            }
        }
    }

    public void resetKLineParam(boolean reset) {
        if (mKLineView != null) {
            mKLineView.resetParam(reset);
        }
    }

    /**
     * Clears the deals and news, then reloads the news list and the F10 page for the current
     * record. requestNews refills mNewsItems when its reply arrives.
     */
    public void resetData() {
        if (mDealList != null) {
            mDealList.clear();
        }
        if (mDealViewList != null) {
            mDealViewList.clear();
        }
        mNewsItems.clear();
        if (mNewsView != null) {
            mNewsView.setNewsList(mNewsItems);
            requestNews();
            filterNews(0);
        }
        if (mWebView != null) {
            if (mStockRecord.ContractID.length() >= 4) {
                mWebView.loadUrl(mF10BaseUrl + mStockRecord.MarketCode + "/" + mStockRecord.ContractID.substring(0, 4) + ".html");
            } else {
                mWebView.loadUrl(mF10BaseUrl + mStockRecord.MarketCode + "/" + mStockRecord.ContractID + ".html");
            }
        }
    }

    /**
     * Adds a push to the trend. The point belongs to the minute after the push's HHMM. If that
     * equals the last point's minute, volume and amount are added to the last point and its price,
     * time and ccl replaced. If it is later, a new point is appended while the list holds at most
     * 1500. If it is earlier, the push is dropped.
     */
    public void appendTrendPoint(PbStockRecord record, boolean autoAppend) {
        if (!autoAppend) {
            return;
        }
        PbTrendRecord buffer = new PbTrendRecord();
        //取更新时间（HHMM）的下一分钟
        buffer.time = record.HQRecord.nUpdateTime / 100000 + 1;
        // Minute 60 rolls into the next hour: 1459 gives 1460, which becomes (14 + 1) x 100 =
        // 1500.
        if (buffer.time % 100 == 60) {
            buffer.time = (buffer.time / 100 + 1) * 100;
        }
        buffer.volume = record.HQRecord.currentCJ;
        buffer.amount = record.HQRecord.amount;
        buffer.now = record.HQRecord.nLastPrice;
        buffer.date = record.HQRecord.nTradeDate;
        // The amount that is kept is average price times current volume times record.Multiplier.
        buffer.amount = record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ * record.Multiplier;
        buffer.ccl = record.HQRecord.dOpenInterest;
        buffer.average = record.HQRecord.nAveragePrice;
        int len = mTrendList.size();
        if (len == 0 || (buffer.time >= mTrendList.get(mTrendList.size() - 1).time)) {
            if (len != 0 && buffer.time <= mTrendList.get(mTrendList.size() - 1).time) {
                //同一分钟，累加到最后一点
                PbTrendRecord lastRecord = mTrendList.get(mTrendList.size() - 1);
                lastRecord.volume += buffer.volume;
                lastRecord.amount += buffer.amount;
                lastRecord.time = buffer.time;
                lastRecord.now = buffer.now;
                lastRecord.ccl = buffer.ccl;
            } else if (len <= 1500) {
                mTrendList.add(buffer);
            }
        }
    }

    //成交明细
    public void appendDealRecord(PbStockRecord record, boolean realTime) {
        // Adds a push as a deal tick; its time is nUpdateTime with the last three digits dropped.
        // The first tick is added only when the day's volume is non-zero, with currentCJ as its
        // volume. A later tick must not be older than the last one and must either raise the total
        // volume or change the price; its volume is the rise in the total. Example: a last total
        // of 1200 and a new total of 1250 store a tick of 50.
        if (!realTime){
            return;
        }
        if (record == null){
            return;
        }
        PbDealRecord buffer = new PbDealRecord();
        buffer.time = record.HQRecord.nUpdateTime / 1000;
        buffer.now = record.HQRecord.nLastPrice;
        buffer.totalVolume = record.HQRecord.volume;
        buffer.ccl = record.HQRecord.dOpenInterest;
        buffer.inoutflag = (byte) record.HQRecord.nTradeDirect;
        if (mDealList.size() == 0) {
            if (record.HQRecord.volume != 0) {
                buffer.volume = record.HQRecord.currentCJ;
                mDealList.add(buffer);
            }
        } else {
            if (buffer.time >= mDealList.get(mDealList.size() - 1).time) {
                if (buffer.totalVolume > mDealList.get(mDealList.size() - 1).totalVolume ||
                    buffer.now != mDealList.get(mDealList.size() - 1).now) {
                    buffer.volume = buffer.totalVolume - mDealList.get(mDealList.size() - 1).totalVolume;
                    mDealList.add(buffer);
                }
            }
        }
    }

    /**
     * 资讯部分，新闻
     */
    private void requestNews() {
        // Fetches the news index for the contract, by its first four characters when it has four
        // or more, and fills mNewsItems with the publish time, title and id of each entry under
        // "Indexes". Success, empty content, parse errors and failures all post MSG_REFRESH, so
        // the news tab is redrawn in every case.
        mNewsItems.clear();
        final String url = String.format(PbInfoConstant.LIST_ROOT_URL + "type=kv&key=%s&doc=json",
                mStockRecord.HQRecord.ContractID);
        String shortUrl = url;
        if (mStockRecord.HQRecord.ContractID.length() >= 4) {
            shortUrl = String.format(PbInfoConstant.LIST_ROOT_URL + "type=kv&key=%s&doc=json",
                    mStockRecord.HQRecord.ContractID.substring(0, 4));
        }
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        client.get(shortUrl, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (content != null && !content.isEmpty()) {
                    try {
                        JSONObject rsp = (JSONObject) JSONValue.parse(content);
                        JSONArray indexes = (JSONArray) rsp.get("Indexes");
                        for (Object item : indexes) {
                            JSONObject index = (JSONObject) item;
                            PbNews news = new PbNews();
                            news.setPubTime(String.valueOf(index.get("Pubtime")));
                            news.setTitle(String.valueOf(index.get("Title")));
                            news.setNewsId(String.valueOf(index.get("ID")));
                            mNewsItems.add(news);
                        }
                        // Items parsed before an exception stay in mNewsItems.
                        mRefHandler.sendEmptyMessage(MSG_REFRESH);
                    } catch (Exception e) {
                        mRefHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                } else {
                    mRefHandler.sendEmptyMessage(MSG_REFRESH);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                mRefHandler.sendEmptyMessage(MSG_REFRESH);
            }
        });
    }

    //按类型筛选新闻，并发送Handler消息刷新
    private void filterNews(int newsType) {
        // Rebuilds mNewsItems from mNewsList only when the type changes. Type 0 keeps news of type
        // 1, type 1 keeps type 2, and any other type keeps none; it then posts MSG_REFRESH. A call
        // with the current mNewsType does nothing.
        if (mNewsType != newsType) {
            mNewsType = newsType;
            mNewsItems.clear();
            for (int i = 0; i < mNewsList.size(); i++) {
                switch (mNewsType) {
                    case 0:
                        if (mNewsList.get(i).type == 1) {
                            mNewsItems.add(mNewsList.get(i));
                        }
                        break;
                    case 1:
                        if (mNewsList.get(i).type == 2) {
                            mNewsItems.add(mNewsList.get(i));
                        }
                        break;
                    default:
                        break;
                }
            }
            mRefHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * The host must implement PbOnStockDetailFragmentListener; otherwise a new ClassCastException
     * naming the host is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Becoming visible again resets the K-line view and reloads, as onResume does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            resetKLineParam(true);
            initData();
        }
    }

    /**
     * Tracks the gesture on the chart frame before passing every event to mGestureDetector. A down
     * event starts scroll mode outside the trend view, and a second finger starts zoom unless the
     * cursor is active. Moves either zoom or move the cursor. Lifting the last finger hides the
     * cursor popup and sets the mode to -1, and lifting the second finger ends a zoom.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                if (mViewType != 2){
                    mTouchMode = TOUCH_SCROLL;
                }
                if (mTouchPoint1 == null){
                    mTouchPoint1 = new PointF();
                }
                mTouchPoint1.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // mTouchPoint1 already exists here, because ACTION_DOWN comes before
                // ACTION_POINTER_DOWN in every gesture.
                if (mViewType != 2 && mTouchMode != TOUCH_CURSOR){
                    mTouchMode = TOUCH_ZOOM;
                    mTouchPoint1.set(event.getX(0), event.getY(0));
                    if (mTouchPoint2 == null){
                        mTouchPoint2 = new PointF();
                    }
                    mTouchPoint2.set(event.getX(1), event.getY(1));
                    mInitialSpan = pointDistance(mTouchPoint1, mTouchPoint2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == TOUCH_CURSOR){
                    updateCursor(event, false);
                }
                mTouchMode = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_ZOOM){
                    onZoomMove(event);
                } else if (mTouchMode == TOUCH_CURSOR){
                    onCursorMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mTouchMode == TOUCH_ZOOM){
                    mKLineView.dispatchScaleEnd();
                    mTouchMode = -1;
                }
                break;
            default:
                break;
        }

        // The detector's result is what this listener returns for the frame.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Gives the K-line view the current finger distance minus the starting one, and stops parents
     * from taking the touch. Example: fingers 300 px apart at the start and 360 px now pass 60.
     */
    private void onZoomMove(MotionEvent event) {
        if (mKLineView != null){
            mKLineView.requestDisallowInterceptTouchEvent(true);
            mTouchPoint1.set(event.getX(0), event.getY(0));
            mTouchPoint2.set(event.getX(1), event.getY(1));
            mCurrentSpan = pointDistance(mTouchPoint1, mTouchPoint2);
            mKLineView.dispatchScale(mCurrentSpan - mInitialSpan);
        }
    }

    /*交易弹窗关闭后重新注册页面*/
    @Override
    public void onDismiss(DialogInterface currentTradeDialog) {
        // Sets this page back as pageId 801306 with its handler, registers it on top in
        // PbUIManager, and hands the handler to that page's UI listener if one exists.
        pageId = 801306;
        handler = mRefHandler;
        PbUIManager.getInstance().registerTop(pageId);
        PbUIListener listener = PbUIManager.getInstance().getUIListener(pageId);
        if (listener != null) {
            listener.regHandler(handler);
        }
    }


    /**
     * Euclidean distance; (0,0) and (3,4) give 5.
     */
    private float pointDistance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));
    }

    /**
     * Asks for earlier bars, sending the date of the first bar shown under "7". Periods other than
     * day, week and month (codes 1 to 3) also send its time under "8". 200 under "9" matches
     * requestKLineHistory. The history type follows mViewType as in initData, and the day view
     * keeps type 0. The id goes to mRequestIds[4].
     */
    private void requestMoreKLine() {
        PbKLineRecord tempRecord = mKLineView.getFirstKLine();
        if (tempRecord != null) {
            PbJSONObject info = new PbJSONObject();
            int period = mKLineView.getKLinePeriod();
            info.put("5", "0", false);
            info.put("6", "0", false);
            if (period != 1 && period != 2 && period != 3) {
                info.put("7", PbSTD.IntToString(tempRecord.date), false);
                info.put("8", PbSTD.IntToString(tempRecord.time), false);
            } else {
                info.put("7", PbSTD.IntToString(tempRecord.date), false);
            }
            info.put("9", PbSTD.IntToString(200), false);
            info.put("10", "0", false);
            String json = info.toJSONString();
            int type = 0;
            switch (mViewType){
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
            try {
                if (mHqModule.mModuleObj != null) {
                    mRequestIds[4] = ((PbHQService) mHqModule.mModuleObj)
                            .HQQueryHistory(mRequestId, mPageId, mStockRecord.MarketID, mStockRecord.ContractID, type, json);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                // A failed send sets mNeedRefresh again so a later scroll can retry.
                mNeedRefresh = true;
            }
        }
    }

    /**
     * Only K-line charts have a cursor. A down event goes to dispatchTouch; anything else hides
     * the popup.
     */
    private void updateCursor(MotionEvent event, boolean isDown) {
        if (mViewType != 2 && mViewType != 20) {
            if (isDown) {
                mKLineView.dispatchTouch(event);
            } else {
                mKLineView.hidePopup(true);
            }
        }
    }

    /**
     * Moves the K-line cursor and keeps parents from intercepting the move; the trend view has no
     * cursor handling here.
     */
    public void onCursorMove(MotionEvent event) {
        if (mViewType == 2 && mTrendView != null){

        } else if (mViewType != 2 && mKLineView != null){
            mKLineView.requestDisallowInterceptTouchEvent(true);
            mKLineView.dispatchMove(event);
        }
    }

    /**
     * Syncs the portrait tabs with the view type chosen in landscape. Checking a radio button
     * fires onCheckedChanged, which switches the chart for trend, day, week and month. The minute
     * button has no branch there, so types 6 to 13 are switched here, with the view swapped only
     * when a trend chart is current. An unchanged view type returns before super is called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            //横屏页面返回后同步竖屏的周期按钮
            int viewType = data.getIntExtra("viewtype", 0);
            if (viewType == mViewType) {
                return;
            }
            if (requestCode == 1 && resultCode == 1) {
                restoreViewType(viewType);
                if (viewType >= 6 && viewType <= 13) {
                    switchChartType(viewType, mViewType == 2 || mViewType == 20);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //设置之前选择的横屏样式
    private void restoreViewType(int viewType) {
        // Minute types select the name at their position in mKLinePeriodCodes: 6 shows index 0, 7
        // index 1, 8 index 2, and so on up to 13 at index 7. Unknown types select the trend tab.
        switch (viewType) {
            case 2:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            case 3:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            case 4:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;
            case 5:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;
            case 6:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mOneMinuteRadio.setText(mKLinePeriodNames[0]);
                break;
            case 8:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mOneMinuteRadio.setText(mKLinePeriodNames[2]);
                break;
            case 7:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mOneMinuteRadio.setText(mKLinePeriodNames[1]);
                break;
            case 9:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mOneMinuteRadio.setText(mKLinePeriodNames[3]);
                break;
            case 10:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mOneMinuteRadio.setText(mKLinePeriodNames[4]);
                break;
            case 11:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mOneMinuteRadio.setText(mKLinePeriodNames[5]);
                break;
            case 12:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mOneMinuteRadio.setText(mKLinePeriodNames[6]);
                break;
            case 13:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mOneMinuteRadio.setText(mKLinePeriodNames[7]);
                break;
            default:
                ((RadioButton) mTrendKLineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * Gestures on the chart frame, fed by onTouch. A long press switches to cursor mode and shows
     * the cursor. A single tap goes to the K-line view's dispatchLongPress. Horizontal drags in
     * scroll mode scroll the K-lines, and a double tap opens landscape.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            mTouchMode = TOUCH_CURSOR;
            updateCursor(motionEvent, true);
            super.onLongPress(motionEvent);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (mViewType != 2 && mViewType != 20) {
                mKLineView.dispatchLongPress(motionEvent);
            }
            return super.onSingleTapUp(motionEvent);
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
            if (mTouchMode == TOUCH_SCROLL && mViewType != 2 && mViewType != 20
                    && Math.abs(distanceX) > Math.abs(distanceY)){
                mKLineView.requestDisallowInterceptTouchEvent(true);
                // At the left edge of the data, only one request for earlier bars is in flight at
                // a time: mNeedRefresh stays false until the reply in onDataAllReturn sets it
                // again.
                if (mKLineView.mAtDataStart && mNeedRefresh){
                    mNeedRefresh = false;
                    requestMoreKLine();
                }
                mKLineView.dispatchScroll(currentEvent.getY(), distanceX, distanceY);
            }
            return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            openLandscape();
            return true;
        }
    }

    /**
     * Loads each followed link inside mWebView itself.
     */
    private class WebViewCliented extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }
}
