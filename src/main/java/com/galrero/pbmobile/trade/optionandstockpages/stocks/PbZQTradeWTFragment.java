/*
 * Shows the day's orders and lets the user cancel one after a confirmation dialog. On show, or on
 * resume while visible, the fragment registers its handler and requests the order list. Replies
 * with function id 6019 refill the list from the manager's cached orders. Replies with 6022 report
 * the cancel result in a toast and then request the list again after one second. A handler message
 * with what 100011 opens the confirmation dialog for the row index in arg1, and confirming it
 * sends Request_WTCD. A separate loading dialog with a 10-second timer reports err -1 through
 * sendResultMessage if no result has been sent by then.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockEntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeWTFragment extends PbTradeBaseFragment {
    PbAlertDialog cancelDialog;
    /**
     * Holds request numbers by slot; in this class only slot 12 is written, with the cancel
     * request's number.
     */
    int[] requestIds = new int[256];
    private StockEntrustAdapter entrustAdapter;
    private Dialog loadingDialog;
    private Timer timeoutTimer;
    /**
     * onDataAllReturn matches replies by function id, not by this number.
     */
    private int drwtRequestId;
    /**
     * Set by sendResultMessage and cleared each time showLoadingWithTimeout starts. The timeout
     * task reads it to decide whether to send err -1.
     */
    private boolean resultReturned;

    @Override
    protected BaseViewHolder createViewHolder() {
        return createEntrustViewHolder();
    }

    @Override
    public void initView() {
        super.initView();
        // The adapter receives the handler, so messages it posts (such as 100011) reach
        // onOtherMsgReceived.
        entrustAdapter = new StockEntrustAdapter(getContext(),handler);
        ((StockEntrustViewHolder) viewHolder).setAdapter(entrustAdapter);
    }

    public void startPageMonitor() {

    }


    private int requestEntrustData() {
        return PbJYDataManager.getInstance().Request_DRWT(-1, pageIndex, subIndex);
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Every 6019 reply refreshes the list, whichever request produced it. This includes the
        // delayed refresh sent after a cancel.
        if (nFunctionID == 6019) {
            JSONObject jsonResult = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (jsonResult != null) {
                JSONArray jsonArray = (JSONArray) jsonResult.get("data");
                entrustAdapter.setDataList(jsonArray);
            }
        }

        if (nFunctionID == 6022) {
            // A negative reqStatus means the cancel failed; the reason is read from key "2" of the
            // reply.
            if (reqStatus < 0) {
                String strFailReason = jData.getAsString("2");
                Toast.makeText(activity, strFailReason, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
            }
            // The list is requested again one second after any cancel reply, success or failure,
            // so the changed order status is shown.
            postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    PbJYDataManager.getInstance().Request_DRWT(-1, pageIndex, subIndex);
                }
            },1000);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(handler);
            drwtRequestId = requestEntrustData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(handler);
            drwtRequestId = requestEntrustData();
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        switch (msg.what) {
            case 100011:
                showCancelDialog(msg.arg1);
                break;
        }
    }

    private void showCancelDialog(int position) {
        final PbTradeLocalRecord record = new PbTradeLocalRecord();
        // The row is taken from the manager's cached order list at the tapped index. The index is
        // checked only against the list size.
        JSONArray wtArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data");
        if (position < wtArray.size()) {
            JSONObject wtData = (JSONObject) wtArray.get(position);
            if (wtData != null) {
                // Each field is read from the row by its numeric string key into the record, which
                // supplies the arguments of the cancel request.
                String stockName = wtData.getAsString("64");
                record.mStockCode = wtData.getAsString("63");
                record.mWTBH = wtData.getAsString("65");
                record.mWTSHJ = wtData.getAsString("160");
                record.mGDZH = wtData.getAsString("52");
                record.mMarketCode = wtData.getAsString("54");
                record.mXWH = wtData.getAsString("161");
                record.mXDXW = wtData.getAsString("162");
                record.mWTZT = wtData.getAsString("156");
                record.mWTZTMC = wtData.getAsString("157");
                record.mBiaodiCode = wtData.getAsString("121");
                record.mBiaodiMC = wtData.getAsString("122");
                record.mWTPrice = wtData.getAsString("129");

                // The cancel quantity is ordered minus filled. For example, "500" ordered and
                // "200" filled gives 300. A missing value counts as 0, and so does an empty
                // string.
                String strWTSL = wtData.getAsString("130");
                String strCJSL = wtData.getAsString("113");
                int wtsl = 0;
                int cjsl = 0;
                if (strWTSL != null) {
                    //空字符串按0处理
                    strWTSL = strWTSL.length() == 0 ? "0" : strWTSL;
                    wtsl = (int) PbSTD.StringToValue(strWTSL);
                }
                if (strCJSL != null) {
                    strCJSL = strCJSL.length() == 0 ? "0" : strCJSL;
                    cjsl = (int) PbSTD.StringToValue(strCJSL);
                }
                int cedan = wtsl -  cjsl;
                record.mWTSL = String.valueOf(cedan);
                // One dialog instance is reused. An open one is dismissed and reset before
                // refilling; the first call builds it.
                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                } else {
                    cancelDialog = new PbAlertDialog(getActivity()).build();
                }
                cancelDialog.reset();
                // Entries alternate label and value, giving six label-value pairs for the dialog.
                ArrayList<String> listData = new ArrayList<>();
                listData.add("委托编号:");
                listData.add(record.mWTBH);
                listData.add("委托时间:");
                listData.add(record.mWTSHJ);
                listData.add("委托状态:");
                listData.add(record.mWTZTMC);
                listData.add("股票名称:");
                listData.add(stockName);
                listData.add("委托价格:");
                listData.add(record.mWTPrice);
                listData.add("撤单数量:");
                listData.add(record.mWTSL);

                cancelDialog.setTitle("撤单确认")
                        .setEntrustList(listData)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cancel's outcome comes back as a 6022 reply handled in
                                // onDataAllReturn.
                                requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, pageIndex, subIndex, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, null);
                                cancelDialog.setDefaultLabels();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Closes the loading dialog if it is showing and drops the reference, so the next
     * showLoadingWithTimeout builds a fresh one.
     */
    public void openDefaultAccount() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected int getFunctionIdPrimary() {
        return 902103;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902103;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902103;
    }

    protected StockEntrustViewHolder createEntrustViewHolder() {
        return new StockEntrustViewHolder(getContext());
    }

    /**
     * The loading dialog is shown and a one-shot 10-second timer is armed. The timer fires on its
     * own thread and posts to the handler, so the checks run on the handler's thread. If no result
     * has been sent by then, the dialog is closed and err -1 is sent with the given owner, recver
     * and reservId. Otherwise the dialog is just closed.
     */
    public void showLoadingWithTimeout(final int owner, final int recver, final int reservId) {
        openDefaultAccount();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), com.galrero.pbmobile.R.style.AlertDialogStyle);
            loadingDialog.setContentView(com.galrero.pbmobile.R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        resultReturned = false;
        // An earlier Timer that has not fired is cancelled, and its task does nothing once replaced.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // Kept in a final local so the task can tell whether its own timer is still the current
        // one.
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A task from a timer that a later call has replaced returns without
                        // touching the dialog or sending anything.
                        if (timer != timeoutTimer) {
                            return;
                        }
                        // resultReturned is set by sendResultMessage once a result has been sent.
                        if (!resultReturned) {
                            openDefaultAccount();
                            sendResultMessage(-1, owner, recver, reservId);
                            timeoutTimer.cancel();
                        } else {
                            openDefaultAccount();
                            timeoutTimer.cancel();
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * Sends message 2001 with an empty "data" string and the error code and ids in its Bundle.
     * resultReturned is set first, so a pending timeout only closes the dialog. Nothing is sent
     * when handler is null, but the flag is still set.
     */
    public void sendResultMessage(final int err, final int owner, final int recver, final int reservId) {
        resultReturned = true;
        if (handler != null) {
            Message msg2 = handler.obtainMessage();
            msg2.what = 2001;
            Bundle bundle2 = new Bundle();
            bundle2.putString("data", "");
            bundle2.putInt("err", err);
            bundle2.putInt("owner", owner);
            bundle2.putInt("recver", recver);
            bundle2.putInt("reservId", reservId);
            msg2.setData(bundle2);
            handler.sendMessage(msg2);
        }
    }
}
