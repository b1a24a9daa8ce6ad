/*
 * Shows entries from a JSONArray of JSONObjects as expandable ListView rows, each with a name, a
 * code, a trade-type label, a price and a quantity. Tapping a row runs CCOnClickListener, which
 * updates selectedPosition and calls notifyDataSetChanged. getView then redraws the visible rows
 * and opens the menu only on the selected one. Inside that menu, the expand view posts the row
 * position to the handler given at construction. Prices take their decimal places from the quote
 * name table when the code is found there.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 证券
 */

public class PbZqKCListViewAdapter extends BaseAdapter
{
    public Context context;
    private Handler handler;
    private JSONArray dataArray;
    /**
     * Position whose menu is open, or -1 when none is; at most one row is expanded at a time.
     */
    private int selectedPosition = -1;

    public PbZqKCListViewAdapter(Context context, JSONArray dataArray, Handler handler)
    {
        this.dataArray = dataArray;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount()
    {
        return dataArray.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dataArray.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Setting this does not redraw anything by itself; CCOnClickListener follows it with
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            //第一次建立convertView的列表
            convertView = View.inflate(context, R.layout.pb_zq_kc_listview_item, null);
            holder = new ViewHolder();
            holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qq_kcname);
            holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qq_code);
            holder.typeText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kclx);
            holder.priceText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcwtjg);
            holder.volumeText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcsl);
            holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_kc_list_menu);
            holder.expandView = convertView.findViewById(R.id.tv_kc_cd);
            holder.rowLayout = convertView.findViewById(R.id.zq_trade_kc_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject jso = (JSONObject) dataArray.get(position);

        // The name falls back to the code when key "64" is missing or empty, and to an empty
        // string when the code is missing too. The code field is shown as read, so a null code
        // leaves it empty.
        String strCode = jso.getAsString("63");
        String strMarket = jso.getAsString("54");
		String strName = jso.getAsString("64");
		if(strName == null || strName.isEmpty()){
			if(strCode != null && !strCode.isEmpty()){
				strName = strCode;
			}else{
				strName = "";
			}
		}
        holder.nameText.setText(strName);
        holder.codeText.setText(strCode);
        String strEntrustPropText = jso.getAsString("270");
        // Key "270" is preferred as the trade-type text. Only when it is null or empty is the
        // first character of key "112" mapped through PbDataTools.getTradeTypeName, so this path
        // needs "112" to be present and non-empty.
        if (TextUtils.isEmpty(strEntrustPropText))
        {
            String strEntrustProp = jso.getAsString("112");
            strEntrustPropText = PbDataTools.getTradeTypeName(strEntrustProp.charAt(0));
        }

        String strWtjg = jso.getAsString("129");
        String strWtsl = jso.getAsString("130");
        String strCjsl = jso.getAsString("113");

        // The shown quantity is the key "130" count minus the key "113" count. A null key leaves
        // its count at 0, and an empty string is converted as "0". For example, counts of 1000 and
        // 300 show 700.
        int iWtsl = 0;
        if (strWtsl != null) iWtsl = PbSTD.StringToInt(PbSTD.subZeroAndDot(strWtsl.length() == 0 ? "0" : strWtsl));
        int iCjsl = 0;
        if (strCjsl != null) iCjsl = PbSTD.StringToInt(PbSTD.subZeroAndDot(strCjsl.length() == 0 ? "0" : strCjsl));
        int iLeftsl = iWtsl - iCjsl;
        String strLeftsl = String.valueOf(iLeftsl);

        holder.typeText.setText(strEntrustPropText);
        holder.volumeText.setText(strLeftsl);

        StringBuffer stringBuffer = new StringBuffer();
        // The trade market and code are mapped to a quote market, returned and narrowed to short,
        // and to a quote code written into stringBuffer. Both then key the name-table lookup.
        short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarket, strCode, stringBuffer, null);
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(hqMarket);
        PbNameTableItem nameTableItem = new PbNameTableItem();
        boolean bRet = nameTable.getItemData(nameTableItem, hqMarket, stringBuffer.toString());
        // When the lookup succeeds, the key "129" price is parsed and reformatted with the item's
        // PriceDecimal places. Otherwise the raw string is shown unchanged.
        if (bRet)
        {
            holder.priceText.setText(PbViewTools.formatFloat(PbSTD.StringToValue(strWtjg), 0, nameTableItem.PriceDecimal));
        } else {
            holder.priceText.setText(strWtjg);
        }


        //展开参考菜单列表
        holder.rowLayout.setOnClickListener(new CCOnClickListener(position));
        // Visibility is set in both branches because rows are recycled. Without the GONE branch, a
        // row reused from the selected position would keep its menu open. The expand listener is
        // attached only while the row is selected.
        if (selectedPosition == position)
        {
            holder.menuLayout.setVisibility(View.VISIBLE);
            //展开
            holder.expandView.setOnClickListener(new BtnZhanKaiListener(position, holder));
        } else {
            holder.menuLayout.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    ;

    /**
     * Cached views of one row, stored as its tag for reuse.
     */
    class ViewHolder
    {
        View rowLayout;
        RelativeLayout menuLayout;
        TextView priceText;
        TextView typeText;
        TextView volumeText;
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        View expandView;
    }
    ;

    /**
     * Tapping the selected row again clears the selection to -1, and tapping any other row moves
     * the selection there. For example, with row 2 selected, tapping 2 gives -1 and tapping 5
     * gives 5, and the redraw closes row 2's menu.
     */
    class CCOnClickListener implements View.OnClickListener
    {
        private int position;

        public CCOnClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            if (selectedPosition != -1 && selectedPosition == position)
            {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Posts a message with what set to 100011 and arg1 set to the row position. It does so only
     * when the click came from this holder's expand view and a handler was supplied; the receiver
     * decides what follows.
     */
    class BtnZhanKaiListener implements View.OnClickListener
    {
        private int position;
        private ViewHolder holder;

        public BtnZhanKaiListener(int position, ViewHolder holder)
        {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v)
        {
            if (v == holder.expandView)
            {
                if (handler != null)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 100011;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
