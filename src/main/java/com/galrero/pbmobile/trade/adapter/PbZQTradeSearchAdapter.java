/*
 * Lists PbStockSearchDataItem entries as ListView rows showing a name and a code, with an optional
 * last row of a second kind built from its own layout. getItemViewType picks the kind for each
 * position, and getViewTypeCount tells the ListView how many kinds exist so it only recycles
 * matching views. getView then inflates or reuses a row of that kind and binds data to item rows
 * only. The inner AddOrDeleteListener adds an item to the PbSelfStockManager list or removes it,
 * and swaps the row's two icons to match the result.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbZQTradeSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Held by reference and read on every call. When showClearRow is set, its last element is
     * taken up by the clear row instead of being shown.
     */
    private ArrayList<PbStockSearchDataItem> items;
    private LayoutInflater inflater;
    private Context context;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_CLEAR = 1;
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * Set once in the constructor. It changes both the number of view types and what the final
     * position renders.
     */
    private boolean showClearRow = false;

    public PbZQTradeSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> dataset,
                                boolean showClear) {
        items = dataset;
        inflater = LayoutInflater.from(context);
        this.context = context;
        showClearRow = showClear;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // the last row is the "clear history" row when enabled
    @Override
    public int getItemViewType(int position) {
        // With showClearRow set and five items, positions 0 to 3 return VIEW_TYPE_ITEM and
        // position 4 returns VIEW_TYPE_CLEAR. Without it, BaseAdapter's default is 0, which equals
        // VIEW_TYPE_ITEM, so every row is an item.
        if (showClearRow) {
            return position + 1 == getCount() ? VIEW_TYPE_CLEAR : VIEW_TYPE_ITEM;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover every value getItemViewType can return. Otherwise the ListView
        // could hand getView a recycled view whose tag holds the other holder type. BaseAdapter's
        // default is 1.
        if (showClearRow) {
            return VIEW_TYPE_COUNT;
        } else {
            return super.getViewTypeCount();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // The type is read first so that the inflate branch, the reuse branch and the binding
        // below all agree on which holder the row's tag carries.
        final int viewType = getItemViewType(position);
        if (convertView == null) {
            // New rows are built while holding the adapter's lock. Each branch stores its own
            // holder type in the tag, which the reuse branch casts back by the same type.
            synchronized (this) {
                switch (viewType) {
                    case VIEW_TYPE_ITEM:
                        holder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_listview_item, null);
                        holder.addImage = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus);
                        holder.deleteImage = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus_del);
                        holder.nameText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_name);
                        holder.codeText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_code);
                        convertView.setTag(holder);
                        break;
                    case VIEW_TYPE_CLEAR:
                        ViewHoler_QingKong vh_qingkong = new ViewHoler_QingKong();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_item_qingkongjl, null);
                        vh_qingkong.clearText = (TextView) convertView.findViewById(R.id.tv_clear_history);
                        convertView.setTag(vh_qingkong);
                        break;
                }
            }
        } else {
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_CLEAR:
                    ViewHoler_QingKong vh_qingkong = (ViewHoler_QingKong) convertView.getTag();
                    break;
            }
        }

        // Only item rows are bound here; a clear row is returned with whatever text its layout
        // defines.
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                PbStockSearchDataItem item = items.get(position);
                StringBuilder sbName = new StringBuilder(item.name);
                holder.nameText.setText(sbName.toString());
                String code = item.code;
                // The plain code is shown whenever any of the four PbDataTools checks on market
                // and groupFlag is true. Otherwise extcode is preferred, and code is used only
                // when extcode is null or empty. For example, an item that fails all four checks
                // and has extcode "X1" shows "X1".
                if (PbDataTools.isOptionTypeA(item.market)
                        || PbDataTools.isGroup20To33Or202Or205(item.market, item.groupFlag)
                        || PbDataTools.isSpecialMarketOrGroup200(item.market, item.groupFlag)
                        || PbDataTools.isGroup10Or120(item.market, item.groupFlag)) {
                    code = item.code;
                } else {
                    if (null == item.extcode || item.extcode.isEmpty()) {
                        code = item.code;
                    } else {
                        code = item.extcode;
                    }
                }

                holder.codeText.setText(code);

                // Both icons are reset to hidden on every bind, so a recycled row never keeps an
                // icon from its earlier position.
                holder.addImage.setVisibility(View.INVISIBLE);
                holder.deleteImage.setVisibility(View.INVISIBLE);
                break;
        }

        return convertView;
    }

    /**
     * Cached views of a stock row, stored as the row's tag.
     */
    class ViewHolder {
        ImageView addImage;
        TextView nameText;
        TextView codeText;
        ImageView deleteImage;
    }

    /**
     * Acts on the item at a fixed position and on the holder of the row it was made for. Which
     * action runs depends on whether the clicked view is that holder's add icon or its delete
     * icon.
     */
    class AddOrDeleteListener implements View.OnClickListener {

        private int position;
        private ViewHolder holder;

        public AddOrDeleteListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.addImage) {
                // The entry is built from the item's market, code, groupOffset, name and groupFlag
                // and passed as a one-element list. From addSelfStock, zero or more means added,
                // so the icons swap to show delete. The values -1 and -2 each show their own
                // toast, and any other negative value changes nothing.
                int iErrorID = -1;
                PbCodeInfo codeInfo = new PbCodeInfo(items.get(position).market, items.get(position).code,
                        items.get(position).groupOffset, items.get(position).name, items.get(position).groupFlag);
                ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
                list.add(codeInfo);
                iErrorID = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", list);

                if (iErrorID >= 0) {
                    holder.addImage.setVisibility(View.INVISIBLE);
                    holder.deleteImage.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
                } else if (iErrorID == -1) {
                    Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
                } else if (iErrorID == -2) {
                    Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                }
            } else if (v == holder.deleteImage) {
                // Searches for the first self-stock entry whose ContractID equals the item's code,
                // ignoring case, and whose MarketID equals its market. index stays -1 when no
                // entry matches.
                int index = -1;
                int iSelfNum = PbSelfStockManager.getInstance().getSelfStockNum();
                for (int i = 0; i < iSelfNum; i++) {
                    if (items.get(position).code.equalsIgnoreCase(
                            PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID) &&
                            items.get(position).market == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                        index = i;
                        break;
                    }
                }
                PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                int iRet = PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", codeInfo);
                // Only a non-negative result swaps the icons back and shows a toast; other results
                // leave the row unchanged.
                if (iRet >= 0) {
                    holder.addImage.setVisibility(View.VISIBLE);
                    holder.deleteImage.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Holder for the clear row; only its TextView is looked up.
     */
    class ViewHoler_QingKong {
        TextView clearText;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    ;
}
