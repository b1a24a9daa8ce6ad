/*
 * Keeps one process-wide list of quote market/code pairs that have cloud orders. queryOrders
 * refills the list from PbBindAccountManager's callback. filterOrders converts a trade market and
 * code to quote form and matches against the list. Both sides lock on the list, so a reply cannot
 * change it while a page is iterating.
 */
package com.galrero.pbmobile.trade.yun;

import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Cloud (server-side) orders of the current user. queryOrders fetches the contracts that have
 * cloud orders from the cloud-trade server; filterOrders gives the ones for one held contract,
 * which the order page attaches to that holding under "1008".
 */
public class PbYunJYManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed manager.
     */
    private static volatile PbYunJYManager instance;

    /**
     * Quote market and code of each cloud order from the last query.
     */
    private final List<PbCodeInfo> orders = new ArrayList<>();

    private PbYunJYManager() {
    }

    /**
     * One manager serves every trade page; the page's handler is not needed to keep the orders.
     */
    public static PbYunJYManager getInstance(TradeDetailHandler handler) {
        if (instance == null) {
            synchronized (PbYunJYManager.class) {
                if (instance == null) {
                    instance = new PbYunJYManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the cloud-trade server for the user's cloud orders; nothing is asked while the cloud
     * trade is unavailable. The reply replaces the orders kept from the previous query.
     */
    public void queryOrders(int type) {
        if (!PbBindAccountManager.getInstance().isCloudTradeAvailable()) {
            return;
        }
        PbBindAccountManager.getInstance().queryConditionCodes(new PbBindAccountManager.OnQueryInterface() {
            @Override
            public void onSuccess(List<Object> list) {
                synchronized (orders) {
                    // Clearing and refilling happen under one lock, so a reader never sees a
                    // half-built list. An empty reply leaves no orders.
                    orders.clear();
                    for (Object item : list) {
                        // Every element must be a PbCodeInfo; otherwise the cast throws and the
                        // list is left partly filled.
                        orders.add((PbCodeInfo) item);
                    }
                }
            }

            // On failure the orders from the previous query stay in place.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * The cloud orders of the contract with this trade market and code. The side and open/close
     * flag are kept on each entry for the caller.
     */
    public JSONArray filterOrders(String tradeMarket, String contractID, String bs, String kpbz) {
        JSONArray result = new JSONArray();
        StringBuffer hqCode = new StringBuffer();
        // The converter writes the quote code into hqCode and returns the quote market. Matching
        // compares these values, not the trade market and code that were passed in.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractID, hqCode, null);
        synchronized (orders) {
            for (PbCodeInfo order : orders) {
                // The market must match exactly, but the code comparison ignores case, so "ab01"
                // matches "AB01".
                if (order.MarketID == hqMarket && hqCode.toString().equalsIgnoreCase(order.ContractID)) {
                    JSONObject item = new JSONObject();
                    // Each entry repeats the caller's four arguments under numeric keys. One entry
                    // is added per matching order, so duplicate orders produce duplicate entries.
                    item.put("54", tradeMarket);
                    item.put("63", contractID);
                    item.put("112", bs);
                    item.put("503", kpbz);
                    result.add(item);
                }
            }
        }
        return result;
    }
}
