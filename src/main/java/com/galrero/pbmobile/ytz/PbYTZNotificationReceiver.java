/*
 * Receives XG push text messages and turns each into either an in-app popup or a system
 * notification. onTextMessage stores the message in a static field and passes it to handleMessage.
 * handleMessage parses the custom JSON content, builds a PbNotificationBean, and checks whether
 * the app is in the foreground. If it is, a PbNotificationWrapper is shown. If not, a launch
 * intent carrying type-specific extras is built, wrapped in a PendingIntent with a back stack, and
 * posted under an id taken from PbYTZNotificationQueue. Every other receiver callback is left
 * empty.
 */
package com.galrero.pbmobile.ytz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbYTZNotificationQueue;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationWrapper;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 腾讯推送Receiver
 */

public class PbYTZNotificationReceiver extends XGPushBaseReceiver {
    /**
     * Last received message, shared across calls; the system-notification branch reads its title
     * and content.
     */
    private static XGPushTextMessage currentMessage;

    public static final String NOTICE_CHANNEL =  "YUN_NOTICE";
    public static final String EXTRA_FROM_YUN_NOTICE = "fromYunNotice";
    public static final String EXTRA_FROM_YUN_NOTICE_URL = "fromYunNoticeUrl";

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        // Stored before handling because the notification branch reads title and content from this
        // field, not from the arguments.
        currentMessage = xgPushTextMessage;
        String customContent = currentMessage.getCustomContent();
        String content = currentMessage.getContent();
        handleMessage(context, customContent, currentMessage.getTitle(), content);
    }

    /**
     * Public and static, so it can be called without a receiver; any parse or display failure is
     * caught below and the message is dropped.
     */
    public static void handleMessage(Context context, String customContent, String title, String message) {
        try {
            // A payload that is not a JSON object fails the cast, and a null parse result fails on
            // the next line; both end in the catch block.
            JSONObject jsonObject = (JSONObject) JSONValue.parse(customContent);
            String key = jsonObject.getAsString("k");
            String variable = jsonObject.getAsString("p");
            // The key must split into at least two comma fields, for example "u1,4" gives uid "u1"
            // and type "4"; "u1," gives only one field, because split drops trailing empty
            // strings, so it is ignored.
            if (key != null && key.split(",").length >= 2) {
                String[] keys = key.split(",");
                String uid = keys[0];
                String messageType = keys[1];
                // The numeric type becomes the bean's msgId, which is also used below to check
                // whether the message was already handled.
                int msgId = PbSTD.StringToInt(messageType);
                int promote = PbSTD.StringToInt(jsonObject.getAsString("l"));
                String url = jsonObject.getAsString("url");

                PbNotificationBean notificationBean = new PbNotificationBean(uid, variable, msgId, title, message, promote);
                if(notificationBean.needPopup) {
                    // A popup is used only when the app is in the foreground and the startup
                    // screen is not the current activity; in every other case a system
                    // notification is posted instead.
                    if (PbActivityUtils.isAppInForeground(context) && !(PbActivityStack.getInstance().getCurrentActivity() instanceof PbStartupActivity)) {
                        // Messages whose msgId PbYTZUtils reports as handled are skipped silently,
                        // with no notification posted.
                        if (!PbYTZUtils.isHandled(String.valueOf(notificationBean.msgId))) {
                            PbNotificationWrapper wrapper = new PbNotificationWrapper(context, notificationBean);
                            wrapper.show();
                        }
                    } else {
                        // The text is reformatted from the stored message content, using the type
                        // string, rather than from the message argument.
                        message = PbYTZUtils.formatNotificationContent(currentMessage.getContent(), null, messageType);
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent intent = buildLaunchIntent(context, keys, uid, messageType, notificationBean, promote, url);
                        PendingIntent pendingIntent = buildPendingIntent(context, intent);
                        Notification notification = buildNotification(context, currentMessage.getTitle(), message, pendingIntent);
                        // Assigning the field replaces any flags the builder set, leaving only
                        // lights and auto-cancel.
                        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
                        notification.when = System.currentTimeMillis();
                        PbYTZNotificationQueue daeNotificationQueue = PbYTZNotificationQueue.getInstance();
                        // The id comes from the shared queue for this uid; notifying with an id
                        // that is already shown replaces that notification.
                        int notifyNumber = daeNotificationQueue.putAndGenerateNotificationId(uid);
                        notificationManager.notify(notifyNumber, notification);
                    }
                }
            }

        } catch (Exception e) {
            // Covers the failed casts, null fields and number parsing above; only a generic line
            // is logged.
            PbLog.e("PbYTZNotificationReceiver", "Push data parse error.");
        }
    }

    @NonNull
    private static Intent buildLaunchIntent(Context context, String[] keys, String uid, String messageType, PbNotificationBean notificationBean, int promote, String url) {
        Intent intent;
        // A running process opens the main activity directly; otherwise the startup activity is
        // used so the app initializes first.
        if (PbActivityUtils.isAppProcessRunning(context)) {
            intent = new Intent(context, PbFirstMainActivity.class);
        } else {
            intent = new Intent(context, PbStartupActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("yunMsgType", messageType);
        // 标识由云推送消息唤起
        bundle.putString(EXTRA_FROM_YUN_NOTICE, NOTICE_CHANNEL);
        // Types are compared as decimal strings, so type "4" selects the condition-order branch; a
        // promote value other than the mobile or PC code adds no yunTradeType, but the bean is
        // still attached.
        if (messageType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.TYPE_CONDITION))) { // 条件单
            if (promote == PbYunTradeConst.POSITION_MOBILE) {
                bundle.putString("yunTradeType", PbYunTradeConst.CONDITION_MOBILE_URL);
            } else if (promote == PbYunTradeConst.POSITION_PC) {
                bundle.putString("yunTradeType", PbYunTradeConst.CONDITION_PC_URL);
            }
            bundle.putSerializable("yunTradeBean", PbYTZUtils.toStockRecord(notificationBean));
        } else if (messageType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.TYPE_STOP_PROFIT))) { // 止盈止损
            if (promote == PbYunTradeConst.POSITION_MOBILE) {
                bundle.putString("yunTradeType", PbYunTradeConst.STOP_PROFIT_MOBILE_URL);
            } else if (promote == PbYunTradeConst.POSITION_PC) {
                bundle.putString("yunTradeType", PbYunTradeConst.STOP_PROFIT_PC_URL);
            }
            bundle.putSerializable("yunTradeBean", PbYTZUtils.toStockRecord(notificationBean));
        } else if (messageType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.TYPE_5))) {
            bundle.putSerializable("yunTradeBean", PbYTZUtils.toStockRecord(notificationBean));
        } else {
            if (!TextUtils.isEmpty(url)) {
                bundle.putString(EXTRA_FROM_YUN_NOTICE_URL, url);
            } else {
                // For uid "a1" and type "7" this gives "message/view/detail.html?a1&7"; an empty
                // uid gives just the "?" and drops the type too, since the type sits inside the
                // uid branch.
                url = "message/view/detail.html?" +
                        (TextUtils.isEmpty(uid) ? "" : uid + "&" +
                        (TextUtils.isEmpty(keys[1]) ? "" : messageType));
                bundle.putString("url", url);
            }
        }
        intent.putExtras(bundle);
        return intent;
    }

    private static PendingIntent buildPendingIntent(Context context, Intent intent) {
        // The clock is divided by 16 and truncated to int, so two notifications within the same 16
        // ms share a request code, and FLAG_UPDATE_CURRENT then overwrites the earlier one's
        // extras.
        int requestCode = (int) (System.currentTimeMillis()>> 4);
        Intent homeIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // getActivities puts the package's launch activity beneath the target, so pressing back
        // from the target lands in the app rather than leaving it.
        return PendingIntent.getActivities(context, requestCode, new Intent[] { homeIntent, intent }, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Notification buildNotification(Context context, String title, String message, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The light blinks 800 ms on and 200 ms off, and the notification clears itself when
        // tapped.
        builder.setSmallIcon(R.drawable.pb_icon)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setLights(0xFFFFFF, 800 ,200)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        return builder.build();
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }
}
