/*
 * Fans each trade data message out to an ordered list of listeners. handleMessage reads the
 * request number, module, reserve and function IDs, size and JSON payload from the message's
 * Bundle. It drops module 90002 messages whose reserve ID is not the current cid, and it lets each
 * listener veto the message in onPreProcessMsg. A message that passes is routed by msg.what to one
 * callback on every listener, in list order, so insertion position decides who sees it first.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.os.Bundle;
import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONObject;

public class TradeDetailHandler extends PbHandler {

    /**
     * Order matters, since pre-processing and dispatch both follow it. The list can hold null
     * entries and duplicates, because addListeners does not filter them.
     */
    private final List<OnHandlerMsgListener> listeners = new LinkedList<>();


    /**
     * Appends in argument order; a null or empty argument array is ignored.
     */
    public void addListeners(OnHandlerMsgListener... listeners) {
        if (!PbTradeDetailUtils.isEmpty(listeners)) {
            Collections.addAll(this.listeners, listeners);
        }
    }

    /**
     * Out-of-range positions are clamped: a negative position inserts at the front, and any
     * position past the last index appends. With three listeners, position 7 lands at index 3.
     */
    public void addListener(OnHandlerMsgListener listener, int position) {
        if (PbTradeDetailUtils.isEmpty(listeners)) {
            listeners.add(listener);
            return;
        }

        if (position < 0) {
            listeners.add(0, listener);
        } else if (position > listeners.size() - 1) {
            listeners.add(listener);
        } else {
            listeners.add(position, listener);
        }
    }

    /**
     * Also clamps: a position past the end removes the last listener and a negative one removes
     * the first, so an out-of-range index still removes one entry.
     */
    public void removeListenerAt(int position) {
        if (PbTradeDetailUtils.isEmpty(listeners)) {
            return;
        }

        if (position > listeners.size() - 1) {
            listeners.remove(listeners.size() - 1);
        } else if (position < 0) {
            listeners.remove(0);
        } else {
            listeners.remove(position);
        }
    }


    /**
     * Removes only the first match for each argument, so a listener added twice stays registered
     * once.
     */
    public void removeListeners(OnHandlerMsgListener... listeners) {
        if (!PbTradeDetailUtils.isEmpty(listeners)) {

            for (OnHandlerMsgListener listener : listeners) {
                this.listeners.remove(listener);
            }

        }
    }


    /**
     * 清空所有监听
     */
    public void showRemoteLoginDialog() {
        if (!PbTradeDetailUtils.isEmpty(listeners)) {
            listeners.clear();
        }
    }


    @Override
    public void handleMessage(Message msg) {
        OnHandlerMsgListener l;

        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }

        // preHandleMessage comes from PbHandler; false ends handling before any listener runs.
        if (!preHandleMessage(msg)) {//预处理消息
            return;
        }

        int funRequestNo = bundle.getInt("requestNO");//本次请求的流水号
        int nModuleID = bundle.getInt("moduleId");  //moduleID
        int nReservID = bundle.getInt("reservId");  //reservID
        int nFunctionID = bundle.getInt("functionNO");//功能号
        int nIndex = bundle.getInt("size");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        // Without a payload, the status string falls back to "0" before it is parsed into
        // reqStatus.
        String moduleData = jData != null ? jData.getAsString("1") : "0";

        int reqStatus = PbSTD.StringToInt(moduleData);


        // For module 90002, only messages whose reserve ID matches PbJYDataManager's current cid
        // get through; other modules skip this check.
        if (nModuleID == 90002 && nReservID != PbJYDataManager.getInstance().getCurrentCid()) {
            return;
        }

        // Pre-processing runs in list order, so listeners before a vetoing one have already seen
        // the message and those after it have not.
        Iterator<OnHandlerMsgListener> iterator = listeners.iterator();


        // 任一监听预处理返回 false 时不再分发
        while (iterator.hasNext()) {
            l = iterator.next();

            if (l != null) {
                boolean result = l.onPreProcessMsg(jData, nModuleID, nReservID, nFunctionID, nIndex, funRequestNo, reqStatus);

                if (!result) {

                    return;

                }
            }

        }


        // Each case calls every non-null listener in order. A callback must not add or remove
        // listeners, since the for-each iterator over the LinkedList would then throw
        // ConcurrentModificationException.
        switch (msg.what) {
            case 1001://初始请求
                for (OnHandlerMsgListener item : listeners) {
                    if (item != null)
                        item.onDataRepReturn(jData, nModuleID, nReservID, nFunctionID, nIndex, funRequestNo, reqStatus);
                }
                break;
            case 1002://推送回包
                for (OnHandlerMsgListener item : listeners) {
                    if (item != null)
                        item.onDataPush(jData, nModuleID, nReservID, nFunctionID, nIndex, funRequestNo, reqStatus);
                }
                break;
            case 1000://全部返回
                for (OnHandlerMsgListener item : listeners) {
                    if (item != null)
                        item.onDataAllReturn(jData, nModuleID, nReservID, nFunctionID, nIndex, funRequestNo, reqStatus);
                }
                break;
            case 1003:
                for (OnHandlerMsgListener item : listeners) {
                    if (item != null)
                        item.onDataTimeOut(jData, nModuleID, nReservID, nFunctionID, nIndex, funRequestNo, reqStatus);
                }
                break;
            // Only this callback also receives the whole Bundle.
            case 1004://模块状态发生变化

                for (OnHandlerMsgListener item : listeners) {
                    if (item != null)
                        item.onModuleCurrentStatus(bundle, jData, nModuleID, nReservID, nFunctionID, nIndex, funRequestNo, reqStatus);
                }

                break;
            // Any other what value reaches onOtherMsgReceived along with the raw Message.
            default:

                for (OnHandlerMsgListener item : listeners) {
                    if (item != null)
                        item.onOtherMsgReceived(msg, jData, nModuleID, nReservID, nFunctionID, nIndex, funRequestNo, reqStatus);
                }

                break;
        }
    }


}
