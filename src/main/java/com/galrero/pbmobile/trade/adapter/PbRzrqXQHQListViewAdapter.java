/*
 * Shows a JSON array of records as rows with name, code, a quote price and an amount. Each
 * record's trade market and code are converted to a quote market ID and instrument. These pick the
 * quote store (option type A or Other) that fills a fresh record, and the name table supplies the
 * displayed name and code. The amount text is taken straight from the record. The adapter handles
 * no clicks, and refresh only redraws.
 */
package com.galrero.pbmobile.trade.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbRzrqXQHQListViewAdapter extends BaseAdapter {
	private JSONArray data;

	public Context context;
	/**
	 * Only stored and returned. getView does not read it, so changing it alters no row.
	 */
	private int selectedPosition = -1;

	public PbRzrqXQHQListViewAdapter(Context context,
			JSONArray items) {
		this.data = items;
		this.context = context;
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

	/**
	 * Redraws every row. It must follow any change the caller makes to the array it passed in,
	 * since the adapter holds that same reference.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.pb_zq_rzrq_xqhq_listview_item, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_zq_name);

			holder.codeView = (TextView) convertView
					.findViewById(R.id.tv_zq_code);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_zxj);
			holder.amountView = (TextView) convertView
					.findViewById(R.id.tv_yh_amount);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = (JSONObject) data.get(position);
		// The values under keys 54 and 512 are passed to the conversion as the trade market and
		// trade code.
		String Stockmarket = obj.getAsString("54");
		String Stockcode = obj.getAsString("512");

		StringBuffer instrumentID = new StringBuffer();
		StringBuffer exchangeID = new StringBuffer();
		// The return value becomes the quote market ID after narrowing to short, and instrumentID
		// receives the quote code. exchangeID is filled as well but not read below.
		int nBrokerID = PbTradeData
				.GetHQMarketAndCodeFromTradeMarketAndCode(
						Stockmarket, Stockcode, instrumentID, exchangeID);

		PbCodeInfo codeInfo = new PbCodeInfo((short) nBrokerID,
				instrumentID.toString());

		PbStockRecord hqreocrd = new PbStockRecord();
		// Option-type-A markets read from the QQ store and all others from the Other store. The
		// record starts empty for every bind.
		if (PbDataTools.isOptionTypeA(codeInfo.MarketID)) {
			PbHQDataManager.getInstance().getHQData_QQ()
					.getData(hqreocrd, codeInfo.MarketID, codeInfo.ContractID, false);
		}
		else {
			PbHQDataManager.getInstance().getHQData_Other()
					.getData(hqreocrd, codeInfo.MarketID, codeInfo.ContractID, false);
		}

		PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(
				codeInfo.MarketID);
		// When the name table is missing or the item is not found, name and code are set from the
		// blank item, so a recycled row does not keep its old text.
		PbNameTableItem pbNameTableItem = new PbNameTableItem();
		if (nameTable != null) {
			nameTable.getItemData(pbNameTableItem, codeInfo.MarketID,
					codeInfo.ContractID);
		}
		// Name and code come from the name table, not from the JSON record, so the code shown is
		// the quote-side code from the conversion.
		holder.nameView.setText(pbNameTableItem.ContractName);
		holder.codeView.setText(pbNameTableItem.ContractID);

		holder.priceView.setText(PbViewTools.getStringByFieldID(hqreocrd,
				5));
		holder.priceView.setTextColor(PbViewTools.getColorByFieldID(hqreocrd,
				5));

		// The amount is the raw string under key 602 with no formatting.
		holder.amountView.setText(obj.getAsString("602"));

		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView codeView;
		TextView priceView;
		TextView amountView;

		View layoutView;
	}

}
