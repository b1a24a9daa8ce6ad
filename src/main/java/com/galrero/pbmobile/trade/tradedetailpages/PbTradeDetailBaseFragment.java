/*
 * Adds a lookup of the trade request service module in onCreate. That lookup may give null, and
 * subclasses check for it. On resume, and whenever the page is shown, this page's handler is set
 * on PbJYDataManager, so trade results go to the last page that became visible. Accessors expose
 * the current trade data and the service.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONObject;

/**
 * 交易明细页面的基类 Trade detail base fragment.
 *
 * @param <VIEWHOLDER> the type parameter
 */
public abstract class PbTradeDetailBaseFragment<VIEWHOLDER extends BaseViewHolder> extends PbTradeBaseFragment<VIEWHOLDER> {

    protected PbTradeRequestService requestService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null lookup leaves requestService null, and any other type makes this cast throw
        // ClassCastException.
        requestService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
    }

    protected PbTradeData getCurrentTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    protected PbTradeRequestService getRequestService() {
        return requestService;
    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 可见时设置handler
        PbJYDataManager.getInstance().setHandler(handler);
    }

    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        // 当前可见时，设置
        if (!z) {
            // Hiding does not clear it, so the manager keeps the handler of the last page that was
            // shown.
            PbJYDataManager.getInstance().setHandler(handler);
        }
    }
}
