/*
 * Lists position rows from a JSONArray of JSON objects, showing code, name, held and available
 * quantities, and an average price, plus the current price and floating profit when a live quote
 * can be found. The name and the number of price decimals come from a name-table item looked up by
 * the row's market and code. Tapping a row toggles the adapter's single selected position, redraws
 * the list, and posts message 100000 with the row index to the handler if one was given.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZqTradePositionListViewAdapter extends BaseAdapter
{
    public Context context;
    /**
     * Selected row index; -1 means no selection.
     */
    private  int selectedPosition = -1 ;
    public JSONArray items;
    private  Handler handler;
    
	public PbZqTradePositionListViewAdapter(Context context, JSONArray items,Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }
    
    public JSONArray getItems() {
		return items;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}

	public int getCount() {
    	return items.size();
    }
    
    public Object getItem(int index) {
    	return items.get(index);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup par) {
		ViewHolder viewHolder;
		// Only a new row inflates the layout and builds a holder; a recycled row takes its holder
		// from the tag.
		if (convertView == null) {
			synchronized (this) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pb_zq_trade_position_listview_item, null);
				
				viewHolder.nameView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_name);
				viewHolder.codeView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_code);
				viewHolder.quantityView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_cc);
				viewHolder.availableView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_ky);
				viewHolder.averageView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_average);
				viewHolder.nowPriceView  = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_nowprice);
				viewHolder.profitView  = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_fudongyingkui_up);
				viewHolder.profitRateView  = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_fudongyingkui_down);
				viewHolder.layoutView = convertView.findViewById(R.id.zq_trade_cc_layout);

				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = (JSONObject)items.get(position);
		// The code comes from key "63" and the market from key "54"; together they look up the
		// name-table item, which may be null.
		String zqdm = jsonObject.getAsString("63");
		String zqmc = jsonObject.getAsString("54");
		viewHolder.codeView.setText(zqdm);

		String fundname = jsonObject.getAsString("64");
		PbNameTableItem item = PbTradeData.GetNameTableItemFromTradeMarketAndCode(zqmc,zqdm);
		// The name in key "64" wins when it is non-empty; otherwise the item's ContractName is
		// used, and an empty string when there is no item.
		if (fundname!=null && !fundname.isEmpty())
		{
			viewHolder.nameView.setText(fundname);
		}
		else if (item!=null)
		{
			viewHolder.nameView.setText(item.ContractName);
		}
		else
		{
			viewHolder.nameView.setText("");
		}

		String ccl = jsonObject.getAsString("135");
		// The quantity is parsed and cast to int, which drops any fraction: "1500.7" shows as
		// "1500", and this truncated string is reused for the profit below.
		ccl = String.valueOf((int)PbSTD.StringToDouble(ccl));
		viewHolder.quantityView.setText(ccl);

		String available = jsonObject.getAsString("137");
		available = String.valueOf((int)PbSTD.StringToDouble(available));
		viewHolder.availableView.setText(available);

		// Price decimals default to 3 when no name-table item is found.
		int dec = 3;
		if (item != null) {
			dec = item.PriceDecimal;
		}
		// The average price is rounded half-up to dec+1 places; for example, with dec 2 the value
		// 12.3456 becomes 12.346 and is formatted to 3 places.
		float a = PbSTD.StringToValue(jsonObject.getAsString("139"));
        BigDecimal bd = new BigDecimal(a);
        float average1 = bd.setScale((dec + 1), BigDecimal.ROUND_HALF_UP).floatValue();
        String average2 = PbViewTools.formatFloat(average1, 0, (dec + 1));
		viewHolder.averageView.setText(average2);

		PbStockRecord realRecord = new PbStockRecord();
		// The live-quote branch runs only when an item exists and the general quote provider
		// reports that it filled the record; otherwise placeholders are shown.
		if (item != null && PbHQDataManager.getInstance().getHQData_Other().getData(realRecord, item.MarketID,item.ContractID, false))
		{
			float now = PbViewTools.getFloatByFieldID(5, realRecord);
			// The current price is formatted to dec places, for example "%.2f" when dec is 2.
			String nowPrice = String.format("%." + String.valueOf(dec) + "f", now);
			viewHolder.nowPriceView.setText(nowPrice);

			// Profit equals the truncated quantity times (current minus rounded average): 1000 ×
			// (12.50 − 12.346) gives about 154, shown as "154.00" in UP_COLOR.
			double profit = PbSTD.StringToValue(ccl)*(now-average1);
			if(profit > 0) {
				viewHolder.profitView.setTextColor(PbColorConstants.UP_COLOR);
				viewHolder.profitRateView.setTextColor(PbColorConstants.UP_COLOR);
			} else if(profit < 0) {
				viewHolder.profitView.setTextColor(PbColorConstants.DOWN_COLOR);
				viewHolder.profitRateView.setTextColor(PbColorConstants.DOWN_COLOR);
			} else if(profit == 0) {
				viewHolder.profitView.setTextColor(PbColorConstants.COLOR_EQUAL);
				viewHolder.profitRateView.setTextColor(PbColorConstants.COLOR_EQUAL);
			}
			String profitStr = String.format("%.2f", profit);
			viewHolder.profitView.setText(profitStr);

			// Both prices are scaled by 1000 before subtracting; the scale cancels in the ratio,
			// so the rate is (now − average) / average.
			BigDecimal bd1 = new BigDecimal(average1);
			BigDecimal bd2 = new BigDecimal(1000);
			bd1 = bd1.multiply(bd2);
			BigDecimal nowBj = new BigDecimal(now);
			bd2 = new BigDecimal(1000);
			nowBj = nowBj.multiply(bd2);
			BigDecimal rate = nowBj.subtract(bd1);
			// A zero average would make the division impossible, so that case shows "----".
			if (!bd1.equals(BigDecimal.ZERO))
			{
				try 
				{
					// Divides at scale dec+2 with rounding mode 4, the half-up mode, then
					// multiplies by 100: with dec 2, average 10 and current 11, this gives 0.1000,
					// then 10.00, shown as "10.00%".
					rate = rate.divide(bd1,(dec+2), 4);
					rate = rate.multiply(new BigDecimal(100));
					String percent = String.format("%.2f",rate);
					viewHolder.profitRateView.setText(percent+"%");
				} catch (Exception e) {
					viewHolder.profitRateView.setText("----");
				}
			}
			else
			{
				viewHolder.profitRateView.setText("----");
			}
		}
		else
		{
			// Without a quote, all three live fields show "----" and their colors reset to equal,
			// so a recycled row does not keep an earlier row's up or down color.
			viewHolder.nowPriceView.setText("----");
			viewHolder.profitView.setText("----");
			viewHolder.profitRateView.setText("----");
			viewHolder.profitView.setTextColor(PbColorConstants.COLOR_EQUAL);
			viewHolder.profitRateView.setTextColor(PbColorConstants.COLOR_EQUAL);
		}

		// Each bind attaches a new listener holding the current position, replacing the one left
		// from the row's earlier use.
		viewHolder.layoutView.setOnClickListener(new CCOnClickListener(position));
		return convertView;
	}
	
    class ViewHolder
    {
    	PbAutoScaleTextView nameView;
    	PbAutoScaleTextView codeView;
    	PbAutoScaleTextView quantityView;
    	PbAutoScaleTextView availableView;
    	PbAutoScaleTextView averageView;
    	PbAutoScaleTextView nowPriceView;
    	PbAutoScaleTextView profitView;
    	PbAutoScaleTextView profitRateView;
    	View layoutView;
    }
    
	class CCOnClickListener implements android.view.View.OnClickListener 
	{
        private int position = 0;

        public CCOnClickListener(int pos)
        {
            position = pos;
        }

		@Override
		public void onClick(View v) 
		{
			// Tapping the selected row clears the selection; tapping any other row selects it;
			// then the list redraws and code 100000 is sent with the position if a handler exists.
			if (selectedPosition != -1 && selectedPosition == position) {
				selectedPosition = -1;
			} else {
				setSelectedPosition(position);
			}
			notifyDataSetChanged();
			if (handler != null)
			{
				Message msg = handler.obtainMessage();
				msg.what = 100000;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}
}
