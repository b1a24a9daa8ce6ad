/*
 * Bridges JavaScript running in a WebView to a trade service. Each @JavascriptInterface method
 * either forwards to the PbTradeRequestService looked up in the constructor, or reads a value from
 * the PbLocalDataAccess or PbBindAccountManager singletons. Most trade operations come in pairs. A
 * request method passes the engine's mOwner and mReceiver plus a connection id and returns a
 * request id, and the matching method ending in Re later copies the result for that connection id
 * out of the service into a byte buffer that is decoded to a String. Every method except the
 * cloud-trade binding ones first calls isModuleAvailable and returns a fixed default (empty
 * string, -1, false or nothing) when it fails.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.interfaces.wt.WTInterface;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

/**
 * All bridge calls share the single tradeService instance, while the engine reference used for
 * mOwner and mReceiver comes from PbBaseModule.
 */
public class PbWTImpl extends PbBaseModule<PbTradeRequestService> implements WTInterface {

    /**
     * Size of the first probe buffer in the size-then-refill methods; a positive length returned
     * by the first service call replaces it with a buffer sized from that length.
     */
    private final int BUFFER_SIZE = 750;
    private final PbTradeRequestService tradeService;

    protected PbWTImpl(PbEngine engine) {
        super(engine);
        // The module is fetched by name and cast once, so a registered module of another type
        // throws ClassCastException here, while a null lookup passes the cast and leaves
        // tradeService null.
        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
    }

    @Override
    @JavascriptInterface
    public String wtGetModuleInfo() {
        return null;
    }

    @Override
    @JavascriptInterface
    public String wtGetRunStat() {
        String runStatus = "";
        if (!isModuleAvailable())
            return runStatus;
        final int bufferSize = BUFFER_SIZE;
        byte[] bufRunStatus = new byte[bufferSize];
        // The first call probes with a 750-byte buffer and its return is taken as the needed size.
        // A positive value replaces the buffer with one of length + 1 bytes, filled by a second
        // call whose return is ignored; for example a return of 1200 leads to a 1201-byte refill.
        // A return of 0 or less keeps the first buffer, so getValidStr decodes whatever the probe
        // wrote.
        int length = tradeService.GetRunStatus(bufRunStatus, bufferSize);
        if (length > 0) {
            bufRunStatus = new byte[length + 1];
            tradeService.GetRunStatus(bufRunStatus, length + 1);
        }
        runStatus = PbH5Utils.getValidStr(bufRunStatus);
        return runStatus;
    }

    @Override
    @JavascriptInterface
    public String wtEncrypt(int lType, String oldPwd) {

        String newPwd = "";
        if (!isModuleAvailable())
            return newPwd;
        final int bufferSize = BUFFER_SIZE;
        byte[] outBuffer = new byte[bufferSize];
        // Output is read from a single fixed 750-byte buffer with no size probe or retry, and the
        // full buffer length is handed to PbSTD.getStringFromBytes.
        tradeService.WTEncrypt(lType, oldPwd.getBytes(), oldPwd.length(), outBuffer, bufferSize);
        newPwd = PbSTD.getStringFromBytes(outBuffer, 0, outBuffer.length);
        return newPwd;
    }

    @Override
    @JavascriptInterface
    public String wtDecrypt(int lType, String oldPwd) {
        String newPwd = "";
        if (!isModuleAvailable())
            return newPwd;
        final int bufferSize = BUFFER_SIZE;
        byte[] outBuffer = new byte[bufferSize];
        // Same single fixed-buffer handling as wtEncrypt, with WTDecrypt in place of WTEncrypt.
        tradeService.WTDecrypt(lType, oldPwd.getBytes(), oldPwd.length(), outBuffer, bufferSize);
        newPwd = PbSTD.getStringFromBytes(outBuffer, 0, outBuffer.length);
        return newPwd;
    }

    @Override
    @JavascriptInterface
    public String wtGetLoginList() {
        String resultData = "";
        if (!isModuleAvailable())
            return resultData;
        final int bufferSize = BUFFER_SIZE;
        byte[] bufOut = new byte[bufferSize];
        // Same probe-then-refill sequence as wtGetRunStat; this service call takes the size before
        // the buffer.
        int length = tradeService.WTGetLoginList(bufferSize, bufOut);
        if (length > 0) {
            bufOut = new byte[length + 1];
            tradeService.WTGetLoginList(length + 1, bufOut);
        }
        resultData = PbH5Utils.getValidStr(bufOut);
        return resultData;
    }

    @Override
    @JavascriptInterface
    public String wtGetLoginDetailList(int index) {
        String resultData = "";
        if (!isModuleAvailable())
            return resultData;
        final int bufferSize = BUFFER_SIZE;
        byte[] bufOut = new byte[bufferSize];
        // The same index is passed to both the probe and the refill call, so both calls read the
        // same entry.
        int length = tradeService.WTGetLoginDetailInfo(index, bufferSize, bufOut);
        if (length > 0) {
            bufOut = new byte[length + 1];
            tradeService.WTGetLoginDetailInfo(index, length + 1, bufOut);
        }
        resultData = PbH5Utils.getValidStr(bufOut);
        return resultData;
    }

    @Override
    @JavascriptInterface
    public void wtLogin(String sUser, String sPwd, String sAnsw, String sCert, int nAccountType, String extendInfo) {
        if (!isModuleAvailable())
            return;

        // getBytes uses the platform default charset, and a null argument throws
        // NullPointerException before the service is reached.
        byte[] bytesUser = sUser.getBytes();
        byte[] bytesPwd = sPwd.getBytes();
        byte[] bytesAnsw = sAnsw.getBytes();
        byte[] bytesCert = sCert.getBytes();
        // Nothing is returned to JavaScript; the engine's mOwner and mReceiver go to the service
        // together with the credential bytes and the unconverted extendInfo string.
        tradeService.WTLogin(engine.mOwner, engine.mReceiver, bytesUser, bytesPwd, bytesAnsw, bytesCert, nAccountType, extendInfo);
    }

    @Override
    @JavascriptInterface
    public String wtLoginRe(int cid) {
        String resultData = "";
        if (!isModuleAvailable())
            return resultData;
        final int bufferSize = BUFFER_SIZE;
        byte[] bufOut = new byte[bufferSize];
        // A negative length returns the empty string at once, and a positive one allocates exactly
        // length bytes with no extra byte, unlike wtGetRunStat; for example a return of 500 gives
        // a 500-byte refill. A return of 0 keeps the 750-byte probe buffer for decoding.
        int length = tradeService.WTLoginRe(cid, bufferSize, bufOut);
        if (length < 0) {
            return resultData;
        } else if (length > 0) {
            bufOut = new byte[length];
            tradeService.WTLoginRe(cid, length, bufOut);
        }
        resultData = PbH5Utils.getValidStr(bufOut);
        return resultData;
    }

    @Override
    @JavascriptInterface
    public int wtLoginOut(int cid) {
        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        // The service's request id is returned unchanged; -1 here comes only from the availability
        // check.
        requestId = tradeService.WTLoginOut(engine.mOwner, engine.mReceiver, cid);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public void wtSetCurrentAccLoginOutState() {
        if (!isModuleAvailable())
            return;

        // Only local account state is changed; tradeService is not called.
        PbLocalDataAccess.getInstance().setTradeCurrentAccLoginOutState();
    }

    @Override
    @JavascriptInterface
    public void wtReconnect(int cid, String extendInfo) {
        if (!isModuleAvailable())
            return;
        // cid and extendInfo are forwarded with the engine's owner and receiver, and nothing is
        // returned to JavaScript.
        tradeService.WTReconnect(engine.mOwner, engine.mReceiver, cid,extendInfo);
    }

    @Override
    @JavascriptInterface
    public void wtCheckActive(int cid) {
        if (!isModuleAvailable())
            return;
        tradeService.WTCheckActive(engine.mOwner, engine.mReceiver, cid);
    }

    @Override
    @JavascriptInterface
    public int wtEntrustOrder(int cid, String action) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        // The entrust request goes through the same request-id pattern as the other query calls,
        // with the action string forwarded unchanged.
        requestId = tradeService.WTEntrust(engine.mOwner, engine.mReceiver, cid, action);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public int wtCancelEntrust(int cid, String action) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        requestId = tradeService.WTCancel(engine.mOwner, engine.mReceiver, cid, action);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public int wtQueryEntrust(int cid, String action) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        requestId = tradeService.WTQuEntrust(engine.mOwner, engine.mReceiver, cid, action);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public String wtQueryEntrustRe(int cid) {
        if (!isModuleAvailable())
            return "";
        // The first attempt uses a 250000-byte buffer. A negative return gives null, which differs
        // from the empty string returned when the module is unavailable.
        byte[] bufOut = new byte[250000];
        int length;
        do {
            // Each positive return replaces the buffer with length + 1 bytes and repeats the call,
            // and only a 0 return leaves the loop. For example, if a 250000-byte call returns
            // 400000, the next call gets 400001 bytes, and a 0 from it ends the loop with that
            // buffer decoded. A call that kept returning positive values would keep reallocating.
            length = tradeService.WTQuEntrustRe(cid, bufOut.length, bufOut);
            if (length == 0)
                break;
            if (length < 0) {
                return null;
            }
            // 缓冲区不足时按返回长度重新分配后再取
            bufOut = new byte[length + 1];
        } while (true);
        return PbH5Utils.getValidStr(bufOut);
    }

    @Override
    @JavascriptInterface
    public int wtQueryMoney(int cid, String action) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        requestId = tradeService.WTQuMoney(engine.mOwner, engine.mReceiver, cid, action);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public String wtQueryMoneyRe(int cid) {
        String resultData = "";
        if (!isModuleAvailable())
            return resultData;
        final int bufferSize = BUFFER_SIZE;
        byte[] bufOut = new byte[bufferSize];
        // The service method name WTQuMoneytRe is used as declared; the negative, zero and
        // positive handling is the same as in wtLoginRe.
        int length = tradeService.WTQuMoneytRe(cid, bufferSize, bufOut);
        if (length < 0) {
            return resultData;
        } else if (length > 0) {
            bufOut = new byte[length];
            tradeService.WTQuMoneytRe(cid, length, bufOut);
        }
        resultData = PbH5Utils.getValidStr(bufOut);
        return resultData;
    }

    @Override
    @JavascriptInterface
    public int wtQueryStock(int cid, String action) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        requestId = tradeService.WTQuStock(engine.mOwner, engine.mReceiver, cid, action);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public String wtQueryStockRe(int cid) {
        if (!isModuleAvailable())
            return "";
        byte[] bufOut = new byte[250000];
        int length;
        do {
            // Same 250000-byte grow-until-zero loop as wtQueryEntrustRe, with null on a negative
            // return.
            length = tradeService.WTQuStockRe(cid, bufOut.length, bufOut);
            if (length == 0)
                break;
            if (length < 0) {
                return null;
            }
            bufOut = new byte[length + 1];
        } while (true);
        return PbH5Utils.getValidStr(bufOut);
    }

    @Override
    @JavascriptInterface
    public int wtQueryBargain(int cid, String action) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        requestId = tradeService.WTQuBargain(engine.mOwner, engine.mReceiver, cid, action);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public String wtQueryBargainRe(int cid) {
        if (!isModuleAvailable())
            return "";
        byte[] bufOut = new byte[250000];
        int length;
        do {
            // Same grow-until-zero loop as wtQueryEntrustRe, here for bargain results.
            length = tradeService.WTQuBargainRe(cid, bufOut.length, bufOut);
            if (length == 0)
                break;
            if (length < 0) {
                return null;
            }
            bufOut = new byte[length + 1];
        } while (true);
        return PbH5Utils.getValidStr(bufOut);
    }

    @Override
    @JavascriptInterface
    public int wtQueryStockAcc(int cid, String action) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        // The request goes through the generic WTRequest with the FUNC_GDZH function code, while
        // its result is read back with the dedicated WTQuStockAccRe.
        requestId = tradeService.WTRequest(engine.mOwner, engine.mReceiver, cid, PbJYDataManager.FUNC_GDZH, action);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public String wtQueryStockAccRe(int cid) {
        if (!isModuleAvailable())
            return "";
        byte[] bufOut = new byte[250000];
        int length;
        do {
            // Same grow-until-zero loop as wtQueryEntrustRe.
            length = tradeService.WTQuStockAccRe(cid, bufOut.length, bufOut);
            if (length == 0)
                break;
            if (length < 0) {
                return null;
            }
            bufOut = new byte[length + 1];
        } while (true);
        return PbH5Utils.getValidStr(bufOut);
    }

    @Override
    @JavascriptInterface
    public int wtQueryStockBuy(int cid, String action) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        requestId = tradeService.WTQuStockBuy(engine.mOwner, engine.mReceiver, cid, action);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public String wtQueryStockBuyRe(int cid) {
        String resultData = "";
        if (!isModuleAvailable())
            return resultData;
        final int bufferSize = BUFFER_SIZE;
        byte[] bufOut = new byte[bufferSize];
        // Same negative, zero and positive handling as wtLoginRe: an exact-length refill with no
        // extra byte.
        int length = tradeService.WTQuStockBuyRe(cid, bufferSize, bufOut);
        if (length < 0) {
            return resultData;
        } else if (length > 0) {
            bufOut = new byte[length];
            tradeService.WTQuStockBuyRe(cid, length, bufOut);
        }
        resultData = PbH5Utils.getValidStr(bufOut);
        return resultData;
    }

    @Override
    @JavascriptInterface
    public int wtGeneralRequest(int connectID, int reqType, String reqData) {

        int requestId = -1;
        if (!isModuleAvailable())
            return requestId;
        // reqType and reqData are forwarded unchanged, so any function code the service accepts
        // can be requested from JavaScript.
        requestId = tradeService.WTRequest(engine.mOwner, engine.mReceiver, connectID, reqType, reqData);
        return requestId;
    }

    @Override
    @JavascriptInterface
    public String wtGeneralRequestRe(int cid, int reqType) {
        String resultData = "";
        if (!isModuleAvailable())
            return resultData;
        final int bufferSize = BUFFER_SIZE;
        byte[] bufOut = new byte[bufferSize];
        // cid and reqType are passed to both the probe and the refill call, so both read the same
        // result; handling matches wtLoginRe.
        int length = tradeService.WTRequestRe(cid, reqType, bufferSize, bufOut);
        if (length < 0) {
            return resultData;
        } else if (length > 0) {
            bufOut = new byte[length];
            tradeService.WTRequestRe(cid, reqType, length, bufOut);
        }
        resultData = PbH5Utils.getValidStr(bufOut);
        return resultData;
    }

    @Override
    @JavascriptInterface
    public int wtCleanRequest(int requestId) {
        int result = -1;
        if (!isModuleAvailable())
            return result;

        // The service's result for dropping this request id is returned unchanged; -1 here means
        // only that the module was unavailable.
        result = tradeService.WTCleanReq(requestId);
        return result;
    }

    @Override
    @JavascriptInterface
    public void wtLoginOverBat(int cid) {
        if (!isModuleAvailable())
            return;

        String remark = "";
        // A fixed 0 and an empty remark are passed, the same arguments wtSynFlash uses.
        tradeService.WTLoginOverBat(cid, 0, remark);
    }

    @Override
    @JavascriptInterface
    public int wtGetCurrentConnectionCID() {
        int connectionCid = -1;
        if (!isModuleAvailable())
            return connectionCid;
        // Read from local data rather than from tradeService, with -1 when the module is
        // unavailable.
        connectionCid = PbLocalDataAccess.getInstance().getTradeCurrentConnectionCID();
        return connectionCid;
    }

    @Override
    @JavascriptInterface
    public String wtGetCurrentAccountInfo(String key) {
        String accountInfo = "";
        if (!isModuleAvailable())
            return accountInfo;
        accountInfo = PbLocalDataAccess.getInstance().getTradeCurrentAccountInfo(key);
        return accountInfo;
    }

    @Override
    @JavascriptInterface
    public String wtGetHQInfo(String objCode, String fileds) {
        String hqInfo = "";
        if (!isModuleAvailable())
            return hqInfo;
        // The parameter name fileds is kept as declared and passed through unchanged.
        hqInfo = PbLocalDataAccess.getInstance().getHQInfo(objCode, fileds);
        return hqInfo;
    }

    @Override
    @JavascriptInterface
    public int wtGetMSSL(String symbol, String fields) {
        int mSSL = -1;
        if (!isModuleAvailable())
            return mSSL;
        // -1 is returned both when the module is unavailable and as the default before the lookup.
        mSSL = PbLocalDataAccess.getInstance().getTradeMSSL(symbol, fields);
        return mSSL;
    }

    @Override
    @JavascriptInterface
    public String wtGetGDZH(String zqlx) {
        String gDZH = "";
        if (!isModuleAvailable())
            return gDZH;
        gDZH = PbLocalDataAccess.getInstance().getTradeGDZH(zqlx);
        return gDZH;
    }

    @Override
    @JavascriptInterface
    public String wtGetXWH(String gddm) {
        String xWH = "";
        if (!isModuleAvailable())
            return xWH;
        xWH = PbLocalDataAccess.getInstance().getTradeXWH(gddm);
        return xWH;
    }

    @Override
    @JavascriptInterface
    public void wtResetKeepAccOnlineTimer() {
        if (!isModuleAvailable())
            return;
        // Only the local timer is reset; no service call is made.
        PbLocalDataAccess.getInstance().resetKeepAccOnlineTimer();
    }

    @Override
    @JavascriptInterface
    public String wtGetConnectionAccountInfo() {
        String info = "";
        if (!isModuleAvailable())
            return info;

        info = PbLocalDataAccess.getInstance().getTradeConnectionAccountInfo();
        return info;
    }

    @Override
    @JavascriptInterface
    public boolean wtGetIsConnected(int connectionId) {
        boolean flag = false;
        if (!isModuleAvailable())
            return false;
        // false covers both an unavailable module and the value returned by the local lookup, so
        // JavaScript cannot tell the two apart.
        flag = PbLocalDataAccess.getInstance().getIsTradeConnected(connectionId);
        return flag;
    }

    @Override
    @JavascriptInterface
    public void wtSynFlash(int connectionId) {
        if (!isModuleAvailable())
            return;
        String remark = "";
        // Sends a fixed 0 and an empty remark for the given connection.
        tradeService.WTSynFlash(connectionId, 0, remark);
    }

    @Override
    @JavascriptInterface
    public String wtGetGPTradeMarketFromHQCode(String hqCode) {
        if (!isModuleAvailable())
            return "";
        return PbLocalDataAccess.getInstance().getGPTradeMarketFromHQCode(hqCode);
    }

    @Override
    @JavascriptInterface
    public int wtIsGoldFutureOrSpot(String type, String isSaleOrBuy) {
        int result = -1;
        if (!isModuleAvailable())
            return result;
        // -1 when the module is unavailable; otherwise the local result is passed through.
        result = PbLocalDataAccess.getInstance().isGoldFutureOrSpot(type,isSaleOrBuy);
        return result;
    }

    @Override
    @JavascriptInterface
    public int wtIsSpotQHorZQRule(String type, String isSaleOrBuy) {
        int result = -1;
        if (!isModuleAvailable())
            return result;
        result = PbLocalDataAccess.getInstance().isSpotQHorZQRule(type,isSaleOrBuy);
        return result;
    }

    @Override
    @JavascriptInterface
    public void wtRequestSpotHold(int connectionID) {
        if (!isModuleAvailable())
            return;

        // No service call is made; the work is handed to the module's handler as message 5003
        // carrying a bundle with an empty string under the named key.
        Message msg = getHandler().obtainMessage();
        msg.what = 5003;
        Bundle bundle = new Bundle();
        bundle.putString("Pbkey_Trade_XH_JZCC", "");
        msg.setData(bundle);
        // sendToTarget delivers the message to the handler it was obtained from, so the work runs
        // on that handler's thread rather than on the JavaScript bridge thread.
        msg.sendToTarget();
    }

    @Override
    @JavascriptInterface
    public int wtStartYunTradeCheck() {
        int currentStatus = -1;
        // No isModuleAvailable check is done here. A current status of -2 skips the check and
        // returns -1; otherwise the status is read again right after startBoundAccountCheck is
        // called.
        if (PbBindAccountManager.getInstance().getCurrentStatus() != -2) {
            PbBindAccountManager.getInstance().startBoundAccountCheck(true, new PbBindAccountManager.OnQueryBoundAccountError() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        Toast.makeText(PbGlobalData.getInstance().getContext(), "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                }
            },false);
            currentStatus = PbBindAccountManager.getInstance().getCurrentStatus();
        }
        return currentStatus;
    }

    /**
     * 移除该账号缓存的云交易userId
     */
    @Override
    @JavascriptInterface
    public void wtRemoveYunTradeUserId(String phoneNo, String loginType, String accountType){
        // No availability check is done; the cached id is cleared asynchronously by phone number,
        // login type and account type.
        PbBindAccountManager.getInstance().clearUserIdAsync(phoneNo, loginType, accountType);
    }

    @Override
    @JavascriptInterface
    public String wtGetJYGT() {
        String result =  "";
        if (!isModuleAvailable())
            return result;

        // Read from local data, with the empty string when the module is unavailable.
        result = PbLocalDataAccess.getInstance().getCurrentJYGT();
        return result;
    }

    @Override
    @JavascriptInterface
    public String wtGetYunTradeUserId(int cid) {
        String userId = "";
        if (!isModuleAvailable())
            return userId;
        // The user found for cid supplies the account, login type and account type that together
        // key the stored user id, the same three values wtRemoveYunTradeUserId clears by.
        PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
        userId = PbBindAccountManager.getInstance().getUserId(user.getAccount(), user.getLoginType(), user.getAccountType());
        return userId;
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        // Identifies this bridge to PbBaseModule as the WT module.
        return PbMODULE_NAME.WT;
    }
}
