/*
 * Handles one pushed JSON update on a worker by refreshing floating profit from it, then
 * recomputing total profit, and reporting with the base class's default message.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables;

import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import net.minidev.json.JSONObject;

/**
 * 处理推送数据
 */

public class PushedDataProcessorRunnable extends BaseRunnable<JSONObject> {


    public PushedDataProcessorRunnable(TradeDetailHandler handler, JSONObject data) {
        super(handler, data);
    }

    @Override
    protected int process(JSONObject data) {
        StockDataManager.getInstance().refreshFloatProfit(data);
        StockDataManager.getInstance().updateTotalProfit();
        return 0;
    }
}
