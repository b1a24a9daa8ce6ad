/*
 * Reloads held positions through the shared StockDataManager without reading the JSON passed in,
 * then reports with its own message code in place of the base default.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables;

import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import net.minidev.json.JSONObject;

public class StockInfoUpdateRunnable extends BaseRunnable<JSONObject> {


    public StockInfoUpdateRunnable(TradeDetailHandler handler, JSONObject data) {
        super(handler, data);
    }

    @Override
    protected int process(JSONObject data) {
        StockDataManager.getInstance().loadHoldPositions();
        return 0;
    }

    @Override
    public int getMessageWhat() {
        return -666;
    }
}
