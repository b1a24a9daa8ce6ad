/*
 * Shows a checkable list of subscription entries, each with name, code, price, maximum quantity
 * and a capped quantity, and records which entries are checked by writing an "SGCHECK" flag of "1"
 * or "0" into each JSONObject of the backing array. getView binds a row and attaches a fresh check
 * listener; every check change updates that flag and sends the Handler message 100020 whose arg1
 * says whether any entry is checked. setMaxVolumes supplies the two caps that getView applies to
 * the quantity.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 新股申购的listview的adapter
 */
public class PbXgsgListViewAdapter extends BaseAdapter {

	private Context context;
	private JSONArray dataArray;
	private Handler handler;
	/**
	 * Cap for entries outside "SZSE-A"; both caps start at 0, so until setMaxVolumes runs a
	 * non-negative quantity displays as 0.0.
	 */
	private int maxVolume = 0;
	private int szseMaxVolume = 0;

	public PbXgsgListViewAdapter(Context context, JSONArray data, Handler handler) {
		this.context = context;
		this.dataArray = data;
		this.handler = handler;
	}

	public int getCount() {
		return dataArray.size();
	}

	public Object getItem(int position) {
		return dataArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Takes the SZSE cap first, then the general cap; no redraw is triggered.
	 */
	public void setMaxVolumes(int szseMaxVolume, int maxVolume) {
		this.szseMaxVolume = szseMaxVolume;
		this.maxVolume = maxVolume;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_gg_xgsg_sg_listview, null);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.tv_xg_check);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_xg_name);
			holder.codeText = (TextView) convertView.findViewById(R.id.tv_xg_code);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_xg_price);
			holder.maxQtyText = (TextView) convertView.findViewById(R.id.tv_xg_maxsl);
			holder.quantityText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_xg_sgsl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject itemData = (JSONObject) this.dataArray.get(position);
		// The listener is replaced before setChecked because setChecked fires the current
		// listener: a recycled view's old listener would otherwise write this row's state into its
		// former row. Binding therefore also rewrites this row's flag and sends a 100020 message.
		holder.checkBox.setOnCheckedChangeListener(new SgCheckChangeListener(position, holder));

		String selectStr = itemData.getAsString("SGCHECK");
		// A missing flag counts as unchecked; any value other than "0" counts as checked.
		if (selectStr == null || selectStr.equals("0")) {
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setChecked(true);
		}
		holder.nameText.setText(itemData.getAsString("513"));
		holder.codeText.setText(itemData.getAsString("512"));
		holder.priceText.setText(itemData.getAsString("562") + context.getResources().getString(R.string.IDS_GP_Yuan));
		holder.maxQtyText.setText(itemData.getAsString("563") + context.getResources().getString(R.string.IDS_GP_Gu));

		String marketID = itemData.getAsString("54");

		// The shown quantity is the smaller of the entry's maximum and the market's cap, always as
		// a double string: maximum "5000" with cap 3000 shows "3000.0", maximum "800" shows
		// "800.0".
		double dmXgsgMaxQty = PbSTD.StringToDouble(itemData.getAsString("563"));
		if (marketID != null && marketID.equals("SZSE-A")) {
			if (dmXgsgMaxQty < szseMaxVolume) {
				holder.quantityText.setText(String.valueOf(dmXgsgMaxQty));
			} else {
				holder.quantityText.setText(String.valueOf((double) szseMaxVolume));
			}
		} else {
			if (dmXgsgMaxQty < maxVolume) {
				holder.quantityText.setText(String.valueOf(dmXgsgMaxQty));
			} else {
				holder.quantityText.setText(String.valueOf((double) maxVolume));
			}
		}

		return convertView;
	}

	class ViewHolder {
		CheckBox checkBox;// 选中按钮
		TextView nameText;// 证券名称
		TextView codeText; // 申购代码
		TextView priceText; // 申购价格
		TextView maxQtyText;// 最大申购数
		PbAutoScaleTextView quantityText; // 申购数量
		View rowView;// 每行的view
	}

	class SgCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		private int position;
		private ViewHolder holder;

		public SgCheckChangeListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == holder.checkBox) {
				JSONObject itemData = (JSONObject) dataArray.get(position);
				if (isChecked) {
					itemData.put("SGCHECK", "1");
				} else {
					itemData.put("SGCHECK", "0");
				}
			}

			// arg1 becomes 1 if any entry holds "1", else stays 0; this path relies on the handler
			// passed to the constructor being non-null.
			Message listenMsg = handler.obtainMessage();
			listenMsg.what = 100020;
			listenMsg.arg1 = 0;

			JSONArray dataArray = PbXgsgListViewAdapter.this.dataArray;
			for (int i = 0; i < dataArray.size(); i++) {
				JSONObject itemData = (JSONObject) dataArray.get(i);
				String selectStr = itemData.getAsString("SGCHECK");
				if (selectStr != null && selectStr.equals("1")) {
					listenMsg.arg1 = 1;
					break;
				}
			}
			handler.sendMessage(listenMsg);
		}
	}

}
