/*
 * Declares the calls a page makes to the WT module, most of them keyed by a connection id cid.
 * They cover login and logout, reconnects and active checks, orders and cancellations, and
 * queries. Queries come in pairs: wtQueryX(cid, action) returns an int, and wtQueryXRe(cid)
 * returns text for the same cid. wtGeneralRequest and wtGeneralRequestRe pair up the same way on
 * connection id and request type.
 */
package com.galrero.h5browser.engine.interfaces.wt;

public interface WTInterface {
    String wtGetModuleInfo();

    String wtGetRunStat();

    String wtEncrypt(int lType, String oldPwd);

    String wtDecrypt(int lType, String oldPwd);

    String wtGetLoginList();

    String wtGetLoginDetailList(int index);

    /**
     * wtLogin returns nothing, while wtLoginRe takes a cid and returns text.
     */
    void wtLogin(String sUser, String sPwd, String sAnsw, String sCert, int nAccountType, String extendInfo);

    String wtLoginRe(int cid);

    int wtLoginOut(int cid);

    void wtSetCurrentAccLoginOutState();

    void wtReconnect(int cid, String extendInfo);

    void wtCheckActive(int cid);

    int wtEntrustOrder(int cid, String action);

    int wtCancelEntrust(int cid, String action);

    int wtQueryEntrust(int cid, String action);

    String wtQueryEntrustRe(int cid);

    int wtQueryMoney(int cid, String action);

    String wtQueryMoneyRe(int cid);

    int wtQueryStock(int cid, String action);

    String wtQueryStockRe(int cid);

    int wtQueryBargain(int cid, String action);

    String wtQueryBargainRe(int cid);

    int wtQueryStockAcc(int cid, String action);

    String wtQueryStockAccRe(int cid);

    int wtQueryStockBuy(int cid, String action);

    String wtQueryStockBuyRe(int cid);

    int wtGeneralRequest(int connectID, int reqType, String reqData);

    String wtGeneralRequestRe(int cid, int reqType);

    /**
     * Takes a request id, not a connection id like its neighbours.
     */
    int wtCleanRequest(int requestId);

    void wtLoginOverBat(int cid);

    int wtGetCurrentConnectionCID();

    String wtGetCurrentAccountInfo(String key);

    String wtGetHQInfo(String objCode, String fileds);

    int wtGetMSSL(String symbol, String fields);

    String wtGetGDZH(String zqlx);

    String wtGetXWH(String gddm);

    void wtResetKeepAccOnlineTimer();

    String wtGetConnectionAccountInfo();

    boolean wtGetIsConnected(int connectionId);

    void wtSynFlash(int connectionId);

    String wtGetGPTradeMarketFromHQCode(String hqCode);

    int wtIsGoldFutureOrSpot(String type, String isSaleOrBuy);

    int wtIsSpotQHorZQRule(String type, String isSaleOrBuy);

    void wtRequestSpotHold(int connectionID);

    int wtStartYunTradeCheck();

    void wtRemoveYunTradeUserId(String phoneNo, String loginType, String accountType);

    String wtGetJYGT();

    String wtGetYunTradeUserId(int cid);
}
