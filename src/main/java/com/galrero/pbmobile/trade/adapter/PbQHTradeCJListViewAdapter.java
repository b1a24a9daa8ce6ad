/*
 * Binds a list of PbCJListData trade records to five-column rows of time, price, volume, change
 * and open/close. getView splits the packed integer time into zero-padded hour, minute and second
 * fields. A record whose price contains "-" and whose volume is negative is shown as a blank row.
 * A volume of -1 or an empty kaiping value is shown as "--".
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

public class PbQHTradeCJListViewAdapter extends BaseAdapter
{
	public Context context;
	private PbStockRecord stockRecord;
	public ArrayList<PbCJListData> items = null;

	public ArrayList<PbCJListData> getItems()
	{
		return items;
	}

	/**
	 * Does not notify the list; callers must call notifyDataSetChanged afterwards.
	 */
	public void setItems(ArrayList<PbCJListData> items)
	{
		this.items = items;
	}

	public PbQHTradeCJListViewAdapter(Context context, ArrayList<PbCJListData> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			synchronized (this)
			{
				holder = new ViewHolder();
                LayoutInflater layoutInflater =
                        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = layoutInflater.inflate(R.layout.pb_qh_cj_listview_item, null);

				holder.timeView = (TextView) convertView.findViewById(R.id.tv_qh_cj_time);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_qh_cj_price);
				holder.volumeView = (TextView) convertView.findViewById(R.id.tv_qh_xs);
				holder.changeView = (TextView) convertView.findViewById(R.id.tv_qh_zc);
				holder.openCloseView = (TextView) convertView.findViewById(R.id.tv_qh_kp);

				convertView.setTag(holder);
			}
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		PbCJListData cjListData = items.get(position);

		// time packs the hours, minutes and seconds as decimal digits. For example, 93005 gives
		// hour 9, minute 930 - 900 = 30 and second 93005 - 93000 = 5.
		int hour = cjListData.time / 10000;
		int minute = (cjListData.time / 100) - ((cjListData.time / 10000) * 100);
		int second = cjListData.time - ((cjListData.time / 100) * 100);

		StringBuffer stbTime = new StringBuffer();

		// Each field below 10 gets a leading zero, so 93005 is shown as "09:30:05".
		if (hour < 10)
			stbTime.append("0").append(hour).append(":");
		else
			stbTime.append(hour).append(":");

		if (minute < 10)
			stbTime.append("0").append(minute).append(":");
		else
			stbTime.append(minute).append(":");

		if (second < 10)
			stbTime.append("0").append(second);
		else
			stbTime.append(second);

		// A row whose price contains "-" and whose volume is negative is shown empty.
		if (cjListData.now.contains("-") && cjListData.xianshou < 0)
		{
			holder.timeView.setText("");
			holder.priceView.setText("");
			holder.volumeView.setText("");
			holder.changeView.setText("");
			holder.openCloseView.setText("");
			// Returning here skips the price colour and the other setters, which is harmless
			// because every text is empty.
			return convertView;
		}

		holder.timeView.setText(stbTime);
		holder.priceView.setText(cjListData.now);
		holder.priceView.setTextColor(cjListData.color);

		// Only -1 becomes "--"; other negative volumes reach this point only when the price has no
		// "-" and are printed as numbers.
		if (cjListData.xianshou == -1)
			holder.volumeView.setText("--");
		else
			holder.volumeView.setText(String.valueOf(cjListData.xianshou));

		// The change value and the open/close text are shown together only when kaiping is
		// non-empty; otherwise both columns show "--".
		if (cjListData.kaiping != null && !cjListData.kaiping.isEmpty()) {
			holder.changeView.setText(String.valueOf(cjListData.zengcang));
			holder.openCloseView.setText(cjListData.kaiping);
		} else {
			holder.changeView.setText("--");
			holder.openCloseView.setText("--");
		}

		return convertView;
	}

	public static class ViewHolder
	{
		TextView timeView;
		TextView priceView;
		TextView volumeView;
		TextView changeView;
		TextView openCloseView;
	}

}
