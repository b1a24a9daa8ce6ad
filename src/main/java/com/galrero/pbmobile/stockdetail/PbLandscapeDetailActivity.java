/*
 * Shows a full-screen landscape detail view for one contract. onPreCreated reads the contract
 * code, market id, group flag and view type from the launching Intent, builds a PbStockRecord from
 * the quote data manager, and picks a page kind from market and group that decides which fragment
 * fills the frame layout. Option pages use the option fragment; futures, stock, precious-metal and
 * spot pages share the other fragment, which runs in stock mode for all but futures. When the
 * chosen quote store lacks the contract, the record is assembled from the market's name table and
 * market info and then added to that store.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbLandscapeDetailActivity extends PbBaseActivity {

    private ArrayList<PbDealRecord> dealRecords;

    /**
     * Page kinds chosen by loadStockRecord; mCurrentPage starts as futures and keeps that value
     * until a record is loaded.
     */
    public int VIEW_QIHUO = 0;
    public int VIEW_QIQUAN = 1;
    public int VIEW_GUPIAO = 2;
    public int VIEW_GUIJINSHU = 3;
    public int VIEW_XIANHUO = 4;

    public int mCurrentPage = VIEW_QIHUO;

    private static final String TAG = "PbLandscapeDetailActivity";
    /**
     * Intent extra keys; absent numeric extras default to 0.
     */
    public static final String INTENT_KEY_CODE = "code";// 合约代码
    public static final String INTENT_KEY_MARKET = "market";// 市场ID
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";// 分组标志

    public static final String INTENT_KEY_VIEW_TYPE = "viewtype";// 界面类型

    /**
     * View type is handed unchanged to whichever fragment is shown.
     */
    private int viewType;


    // 页面传进来的数据
    private String contractCode;    //合约代码
    private short marketId;         // 传进来是marketId类型
    private short groupFlag;

    private PbStockRecord stockRecord;

    private PbQiQuanDetaiLandscapelFragment qiQuanFragment;
    private PbQiHuoDetailLandscapeFragment qiHuoFragment;

    @Override
    public void onPreCreated() {
        // Window features are requested before setContentView, since Android rejects feature
        // requests once content has been added.
        super.onPreCreated();
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pb_hq_detail_market_landscape_activity);


        // 接收传递参数
        Intent intent = getIntent();
        contractCode = intent.getStringExtra(INTENT_KEY_CODE);
        marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
        groupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) 0);
        viewType = intent.getIntExtra(INTENT_KEY_VIEW_TYPE, 0);

        // Must run before showFragment, because loading sets both stockRecord and mCurrentPage,
        // which showFragment reads.
        updatePageName();
        showFragment();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updatePageName() {
        // 从行情库中取数据
        loadStockRecord();
    }

    private void showFragment() {
        // Fragments are created once and reused; each receives the record and view type before it
        // is switched into the frame layout.
        if (mCurrentPage == VIEW_QIQUAN) {
            if (qiQuanFragment == null) {
                qiQuanFragment = new PbQiQuanDetaiLandscapelFragment();
            }
            qiQuanFragment.setStockData(stockRecord, viewType);
            switchFragment(currentFragment, qiQuanFragment, R.id.framelayout_detail_landscape_activity, null);
        } else if (mCurrentPage == VIEW_QIHUO || mCurrentPage == VIEW_GUPIAO
				|| mCurrentPage == VIEW_GUIJINSHU || mCurrentPage == VIEW_XIANHUO) {

            if (qiHuoFragment == null) {
                qiHuoFragment = new PbQiHuoDetailLandscapeFragment();
                // Stock mode is set only when the fragment is first created: off for futures, on
                // for stock, precious-metal and spot pages.
                if (mCurrentPage == VIEW_QIHUO) {
                    qiHuoFragment.setStockMode(false);
                } else {
                    qiHuoFragment.setStockMode(true);
                }
            }
            qiHuoFragment.setStockAndViewType(stockRecord, viewType);
            switchFragment(currentFragment, qiHuoFragment, R.id.framelayout_detail_landscape_activity, null);
        }
    }

    private void loadStockRecord() {
        // The record starts with only the identity from the Intent; the remaining fields come from
        // the quote store or from the fallbacks below.
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = contractCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;

        // Option branch: option-type-A markets use the QQ store, while other matching option
        // groups use the QHQQ store.
        if (PbDataTools.isOptionTypeA(marketId) || PbDataTools.isGroup110OrQQHQMarket(marketId, groupFlag)) {
            mCurrentPage = VIEW_QIQUAN;
            if (PbDataTools.isOptionTypeA(marketId)) {
                // getData returning false means the store has no record for this contract, so the
                // record is filled by hand.
                if (!PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, contractCode, false)) {
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                    if (nameTable != null) {
                        // getItemData fills the newly created item in place.
                        PbNameTableItem nameItem = new PbNameTableItem();
                        nameTable.getItemData(nameItem, marketId, contractCode);
                        if (nameItem != null) {
                            // Copies price scale, volume unit, name and group details from the
                            // name table entry.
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
                    // The group lookup uses the GroupOffset just copied from the name table, so it
                    // depends on that step; without a name table the offset stays at the new
                    // record's initial value.
                    PbMarketBasicInfo.PbMarketGroupInfo marketGroupItem = PbHQDataManager.getInstance()
                            .getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                    PbMarketBasicInfo marketItem = PbHQDataManager.getInstance()
                            .getMarketInfo().getItemByMarket(stockRecord.MarketID);
                    if (marketItem != null) {
                        stockRecord.MarketCode = marketItem.Code;
                    }
                    if (marketGroupItem != null) {
                        stockRecord.TradeFields = marketGroupItem.TradeFields;
                        // Copies 4 elements of Start and End from the group info into the record.
                        PbSTD.memcpy(stockRecord.Start, marketGroupItem.Start, 4);
                        PbSTD.memcpy(stockRecord.End, marketGroupItem.End, 4);
                        // GroupFlag is set a third time here: the group info's Flag wins when
                        // found, otherwise the name table value stands, otherwise the Intent
                        // value.
                        stockRecord.GroupFlag = marketGroupItem.Flag;
                    } else {
                        // A failed group lookup is only logged; the record is still stored below.
                        PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                    }
                    // Stores the assembled record so later getData calls for this contract find
                    // it.
                    PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
                }
            } else {
                // Mirrors the option-type-A path, but reads from and adds to the QHQQ store.
                if (!PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, marketId, contractCode, false)) {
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
                    PbMarketBasicInfo.PbMarketGroupInfo marketGroupItem = PbHQDataManager.getInstance()
                            .getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);

                    PbMarketBasicInfo marketItem = PbHQDataManager.getInstance()
                            .getMarketInfo().getItemByMarket(stockRecord.MarketID);
                    if (marketItem != null) {
                        stockRecord.MarketCode = marketItem.Code;
                    }
                    if (marketGroupItem != null) {
                        stockRecord.TradeFields = marketGroupItem.TradeFields;
                        PbSTD.memcpy(stockRecord.Start, marketGroupItem.Start, 4);
                        PbSTD.memcpy(stockRecord.End, marketGroupItem.End, 4);
                        stockRecord.GroupFlag = marketGroupItem.Flag;
                    } else {
                        PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                    }
                    PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(stockRecord, false);
                }
            }
        } else {

            // Checks run in this order and the first match decides the page; three different group
            // checks lead to the precious-metal page, and anything unmatched is treated as
            // futures.
            if (PbDataTools.isGroup20To33Or202Or205(marketId, groupFlag)) {
                mCurrentPage = VIEW_GUPIAO;
            } else if (PbDataTools.isMarket3000Group100(marketId, groupFlag)) {
                mCurrentPage = VIEW_GUIJINSHU;
            } else if (PbDataTools.isMarket3000Group201(marketId, groupFlag)) {
                mCurrentPage = VIEW_GUIJINSHU;
            } else if (PbDataTools.isGroup201(marketId, groupFlag)) {
                mCurrentPage = VIEW_GUIJINSHU;
            } else if (PbDataTools.isXHGPMarketOrGroup204(marketId, groupFlag)) {
                mCurrentPage = VIEW_XIANHUO;
            } else {
                mCurrentPage = VIEW_QIHUO;
            }

            // Every non-option contract uses the Other store, filled the same way as the option
            // stores when the record is missing.
            if (!PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, contractCode, false)) {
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
                PbMarketBasicInfo.PbMarketGroupInfo marketGroupItem = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo marketItem = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (marketItem != null) {
                    stockRecord.MarketCode = marketItem.Code;
                }
                if (marketGroupItem != null) {
                    stockRecord.TradeFields = marketGroupItem.TradeFields;
                    PbSTD.memcpy(stockRecord.Start, marketGroupItem.Start, 4);
                    PbSTD.memcpy(stockRecord.End, marketGroupItem.End, 4);
                    stockRecord.GroupFlag = marketGroupItem.Flag;
                } else {
                    PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }
                PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
            }
        }

    }
}
