/*
 * Shows a JSON array of order records as rows with name, order type, price and remaining volume.
 * Values are read by numeric string keys. For the price, the trade market and code are converted
 * to a quote market and instrument. If the name table has that instrument, the price is
 * reformatted to its decimal places. Clicking a row toggles the selection, and only the selected
 * row shows its menu. That menu's expand button posts the row position to the handler. Two
 * counters scan the whole array by key 112.
 */
package com.galrero.pbmobile.trade.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQqKCListViewAdapter extends BaseAdapter {
	/**
	 * Every element is expected to be a JSONObject. getView and both counters cast each element
	 * without checking.
	 */
	private JSONArray data;

	public Context context;
	private Handler handler;
	/**
	 * -1 means no row is selected. getView shows the menu only on the row equal to this value.
	 */
	private int selectedPosition = -1;

	public PbQqKCListViewAdapter(Context context, JSONArray items,
			Handler handler) {
		this.data = items;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		JSONObject orderObj;
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.pb_qq_kc_listview_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.pb_tv_qq_kcname);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.pb_tv_qq_kclx);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.pb_tv_qq_kcwtjg);
			holder.volumeView = (TextView) convertView
					.findViewById(R.id.pb_tv_qq_kcsl);

			holder.menuLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlayout_kc_list_menu);
			holder.expandButton = convertView.findViewById(R.id.tv_kc_cd);
			holder.itemLayout = convertView
					.findViewById(R.id.qq_trade_kc_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		orderObj = (JSONObject) data.get(position);
		String Stockcode = orderObj.getAsString("63");

		String Stockmarket = orderObj.getAsString("54");
		String stockname = orderObj.getAsString("64");
		// The name falls back from key 64 to the code under key 63, then to an empty string. This
		// keeps a recycled row from showing a stale or null name.
		if (stockname != null && !stockname.isEmpty()) {
			StringBuilder formatNameText = new StringBuilder();
			// 合约名称可拆分时分两行显示
			ArrayList<String> outStringList = new ArrayList<String>();
			boolean needReFormat = PbDataTools
					.splitContractName(stockname, outStringList);
			if (needReFormat) {
				formatNameText.append(outStringList.get(0));
				formatNameText.append("\n");
				formatNameText.append(outStringList.get(1));
				stockname = formatNameText.toString();
			}
		} else {
			if (Stockcode != null && !Stockcode.isEmpty()) {
				stockname = Stockcode;
			} else {
				stockname = "";
			}
		}
		// Key 112 is unboxed with no null check, so an order that lacks it throws here. Only a
		// 117 of "0" is an open; any other value, empty included, is a close.
		int buysell = orderObj.getAsNumber("112").intValue();
		int openclose = "0".equals(orderObj.getAsString("117")) ? 0 : 1;
		// Example: key 112 of 0 with key 117 "0" gives the label 买开 in the buy colour. Key 112 of
		// 1 with key 117 "1" gives 卖平 in the sell colour.
		String type = getOrderLabel(buysell, openclose);
		int typeColor = getOrderColor(buysell);
		String pricetext = orderObj.getAsString("129");
		String volume1 = orderObj.getAsString("130");
		// A missing order or deal volume counts as 0. With an order volume of 10 and a deal volume
		// of 4, the row shows "6".
		int order_volume = 0;
		if (volume1 != null) {
			order_volume = (int) PbSTD.StringToValue(volume1);
		}
		String volume2 = orderObj.getAsString("113");
		int deal_volume = 0;
		if (volume2 != null) {
			deal_volume = (int) PbSTD.StringToValue(volume2);
		}
		String khvolume = "" + (order_volume - deal_volume);

		StringBuffer instrumentID = new StringBuffer();
		// Fills instrumentID with the quote-side code. The return value is narrowed to short and
		// used as the market ID for the name-table lookup.
		int nBrokerID = PbTradeData
				.GetHQMarketAndCodeFromTradeMarketAndCode(
						Stockmarket, Stockcode, instrumentID, null);
		PbNameTableItem nameItem = new PbNameTableItem();
		PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(
				(short) nBrokerID);
		boolean find = nameTable != null;
		// The price is reformatted to the item's decimal places only when both the name table and
		// the item are found. Otherwise the raw price text is shown.
		if (find) {
			find = nameTable.getItemData(nameItem, (short) nBrokerID,
					instrumentID.toString());
			if (find) {
				// The raw text is parsed to a double and re-rendered with the item's PriceDecimal
				// as the decimal count.
				double ppice = PbSTD.StringToValue(pricetext);
				String newPrice = PbViewTools.formatFloat(ppice, 0,
						nameItem.PriceDecimal);
				holder.priceView.setText(newPrice);
			} else {
				holder.priceView.setText(pricetext);
			}
		} else {
			holder.priceView.setText(pricetext);
		}

		holder.nameView.setText(stockname);
		holder.typeView.setText(type);
		holder.typeView.setTextColor(typeColor);

		holder.volumeView.setText(khvolume);

		// The listener is recreated on every bind, so a recycled row always reports its current
		// position rather than the one it was first built for.
		holder.itemLayout.setOnClickListener(new CCOnClickListener(position));
		// Menu visibility is set in both branches so a recycled row does not keep a menu opened
		// for another position. The expand listener is attached only while the row is selected.
		if (selectedPosition == position) {
			holder.menuLayout.setVisibility(View.VISIBLE);
			holder.expandButton.setOnClickListener(new BtnZhanKaiListener(
					position, holder));
		} else {
			holder.menuLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Counts elements whose key 112 is 0, whatever their key 117 says, so buy-close orders are
	 * counted too. A null array gives 0. An element lacking key 112 throws on unboxing.
	 */
	public int countBuyOpen() {
		int count = 0;
		if (this.data != null) {
			for (JSONObject obj : (Iterable<JSONObject>) (Iterable) data) {
				int buysell = obj.getAsNumber("112").intValue();
				if (buysell == 0) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Counts elements whose key 112 is exactly 1, whatever their key 117 says. Any other nonzero
	 * value is counted here by neither counter, even though getView labels it a sell.
	 */
	public int countSellOpen() {
		int count = 0;
		if (this.data != null) {
			for (JSONObject obj : (Iterable<JSONObject>) (Iterable) data) {
				int buysell = obj.getAsNumber("112").intValue();

				if (buysell == 1) {
					count++;
				}
			}
		}

		return count;
	}

	// buysell 为 0 时是买，openclose 为 0 时是开
	private String getOrderLabel(int buysell, int openclose) {
		// Any buysell other than 0 is treated as a sell, and any openclose other than 0 as a
		// close.
		String result = "";
		if (buysell == 0) {
			if (openclose == 0) {
				result = "买开";
			} else {
				result = "买平";
			}
		} else {
			if (openclose == 0) {
				result = "卖开";
			} else {
				result = "卖平";
			}
		}
		return result;
	}

	/**
	 * Only 0 gets the buy colour. Every other value gets the sell colour.
	 */
	private int getOrderColor(int buysell) {
		int result;
		if (buysell == 0) {
			result = PbColorConstants.COLOR_BUY;
		} else {
			result = PbColorConstants.COLOR_SELL;
		}
		return result;
	}

	class CCOnClickListener implements OnClickListener {

		private int position;

		public CCOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Same toggle as in the other lists, but only the list is redrawn and no message is
			// sent. The handler hears about a row only through the expand button.
			if (selectedPosition != -1 && selectedPosition == position) {
				selectedPosition = -1;
			} else {
				setSelectedPosition(position);
			}
			notifyDataSetChanged();
		}
	}

	// 展开
	class BtnZhanKaiListener implements OnClickListener {

		private int position;
		/**
		 * Holds the holder of the row that was bound when the listener was created. The check in
		 * onClick compares the clicked view with that holder's expand button.
		 */
		private ViewHolder holder;

		public BtnZhanKaiListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (v == holder.expandButton && handler != null) {

				Message message = handler.obtainMessage();
				message.arg1 = position;
				// arg1 carries the list position. The receiver must read the matching order from
				// its own copy of the array.
				message.what = 100011;
				handler.sendMessage(message);

			}

		}
	}

	class ViewHolder {
		TextView nameView;
		TextView typeView;
		TextView priceView;
		TextView volumeView;

		RelativeLayout menuLayout;
		View expandButton;

		View itemLayout;
	}

}
