package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The fragment is its own listener for clicks, touches, list item clicks and radio group changes.
 * Those callbacks have to tell the source view apart by its id.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "PbGJSTradeOrderFragment";
    public static final int TAB_ORDER = 0;
    public static final int TAB_CANCEL = 1;
    public static final int TAB_POSITION = 2;
    public static final int TAB_QUERY = 3;
    public static final int TAB_MORE = 4;
    public static final int MODE_NORMAL = 0;
    public static final int PAGE_MAIN = 0;
    public static final int STATE_IDLE = 0;
    public static final int VIEW_KC = 0;
    public static final int VIEW_TREND = 1;
    public static final int VIEW_FIVE = 2;
    public static final int VIEW_SELF = 3;
    /**
     * The menu view is 12 rather than following VIEW_SELF, so a loop over 0..3 covers only the
     * chart views.
     */
    public static final int VIEW_MENU = 12;
    /**
     * Direction and offset codes start at 200, apart from the click codes at 100 and the view and
     * tab codes near 0. An int holding one of them cannot be taken for a value from another group.
     */
    public static final int DIRECTION_BUY = 200;
    public static final int DIRECTION_SELL = 201;
    public static final int OFFSET_OPEN = 202;
    public static final int OFFSET_CLOSE = 203;
    public static final int OFFSET_CLOSE_TODAY = 204;
    public static final int OFFSET_AUTO = 205;

    public static final int CLICK_LEFT = 100;
    public static final int CLICK_RIGHT = 101;
    public static final int OPTION_SWITCH = 0;
    public static final int OPTION_RESET = 1;
    private static final String CHAO_YI = "超一";
    private static final int MSG_TREND = 1;
    private static final int MSG_FIVE = 2;
    private static final int MSG_MENU = 4;
    private static final int MSG_SORT_DESC = 7;
    private static final int MSG_SORT_ASC = 10;
    private static final int MSG_BUY_REFRESH = 11;

    public View mRootView;

    View mHeaderView;
    LinearLayout mContentLayout;
    ViewFlipper mViewFlipper;

    private TextView mNameText;
    private PbAutoScaleTextView mPriceText;

    private ImageView mIconImage;
    private TextView mDealTypeText;
    private TextView mPointText;
    private TextView mHandsText;
    private TextView mPriceTypeText;
    private TextView mTriggerPriceText;
    private TextView mConditionText;
    private TextView mAppendText;
    private TextView mMarketValueText;
    private TextView mPositionText;
    private TextView mDirectionText;
    private TextView mPriceValueText;
    private TextView mDepositText;
    private TextView mRemarkText;

    private View mPriceArea;
    private EditText mCodeEdit;
    private EditText mPriceEdit;
    private EditText mAmountEdit;
    private EditText mTriggerEdit;
    private View mPriceAddView;
    private View mPriceSubView;
    private View mAmountAddView;
    private View mAmountSubView;
    private View mOrderButton;

    private RadioGroup mDirectionGroup;
    private RadioButton mBuyButton;
    private RadioButton mSellButton;

    private View mQueryView;
    private View mOrderView;

    private TextView mLeftTabText;
    private TextView mRightTabText;

    private RadioGroup mOffsetGroup;
    private RadioGroup mPriceTypeGroup;
    private RadioButton mOpenButton;
    private RadioButton mCloseButton;
    private RadioButton mCloseTodayButton;
    private ImageView mMoreImage;
    /**
     * Starts at 1, which is TAB_CANCEL, not TAB_ORDER.
     */
    private int mCurrentTab = 1;
    public int mQuoteType = 1;
    private PbQqSJPopWindow mPricePopWindow;
    private PbGoldHYPopWindow mContractPopWindow;

    private PbQhCCView mPositionView;
    private PbQhMxView mDetailView;
    private PbGjsKCView mKcView;
    private PbGJSTrendFiveView mTrendFiveView;
    private PbTrendLineView mTrendLineView;
    private PbGjsSelfView mSelfView;

    private ImageView mArrowImage;

    /**
     * Starts false. Once set, work arriving after release can use it to skip touching views.
     */
    private boolean mIsReleased = false;

    private JSONObject mFundData;
    private JSONObject mPositionData;
    private JSONObject mOrderData;
    private JSONObject mDealData;
    private JSONArray mRecordArray;
    private JSONObject mQueryData;
    private ArrayList<PbTradeZJRecord> mFundRecords;

    private TextView mFundKeyText;
    private TextView mFundValueText;
    private TextView mFundStatusText;
    private TextView mFundStatusColorText;
    private TextView[] mFiveKeyTexts;
    private TextView[] mFiveValueTexts;
    private double mAvailableFund;
    /**
     * QUERY_MARKET_VALUE and QUERY_TODAY_DEAL both equal 2, and QUERY_POSITION is 0 like several
     * other constants. These query codes are only distinct within their own group and must not be
     * compared against each other's sets.
     */
    public static final int QUERY_MARKET_VALUE = 2;
    public static final int QUERY_FUND = 3;
    public static final int QUERY_POSITION = 0;
    public static final int QUERY_TODAY_ORDER = 1;
    public static final int QUERY_TODAY_DEAL = 2;
    public static final int QUERY_HISTORY_ORDER = 5;

    ArrayList<PbStockSearchDataItem> mSelfSearchItems;
    ArrayList<PbStockSearchDataItem> mAllSearchItems;
    public ArrayList<String> mNameList;

    private ArrayList<PbTrendRecord> mTrendRecords;
    private ArrayList<PbDealRecord> mDealRecords;

    public PbTradeLocalRecord mCurrentRecord;
    public PbTradeLocalRecord mSavedRecord;
    public PbTradeLocalRecord mKLineRecord;
    public PbTradeLocalRecord mBuyRecord;
    public PbTradeLocalRecord mSellRecord;
    private ArrayList<PbCJListData> mDealListData;
    public ArrayList<Integer> mAmountList;
    private PbAlertDialog mAlertDialog;
    private ArrayList<PbCodeInfo> mCodeInfoList;
    private int mCodeIndex;
    private PbCodeInfo mSelectedCodeInfo;

    private int[] mPriceColors;
    private int[] mIndexArray;

    private int mRefreshCount = 0;
    /**
     * Null until a refresh is scheduled. Stopping it needs a null check, and the field should be
     * reset to null after cancel so it is not cancelled twice.
     */
    private Timer mRefreshTimer = null;
    private long mLastClickTime = 0L;

    private int mBuySellFlag = 0;
    int mPageSize = 25;
    /**
     * Computed once when the field is initialised, from the default page size: 25 - 5 = 20.
     * Assigning mPageSize later does not update this value, so both must be set together.
     */
    int mLoadThreshold = mPageSize - 5;

    public boolean mNoPositionCache = false;

    public boolean mFastSwitchTab = false;
    private com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard mCountKeyBoard;
    private com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard mPriceKeyBoard;
    private PbStockDigitKeyBoard mDigitKeyBoard;
    private PbStockZMKeyBoard mLetterKeyBoard;

    /**
     * A new order starts as sell, closing a position, rather than buy and open.
     */
    private int mDirection = DIRECTION_SELL;
    private int mOffset = OFFSET_CLOSE;

    // default price step, decimal places and rate
    private float mPriceStep = 0.0001f;

    /**
     * Keep this in step with mPriceStep. For example, 2 decimals pairs with a step of 0.01.
     */
    private int mPriceDecimal = 4;
    private int mPriceRate = 1;
    private Dialog mProgressDialog;
    /**
     * -1 marks that no menu entry is selected yet. Any index lookup must check for it first.
     */
    private int mMenuIndex = -1;
    private int mSubMenuIndex = 2;
    private String mInputText;
    private boolean mShowThirdMenu = false;

    /**
     * Same lifecycle as mRefreshTimer: null when idle.
     */
    private Timer mCodeTimer = null;

    private Timer mPriceTimer = null;
    private Timer mQueryTimer = null;
    private PbAlertDialog mConfirmDialog;

    /**
     * -1 means no menu position has been recorded, so the first selection always counts as a
     * change.
     */
    private int mLastMenuPosition = -1;
    private boolean mKLineSwitched = false;

    private int mKLineType = 1;
    private int mKLinePeriod = 1;
    private int mStartIndex = 0;
    private int mEndIndex = 0;
    private int mRefreshInterval = 15;
    private int mPageIndex = 1;
    private boolean mFirstShow = true;

    private PbCodeInfo mCodeInfo = null;
    private PbStockRecord mStockRecord = null;
    private int mPriceType = 0;
    private char mDirectionChar;
    private char mOffsetChar;
    private int mMaxBuyCount;
    private int mMaxSellCount;
    private PbModuleObject mTradeModule;
    private PbModuleObject mQuoteModule;
    private String mLoadingText;
}
