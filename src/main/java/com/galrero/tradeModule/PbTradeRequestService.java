/*
 * Gives Java code one shared entry point, obtained through getInstance, to the native trade
 * request service; each instance holds its own NativeTradeRequestService. PbTradeModule.start gets
 * the shared instance and calls Init once before the native module starts. A request such as
 * WTLogin or WTQuStock takes owner and receiver ids, and its answer is later read with the
 * matching *Re method for the same cid. Nothing is checked or converted on the Java side, so every
 * range and null rule belongs to the native side.
 */
package com.galrero.tradeModule;

import com.galrero.tradeModule.jni.NativeTradeRequestService;

/**
 * Java front for the native trade service; every method forwards its arguments unchanged and
 * returns the native result. Requests return a request number (negative on failure) and answer
 * through the module callback; the *Re readers fill the caller's buffer with the JSON text.
 */
public class PbTradeRequestService {

    private static PbTradeRequestService instance = null;
    private NativeTradeRequestService nativeService = null;

    public PbTradeRequestService() {
        if (nativeService == null) {
            nativeService = new NativeTradeRequestService();
        }
    }

    public static PbTradeRequestService getInstance() {
        if (instance == null) {
            instance = new PbTradeRequestService();
        }
        return instance;
    }

    public int Init() {
        return nativeService.Init();
    }

    /**
     * Unlike the *Re readers, this takes the buffer before its length.
     */
    public int GetRunStatus(byte[] buffer, int bufferlen) {
        return nativeService.GetRunStatus(buffer, bufferlen);
    }

    /**
     * The login fields are byte arrays while extra is a String; the arrays go to the native side
     * as they are, with no encoding applied here.
     */
    public int WTLogin(int owner, int receiver, byte[] loginType, byte[] accountType, byte[] account, byte[] password, int port, String extra) {
        return nativeService.WTLogin(owner, receiver, loginType, accountType, account, password, port, extra);
    }

    /**
     * bufferlen is never compared with buffer.length on the Java side, so the caller has to pass a
     * length that fits the array.
     */
    public int WTLoginRe(int cid, int bufferlen, byte[] buffer) {
        return nativeService.WTLoginRe(cid, bufferlen, buffer);
    }

    public int WTLoginOut(int owner, int receiver, int cid) {
        return nativeService.WTLoginOut(owner, receiver, cid);
    }

    public int WTLoginOverBat(int cid, int flag, String extra) {
        return nativeService.WTLoginOverBat(cid, flag, extra);
    }

    public int WTReconnect(int owner, int receiver, int cid, String extra) {
        return nativeService.WTReconnect(owner, receiver, cid, extra);
    }

    public int WTCheckActive(int owner, int receiver, int cid) {
        return nativeService.WTCheckActive(owner, receiver, cid);
    }

    public int WTEntrust(int owner, int receiver, int cid, String action) {
        return nativeService.WTEntrust(owner, receiver, cid, action);
    }

    public int WTCancel(int owner, int receiver, int cid, String action) {
        return nativeService.WTCancel(owner, receiver, cid, action);
    }

    public int WTQuEntrust(int owner, int receiver, int cid, String action) {
        return nativeService.WTQuEntrust(owner, receiver, cid, action);
    }

    public int WTQuEntrustRe(int cid, int bufferlen, byte[] buffer) {
        return nativeService.WTQuEntrustRe(cid, bufferlen, buffer);
    }

    public int WTQuMoney(int owner, int receiver, int cid, String action) {
        return nativeService.WTQuMoney(owner, receiver, cid, action);
    }

    /**
     * The reader keeps its name as written, WTQuMoneytRe, so it does not pair by name with
     * WTQuMoney.
     */
    public int WTQuMoneytRe(int cid, int bufferlen, byte[] buffer) {
        return nativeService.WTQuMoneytRe(cid, bufferlen, buffer);
    }

    public int WTQuStock(int owner, int receiver, int cid, String action) {
        return nativeService.WTQuStock(owner, receiver, cid, action);
    }

    public int WTQuStockRe(int cid, int bufferlen, byte[] buffer) {
        return nativeService.WTQuStockRe(cid, bufferlen, buffer);
    }

    public int WTQuStockAccRe(int cid, int bufferlen, byte[] buffer) {
        return nativeService.WTQuStockAccRe(cid, bufferlen, buffer);
    }

    public int WTQuBargain(int owner, int receiver, int cid, String action) {
        return nativeService.WTQuBargain(owner, receiver, cid, action);
    }

    public int WTQuBargainRe(int cid, int bufferlen, byte[] buffer) {
        return nativeService.WTQuBargainRe(cid, bufferlen, buffer);
    }

    public int WTQuStockBuy(int owner, int receiver, int cid, String action) {
        return nativeService.WTQuStockBuy(owner, receiver, cid, action);
    }

    public int WTQuStockBuyRe(int cid, int bufferlen, byte[] buffer) {
        return nativeService.WTQuStockBuyRe(cid, bufferlen, buffer);
    }

    /**
     * This is a generic request chosen by function number with a JSON body. WTRequestRe takes the
     * functionNo as well as the cid, so the reader names the same function.
     */
    public int WTRequest(int owner, int receiver, int cid, int functionNo, String json) {
        return nativeService.WTRequest(owner, receiver, cid, functionNo, json);
    }

    public int WTRequestRe(int cid, int functionNo, int bufferlen, byte[] buffer) {
        return nativeService.WTRequestRe(cid, functionNo, bufferlen, buffer);
    }

    public int WTSynFlash(int cid, int flag, String extra) {
        return nativeService.WTSynFlash(cid, flag, extra);
    }

    /**
     * Takes a request number as returned by the request methods above.
     */
    public int WTCleanReq(int requestNo) {
        return nativeService.WTCleanReq(requestNo);
    }

    public int WTGetLoginList(int bufferlen, byte[] buffer) {
        return nativeService.WTGetLoginList(bufferlen, buffer);
    }

    /**
     * index is passed through with no range check on the Java side.
     */
    public int WTGetLoginDetailInfo(int index, int bufferlen, byte[] buffer) {
        return nativeService.WTGetLoginDetailInfo(index, bufferlen, buffer);
    }

    /**
     * Input and output each carry their own length, and output is filled by the native call, so
     * outputlen has to fit output.length.
     */
    public int WTEncrypt(int type, byte[] input, int inputlen, byte[] output, int outputlen) {
        return nativeService.WTEncrypt(type, input, inputlen, output, outputlen);
    }

    public int WTDecrypt(int type, byte[] input, int inputlen, byte[] output, int outputlen) {
        return nativeService.WTDecrypt(type, input, inputlen, output, outputlen);
    }

    /**
     * The key is raw bytes with an explicit length, given per cid.
     */
    public int WTSetPubKey(int cid, byte[] key, int keylen) {
        return nativeService.WTSetPubKey(cid, key, keylen);
    }

    /**
     * The buffer comes before its length here, as in GetRunStatus.
     */
    public int WTGetEncryptPwd(int cid, byte[] buffer, int bufferlen) {
        return nativeService.WTGetEncryptPwd(cid, buffer, bufferlen);
    }
}
