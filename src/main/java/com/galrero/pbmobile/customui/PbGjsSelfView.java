/*
 * Lists those of the user's self-selected contracts that also appear in the global gold contract
 * list. update() rebuilds displayItems from PbSelfStockManager's list and then notifies the
 * adapter, which shares that same list. Each self-selected code is resolved through its market's
 * name table. It is kept only if its market ID matches a gold code and its contract ID matches
 * ignoring case.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbGjsSelfView extends LinearLayout implements
		AdapterView.OnItemClickListener {

	private DisplayMetrics displayMetrics;

	// 列表视图的根视图
	private View rootView;

	protected Context context;
	private ListView listView;
	private ArrayList<PbNameTableItem> displayItems;
	private ArrayList<PbCodeInfo> selfStocks, codeList;
	private ArrayList<PbCodeInfo> goldCodes;
	private PbQhSelfListViewAdapter adapter;
	private int count = 0;

	private Handler handler;

	public PbGjsSelfView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initData();
		initView(context);
	}

	private void initData() {
		displayMetrics = PbViewTools.getDisplayMetrics(context);
	}

	// 加载布局并初始化列表
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.pb_jy_qh_self_view, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		if (listView == null) {
			listView = (ListView) rootView
					.findViewById(R.id.pb_qq_trade_cc_listview);
			listView.setOnItemClickListener(this);
			// The adapter is built around this list, and loadData later clears and refills the
			// list in place. Replacing the list object would leave the adapter showing stale rows.
			displayItems = new ArrayList<PbNameTableItem>();
			adapter = new PbQhSelfListViewAdapter(this.context, displayItems, handler);
			listView.setAdapter(adapter);
		}

		this.addView(rootView);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params2);
	}

	private void refresh() {
		loadData();
		adapter.notifyDataSetChanged();
	}

	// 从自选列表中挑出属于黄金合约的条目
	private void loadData() {
		this.displayItems.clear();

		// selfStocks is created on first use and then refilled from the manager's list on each
		// load. A null or empty manager list leaves it empty, so no rows are shown.
		if (this.selfStocks == null) {
			this.selfStocks = new ArrayList<>();
		}

		this.selfStocks.clear();

		ArrayList<PbCodeInfo> codeInfos = PbSelfStockManager.getInstance()
				.getSelfStockList();
		if (codeInfos != null && codeInfos.size() > 0) {
			this.selfStocks.addAll(codeInfos);
		}

		this.count = selfStocks.size();

		goldCodes = PbGlobalData.getInstance().getGoldHY();

		for (int i = 0; i < this.count; i++) {
			PbCodeInfo codeInfo = selfStocks.get(i);
			PbNameTable nameTable = PbHQDataManager.getInstance()
					.getNameTable(codeInfo.MarketID);
			// Codes whose market has no name table are skipped and never shown.
			if (nameTable != null) {
				PbNameTableItem displayItem = new PbNameTableItem();
				nameTable.getItemData(displayItem, codeInfo.MarketID,
						codeInfo.ContractID);
				// The match is checked against displayItem's IDs as filled in by getItemData. For
				// example, self-selected code (1, "AU") and gold code (1, "au") match, while (2,
				// "AU") does not. The inner loop does not stop at the first match, so a gold list
				// containing the same contract twice adds the item twice.
				for (PbCodeInfo codeInfo2 : goldCodes) {
					if (displayItem.MarketID == codeInfo2.MarketID
							&& displayItem.ContractID
									.equalsIgnoreCase(codeInfo2.ContractID)) {
						this.displayItems.add(displayItem);
					}
				}

			}

		}
	}

	public void update() {
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

}
