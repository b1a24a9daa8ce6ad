/*
 * Shows today's deal list. initView may take over the parent's handler, attaches a list adapter,
 * and starts a load on the base executor. The load posts MSG_DEALINGS with the array, and
 * onOtherMsgReceived puts that array into the adapter. A push in module 90002 starts another load
 * when it is function 56006, or function 56004 with field "223" equal to 3. openDefaultAccount
 * sends the deal query for the current account and points the data manager at this page's handler.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.DealListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.DealDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.DealingsViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQHTradeDealingsFragment extends PbTradeDetailBaseFragment {

    /**
     * Private message code that carries the deal array from loadDeals to onOtherMsgReceived.
     */
    private static final int MSG_DEALINGS = -601;

    private DealListAdapter dealListAdapter;

    @Override
    protected BaseViewHolder createViewHolder() {
        return startPageMonitor();
    }

    @Override
    public void initView() {
        super.initView();

        // Uses the parent fragment's handler in place of the one created in onCreate(), so messages go
        // through the parent.
        // Embedded under the order page, the parent's handler is shared so its messages reach
        // this page too. Shown as a page of its own, the handler made in onCreate is kept.
        if (getParentFragment() instanceof PbTradeBaseFragment) {
            handler = ((PbTradeBaseFragment) getParentFragment()).handler;
            if (handler instanceof TradeDetailHandler) {
                ((TradeDetailHandler) handler).addListeners(this);
            }
        }

        dealListAdapter = new DealListAdapter(activity);

        ((DealingsViewHolder) viewHolder).setAdapter(dealListAdapter);

        loadDeals();
    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

        // Pushes from other modules are ignored.
        if (nModuleID == 90002) {
            boolean needRefresh = false;
            switch (nFunctionID) {
                case 56004:
                    // Field "223" is parsed as an int: "3" reloads deals, while any other value,
                    // such as "1", does not.
                    String jyOfferType = jData.getAsString("223");
                    int offerTypeInt = PbSTD.StringToInt(jyOfferType);
                    needRefresh = offerTypeInt == 3;
                    break;
                case 56006:
                    needRefresh = true;
                    break;
                default:
                    needRefresh = false;
            }
            if (needRefresh) {
                loadDeals();
            }
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        switch (msg.what) {
            case MSG_DEALINGS:
                // The cast holds because loadDeals is the only sender of this code and always
                // sends a JSONArray.
                JSONArray deals = (JSONArray) msg.obj;
                dealListAdapter.setDataList(deals);
                break;
        }
    }

    private void loadDeals() {
        postTask(new Runnable() {
            @Override
            public void run() {
                JSONArray data = DealDataManager.getInstance().getDealListData();
                // A null or empty result sends no message, so the adapter keeps showing the
                // previous list.
                if (!OptionStockUtils.isEmptyValue((Object) data)) {
                    sendMessage(MSG_DEALINGS, data);
                }
            }
        });
    }

    /**
     * All three ids are 902303: the base uses the tertiary id as pageId and the secondary and
     * primary ids as pageIndex and subIndex.
     */
    @Override
    protected int getFunctionIdPrimary() {
        return 902303;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902303;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902303;
    }

    /**
     * Builds the view holder that the base createContentView installs as this page's view.
     */
    protected DealingsViewHolder startPageMonitor() {
        return new DealingsViewHolder(getActivity());
    }

    /**
     * Uses pageIndex and subIndex, which the base sets in initView, so it needs to run after
     * initView.
     */
    public void openDefaultAccount() {
        PbJYDataManager.getInstance().Request_DRCJ(
                PbJYDataManager.getInstance().getCurrentCid(),
                pageIndex,
                subIndex
        );
        PbJYDataManager.getInstance().setHandler(handler);
    }
}
