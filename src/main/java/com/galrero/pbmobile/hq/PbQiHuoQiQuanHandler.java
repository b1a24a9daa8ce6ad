/*
 * Updates a fragment on the message's what code: for 1002 it redraws from fresh quote data, for
 * 1000 it reports request results, and for 1 it ends pull-to-refresh. On 1002 it either passes a
 * pop-up payload to the host activity, re-renders the whole display mode, or refreshes
 * mBiaoDiRecord and then redraws the visible rows of the left and right lists. On 1000 it shows an
 * error dialog or a toast for an inquiry request or a quick-trade order, and hands a successful
 * order to the auto-cancel manager. All state it reads or changes lives on the fragment given at
 * construction.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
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

class PbQiHuoQiQuanHandler extends PbHandler {

    /**
     * Fragment whose lists, adapters, records and host activity every branch reads and updates.
     */
    final PbQiHuoQiQuanFragment fragment;

    PbQiHuoQiQuanHandler(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Only messages that preHandleMessage accepts go further.
        if (!preHandleMessage(message)) {
            return;
        }

        Bundle bundle = message.getData();
        if (bundle == null) {
            return;
        }

        // Bundle getters return 0 for a missing key, so a bundle without functionNO stops at the
        // functionNo == 0 check below.
        long errNo = bundle.getLong("errorCode");
        int functionNo = bundle.getInt("functionNO");
        int requestNo = bundle.getInt("requestNO");
        int popUpConfigId = bundle.getInt("reservId");

        switch (message.what) {
            case 1002: {
                if (functionNo == 0) {
                    return;
                }

                if (functionNo == 56005) {
                    JSONObject jData = (JSONObject) bundle.get("jData");
                    ((PbBaseActivity) fragment.hostActivity).processPopWindow(jData, popUpConfigId);
                    return;
                }

                // In display mode 21 the whole display is rebuilt, and the row-by-row redraw below
                // is skipped.
                if (fragment.mDisplayMode == 21) {
                    fragment.refreshDisplayMode();
                    return;
                }

                // Function 17 sets this flag, which redraws every visible row even when its quote
                // is not newly updated.
                int extraFlag = 0;
                if (functionNo == 17) {
                    extraFlag = 1;
                }

                // The lookup runs before the two update calls, and it still runs when the adapters
                // are null and the row redraw is skipped.
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(fragment.mBiaoDiRecord, fragment.mBiaoDiMarket, fragment.mBiaoDiCode);
                fragment.updateBiaoDiInfo();
                fragment.updateOptionInfo();

                if (fragment.mLeftAdapter == null || fragment.mRightAdapter == null) {
                    return;
                }

                PbStockRecord record;
                fragment.mLeftAdapter.markNeedsRefresh();
                // Only rows on screen are redrawn: with first visible position 5, 8 children and
                // 10 records, top is 5 and bottom is min(13, 10) = 10, so rows 5 to 9 are handled.
                int top = Math.max(fragment.mLeftListView.getFirstVisiblePosition(), 0);
                int bottom = Math.min(fragment.mLeftListView.getChildCount() + top, fragment.mLeftStockList.size());
                for (int i = top; i < bottom; i++) {
                    record = fragment.mLeftStockList.get(i);
                    if (record == null) {
                        continue;
                    }

                    // Refreshes the record's quote data before the freshness check, so
                    // isbNewUpdated reflects this message.
                    PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, record.MarketID, record.ContractID, true);
                    if ((record.HQRecord == null || !record.HQRecord.isbNewUpdated()) && extraFlag == 0) {
                        continue;
                    }

                    // getChildAt takes an index among visible children: the list position after the
                    // pull header, minus the first visible position.
                    View view = fragment.mLeftListView.getChildAt(i + fragment.mLeftListView.getHeaderViewsCount() - fragment.mLeftListView.getFirstVisiblePosition());
                    // Passing the existing child as the convert view lets the adapter rebind that
                    // row in place instead of redrawing the whole list.
                    fragment.mLeftAdapter.getView(i, view, fragment.mLeftListView);
                }

                fragment.mRightAdapter.markNeedsRefresh();
                // Reuses the top and bottom bounds worked out from the left list.
                for (int i = top; i < bottom; i++) {
                    record = fragment.mRightStockList.get(i);
                    if (record == null) {
                        continue;
                    }

                    PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, record.MarketID, record.ContractID, true);
                    if ((record.HQRecord == null || !record.HQRecord.isbNewUpdated()) && extraFlag == 0) {
                        continue;
                    }

                    View view = fragment.mRightListView.getChildAt(i + fragment.mRightListView.getHeaderViewsCount() - fragment.mRightListView.getFirstVisiblePosition());
                    fragment.mRightAdapter.getView(i, view, fragment.mRightListView);
                }
                break;
            }
            case 1000: {
                if (functionNo == 6075) {
                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                    // A negative error code means failure; the dialog shows field "2" of jData,
                    // and success only shows a toast that the inquiry was sent.
                    if (errNo < 0) {
                        String errorString = jData.getAsString("2");
                        new PbAlertDialog(fragment.hostActivity)
                                .build()
                                .setTitle("询价")
                                .setMessage(errorString)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", PbQiHuoQiQuanHandlerFirstClickListener.getInstance())
                                .show();
                    } else {
                        Toast.makeText(fragment.hostActivity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                    }
                } else if (functionNo == PbJYDataManager.FUNC_WT) {
                    // Only replies whose request number PbQuickTradeManager holds are handled; a
                    // null item returns here, before the startup check at the end of this case.
                    if (PbQuickTradeManager.getInstance().hasRequest(requestNo)) {
                        PbRequestItem requestItem = PbQuickTradeManager.getInstance().removeRequestItem(requestNo);
                        if (requestItem == null) {
                            return;
                        }
                        // The contract code for the auto-cancel entry is read from the request
                        // item's mLoginType field.
                        String contractCode = requestItem.mLoginType;
                        if (errNo < 0) {
                            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                            String errorString = jData.getAsString("2");
                            new PbAlertDialog(fragment.hostActivity)
                                    .build()
                                    .setTitle("委托")
                                    .setMessage(errorString)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", PbQiHuoQiQuanHandlerSecondClickListener.getInstance())
                                    .show();
                        } else {
                            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                            JSONArray alData = (JSONArray) jData.get("data");
                            // Stays empty when the data array is missing or empty or its first
                            // item is null, so the toast then shows no number.
                            String entrustCode = "";
                            if (alData != null && alData.size() > 0) {
                                JSONObject jItem = (JSONObject) alData.get(0);
                                if (jItem != null) {
                                    entrustCode = jItem.getAsString("65");
                                }
                            }
                            Toast.makeText(fragment.hostActivity, String.format("委托编号：%s", entrustCode), Toast.LENGTH_SHORT).show();
                            PbEntrustNum entrustItem = new PbEntrustNum();
                            entrustItem.entrustNo = entrustCode;
                            entrustItem.time = 0;
                            entrustItem.contractCode = contractCode;

                            // Both request parameters get the fragment's uiPageId before the order
                            // is scheduled for cancellation.
                            PbAutoCancelTransactionManager.getInstance().setRequestParams(fragment.uiPageId, fragment.uiPageId);
                            PbAutoCancelTransactionManager.getInstance().scheduleCancel(entrustItem);
                        }
                    }
                }
                // Runs after every 1000 message, whatever its function number, unless the branch
                // above returned early.
                PbStartupDataQuery.getInstance().checkAllHQQueryReturn(fragment);
                break;
            }
            case 1: {
                // Ends the refresh state on all four lists, then falls into default, which only
                // breaks.
                fragment.mLeftListView.onRefreshComplete();
                fragment.mMiddleListView.onRefreshComplete();
                fragment.mRightListView.onRefreshComplete();
                fragment.mCustomListView.onRefreshComplete();
            }
            default:
                break;
        }
    }
}
