/*
 * Renders each JSONObject of a JSONArray as a row, reading its fields by numeric string keys. The
 * record's trade market and code are mapped to a quote market and code, which look up the
 * name-table entry used for the row's name layout and price precision. Each row shows the name, a
 * buy or sell open/close label built from two fields, the price and a quantity computed from two
 * volume fields. Tapping the row's expand view posts code 100011 to the handler, with the row
 * index in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQhKCListViewAdapter extends BaseAdapter {
    public Context context;

    /**
     * Held by reference with no setter here; it must be non-null because getCount reads its size
     * directly.
     */
    private JSONArray data;

    private int selectedIndex = -1;

    private Handler handler;

    public PbQhKCListViewAdapter(Context context, JSONArray data, Handler h) {
        this.data = data;
        this.context = context;
        this.handler = h;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            // Inflates without a parent; the holder is then stored in the tag so that recycled
            // rows skip the lookups.
            convertView = View.inflate(context, R.layout.pb_qh_kc_listview_item, null);
            holder = new ViewHolder();
            holder.kcNameText = convertView.findViewById(R.id.pb_tv_qq_kcname);
            holder.nameText = convertView.findViewById(R.id.tv_qhqq_name);
            holder.typeText = convertView.findViewById(R.id.pb_tv_qq_kclx);
            holder.entrustPriceText = convertView.findViewById(R.id.pb_tv_qq_kcwtjg);
            holder.quantityText = convertView.findViewById(R.id.pb_tv_qq_kcsl);
            holder.menuLayout = convertView.findViewById(R.id.rlayout_kc_list_menu);
            holder.expandView = convertView.findViewById(R.id.tv_kc_cd);
            holder.layout = convertView.findViewById(R.id.qq_trade_kc_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = (JSONObject) data.get(position);
        String strTradeContractCode = obj.getAsString("63");
        String strTradeMarketID = obj.getAsString("54");
        StringBuffer codeBuffer = new StringBuffer();
        StringBuffer nameBuffer = new StringBuffer();
        // Converts the trade market and code into the quote market id it returns, truncated to
        // short, and writes the quote code and the name into the two buffers.
        short usHQMarketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strTradeMarketID, strTradeContractCode, codeBuffer, nameBuffer);
        String strHQCode = codeBuffer.toString();
        String mContractName = nameBuffer.toString();
        PbNameTableItem nameItem = new PbNameTableItem();
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(usHQMarketID);
        // Both flags stay false when there is no name table or no matching entry, giving a
        // single-line name and the raw price string.
        boolean bCombCode = false;
        boolean bHasNameTableItem = false;
        if (null != nameTable) {
            boolean bFound = nameTable.getItemData(nameItem, usHQMarketID, strHQCode);

            // The entry is used only when the name table holds the contract.
            if (bFound) {
                bCombCode = PbDataTools.isGroup110OrQQHQMarket(nameItem.MarketID, nameItem.GroupFlag);
                bHasNameTableItem = true;
            }
        }
        // Name fallback: the converter's name, then field "64", then the trade code in "63"; for
        // example, an empty buffer and an empty "64" show the contract code.
        if (mContractName == null || mContractName.isEmpty()) {
            mContractName = "";
        }

        if (mContractName == null || mContractName.isEmpty()) {
            mContractName = obj.getAsString("64");
        }
        if (mContractName == null || mContractName.isEmpty()) {
            mContractName = obj.getAsString("63");
        }

        // For codes the name table marks as group or option, the alternate name view is used; if
        // splitContractName succeeds, the two parts go on two lines, so ["A","B"] becomes "A\nB".
        if (bCombCode) {
            holder.kcNameText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);


            StringBuilder str = new StringBuilder();
            ArrayList<String> list = new ArrayList<>();
            if (PbDataTools.splitContractName(mContractName, list)) {
                str.append(list.get(0)).append("\n").append(list.get(1));
                mContractName = str.toString();
            }

            holder.nameText.setText(mContractName);
        } else {
            holder.kcNameText.setVisibility(View.VISIBLE);
            // Hides the alternate name view whenever it is visible or invisible, so a recycled row
            // that showed a split name falls back to kcNameText.
            if (null != holder.nameText) {
                if (holder.nameText.getVisibility() == View.VISIBLE || holder.nameText.getVisibility() == View.INVISIBLE)
                    holder.nameText.setVisibility(View.GONE);
            }
            holder.kcNameText.setText(mContractName);
        }

        // Field "112" decides the side: a value of zero means buy and any other value means sell.
        float fValue = PbSTD.StringToValue(obj.getAsString("112"));
        boolean isBuy = false;

        if (0 == fValue) {
            isBuy = true;
        }
        String typeString = obj.getAsString("117");
        // Field 117 gives the offset. A null or empty value becomes a space, which is treated as a close.
        char offset = typeString != null && !typeString.isEmpty() ? typeString.charAt(0) : ' ';
        // Only the character '0' counts as open; every other character, including the space
        // substituted for a missing field, takes the close branch.
        boolean isOpen = (offset == '0') ? true : false;

        // Open gives the plain open label; otherwise the default close label is refined by a few
        // offset characters, and any other character keeps that default, so ' ' on the buy side
        // gives 买平.
        if (isBuy) {
            if (isOpen) {
                typeString = "买开";
            } else {
                typeString = "买平";
                if (offset == 0x31) {
                    typeString = "买平";
                } else if (offset == 0x32) {
                    typeString = "买入平今";
                } else if (offset == 0x39) {
                    typeString = "买定转";
                } else if (offset == 0x42) {
                    typeString = "买转让";
                }

            }
        } else {
            if (isOpen) {
                typeString = "卖开";
            } else {
                typeString = "卖平";
                if (offset == 0x31) {
                    typeString = "卖平";
                } else if (offset == 0x32) {
                    typeString = "卖出平今";
                } else if (offset == 0x39) {
                    typeString = "卖定转";
                } else if (offset == 0x42) {
                    typeString = "卖转让";
                }

            }
        }

        // Each volume field becomes 0 when it is null or empty; otherwise it is parsed with
        // PbSTD.StringToValue and truncated to int.
        String orderPriceString = obj.getAsString("129");
        String ENTRUSTTRADELIST_CANCELEDVOL = obj.getAsString("130");
        String ENTRUSTTRADELIST_WORKINGVOL = obj.getAsString("113");
        int iCancelledVolume = 0;
        if (null != ENTRUSTTRADELIST_CANCELEDVOL) {
            if (ENTRUSTTRADELIST_CANCELEDVOL.length() == 0)
                iCancelledVolume = 0;
            else
                iCancelledVolume = (int) PbSTD.StringToValue(ENTRUSTTRADELIST_CANCELEDVOL);
        }
        int iWorkingVolume = 0;
        if (null != ENTRUSTTRADELIST_WORKINGVOL) {
            if (ENTRUSTTRADELIST_WORKINGVOL.length() == 0)
                iWorkingVolume = 0;
            else
                iWorkingVolume = (int) PbSTD.StringToValue(ENTRUSTTRADELIST_WORKINGVOL);
        }

        // The quantity shown is the entrust volume (130) minus the dealt volume (113), what is
        // still open. For example, 10 entrusted and 3 dealt gives 7.
        String entrustAmountString = String.valueOf(iCancelledVolume - iWorkingVolume);
        holder.typeText.setText(typeString);

        holder.quantityText.setText(entrustAmountString);

        // When the name table had the contract, the price is reformatted with that entry's
        // PriceDecimal; otherwise field "129" is shown as it is.
        if (bHasNameTableItem) {
            holder.entrustPriceText.setText(PbViewTools.formatFloat(PbSTD.StringToValue(orderPriceString), 0, nameItem.PriceDecimal));
        } else {
            holder.entrustPriceText.setText(orderPriceString);
        }

        // A fresh listener captures this row's position and holder, replacing the listener of the
        // row the view showed before.
        holder.expandView.setOnClickListener(new BtnZhanKaiListener(position, holder));

        return convertView;
    }

    class ViewHolder {
        PbAutoScaleTextView kcNameText;
        TextView nameText;
        TextView typeText;
        TextView entrustPriceText;
        TextView quantityText;
        RelativeLayout menuLayout;
        View expandView;
        View layout;
    }

    private class BtnZhanKaiListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        BtnZhanKaiListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            // Only the expand view is handled; it posts 100011 with the row index in arg1, and
            // nothing is sent when there is no handler.
            if (v == holder.expandView) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100011;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }

            }
        }


    }
}
