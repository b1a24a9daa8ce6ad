/*
 * Shows the account's open futures and futures-option positions as a list and keeps their floating
 * profit and loss current. On a position or order request, updateView rebuilds every row from the
 * reply's "data" array through parseOptions. Otherwise it only recomputes profit from the latest
 * quotes through updateProfitLoss. Each row becomes a PbFutureOption in futureOptions, the list
 * the adapter was built on, so rows are changed in place and the adapter is then told to redraw.
 * Quotes, name tables and group flags come from PbHQDataManager.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradePositionListViewAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQhCCView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context context;

    private DisplayMetrics displayMetrics = null;

    private View rootView;
    private ListView listView;
    private PbQHQQTradePositionListViewAdapter adapter;

    private ArrayList<PbFutureOption> futureOptions;

    /**
     * Raw copy of the last parsed "data" array, created on the first parse. updateProfitLoss does
     * nothing until it exists, so a profit refresh before the first position reply changes
     * nothing.
     */
    private JSONArray positionData;

    /**
     * Handed to the row adapter; this class never sends through it itself.
     */
    private Handler handler;

    public PbQhCCView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        // initData must run first: it creates futureOptions, which initView hands to the adapter.
        initData();
        initView(context);
    }

    private void initData() {
        displayMetrics = PbViewTools.getDisplayMetrics(context);
        futureOptions = new ArrayList<>();
    }

    /**
     * 初始化控件
     *
     * @param context
     */
    private void initView(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's layout params are not applied and are set
        // in code just below.
        rootView = layoutInflater.inflate(R.layout.pb_jy_qh_cc_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
            listView.setOnItemClickListener(this);
            // The adapter is built on futureOptions itself, so parseOptions clears and refills
            // that list rather than replacing it.
            adapter = new PbQHQQTradePositionListViewAdapter(context, futureOptions, handler);
            listView.setAdapter(adapter);
        }

        addView(rootView);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(mParams);
    }


    /**
     * Full rebuild: every row is re-parsed from the reply, then the list redraws once.
     */
    private void applyData(JSONObject jsonObject) {
        parseOptions(jsonObject);
        refreshList();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The position row as last parsed, or null for an index outside the list. The index is the one
     * the row messages (100000, 100001, 100002, 100006) carry in arg1.
     */
    public PbFutureOption getOptionAt(int position) {
        if (position < 0 || position >= futureOptions.size()) {
            return null;
        }
        return futureOptions.get(position);
    }

    /**
     * 取消选择当前期权项
     */
    public void clearSelection() {
        // -1 matches no row, so no row is drawn as selected after the redraw.
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * 解析持仓数据
     *
     */
    private void parseOptions(JSONObject jsonObject) {
        // Both lists are emptied before reading, so a reply without a "data" array leaves the view
        // with no rows rather than the old ones.
        if (positionData == null) {
            positionData = new JSONArray();
        }
        positionData.clear();
        futureOptions.clear();
        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
        if (jsonArray != null) {
            positionData.addAll(jsonArray);
            int total = positionData.size();
            for (int i = 0; i < total; i++) {
                // 解析持仓
                PbFutureOption info = new PbFutureOption();
                JSONObject obj = (JSONObject) positionData.get(i);
                //止损止盈个数
                JSONArray zszyDatas = (JSONArray) obj.get("1008");
                if (zszyDatas != null) {
                    // Rows without key 1008 keep the default count of PbFutureOption.
                    info.zszyCount = zszyDatas.size();
                }

                String szTradeCode = obj.getAsString("63");
                String szTradeMarket = obj.getAsString("54");
                info.setTradeCode(szTradeCode);
                info.setTradeMarket(szTradeMarket);

                StringBuffer hqCodeBuff = new StringBuffer();
                StringBuffer hqCodeNameBuff = new StringBuffer();
                // Converts the trade market and code to the quote market ID, and fills the quote
                // code and name buffers used for lookups and for the display name below.
                int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szTradeMarket, szTradeCode, hqCodeBuff, hqCodeNameBuff);
                String szHQCode = hqCodeBuff.toString();
                String szHQCodeName = hqCodeNameBuff.toString();
                info.setHqMarket((short) marketID);
                info.setHqCode(szHQCode);

                //期权信息NameTableItem
                short groupFlags = 0;
                // The group flag from the name table decides, together with the market ID, whether
                // the row is a futures option. If the market has no table, the flag stays 0.
                PbNameTable table = PbHQDataManager.getInstance().getNameTable((short) marketID);
                if (table != null) {
                    PbNameTableItem itemData = new PbNameTableItem();
                    table.getItemData(itemData, marketID, szHQCode);
                    if (itemData != null) {
                        groupFlags = itemData.GroupFlag;
                        info.setGroupFlag(groupFlags);
                    }
                }

                String szMSL = obj.getAsString("244");
                int msl = PbSTD.StringToInt(szMSL);   // 每手数量
                info.setMSSL(msl);

                boolean isQhqq = PbDataTools.isGroup110OrQQHQMarket(marketID, groupFlags); // 是否期货期权
                info.setQHQQ(isQhqq);
                // 保值ISHEDGE标志
                String temp = obj.getAsString("119");
                if (temp != null && !temp.isEmpty()) {
                    info.setTBBZ(temp);
                }

                // The display name falls back in order: the quote code name, then key 64, then the
                // trade code itself.
                String fc = "";
                if (szHQCodeName != null && !szHQCodeName.isEmpty()) {
                    fc = szHQCodeName;
                }

                if (fc == null || fc.isEmpty()) {
                    fc = obj.getAsString("64");
                }
                if (fc == null || fc.isEmpty()) {
                    fc = szTradeCode;
                }

                // For futures options, PbDataTools.splitContractName breaks the name into two parts and shows
                // them on two lines. If splitting fails, the single-line name is kept.
                if (isQhqq) {
                    StringBuilder builder =  new StringBuilder();
                    ArrayList<String> list = new ArrayList<>();
                    boolean flag = PbDataTools.splitContractName(fc, list);
                    if (flag) {
                        builder.append(list.get(0)).append("\n").append(list.get(1));
                        fc = builder.toString();
                    }
                }

                info.setHyName(fc);

                boolean bMMBZ = false; // 买卖标志
                temp = obj.getAsString("112");// 买卖标志
                // A flag that parses to 0 means the buy side, so "0" gives true and "1" gives
                // false. The value chooses the icons and the expiry text, and it is passed to
                // calcProfit.
                if (PbSTD.StringToValue(temp) == 0.0F) {
                    bMMBZ = true;
                } else {
                    bMMBZ = false;
                }
                info.setMMBZ(bMMBZ);// 买卖标志


                // 持仓总数量
                String cczsl = obj.getAsString("135");
                // 可用数量
                String kykc = obj.getAsString("137");
                // 平均建仓价
                String szJCJJ = obj.getAsString("136");
                PbStockRecord sHQRecord = new PbStockRecord();
                boolean isOption = false;
                // Futures options get a rights or obligation icon by side; obligation rows also
                // get a third icon.
                if (isQhqq) {
                    if (bMMBZ) {//权利仓
                        info.setImage_one(R.drawable.pb_position_quanli);
                    } else {//义务仓
                        info.setImage_one(R.drawable.pb_position_yiwu);
                        info.setImage_three(R.drawable.pb_position_bao);
                    }

                    // isOption only records whether a quote was found. It gates the expiry,
                    // remaining days, margin, price decimals and profit for the row.
                    isOption = PbHQDataManager.getInstance().getHQData_QHQQ().getData(sHQRecord, (short) marketID, szHQCode, false);

                    if (isOption) {
                        info.setImage_two(R.drawable.pb_position_qi);

                        String expireDay = "";
                        if (null != sHQRecord.OptionRecord) {
                            expireDay = PbViewTools.getStringByFieldID(sHQRecord, 308);// 到期日
                        }
                        info.setDueDate(expireDay);

                        // When the available quantity arrives as this sentinel, it is recomputed
                        // as the total held minus what GetDJSL returns, floored at 0. For example,
                        // 10 held minus 3 gives 7, and 3 held minus 5 gives 0.
                        if (kykc != null && kykc.equalsIgnoreCase("-99999999")) {
                            String szDJSL = obj.getAsString("125");
                            int iDJSL = PbSTD.StringToInt(szDJSL);
                            int buyAvailable = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szTradeCode, szTradeMarket, bMMBZ, iDJSL);
                            String cczslTemp = obj.getAsString("135");
                            int cczs = PbSTD.StringToInt(cczslTemp);
                            cczs -= buyAvailable;
                            if (cczs < 0) {
                                cczs = 0;
                            }
                            kykc = PbSTD.IntToString(cczs);
                        }

                        int days = 0;
                        if (null != sHQRecord.OptionRecord) {
                            days = PbViewTools.getRemainingDays(sHQRecord.OptionRecord.StrikeDate);
                        }
                        // 剩余天数
                        info.setDays(days);
                        // 5 days gives "剩余5天". 0 days gives "剩余0天" for a buy-side row and the
                        // wait-for-exercise text otherwise. A negative count leaves the text
                        // empty.
                        String lastDayValue = "";
                        if (days > 0) {
                            lastDayValue = String.format("剩余%d天", days);
                        } else if (days == 0) {
                            if (bMMBZ) {
                                lastDayValue = "剩余0天";
                            } else {
                                lastDayValue = "等待权利方行权";
                            }
                        }
                        info.setDueDays(lastDayValue);

                        // 保证金
                        info.setBaoZJ(String.format("%.2f", PbSTD.StringToValue(obj.getAsString("152"))));
                    }
                } else {
                    // Plain futures: this quote lookup also sets isOption, so the decimals and
                    // profit below apply to them too.
                    isOption = PbHQDataManager.getInstance().getHQData_Other().getData(sHQRecord, (short) marketID, szHQCode, false);
                    int mainorder = 0;
                    // Markets that fail this check keep mainorder 0 and show the plain long or
                    // short icon.
                    if (PbTradeData.IsTradeMarketSupportPingJin(szTradeMarket)) {
                        // 上日平仓方式: 0 手工    1 平今    2 平昨
                        temp = obj.getAsString("503");
                        // A missing key 503 counts as 2, so it picks the close-yesterday icon.
                        int type = 2;
                        if (temp != null) {
                            type = PbSTD.StringToInt(temp);
                        }
                        if (type == 2) { // 平昨
                            mainorder = 2;
                        } else if (type == 1) { // 平今
                            mainorder = 1;
                        } else {
                            mainorder = 0; // 手工平仓
                        }
                    }
                    if (bMMBZ) {
                        switch (mainorder) {
                            case 1:
                                info.setImage_one(R.drawable.pb_duojin_qh);
                                break;
                            case 2:
                                info.setImage_one(R.drawable.pb_duozuo_qh);
                                break;
                            default:
                                info.setImage_one(R.drawable.pb_duocang_qh);
                                break;
                        }
                    } else {//空头
                        switch (mainorder) {
                            case 1:
                                info.setImage_one(R.drawable.pb_kongjin_qh);
                                break;
                            case 2:
                                info.setImage_one(R.drawable.pb_kongzuo_qh);
                                break;
                            default:
                                info.setImage_one(R.drawable.pb_kongcang_qh);
                                break;
                        }
                    }
                }

                // Quantities pass through a float and then an int, so "5.0" becomes "5" and any
                // fraction is dropped.
                info.setCcNum(PbSTD.IntToString((int) PbSTD.StringToValue(cczsl)));
                info.setKyNum(PbSTD.IntToString((int) PbSTD.StringToValue(kykc)));

                int priceDecimal = 0;
                if (isOption) {
                    priceDecimal = sHQRecord.PriceDecimal;
                }

                String szJCJJ_value = "";
                try {
                    float fValue = PbSTD.StringToValue(szJCJJ);
                    // One more decimal than the quote's price precision: a precision of 2 gives
                    // "%.3f", so 3.5 shows as "3.500". Without a quote the format is "%.1f".
                    String priceFmt = "%." + (priceDecimal + 1) + "f";
                    szJCJJ_value = String.format(priceFmt, fValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info.setAveragePrice(szJCJJ_value);
                // The unformatted price is kept because updateProfitLoss recomputes profit from
                // it.
                info.setOriginalAveragePrice(szJCJJ);

                // 浮动盈亏
                String fdyk_value = "----";
                // Without a quote the profit stays "----". Otherwise it is computed from the
                // latest price, average price, lot size and total held, then shown with two
                // decimals.
                if (isOption) {
                    String szXJ = PbViewTools.getStringByFieldID(sHQRecord, 5);// 最新价
                    fdyk_value = PbTradeDetailUtils.formatNumber(
                            PbTradeDetailUtils.calcProfit(bMMBZ, szXJ, szJCJJ, szMSL, cczsl), 2);
                }
                info.setFDYK(fdyk_value);

                // Exactly one row is appended per array element, so list index i matches element i
                // of positionData.
                futureOptions.add(info);
            }
        }
    }

    /**
     * 更新浮动盈亏数据显示
     */
    private void updateProfitLoss() {
        // Returns before the first full parse, since positionData is only created there.
        if (futureOptions == null
                || positionData == null
                || adapter == null
                || listView == null) {
            return;
        }

        int total = futureOptions.size();
        // Records collected during this pass. A row whose quote is not flagged as newly updated is
        // still refreshed when an earlier row with the same market and contract was collected, so
        // duplicate contracts stay in step.
        ArrayList<PbStockRecord> lstRecords = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            PbFutureOption info = futureOptions.get(i);
            boolean isQhqq = info.isQHQQ();
            boolean bMMBZ = info.getMMBZ();
            short marketID = info.getHqMarket();
            String szHQCode = info.getHqCode();

            String szJCJJ = (info.getOriginalAveragePrice() == null) ? "0" : info.getOriginalAveragePrice().toString();
            // Uses the integer quantity stored by parseOptions and the unformatted average price,
            // defaulting both to "0".
            String cczsl = (info.getCcNum() == null) ? "0" : info.getCcNum().toString();
            int msl = info.getMSSL();

            PbStockRecord sHQRecord = new PbStockRecord();
            String fdyk_value;
            if (isQhqq) {
                // When no quote is found, the row keeps its old profit value but is still redrawn
                // below.
                if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(sHQRecord, marketID, szHQCode, true)) {
                    if (sHQRecord.HQRecord.isbNewUpdated()) {
                        lstRecords.add(sHQRecord);
                    } else {
                        boolean isnew = false;
                        for (int j = 0; j < lstRecords.size(); j++) {
                            PbStockRecord record = lstRecords.get(j);
                            if (record.MarketID == sHQRecord.MarketID && record.ContractID.equalsIgnoreCase(sHQRecord.ContractID)) {
                                isnew = true;
                                break;
                            }
                        }
                        if (!isnew) {
                            // Nothing new for this contract, so the row is neither recomputed nor
                            // redrawn.
                            continue;
                        }
                    }

                    String szXJ = PbViewTools.getStringByFieldID(sHQRecord, 5);// 最新价

                    // 浮动盈亏
                    fdyk_value = "----";
                    if (null != sHQRecord.OptionRecord) {
                        // msl was saved as an int, so it is turned back into a string for
                        // PbTradeDetailUtils.calcProfit.
                        fdyk_value = PbTradeDetailUtils.calcProfit(bMMBZ, szXJ, szJCJJ, msl + "", cczsl);
                    }
                    info.setFDYK(PbTradeDetailUtils.formatNumber(fdyk_value, 2));
                }
            } else {
                // Plain futures with no quote are skipped entirely, unlike rows in the option
                // branch.
                if (!PbHQDataManager.getInstance().getHQData_Other().getData(sHQRecord, marketID, szHQCode, true)) {
                    continue;
                }
                if (sHQRecord.HQRecord.isbNewUpdated()) {
                    lstRecords.add(sHQRecord);
                } else {
                    boolean isnew = false;
                    for (int j = 0; j < lstRecords.size(); j++) {
                        PbStockRecord record = lstRecords.get(j);
                        if (record.MarketID == sHQRecord.MarketID && record.ContractID.equalsIgnoreCase(sHQRecord.ContractID)) {
                            isnew = true;
                            break;
                        }
                    }
                    if (!isnew) {
                        continue;
                    }
                }

                String szXJ = PbViewTools.getStringByFieldID(sHQRecord, 5);// 最新价

                fdyk_value = PbTradeDetailUtils.calcProfit(bMMBZ, szXJ, szJCJJ, msl + "", cczsl);
                fdyk_value = PbTradeDetailUtils.formatNumber(fdyk_value, 2);
                info.setFDYK(fdyk_value);
            }
            // Only rows on screen have a child view. Subtracting the first visible position maps a
            // list index to a child index, so row 7 with row 5 at the top is child 2.
            View view = listView.getChildAt(i - listView.getFirstVisiblePosition());

            if (view != null) {
                // Rebinding the existing view redraws just that row instead of notifying the whole
                // list.
                adapter.getView(i, view, listView);

            }
        }

    }

    /**
     * 更新数据显示
     *
     * @param jsonObject
     * @param isReqPosition
     */
    public void updateView(JSONObject jsonObject, boolean isReqPosition, boolean isReqOrder) {
        // Either request flag triggers a full rebuild, and a null reply then keeps the current
        // rows. With neither flag set, only profit is refreshed.
        if (isReqPosition || isReqOrder) {
            if (null != jsonObject) {
                applyData(jsonObject);
            }
        } else {
            updateProfitLoss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the tap to the row's inner layout so that layout's own click listener handles
        // it. Rows without that layout ignore the tap.
        View qqTradeCCLayout = view.findViewById(R.id.qq_trade_cc_layout);
        if (qqTradeCCLayout != null) {
            qqTradeCCLayout.performClick();
        }
    }
}
