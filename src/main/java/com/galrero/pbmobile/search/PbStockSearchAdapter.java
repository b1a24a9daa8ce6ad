/*
 * Fills a list with stock search results. Each row shows the name with a category suffix from
 * market and group checks, a code column, and an add/delete pair that reflects whether the item is
 * already a self-selected stock. Built with show set to true, the adapter draws the last position
 * as a clear-history row. Row listeners call PbSelfStockManager to add or remove the item, then
 * flip the button pair and show a toast.
 */
package com.galrero.pbmobile.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbStockSearchAdapter extends BaseAdapter implements Filterable {

	/**
	 * Holds the caller's list itself, so getCount and every row read that list directly.
	 */
	private ArrayList<PbStockSearchDataItem> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * When true, the last position of items is drawn as the clear-history row and its entry is
	 * never read.
	 */
	private boolean showClearHistory = false;

	public PbStockSearchAdapter(Context ctx, ArrayList<PbStockSearchDataItem> data, boolean show) {
		items = data;
		inflater = LayoutInflater.from(ctx);
		context = ctx;
		showClearHistory = show;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder for the clear-history row, which has only its text view.
	 */
	class ViewHoler_QingKong {
		TextView clearHistoryView;
	}

	class ViewHolder {
		ImageView addButton;
		ImageView deleteButton;
		TextView nameView;
		TextView codeView;
	}

	/**
	 * Declaring two view types lets the list recycle item rows and clear-history rows apart, so a
	 * recycled view always carries the matching holder.
	 */
	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_CLEAR_HISTORY = 1;
	private static final int VIEW_TYPE_COUNT = 2;

	/**
	 * Example: with show true and five items, position 4 is the clear-history type and positions 0
	 * to 3 are items. With show false the BaseAdapter default applies, which is type 0, the same
	 * as VIEW_TYPE_ITEM.
	 */
	@Override
	public int getItemViewType(int position) {
		if (showClearHistory) {
			return position + 1 == getCount() ? VIEW_TYPE_CLEAR_HISTORY : VIEW_TYPE_ITEM;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public int getViewTypeCount() {
		return showClearHistory ? VIEW_TYPE_COUNT : super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		ViewHoler_QingKong holder1 = null;

		int itemType = getItemViewType(position);
		// New views are inflated per type, and their holder is stored as the tag so recycled views
		// can skip the findViewById calls.
		if (convertView == null) {
			synchronized (this) {
				switch (itemType) {
				case VIEW_TYPE_ITEM:
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.pb_stocksearch_listview_item, null);
					holder.addButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus);
					holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus_del);
					holder.nameView = (TextView) convertView.findViewById(R.id.tv_fast_search_item_name);
					holder.codeView = (TextView) convertView.findViewById(R.id.tv_fast_search_item_code);
					convertView.setTag(holder);
					break;

				case VIEW_TYPE_CLEAR_HISTORY:
					holder1 = new ViewHoler_QingKong();
					convertView = inflater.inflate(R.layout.pb_stocksearch_item_qingkongjl, null);
					holder1.clearHistoryView = (TextView) convertView.findViewById(R.id.tv_clear_history);
					convertView.setTag(holder1);
					break;
				}
			}
		} else {
			switch (itemType) {
			case VIEW_TYPE_ITEM:
				holder = (ViewHolder) convertView.getTag();
				break;

			case VIEW_TYPE_CLEAR_HISTORY:
				holder1 = (ViewHoler_QingKong) convertView.getTag();
				break;
			}
		}
		switch (itemType) {
		case VIEW_TYPE_ITEM:
			PbStockSearchDataItem item = items.get(position);
			// Only the first matching check adds a suffix, so an item passing isOptionTypeA gets
			// the option suffix even if a later group check would also match.
			StringBuilder combinedName = new StringBuilder(item.name);
			if (PbDataTools.isOptionTypeA(item.market)) {
				combinedName.append("（期权）");
			} else if (PbDataTools.isGroup20To33Or202Or205(item.market, item.groupFlag)) {
				combinedName.append("（个股）");
			} else if (PbDataTools.isSpecialMarketOrGroup200(item.market, item.groupFlag)) {
				combinedName.append("（板块）");
			} else if (PbDataTools.isGroup10Or120(item.market, item.groupFlag)) {
				combinedName.append("（指数）");
			} else if (PbDataTools.isGroup100To102(item.market, item.groupFlag)) {
				combinedName.append("（期货）");
			} else if (PbDataTools.isXHGPMarketOrGroup204(item.market, item.groupFlag)) {
				combinedName.append("（现货）");
			}
			holder.nameView.setText(combinedName.toString());

			// Option, stock, sector and index rows show code. Any other row shows extcode when it
			// is non-empty, otherwise code. For example, an item whose extcode is an empty string
			// falls back to code.
			String contractID = item.code;
			if (!PbDataTools.isOptionTypeA(item.market)
				&& !PbDataTools.isGroup20To33Or202Or205(item.market, item.groupFlag)
				&& !PbDataTools.isSpecialMarketOrGroup200(item.market, item.groupFlag)
				&& !PbDataTools.isGroup10Or120(item.market, item.groupFlag)
			)
			{
				contractID = item.extcode != null && !item.extcode.isEmpty() ? item.extcode : item.code;
			}
			holder.codeView.setText(contractID);

			// Exactly one of the pair is visible: add when the code and market are not yet
			// self-selected, delete when they are.
			if (!PbSelfStockManager.getInstance().isStockExist(item.code, item.market)) {
				holder.addButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
			} else {
				holder.addButton.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}

			// Fresh listeners are set on each bind because rows are recycled, so each click acts
			// on the position shown now.
			holder.addButton.setOnClickListener(new AddOrDeleteListener(position, holder));
			holder.deleteButton.setOnClickListener(new AddOrDeleteListener(position, holder));
			break;

		case VIEW_TYPE_CLEAR_HISTORY:
			break;
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {

		return null;
	}

	/**
	 * Handles a tap on either button of one row, using the position and holder captured at bind
	 * time.
	 */
	class AddOrDeleteListener implements View.OnClickListener {
		private int position;
		private ViewHolder holder;

		public AddOrDeleteListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (v == holder.addButton) {
				PbCodeInfo codeInfo = new PbCodeInfo(items.get(position).market, items.get(position).code, items.get(position).groupOffset, items.get(position).name, items.get(position).groupFlag);
				ArrayList<PbCodeInfo> updateList = new ArrayList<PbCodeInfo>(1);
				updateList.add(codeInfo);
				// A result of 0 or more means added and swaps the buttons. A result of -1 means it
				// already exists and -2 means the limit is reached. Any other negative result
				// changes nothing and shows no message.
				int ret = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", updateList);
				if (ret >= 0) {
					holder.addButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
				} else if (ret == -1) {
					Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
				} else if (ret == -2) {
					Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
				}
			} else if (v == holder.deleteButton) {
				// 删除此条自选
				int count = PbSelfStockManager.getInstance().getSelfStockNum();
				// Finds this item's index in the self-stock list by case-insensitive code and
				// equal market. It stays -1 when nothing matches.
				int position2 = -1;
				for (int i = 0; i < count; i++) {
					PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
					if (codeInfo != null && items.get(position).code.equalsIgnoreCase(codeInfo.ContractID) && items.get(position).market == codeInfo.MarketID) {
						position2 = i;
						break;
					}
				}
				PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(position2);
				// Only a non-negative result from the delete restores the add button, and no
				// message is shown otherwise.
				if (PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", codeInfo) >= 0) {
					holder.addButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
}
