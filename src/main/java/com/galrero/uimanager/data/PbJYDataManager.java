/*
 * Keeps process-wide trade session state in a lazily created singleton. Login code registers each
 * session's PbUser and PbTradeData under its cid, and currentCid picks the session that requests
 * use when given a negative cid. Each Request_ method builds a JSON object with numeric string
 * keys and passes it to send, which resolves the session, marks activity for the idle timer and
 * hands the JSON text to the trade module's service. Replies return through parseJYData, which
 * stores them in the session's PbTradeData by function number. Entrust and deal pushes in
 * parseJYPushData trigger fresh queries instead. Account and session state is guarded by this
 * object's monitor.
 */
package com.galrero.uimanager.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The trade hub: the logged-in accounts (PbUser) and their data (PbTradeData) by session id (cid),
 * the current account, the trade requests sent through the trade module's PbTradeRequestService,
 * and the parsing of trade replies into PbTradeData.
 */
public class PbJYDataManager {
    private static final String TAG = "PbJYDataManager";

    // STEP function numbers of the trade requests
    public static final int FUNC_LOGIN = 6011;
    public static final int FUNC_MONEY = 6012;
    public static final int FUNC_DRCJ = 6013;
    public static final int FUNC_HOLDSTOCK = 6014;
    public static final int FUNC_ACCOUNT_INFO = 6018;
    public static final int FUNC_DRWT = 6019;
    public static final int FUNC_WT = 6021;
    public static final int FUNC_WTCD = 6022;
    public static final int FUNC_GDZH = 6040;
    public static final int FUNC_KMSL = 6044;
    public static final int FUNC_FJYWT = 6103;
    /** Today's and earlier exercise assignments (行权指派), read by the exercise page. */
    public static final int FUNC_XQZP = 6107;
    public static final int FUNC_XQLSZP = 6108;
    /** How much of a held option can be exercised (可行权数量), read by the exercise page's dialog. */
    public static final int FUNC_KXQSL = 6102;
    /** The tradable contracts of the account (asked at login with the trade date, field 248). */
    public static final int FUNC_CONTRACT_LIST = 6071;
    // 询价、风险通知、交易持仓检查、国债委托、短信验证
    public static final int FUNC_XUNJIA = 6065;
    public static final int FUNC_FXTZ = 6096;
    public static final int FUNC_JYCC = 9012;
    public static final int FUNC_GZWT = 6051;
    public static final int FUNC_SJZYTS = 6099;
    public static final int FUNC_GET_SMS_CODE = 6403;
    public static final int FUNC_CHECK_SMS_CODE = 6404;
    public static final int FUNC_CHECK_SMS_CODE_UP = 6405;

    /** Message to the trade handler when the account has been idle longer than the online time. */
    public static final int MSG_ONLINE_TIMEOUT = 504;

    private static PbJYDataManager instance;

    /**
     * Keyed by cid. A session counts as connected only if it has an entry here with
     * mTradeLoginFlag set.
     */
    public HashMap<Integer, PbTradeData> mTradeDataMap = new HashMap<Integer, PbTradeData>();
    /**
     * Holds at most one user per cid, because addUserAndTradeData removes the old user of that cid
     * first. Lookups scan the list in order of addition.
     */
    public ArrayList<PbUser> mUserArray = new ArrayList<PbUser>();
    public boolean mIsNeedLoginRefresh;

    /**
     * Empty until getService first asks the platform for the trade module. While mModuleObj stays
     * null, each later call asks again.
     */
    private final PbModuleObject tradeModule = new PbModuleObject();
    /**
     * -1 means no session is current. sessionOf substitutes this value for any negative cid
     * argument.
     */
    private int currentCid = -1;
    private String gotoLoginType = "-1";
    /**
     * Starts true. Only resetNeedClearConnData changes it, and it sets false, so within this class
     * it never becomes true again.
     */
    private boolean needClearConnData = true;
    private Handler handler;
    private Timer onlineTimer;
    /**
     * Written by resetOnlineTime from any thread without the lock and read by the timer thread,
     * hence volatile.
     */
    private volatile long lastActiveTime = System.currentTimeMillis();

    public static synchronized PbJYDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYDataManager();
        }
        return instance;
    }

    /**
     * Returns null when the platform has no trade module, and every caller here checks for that.
     */
    private PbTradeRequestService getService() {
        if (tradeModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        }
        return (PbTradeRequestService) tradeModule.mModuleObj;
    }

    // ---- accounts and sessions ----

    public synchronized void addUserAndTradeData(PbUser user, PbTradeData tradeData, int cid) {
        if (user == null || tradeData == null) {
            return;
        }
        PbUser old = getUserByCid(cid);
        if (old != null) {
            mUserArray.remove(old);
        }
        user.setCid(cid);
        mUserArray.add(user);
        mTradeDataMap.put(cid, tradeData);
    }

    public synchronized PbTradeData getCurrentTradeData() {
        // Null when no session is current (-1) or the current session has been logged out.
        return mTradeDataMap.get(currentCid);
    }

    public synchronized PbTradeData getCurrentTradeData(int cid) {
        return mTradeDataMap.get(cid);
    }

    public synchronized PbUser getCurrentUser() {
        return getUserByCid(currentCid);
    }

    public synchronized PbUser getUserByCid(int cid) {
        // Linear scan; the first user with the cid wins.
        for (PbUser user : mUserArray) {
            if (user.getCid() == cid) {
                return user;
            }
        }
        return null;
    }

    public synchronized int getCurrentCid() {
        return currentCid;
    }

    public synchronized void setCurrentCid(int cid) {
        currentCid = cid;
    }

    public synchronized void clearCurrentCid() {
        currentCid = -1;
    }

    /** Makes the logged-in account with this account, account type and login type the current one. */
    public synchronized void resetCurrentCid(String account, String accountType, String loginType) {
        for (PbUser user : mUserArray) {
            if (same(user.getAccount(), account) && same(user.getAccountType(), accountType)
                    && same(user.getLoginType(), loginType)) {
                currentCid = user.getCid();
                return;
            }
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public synchronized String getLoginTypeByCid(int cid) {
        PbUser user = getUserByCid(cid);
        // Returns an empty string, not null, for an unknown cid.
        return user != null ? user.getLoginType() : "";
    }

    public synchronized ArrayList<Integer> getCidArrayFromLoginType(String loginType) {
        // A fresh list, so callers may log sessions out while looping over it.
        ArrayList<Integer> cids = new ArrayList<Integer>();
        for (PbUser user : mUserArray) {
            if (same(user.getLoginType(), loginType)) {
                cids.add(user.getCid());
            }
        }
        return cids;
    }

    /** The sessions of a login type that are logged in and connected. */
    public synchronized ArrayList<Integer> getOnlineCidArrayFromLoginType(String loginType) {
        ArrayList<Integer> cids = new ArrayList<Integer>();
        for (Integer cid : getCidArrayFromLoginType(loginType)) {
            if (isTradeConnected(cid)) {
                cids.add(cid);
            }
        }
        return cids;
    }

    public synchronized ArrayList<PbUser> getAlreadyLoginUserArray() {
        // A copy of the list, though the PbUser objects themselves are shared.
        return new ArrayList<PbUser>(mUserArray);
    }

    public synchronized ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(String loginType) {
        ArrayList<PbUser> users = new ArrayList<PbUser>();
        for (PbUser user : mUserArray) {
            if (same(user.getLoginType(), loginType)) {
                users.add(user);
            }
        }
        return users;
    }

    public synchronized boolean isTradeConnected(int cid) {
        PbTradeData tradeData = mTradeDataMap.get(cid);
        // A session that has data but whose login flag is not set counts as offline.
        return tradeData != null && tradeData.mTradeLoginFlag;
    }

    /** True when the current account is logged in and has its data. */
    public synchronized boolean checkCurrentUserValid() {
        return getCurrentUser() != null && isTradeConnected(currentCid);
    }

    /** The trade module's list of connections (JSON: Count, Accinfo[CID, ServiceIP, Port, ...]). */
    public String getLoginList() {
        PbTradeRequestService service = getService();
        if (service == null) {
            return "";
        }
        byte[] buffer = new byte[1];
        int needed = service.WTGetLoginList(buffer.length, buffer);
        if (needed > 0) {
            buffer = new byte[needed + 1];
            if (service.WTGetLoginList(buffer.length, buffer) < 0) {
                return "";
            }
        } else if (needed < 0) {
            return "";
        }
        return PbSTD.getStringFromBytes(buffer, 0, buffer.length);
    }

    /** Logs the session out and forgets its account and data. */
    public void logoutAccount(int cid) {
        // The module logout uses owner and receiver -1 and runs before taking the lock. Local
        // records are dropped even when no service exists, currentCid is cleared if it pointed
        // here, and the idle timer stops once no user is left.
        PbTradeRequestService service = getService();
        if (service != null) {
            service.WTLoginOut(-1, -1, cid);
        }
        synchronized (this) {
            PbUser user = getUserByCid(cid);
            if (user != null) {
                mUserArray.remove(user);
            }
            mTradeDataMap.remove(cid);
            if (currentCid == cid) {
                currentCid = -1;
            }
            if (mUserArray.isEmpty()) {
                stopOnlineTimer();
            }
        }
    }

    /** Other logged-in sessions of the same login type are logged out, the new one stays. */
    public void checkLoginTypeAccounts(int owner, int receiver, String loginType, int cid) {
        // Loops over a copy, so logoutAccount removing users does not disturb the loop. If cid is
        // not of this login type, every session of the type is logged out.
        for (Integer other : getCidArrayFromLoginType(loginType)) {
            if (other != cid) {
                logoutAccount(other);
            }
        }
    }

    /** Logs out the sessions the module still lists but no account uses any more. */
    public void clearHistoryConnData(int owner, int receiver) {
        // Logs out every CID the module lists that has no PbTradeData here. Input that is not a
        // JSON object with an Accinfo array changes nothing.
        String list = getLoginList();
        if (list.isEmpty()) {
            return;
        }
        Object parsed = net.minidev.json.JSONValue.parse(list);
        if (!(parsed instanceof JSONObject)) {
            return;
        }
        JSONArray accounts = (JSONArray) ((JSONObject) parsed).get("Accinfo");
        if (accounts == null) {
            return;
        }
        PbTradeRequestService service = getService();
        for (Object o : accounts) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            int cid = PbSTD.StringToInt(((JSONObject) o).getAsString("CID"));
            // These logouts pass the caller's owner and receiver and leave local records
            // untouched, since such sessions have no data here anyway.
            if (service != null && getCurrentTradeData(cid) == null) {
                service.WTLoginOut(owner, receiver, cid);
            }
        }
    }

    /** Logs out and forgets every session (at a new start of the trade login). */
    public void clearTradeConnectData() {
        // The keys are copied under the lock and logged out afterwards, because logoutAccount
        // removes entries from this same map. A user without an entry in mTradeDataMap is not
        // reached by this loop.
        ArrayList<Integer> cids;
        synchronized (this) {
            cids = new ArrayList<Integer>(mTradeDataMap.keySet());
        }
        for (Integer cid : cids) {
            logoutAccount(cid);
        }
    }

    public synchronized boolean IsNeedClearConnData() {
        return needClearConnData;
    }

    public synchronized void resetNeedClearConnData() {
        needClearConnData = false;
    }

    public int reconnectConnect(int owner, int receiver, int cid) {
        PbTradeRequestService service = getService();
        // Returns -1 when there is no service; otherwise returns the module's result unchanged.
        return service == null ? -1 : service.WTReconnect(owner, receiver, cid, "");
    }

    // ---- login type to open and trade handler ----

    public synchronized String getGotoLoginType() {
        return gotoLoginType;
    }

    public synchronized void setGotoLoginType(String loginType) {
        gotoLoginType = loginType;
    }

    public synchronized void resetGotoLoginType() {
        gotoLoginType = "-1";
    }

    public synchronized void setHandler(Handler handler) {
        // The timer reads this field under the lock when it fires, so a handler set while the
        // timer is running is the one that gets MSG_ONLINE_TIMEOUT.
        this.handler = handler;
    }

    // ---- online time ----

    public void resetOnlineTime() {
        // Called by send, so every request through it counts as activity.
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Checks once a minute; after interval minutes without resetOnlineTime the trade handler gets
     * MSG_ONLINE_TIMEOUT (owner and receiver in the bundle). An interval of 0 or less never times out.
     */
    public synchronized void startTradeOnlineTimer(final int owner, final int receiver, final int interval) {
        // Any running timer is cancelled first, so at most one timer runs, and the idle clock
        // restarts from now.
        stopOnlineTimer();
        resetOnlineTime();
        if (interval <= 0) {
            return;
        }
        // A daemon timer, so it does not keep the process alive.
        onlineTimer = new Timer("PbTradeOnlineTimer", true);
        onlineTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // interval is in minutes. For example, 5 allows 300000 ms without activity. The
                // check runs every minute, starting one minute after start, so the message can
                // come up to a minute after the limit.
                if (System.currentTimeMillis() - lastActiveTime < interval * 60 * 1000L) {
                    return;
                }
                Handler h;
                // The timer is cancelled under the lock before posting, so the timeout is sent
                // once. Cancelling from inside its own task lets the current run finish. With no
                // handler the timeout is dropped, but the timer still stops.
                synchronized (PbJYDataManager.this) {
                    h = handler;
                    stopOnlineTimer();
                }
                if (h != null) {
                    Message message = h.obtainMessage(MSG_ONLINE_TIMEOUT);
                    Bundle bundle = new Bundle();
                    bundle.putInt("owner", owner);
                    // The receiver goes under the key "recver", and the handler must read that
                    // key.
                    bundle.putInt("recver", receiver);
                    message.setData(bundle);
                    h.sendMessage(message);
                }
            }
        }, 60 * 1000L, 60 * 1000L);
    }

    /**
     * Every caller in this class holds the lock when calling this, which keeps onlineTimer
     * consistent.
     */
    private void stopOnlineTimer() {
        if (onlineTimer != null) {
            onlineTimer.cancel();
            onlineTimer = null;
        }
    }

    // ---- requests ----

    private int sessionOf(int cid) {
        // Any negative cid means the current session. For example, -1 with currentCid 4 sends on
        // session 4, and with no current session the -1 is passed to the module as it is.
        return cid < 0 ? getCurrentCid() : cid;
    }

    private int send(int cid, int owner, int receiver, int function, JSONObject request) {
        // Returns -1 without a service, otherwise the module's WTRequest result. The idle clock is
        // reset before the request even if the module then rejects it.
        PbTradeRequestService service = getService();
        if (service == null) {
            PbLog.e(TAG, "trade module not available");
            return -1;
        }
        resetOnlineTime();
        return service.WTRequest(owner, receiver, sessionOf(cid), function, request.toJSONString());
    }

    private static void put(JSONObject request, int key, Object value) {
        // Null values are left out, which is how callers omit optional fields. Every other value
        // is sent as its string form, so bdFlag 0 becomes "0" and the char '1' becomes "1".
        if (value != null) {
            request.put(String.valueOf(key), String.valueOf(value));
        }
    }

    private static JSONObject orderRequest(String market, String code, char mmlb, char kpbz, String qty, String price,
                                           String gdzh, String xwh, int bdFlag, char priceType) {
        // The field layout shared by orders, quantity queries, bond orders and the position check.
        // A null qty leaves out key 130, as the quantity queries do.
        JSONObject request = new JSONObject();
        put(request, 54, market);
        put(request, 63, code);
        put(request, 112, mmlb);
        put(request, 117, kpbz);
        put(request, 130, qty);
        put(request, 129, price);
        put(request, 52, gdzh);
        put(request, 161, xwh);
        put(request, 125, bdFlag);
        put(request, 127, priceType);
        return request;
    }

    /** An order (委托). Returns the request number. */
    public int Request_WT(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                          String qty, String price, String gdzh, String xwh, int bdFlag, char priceType) {
        return send(cid, owner, receiver, FUNC_WT,
                orderRequest(market, code, mmlb, kpbz, qty, price, gdzh, xwh, bdFlag, priceType));
    }

    /** An order with its order type, time and volume conditions and the two extra order fields (40..44). */
    public int Request_WT(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                          String qty, String price, String gdzh, String xwh, int bdFlag, char priceType,
                          char orderType, char timeCondition, char volumeCondition, char conditionFlag,
                          String controlField) {
        JSONObject request = orderRequest(market, code, mmlb, kpbz, qty, price, gdzh, xwh, bdFlag, priceType);
        put(request, 40, orderType);
        put(request, 41, timeCondition);
        put(request, 42, volumeCondition);
        put(request, 43, conditionFlag);
        put(request, 44, controlField);
        return send(cid, owner, receiver, FUNC_WT, request);
    }

    /** An IPO subscription (新股申购), sent as an order. */
    public int Request_XGSG(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                            String qty, String price, String gdzh, String xwh, int bdFlag, char priceType) {
        // Just an ordinary order: the same function FUNC_WT and the same fields.
        return Request_WT(cid, owner, receiver, market, code, mmlb, kpbz, qty, price, gdzh, xwh, bdFlag, priceType);
    }

    /** Cancels the entrust with this number (撤单). */
    public int Request_WTCD(int cid, int owner, int receiver, String wtbh, String wtsj, String gdzh, String market,
                            String code, String xwh, String xdxw, String extra) {
        // The entrust is identified by the caller's number and time together with account, market
        // and code. Any null argument is left out of the request.
        JSONObject request = new JSONObject();
        put(request, 65, wtbh);
        put(request, 159, wtsj);
        put(request, 52, gdzh);
        put(request, 54, market);
        put(request, 63, code);
        put(request, 161, xwh);
        put(request, 162, xdxw);
        put(request, 44, extra);
        return send(cid, owner, receiver, FUNC_WTCD, request);
    }

    /** Maximum order quantity (可买卖数量). */
    public int Request_KMSL(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                            String price, String gdzh, String xwh, int bdFlag, char priceType) {
        return send(cid, owner, receiver, FUNC_KMSL,
                orderRequest(market, code, mmlb, kpbz, null, price, gdzh, xwh, bdFlag, priceType));
    }

    public int Request_KMSL(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                            String price, String gdzh, String xwh, int bdFlag, char priceType, char orderType,
                            char timeCondition, char volumeCondition, String controlField) {
        // Like the extended order, but without a quantity and without key 43.
        JSONObject request = orderRequest(market, code, mmlb, kpbz, null, price, gdzh, xwh, bdFlag, priceType);
        put(request, 40, orderType);
        put(request, 41, timeCondition);
        put(request, 42, volumeCondition);
        put(request, 44, controlField);
        return send(cid, owner, receiver, FUNC_KMSL, request);
    }

    public int Request_DRWT(int cid, int owner, int receiver) {
        return send(cid, owner, receiver, FUNC_DRWT, new JSONObject());
    }

    /** Today's entrusts of the current account. */
    @Deprecated
    public int requestDRWT(int owner, int receiver) {
        // cid -1 selects the current session.
        return Request_DRWT(-1, owner, receiver);
    }

    public int Request_DRCJ(int cid, int owner, int receiver) {
        return send(cid, owner, receiver, FUNC_DRCJ, new JSONObject());
    }

    public int Request_Money(int cid, int owner, int receiver) {
        return send(cid, owner, receiver, FUNC_MONEY, new JSONObject());
    }

    /** Positions, optionally of one market and code. */
    public int Request_HoldStock(int cid, int owner, int receiver, String market, String code) {
        JSONObject request = new JSONObject();
        put(request, 54, market);
        put(request, 63, code);
        return send(cid, owner, receiver, FUNC_HOLDSTOCK, request);
    }

    /** Positions of the current account, for the quick trade. */
    public int getHoldStock() {
        // cid -1 means the current session, owner and receiver are -1, and null market and code
        // leave out both filters, so all positions are asked for.
        return Request_HoldStock(-1, -1, -1, null, null);
    }

    /** Any query function; fields are a JSON object (as the exercise and IPO pages send) or "key:value" pairs separated by ','. */
    public int Request_ListQuery(int function, int owner, int receiver, int cid, String fields) {
        // Text starting with '{' after trimming is parsed whole as the request. Otherwise each
        // ','-separated pair is split at its first ':', so "a:1,b:x:y" gives a="1" and b="x:y". A
        // pair with no colon or a leading colon is skipped, and null or empty text sends an empty
        // object.
        JSONObject request = new JSONObject();
        if (fields != null && fields.trim().startsWith("{")) {
            request = (JSONObject) JSONValue.parse(fields);
        } else if (fields != null && !fields.isEmpty()) {
            for (String pair : fields.split(",")) {
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    request.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
                }
            }
        }
        return send(cid, owner, receiver, function, request);
    }

    /** Locks or unlocks covered stock (备兑锁定/解锁, type '3'/'4'), sent with the given function. */
    public int Request_BDSL(int cid, int owner, int receiver, String market, String code, String qty, char type,
                            String gdzh, String xwh, int function) {
        // The lock type goes under key 112, the same key orderRequest uses for the buy/sell
        // direction. The function number comes from the caller rather than a constant.
        JSONObject request = new JSONObject();
        put(request, 54, market);
        put(request, 63, code);
        put(request, 130, qty);
        put(request, 112, type);
        put(request, 52, gdzh);
        put(request, 161, xwh);
        return send(cid, owner, receiver, function, request);
    }

    /** A treasury-bond order (国债委托). */
    public int Request_GZWT(int cid, int owner, int receiver, String market, String code, String status, String qty,
                            String price, String gdzh, String xwh, char priceType) {
        // Direction, open flag and bdFlag are fixed at '0', '0' and 0. The caller's status is
        // added under key 156.
        JSONObject request = orderRequest(market, code, '0', '0', qty, price, gdzh, xwh, 0, priceType);
        put(request, 156, status);
        return send(cid, owner, receiver, FUNC_GZWT, request);
    }

    /** A quote request (询价) for a contract. */
    public int Request_XunJia(int cid, int owner, int receiver, String market, String code, String gdzh, String xwh) {
        JSONObject request = new JSONObject();
        put(request, 54, market);
        put(request, 63, code);
        put(request, 52, gdzh);
        put(request, 161, xwh);
        return send(cid, owner, receiver, FUNC_XUNJIA, request);
    }

    /** The risk notice (风险通知) of the account. */
    public int Request_FXTZ(int cid, int owner, int receiver) {
        return send(cid, owner, receiver, FUNC_FXTZ, new JSONObject());
    }

    public int Request_SJZYTS(int cid, int owner, int receiver, String market, String code, String gdzh, String xwh,
                              String segment) {
        JSONObject request = new JSONObject();
        put(request, 54, market);
        put(request, 63, code);
        put(request, 52, gdzh);
        put(request, 161, xwh);
        put(request, 44, segment);
        return send(cid, owner, receiver, FUNC_SJZYTS, request);
    }

    /** The position check before an option order (交易持仓检查). */
    public int Request_JYCC(int owner, int receiver, String gdzh, String xwh, String market, String code,
                            char kpbz, char mmlb, String strike, String price, String qty, char priceType,
                            String orderPrice) {
        // Always sent on the current session. The check price goes under 129 as in an order, and
        // orderPrice under 44.
        JSONObject request = orderRequest(market, code, mmlb, kpbz, qty, price, gdzh, xwh, 0, priceType);
        put(request, 3004, strike);
        put(request, 44, orderPrice);
        return send(-1, owner, receiver, FUNC_JYCC, request);
    }

    public int Request_LoginOverBat(int cid, int flag, String extra) {
        // Calls the module directly rather than through send, so it does not reset the idle clock.
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTLoginOverBat(cid, flag, extra);
    }

    public int Request_GetSMSVerifyCode(int owner, int receiver, String phone, String loginType) {
        // Sent with cid -1, so it goes on the current session, or passes -1 through when none is
        // current.
        JSONObject request = new JSONObject();
        put(request, 281, phone);
        put(request, 67, loginType);
        return send(-1, owner, receiver, FUNC_GET_SMS_CODE, request);
    }

    public int Request_CheckSMSVerifyCode(int cid, int owner, int receiver, String phone, String code, int flag) {
        JSONObject request = new JSONObject();
        put(request, 281, phone);
        put(request, 282, code);
        put(request, 283, flag);
        return send(cid, owner, receiver, FUNC_CHECK_SMS_CODE, request);
    }

    public int Request_CheckSMSVerifyCodeUp(int owner, int receiver, String code, String loginType) {
        JSONObject request = new JSONObject();
        put(request, 282, code);
        put(request, 67, loginType);
        return send(-1, owner, receiver, FUNC_CHECK_SMS_CODE_UP, request);
    }

    // ---- replies ----

    /** Keeps a trade reply in the PbTradeData of its session (reservId is the cid). */
    public void parseJYData(JSONObject data, int function, long errorCode, int owner, int receiver, int cid) {
        // Replies are dropped for an unknown session, a negative errorCode, or a negative value in
        // field "1". Function numbers without a case, such as FUNC_WT or FUNC_WTCD replies, are
        // not stored.
        PbTradeData tradeData = getCurrentTradeData(cid);
        if (tradeData == null || data == null || errorCode < 0) {
            return;
        }
        if (PbSTD.StringToInt(data.getAsString("1")) < 0) {
            return;
        }
        switch (function) {
            case FUNC_MONEY:
                tradeData.SetMoney(data);
                break;
            case FUNC_DRCJ:
                tradeData.SetDRCJ(data);
                break;
            case FUNC_HOLDSTOCK:
                tradeData.SetHoldStock(data);
                break;
            case FUNC_ACCOUNT_INFO:
                tradeData.SetAccountInfo(data);
                break;
            case FUNC_DRWT:
                tradeData.SetDRWT(data);
                break;
            case FUNC_GDZH:
                tradeData.SetGDZH(data);
                break;
            case FUNC_KMSL:
                tradeData.SetKMSL(data);
                break;
            case FUNC_KXQSL:
                tradeData.SetKXQSL(data);
                break;
            case FUNC_FJYWT:
                tradeData.SetFJYWT(data);
                break;
            case FUNC_XQZP:
                tradeData.SetXQZP(data);
                break;
            case FUNC_XQLSZP:
                tradeData.SetXQLSZP(data);
                break;
            case FUNC_CONTRACT_LIST:
                tradeData.SetOptionList(data);
                break;
            default:
                break;
        }
    }

    /** Entrust and deal reports (56005/56006) make the entrusts, deals, positions and money stale: they are asked again. */
    public void parseJYPushData(JSONObject data, int function, long errorCode, int cid) {
        if (getCurrentTradeData(cid) == null) {
            return;
        }
        // Each entrust report (56005) asks for today's entrusts again. A deal report (56006) also
        // asks for deals, positions and money, so one deal push sends four requests. All of them
        // go through send, so a push also resets the idle clock.
        if (function == 56005 || function == 56006) {
            Request_DRWT(cid, -1, -1);
            if (function == 56006) {
                Request_DRCJ(cid, -1, -1);
                Request_HoldStock(cid, -1, -1, null, null);
                Request_Money(cid, -1, -1);
            }
        }
    }

    /** Positions with today's deals: positions and deals are asked again for the current account. */
    public void detailHoldListWithDRCJ() {
        // Both requests go on the current session with owner and receiver -1, and positions are
        // not filtered.
        Request_DRCJ(-1, -1, -1);
        Request_HoldStock(-1, -1, -1, null, null);
    }
}
