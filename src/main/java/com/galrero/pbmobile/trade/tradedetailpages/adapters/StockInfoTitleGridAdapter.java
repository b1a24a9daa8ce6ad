/*
 * Fills a small header grid of account figures. Each cell title comes from the configured equity
 * titles, and each value is chosen by cell position from figures cached in StockDataManager.
 * Values are formatted to two decimals with thousands grouping. The profit cell is signed and
 * coloured. Held-stock data is loaded from the current trade data at construction and can be
 * replaced with setHoldStocks, which refreshes the grid.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeConfManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.StockTitleGridItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 证券基本信息表头的adapter
 */

public class StockInfoTitleGridAdapter extends BaseTradeAdapter<String, StockTitleGridItem, FragmentActivity> {
    private JSONArray holdStocks;

    public StockInfoTitleGridAdapter(FragmentActivity context) {
        super(context);

        // Set directly rather than through setDataList, since no view is bound yet during
        // construction.
        dataList = TradeConfManager.getInstance().getEquityTitles();

        PbTradeData tempTrade = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tempTrade != null) {
            // holdStocks stays null when there is no current trade data or it has no hold-stock
            // JSON, and its "data" entry must be a JSONArray.
            JSONObject json = tempTrade.GetHoldStock();
            if (json != null) {
                holdStocks = (JSONArray) json.get("data");
            }
        }
    }

    @Override
    protected StockTitleGridItem createViewHolder(FragmentActivity context) {
        return createItem(context);
    }

    @Override
    protected void bindView(StockTitleGridItem viewHolder, @NonNull String cellData, int i, View view, ViewGroup viewGroup) {
        bindItem(viewHolder, cellData, i, view, viewGroup);
    }


    public void setHoldStocks(JSONArray holdStocks) {
        this.holdStocks = holdStocks;
        notifyDataSetChanged();
    }

    protected void bindItem(StockTitleGridItem viewHolder, @NonNull String cellData, int i, View view, ViewGroup viewGroup) {

        viewHolder.setName(cellData);
        double ylDouble = 0;
        int dataPad = 2;
        // Values are tied to position, not title, so reordering the configured titles would show
        // values under the wrong labels; positions past 3 show only their title.
        switch (i) {
            case 0: {
                // Field 97 is formatted to two decimals, then grouped into thousands.
                String cachedAssetValue = StockDataManager.getInstance().formatFundField97(2);
                String zzcValue = PbTradeDetailUtils.formatThousands(cachedAssetValue);
                viewHolder.setValue(zzcValue);
                break;
            }
            case 1: {
                String cachedValue = StockDataManager.getInstance().getTotalProfit();
                if (PbTradeDetailUtils.isNumeric(cachedValue)) {
                    ylDouble = PbSTD.StringToDouble(cachedValue);
                    // A plus sign is added only for values above zero, so zero and losses show
                    // with no sign.
                    String ylValue = ylDouble > 0 ? '+' + PbTradeDetailUtils.formatThousands(PbTradeDetailUtils.formatNumber(cachedValue, dataPad))
                            : PbTradeDetailUtils.formatThousands(PbTradeDetailUtils.formatNumber(cachedValue, dataPad));
                    // Zero counts as non-positive and takes the second colour.
                    viewHolder.setValueWithColor(ylValue,
                        ylDouble > 0 ?
                            R.color.pb_color20 : R.color.pb_color21);
                }else{
                    // A non-numeric cached profit shows a placeholder instead of a number.
                    viewHolder.setValue("--");
                }
                break;
            }
            case 2: {
                // Fields 152 and 111 follow the same two-decimal, thousands-grouped format as
                // field 97.
                String cachedKysjValue = StockDataManager.getInstance().formatFundField152(2);
                String kysjValue = PbTradeDetailUtils.formatThousands(cachedKysjValue);
                viewHolder.setValue(kysjValue);
                break;
            }
            case 3: {
                String cachedValue = StockDataManager.getInstance().formatFundField111(2);
                String value = PbTradeDetailUtils.formatThousands(cachedValue);
                viewHolder.setValue(value);
                break;
            }
        }
    }

    protected StockTitleGridItem createItem(FragmentActivity context) {
        return new StockTitleGridItem(context);
    }
}
