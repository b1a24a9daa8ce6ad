/*
 * Binds name-table items to rows that show each item's name and code, a field-23 value from the
 * other-market quote data, and the name, price and change rate of the record's lead stock. getView
 * looks up the quote record for the row and splits its lead stock string into a code and a market
 * suffix. It then picks name table 1000 or 1001 from that suffix and formats the lead price with
 * that table's decimal settings. When any lookup step fails, the row falls back to the novalue
 * string in pb_color18. A click on any of the three row areas issues UI command 801107 carrying
 * the item's code and name.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbIndexRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbBkHQListAdapter extends BaseAdapter {
    private PbHQBaseFragment hqFragment;
    private PbHQBaseFragment detailFragment;
    private PbHQBaseFragment backupFragment;
    private PbHQBaseFragment optionFragment;
    private Context context;
    private Activity activity;
    private ArrayList<PbNameTableItem> itemList;
    /**
     * Holds the item bound by the most recent getView call; it is overwritten on every bind and is
     * not tied to a particular row.
     */
    private PbNameTableItem currentItem;

    private LayoutInflater inflater;
    private DisplayMetrics displayMetrics;
    private int pageType;

    /**
     * Only context, activity, itemList and subModuleType are kept, and pageType is filled from
     * subModuleType. The inflater is built from activity, so activity must be non-null.
     */
    public PbBkHQListAdapter(PbMobileApplication application, Context context, PbHQBaseFragment hqFragment, ArrayList<PbNameTableItem> itemList, boolean isMarketItemOnly, int pageType, int subModuleType, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.itemList = itemList;
        this.pageType = subModuleType;
        inflater = LayoutInflater.from(this.activity);
        displayMetrics = PbViewTools.getDisplayMetrics(this.context);
    }

    public ArrayList<PbNameTableItem> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<PbNameTableItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row in that case.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList == null ? null : itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a newly inflated row runs the lookups and width setup below; a recycled row takes
        // back the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pb_hq_bk_listview_item, null);
            holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
            holder.hvItemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
            holder.contractNameText = (TextView) convertView.findViewById(R.id.item1);
            holder.contractCodeText = (TextView) convertView.findViewById(R.id.item1_code);
            holder.zdfText = (TextView) convertView.findViewById(R.id.tv_bk_zdf);

            holder.stockNameText = (TextView) convertView.findViewById(R.id.tv_detail_stock_name);
            holder.stockPriceText = (TextView) convertView.findViewById(R.id.tv_detail_stock_price);
            holder.stockZdfText = (TextView) convertView.findViewById(R.id.tv_detail_stock_zdf);

            // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
            // 1080*3/9 = 360 px for the name column and 1080*6/9 = 720 px for the detail area.
            int subui_layout_name_width = displayMetrics.widthPixels * 3 / 9;
            int subui_layout_detail_width = displayMetrics.widthPixels * 6 / 9;

            ViewGroup.LayoutParams params = holder.nameLayout.getLayoutParams();
            params.width = subui_layout_name_width;
            holder.nameLayout.setLayoutParams(params);

            ViewGroup.LayoutParams params2 = holder.hvItemLayout.getLayoutParams();
            params2.width = subui_layout_detail_width;
            holder.hvItemLayout.setLayoutParams(params2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are rebuilt on every bind so that a recycled view carries the position it now
        // shows, not the one it was first created for.
        holder.nameLayout.setOnClickListener(new clickListener(position, holder));
        holder.hvItemLayout.setOnClickListener(new clickListener(position, holder));
        holder.rightLayout.setOnClickListener(new clickListener(position, holder));

        currentItem = itemList.get(position);
        holder.contractNameText.setText(currentItem.ContractName);
        holder.contractCodeText.setText(currentItem.ContractID);

        // A fresh record per row receives the search result, so values from a previously bound row
        // cannot carry over into this one.
        PbStockRecord currentRecord = new PbStockRecord();

        boolean result = PbHQDataManager.getInstance().getHQData_Other().search(currentRecord, currentItem.MarketID, currentItem.ContractID);
        if (result) {
            holder.zdfText.setText(PbViewTools.getStringByFieldID(currentRecord, 23));
            holder.zdfText.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 23));
            PbIndexRecord INDEXRECORD = currentRecord.IndexRecord;
            String zs_code = currentRecord.IndexRecord.LeadStock;

            // The lead stock string is split on literal dots: "123.SHSE" gives code "123" and
            // suffix "SHSE", which selects table 1000, while any other suffix selects 1001. A
            // string with no dot yields one part and takes the fallback branch.
            String[] stock_array = zs_code.split("\\.");

            int tableID = 1000;
            if (stock_array.length >= 2) {
                String code = stock_array[0];
                if (stock_array[1].contains("SHSE"))
                    tableID = 1000;
                else
                    tableID = 1001;


                // If the table is missing, nameTableItem keeps whatever a new PbNameTableItem
                // holds, and the name and price formatting below use those values.
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short)tableID);
                PbNameTableItem nameTableItem = new PbNameTableItem();
                if (nameTable != null) {
                    nameTable.getItemData(nameTableItem, tableID, code);
                }

                float leadStockPrice = INDEXRECORD.LeadStockPrice;
                String priceStr = PbViewTools.formatPrice(leadStockPrice, INDEXRECORD.LeadStockPrice, nameTableItem.PriceDecimal, nameTableItem.PriceRate);
                float updateRate = INDEXRECORD.LeadStockUpRate;
                int color = PbViewTools.getColorByChange(updateRate);

                holder.stockNameText.setText(nameTableItem.ContractName);
                holder.stockPriceText.setText(priceStr);
                holder.stockPriceText.setTextColor(color);
                // The rate is printed with two decimals and a percent sign, so 1.234 becomes
                // "1.23%". Price and rate share the single color from getColorByChange.
                holder.stockZdfText.setText(String.format("%.2f", updateRate) + "%");
                holder.stockZdfText.setTextColor(color);
            } else {
                // This branch also overwrites the field-23 text set just above, so a row whose
                // lead stock cannot be split shows no value at all.
                holder.zdfText.setText(context.getResources().getString(R.string.IDS_novalue));
                holder.zdfText.setTextColor(context.getResources().getColor(R.color.pb_color18));
                holder.stockNameText.setText(context.getResources().getString(R.string.IDS_novalue));
                holder.stockPriceText.setText(R.string.IDS_novalue);
                holder.stockPriceText.setTextColor(context.getResources().getColor(R.color.pb_color18));
                holder.stockZdfText.setText(R.string.IDS_novalue);
                holder.stockZdfText.setTextColor(context.getResources().getColor(R.color.pb_color18));
            }
        } else {
            // When the search fails, every value text in the row shows the novalue string in
            // pb_color18.
            holder.zdfText.setText(context.getResources().getString(R.string.IDS_novalue));
            holder.zdfText.setTextColor(context.getResources().getColor(R.color.pb_color18));
            holder.stockNameText.setText(context.getResources().getString(R.string.IDS_novalue));
            holder.stockPriceText.setText(R.string.IDS_novalue);
            holder.stockPriceText.setTextColor(context.getResources().getColor(R.color.pb_color18));
            holder.stockZdfText.setText(R.string.IDS_novalue);
            holder.stockZdfText.setTextColor(context.getResources().getColor(R.color.pb_color18));
        }

        return convertView;
    }


    /**
     * Cached in the row's tag so rebinding a recycled row needs no findViewById calls.
     */
    class ViewHolder {
        LinearLayout nameLayout;
        LinearLayout hvItemLayout;
        LinearLayout rightLayout;
        TextView contractNameText;
        TextView contractCodeText;
        TextView zdfText;
        TextView stockNameText;
        TextView stockPriceText;
        TextView stockZdfText;
    }

    /**
     * One instance is created per clickable area per bind, holding the row position and holder
     * captured at that time.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private int position;
        private ViewHolder holder;

        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        /**
         * Any of the three areas triggers the same action, and rightLayout is marked pressed and
         * restyled whichever one was tapped. The bundle is nested under "STOCKBUNDLE" with KEY 5
         * and the item's code and name, then handed to the UI manager as command 801107 for the
         * adapter's activity.
         */
        public void onClick(View v) {
            if (v == holder.rightLayout || v == holder.hvItemLayout || v == holder.nameLayout) {

                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);
                PbNameTableItem currentRecord = itemList.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putInt("KEY", 5);

                bundle.putString("BKCODE", currentRecord.ContractID);
                bundle.putString("BKNAME", currentRecord.ContractName);
                intent.putExtra("STOCKBUNDLE", bundle);
                PbUICommand uiCmd = new PbUICommand(801107, activity, intent, false);
                PbUIManager.getInstance().execUICommand(uiCmd);
            }
        }

        /**
         * Returning false leaves the event unconsumed, so other handlers still receive it after
         * the ACTION_DOWN work.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hqFragment.clearHandler();
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {

            }

            return false;
        }
    }

}
