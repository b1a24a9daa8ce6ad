/*
 * Supplies the rows of one side of an option quote table, where each row is a strip of TextViews,
 * one per title ID. The title IDs come from the QQ or the QHQQ settings, chosen by isStockData. A
 * row is filled only after the anchor record exists and holds quote data. The anchor is looked up
 * from the first bound row whose OptionRecord is set, and again after each markNeedsRefresh call.
 * The reversed flag mirrors the column order and the narrow/wide width pattern, and it swaps the
 * row colours on either side of selectedIndex.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbTOfferListAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<PbStockRecord> records;
    /**
     * Checked before every bind and passed to searchBiaoDi as the underlying's record; each row's
     * cells are formatted against it.
     */
    private PbStockRecord anchorRecord;

    private Context context;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private ArrayList<Integer> titleIds;
    /**
     * Set by markNeedsRefresh and cleared by the first bind that runs the underlying lookup.
     */
    boolean needsRefresh = false;
    private int titleCount;
    /**
     * When true, title i is drawn in the mirrored cell cnt - 1 - i, and the narrow columns sit at
     * the end instead of the start.
     */
    private boolean reversed = false;
    Handler handler;
    private int selectedIndex; // 当前选中
    /**
     * Widths come from the constructor: the first four cells in display order are narrow, and any
     * others are wide.
     */
    private int wideColumnWidth = 0;
    private int narrowColumnWidth = 0;
    private int itemHeight = 0;
    private boolean isStockData = true;

    /**
     * columnCount must be at least 2, or the wide-width division below throws ArithmeticException.
     */
    public PbTOfferListAdapter2(Context context, int itemWidth, ArrayList<PbStockRecord> records, boolean reversed, int columnCount, boolean isStockData, PbStockRecord anchorRecord) {
        this.context = context;
        this.records = records;
        this.reversed = reversed;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For example, itemWidth 600 with columnCount 5 gives 120 px narrow and 150 px wide
        // columns.
        narrowColumnWidth = itemWidth / columnCount;
        wideColumnWidth = itemWidth / (columnCount - 1);
        itemHeight = (int) this.context.getResources().getDimension(R.dimen.pb_hq_t_item_height);
        this.isStockData = isStockData;
        reloadTitleSettings();
        this.anchorRecord = anchorRecord;
        handler = new Handler();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * isStockData picks between the two title sets. titleCount always follows titleIds.size(), and
     * is 0 when the list is empty.
     */
    public void reloadTitleSettings() {
        PbGlobalData globalData = PbGlobalData.getInstance();
        if (isStockData)
            titleSettings = globalData.getQQTitleSettingArray_DZ();
        else
            titleSettings = globalData.getQHQQTitleSettingArray_DZ();

        titleIds = new ArrayList<>();
        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting stock : titleSettings) {
                titleIds.add(Integer.parseInt(stock.id));
            }
        }
        titleCount = titleIds.size();
    }

    /**
     * Makes the next bind of a row with an OptionRecord run the underlying lookup again, even
     * though the anchor already has quote data; one call leads to one lookup.
     */
    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    class ViewHolder {
        LinearLayout cellLayout;
    }

    public ArrayList<PbStockRecord> getRecords() {
        return records;
    }

    /**
     * Unlike the other setters, this one triggers a redraw itself.
     */
    public void setRecords(ArrayList<PbStockRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int item) {
        return records == null ? null : records.get(item);
    }

    @Override
    public long getItemId(int item) {
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.pb_hq_qq_t_hv_item_data2, null);
                holder.cellLayout = (LinearLayout) view;
                // The cell count is fixed when the row is inflated, using titleCount at that
                // moment.
                addCells(titleCount, holder);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Any row that cannot be filled shows "--" in every cell and keeps its previous
        // background.
        if (anchorRecord == null) {
            clearCells(holder);
            return view;
        }

        PbStockRecord stockRecord = records.get(position);

        if (stockRecord.ContractID.isEmpty()) {
            clearCells(holder);
            return view;
        }
        if (titleCount <= 0) {
            clearCells(holder);
            return view;
        }

        // Refreshes the row's own record from the source chosen by isStockData.
        if (isStockData)
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, stockRecord.MarketID, stockRecord.ContractID, false);
        else
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, stockRecord.MarketID, stockRecord.ContractID, false);

        // The lookup uses the StockMarket and StockCode from this row's OptionRecord, so rows
        // without one never trigger it.
        if (stockRecord.OptionRecord != null && (anchorRecord.HQRecord == null || needsRefresh)) {
            // look up the underlying only when it is not loaded yet or a refresh was requested
            if (isStockData)
                PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(anchorRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            else
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(anchorRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            // Cleared right away, so only one row per refresh request repeats the lookup.
            needsRefresh = false;
        }

        // If the lookup still leaves the anchor without quote data, every row stays blank.
        if (anchorRecord.HQRecord == null) {
            clearCells(holder);
            return view;
        }
        if (holder.cellLayout == null || holder.cellLayout.getChildCount() == 0) {
            clearCells(holder);
            return view;
        }
        // With reversed and cnt 5, title 0 is drawn in child 4 and title 4 in child 0; titleIds is
        // indexed by cell count.
        int cnt = holder.cellLayout.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View cell = holder.cellLayout.getChildAt(i);
            if (cell instanceof TextView) {
                TextView labelTextView;
                if (reversed)
                    labelTextView = (TextView) holder.cellLayout.getChildAt(cnt - 1 - i);
                else
                    labelTextView = (TextView) holder.cellLayout.getChildAt(i);
                bindCell(labelTextView, titleIds.get(i), stockRecord, anchorRecord);
            }
        }
        // The background is applied only after a full bind, not on the early blank returns.
        applyRowBackground(position, view);

        return view;
    }

    /**
     * 添加单元格
     */
    private void addCells(int cnt, ViewHolder holder) {
        // Cells start as "--" until a bind writes data.
        for (int i = 0; i < cnt; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextColor(context.getResources().getColor(R.color.pb_color_t3));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.pb_xxh_font24));
            textView.setText("--");
            LinearLayout.LayoutParams layoutParams;
            if (reversed) {
                // With reversed and cnt 6, cells 2 to 5 are narrow and cells 0 and 1 are wide.
                if (cnt - 1 - i < 4)
                    layoutParams = new LinearLayout.LayoutParams(narrowColumnWidth, itemHeight);
                else
                    layoutParams = new LinearLayout.LayoutParams(wideColumnWidth, itemHeight);
            } else {
                if (i < 4)
                    layoutParams = new LinearLayout.LayoutParams(narrowColumnWidth, itemHeight);
                else
                    layoutParams = new LinearLayout.LayoutParams(wideColumnWidth, itemHeight);
            }
            textView.setLayoutParams(layoutParams);
            holder.cellLayout.addView(textView);
        }
    }

    /**
     * Text and colour are written only on a change, and the first bind always differs from the
     * initial "--" unless the value is itself "--".
     */
    private void bindCell(TextView cell, int titleID, PbStockRecord stockRecord, PbStockRecord opt1StockRecord) {
        String oldValue = cell.getText().toString();
        String temp = PbViewTools.getStringByFieldID(stockRecord, titleID, opt1StockRecord);
        if (!oldValue.equals(temp)) {
            cell.setText(temp);
            cell.setTextColor(PbViewTools.getColorByFieldID(stockRecord, titleID));
        }
        // Runs on every bind here; there is no mode that turns it off.
        applyLimitColor(titleID, cell, anchorRecord, stockRecord);
    }

    private void applyRowBackground(int position, View view) {
        // 选中的时候背景变化
        if (reversed) {
            // Rows before the selected row, the selected row, and rows after it get three
            // different backgrounds, and the two colours are swapped when reversed. For example,
            // with selectedIndex 3 and not reversed, rows 0 to 2 get pb_color_t4, row 3 gets the
            // drawable, and later rows get pb_color_t2.
            if (position >= 0 && position < records.size()) {
                if (position < selectedIndex)
                    view.setBackgroundResource(R.color.pb_color_t2);
                else if (position == selectedIndex)
                    view.setBackgroundResource(R.drawable.pb_t_offer_beside_xingquanjia_up_down);
                else
                    view.setBackgroundResource(R.color.pb_color_t4);
            }
        } else {
            if (position >= 0 && position < records.size()) {
                if (position < selectedIndex)
                    view.setBackgroundResource(R.color.pb_color_t4);
                else if (position == selectedIndex)
                    view.setBackgroundResource(R.drawable.pb_t_offer_beside_xingquanjia_up_down);
                else
                    view.setBackgroundResource(R.color.pb_color_t2);

            }
        }
    }

    /**
     * Only the text is reset; cell colours and backgrounds stay as they were.
     */
    private void clearCells(ViewHolder holder) {
        LinearLayout cellLayout = holder.cellLayout;
        int cnt = cellLayout.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View cell = cellLayout.getChildAt(i);
            if (cell instanceof TextView) {
                TextView labelTextView = (TextView) cellLayout.getChildAt(i);
                labelTextView.setText("--");
            }
        }
    }

    private void applyLimitColor(int titleID, TextView cell, PbStockRecord stockBaseInfoRecord, PbStockRecord stockRecord) {
        int ContractStatus;
        int nzdj = 0;
        // As in the right-list adapter, only the field-5 cell is recoloured, but the field-70 and
        // field-71 matches set plain colour backgrounds instead of drawables.
        if (titleID == 5) {
            // The third argument here receives the anchor record from bindCell.
            String zxj = PbViewTools.getStringByFieldID(stockRecord, titleID, stockBaseInfoRecord);
            String zdj = PbViewTools.getStringByFieldID(stockRecord, 71, null);
            String ztj = PbViewTools.getStringByFieldID(stockRecord, 70, null);
            if (!"----".equals(zxj) && zxj.equals(ztj)) {
                cell.setTextColor(context.getResources().getColor(R.color.pb_color15));
                cell.setBackgroundColor(context.getResources().getColor(R.color.pb_color5));
            } else if (!"----".equals(zxj) && zxj.equals(zdj)) {
                cell.setTextColor(context.getResources().getColor(R.color.pb_color15));
                cell.setBackgroundColor(context.getResources().getColor(R.color.pb_color4));
            } else {
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    nzdj = stockRecord.HQRecord.nLastPrice;
                }
                ContractStatus = nzdj - PbDataTools.getLastClearOrClose(stockRecord);
                cell.setTextColor(PbViewTools.getColorByChange(ContractStatus));
                cell.setBackgroundResource(R.color.pb_transparent);
            }
        }
    }
}
