/*
 * Shows the holdings of an option position reply as rows of a list. The view owns one list of
 * PbOption and hands that same list to the adapter when it is built. setHoldData clears and
 * refills the list in place, resets the selection and then tells the adapter to redraw.
 * parseHolding first fills the row from the reply's own fields. It adds cost, last price, floating
 * profit and expiry only when the option quote cache holds a record with option data for the
 * holding's quote market and code.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQQTradePositionListViewAdapter;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Option positions of the option order page: one row per holding of the trade reply (name,
 * buyer/writer and covered marks, quantity, available quantity, cost, last price, floating
 * profit, margin and days left).
 */
public class PbQqCCView extends LinearLayout {

    /**
     * The adapter keeps this same instance, so rows must be changed by clearing and adding;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    private ArrayList<PbOption> options = new ArrayList<PbOption>();
    private PbQQTradePositionListViewAdapter adapter;

    /**
     * @param compactStyle rows without the expandable action bar
     */
    public PbQqCCView(Context context, Handler handler, boolean compactStyle) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_jy_qh_cc_view, null);
        ListView listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
        // The adapter's flag is the inverse of compactStyle, so the expandable action bar appears
        // only on the non-compact style.
        adapter = new PbQQTradePositionListViewAdapter(context, options, handler, !compactStyle);
        listView.setAdapter(adapter);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The layout is inflated without a parent, so the full-size layout params are supplied
        // here when it is added.
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds the rows from a position reply ("data" array); a null reply empties the list.
     */
    public void setHoldData(JSONObject holdData) {
        options.clear();
        // A reply with no "data" entry gives a null array and leaves the list empty, just as a
        // null reply does.
        JSONArray holdArray = holdData == null ? null : (JSONArray) holdData.get("data");
        if (holdArray != null) {
            for (Object item : holdArray) {
                PbOption option = parseHolding((JSONObject) item);
                if (option != null) {
                    options.add(option);
                }
            }
        }
        // Resetting to -1 clears the selection, since an index chosen in the old rows may point at
        // a different holding or past the end of the new list.
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
    }

    private PbOption parseHolding(JSONObject holding) {
        PbOption option = new PbOption();
        // Field "125" equal to 1 marks the holding as covered, and field "112" equal to 0 marks it
        // as buyer. For the first icon, covered outranks the buyer/writer choice.
        boolean covered = PbSTD.StringToValue(holding.getAsString("125")) == 1;
        boolean buyer = PbSTD.StringToValue(holding.getAsString("112")) == 0;
        option.setBDBZ(covered);
        option.setMMBZ(buyer);
        option.setImage_one(covered ? R.drawable.pb_position_beidui : (buyer ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu));
        option.setImage_two(R.drawable.pb_position_qi);
        option.setImage_three(covered ? R.drawable.pb_position_bei : R.drawable.pb_position_bao);
        // a holding without an option quote (the underlying stock) has no floating profit, which the row reads
        option.setFudongyk("");

        String tradeCode = holding.getAsString("63");
        String tradeMarket = holding.getAsString("54");
        String name = holding.getAsString("64");
        if (name == null || name.isEmpty()) {
            name = tradeCode;
        }
        ArrayList<String> nameParts = new ArrayList<String>();
        // When the name can be split, the first two parts are shown on two lines; otherwise the
        // name, or the trade code when the name is empty, is kept as one line.
        if (PbDataTools.splitContractName(name, nameParts)) {
            name = nameParts.get(0) + "\n" + nameParts.get(1);
        }
        option.setMname(name);
        // Quantity stays a float for the profit below; the text drops any fraction by truncating
        // to int.
        float quantity = PbSTD.StringToValue(holding.getAsString("135"));
        option.setMchicang(PbSTD.IntToString((int) quantity));
        option.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(holding.getAsString("137"))));
        // Covered holdings show an empty margin text instead of field "152".
        option.setBaoZJ(covered ? "" : holding.getAsString("152"));

        StringBuffer hqCode = new StringBuffer();
        // Converts the trade market and code into a quote market and code; the code is written
        // into hqCode and the market is returned.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCode, new StringBuffer());
        option.hqMarket = (short) hqMarket;
        option.hqCode = hqCode.toString();
        PbStockRecord stock = new PbStockRecord();
        // Without quote data, or when the record has no option data, the row keeps only the trade
        // fields. Cost, last price and expiry stay unset, and profit stays "".
        if (!PbHQDataManager.getInstance().getHQData_QQ().getData(stock, (short) hqMarket, hqCode.toString(), false)
                || stock.OptionRecord == null) {
            return option;
        }
        String cost = holding.getAsString("136");
        if (stock.PriceDecimal != 0) {
            // Builds the pattern first, so cost gets one more decimal than the quote. For example,
            // PriceDecimal 3 gives "%.4f" and cost "0.2" becomes "0.2000". With PriceDecimal 0 the
            // raw text is kept.
            cost = String.format(String.format("%%.%df", stock.PriceDecimal + 1), PbSTD.StringToValue(cost));
        }
        option.setAverateprice(cost);
        option.setMlatestprice(PbViewTools.getStringByFieldID(stock, 5));
        // The profit is (last − cost) × StrikeUnit × quantity. For example, last 0.25, cost 0.20,
        // unit 10000 and 2 lots give 1000.00 for a buyer and −1000.00 for a writer.
        float profit = (PbViewTools.getFloatByFieldID(5, stock) - PbSTD.StringToValue(holding.getAsString("136")))
                * stock.OptionRecord.StrikeUnit * quantity;
        option.setFudongyk(String.format("%.2f", buyer ? profit : -profit));
        option.setmDueTime(PbViewTools.getStringByFieldID(stock, 308));
        int days = PbViewTools.getRemainingDays(stock.OptionRecord.StrikeDate);
        option.setDays(days);
        option.setMoldtime(days >= 0 ? String.format("剩余%d天", days) : "");
        return option;
    }
}
