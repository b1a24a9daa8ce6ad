/*
 * Full-size panel listing the user's self-selected contracts that pass the option check, read from
 * the self-stock manager. Nothing is loaded at construction. Each refresh call rebuilds the rows
 * from the current self-stock list and the market name tables, then notifies the adapter, which
 * also gets the constructor's Handler.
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
import com.galrero.pbmobile.trade.adapter.PbQqSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQqSelfView extends LinearLayout implements android.widget.AdapterView.OnItemClickListener{
	private View contentView;
	protected Context context;
	private Handler handler;

	private DisplayMetrics metrics; //手机屏幕类，用于保存手机屏幕分辨率
    private PbQqSelfListViewAdapter adapter;

    /**
     * Rows given to the adapter; it holds only entries that passed the isOptionTypeA check in
     * loadSelfStocks.
     */
    private ArrayList<PbNameTableItem> items;
    /**
     * Working copy of the manager's self-stock list, cleared and refilled on every load.
     */
    private ArrayList<PbCodeInfo> selfStocks;
    private int stockCount = 0;

	private ListView listView;

	public PbQqSelfView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initMetrics();
		initView(context);
	}

	private void initMetrics() {
		metrics = PbViewTools.getDisplayMetrics(context);
	}

	/*
	 * 初始化界面的一些内容
	 */
	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(R.layout.pb_jy_qq_self_view, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// initView runs once from the constructor, so listView is still null here and this block
		// always builds the list, the item store and the adapter.
		if (listView == null) {
		    listView = (ListView) contentView.findViewById(R.id.pb_qq_trade_cc_listview);
		    listView.setOnItemClickListener(this);
		    items = new ArrayList<PbNameTableItem>();
		    adapter = new PbQqSelfListViewAdapter(context, items, handler);
		    listView.setAdapter(adapter);
		}
		addView(contentView);
		LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		setLayoutParams(vlp);
	}

	private void refreshAdapter() {
		loadSelfStocks();
		adapter.notifyDataSetChanged();
	}

	private void loadSelfStocks() {
		// Clearing first keeps repeated refreshes from duplicating rows. A null or empty list from
		// the manager leaves the panel empty.
		items.clear();
		if (selfStocks == null) {
			selfStocks = new ArrayList<PbCodeInfo>();
		}
		selfStocks.clear();
		ArrayList<PbCodeInfo> list = PbSelfStockManager.getInstance().getSelfStockList();
		if (list != null && list.size() > 0) {
			selfStocks.addAll(list);
		}
		
		stockCount = selfStocks.size();
		PbCodeInfo codeInfo = null;
		PbNameTableItem nameTableItem = null;
		PbNameTable nameTable = null;
		
		for (int i = 0; i < stockCount; i++) {
			codeInfo = selfStocks.get(i);
			// Each contract is looked up in its market's name table. Contracts whose market has no
			// table are dropped, and of the rest only those whose MarketID passes isOptionTypeA
			// are kept.
			nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
			if (nameTable != null) {
				nameTableItem = new PbNameTableItem();
				nameTable.getItemData(nameTableItem, codeInfo.MarketID, codeInfo.ContractID);
				if (PbDataTools.isOptionTypeA(nameTableItem.MarketID)) {
					items.add(nameTableItem);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * The view never loads by itself, so call this after the self-stock list changes.
	 */
	public void refresh()
	{
		refreshAdapter();
	}

}
