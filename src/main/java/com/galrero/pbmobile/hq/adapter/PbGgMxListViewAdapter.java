/*
 * Supplies the rows of a trade-detail list: each PbCJListData gives a time, a price, a volume, a
 * direction text and a position change. The time is stored as an int in HHMMSS form and is split
 * and zero-padded here. A direction of "卖" or "买" colours the direction and volume texts with the
 * sell or buy colour and blanks the position-change cell. Any other direction restores the colours
 * and visibility saved when the row was inflated and shows the position change. When hideZengcang
 * is set, that cell is hidden on every row.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.tools.PbColorConstants;

import java.util.ArrayList;

public class PbGgMxListViewAdapter extends BaseAdapter {
	/**
	 * Holds the position-change view of the most recently inflated row only, because each
	 * inflation overwrites it; hideZcView acts on this one view.
	 */
	public View zcView;
	public static class ViewHolder {
		TextView cjTimeText;// 时间
		TextView cjPriceText;// 成交价
		TextView xsText;// 现手
		TextView zcText;// 增仓
		TextView kpText;// 开平
		/**
		 * The three defaults are captured at inflation so that a recycled row that was recoloured
		 * for a buy or sell trade can return to the layout's own colours and visibility.
		 */
		ColorStateList kpDefaultColor;
		ColorStateList xsDefaultColor;
		int zcDefaultVisibility;
	}

	/**
	 * Set from the constructor's IsFutureOption argument; getView checks it last, so it overrides
	 * any visibility chosen for the position-change cell.
	 */
	public boolean hideZengcang = false;
	public Context context;
	public ArrayList<PbCJListData> dataList;

	public PbGgMxListViewAdapter(Context context,
			ArrayList<PbCJListData> arrayList, boolean IsFutureOption) {
		super();
		this.context = context;
		dataList = arrayList;
		hideZengcang = IsFutureOption;
	}

	/**
	 * @return the dataList
	 */
	public ArrayList<PbCJListData> getDataList() {
		return dataList;
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(ArrayList<PbCJListData> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			synchronized (this) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.pb_gg_mx_listview_item, null);
				viewHolder.cjTimeText = (TextView) convertView
						.findViewById(R.id.tv_qh_cj_time);
				viewHolder.cjPriceText = (TextView) convertView
						.findViewById(R.id.tv_qh_cj_price);
				viewHolder.xsText = (TextView) convertView
						.findViewById(R.id.tv_qh_xs);
				viewHolder.zcText = (TextView) convertView
						.findViewById(R.id.tv_qh_zc);
				zcView = convertView.findViewById(R.id.tv_qh_zc);
				viewHolder.kpText = (TextView) convertView
						.findViewById(R.id.tv_qh_kp);
				// Read before any data is bound, so they reflect the values defined in
				// pb_gg_mx_listview_item.
				viewHolder.kpDefaultColor = viewHolder.kpText.getTextColors();
				viewHolder.xsDefaultColor = viewHolder.xsText.getTextColors();
				viewHolder.zcDefaultVisibility = viewHolder.zcText.getVisibility();
				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PbCJListData data = dataList.get(position);
		// For example, 93005 gives hour 9, minute 930 - 900 = 30 and second 93005 - 93000 = 5,
		// which is padded below to "09:30:05".
		int hour = data.time / 10000;
		int minute = data.time / 100 - (data.time / 10000) * 100;
		int second = data.time - (data.time / 100) * 100;
		String timeString = "";
		if (hour < 10)
			timeString += "0";
		timeString += hour + ":";
		if (minute < 10)
			timeString += "0";
		timeString += minute + ":";
		if (second < 10)
			timeString += "0";
		timeString += second;
		viewHolder.cjTimeText.setText(String.valueOf(timeString));
		viewHolder.cjPriceText.setText(String.valueOf(data.now));
		
		// data.color is applied as a colour int as it stands, so the entry decides the colour of
		// the price.
		viewHolder.cjPriceText.setTextColor(data.color);
		viewHolder.xsText.setText(String.valueOf(data.xianshou));
		viewHolder.kpText.setText(data.kaiping);
		// kaiping must not be null, because equals is called on it.
		if (data.kaiping.equals("卖"))
		{
			viewHolder.kpText.setText("卖");
			viewHolder.kpText.setTextColor(PbColorConstants.COLOR_SELL);
			viewHolder.xsText.setTextColor(PbColorConstants.COLOR_SELL);
			// Buy and sell rows show no position change but return the cell to its layout
			// visibility, undoing the VISIBLE set by the branch below on a reused row.
			viewHolder.zcText.setText("");
			viewHolder.zcText.setVisibility(viewHolder.zcDefaultVisibility);
		}
		else if (data.kaiping.equals("买"))
		{
			viewHolder.kpText.setText("买");
			viewHolder.kpText.setTextColor(PbColorConstants.COLOR_BUY);
			viewHolder.xsText.setTextColor(PbColorConstants.COLOR_BUY);
			viewHolder.zcText.setText("");
			viewHolder.zcText.setVisibility(viewHolder.zcDefaultVisibility);
		}
		else
		{
			viewHolder.kpText.setTextColor(viewHolder.kpDefaultColor);
			viewHolder.xsText.setTextColor(viewHolder.xsDefaultColor);
			// The cell is made visible explicitly, since a recycled row may have come from a row
			// where it was hidden.
			viewHolder.zcText.setVisibility(View.VISIBLE);
			viewHolder.zcText.setText(String.valueOf(data.zengcang));
		}
		if (hideZengcang)
			viewHolder.zcText.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Has no effect until at least one row has been inflated, because zcView is null before then.
	 */
	public void hideZcView() {
		if (zcView != null) {
			zcView.setVisibility(View.GONE);
		}
	}
}
