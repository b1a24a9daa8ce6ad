/*
 * Lists the pending notices returned by the trade service and lets the user confirm them.
 * onPreCreated registers handler as the page's uiHandler under uiId 820020, gets the trade service
 * from the platform module registry and sends a function-20005 query. Replies arrive in handler as
 * what-1000 messages tagged with functionNO. A 20005 reply fills the list through showNotifyList,
 * and the OK button sends one 20006 request per unconfirmed notice. Each request arms a single
 * 5-second MSG_TIMEOUT that a 20005 or 20006 reply cancels; if it fires, a dialog offers a new
 * query or exit.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * @Description: 测评/权限申请通知页面
 */
public class PbEligibilityNotifyActivity extends PbBaseActivity {

    private static final int TIMEOUT_MS = 5000;
    private static final int MSG_TIMEOUT = 1234;
    private PbTradeRequestService tradeService;
    private JSONArray notifyList;
    private View okButton, emptyView;
    private ListView listView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int functionNo = data.getInt("functionNO");
            switch (msg.what) {
                case 1000:
                    if (functionNo == 20005) {
                        // The timeout is cancelled before parsing, so even a reply without jData
                        // stops the timeout dialog.
                        removeMessages(MSG_TIMEOUT);
                        JSONObject jsonObject = (JSONObject) data.getSerializable("jData");
                        if (jsonObject != null) {
                            JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                            showNotifyList(jsonArray);
                        }
                    }
                    // A confirmation reply only cancels the timeout and does not reload the list;
                    // when several confirmations are sent, the first reply already clears the one
                    // shared timeout.
                    if (functionNo == 20006) {
                        removeMessages(MSG_TIMEOUT);
                    }
                    break;

                case MSG_TIMEOUT:
                    showQueryTimeoutDialog();
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_eligibility__activity_notify);
        new PbSystemBarEngine(this).applySystemBarTint();
        uiId = 820020;
        uiHandler = handler;
        if (tradeService == null) {
            PbModuleObject moduleObject = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
            tradeService = (PbTradeRequestService) moduleObject.mModuleObj;
        }
        // The views that showNotifyList uses are looked up in updatePageName, after this request
        // goes out, so the reply must be handled after onPreCreated finishes.
        requestRiskNotification();
        updatePageName();
    }

    private void updatePageName() {
        findViewById(R.id.pb_title_back).setOnClickListener(v -> finish());
        listView = findViewById(R.id.pb_notify_lv);
        okButton = findViewById(R.id.pb_notify_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRiskNotificationVertify();
            }
        });
    }

    /**
     * 请求查询风险评测｜权限申请通知
     */
    public void requestRiskNotification() {
        tradeService.WTRequest(uiId, uiId, PbJYDataManager.getInstance().getCurrentCid(), 20005, "");
        // Removing the old message first keeps at most one timeout pending, so a retry from the
        // timeout dialog starts a fresh 5-second window.
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
    }

    /**
     * 确认风险评测｜权限申请通知
     */
    public void requestRiskNotificationVertify() {
        if (notifyList != null && notifyList.size() > 0) {
            for (int i = 0; i < notifyList.size(); i++) {
                JSONObject itemData = (JSONObject) notifyList.get(i);
                if (itemData != null) {
                    String matge = itemData.getAsString("241");
                    // Notices whose "241" value is "1" are skipped. For the others, the payload
                    // copies "232", "233" and "905" and sends "243" under key "90". Example: an
                    // item with 232 "A7" and 241 "0" produces one 20006 request and the toast
                    // 通知:A7 已发送确认请求.
                    if (!"1".equals(matge)) {
                        JSONObject jsonObject = new JSONObject();
                        String msgId = itemData.getAsString("232");
                        jsonObject.put("232", msgId);
                        jsonObject.put("233", itemData.getAsString("233"));
                        jsonObject.put("905", itemData.getAsString("905"));
                        jsonObject.put("90", itemData.getAsString("243"));

                        tradeService.WTRequest(uiId, uiId, PbJYDataManager.getInstance().getCurrentCid(),
                                20006,
                                jsonObject.toJSONString());
                        Toast.makeText(this, String.format("通知:%s 已发送确认请求", msgId), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // The timeout is armed even when the loop sent nothing, so with no unconfirmed notices the
        // timeout dialog appears after 5 seconds unless a reply arrives first.
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
    }

    private void showNotifyList(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.size() > 0) {
            // notifyList is replaced only by a non-empty reply; an empty or null reply shows the
            // no-result view and hides the OK button, but keeps the previous list.
            notifyList = jsonArray;
            findViewById(R.id.pb_tv_no_result).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            listView.setAdapter(new PbEligibilityNotifyAdapter(jsonArray));
        } else {
            findViewById(R.id.pb_tv_no_result).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }
    }

    private void showQueryTimeoutDialog() {
        // The dialog is built on whatever activity PbActivityStack reports as current and cannot
        // be cancelled by back or an outside touch, so the user must pick retry or exit.
        new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build().setMessage("查询超时").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("重新查询", view -> requestRiskNotification())
                .setNegativeButton("退出", view -> finish())
                .show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the timeout keeps its dialog from appearing after the page stops; nothing
        // re-arms it when the page returns.
        handler.removeMessages(MSG_TIMEOUT);
    }
}
