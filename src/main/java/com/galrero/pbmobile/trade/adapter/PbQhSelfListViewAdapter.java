/*
 * Shows a list of name-table items as rows with a name and quote figures, read from the shared
 * quote data manager. Each bind fills a fresh quote record from one of three quote stores. The
 * store depends on whether the market is option type A and on the isGroup110OrQQHQMarket check.
 * That same check decides whether the row shows the possibly split contract name at double-line
 * height, or the plain name at single-line height. A row click toggles the selected position,
 * redraws the list and posts the row position to the handler.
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
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQhSelfListViewAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list reference as given, so the caller must call notifyDataSetChanged
	 * after changing it.
	 */
	private ArrayList<PbNameTableItem> items;

	public Context context;
	private Handler handler;
	/**
	 * -1 means no row is selected. Row clicks toggle this value.
	 */
	private int selectedPosition = -1;
	private int doubleLineHeight;
	private int singleLineHeight;

	public PbQhSelfListViewAdapter(Context context,
			ArrayList<PbNameTableItem> items,
			Handler handler) {
		this.items = items;
		this.context = context;
		this.handler = handler;
		// Both row heights are read once from dimension resources and truncated to int pixels.
		// getView reapplies one of them on every bind.
		singleLineHeight = (int) context.getResources().getDimension(
				R.dimen.pb_newtrade_singleline_list_height);
		doubleLineHeight = (int) context.getResources().getDimension(
				R.dimen.pb_newtrade_doubleline_list_height);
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

	/**
	 * Only stores the value and does not redraw the list. Callers that need the rows refreshed
	 * must call notifyDataSetChanged themselves.
	 */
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
		// Standard holder reuse: a new row is inflated and its views cached in the tag, and a
		// recycled row reuses that holder.
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.pb_qh_xd_self_listview_item, null);
			holder = new ViewHolder();
			holder.stockNameView = (PbAutoScaleTextView) convertView
					.findViewById(R.id.pb_tv_qh_selfname);
			holder.contractNameView = (PbAutoScaleTextView) convertView
					.findViewById(R.id.pb_tv_zx_list_qhqq_name);
			holder.lastPriceView = (TextView) convertView
					.findViewById(R.id.pb_tv_qh_selfxj);
			holder.changeView = (TextView) convertView
					.findViewById(R.id.pb_tv_qh_selfzd);
			holder.holdAmountView = (TextView) convertView
					.findViewById(R.id.pb_tv_qh_hold_amount);
			holder.selfLayout = convertView
					.findViewById(R.id.qq_trade_self_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		item = items.get(position);

		// A new empty record is filled for every bind, so no quote values carry over from the
		// row's previous item.
		PbStockRecord hqreocrd = new PbStockRecord();

		boolean isQHType = PbDataTools.isGroup110OrQQHQMarket(item.MarketID,
				item.GroupFlag);

		// The option-type-A test comes first, so such markets read from the QQ store even when
		// isQHType is true. Only the remaining markets choose between the QHQQ and Other stores by
		// isQHType.
		if (PbDataTools.isOptionTypeA(item.MarketID)) {
			PbHQDataManager.getInstance().getHQData_QQ()
					.getData(hqreocrd, item.MarketID, item.ContractID, false);
		}
		else {
			if (isQHType) {
				PbHQDataManager.getInstance().getHQData_QHQQ()
						.getData(hqreocrd, item.MarketID, item.ContractID, false);
			} else {
				PbHQDataManager.getInstance().getHQData_Other()
						.getData(hqreocrd, item.MarketID, item.ContractID, false);
			}
		}

		// Visibility and height are set in both branches because a recycled row may come from the
		// other kind of item. Without that, it would keep the wrong name view or height.
		if (isQHType) {
			holder.stockNameView.setVisibility(View.GONE);
			holder.contractNameView.setVisibility(View.VISIBLE);
			String stockName = item.ContractName;
			StringBuilder formatNameText = new StringBuilder();
			// 合约名称可拆分时分两行显示
			ArrayList<String> outStringList = new ArrayList<String>();
			boolean needReFormat = PbDataTools
					.splitContractName(item.ContractName, outStringList);
			// When the split reports true, only its first two entries are used, joined by a
			// newline to form the two-line name.
			if (needReFormat) {
				formatNameText.append(outStringList.get(0));
				formatNameText.append("\n");
				formatNameText.append(outStringList.get(1));
				stockName = formatNameText.toString();
			}
			holder.contractNameView.setText(stockName);

			ViewGroup.LayoutParams layoutParams = holder.selfLayout
					.getLayoutParams();
			layoutParams.height = doubleLineHeight;
			holder.selfLayout.setLayoutParams(layoutParams);
		} else {
			holder.stockNameView.setVisibility(View.VISIBLE);
			holder.contractNameView.setVisibility(View.GONE);
			holder.stockNameView.setText(item.ContractName);

			ViewGroup.LayoutParams layoutParams = holder.selfLayout
					.getLayoutParams();
			layoutParams.height = singleLineHeight;
			holder.selfLayout.setLayoutParams(layoutParams);
		}
		// The numeric field IDs pick which record field PbViewTools formats. Field 5 also supplies
		// the text colour for both price and change views.
		holder.lastPriceView.setText(PbViewTools.getStringByFieldID(hqreocrd,
				5));
		holder.lastPriceView.setTextColor(PbViewTools.getColorByFieldID(hqreocrd,
				5));
		holder.changeView.setText(PbViewTools.getStringByFieldID(hqreocrd,
				17));
		holder.changeView.setTextColor(PbViewTools.getColorByFieldID(hqreocrd,
				5));

		holder.holdAmountView.setText(PbViewTools.getStringByFieldID(hqreocrd,
				305));


		// With no handler the click listener is not set, so clicks on this row do nothing here.
		if (handler != null) {
			holder.selfLayout.setOnClickListener(new CCOnClickListener(position));
		}
		return convertView;
	}

	class CCOnClickListener implements OnClickListener {

		private int position;

		public CCOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clicking the selected row clears the selection. Clicking any other row selects it.
			// For example, with 3 selected, clicking row 3 gives -1, and clicking row 5 gives 5.
			if (selectedPosition != -1 && selectedPosition == position) {
				selectedPosition = -1;
			} else {
				setSelectedPosition(position);
			}
			// The redraw happens before the message, so the list reflects the new selection by the
			// time the handler processes it.
			notifyDataSetChanged();

			if (handler != null) {
				Message message = handler.obtainMessage();
				// The message carries only the clicked position in arg1. The receiver must map it
				// back to its own copy of the item list.
				message.arg1 = this.position;
				message.what = 100020;
				handler.sendMessage(message);
			}

		}
	}

	class ViewHolder {
		PbAutoScaleTextView stockNameView;
		PbAutoScaleTextView contractNameView;
		TextView lastPriceView;
		TextView changeView;
		TextView holdAmountView;

		View selfLayout;
	}

}
