/*
 * Base listener that a data manager registers on a TradeDetailHandler to receive its message
 * callbacks. Every callback here does nothing and onPreProcessMsg returns false, so subclasses
 * override only the ones they need.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import net.minidev.json.JSONObject;

public class BaseDataManager implements OnHandlerMsgListener {
    TradeDetailHandler handler;

    /**
     * Registers this object with the given handler. Calling it again adds the listener to the new
     * handler without removing it from the old one.
     */
    public void setHandler(TradeDetailHandler handler) {
        this.handler = handler;
        this.handler.addListeners(this);
    }

    /**
     * Requires an earlier setHandler call; otherwise handler is null and this throws
     * NullPointerException.
     */
    public void detachHandler(){
        this.handler.removeListeners(this);
    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        return false;
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataRepReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }


    /**
     * Callback that takes a variable number of result values; what each position means is left to
     * the caller.
     */
    public interface OnDataProcessed {
        void process(Object ...data);
    }
}
