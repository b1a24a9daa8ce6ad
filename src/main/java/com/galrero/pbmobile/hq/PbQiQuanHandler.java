/*
 * Reacts to three kinds of message for the fragment it holds, switching on msg.what. On 1000 it
 * turns a tracked order reply into either an error dialog or a toast plus a scheduled auto-cancel,
 * then checks startup quote queries. On 1002 it refreshes the mBiaoDiRecord data, the info panels
 * and the visible rows of the left and right lists, or forwards function 56005 to the host
 * activity's pop-up. On 1 it stops all four refresh spinners. All state lives in the fragment's
 * fields, which the handler reads and changes directly.
 */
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
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Main-thread handler for the fragment that processes trade replies, quote pushes and
 * pull-to-refresh completion; it does nothing unless preHandleMessage accepts the message.
 */
class PbQiQuanHandler extends PbHandler {
    /**
     * Fragment whose record fields, list views, adapters and page id every branch reads or
     * updates; it is set once in the constructor and never replaced.
     */
    final PbQiQuanFragment fragment;

    PbQiQuanHandler(PbQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The function number, request number, error code and reserve id are read before branching,
     * and missing keys read as 0, so a 1002 message without functionNO lands in the ignored
     * function-0 path.
     */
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
                            if (nFunctionNO == PbJYDataManager.FUNC_WT && PbQuickTradeManager.getInstance().hasRequest(requestNO)) {
                                PbRequestItem item = PbQuickTradeManager.getInstance().removeRequestItem(requestNO);
                                if (item == null) {
                                    // Leaving the switch here also skips the startup-data check at
                                    // the end of case 1000, so that check runs only when a request
                                    // item was found or no tracked order reply was involved.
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
                                    new PbAlertDialog(this.fragment.hostActivity).build().setTitle("委托").setMessage(jData.getAsString("2")).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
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
                                    // The toast is shown before the entrust number is used, so it
                                    // appears even when entrustNO came back empty.
                                    Toast.makeText(this.fragment.hostActivity, "委托已发送", Toast.LENGTH_SHORT).show();
                                    PbEntrustNum pbEntrustNum = new PbEntrustNum();
                                    pbEntrustNum.entrustNo = entrustNO;
                                    pbEntrustNum.time = 0;
                                    pbEntrustNum.contractCode = mContractCode;
                                    // The sent order is passed on with time 0 to the auto-cancel
                                    // manager, which later uses the fragment's handler to send its
                                    // cancel request and get the reply.
                                    PbAutoCancelTransactionManager.getInstance().setRequestParams(this.fragment.uiPageId, this.fragment.uiPageId);
                                    PbAutoCancelTransactionManager.getInstance().scheduleCancel(pbEntrustNum);
                                }
                            }
                        }
                        // Startup data is queried for every 1000 message, whether it held an order
                        // reply or not.
                        PbStartupDataQuery.getInstance().checkAllHQQueryReturn(this.fragment);
                        // Returning here keeps case 1000 from falling through into the quote-push
                        // code of case 1002.
                        return;
                    // Every path through this case ends in return, so it never reaches the spinner
                    // code of case 1.
                    case 1002:
                        // Function 0 is ignored, and function 56005 is routed to the activity's
                        // pop-up window instead of refreshing quotes.
                        if (nFunctionNO != 0) {
                            if (nFunctionNO != 56005) {
                                // function 17 forces every visible row to be redrawn
                                int forceUpdate = 0;
                                // Display mode 21 skips the row-by-row update and rebuilds the
                                // whole display.
                                if (this.fragment.mDisplayMode != 21) {
                                    if (nFunctionNO == 17) {
                                        forceUpdate = 1;
                                    }
                                    // searchBiaoDi is called with the record, market and code
                                    // before updateBiaoDiInfo and updateOptionInfo, so those two
                                    // redraws follow the fresh lookup.
                                    PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(this.fragment.mBiaoDiRecord, this.fragment.mBiaoDiMarket, this.fragment.mBiaoDiCode);
                                    this.fragment.updateBiaoDiInfo();
                                    this.fragment.updateOptionInfo();
                                    // When either adapter is missing no rows are touched, even
                                    // though the info panels above were already updated.
                                    if (!(this.fragment.mLeftAdapter == null || this.fragment.mRightAdapter == null)) {
                                        this.fragment.mLeftAdapter.markNeedsRefresh();
                                        // Only rows currently on screen are refreshed; the end is
                                        // capped at the list size so a shrunken list cannot index
                                        // past its end.
                                        int nStartRow1 = Math.max(this.fragment.mLeftListView.getFirstVisiblePosition(), 0);
                                        int nEndRow1 = Math.min(this.fragment.mLeftListView.getChildCount() + nStartRow1, this.fragment.mLeftStockList.size());
                                        // Example: with first visible position 3, 8 children and
                                        // 20 rows, rows 3 to 10 are checked; with only 9 rows the
                                        // end is capped at 9, so rows 3 to 8 are checked.
                                        for (int i = nStartRow1; i < nEndRow1; i++) {
                                            PbStockRecord stockRecord = this.fragment.mLeftStockList.get(i);
                                            if (stockRecord != null) {
                                                // getData is given the record with its own MarketID
                                                // and ContractID before its HQRecord flag is read. A
                                                // row is redrawn only when that flag reports a new
                                                // update, or for every row when function 17 set
                                                // forceUpdate.
                                                PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, stockRecord.MarketID, stockRecord.ContractID, true);
                                                if ((stockRecord.HQRecord != null && stockRecord.HQRecord.isbNewUpdated()) || forceUpdate != 0) {
                                                    // The visible child is passed back to getView so the
                                                    // adapter redraws it in place; its index is the
                                                    // position after the pull header minus the first
                                                    // visible position.
                                                    this.fragment.mLeftAdapter.getView(i, this.fragment.mLeftListView.getChildAt(i + this.fragment.mLeftListView.getHeaderViewsCount() - this.fragment.mLeftListView.getFirstVisiblePosition()), this.fragment.mLeftListView);
                                                }
                                            }
                                        }
                                        this.fragment.mRightAdapter.markNeedsRefresh();
                                        // The right list reuses the left list's row range, which
                                        // assumes both lists scroll together and have the same
                                        // length.
                                        for (int j = nStartRow1; j < nEndRow1; j++) {
                                            PbStockRecord pbStockRecord = this.fragment.mRightStockList.get(j);
                                            if (pbStockRecord != null) {
                                                PbHQDataManager.getInstance().getHQData_QQ().getData(pbStockRecord, pbStockRecord.MarketID, pbStockRecord.ContractID, true);
                                                if ((pbStockRecord.HQRecord != null && pbStockRecord.HQRecord.isbNewUpdated()) || forceUpdate != 0) {
                                                    // The child index here uses the right list's own
                                                    // header count and first visible position, not the
                                                    // left list's, even though the row range was taken
                                                    // from the left list.
                                                    this.fragment.mRightAdapter.getView(j, this.fragment.mRightListView.getChildAt(j + this.fragment.mRightListView.getHeaderViewsCount() - this.fragment.mRightListView.getFirstVisiblePosition()), this.fragment.mRightListView);
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                }
                                // Only display mode 21 reaches this line, and there forceUpdate is
                                // never consulted, so function 17 gets no special handling in that
                                // mode.
                                this.fragment.refreshDisplayMode();
                                return;
                            }
                            ((PbBaseActivity) this.fragment.hostActivity).processPopWindow((JSONObject) bundle.get("jData"), reservId);
                            return;
                        }
                        return;
                    // Message 1 ends the refresh spinner on all four pull-to-refresh views
                    // together.
                    case 1:
                        this.fragment.mLeftListView.onRefreshComplete();
                        this.fragment.mMiddleListView.onRefreshComplete();
                        this.fragment.mRightListView.onRefreshComplete();
                        this.fragment.mCustomListView.onRefreshComplete();
                        break;
                }
            }
        }
    }
}
