/*
 * Turns the notifications carried in its intent into notification dialogs. For each intent it
 * drops IDs already handled, marks the rest handled and shows one dialog whose buttons depend on
 * the message type of the single bean. All dialogs share the activity's own queue, and that queue
 * finishes the activity once its last dialog is removed. For single messages that are not of type
 * 4, 5 or 6, it requests the message detail, and DialogUpdateHandler writes the reply into the
 * matching dialog that is showing. onNewIntent runs the same path, so every new intent can add
 * another dialog.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;

public class PbYTZDialogManagementActivity extends PbBaseActivity {

    private PbYunTZRequestService requestService;
    private PbYTZDialogQueue dialogQueue;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        DialogUpdateHandler uiHandler = new DialogUpdateHandler(this);
        this.requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
        // The base activity receives the handler and the id 808000; getMsgInfo below is called
        // with 808000 as its first two arguments.
        this.uiHandler = uiHandler;
        this.uiId = 808000;
        // A private queue, not the shared singleton; it must be set before updatePageName, which
        // reads it when the filtered map is empty and passes it to each dialog.
        this.dialogQueue = PbYTZDialogQueue.getInstance(false);
        updatePageName();
    }

    private void updatePageName() {
        LinkedHashMap<Long, PbNotificationBean> notifications = PbYTZUtils.getNotificationsFromIntent(getIntent());
        // An intent with no notifications closes the activity straight away.
        if(notifications == null || notifications.size() < 1) {
            finish();
            return;
        }
        // 只保留未收到过的通知
        Iterator<Map.Entry<Long, PbNotificationBean>> iterator = notifications.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Long, PbNotificationBean> next = iterator.next();
            String id = String.valueOf(next.getKey());
            if(PbYTZUtils.isHandled(id)) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // loop walks the map.
                iterator.remove();
            }
        }
        // The filter may remove every entry; returning here avoids showing an empty dialog, and the
        // activity finishes only when no dialog remains in its queue.
        if(notifications == null || notifications.size() < 1) {
            if (dialogQueue.getDialogs().isEmpty()) {
                finish();
            }
            return;
        }
        // The dialog is built from the filtered map, so it shows only notifications not handled
        // before.
        PbNotificationDialog dialog = new PbNotificationDialog(this, notifications);
        dialog.setQueue(dialogQueue);
        // 将消息id加入处理中的集合 避免重复处理
        iterator = notifications.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Long, PbNotificationBean> next = iterator.next();
            String id = String.valueOf(next.getKey());
            // Every ID shown here is marked handled, so a later intent that repeats it is filtered
            // out; for example IDs {1,2} followed by {2,3} give a second dialog showing only 3.
            PbYTZUtils.markHandled(id);
        }

        // Several notifications get one close button and return early, so they are not marked read
        // and no detail is requested.
        if (notifications.size() > 1) {
            dialog.configureButtons(false, true)
                    .setOnButtonClickedListener(new PbDialogViewHolder.OnButtonClickedListener() {

                        @Override
                        public void onPositiveClicked(View v, PbNotificationDialog self) {
                            self.dismissDialog();
                        }

                        @Override
                        public void onLeftClicked(View v, PbNotificationDialog self) {
                            self.dismissDialog();
                        }
                    });
            dialog.show();
            return;
        }

        String id = PbYTZUtils.getSingleId(notifications);

        // The map holds exactly one entry at this point, so index 0 is the only bean.
        PbNotificationBean bean = PbYTZUtils.getBeanAt(notifications, 0);
        final int msgType = bean.msgTypeInt;
        final int platform  = bean.platform;
        switch (msgType) {
            // Type 5 shows two buttons: "查看" on the left opens the stock page through
            // onPositiveClicked, and "下单" opens the quick trade dialog for page 802301 through
            // onLeftClicked.
            case 5: {
                dialog
                    .configureButtons(true, true)
                    .configureButtonsWithText(true, "查看", true, "下单")
                    .setOnButtonClickedListener(new PbDialogViewHolder.OnButtonClickedListener() {
                        @Override
                        public void onPositiveClicked(View v, PbNotificationDialog self) {
                            PbStockRecord stockRecord = PbYTZUtils.toStockRecord(bean);
                            PbYTZUtils.openStockPage(PbYTZDialogManagementActivity.this, stockRecord);
                            self.dismissDialog();
                        }

                        @Override
                        public void onLeftClicked(View v, PbNotificationDialog self) {
                            PbStockRecord record = PbYTZUtils.toStockRecord(bean);
                            PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, record, 802301);
                            self.dismissDialog();
                        }
                    });
                break;
            }
            case 4: case 6: {
                String status = bean.msgStatus;

                // For types 4 and 6, any status other than "27", "28" or "29" gets a single
                // confirm button that only closes the dialog.
                if(!"27".equals(status) && !"28".equals(status) && !"29".equals(status)) {
                    dialog
                            .configureButtons(false, true)
                            .configureButtonsWithText(false, "", true, "确认")
                            .setOnButtonClickedListener(new PbDialogViewHolder.OnButtonClickedListener() {
                                @Override
                                public void onPositiveClicked(View v, PbNotificationDialog self) {
                                    self.dismissDialog();
                                }

                                @Override
                                public void onLeftClicked(View v, PbNotificationDialog self) {
                                    self.dismissDialog();
                                }
                            });
                    break;
                }

                if(dialog.isShowing()) {
                    dialog.refresh();
                    return;
                }

                // For statuses "27", "28" and "29", "去处理" opens the list page that matches the
                // type and platform, and "取消" only closes.
                dialog
                        .configureButtons(true, true)
                        .configureButtonsWithText(true, "取消", true, "去处理")
                        .setOnButtonClickedListener(new PbDialogViewHolder.OnButtonClickedListener() {
                            @Override
                            public void onPositiveClicked(View v, PbNotificationDialog self) {
                                self.dismissDialog();
                            }

                            @Override
                            public void onLeftClicked(View v, PbNotificationDialog self) {
                                if (msgType == 4) {
                                    // Platform 1 chooses the mobile list and any other platform
                                    // chooses the PC list; for example type 6 on platform 2 opens
                                    // stopProfit/index.html#/pcList/2.
                                    String url = platform == 1 ? "condition/index.html#/mobileList/1" : "condition/index.html#/pcList/2";
                                    PbYTZUtils.openConditionForType(PbYTZDialogManagementActivity.this, url, "8");
                                } else {
                                    String url = platform == 1 ? "stopProfit/index.html#/mobileList/1" : "stopProfit/index.html#/pcList/2";
                                    PbYTZUtils.openStopProfitForType(PbYTZDialogManagementActivity.this, url, "8");
                                }
                                self.dismissDialog();
                            }
                        });
                break;
            }
            // Types 2 and 3 get the same single "确定" button as the default branch.
            case 2: case 3: {
                dialog
                    .configureButtons(false, true)
                    .configureButtonsWithText(false, "", true, "确定")
                    .setOnButtonClickedListener(new PbDialogViewHolder.OnButtonClickedListener() {

                        @Override
                        public void onPositiveClicked(View v, PbNotificationDialog self) {
                            self.dismissDialog();
                        }

                        @Override
                        public void onLeftClicked(View v, PbNotificationDialog self) {
                            self.dismissDialog();
                        }
                    });
                break;
            }
            default: {
                dialog
                        .configureButtons(false, true)
                        .configureButtonsWithText(false, "", true, "确定")
                        .setOnButtonClickedListener(new PbDialogViewHolder.OnButtonClickedListener() {
                            @Override
                            public void onPositiveClicked(View v, PbNotificationDialog self) {
                                self.dismissDialog();
                            }

                            @Override
                            public void onLeftClicked(View v, PbNotificationDialog self) {
                                self.dismissDialog();
                            }
                        });
            }
        }

        // Shown only after the listener is attached, so both buttons are wired before the user can
        // press them.
        dialog.show();


        // 标记为已读
        PbYTZUtils.markReadAndDismiss(requestService, this, PbSTD.LongtoString(bean.msgId), true);

        // 非触发信息类型时 查询下详情 触发信息直接显示就好
        if (msgType != 6 && msgType != 4 && msgType != 5) {
            // A negative result means the request failed to go out and shows a toast; a reply
            // arrives through DialogUpdateHandler as message 1000.
            int res = PbYTZUtils.getMsgInfo(808000, 808000, id, requestService);
            if(res < 0) {
                Toast.makeText(this, "查询消息详情失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent is needed because updatePageName reads getIntent().
        setIntent(intent);
        updatePageName();
    }

    /**
     * Applies message-detail replies (what 1000) to the dialogs that are currently showing.
     */
    private static class DialogUpdateHandler extends Handler {
        private final PbYTZDialogManagementActivity activity;

        DialogUpdateHandler(PbYTZDialogManagementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            JSONObject jdata = (JSONObject) bundle.getSerializable("jData");
            // Messages without a jData payload are ignored.
            if (jdata == null)
                return;

            int funcNo = bundle.getInt("functionNO");
            switch (msg.what) {
                // 处理消息详情的返回
                case 1000: {
                    Number number = jdata.getAsNumber("0");
                    // The reply's field "0" holds its function number; if it is missing, the value
                    // -1 is used, which matches only a functionNO of -1.
                    int _functionNo = number == null ? -1 : number.intValue();
                    if (funcNo == _functionNo) {
                        String msgId = jdata.getAsString("2");
                        String msgContent = jdata.getAsString("5");
                        // The same lock guards enqueue and remove, so the dialog list cannot
                        // change while this loop walks it.
                        synchronized (PbYTZUtils.lock) {
                            List<PbNotificationDialog> dialogs = activity.dialogQueue == null ? PbYTZDialogQueue.getInstance(true).getDialogs() : activity.dialogQueue.getDialogs();

                            for (PbNotificationDialog dialog : dialogs) {
                                // 如果该窗口对应的消息ID与响应结果中的一致 则刷新
                                if (dialog != null &&
                                        !TextUtils.isEmpty(dialog.beanId) &&
                                        dialog.beanId.equalsIgnoreCase(msgId) &&
                                        dialog.isShowing()) {
                                    // The notification map is keyed by the numeric msgId, so the
                                    // string ID is parsed back to a long before the lookup; the
                                    // new content is written into the bean and then redrawn.
                                    PbNotificationBean bean = dialog.getNotifications().get(PbSTD.StringToLong(msgId));
                                    if (bean != null) {
                                        bean.content = msgContent;
                                        dialog.refresh();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
