/*
 * Supplies the rows of a quote list from name-table items, showing each contract's name and code
 * with all spaces removed. The change text is always drawn in white. Each row has an included
 * block whose visibility follows showTopStock: shown when true, gone otherwise. showTopStock is
 * set by the three-argument constructor or directly, since it is public.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import java.util.ArrayList;

public class PbHangQingAdapter extends BaseAdapter {
	private ArrayList<PbNameTableItem> itemList;
	public Activity activity;
	public PbHangQingAdapter(Activity activity, ArrayList<PbNameTableItem> list) {
		this.itemList = list;
		this.activity = activity;
	}
	/**
	 * The three-argument form sets showTopStock; the two-argument form leaves it false.
	 */
	public PbHangQingAdapter(Activity activity,
			ArrayList<PbNameTableItem> list, boolean showStockList) {
		this.itemList = list;
		this.activity = activity;
		this.showTopStock = showStockList;
	}
	
	/**
	 * 是否显示成份股行情
	 */
	public boolean showTopStock = false;

	@Override
	public int getCount() {
		return itemList != null ? itemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end of the list return null.
		return itemList != null && position >= getCount() ? null : itemList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.pb_hq_lv_item_hangqing, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_name);
			viewHolder.codeText = (TextView) convertView
					.findViewById(R.id.tv_code);
			viewHolder.zdfText = (TextView) convertView
					.findViewById(R.id.tv_zdf);
			// The views from tv_stock_name onward are looked up inside the included incl_topstock
			// block, not in the row itself.
			View instock = convertView.findViewById(R.id.incl_topstock);
			viewHolder.extraText = instock;
			viewHolder.stockNameText = (TextView) instock.findViewById(R.id.tv_stock_name);
			viewHolder.nowPriceText = (PbAutoScaleTextView) instock.findViewById(
					R.id.tv_detail_now_price);
			viewHolder.zdText = (PbAutoScaleTextView) instock.findViewById(
					R.id.tv_detail_zd);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PbNameTableItem item = itemList.get(position);
		// replaceAll removes every space, so "AB 12" shows as "AB12"; ContractName and ContractID
		// must not be null.
		viewHolder.nameText.setText(item.ContractName.replaceAll(" ", ""));
		viewHolder.codeText.setText(item.ContractID.replaceAll(" ", ""));
		// Color.rgb(255, 255, 255) is white, applied on every bind.
		viewHolder.zdfText.setTextColor(Color.rgb(255, 255, 255));//白色
		// Visibility is set on each bind, so recycled rows follow the current value of
		// showTopStock.
		if(showTopStock){
			viewHolder.extraText.setVisibility(View.VISIBLE);
		}else{
			viewHolder.extraText.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		PbAutoScaleTextView nameText;
		TextView codeText;
		TextView zdfText;
		View extraText;
		
		TextView stockNameText;
		PbAutoScaleTextView nowPriceText;
		PbAutoScaleTextView zdText;
	}
}
