/*
 * Declares the calls a page makes to the HQ module. These cover connection control, subscriptions,
 * queries, getters for market and contract data, and lists such as recent browsing. The hqQuery
 * and hqSubscribe calls return nothing, so their results must arrive by another path. The matching
 * hqGet calls take the same arguments and return text directly.
 */
package com.galrero.h5browser.engine.interfaces.hq;

public interface HQInterface {
    String hqGetModuleName();

    int hqGetModuleVersion();

    int hqGetRunStatus();

    String hqGetConnectionInfo();

    int hqConnect(int connectMethod, String serverStr);

    int hqReConnect(int bOutTime);

    int hqDisconnect(int bOutTime);

    int hqCheckActive(int type);

    /**
     * Subscriptions are keyed by an int market and a code, and hqUnSubscribe takes the same pair.
     */
    void hqSubscribe(int market, String code);

    void hqUnSubscribe(int market, String code);

    void hqQueryBaseData(int market, String code);

    void hqQueryQuotation(String codelist);

    void hqQueryTrend(int market, String code, String date);

    void hqQueryTick(int market, String code, String date);

    void hqQueryHistory(int market, String code, int count, String date);

    void hqQueryContractRank(int market, int querytype, String sortobj);

    void hqQueryConfigFile(String filename, String ext1, String ext2);

    void hqQueryGeneralData(int srctype, String params);

    void hqClearQueryQueue();

    String hqGetMarketInfo(int market);

    String hqGetNameTable(int market);

    String hqGetMarketStatus(int market);

    String hqGetQuotation(int market, String code, String date);

    String hqGetBaseData(int market, String code, int anchorid, String date);

    String hqGetTrend(int market, String code, String date);

    String hqGetTick(int market, String code, String date);

    String hqGetHistory(int market, String code, int anchorid, String date);

    String hqGetContractRank(int market, int querytype, String sortobj);

    String hqGetGeneralData(int srctype, String params);

    /**
     * These per-contract getters take both market and id as strings, while the query and subscribe
     * calls take an int market.
     */
    int hqGetPriceRate(String market, String id);

    String hqGetDueDate(String market, String id);

    int hqGetPriceDecimal(String market, String id);

    int hqGetGroupFlag(String market, String id);

    String hqGetZDInfo(String market, String id);

    String hqGetNowPrice(String market, String id);

    String hqGetLastBasePrice(String market, String id);

    int hqGetOptionStrikeUnit(String market, String id);

    String getHQDetailRecentBrowe(int limit);

    String getHQZLHY(int limit);

    /**
     * hqGetHqType and hqGetWTInfo also take a stockType, and getHQInfo and hqGetWTInfo take id
     * before marketid, the reverse of the getters above.
     */
    int hqGetHqType(String marketid, String id, int stockType);

    String getHQInfo(String id, String marketid);

    String hqGetWTInfo(String id, String marketid, int stockType);
}
