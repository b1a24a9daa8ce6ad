/*
 * Supplies the rows of a ranking list, one row for each PbTopRankData entry, showing the contract
 * name, code, last price and ranking value. For each row, getView looks the contract up in the
 * name table that PbHQDataManager holds for the entry's market. It then formats the last price
 * with that contract's decimals and rate. The price and value texts are coloured by the sign of
 * the last price minus the settlement price, or minus the close when the settlement is zero. Every
 * row is disabled.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbGPListViewAdapter extends BaseAdapter {
	/**
	 * Kept as the caller passed it and read directly by getCount, getItem and getView, so it must
	 * not be null.
	 */
	private ArrayList<PbTopRankData> rankList;
	public Context context;

	public PbGPListViewAdapter(Context context, ArrayList<PbTopRankData> rankList) {
		super();
		this.context = context;
		this.rankList = rankList;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change when the list is reordered.
		return position;
	}

	/**
	 * Caches the four text views of one inflated row in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView nameText;
		TextView codeText;
		TextView priceText;
		TextView zdfText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.pb_hq_expand_child_item, null);
			// The cast requires tv_child_name in pb_hq_expand_child_item to be a
			// PbAutoScaleTextView, otherwise inflating a row throws ClassCastException.
			viewHolder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_child_name);
			viewHolder.codeText = (TextView) convertView
					.findViewById(R.id.tv_child_code);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.tv_child_price);
			viewHolder.zdfText = (TextView) convertView
					.findViewById(R.id.tv_child_zdf);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PbTopRankData data = rankList.get(position);
		if(data != null){
			short market = data.market ;
			String contrid = data.code ;
			float topValue = data.fSortValue ;
			String contractname = "--" ;
			String lastprice = "--" ;
			PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(market) ;
			PbNameTableItem nameItem = new PbNameTableItem();
			// Fills nameItem with the name-table data for this market and code; the ContractName,
			// PriceDecimal and PriceRate read below come from it.
			nameTable.getItemData(nameItem,market,contrid);
			contractname = nameItem.ContractName;
			lastprice = PbViewTools.formatPrice(data.nLastPrice,data.nLastPrice,nameItem.PriceDecimal,nameItem.PriceRate);
			viewHolder.nameText.setText(contractname);
			viewHolder.codeText.setText(data.code);
			viewHolder.priceText.setText(lastprice);
			// A non-zero settlement price is the reference for colouring; for example, last 105
			// with settlement 100 passes +5, while last 105 with settlement 0 and close 98 passes
			// +7.
			if(data.nLastClear != 0){
				viewHolder.priceText.setTextColor(PbViewTools.getColorByChange(data.nLastPrice - data.nLastClear));
				viewHolder.zdfText.setTextColor(PbViewTools.getColorByChange(data.nLastPrice - data.nLastClear));
			}else{
				viewHolder.priceText.setTextColor(PbViewTools.getColorByChange(data.nLastPrice - data.nLastClose));
				viewHolder.zdfText.setTextColor(PbViewTools.getColorByChange(data.nLastPrice - data.nLastClose));
			}
			if (nameItem != null){
				// The ranking value is formatted with the contract's price decimals, and a percent
				// sign is appended whatever its sign, so 2.5 with two decimals shows as a
				// formatted value followed by "%".
				String topValueString = PbViewTools.formatFloat(topValue, 0, nameItem.PriceDecimal);
				if(topValue>0)
				{
					topValueString+="%";
				}
				else
					topValueString+="%";
				viewHolder.zdfText.setText(topValueString);
			}
			else{
				viewHolder.nameText.setText("--");
				viewHolder.codeText.setText("--");
				viewHolder.priceText.setText("--");
			viewHolder.zdfText.setText("--");}
		}
		return convertView;
	}

	/**
	 * Returning false makes every row non-clickable and non-selectable in the list view.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
