/*
 * Shows today's order list. initView may take over the parent's handler, gives an adapter that
 * handler, and starts a load on the base executor. The load posts MSG_ENTRUST, and
 * onOtherMsgReceived hands the array to the view holder. A push in module 90002 reloads the list
 * when it is function 56005, or function 56004 with field "223" equal to 1. Resuming while
 * visible, becoming visible, and openDefaultAccount each send a new order query and keep its
 * request number in requestIds[0].
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.EntrustListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.EntrustDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.EntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 委托
 */
public class PbQHTradeEntrustFragment extends PbTradeDetailBaseFragment {

    /**
     * Private message code that carries the order array from loadEntrust to onOtherMsgReceived.
     */
    private static final int MSG_ENTRUST = -30001;

    // 第一个为当日委托查询的请求号
    private int[] requestIds;

    @Override
    protected BaseViewHolder createViewHolder() {
        return startPageMonitor();
    }

    @Override
    public void initView() {
        super.initView();
        // Allocated here; only index 0 is written in this class, and it holds the request number
        // of the latest order query.
        requestIds = new int[10];
        // Embedded under the order page, the parent's handler is shared so its messages reach
        // this page too. Shown as a page of its own, the handler made in onCreate is kept.
        if (getParentFragment() instanceof PbTradeBaseFragment) {
            handler = ((PbTradeBaseFragment) getParentFragment()).handler;
            if (handler instanceof TradeDetailHandler) {
                ((TradeDetailHandler) handler).addListeners(this);
            }
        }

        // The adapter gets the handler chosen just above, so while embedded it uses the parent's
        // shared handler.
        EntrustListAdapter adapter = new EntrustListAdapter(getActivity(), handler);
        ((EntrustViewHolder) viewHolder).setAdapter(adapter);

        loadEntrust();
    }

    private void loadEntrust() {
        postTask(new Runnable() {
            @Override
            public void run() {
                JSONArray orders = EntrustDataManager.getInstance().getEntrustData();
                // Sent without an emptiness check, so an empty or null result still reaches the
                // view holder.
                sendMessage(MSG_ENTRUST, orders);
            }
        });
    }

    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        switch (msg.what) {
            case MSG_ENTRUST:
                JSONArray entrusts = (JSONArray) msg.obj;
                ((EntrustViewHolder) viewHolder).setData(entrusts);
                break;
        }
    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

        // Pushes from other modules are ignored.
        if (nModuleID == 90002) {

            boolean needRefresh = false;

            switch (nFunctionID) {
                case 56004:
                    String jyOfferType = jData.getAsString("223");
                    int offerTypeInt = PbSTD.StringToInt(jyOfferType);
                    // Field "223" equal to 1 reloads the list; function 56005 reloads it whatever
                    // it holds.
                    needRefresh = offerTypeInt == 1;
                    break;
                case 56005:
                    needRefresh = true;
                    break;
                default:
                    break;
            }
            if (needRefresh) {
                loadEntrust();
            }
        }
    }

    /**
     * All three ids are 902302 and map to pageId, pageIndex and subIndex as in the base class.
     */
    @Override
    protected int getFunctionIdPrimary() {
        return 902302;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902302;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902302;
    }


    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        // z is false when the page becomes visible; each time it is shown, a new query is sent and
        // its number replaces the previous one.
        if (!z) {
            // 当前可见时，发送请求
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(
                    PbJYDataManager.getInstance().getCurrentCid(),
                    pageIndex,
                    subIndex);
        }
    }


    protected EntrustViewHolder startPageMonitor() {
        return new EntrustViewHolder(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resume while hidden sends nothing; the query is sent later by onHiddenChanged when the
        // page is shown.
        if (!isHidden()) {
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(
                    PbJYDataManager.getInstance().getCurrentCid(),
                    pageIndex,
                    subIndex);
        }
    }

    public void openDefaultAccount() {
        // Does nothing, not even setting the handler, when the request service lookup in onCreate
        // returned null.
        if (requestService != null) {
            // 请求查询实时委托
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(
                    PbJYDataManager.getInstance().getCurrentCid(),
                    pageIndex,
                    subIndex);

            PbJYDataManager.getInstance().setHandler(handler);

        }
    }

}
