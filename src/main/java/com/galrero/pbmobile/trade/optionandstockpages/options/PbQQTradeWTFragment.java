/*
 * Shows the entrust rows held by PbJYDataManager through an OptionEntrustAdapter and runs the flow
 * for cancelling one row. The list is requested with Request_DRWT each time the page becomes
 * visible, and a 6019 reply redraws it from the cached GetDRWT data. A 100011 message carries a
 * row index into showCancelConfirm, which copies that cached row into a PbTradeLocalRecord and
 * sends Request_WTCD either at once or after a confirm dialog. Sending opens a loading dialog
 * guarded by a timer. A 6022 reply sets cancelAcked, closes the dialog and refreshes the list; if
 * the timer fires before that flag is set, error -2000 goes to the handler.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionEntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeWTFragment extends PbTradeBaseFragment {
    /**
     * Built in initView with this fragment's handler, so the per-row cancel listeners it creates
     * share that handler.
     */
    private OptionEntrustAdapter entrustAdapter;

    /**
     * Created lazily on the current activity and set back to null once dismissed, so each
     * showLoadingDialog after a dismissal builds a fresh dialog.
     */
    private Dialog loadingDialog;
    /**
     * Replaced on every showLoadingDialog and cancelled in dismissLoadingDialog, so at most one
     * pending timeout is kept in this field.
     */
    private Timer timeoutTimer = null;
    /**
     * Request number returned by the latest Request_WTCD; onDataAllReturn compares funRequestNo
     * with it to close the confirm dialog.
     */
    private int cancelRequestId;
    /**
     * One confirm dialog kept across cancels: it is built on first use, then dismissed and reset
     * before each later use.
     */
    private PbAlertDialog alertDialog;
    /**
     * Cleared each time the loading dialog opens and set by a 6022 reply; the timeout task reports
     * a connection error only while it is still false.
     */
    boolean cancelAcked;
    /**
     * Holds the request number returned by the most recent list request.
     */
    int requestId;

    @Override
    protected BaseViewHolder createViewHolder() {
        return createEntrustViewHolder();
    }

    /**
     * Hook for subclasses to supply a different holder; initView casts viewHolder to
     * OptionEntrustViewHolder, so the returned object must be of that type.
     */
    protected OptionEntrustViewHolder createEntrustViewHolder() {
        return new OptionEntrustViewHolder(getActivity());
    }

    @Override
    public void initView() {
        super.initView();
        // The adapter is given the handler before it is attached, so rows bound later can already
        // route their cancel clicks through it.
        entrustAdapter = new OptionEntrustAdapter(getContext(), handler);

        ((OptionEntrustViewHolder)viewHolder).setAdapter(entrustAdapter);
    }

    /**
     * 当前Fragment显示的是否
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The refresh runs when the page is shown, so the handler is re-registered and the list
        // requested on that transition.
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(this.handler);
            requestId = requestEntrustList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only when the page is visible, matching onHiddenChanged, so a hidden
        // page neither takes over the data manager's handler nor requests data.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(this.handler);
            requestId = requestEntrustList();
        }
    }

    /**
     * Asks for the list with the current pageIndex and subIndex and returns the request number the
     * data manager issues.
     */
    final int requestEntrustList() {
        return PbJYDataManager.getInstance().Request_DRWT(-1, pageIndex, subIndex);
    }

    public void openDefaultAccount() {
        requestId = requestEntrustList();
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // A 6019 reply refreshes the list from the cached entrust data, not from jData; a null
        // cache leaves the old rows shown.
        if (nFunctionID == 6019) {
            JSONObject pbJsonObject = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (pbJsonObject != null) {
                entrustAdapter.setDataList((JSONArray) pbJsonObject.get("data"));
            }
        } else if (funRequestNo == cancelRequestId) {
            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }
        }

        // Checked apart from the chain above, so a 6022 reply may also close the dialog when its
        // funRequestNo matches.
        if (nFunctionID == 6022) {
            cancelAcked = true;
            dismissLoadingDialog();
            // Read before the branch, but used only in the failure toast.
            String message = jData.getAsString("2");
            // A negative reqStatus means the cancel failed; the server text under key "2" is shown
            // instead of the success message.
            if (reqStatus < 0) {
                //撤单失败
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
            }
            //撤单后，刷新列表
            submitTask(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return requestEntrustList();
                }
            });
        }
    }

    /**
     * All three function ids return the same value, 902203.
     */
    @Override
    protected int getFunctionIdPrimary() {
        return 902203;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902203;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902203;
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // For 100011, arg1 is taken as the row index into the cached list; other message codes are
        // ignored here.
        switch (msg.what) {
            case 100011:
                showCancelConfirm(msg.arg1);
                break;
        }
    }

    /**
     * Builds a fresh local dialog on each timeout, separate from the alertDialog field. The text
     * comes from key "2" of jData and falls back to the default when jData is null or has no value
     * under that key.
     */
    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        String strMSG = "发送数据超时";
        if (jData != null)
            strMSG = jData.getAsString("2");
        if (strMSG == null)
            strMSG = "发送数据超时";

        PbAlertDialog alertDialog = new PbAlertDialog(activity);
        alertDialog.build()
                .setTitle("提示")
                .setMessage(strMSG)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    /**
     * Looks up row nIndex of the cached DRWT array; an index at or past the end does nothing. The
     * "Is_XDCDFS_Set_QQ" setting, true by default, decides whether a confirm dialog is shown or
     * the cancel is sent straight away.
     */
    private void showCancelConfirm(int nIndex) {
        final PbTradeLocalRecord rec = new PbTradeLocalRecord();
        JSONObject dwtList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
        JSONArray data = (JSONArray) dwtList.get("data");
        if (nIndex<data.size()) {
            JSONObject obj = (JSONObject) data.get(nIndex);
            if (obj != null) {
                String wtbh = obj.getAsString("65");  //委托编号
                rec.mStockCode = obj.getAsString("63");
                rec.mMarketCode = obj.getAsString("54");

                StringBuffer strTradeMarket = new StringBuffer();
                StringBuffer strTradeCode = new StringBuffer();
                // Fills strTradeCode from the row's market and code. When that comes back empty,
                // the display name falls back to field 64, or "" if that is empty too.
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(rec.mMarketCode, rec.mStockCode, strTradeMarket, strTradeCode);
                String strMc = strTradeCode.toString();
                if (!strMc.isEmpty()) {
                    rec.mStockMC = strMc;
                } else {
                    strMc = obj.getAsString("64");    //合约名称
                    rec.mStockMC = TextUtils.isEmpty(strMc)?"":strMc;
                }

                rec.mWTBH = obj.getAsString("65");    //委托编号
                rec.mWTSHJ = obj.getAsString("160");   //委托时间
                rec.mGDZH = obj.getAsString("52");    //股东号
                rec.mXWH = obj.getAsString("161");    //席位号
                rec.mXDXW = obj.getAsString("162");    //席位号
                rec.mWTZT = obj.getAsString("156");   //委托状态
                rec.mWTZTMC = obj.getAsString("157"); //委托状态名称
                rec.mBiaodiCode = obj.getAsString("121");    //标的代码
                rec.mBiaodiMC = obj.getAsString("122");   //标的代码名称
                rec.mWTPrice = obj.getAsString("129"); //委托价格
                rec.mKZZD = obj.getAsString("44");//控制字段

                // The cancellable quantity is the entrusted amount minus the dealt amount, with
                // null or empty counted as 0; for example, 130 = "10" and 113 = "3" give mWTSL
                // "7".
                String strWtCount = obj.getAsString("130");   //委托数量
                String strDealCount = obj.getAsString("113"); //成交数量
                int nWtCount = strWtCount != null ? (int) PbSTD.StringToValue(strWtCount.length() == 0 ? "0" : strWtCount) : 0;
                int nDealCount = strDealCount != null ? (int) PbSTD.StringToValue(strDealCount.length() == 0 ? "0" : strDealCount) : 0;
                rec.mWTSL = "" + (nWtCount - nDealCount);//可撤单数量

                // A dialog already built is dismissed and reused instead of stacking a second one;
                // reset clears what the previous row left on it.
                if (alertDialog!=null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new PbAlertDialog(getActivity()).build();
                }
                alertDialog.reset();

                boolean is_XDCDFS_Set_QQ = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);

                if (!is_XDCDFS_Set_QQ) {
                    // With confirmation turned off, the cancel is sent at once and its request
                    // number is stored before the loading dialog starts the timeout.
                    cancelRequestId = PbJYDataManager.getInstance().Request_WTCD(-1, pageIndex, subIndex, rec.mWTBH, rec.mWTSHJ, rec.mGDZH, rec.mMarketCode, rec.mStockCode, rec.mXWH, rec.mXDXW, rec.mKZZD);
                    showLoadingDialog();
                } else {
                    // Label and value alternate in the list, giving six pairs in twelve entries
                    // for setEntrustList.
                    ArrayList<String> orderInfo = new ArrayList<>();
                    orderInfo.add("委托编号:");
                    orderInfo.add(rec.mWTBH);
                    orderInfo.add("委托日期:");
                    orderInfo.add(rec.mWTSHJ);
                    orderInfo.add("委托状态:");
                    orderInfo.add(rec.mWTZTMC);
                    orderInfo.add("合约名称:");
                    orderInfo.add(rec.mStockMC);
                    orderInfo.add("委托价格:");
                    orderInfo.add(rec.mWTPrice);
                    orderInfo.add("撤单数量:");
                    orderInfo.add(rec.mWTSL);
                    alertDialog.setTitle("撤单确认")
                            .setEntrustList(orderInfo)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the request from the record captured when the dialog
                                    // was built, so later list refreshes do not change which row
                                    // is cancelled.
                                    cancelRequestId = PbJYDataManager.getInstance().Request_WTCD(-1, pageIndex, subIndex, rec.mWTBH, rec.mWTSHJ, rec.mGDZH, rec.mMarketCode, rec.mStockCode, rec.mXWH, rec.mXDXW, rec.mKZZD);
                                    alertDialog.setDefaultLabels();
                                    showLoadingDialog();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }

            }
        }
    }

    /**
     * Calling dismissLoadingDialog first cancels any earlier timer and closes any earlier dialog,
     * so only one wait is tracked at a time. The wait lasts getWtTimeout() seconds, and the check
     * runs 500 ms after that; for example, a timeout of 30 means the error check comes about 30.5
     * s after sending.
     */
    protected void showLoadingDialog() {
        dismissLoadingDialog();
        cancelAcked = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // A cancelled java.util.Timer cannot schedule new tasks, so a new Timer is created every
        // time.
        timeoutTimer = null;
        timeoutTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the dialog work is passed to
                // postToHandlerDelayed rather than done here.
                PbQQTradeWTFragment.this.postToHandlerDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the work once the activity is gone or finishing, since the dialog
                        // and handler belong to it.
                        if (PbQQTradeWTFragment.this.getActivity() != null && !PbQQTradeWTFragment.this.getActivity().isFinishing()
                                && !PbQQTradeWTFragment.this.getActivity().isDestroyed()) {
                            PbQQTradeWTFragment.this.dismissLoadingDialog();
                            // A 6022 reply that arrived in time has already set cancelAcked and
                            // cancelled the timer; this path reports -2000 with the current trade
                            // data's cid only when no such reply came.
                            if (!cancelAcked) {
                                ((PbHandler) handler).sendTradeConnectError(-2000, pageIndex, subIndex, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }
                }, 500L);
            }
        };
        timeoutTimer.schedule(task, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * The timer is cancelled even when no dialog is showing. The dialog reference is dropped only
     * when it was showing, so a built dialog that is not showing stays for reuse.
     */
    protected void dismissLoadingDialog() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Posts a message with what 2001 to this fragment's handler; the Bundle carries an empty
     * "data" string plus the four given ints under "err", "owner", "recver" and "reservId".
     */
    public void postErrorMessage(int err, int owner, int recver, int reservId) {
        Message msg = handler.obtainMessage();
        msg.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", err);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", reservId);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
