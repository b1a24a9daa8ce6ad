/*
 * Shows a trade settlement text and lets the user close it. On creation it shows a loading dialog,
 * sends request 6072 through the trade module, and starts a 10 s timer. The handler accepts only
 * the response whose request number matches `requestNo`. That response stops the timer and loading
 * dialog, then concatenates field "360" of every data row into the text view and enables the
 * confirm button. An error code, empty data or the timeout shows a dialog whose button finishes
 * the activity; the confirm button and the back key also finish it.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeJSDActivity extends PbBaseActivity implements View.OnClickListener
{
    /**
     * Message code the timeout timer sends to `handler`.
     */
    private final static int O = -1; // 超时

    private TextView titleView; // 标题
    private Button confirmButton; // 确定
    /**
     * Returned by `WTRequest` and compared with each response's requestNO; it stays 0 if no
     * request was sent.
     */
    private int requestNo; // 请求编号
    private PbModuleObject moduleObject; // JY Module
    private Dialog loadingDialog; // 加载等待
    private Timer timeoutTimer; // 超时刷新
    private boolean isRequesting; // 标识当前处于正在请求中
    TextView contentText;

    PbAlertDialog alertDialog;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        this.setContentView(R.layout.pb_jyjsd_activity);
        // The keyboard starts hidden and the window resizes when the keyboard is shown.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 系统状态栏
        new PbSystemBarEngine(this).applySystemBarTint();

        // Views are bound before the request is sent, because the response handler writes to
        // `contentText` and `confirmButton`.
        initViews();
        initData();
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("交易结算单");

        confirmButton = (Button) findViewById(R.id.btn_jyjsd);
        confirmButton.setOnClickListener(this);
        // Disabled until settlement content has been displayed.
        confirmButton.setEnabled(false);

        contentText = (TextView) findViewById(R.id.tv_txt);
    }

    private void initData()
    {
        // `uiId` serves as both ids passed to `WTRequest`.
        uiId = 802312;
        uiHandler = handler;
        isRequesting = false;
        // Shows the loading dialog, which stays up until a response or the timeout.
        updatePageName();
        queryTradeSettlement();
    }

    /**
     * Initialised as a field, so it exists before `onPreCreated` assigns it to `uiHandler`.
     */
    PbHandler handler = new PbHandler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            if (bundle == null)
            {
                return;
            }

            // Messages that the base class's `preHandleMessage` rejects are dropped before any
            // field is read.
            if (!preHandleMessage(msg))
            {
                return;
            }

            int functionNO = bundle.getInt("functionNO");
            int requestNO = bundle.getInt("requestNO");
            JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");

            switch (msg.what)
            {
                case 1000:
                    // Responses to other requests are ignored and leave the timer running.
                    if (PbTradeJSDActivity.this.requestNo == requestNO)
                    {
                        if (functionNO == 6072)
                        {
                            // Field "1" carries the result code as a string; for example, "-3" is
                            // negative and so shows the text from "2", or a default message when
                            // that is empty.
                            String iError = (String) jData.get("1");

                            // The timer and loading dialog are stopped before branching, so both
                            // the error path and the success path end the wait.
                            cancelTimeout();
                            dismissLoading();

                            if (iError != null && PbSTD.StringToInt(iError) < 0)
                            {
                                String sError = (String) jData.get("2");

                                if (sError == null || sError.isEmpty())
                                {
                                    sError = "加载失败，请稍后查询！";
                                }

                                showErrorDialog(sError);
                                return;
                            }

                            // Each element of "data" is treated as a JSON object, and the "360"
                            // values are joined with no separator.
                            JSONArray array = (JSONArray) jData.get("data");

                            // A missing or empty "data" array counts as a load failure.
                            if (array != null && array.size() > 0)
                            {
                                StringBuilder builder = new StringBuilder();
                                for (JSONObject json : (Iterable<JSONObject>) (Iterable) array)
                                {
                                    String str = json.getAsString("360");
                                    builder.append(str);
                                }

                                contentText.setText(builder.toString());
                                confirmButton.setEnabled(true);
                            }
                            else
                            {
                                showErrorDialog("加载失败，请稍后查询！");
                            }
                        }
                    }
                    break;

                case O:
                {
                    // On timeout, only the loading dialog and an error are shown; a response that
                    // arrives later still matches `requestNo`.
                    dismissLoading();
                    showErrorDialog("加载失败，请稍后查询！");
                    break;
                }
            }
        }
    };

    public void showErrorDialog(String msg)
    {
        // A single dialog is reused: an existing one is dismissed and reset, then rebuilt with the
        // new message. Its only button finishes the activity.
        if (alertDialog != null)
        {
            alertDialog.dismiss();
        }
        else
        {
            alertDialog = new PbAlertDialog(this).build();
        }

        alertDialog.reset();
        alertDialog.setTitle("提示").setMessage(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timer and removing queued messages keeps a late timeout from opening a
        // dialog after destroy.
        cancelTimeout();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 查询交易结算信息
     */
    private void queryTradeSettlement()
    {
        // The timer starts before the request, so it covers the case where no request can be sent.
        startTimeout();

        int cid = PbJYDataManager.getInstance().getCurrentCid();

        moduleObject = new PbModuleObject();
        // `queryModule` fills `moduleObject.mModuleObj`, which is cast to the request service.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        PbTradeRequestService requestService = (PbTradeRequestService) moduleObject.mModuleObj;

        JSONObject strJson = new JSONObject();
        // Fields 171 and 172 both get the last trade date with dashes removed (a value such as
        // yyyy-MM-dd becomes yyyyMMdd), or an empty string when there is no trade data.
        strJson.put("229", "1");
        String sQryDate = "";
        String eQryDate = "";
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            if (tradeData.last_trade_date != null && !tradeData.last_trade_date.isEmpty()){
                sQryDate = tradeData.last_trade_date.replaceAll("-", "");
                eQryDate = tradeData.last_trade_date.replaceAll("-", "");
            }
        }
        strJson.put("171", sQryDate);
        strJson.put("172", eQryDate);

        // With no service, no request is sent and the timeout error appears after 10 s.
        if (requestService != null) {
            requestNo = requestService.WTRequest(uiId, uiId, cid, 6072, strJson.toJSONString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_jyjsd)
        {
            finish();
        }
    }

    private void startTimeout()
    {
        // Any earlier timer is cancelled first, so only one timeout can be pending.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer's thread; the timer cancels itself and hands the timeout to
                // `handler`'s thread as message `O`.
                timeoutTimer.cancel();
                Message message = new Message();
                message.what = O;
                handler.sendMessage(message);
            }
        }, 10 * 1000);
    }

    private void cancelTimeout()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
    }

    protected void updatePageName()
    {
        if (this != null)
        {
            // A dialog that is showing is dropped and rebuilt; one that exists but is hidden is
            // reused.
            dismissLoading();
            if (loadingDialog == null)
            {
                loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
                loadingDialog.setContentView(R.layout.pb_list_loading);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        }
    }

    protected void dismissLoading()
    {
        // After closing, the dialog reference is nulled, so the next `updatePageName` creates a
        // new one.
        if (this != null && loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
