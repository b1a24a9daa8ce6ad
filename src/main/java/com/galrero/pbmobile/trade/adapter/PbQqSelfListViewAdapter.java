/*
 * Shows a list of name-table items as rows with the possibly two-line contract name, a price and a
 * change figure. Each bind fills a fresh quote record from the option store (option-type-A
 * markets) or the Other store (all other markets). The change text is coloured by comparing the
 * record's latest price with the value from getLastClearOrClose. A row click toggles the selected
 * position, redraws the list and posts the position to the handler, if one was given.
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
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQqSelfListViewAdapter extends BaseAdapter {

	private ArrayList<PbNameTableItem> items;

	public Context context;
	private Handler handler;
	/**
	 * -1 means no row is selected. Row clicks toggle it, and getView does not read it.
	 */
	private int selectedPosition = -1;

	public PbQqSelfListViewAdapter(Context context,
			ArrayList<PbNameTableItem> items,
			Handler handler) {
		this.items = items;
		this.context = context;
		this.handler = handler;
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
		PbNameTableItem item;
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.pb_qq_xd_self_listview_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.pb_tv_qh_selfname);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.pb_tv_qh_selfxj);
			holder.changeView = (TextView) convertView
					.findViewById(R.id.pb_tv_qh_selfzdf);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		item = items.get(position);

		// A new record per bind keeps quote fields from a recycled row's previous item out of this
		// row.
		PbStockRecord hqreocrd = new PbStockRecord();

		if (PbDataTools.isOptionTypeA(item.MarketID)) {
			PbHQDataManager.getInstance().getHQData_QQ()
					.getData(hqreocrd, item.MarketID, item.ContractID, false);
		}
		else {
			PbHQDataManager.getInstance().getHQData_Other()
					.getData(hqreocrd, item.MarketID, item.ContractID, false);
		}

		String stockName = item.ContractName;
		StringBuilder formatNameText = new StringBuilder();
		// 合约名称可拆分时分两行显示
		ArrayList<String> outStringList = new ArrayList<String>();
		// When the split reports true, its first two entries are joined with a newline. Otherwise
		// the name is shown unchanged.
		boolean needReFormat = PbDataTools
				.splitContractName(item.ContractName, outStringList);
		if (needReFormat) {
			formatNameText.append(outStringList.get(0));
			formatNameText.append("\n");
			formatNameText.append(outStringList.get(1));
			stockName = formatNameText.toString();
		}
		holder.nameView.setText(stockName);

		holder.priceView.setText(PbViewTools.getStringByFieldID(hqreocrd,
				5));
		holder.priceView.setTextColor(PbViewTools.getColorByFieldID(hqreocrd,
				5));
		holder.changeView.setText(PbViewTools.getStringByFieldID(hqreocrd,
				17));

		// The layout view is looked up again on each bind instead of being cached when the row is
		// created.
		holder.layoutView = convertView.findViewById(R.id.qq_trade_self_layout);
		// 前收盘
		int lastClosePrice = PbDataTools.getLastClearOrClose(hqreocrd);
		// 最新价
		int lastPirce = hqreocrd.HQRecord.nLastPrice;

		// A latest price of 0 is replaced by the previous reference price, which makes the
		// difference 0 and gives the equal colour.
		if (lastPirce == 0) {
			lastPirce = lastClosePrice;
		}

		// Both prices are raw record integers. For example, a reference of 1000 and a latest of
		// 1020 give +20 and the up colour, while a latest of 980 gives -20 and the down colour.
		int zhangdie = lastPirce - lastClosePrice;
		if (zhangdie > 0) {
			holder.changeView.setTextColor(PbColorConstants.UP_COLOR);
		} else if (zhangdie < 0) {
			holder.changeView.setTextColor(PbColorConstants.DOWN_COLOR);
		} else if (zhangdie == 0) {
			holder.changeView.setTextColor(PbColorConstants.COLOR_EQUAL);
		}
		// The listener is set on every bind, so a recycled row reports its current position.
		holder.layoutView.setOnClickListener(new CCOnClickListener(position));

		return convertView;
	}

	class CCOnClickListener implements OnClickListener {

		private int position;

		public CCOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clicking the selected row clears the selection, and clicking any other row selects
			// it. Either way the list is redrawn and, if a handler exists, message 100020 carries
			// the position in arg1.
			if (selectedPosition != -1 && selectedPosition == position) {
				selectedPosition = -1;
			} else {
				setSelectedPosition(position);
			}
			notifyDataSetChanged();

			if (handler != null) {
				Message message = handler.obtainMessage();
				message.arg1 = this.position;
				message.what = 100020;
				handler.sendMessage(message);
			}

		}
	}

	class ViewHolder {
		TextView nameView;
		TextView priceView;
		TextView changeView;

		View layoutView;
	}

}
