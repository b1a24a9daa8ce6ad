/*
 * Shows the detail screen for one contract. It reads the contract code, market, group flag and
 * list position from the launching Intent, then builds a PbStockRecord from PbHQDataManager's
 * quote data or, failing that, from the name table and market group info. It picks one of seven
 * detail fragments by market type. The header arrows step through a copy of the global
 * current-stock list, and each step repeats the load and then refreshes the header and the shown
 * fragment. Fragments push new quotes back through updateStockData, which copies them into the
 * activity's record and redraws the title and status line, and each load also adds the contract to
 * a short recent-browse list kept in PbGlobalData.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as the click listener for the back, search and two arrow views, and as the fragments'
 * listener through updateStockData.
 */
public class PbMarketDetailActivity extends PbBaseActivity implements View.OnClickListener, PbOnStockDetailFragmentListener {
    private static final String TAG = "PbMarketDetailActivity";
    //******** 常量定义 ********
    public static final int VIEW_QIHUO = 0;// 期货
    public static final int VIEW_QIQUAN = 1;// 期权
    public static final int VIEW_GEGU = 2;// 个股
    public static final int VIEW_ZHISHU = 3;// 指数
    public static final int VIEW_GUIJINSHU = 4;//贵金属
    public static final int VIEW_XIANHUO = 5;//现货
    public static final int VIEW_QHQIQUAN = 10;// 期货期权

    /**
     * Read once in onPreCreated; the market, group flag and index extras fall back to 0 when
     * absent.
     */
    public static final String INTENT_KEY_CODE = "code";//传入合约代码键值
    public static final String INTENT_KEY_MARKET = "market";//传入市场键值
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";
    /**
     * Position of the opened contract within PbGlobalData's mCurrentStockArray, which is what the
     * arrows move through.
     */
    public static final String INTENT_KEY_STOCKINDEX = "stockindex";//切换的商品build中传入索引

    //最近浏览记录的最大条数
    private static final int DEFAULT_LIMIT = 3;

    //******** 控件定义 ********
    private PbSystemBarEngine systemBarEngine;

    private ImageView leftBackView;
    private ImageView searchView;
    private LinearLayout middleLayout;
    private View headIndicator;

    private ImageView leftArrow;
    private ImageView rightArrow;

    private TextView titleText;

    private TextView statusText;

    //******** 其他定义 ********

    private String contractCode;

    private short marketId;

    private short groupFlag;

    /**
     * Replaced by a new object on every loadStockRecord call, while updateStockData copies into
     * the existing object instead.
     */
    private PbStockRecord stockRecord;

    /**
     * Each fragment is created lazily on first need and kept, so returning to a market type reuses
     * the same instance.
     */
    private PbQiQuanDetailFragment qiQuanFragment;

    private PbQHQiQuanDetailFragment qhQiQuanFragment;

    private PbQiHuoDetailFragment qiHuoFragment;

    private PbGeGuDetailFragment geGuFragment;

    private PbZhiShuDetailFragment zhiShuFragment;

    private PbGuiJinShuDetailFragment guiJinShuFragment;

    private PbXianHuoDetailFragment xianHuoFragment;

    /**
     * Falls back to VIEW_QIHUO when a spot market has neither spot flag set, as on first launch.
     */
    private int viewType = VIEW_QIHUO;

    private boolean isGroupMarket = false;

    /**
     * All of these are recomputed by loadStockRecord for each contract, and updateTitleAndStatus
     * reads them in the same priority order as the viewType chain.
     */
    private boolean isQHQiQuanMarket = false;
    private boolean isQiQuanMarket = false;
    private boolean isGeGuMarket = false;
    private boolean isZhiShuMarket = false;
    private boolean isQiHuoMarket = false;
    private boolean isFuturesMarket = false;
    private boolean isOptionMarket = false;//期权
    private boolean isBondMarket = false;//债券
    private boolean isSpotMarket = false;//现货
    private boolean isSpotFlagA = false;
    private boolean isSpotFlagB = false;

    /**
     * Only changed by the arrow handlers, which keep it within 0..stockList.size()-1.
     */
    private int stockIndex = 0;

    /**
     * A shallow snapshot of the global list taken at creation, so arrow navigation keeps working
     * while the global list changes; onDestroy clears both.
     */
    private ArrayList<PbNameTableItem> stockList;

    /**
     * Recent-browse records, each a JSONObject with code, market (as a string) and name, capped at
     * DEFAULT_LIMIT entries.
     */
    private JSONArray scanArray;

    /**
     * The price subtitle row and the statusText line swap visibility through changeSubTitle, so
     * only one of them shows at a time.
     */
    private LinearLayout subTitleLayout;
    private TextView priceText;
    private TextView updownText;
    private TextView updownRateText;

    /*******
     * Activity 相关逻辑
     *********/
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout is set before anything else so that the findViewById calls in initViews can
        // resolve.
        setContentView(R.layout.pb_hq_detail_market_activity);

        scanArray = new JSONArray();

        Intent intent = getIntent();
        if (intent != null) {
            contractCode = intent.getStringExtra(INTENT_KEY_CODE);
            // Setup happens only when a code extra is present.
            if (contractCode != null) {
                marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
                groupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) 0);
                stockIndex = intent.getIntExtra(INTENT_KEY_STOCKINDEX, 0);

                // The order matters: updatePageName fills stockList, systemBarEngine and viewType,
                // initViews needs stockList for the arrows, and showDetailFragment needs viewType
                // and stockRecord.
                updatePageName();
                initViews();
                showDetailFragment();
            }
        }
    }

    private void updatePageName() {
        // Created here because refreshHeader and updateTitleAndStatus use it for every later
        // redraw.
        systemBarEngine = new PbSystemBarEngine(PbMarketDetailActivity.this);

        // The list is sized to the source and then filled with addAll, so the items themselves are
        // shared with the global list and are not copied.
        stockList = new ArrayList<PbNameTableItem>(PbGlobalData.getInstance().mCurrentStockArray.size());
        stockList.addAll(PbGlobalData.getInstance().mCurrentStockArray);

        loadStockRecord();
    }


    private void initViews() {
        leftBackView = findViewById(R.id.img_public_head_left_back);
        searchView = findViewById(R.id.img_public_head_right_search);
        middleLayout = findViewById(R.id.llayout_middle_layout);

        leftBackView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.VISIBLE);

        leftBackView.setOnClickListener(this);
        searchView.setOnClickListener(this);

        headIndicator = findViewById(R.id.ind_detail_head);

        leftArrow = (ImageView) findViewById(R.id.img_llayout_middle_up_left);
        rightArrow = (ImageView) findViewById(R.id.img_llayout_middle_up_right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        updateArrowVisibility();

        titleText = (TextView) findViewById(R.id.tv_llayout_middle_up);

        statusText = (TextView) findViewById(R.id.tv_llayout_middle_down);

        subTitleLayout = (LinearLayout) findViewById(R.id.ll_title_subtitle);
        priceText = (TextView) findViewById(R.id.tv_title_price);
        updownText = (TextView) findViewById(R.id.tv_title_updown);
        updownRateText = (TextView) findViewById(R.id.tv_title_updown_rate);
    }

    private void updateArrowVisibility() {
        // The arrows show only when there is a neighbour to move to. For example, with 5 items,
        // index 0 shows only the right arrow, index 4 shows only the left, index 2 shows both, and
        // a one-item list or an out-of-range index shows neither.
        if (stockList == null) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            if (stockList.size() > 1 && stockIndex >= 0 && stockIndex < stockList.size()) {
                if (stockIndex == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                } else if (stockIndex == stockList.size() - 1) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                }
            } else {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }

        //隐藏左右箭头
        String hideflag = getIntent().getStringExtra("hideflag");
        int hideis = 0;
        // The hideflag extra is parsed with PbSTD.StringToInt, and only a result of 1 hides both
        // arrows, which overrides the position logic above. A missing or empty extra leaves hideis
        // at 0.
        if (hideflag != null && !hideflag.isEmpty()) {
            hideis = PbSTD.StringToInt(hideflag);
        }
        if (hideis == 1) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载行情数据，本地没有时从码表补全基本信息
     */
    private void loadStockRecord() {
        // A fresh record carrying only the code, market and group flag is passed as the target for
        // the lookups below, which fill in the rest.
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = contractCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;

        isGroupMarket = PbDataTools.isDisabledGroup(marketId, groupFlag);

        isQiQuanMarket = PbDataTools.isOptionTypeA(marketId);
        isQHQiQuanMarket = PbDataTools.isGroup110OrQQHQMarket(marketId, groupFlag);
        isGeGuMarket = PbDataTools.isGroup20To33Or202Or205(marketId, groupFlag);
        isZhiShuMarket = PbDataTools.isGroup10Or120(marketId, groupFlag);
        isQiHuoMarket = PbDataTools.isDisabledMarketA(marketId);
        isFuturesMarket = PbDataTools.isMarket3000Group100(marketId, groupFlag);
        isOptionMarket = PbDataTools.isMarket3000Group201(marketId, groupFlag);
        isBondMarket = PbDataTools.isGroup40(marketId, groupFlag);
        isSpotFlagA = PbDataTools.isGroup204(marketId, groupFlag);
        isSpotFlagB = PbDataTools.isXHGPRuleMarket(marketId);
        isSpotMarket = PbDataTools.isXHGPMarketOrGroup204(marketId, groupFlag);

        // The first flag that is true wins, so a contract matching several predicates takes the
        // earliest branch. Every path assigns viewType, so a previous contract's type never
        // carries over.
        if (isQiQuanMarket) {
            viewType = VIEW_QIQUAN;
        } else if (isQHQiQuanMarket) {
            viewType = VIEW_QHQIQUAN;
        } else if (isQiHuoMarket) {
            viewType = VIEW_QIHUO;
        } else if (isGeGuMarket) {
            viewType = VIEW_GEGU;
        } else if (isZhiShuMarket) {
            viewType = VIEW_ZHISHU;
        } else if (isFuturesMarket && !isOptionMarket) {
            viewType = VIEW_GUIJINSHU;
        } else if (isOptionMarket) {
            viewType = VIEW_GUIJINSHU;
        } else if (isBondMarket) {
            viewType = VIEW_GUIJINSHU;
        }
        //通用现货
        else if (isSpotMarket) {
            // A spot market uses VIEW_XIANHUO only when one of the two spot flags is also set.
            if (isSpotFlagA || isSpotFlagB) {
                viewType = VIEW_XIANHUO;
            } else {
                viewType = VIEW_QIHUO;
            }
        } else {
            viewType = VIEW_QIHUO;
        }

        // The data source follows the same split as the fragments: the QiQuan market reads
        // getHQData_QQ, the QHQiQuan market reads getHQData_QHQQ, and all others read
        // getHQData_Other.
        if (isQiQuanMarket || isQHQiQuanMarket) {
            if (isQiQuanMarket) {
                // getData fills stockRecord and returns true when a record is found. On false, the
                // fallback below builds the basic fields and then stores the record, so the next
                // open finds it directly.
                if (!PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, contractCode, false)) {
                    //没有查询到，则从码表中取基本信息
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                    if (nameTable != null) {
                        PbNameTableItem nameItem = new PbNameTableItem();
                        // The name table writes into the new item, whose precision, multiplier,
                        // names and group fields are then copied onto the record.
                        nameTable.getItemData(nameItem, marketId, contractCode);
                        if (nameItem != null) {
                            stockRecord.PriceDecimal = nameItem.PriceDecimal;
                            stockRecord.PriceRate = nameItem.PriceRate;
                            stockRecord.VolUnit = nameItem.VolUnit;
                            stockRecord.ContractName = nameItem.ContractName;
                            stockRecord.GroupCode = nameItem.GroupCode;
                            stockRecord.GroupFlag = nameItem.GroupFlag;
                            stockRecord.GroupOffset = nameItem.GroupOffset;
                            stockRecord.ExchContractID = nameItem.ExchContractID;
                            stockRecord.Multiplier = nameItem.Multiplier;
                        }
                    }

                    // The group search uses the GroupOffset just copied from the name table. When
                    // a group is found, its trade fields, four-element Start/End arrays and Flag
                    // overwrite the record, so group.Flag replaces the name-table GroupFlag.
                    PbMarketBasicInfo.PbMarketGroupInfo group = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                    PbMarketBasicInfo item = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                    if (item != null)
                        stockRecord.MarketCode = item.Code;
                    if (group != null) {
                        stockRecord.TradeFields = group.TradeFields;

                        PbSTD.memcpy(stockRecord.Start, group.Start, 4);
                        PbSTD.memcpy(stockRecord.End, group.End, 4);

                        // If no group is found, the error is only logged and the record is still
                        // stored with whatever fields were filled.
                        stockRecord.GroupFlag = group.Flag;
                    } else {
                        PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                    }

                    //如果数据从PbNameTable中得到的，需要把它加入到HQData表中
                    PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);

                }
            } else {
                // Same fallback as the QiQuan branch, but the record is stored in the cache that
                // isOptionTypeA selects for the market.
                if (!PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, marketId, contractCode, false)) {
                    //没有查询到，则从码表中取基本信息
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                    if (nameTable != null) {
                        PbNameTableItem nameItem = new PbNameTableItem();
                        nameTable.getItemData(nameItem, marketId, contractCode);
                        if (nameItem != null) {
                            stockRecord.PriceDecimal = nameItem.PriceDecimal;
                            stockRecord.PriceRate = nameItem.PriceRate;
                            stockRecord.VolUnit = nameItem.VolUnit;
                            stockRecord.ContractName = nameItem.ContractName;
                            stockRecord.GroupCode = nameItem.GroupCode;
                            stockRecord.GroupFlag = nameItem.GroupFlag;
                            stockRecord.GroupOffset = nameItem.GroupOffset;
                            stockRecord.ExchContractID = nameItem.ExchContractID;
                            stockRecord.Multiplier = nameItem.Multiplier;
                        }
                    }

                    PbMarketBasicInfo.PbMarketGroupInfo group = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                    PbMarketBasicInfo item = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                    if (item != null)
                        stockRecord.MarketCode = item.Code;
                    if (group != null) {
                        stockRecord.TradeFields = group.TradeFields;

                        PbSTD.memcpy(stockRecord.Start, group.Start, 4);
                        PbSTD.memcpy(stockRecord.End, group.End, 4);

                        stockRecord.GroupFlag = group.Flag;
                    } else {
                        PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                    }

                    //如果数据从PbNameTable中得到的，需要把它加入到HQData表中
                    if (PbDataTools.isOptionTypeA(marketId)) {
                        PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
                    } else {
                        PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(stockRecord, false);
                    }

                }
            }
        } else {
            // Fallback for every non-option type, storing the record in getHQData_Other.
            if (!PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, contractCode, false)) {
                //没有查询到，则从码表中取基本信息
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (nameTable != null) {
                    PbNameTableItem nameItem = new PbNameTableItem();
                    nameTable.getItemData(nameItem, marketId, contractCode);
                    if (nameItem != null) {
                        stockRecord.PriceDecimal = nameItem.PriceDecimal;
                        stockRecord.PriceRate = nameItem.PriceRate;
                        stockRecord.VolUnit = nameItem.VolUnit;
                        stockRecord.ContractName = nameItem.ContractName;
                        stockRecord.GroupCode = nameItem.GroupCode;
                        stockRecord.GroupFlag = nameItem.GroupFlag;
                        stockRecord.GroupOffset = nameItem.GroupOffset;
                        stockRecord.ExchContractID = nameItem.ExchContractID;
                        stockRecord.Multiplier = nameItem.Multiplier;
                    }
                }

                PbMarketBasicInfo.PbMarketGroupInfo group = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo item = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (item != null)
                    stockRecord.MarketCode = item.Code;
                if (group != null) {
                    stockRecord.TradeFields = group.TradeFields;

                    PbSTD.memcpy(stockRecord.Start, group.Start, 4);
                    PbSTD.memcpy(stockRecord.End, group.End, 4);

                    // Only logged; the record is still added to getHQData_Other afterwards.
                    stockRecord.GroupFlag = group.Flag;
                } else {
                    PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }

                //如果数据从PbNameTable中得到的，需要把它加入到HQData表中
                PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
            }
        }

        // A negative Read_Home_Browse_The_Lastly result starts from an empty list; otherwise the
        // list stored in PbGlobalData is extended.
        if (PbGlobalData.getInstance().Read_Home_Browse_The_Lastly() < 0) {
            scanArray.clear();
        } else {
            scanArray = PbGlobalData.getInstance().getHOMEScanArray();
        }

        // Duplicates are found by JSONObject equality, which is a map comparison, so a contract
        // counts as already listed only when its code, market string and name all match.
        JSONObject Record = new JSONObject();
        Record.put("code", stockRecord.ContractID);
        Record.put("market", PbSTD.IntToString(stockRecord.MarketID));
        Record.put("name", stockRecord.ContractName);

        // For example, with [A, B] and a new C the list becomes [A, B, C]. With [A, B, C] and a
        // new D, the oldest entry is removed to give [B, C, D]. An entry already present returns
        // early, and nothing is saved.
        if (scanArray.size() < DEFAULT_LIMIT) {
            if (scanArray.contains(Record)) {
                return;
            } else {
                scanArray.add(Record);
            }
        } else if (scanArray.size() == DEFAULT_LIMIT) {
            if (scanArray.contains(Record)) {
                return;
            } else {
                scanArray.remove(0);
                scanArray.add(Record);
            }
        }

        // Reached for a new entry, and also when the list is already longer than DEFAULT_LIMIT, in
        // which case it is saved unchanged.
        PbGlobalData.getInstance().Save_Home_Browse_The_Lastly(scanArray);
    }

    /**
     * Called after an arrow switch, once loadStockRecord has replaced stockRecord, to redraw the
     * header and then reload the fragment.
     */
    private void refreshStock() {
        if (stockRecord == null) {
            return;
        }
        refreshHeader();
        updateDetailFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getTradeStatus is called with the current status character, or with an empty string
        // before any quote exists; its result is not used here.
        if (stockRecord != null && stockRecord.HQRecord != null) {
            PbGlobalData.getInstance().getTradeStatus(String.format("%c", stockRecord.HQRecord.TradingStatus), true);
        } else {
            PbGlobalData.getInstance().getTradeStatus("", true);
        }
        refreshHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the local snapshot and also PbGlobalData's mCurrentStockArray, so the next detail
        // screen receives whatever list its caller sets.
        if (stockList != null) {
            stockList.clear();
            PbGlobalData.getInstance().mCurrentStockArray.clear();
        }
    }

    /**
     * The tint goes first and the title second; updateTitleAndStatus then sets the header
     * indicator colour from the same engine.
     */
    private void refreshHeader() {
        systemBarEngine.updateSystemBarTint(stockRecord, 5);
        updateTitleAndStatus();
    }

    /**
     * Used once at creation: it hands stockRecord to the fragment for viewType and passes
     * currentFragment and that fragment to switchFragment. The QiQuan fragment takes the record
     * through loadStockRecord and the GeGu fragment through updateStockRecord; the rest use
     * setStockRecord.
     */
    private void showDetailFragment() {
        if (viewType == VIEW_QIQUAN) {
            if (qiQuanFragment == null) {
                qiQuanFragment = new PbQiQuanDetailFragment();
            }
            qiQuanFragment.loadStockRecord(stockRecord);
            switchFragment(currentFragment, qiQuanFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_QHQIQUAN) {
            if (qhQiQuanFragment == null) {
                qhQiQuanFragment = new PbQHQiQuanDetailFragment();
            }
            qhQiQuanFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, qhQiQuanFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_QIHUO) {
            if (qiHuoFragment == null) {
                qiHuoFragment = new PbQiHuoDetailFragment();
            }
            qiHuoFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, qiHuoFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_GEGU) {
            if (geGuFragment == null) {
                geGuFragment = new PbGeGuDetailFragment();
            }
            geGuFragment.updateStockRecord(stockRecord);
            switchFragment(currentFragment, geGuFragment, R.id.framelayout_detail_activity, null);

        } else if (viewType == VIEW_ZHISHU) {
            if (zhiShuFragment == null) {
                zhiShuFragment = new PbZhiShuDetailFragment();
            }
            zhiShuFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, zhiShuFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_GUIJINSHU) {
            if (guiJinShuFragment == null) {
                guiJinShuFragment = new PbGuiJinShuDetailFragment();
            }
            guiJinShuFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, guiJinShuFragment, R.id.framelayout_detail_activity, null);

        } else if (viewType == VIEW_XIANHUO) {
            if (xianHuoFragment == null) {
                xianHuoFragment = new PbXianHuoDetailFragment();
            }
            xianHuoFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, xianHuoFragment, R.id.framelayout_detail_activity, null);
        }
    }


    /**
     * Used when the contract changes while the screen is open. If the needed fragment is already
     * current, it is reset and reinitialised in place rather than switched to itself; otherwise it
     * is switched in as at creation.
     */
    private void updateDetailFragment() {
        if (viewType == VIEW_QIQUAN) {
            if (qiQuanFragment == null) {
                qiQuanFragment = new PbQiQuanDetailFragment();
            }
            qiQuanFragment.loadStockRecord(stockRecord);
            // In every branch the reset calls come before initData, so the reload starts from the
            // previous contract's data being cleared.
            if (currentFragment == qiQuanFragment) {
                qiQuanFragment.resetKLineData();
                qiQuanFragment.initData();
            } else {
                switchFragment(currentFragment, qiQuanFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_QHQIQUAN) {
            if (qhQiQuanFragment == null) {
                qhQiQuanFragment = new PbQHQiQuanDetailFragment();
            }
            qhQiQuanFragment.setStockRecord(stockRecord);
            if (currentFragment == qhQiQuanFragment) {
                qhQiQuanFragment.resetKLineData(false);
                qhQiQuanFragment.initData();
            } else {
                switchFragment(currentFragment, qhQiQuanFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_QIHUO) {
            if (qiHuoFragment == null) {
                qiHuoFragment = new PbQiHuoDetailFragment();
            }
            qiHuoFragment.setStockRecord(stockRecord);
            if (currentFragment == qiHuoFragment) {
                qiHuoFragment.resetKLineParam(true);
                qiHuoFragment.resetData();
                qiHuoFragment.initData();
            } else {
                switchFragment(currentFragment, qiHuoFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_GEGU) {
            if (geGuFragment == null) {
                geGuFragment = new PbGeGuDetailFragment();
            }
            geGuFragment.updateStockRecord(stockRecord);
            if (currentFragment == geGuFragment) {
                geGuFragment.resetKLineData();
                geGuFragment.resetDataAndNews();
                geGuFragment.initData();
            } else {
                switchFragment(currentFragment, geGuFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_ZHISHU) {
            if (zhiShuFragment == null) {
                zhiShuFragment = new PbZhiShuDetailFragment();
            }
            zhiShuFragment.setStockRecord(stockRecord);
            if (currentFragment == zhiShuFragment) {
                zhiShuFragment.resetKLineData();
                zhiShuFragment.clearData();
                zhiShuFragment.initData();
            } else {
                switchFragment(currentFragment, zhiShuFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_GUIJINSHU) {
            if (guiJinShuFragment == null) {
                guiJinShuFragment = new PbGuiJinShuDetailFragment();
            }
            guiJinShuFragment.setStockRecord(stockRecord);
            if (currentFragment == guiJinShuFragment) {
                guiJinShuFragment.resetKLineData();
                guiJinShuFragment.clearDealData();
                guiJinShuFragment.initData();
            } else {
                switchFragment(currentFragment, guiJinShuFragment, R.id.framelayout_detail_activity, null);
            }

        } else if (viewType == VIEW_XIANHUO) {
            if (xianHuoFragment == null) {
                xianHuoFragment = new PbXianHuoDetailFragment();
            }
            xianHuoFragment.setStockRecord(stockRecord);
            if (currentFragment == xianHuoFragment) {
                xianHuoFragment.resetKLineData();
                xianHuoFragment.onContractChanged();
                xianHuoFragment.initData();
            } else {
                switchFragment(currentFragment, xianHuoFragment, R.id.framelayout_detail_activity, null);
            }
        }
    }

    private void updateTitleAndStatus() {
        boolean flag = false;
        // Every branch passes true to updateStatusText except QHQiQuan, which passes false and so
        // shows no status line.
        if (isQiQuanMarket) {
            flag = true;
            updateStatusText(flag);
        } else if (isQHQiQuanMarket) {
            flag = false;
            updateStatusText(flag);
        } else if (isGeGuMarket) {
            flag = true;
            updateStatusText(flag);
        } else if (isZhiShuMarket) {
            flag = true;
            updateStatusText(flag);
        } else if (isFuturesMarket && !isOptionMarket) {
            flag = true;
            updateStatusText(flag);
        } else if (isOptionMarket) {
            flag = true;
            updateStatusText(flag);
        } else if (isBondMarket) {
            flag = true;
            updateStatusText(flag);
        } else if (isSpotMarket) {
            flag = true;
            updateStatusText(flag);
        } else {
            // Contracts that match none of the flags show the name with the exchange code and only
            // the trading status, and the status line is hidden when that status is empty.
            titleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + stockRecord.ExchContractID + ")");
            String tradingstatus = String.format("%c", stockRecord.HQRecord.TradingStatus);
            tradingstatus = PbGlobalData.getInstance().getTradeStatus(tradingstatus, false);
            if (tradingstatus == null || tradingstatus.isEmpty()) {
                tradingstatus = "";
            }
            if (tradingstatus.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
            }
            statusText.setText(tradingstatus);
        }

        // The indicator colour is recomputed here because the record, and so its colour, may have
        // changed.
        headIndicator.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; an arrow press outside the valid range leaves the contract
        // unchanged but still re-runs updateArrowVisibility.
        int id = v.getId();
        if (id == leftBackView.getId()) {
            finish();
        } else if (id == searchView.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, PbStockSearchActivity.class);
            startActivity(intent);
        } else if (id == leftArrow.getId()) {
            // With a null list the size is treated as 0, so the bounds check fails and nothing is
            // dereferenced.
            int size = stockList != null ? stockList.size() : 0;
            if (stockIndex > 0 && stockIndex < size) {
                stockIndex--;

                // The contract's identity is taken from the neighbouring list item, and
                // loadStockRecord rebuilds the record and viewType from those three values.
                PbNameTableItem individual = stockList.get(stockIndex);
                contractCode = individual.ContractID;
                marketId = individual.MarketID;
                groupFlag = individual.GroupFlag;

                loadStockRecord();
                refreshStock();
            }

            updateArrowVisibility();
        } else if (id == rightArrow.getId()) {
            int size = stockList != null ? stockList.size() : 0;
            // For example, with 5 items, moving right is allowed from index 0 to 3 only; with an
            // empty list, size - 1 is -1 and the check fails.
            if (stockIndex >= 0 && stockIndex < size - 1) {
                stockIndex++;

                PbNameTableItem individual = stockList.get(stockIndex);
                contractCode = individual.ContractID;
                marketId = individual.MarketID;
                groupFlag = individual.GroupFlag;

                loadStockRecord();
                refreshStock();
            }

            updateArrowVisibility();
        }
    }


    /*******
     * 刷新数据逻辑
     **************/
    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        // A null record skips the copy but still redraws the header. The data is copied into the
        // activity's own record instead of replacing the reference.
        if (stockRecord != null) {
            this.stockRecord.copyData(stockRecord);
        }
        refreshHeader();
    }

    public void changeSubTitle(boolean showSubTitle, PbStockRecord stockRecord) {
        changeSubTitle(showSubTitle, stockRecord, -1);
    }

    /**
     * Acts only when the requested state differs from the current one, so repeated calls with the
     * same flag do nothing. Showing the subtitle hides statusText and fills the price fields;
     * hiding it brings statusText back.
     */
    public void changeSubTitle(boolean showSubTitle, PbStockRecord stockRecord, double tradingstatus) {
        if (showSubTitle && subTitleLayout.getVisibility() == View.GONE) {
            subTitleLayout.setVisibility(View.VISIBLE);
            if (statusText.getVisibility() == View.VISIBLE) {
                statusText.setVisibility(View.GONE);
            }
            updateSubTile(stockRecord);
        } else if (!showSubTitle && subTitleLayout.getVisibility() == View.VISIBLE) {
            subTitleLayout.setVisibility(View.GONE);
            if (statusText.getVisibility() == View.GONE) {
                // After statusText reappears, a layout pass is requested on the title's parent.
                statusText.setVisibility(View.VISIBLE);
                //重新绘制
                titleText.getParent().requestLayout();
            }
        }
    }

    public void updateSubTile(PbStockRecord stockRecord) {
        // The fields are only written while the subtitle row is visible, so changeSubTitle fills
        // it at the moment it is shown.
        if (subTitleLayout.getVisibility() != View.GONE) {
            priceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            updownText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
            updownRateText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
        }
    }

    /**
     * Returns whatever title updateTitleAndStatus or updateStatusText last set, which may or may
     * not include the exchange code in parentheses.
     */
    public String getCurrentRecordName() {
        return (String) titleText.getText();
    }

    /**
     * Writes the title, then builds the status line as trading status + MM-DD + two spaces +
     * HH:MM:SS from HQRecord's update date and time. When hasMarketName is false, the line is
     * hidden and emptied.
     */
    private void updateStatusText(boolean hasMarketName) {
        if (hasMarketName) {
            titleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + stockRecord.ExchContractID + ")");
            if (isQiQuanMarket || isSpotMarket) {//期权、现货只显示简称
                titleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
            }
        } else {
            titleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
        }
        // The day is the last two digits and the month the two before them; for example, 1207
        // gives month 12 and day 07, and single digits are padded with a leading 0.
        int date = stockRecord.HQRecord.nUpdateDate;
        int dddate = date % 1000;
        int month = (date / 100) % 100;
        int day = dddate % 100;
        String strmonth = "";
        String strday = "";
        if (month >= 10) {
            strmonth = strmonth + month;
        } else {
            strmonth = strmonth + "0" + month;
        }

        if (day >= 10) {
            strday = strday + day;
        } else {
            strday = strday + "0" + day;
        }

        // The time is read with three digits below the seconds; for example, 93015000 gives hour
        // 9, minute 30 and second 15, shown as 09:30:15.
        int nUpdateTime = stockRecord.HQRecord.nUpdateTime;
        int hour = nUpdateTime / 10000000;
        int dddd = nUpdateTime / 100000;
        int min = dddd % 100;
        int ddd = nUpdateTime / 1000;
        int second = ddd % 100;

        String strhour = "";
        String strmin = "";
        if (hour >= 10) {
            strhour = strhour + hour;
        } else {
            strhour = strhour + "0" + hour;
        }

        if (min >= 10) {
            strmin = strmin + min;
        } else {
            strmin = strmin + "0" + min;
        }
        String strsecond = "";
        if (second >= 10) {
            strsecond = strsecond + second;
        } else {
            strsecond = strsecond + "0" + second;
        }

        String tradingstatus = String.format("%c", stockRecord.HQRecord.TradingStatus);
        tradingstatus = PbGlobalData.getInstance().getTradeStatus(tradingstatus, false);
        // A null or empty status becomes an empty string, so the line starts directly with the
        // date.
        if (tradingstatus == null || tradingstatus.isEmpty()) {
            tradingstatus = "";
        }
        if (!hasMarketName) {
            statusText.setVisibility(View.GONE);
            statusText.setText("");
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(tradingstatus + strmonth + "-" + strday + "  " + strhour + ":" + strmin + ":" + strsecond);
        }
    }
}
