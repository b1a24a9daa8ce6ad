package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Main-thread handler for the fragment that processes trade replies, quote pushes and
 * pull-to-refresh completion; it does nothing unless preHandleMessage accepts the message.
 */
class PbQiQuanFragment$1 extends PbHandler {
    final /* synthetic */ PbQiQuanFragment this$0;

    PbQiQuanFragment$1(PbQiQuanFragment this$0) {
        this.this$0 = this$0;
    }

    public void handleMessage(Message msg) {
        if (preHandleMessage(msg)) {
            Bundle bundle = msg.getData();
            int nFunctionNO = bundle.getInt("functionNO");
            int requestNO = bundle.getInt("requestNO");
            Long errorCode = Long.valueOf(bundle.getLong("errorCode"));
            int reservId = bundle.getInt("reservId");
            if (bundle != null) {
                switch (msg.what) {
                    case 1000:
                        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                        if (jData != null && !jData.isEmpty()) {
                            // Only order replies (function 6021) for a request the quick trade
                            // manager still tracks are handled here, and removing the entry stops
                            // a reply from being processed twice.
                            if (nFunctionNO == 6021 && PbQuickTradeManager.getInstance().hasRequest(Integer.valueOf(requestNO).intValue())) {
                                PbRequestItem item = PbQuickTradeManager.getInstance().removeRequestItem(Integer.valueOf(requestNO).intValue());
                                if (item == null) {
                                    break;
                                }
                                // The contract code for the order was stored in the request item's
                                // mLoginType field when the request was made.
                                String mContractCode = item.mLoginType;
                                String entrustNO = "";
                                // A negative error code means the order failed, and the server's
                                // message under key "2" is shown in a dialog that has to be
                                // dismissed by hand.
                                if (errorCode.longValue() < 0) {
                                    new PbAlertDialog(this.this$0.hostActivity).build().setTitle("委托").setMessage(jData.getAsString("2")).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                } else {
                                    JSONArray datas = (JSONArray) jData.get("data");
                                    if (datas != null && datas.size() > 0) {
                                        JSONObject jsonObject = (JSONObject) datas.get(0);
                                        if (jsonObject != null) {
                                            // The entrust number is read from key "65" of the
                                            // first data row and stays empty if no rows came back.
                                            entrustNO = jsonObject.getAsString("65");
                                        }
                                    }
                                    Toast.makeText(this.this$0.hostActivity, "委托已发送", 0).show();
                                    PbEntrustNum pbEntrustNum = new PbEntrustNum();
                                    pbEntrustNum.entrustNo = entrustNO;
                                    pbEntrustNum.time = 0;
                                    pbEntrustNum.contractCode = mContractCode;
                                    // The sent order is passed on with time 0 to the auto-cancel
                                    // manager, which later uses the fragment's handler to send its
                                    // cancel request and get the reply.
                                    PbAutoCancelTransactionManager.getInstance().setRequestParams(this.this$0.uiPageId, this.this$0.uiPageId);
                                    PbAutoCancelTransactionManager.getInstance().scheduleCancel(pbEntrustNum);
                                }
                            }
                        }
                        // Startup data is queried for every 1000 message, whether it held an order
                        // reply or not.
                        PbStartupDataQuery.getInstance().checkAllHQQueryReturn(this.this$0);
                        return;
                    case 1002:
                        // Function 0 is ignored, and function 56005 is routed to the activity's
                        // pop-up window instead of refreshing quotes.
                        if (nFunctionNO != 0) {
                            if (nFunctionNO != 56005) {
                                // function 17 forces every visible row to be redrawn
                                int forceUpdate = 0;
                                // Display mode 21 skips the row-by-row update and rebuilds the
                                // whole display.
                                if (this.this$0.mDisplayMode != 21) {
                                    if (nFunctionNO == 17) {
                                        forceUpdate = 1;
                                    }
                                    PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(this.this$0.mBiaoDiRecord, this.this$0.mBiaoDiMarket, this.this$0.mBiaoDiCode);
                                    this.this$0.updateBiaoDiInfo();
                                    this.this$0.updateOptionInfo();
                                    if (!(this.this$0.mLeftAdapter == null || this.this$0.mRightAdapter == null)) {
                                        this.this$0.mLeftAdapter.markNeedsRefresh();
                                        // Only rows currently on screen are refreshed; the end is
                                        // capped at the list size so a shrunken list cannot index
                                        // past its end.
                                        int nStartRow1 = Math.max(this.this$0.mLeftListView.getFirstVisiblePosition(), 0);
                                        int i2 = Math.min(this.this$0.mLeftListView.getChildCount() + nStartRow1, this.this$0.mLeftStockList.size());
                                        for (int i = nStartRow1; i < i2; i++) {
                                            PbStockRecord stockRecord = (PbStockRecord) this.this$0.mLeftStockList.get(i);
                                            if (stockRecord != null) {
                                                PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, stockRecord.MarketID, stockRecord.ContractID, true);
                                                if ((stockRecord.HQRecord != null && stockRecord.HQRecord.isbNewUpdated()) || forceUpdate != 0) {
                                                    // The visible child is passed back to getView so the
                                                    // adapter redraws it in place; its index is the
                                                    // position after the pull header minus the first
                                                    // visible position.
                                                    this.this$0.mLeftAdapter.getView(i, this.this$0.mLeftListView.getChildAt(i + this.this$0.mLeftListView.getHeaderViewsCount() - this.this$0.mLeftListView.getFirstVisiblePosition()), this.this$0.mLeftListView);
                                                }
                                            }
                                        }
                                        this.this$0.mRightAdapter.markNeedsRefresh();
                                        // The right list reuses the left list's row range, which
                                        // assumes both lists scroll together and have the same
                                        // length.
                                        for (int i3 = nStartRow1; i3 < i2; i3++) {
                                            PbStockRecord pbStockRecord = (PbStockRecord) this.this$0.mRightStockList.get(i3);
                                            if (pbStockRecord != null) {
                                                PbHQDataManager.getInstance().getHQData_QQ().getData(pbStockRecord, pbStockRecord.MarketID, pbStockRecord.ContractID, true);
                                                if ((pbStockRecord.HQRecord != null && pbStockRecord.HQRecord.isbNewUpdated()) || forceUpdate != 0) {
                                                    this.this$0.mRightAdapter.getView(i3, this.this$0.mRightListView.getChildAt(i3 + this.this$0.mRightListView.getHeaderViewsCount() - this.this$0.mRightListView.getFirstVisiblePosition()), this.this$0.mRightListView);
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                }
                                this.this$0.refreshDisplayMode();
                                return;
                            }
                            ((PbBaseActivity) this.this$0.hostActivity).processPopWindow((JSONObject) bundle.get("jData"), reservId);
                            return;
                        }
                        return;
                    // Message 1 ends the refresh spinner on all four pull-to-refresh views
                    // together.
                    case 1:
                        this.this$0.mLeftListView.onRefreshComplete();
                        this.this$0.mMiddleListView.onRefreshComplete();
                        this.this$0.mRightListView.onRefreshComplete();
                        this.this$0.mCustomListView.onRefreshComplete();
                        break;
                }
            }
        }
    }
}
