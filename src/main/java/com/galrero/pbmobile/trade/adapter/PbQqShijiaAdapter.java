/*
 * Shows a list of label strings, with a check image only on the row whose index equals
 * selectedIndex. The caller sets that public field and redraws to move the check.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbQqShijiaAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> items;

	/**
	 * Defaults to 0, so the first row shows the check until the caller assigns another index. A
	 * value outside the list leaves every row unchecked.
	 */
	public int selectedIndex;

	public PbQqShijiaAdapter(Context context, ArrayList<String> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;

		this.items = list;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = position;
		ViewHolder holder = null;

		if (convertView == null) {
			synchronized (this) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.pb_qq_sj_list_item,
						null);

				holder.labelView = (TextView) convertView
						.findViewById(R.id.zq_sj);

				// 打勾
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.sj_list_view);

				// 将Holder存储到convertView中
				convertView.setTag(holder);
			}
		} else {
			// 通过Tag找到缓存的Holder
			holder = (ViewHolder) convertView.getTag();
		}

		String strLabel = this.items.get(index);
		// The check is hidden with INVISIBLE rather than GONE, so it keeps its space in the
		// layout. It is set in both branches so a recycled row drops a stale check.
		if (selectedIndex == index) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}

		holder.labelView.setText(strLabel);
		return convertView;
	}

	class ViewHolder {
		TextView labelView;
		ImageView checkView;
	}

}
