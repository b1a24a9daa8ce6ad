/*
 * Each method receives the reply's JSON body and the same six integers. onPreProcessMsg can veto a
 * message, and each of the other methods stands for one kind of message.
 */
package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

import android.os.Bundle;
import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * Receives the messages that TradeDetailHandler dispatches to its listeners: the module, reserve,
 * function, index, request number and status of each reply come from the message's bundle.
 */
public interface OnHandlerMsgListener {

    /**
     * @return false to stop the message from reaching any listener
     */
    boolean onPreProcessMsg(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus);

    void onDataRepReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus);

    void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus);

    void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus);

    void onDataTimeOut(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus);

    /**
     * Also receives the message's Bundle, so fields beyond the six parsed integers can still be
     * read.
     */
    void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus);

    /**
     * The only method given the Message object itself, so an implementation can read fields such
     * as its what code.
     */
    void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus);
}
