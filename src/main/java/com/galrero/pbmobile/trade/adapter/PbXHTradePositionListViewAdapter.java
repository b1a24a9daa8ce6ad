/*
 * Binds each entry of a JSON array of positions into a list row showing name, code, held and
 * closable amounts, average price, a direction icon and a floating profit, joining the trade
 * record with quote data found through the name table. getView reads fixed keys from each row
 * object, resolves the contract through PbTradeData, then fills the ViewHolder cached as the row
 * view's tag. The adapter keeps one selected row index: tapping a row toggles it and redraws the
 * list so only that row shows its action menu. Row and menu clicks go to the owning Handler as
 * messages carrying the row index in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 持仓listview的adapter
 */
public class PbXHTradePositionListViewAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and load drawables, so getView needs it non-null.
     */
    public Context context;
    /**
     * Each element is cast to JSONObject in getView, so the array must hold only JSON objects;
     * getCount needs it non-null.
     */
    public JSONArray positionData;
    /**
     * May be null, in which case clicks only change the selection and send nothing.
     */
    private Handler handler;
    /**
     * -1 means no row is selected; any other value is the row whose menu is shown.
     */
    private int selectedPosition = -1;// 选中的行索引

    public PbXHTradePositionListViewAdapter(Context context, JSONArray data, Handler handler) {
        this.context = context;
        this.positionData = data;
        this.handler = handler;
    }

    public JSONArray getPositionData() {
        return positionData;
    }

    /**
     * Swaps the array reference only; the list is not redrawn until notifyDataSetChanged is
     * called.
     */
    public void setPositionData(JSONArray positionData) {
        this.positionData = positionData;
    }

    public int getCount() {
        return positionData.size();
    }

    public Object getItem(int position) {
        return positionData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not redraw; the new selection appears on the next getView pass.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row inflates the layout once and caches its child views in a ViewHolder tag;
        // recycled rows reuse that holder, so every view below is set again on each call to
        // overwrite the previous row's values.
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pb_xh_trade_position_listview_item, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_qh_cc_fx);
                holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_qh_name);
                holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_qh_code);
                holder.holdingText = (TextView) convertView.findViewById(R.id.tv_qh_cc);
                holder.availableText = (TextView) convertView.findViewById(R.id.tv_qh_ky);
                holder.averagePriceText = (TextView) convertView.findViewById(R.id.tv_average);
                holder.floatProfitText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);

                holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_chicang_list_menu);
                holder.marketButton = (ImageView) convertView.findViewById(R.id.tv_cc_hangqing);
                holder.closeAllButton = (ImageView) convertView.findViewById(R.id.tv_cc_quanping); // 全平
                holder.reverseButton = (ImageView) convertView.findViewById(R.id.tv_cc_fanshou);
                holder.positionLayout = convertView.findViewById(R.id.qq_trade_cc_layout);

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject positionItem = (JSONObject) positionData.get(position);

        String stock_Code = positionItem.getAsString("63");
        String marketID = positionItem.getAsString("54");
        holder.codeText.setText(stock_Code);

        // The row counts as active only when the value under "112" parses to exactly 0; that flag
        // picks the icon set and the sign of the profit.
        float isKaiPing = PbSTD.StringToValue(positionItem.getAsString("112"));
        boolean isCanpinActive = false;
        if (isKaiPing == 0) {
            isCanpinActive = true;
        }
        PbStockRecord stockRecord = new PbStockRecord();
        StringBuffer stockName = new StringBuffer();
        // When the market and code pair is not in the name table, nameItem is null: the quote
        // record stays empty, no direction is derived, the price gets one decimal and the profit
        // shows "----".
        PbNameTableItem nameItem = PbTradeData.GetNameTableItemFromTradeMarketAndCode(marketID, stock_Code);
        if (nameItem != null) {
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, nameItem.MarketID, nameItem.ContractID, false);
        }

        String ContractName = positionItem.getAsString("64");
        if (ContractName == null || ContractName.isEmpty()) {
            // 没有合约名称时显示合约代码
            ContractName = positionItem.getAsString("63");
        }
        holder.nameText.setText(ContractName);

        // dir stays 0 unless the contract's market passes isXHMarketSuppportJZ; then it starts at
        // 1, is replaced by the integer under "742" if present, otherwise by the one under "1007"
        // if present, and finally 1 and 2 are swapped, so a stored 1 picks the case-2 icon and a
        // stored 2 the case-1 icon, while values such as 0 or 3 fall to the default icon.
        int dir = 0;
        if(nameItem != null) {
            if (PbGlobalData.getInstance().isXHMarketSuppportJZ(nameItem.MarketID)) {
                dir = 1;
                if (positionItem.getAsString("742") != null) {
                    String hedgeFlag = positionItem.getAsString("742");
                    if (hedgeFlag != null) {
                        dir = PbSTD.StringToInt(hedgeFlag);
                    }
                } else {
                    String directionflag = positionItem.getAsString("1007");
                    if (directionflag != null) {
                        dir=PbSTD.StringToInt(directionflag);
                    }
                }
                // 1和2互换
                if (dir == 1) {
                    dir = 2;
                } else if (dir == 2) {
                    dir = 1;
                }
            }
        }


        // The parsed amount is truncated to int, so "12.7" shows as 12; the same string is reused
        // as the amount in the profit.
        String amount = String.valueOf((int) PbSTD.StringToValue(positionItem.getAsString("135")));
        // 持仓
        holder.holdingText.setText(amount);

        // The average price gets one more decimal than the quote's PriceDecimal: with PriceDecimal
        // 2 the inner format builds "%.3f", so "10.5" shows as "10.500".
        int showDecimal = 0;
        if(nameItem != null) {
            showDecimal = stockRecord.PriceDecimal;
        }
        String price = "";
        // A missing or non-numeric value makes Float.valueOf throw, which is caught and leaves the
        // price text empty.
        try {
            String tmpPrice = positionItem.getAsString("136");
            price = String.format(
                    String.format("%%.%df", showDecimal + 1),
                    Float.valueOf(tmpPrice)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 持仓均价
        holder.averagePriceText.setText(price);
        // Closable amount, truncated to int like the held amount.
        String can_sellAmount = String.valueOf((int) PbSTD.StringToValue(positionItem.getAsString("137")));
        holder.availableText.setText(can_sellAmount);

        Drawable draw;
        // Active rows take the pb_duo* drawables and other rows the pb_kong* ones; within each set
        // dir 1 and 2 choose a specific icon and any other value the *cang icon.
        if (isCanpinActive) {
            switch (dir) {
                case 1: {
                    draw = this.context.getResources().getDrawable(R.drawable.pb_duojin_qh);
                    break;
                }
                case 2: {
                    draw = this.context.getResources().getDrawable(R.drawable.pb_duozuo_qh);
                    break;
                }
                default: {
                    draw = this.context.getResources().getDrawable(R.drawable.pb_duocang_qh);
                    break;
                }
            }
        } else {
            switch (dir) {
                case 1: {
                    draw = this.context.getResources().getDrawable(R.drawable.pb_kongjin_qh);
                    break;
                }
                case 2: {
                    draw = this.context.getResources().getDrawable(R.drawable.pb_kongzuo_qh);
                    break;
                }
                default: {
                    draw = this.context.getResources().getDrawable(R.drawable.pb_kongcang_qh);
                    break;
                }
            }

        }

        holder.icon.setImageDrawable(draw);

        // 浮盈 ＝（最新价-成本价）*持仓*每手数量
        if(nameItem != null) {
            // Field 5 of the quote record is taken as the current price and the value under "136"
            // as the cost; the multiplier under "244" is truncated to int, and inactive rows use
            // cost minus price, so multiplier 10, price 105, cost 100 and amount 3 give 150.00 for
            // an active row and -150.00 otherwise.
            float new_price = PbViewTools.getFloatByFieldID(5, stockRecord);
            float ce_price = PbSTD.StringToValue(positionItem.getAsString("136"));
            int fonds = (int) PbSTD.StringToValue(amount);
            int multip = (int) PbSTD.StringToValue(positionItem.getAsString("244"));
            double ying = 0;
            if (isCanpinActive) {
                ying = multip * (new_price - ce_price) * fonds;
            } else {
                ying = multip * (ce_price - new_price) * fonds;
            }
            // The text color follows the sign of the profit, which is then shown with two
            // decimals.
            if (ying > 0) {
                holder.floatProfitText.setTextColor(PbColorConstants.UP_COLOR);
            } else if (ying < 0) {
                holder.floatProfitText.setTextColor(PbColorConstants.DOWN_COLOR);
            } else if (ying == 0) {
                holder.floatProfitText.setTextColor(PbColorConstants.COLOR_EQUAL);
            }

            String profitAndLoss = String.format("%.2f", ying);
            holder.floatProfitText.setText(profitAndLoss);
        }
        else
        {
            holder.floatProfitText.setText("----");
        }

        // 持仓列表，点击选择行展开该行
        holder.positionLayout.setOnClickListener(new CCOnClickListener(position));

        // 判断是否是选中项，显示出选中项的按钮，否则隐藏选中
        if (selectedPosition == position) {
            holder.menuLayout.setVisibility(View.VISIBLE);
            holder.marketButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
            holder.closeAllButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
            holder.reverseButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
        } else {
            holder.menuLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Toggles the selection: tapping the selected row resets it to -1, tapping any other row
     * selects that row instead.
     */
    class CCOnClickListener implements View.OnClickListener {
        private int position;

        public CCOnClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }

            // The redraw hides the previous row's menu and shows the new one; message 100000 is
            // sent for both selecting and deselecting, with the tapped row in arg1.
            notifyDataSetChanged();
            if (handler != null) {
                Message listenMsg = handler.obtainMessage();
                listenMsg.what = 100000;
                listenMsg.arg1 = position;
                handler.sendMessage(listenMsg);
            }
        }
    }

    // 展开菜单按钮listener
    class BtnZhanKaiListener implements View.OnClickListener {
        private ViewHolder holder;
        private int position;

        public BtnZhanKaiListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void onClick(View v) {
            if (v == holder.closeAllButton) {
                if (handler != null) {
                    Message listenMsg = handler.obtainMessage();
                    listenMsg.what = 100001;
                    listenMsg.arg1 = position;
                    handler.sendMessage(listenMsg);
                }
            } else if (v == holder.reverseButton) {
                if (handler != null) {
                    Message listenMsg = handler.obtainMessage();
                    listenMsg.what = 100002;
                    listenMsg.arg1 = position;
                    handler.sendMessage(listenMsg);
                }
            } else if (v == holder.marketButton) {
                if (handler != null) {
                    Message listenMsg = handler.obtainMessage();
                    listenMsg.what = 100005;
                    listenMsg.arg1 = position;
                    handler.sendMessage(listenMsg);
                }
            }

        }
    }


    public static class ViewHolder {
        ImageView icon;         // 图标
        PbAutoScaleTextView nameText;         // 合约名称
        PbAutoScaleTextView codeText;         // 合约代码
        TextView holdingText;   // 持仓量
        TextView availableText; // 可平量
        TextView averagePriceText;  // 持仓均价
        TextView floatProfitText;   // 浮动盈亏

        RelativeLayout menuLayout; // 展开菜单
        ImageView marketButton;    // 行情
        ImageView closeAllButton;  // 全平按钮
        ImageView reverseButton;   // 反手

        /**
         * Row area whose clicks toggle the selection.
         */
        View positionLayout;
    }

}
