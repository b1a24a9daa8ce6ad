/*
 * Static helpers for the cloud push-notification feature, with no instance state. Incoming message
 * JSON is parsed into PbNotificationBean objects, which are shown as popups or converted into
 * stock records. Notification text is built from comma-separated fields. Condition, stop-profit
 * and alert pages are opened in a web view, usually after checking the bound trade account for the
 * market type. The only mutable shared state is the static handledIds map: ids recorded by
 * markHandled stop showNotification from popping up the same message again.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.impl.PbYTZNotificationQueue;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbYTZUtils {
    public static final Object lock = new Object();
    /**
     * Private so the class is never instantiated; every member is used statically.
     */
    private PbYTZUtils() {
    }

    /**
     * Returns the value at zero-based position i in the map's iteration order, so with a
     * LinkedHashMap this is insertion order. A position at or past the end drops out of the loop
     * and returns null, as does -1, a null map or an empty map.
     */
    public static PbNotificationBean getBeanAt(Map<Long, PbNotificationBean> map, int i) {
        if (i == -1 || map == null || map.isEmpty() || i - 1 > map.size()) {
            return null;
        }
        int count = 0;
        for (Map.Entry<Long, PbNotificationBean> en : map.entrySet()) {
            if (count++ == i) {
                return en.getValue();
            }
        }
        return null;
    }

    /**
     * Reads the number after the first comma of the "k" field. For example, {"k":"12,3"} gives 3.
     * Any failure returns -1: unparsable JSON, a missing key, no comma or a non-numeric part.
     */
    public static int parseIndex(String msgBody) {
        if (TextUtils.isEmpty(msgBody)) return -1;
        int index = -1;
        try {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(msgBody);
            String key = jsonObject.getAsString("k").split(",")[1];
            index = Integer.parseInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Returns the "p" string of the message, or null if parsing throws.
     */
    public static String parsePayload(String msgBody) {
        String payload = null;
        try {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(msgBody);
            payload = jsonObject.getAsString("p");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Counterpart of parseIndex: converts the part of "k" before the first comma with
     * PbSTD.StringToLong, so {"k":"12,3"} gives 12. Returns -1 if parsing throws.
     */
    public static long parseRecordId(String msgBody) {
        long recordId = -1;
        try {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(msgBody);
            recordId = PbSTD.StringToLong(jsonObject.getAsString("k").split(",")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordId;
    }

    /**
     * Expects the message JSON as a JSONObject under the "jData" key of the bundle. A popup is
     * shown only when three things hold: parseNotificationBean accepted the type, the bean asks
     * for a popup, and its msgId has not been recorded with markHandled.
     */
    public static void showNotification(Context context, Bundle bundle) {
        JSONObject jsonObject = (JSONObject) bundle.get("jData");
        if (jsonObject != null) {
            PbNotificationBean bean = parseNotificationBean(jsonObject);
            if (bean != null && bean.needPopup) {
                if (!isHandled(String.valueOf(bean.msgId))) {
                    PbNotificationWrapper nw = new PbNotificationWrapper(context, bean);
                    nw.show();
                }
            }
        }
    }

    /**
     * Builds a map keyed by msgId, in the order of the parcelable list. A msgId of 0 is stored
     * under -1. A later bean with the same id replaces the earlier value, but the key keeps its
     * first position.
     */
    public static LinkedHashMap<Long, PbNotificationBean> getNotificationsFromIntent(Intent intent) {
        if (intent == null) return null;
        ArrayList<PbNotificationBean> beans = intent.getParcelableArrayListExtra("pb_notification_custom_style");
        LinkedHashMap<Long, PbNotificationBean> map = new LinkedHashMap<>();
        for (int i = 0; i < beans.size(); i++) {
            PbNotificationBean bean = beans.get(i);
            // Several beans with msgId 0 all collapse into the single -1 entry.
            map.put(bean.msgId == 0 ? -1 : bean.msgId, bean);
        }
        return map;
    }

    /**
     * Converts a notification into a PbStockRecord whose quote and outer fields share the same
     * market and contract.
     */
    public static PbStockRecord toStockRecord(PbNotificationBean bean) {
        PbStockRecord record = new PbStockRecord();
        record.HQRecord = new PbHQRecord();
        short marketId = (short) PbSTD.StringToInt(bean.marketCode);
        String code = bean.contractCode;
        // Types 4 and 6 carry trade-side market and code. These are mapped to quote-side values:
        // the return value is the market and buf1 receives the code. Other types use marketCode
        // parsed as a number directly.
        if (bean.msgTypeInt == 4
                || bean.msgTypeInt == 6
                ) {
            StringBuffer buf1 = new StringBuffer();
            StringBuffer buf2 = new StringBuffer();
            marketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(bean.marketCode, bean.contractCode, buf1, buf2);
            code = buf1.toString();
        }
        record.HQRecord.MarketID = marketId;
        record.MarketID = marketId;
        record.HQRecord.ContractID = code;
        record.ContractID = code;

        // Group flag and contract name come from the market's name table. If there is no table,
        // they keep the defaults of a freshly built PbNameTableItem.
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(record.MarketID);
        PbNameTableItem item = new PbNameTableItem();
        if (nameTable != null) {
            nameTable.getItemData(item, record.MarketID, record.ContractID);
        }

        record.GroupFlag = item.GroupFlag;
        record.ContractName = item.ContractName;
        return record;
    }

    /**
     * Builds display text from the comma-separated values in text. If anything throws, such as too
     * few fields, the original content is returned unchanged, because content is only reassigned
     * after the new text is fully built.
     */
    public static String formatNotificationContent(String content, String text, String type) {
        try {
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(text)) {
                String placeHolderPattern = "\\{\\d+\\}";
                String[] texts = text.split(",");
                // For type "4", the template is ignored and a fixed four-line layout is built from
                // fields 3, 6, 5 and 2 of text, counting from 0. At least seven fields are needed,
                // or indexing throws and the original content comes back.
                if (type.equalsIgnoreCase(String.valueOf(4))) {
                    String openCloseMark = texts[2];
                    String contractName = texts[3];
                    String price = texts[5];
                    String amount = texts[6];
                    StringBuilder builder = new StringBuilder();
                    String prefix = "\t";
                    builder.append(prefix + "合约名称：").append(prefix + prefix + prefix + prefix).append(contractName).append("\r\n")
                            .append(prefix + "委托数量：").append(prefix + prefix + prefix + prefix).append(amount).append("\r\n")
                            .append(prefix + "委托价格：").append(prefix + prefix + prefix + prefix).append(price).append("\r\n")
                            .append(prefix + "开平方向：").append(prefix + prefix + prefix + prefix).append(openCloseMark);
                    content = builder.toString();
                } else {
                    // Otherwise each {n} placeholder in content is replaced by field n of text.
                    // Example: content "Buy {0} at {1}" with text "IF,3500" splits into pieces
                    // "Buy " and " at ", finds indexes 0 and 1, and gives "Buy IF at 3500".
                    LinkedList<Integer> indexes = new LinkedList<>();
                    // String.split drops trailing empty strings, so a template ending in a
                    // placeholder yields no trailing piece. A template starting with one yields an
                    // empty first piece, which still pairs with index 0.
                    String[] pairs = content.split(placeHolderPattern);
                    Matcher matcher = Pattern.compile(placeHolderPattern).matcher(content);
                    while (matcher.find()) {
                        String group = matcher.group();
                        int index = parsePlaceholderIndex(group);
                        indexes.add(index);
                    }
                    String result = "";
                    int length = texts.length;
                    for (int i = 0; i < pairs.length; i++) {
                        // A piece with no following placeholder, such as trailing text after the
                        // last placeholder, is kept with nothing appended.
                        int index = i < indexes.size() ? indexes.get(i) : -1;
                        // An index beyond the available fields, or -1 from a malformed
                        // placeholder, inserts an empty string instead of throwing.
                        String replace = index > length - 1 || index == -1 ? "" : texts[index];
                        result += pairs[i].concat(replace);
                    }
                    content = result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Accepts only a whole "{digits}" token and converts the single character at position 1, so
     * "{3}" gives 3. Anything else gives -1.
     */
    public static int parsePlaceholderIndex(String str) {
        if (!str.matches("\\{\\d+\\}")) return -1;
        return Integer.parseInt(String.valueOf(str.charAt(1)));
    }

    /**
     * Returns null when the map holds more than one notification and "" when it is empty. With
     * exactly one entry it returns that key as text, which is "-1" for a bean whose msgId was 0.
     */
    public static String getSingleId(LinkedHashMap<Long, PbNotificationBean> notifications) {
        String id = null;
        if (notifications.size() > 1) {
            id = null;
        } else {
            id = "";
            for (Map.Entry<Long, PbNotificationBean> en : notifications.entrySet()) {
                id = String.valueOf(en.getKey());
            }
        }
        return id;
    }

    /**
     * Two-pass read. The first call, with a 3000-byte buffer, reports the size. A positive size
     * causes a second call into a buffer of exactly size + 1 bytes. When the size is not positive,
     * the first buffer is converted as it stands.
     */
    public static String readProfileMsg(String msgId, PbYunTZRequestService engine) {
        byte[] pData = new byte[3000];
        int size = engine.GetProFileMsg(pData, pData.length, msgId);
        if (size > 0) {
            pData = new byte[size + 1];
            engine.GetProFileMsg(pData, pData.length, msgId);
        }
        return PbH5Utils.getValidStr(pData);
    }

    /**
     * Thin pass-through to the engine; the result and any output go through the engine call
     * unchanged.
     */
    public static int getMsgInfo(int msgId, int infoType, String pData, PbYunTZRequestService engine) {
        return engine.GetMsgInfoById(msgId, infoType, pData);
    }

    /**
     * Opens the trade login screen preset to the given login type. Without a current activity on
     * PbActivityStack, nothing happens.
     */
    private static void startTradeLogin(String loginType) {
        Intent intent = new Intent();
        Activity currentActivity = PbActivityStack.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            intent.putExtra("USE_LOGINTYPE", true);
            intent.putExtra("LOGINTYPE", loginType);
            intent.setClass(currentActivity, PbTradeLoginActivity.class);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Routes by exact command string. Unknown commands are ignored, and a null exeCmd throws,
     * because switching on a null String does. Market and code are only used by the set and edit
     * commands.
     */
    public static void openConditionPage(Context context, boolean useWtOrHq, int market, String code, String exeCmd, int type) {
        switch (exeCmd) {
            case "condition/index.html#/setCon/3?":
                openSetCondition(context, useWtOrHq, market, code);
                break;
            case "condition/index.html#/editCon/4?":
                openEditCondition(context, useWtOrHq, market, code);
                break;
            case "condition/index.html#/pcList/2":
            case "condition/index.html#/mobileList/1":
                openConditionList(context, exeCmd);
                break;
            default:
                break;
        }
    }

    /**
     * 打开条件预警页面
     *
     * @param exeCmd 条件预警执行命令
     */
    public static void openConditionByRecord(Context context, String exeCmd, PbStockRecord record) {
        String type = PbDataTools.getSpecialCode(record.MarketID, record.GroupFlag);
        if (TextUtils.isEmpty(type)) type = "8";
        int accountState = getBindAccountState(type);
        if (accountState == 0) {
            openConditionList(context, exeCmd);
        } else {
            showTradeError(accountState);
        }
    }

    /**
     * Same account gate as openConditionByRecord, but the caller supplies the login type directly.
     */
    public static void openConditionForType(Context context, String exeCmd, String loginType) {
        int accountState = getBindAccountState(loginType);
        if (accountState == 0) {
            openConditionList(context, exeCmd);
        } else {
            showTradeError(accountState);
        }
    }

    /**
     * Stop-profit version of openConditionByRecord, with the same "8" default and the same state-0
     * gate.
     */
    public static void openStopProfitByRecord(Context context, String exeCmd, PbStockRecord record) {
        String type = PbDataTools.getSpecialCode(record.MarketID, record.GroupFlag);
        if (TextUtils.isEmpty(type)) type = "8";
        int accountState = getBindAccountState(type);
        if (accountState == 0) {
            openStopProfitList(context, exeCmd);
        } else {
            showTradeError(accountState);
        }
    }

    /**
     * Dispatches stop-profit commands by exact string. "slmodify" uses only plantId, and "slAdd"
     * uses market, code, direction and today flag. Other commands are ignored.
     */
    public static void openStopProfitPage(Context context, boolean useWtOrHq, String wt_market, String wt_code, String exeCmd, String direction, String todayFlag, String plantId) {
        switch (exeCmd) {
            case "stopProfit/index.html#/pcList/2":
            case "stopProfit/index.html#/mobileList/1":
                openStopProfitList(context, exeCmd);
                break;
            case "stopProfit/index.html#/slmodify?":
                openStopProfitModify(context, plantId);
                break;
            case "stopProfit/index.html#/slAdd?":
                openAddStopProfit(context, useWtOrHq, wt_market, wt_code, direction, todayFlag);
                break;
            default:
                break;
        }
    }

    /**
     * Caller-supplied login type, same state-0 gate as the record-based variant.
     */
    public static void openStopProfitForType(Context context, String exeCmd, String loginType) {
        int accountState = getBindAccountState(loginType);
        if (accountState == 0) {
            openStopProfitList(context, exeCmd);
        } else {
            showTradeError(accountState);
        }
    }

    /**
     * Maps an account state to a hint: -1 with a missing cloud token, -2, and -3 have their own
     * messages, and every other value, including -1 with a token present, gets the generic
     * unsupported message. No dialog appears without a current activity.
     */
    public static void showTradeError(int accountState) {
        String hint = "";
        if (accountState == -1) {
            if (PbRegisterManager.getInstance().isCloudTokenMissing()) {
                hint = "认证未登录";
            } else {
                hint = "不支持此功能";
            }
        } else if (accountState == -4) {
            hint = "不支持此功能";
        } else if (accountState == -3) {
            hint = "云交易未绑定";
        } else if (accountState == -2) {
            hint = "交易未登录";
        } else {
            hint = "不支持此功能";
        }
        if (PbActivityStack.getInstance().getCurrentActivity() != null) {
            // With a missing token, the dialog gets a second button that opens the registration
            // page. Otherwise it shows a single confirm button that only closes it.
            if (PbRegisterManager.getInstance().isCloudTokenMissing()) {
                new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity())
                        .build()
                        .setMessage(hint)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .setPositiveButton("前往", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PbRegisterManager.getInstance().openRegisterPage(false);
                            }
                        })
                        .show();
            } else {
                new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity())
                        .build()
                        .setMessage(hint)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        })
                        .show();

            }
        }
    }

    /**
     * Returns true exactly when isCloudTokenMissing reports false.
     */
    public static boolean isUnregistered() {
        return !PbRegisterManager.getInstance().isCloudTokenMissing();
    }

    /**
     * Only types 4, 5 and 6 produce a bean; every other type returns null, which callers such as
     * showNotification treat as nothing to show. A level that parses to 0 is raised to 1.
     */
    public static PbNotificationBean parseNotificationBean(JSONObject json) {
        PbNotificationBean bean = null;
        String title = json.getAsString("title");
        String content = json.getAsString("content");
        String payload = json.getAsString("p");
        String jType = json.getAsString("type");
        String jMsgId = json.getAsString("id");
        int type = PbSTD.StringToInt(jType);
        if (type == 4
                || type == 6
                || type == 5) {
            String level = json.getAsString("l");
            int levelInt = PbSTD.StringToInt(level);
            if (levelInt == 0) levelInt = 1;
            bean = new PbNotificationBean(jMsgId, payload, type, title, content, levelInt);
        }
        return bean;
    }

    /**
     * Records the id so that isHandled returns true for it from then on; only the key's presence
     * matters, not the stored value.
     */
    public static void markHandled(String id) {
        handledIds.put(id, "true");
    }

    /**
     * Static and process-wide, and nothing in this class removes entries, so an id stays handled
     * for the life of the process.
     */
    static HashMap<String, String> handledIds = new HashMap<>();

    public static boolean isHandled(String id) {
        return handledIds.containsKey(id);
    }

    /**
     * plantId is appended as the only query parameter when non-null. A null plantId opens the
     * modify page with an empty query.
     */
    public static void openStopProfitModify(Context context, String plantId) {
        String url = "stopProfit/index.html#/slmodify?";
        if (plantId != null) {
            url += "plantId=" + plantId;
        }
        openWebPage(context, url);
    }

    /**
     * The flag chooses between trade-side keys (wtMarket/wtCode) and quote-side keys
     * (hqMarket/hqCode). Direction and today flag are always appended. Example: false, "1", "X",
     * "0", "1" gives "stopProfit/index.html#/slAdd?wtMarket=1&wtCode=X&direction=0&todayFlag=1".
     */
    public static void openAddStopProfit(Context context, boolean useHqMarket, String wt_market, String wt_code, String direction, String todayFlag) {
        String url = "";
        if (!useHqMarket) {
            url += "stopProfit/index.html#/slAdd?" + "wtMarket=" + wt_market + "&wtCode=" + wt_code;
        } else {
            url += "stopProfit/index.html#/slAdd?" + "hqMarket=" + wt_market + "&hqCode=" + wt_code;
        }
        url = url.concat("&direction=" + direction).concat("&todayFlag=" + todayFlag);
        openWebPage(context, url);
    }

    /**
     * Opens only the two known list pages; any other value does nothing. s must be non-null
     * because equals is called on it.
     */
    public static void openStopProfitList(Context context, String s) {
        if (s.equals("stopProfit/index.html#/mobileList/1")) {
            openWebPage(context, "stopProfit/index.html#/mobileList/1");
        } else if (s.equals("stopProfit/index.html#/pcList/2")) {
            openWebPage(context, "stopProfit/index.html#/pcList/2");
        }
    }

    /**
     * The market number is converted to text. The flag selects wt- or hq-prefixed query keys, as
     * in openAddStopProfit.
     */
    public static void openEditCondition(Context context, boolean useHq, int market, String code) {
        String url = "";
        String m = String.valueOf(market);
        if (!useHq) {
            url = "condition/index.html#/editCon/4?" + "wtMarket=" + m + "&wtCode=" + code;
        } else {
            url = "condition/index.html#/editCon/4?" + "hqMarket=" + m + "&hqCode=" + code;
        }
        openWebPage(context, url);
    }

    /**
     * Same as openEditCondition but for the set-condition route.
     */
    public static void openSetCondition(Context context, boolean useHq, int market, String code) {
        String url = "";
        String m = String.valueOf(market);
        if (!useHq) {
            url = "condition/index.html#/setCon/3?" + "wtMarket=" + m + "&wtCode=" + code;
        } else {
            url = "condition/index.html#/setCon/3?" + "hqMarket=" + m + "&hqCode=" + code;
        }
        openWebPage(context, url);
    }

    /**
     * Condition version of openStopProfitList; non-null s is required, and unknown values are
     * ignored.
     */
    public static void openConditionList(Context context, String s) {
        if (s.equals("condition/index.html#/mobileList/1")) {
            openWebPage(context, "condition/index.html#/mobileList/1");
        } else if (s.equals("condition/index.html#/pcList/2")) {
            openWebPage(context, "condition/index.html#/pcList/2");
        }
    }

    /**
     * Only the first connection id for the login type is checked. No ids, or no trade data for
     * that id, counts as not logged in.
     */
    public static boolean isTradeLoggedIn(String type) {
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(type);
        PbTradeData data = null;
        if (cidArray != null && cidArray.size() > 0) {
            int cid = cidArray.get(0);
            data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        }
        return data != null && data.mTradeLoginFlag;
    }

    /**
     * False whenever the cloud token is missing. Otherwise true only when the bound account state
     * for the derived market type, defaulting to "8", is 0. The local named isUnregistered simply
     * holds that result.
     */
    public static boolean canTradeByMarketCode(short marketId, short groupFlag) {
        if (PbRegisterManager.getInstance().isCloudTokenMissing()) return false;
        boolean isUnregistered = false;
        String type = PbDataTools.getSpecialCode(marketId, groupFlag);
        if (TextUtils.isEmpty(type)) type = "8";
        int accountState = getBindAccountState(type);
        if (accountState == 0) isUnregistered = true;
        return isUnregistered;
    }

    /**
     * String-type version of canTradeByMarketCode: token present and account state 0.
     */
    public static boolean canTradeMarket(String type) {
        if (PbRegisterManager.getInstance().isCloudTokenMissing()) return false;
        return getBindAccountState(type) == 0;
    }

    /**
     * Same check as canTradeByMarketCode, taking market and group flag from the record.
     */
    public static boolean canTradeRecord(PbStockRecord record) {
        if (PbRegisterManager.getInstance().isCloudTokenMissing()) return false;
        boolean isUnregistered = false;
        String type = PbDataTools.getSpecialCode(record.MarketID, record.GroupFlag);
        if (TextUtils.isEmpty(type)) type = "8";
        int accountState = getBindAccountState(type);
        if (accountState == 0) isUnregistered = true;
        return isUnregistered;
    }

    /**
     * Every account gate in this class goes through here; 0 means usable, and the negative codes
     * are the ones showTradeError translates.
     */
    public static int getBindAccountState(String type) {
        return PbBindAccountManager.getInstance().getAccountStatus(type);
    }

    /**
     * 打开股票页面
     */
    public static void openStockPage(Activity activityContext, PbStockRecord record) {
        if (record != null) {
            if (PbRegisterManager.getInstance().isCloudTokenMissing()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                // The shared current-stock list is cleared before the command runs, so the stock
                // page starts from this single record's market, code and group flag.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                Intent intent = new Intent();
                intent.putExtra("market", record.MarketID);
                intent.putExtra("code", record.ContractID);
                intent.putExtra("groupflag", record.GroupFlag);
                PbUICommand command = new PbUICommand(801001, activityContext, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }
    }

    /**
     * Always uses quote-side keys (hqMarket/hqCode), unlike the condition and stop-profit
     * builders.
     */
    public static void openAlertPage(Context activityContext, int market, String code) {
        String url = "";
        String m = String.valueOf(market);
        url = "alerted/index.html#/alert/3?" + "hqMarket=" + m + "&hqCode=" + code;
        openWebPage(activityContext, url);
    }

    /**
     * Every web-page opener in this class ends here. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context, such as a notification receiver, start the activity. The relative url and the
     * "goback=0" extra are handed to the web-view activity as they are.
     */
    public static void openWebPage(Context activityContext, String url) {
        Intent intent = new Intent(activityContext, PbWebViewNoNativeTitleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("goback", "goback=0");
        activityContext.startActivity(intent);
    }

    /**
     * The message is marked read through the engine first, whether or not it is dismissed. When
     * dismissing, the id is translated to the integer notification id kept by
     * PbYTZNotificationQueue, and that system notification is cancelled.
     */
    public static void markReadAndDismiss(PbYunTZRequestService engine, Context context, String id, boolean dismiss) {
        engine.UpdateReaded(id);//更新消息状态
        if (dismiss) {//如果是取消通知
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(PbYTZNotificationQueue.getInstance().getNotificationId(id));
        }
    }
}
